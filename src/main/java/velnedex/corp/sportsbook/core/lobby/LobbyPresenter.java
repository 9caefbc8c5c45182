/*
 * Drives the lobby tab bar. It builds the tab list from the app config, tracks the selected tab,
 * and keeps the slider games visibility stoppers and the header login and registration buttons in
 * step with tab and login state. Binding registers an authorization listener and an app config
 * listener and adds the current tab's stopper. Unbinding removes both listeners and the stopper of
 * every tab. A config change that flips either casino flag rebuilds the tabs and falls back to
 * SPORTS if the open tab was switched off.
 */
package velnedex.corp.sportsbook.core.lobby;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TabsPresenter;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LobbyPresenter extends TabsPresenter<ILobbyView, LobbyTabs> implements AppConfigManager.Listener {

    public static final String REQUIRED_TAB = "required_tab";
    public static final String RESET_SCROLL_POSITION = "reset_all_scroll_positions";
    /**
     * Returned from getDefaultTab to TabsPresenter.
     */
    private static final LobbyTabs DEFAULT_TAB = LobbyTabs.SPORTS;

    public LobbyPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    public void createTabs(@Nonnull ILobbyView view) {
        // The app config may be null, and then only SPORTS and PROMOTIONS are offered. With both
        // casino flags on, the order is SPORTS, CASINO, LIVE_CASINO, PROMOTIONS.
        AppConfig appConfig = mClientContext.getAppConfigManager().getAppConfig();
        List<LobbyTabs> tabsList = new ArrayList<>();
        tabsList.add(LobbyTabs.SPORTS);
        if ((appConfig != null) && appConfig.features.casino.enable) {
            tabsList.add(LobbyTabs.CASINO);
        }
        if ((appConfig != null) && appConfig.features.casino.enableLiveCasino) {
            tabsList.add(LobbyTabs.LIVE_CASINO);
        }
        tabsList.add(LobbyTabs.PROMOTIONS);
        view.createTabs(tabsList, mCurrentTab);
    }

    @Override
    protected LobbyTabs getDefaultTab() {
        return DEFAULT_TAB;
    }

    @Override
    protected void onViewBound(@Nonnull ILobbyView view) {
        super.onViewBound(view);
        mClientContext.getAuthorization().addListener(mLoginListener);
        // Subscribes to any config update, so the tab list can follow the casino flags.
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAnyUpdates(), true);
        // The header buttons are shown only when logged out; mLoginListener keeps this in step
        // afterwards.
        view.setHeaderButtonsVisibility(mClientContext.getAuthorization().getState() == Authorization.State.LOGGED_OUT);

        // Re-adds the stopper of the tab open at bind time, since onViewUnbound removed every
        // tab's stopper.
        if(mCurrentTab != null){
            String visibilityStopper = mCurrentTab.getVisibilityStopper();
            if(visibilityStopper != null) {
                mClientContext.getSliderGames().addVisibilityStopper(visibilityStopper);
            }
        }
    }

    @Override
    protected void onViewUnbound(ILobbyView view) {
        super.onViewUnbound(view);
        mClientContext.getAuthorization().removeListener(mLoginListener);
        mClientContext.getAppConfigManager().removeConfigListener(this);

        // Removes the stopper of every tab, not only the current one, so none stays registered
        // after unbinding; tabs with a null stopper are skipped.
        for(LobbyTabs tabs:LobbyTabs.values()){
            String visibilityStopper = tabs.getVisibilityStopper();
            if(visibilityStopper != null) {
                mClientContext.getSliderGames().removeVisibilityStopper(visibilityStopper);
            }
        }
    }

    /**
     * Hides the header buttons when a login starts or a partial login succeeds. It shows them
     * again on a login error, logout or session expiry.
     */
    private Authorization.Listener mLoginListener = new Authorization.SimpleListener() {
        @Override
        public void onStartLogin() {
            runViewUIAction(view -> view.setHeaderButtonsVisibility(false));
        }

        @Override
        public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponse) {
            runViewUIAction(view -> view.setHeaderButtonsVisibility(false));
        }

        @Override
        public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception e) {
            runViewUIAction(view -> view.setHeaderButtonsVisibility(true));
        }

        @Override
        public void onLogout() {
            runViewUIAction(view -> view.setHeaderButtonsVisibility(true));
        }

        @Override
        public void onSessionExpired() {
            runViewUIAction(view -> view.setHeaderButtonsVisibility(true));
        }
    };

    @Override
    public void onTabSelected(@Nonnull ILobbyView view, LobbyTabs tab, boolean recreate) {
        // Saved before calling super, so the previous tab's stopper can still be removed
        // afterwards.
        LobbyTabs oldTab = mCurrentTab;
        super.onTabSelected(view, tab, recreate);

        // getType returns LOBBY for every LobbyTabs constant, so this branch runs on each
        // selection.
        if (tab.getType() == HeaderTab.Type.LOBBY) {
            view.openTab(tab, recreate);

            // The old stopper is removed before the new one is added, so selecting the same tab
            // again removes its stopper and then re-adds it.
            if(oldTab !=null && oldTab.getVisibilityStopper() != null){
                mClientContext.getSliderGames().removeVisibilityStopper(oldTab.getVisibilityStopper());
            }

            if(tab.getVisibilityStopper() != null){
                mClientContext.getSliderGames().addVisibilityStopper(tab.getVisibilityStopper());
            }
        }
    }

    public void onLoginButtonClicked() {
        // Login opens only when the user is not even partially authorized; otherwise the click
        // does nothing.
        if (!mClientContext.getAuthorization().isAuthorizedPartially()) {
            runViewAction(view -> view.getFullNavigation().openLogin());
        }
    }

    public void onRegistrationButtonClicked() {
        runViewAction(view -> view.getFullNavigation().openPortal(PortalPath.REGISTRATION));
    }

    @Override
    public void forceUpdate(){
        runViewUIAction(view -> view.forceUpdateCurrentPage());
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig) {
        // Acts only when a casino flag is on in the first config, or differs from the previous
        // config. For example, old enable=true and new enable=false rebuilds the tabs and moves a
        // user on CASINO to SPORTS. A first config with both flags off changes nothing.
        if((oldConfig == null && newConfig.features.casino.enable) || (oldConfig != null && oldConfig.features.casino.enable != newConfig.features.casino.enable)
        || (oldConfig == null && newConfig.features.casino.enableLiveCasino) || (oldConfig != null && oldConfig.features.casino.enableLiveCasino != newConfig.features.casino.enableLiveCasino)){
            runViewUIAction(view -> {
                createTabs(view);
                // createTabs runs first, so SPORTS is selected in a list that no longer holds the
                // disabled tab.
                if(mCurrentTab == LobbyTabs.CASINO && !newConfig.features.casino.enable){
                    view.selectTab(LobbyTabs.SPORTS);
                }
                if(mCurrentTab == LobbyTabs.LIVE_CASINO && !newConfig.features.casino.enableLiveCasino){
                    view.selectTab(LobbyTabs.SPORTS);
                }
            });
        }
    }
}
