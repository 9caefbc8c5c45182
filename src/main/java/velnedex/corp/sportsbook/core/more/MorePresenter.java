/*
 * Presents the More page. On bind it registers for authorization, balance, app-config, settings
 * and teaser events, renders the current state, and removes the same listeners on unbind.
 * updateView is the central refresh: it picks a logged-in or logged-out quick-link menu and
 * header, then calls updateBalance, which formats the cash only in the fully logged-in state.
 * Authorization events rerun updateView, while balance and teaser events refresh only their own
 * part. Click handlers go through the bound view's navigation to portal pages, the browser, deep
 * links or login, and regulation-footer work is delegated to a footer presenter created once per
 * instance.
 */
package velnedex.corp.sportsbook.core.more;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.data.teaser.TeaserDataManager;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.regulation_footer.IRegulationFooterListener;
import velnedex.corp.sportsbook.core.regulation_footer.RegulationFooterPresenter;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.user_menu.UserMenuIcons;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuComponent;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MorePresenter extends BasePresenter<IMoreView> implements UserDataManager.BalanceListener, AppConfigManager.Listener,
        UserDataManager.SettingsListener, TeaserDataManager.Listener, IRegulationFooterListener {
    /**
     * Every login outcome, logout and session expiry rebuilds the whole view, because the menu,
     * header and balance all depend on authorization state; all of them except full-login success
     * also scroll back to the top.
     */
    private final Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {

        @Override
        public void onStartLogin() {
            super.onStartLogin();
            // Hides the login buttons at once; updateBalance blanks the balance if the state
            // already reads LOGIN_IN_PROGRESS.
            runViewUIAction(viewInterface -> {
                viewInterface.updateLoginButtons(false);
                updateBalance(viewInterface);
            });
        }

        @Override
        public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponsePartial) {
            runViewUIAction(viewInterface -> {
                updateView(viewInterface);
                viewInterface.scrollToTop();
            });
        }

        @Override
        public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
            runViewUIAction(viewInterface -> updateView(viewInterface));
        }

        @Override
        public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData request, AuthorizationErrors.ErrorType errorType,
                                           Exception e) {
            runViewUIAction(viewInterface -> {
                updateView(viewInterface);
                viewInterface.scrollToTop();
            });
        }

        @Override
        public void onLogout() {
            runViewUIAction(viewInterface -> {
                updateView(viewInterface);
                viewInterface.scrollToTop();
            });
        }

        @Override
        public void onSessionExpired() {
            runViewUIAction(viewInterface -> {
                updateView(viewInterface);
                viewInterface.scrollToTop();
            });
        }
    };
    /**
     * Written only inside updateView, where it selects the menu set, so it reflects authorization
     * as of the last refresh.
     */
    private       boolean                    mIsAuthorized;
    /**
     * Created once in the constructor for the lobby page type, and bound and unbound together with
     * this presenter's view.
     */
    private       RegulationFooterPresenter  mRegulationFooterCallbacksHandler;

    public MorePresenter(IClientContext context) {
        super(context);
        mRegulationFooterCallbacksHandler = CoreConfig.getInstance()
                .getConfig()
                .getRegulationsConfig()
                .createRegulationFooterPresenter(context, PageType.LOBBY);
    }

    @Override
    protected void onViewBound(@Nonnull IMoreView viewInterface) {
        super.onViewBound(viewInterface);
        // Marked before listeners and the first render so the tracked handling phase covers them;
        // the same data is then passed to onOpenMore.
        getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
        mRegulationFooterCallbacksHandler.bindView(viewInterface);
        mClientContext.getAuthorization().addListener(mAuthorizationListener);
        mClientContext.getUserDataManager().addBalanceListener(this);
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAppUpdateFeatureToggleChanges(), false);
        mClientContext.getUserDataManager().addSettingsListener(this);
        mClientContext.getTeaserDataManager().addTeaserListener(this);
        // Renders the current state directly instead of waiting for a listener callback.
        updateView(viewInterface);
        TrackDispatcher.IMPL.onOpenMore(getTrackPerformanceData());
    }

    @Override
    protected void onViewUnbound(IMoreView view) {
        super.onViewUnbound(view);
        mRegulationFooterCallbacksHandler.unbindView();
        // Removes exactly the listeners added in onViewBound, so none keeps calling into this
        // presenter after the view is gone.
        mClientContext.getAuthorization().removeListener(mAuthorizationListener);
        mClientContext.getUserDataManager().removeBalanceListener(this);
        mClientContext.getAppConfigManager().removeConfigListener(this);
        mClientContext.getUserDataManager().removeSettingsListener(this);
        mClientContext.getTeaserDataManager().removeTeaserListener(this);
    }

    /**
     * Order matters: login state and the cached flag are set first because the menu branch depends
     * on mIsAuthorized, and the balance is refreshed last.
     */
    private void updateView(IMoreView viewInterface) {
        // The assignment inside the argument updates mIsAuthorized before it is read below;
        // partial authorization already counts as logged in here.
        viewInterface.updateLoginState(mIsAuthorized = mClientContext.getAuthorization().isAuthorizedPartially(),
                mClientContext.getAuthorization().isFirstLogin());
        // Login buttons show only in LOGGED_OUT, so they stay hidden while a login is in progress
        // or after a partial login.
        viewInterface.updateLoginButtons(mClientContext.getAuthorization().getState() == Authorization.State.LOGGED_OUT);
        List<UserMenuComponent> items = new ArrayList<>();
        // Both branches build six entries in display order; each portal entry's Runnable resolves
        // the bound view only when it is clicked.
        if (mIsAuthorized) {
            items.add(new UserMenuComponent(UserMenuStringIds.WITHDRAW, UserMenuIcons.WITHDRAW, getPortalAction(PortalPath.WITHDRAWAL)));
            items.add(new UserMenuComponent(UserMenuStringIds.SETTINGS, UserMenuIcons.SETTINGS,
                    () -> viewInterface.getNavigation().openSettings()));
            items.add(new UserMenuComponent(UserMenuStringIds.BONUSES, UserMenuIcons.BONUSES, getPortalAction(PortalPath.BONUS_HISTORY)));
            items.add(new UserMenuComponent(UserMenuStringIds.PLAY_RESPONSIBLY, UserMenuIcons.BET_RESPONSIBLY,
                    getPortalAction(PortalPath.getResponsibleGaming(mClientContext))));
            items.add(new UserMenuComponent(UserMenuStringIds.HELP_FAQ, UserMenuIcons.HELP_AND_FAQ,
                    () -> viewInterface.getNavigation().openFAQ()));
            items.add(new UserMenuComponent(UserMenuStringIds.CONTACT_US, UserMenuIcons.CONTACT_US, viewInterface::showContactUsMenu));
            // The LOGGED_IN_TITLE string carries a {name} placeholder, which is replaced with the
            // user's first name.
            viewInterface.updateHeader(mClientContext.getResourcesProvider()
                    .stringFromEnum(UserMenuStringIds.LOGGED_IN_TITLE)
                    .replace("{name}", mClientContext.getUserDataManager().getFirstName()));
        } else {
            // The logged-out menu swaps withdraw and bonuses for forgotten-password and
            // promotions, and lists its entries in a different order.
            items.add(new UserMenuComponent(UserMenuStringIds.SETTINGS, UserMenuIcons.SETTINGS,
                    () -> viewInterface.getNavigation().openSettings()));
            items.add(
                    new UserMenuComponent(UserMenuStringIds.FORGOT_PASS, UserMenuIcons.FORGOTTEN_PASSWORD, getPortalAction(PortalPath.FORGOT_PASSWORD)));
            items.add(new UserMenuComponent(UserMenuStringIds.CONTACT_US, UserMenuIcons.CONTACT_US, viewInterface::showContactUsMenu));
            items.add(new UserMenuComponent(UserMenuStringIds.PLAY_RESPONSIBLY, UserMenuIcons.BET_RESPONSIBLY,
                    getPortalAction(PortalPath.getResponsibleGaming(mClientContext))));
            items.add(new UserMenuComponent(UserMenuStringIds.HELP_FAQ, UserMenuIcons.HELP_AND_FAQ,
                    () -> viewInterface.getNavigation().openFAQ()));
            items.add(new UserMenuComponent(UserMenuStringIds.PROMOTIONS, UserMenuIcons.PROMOTIONS, getPortalAction(PortalPath.PROMOTIONS)));
            viewInterface.updateHeader(mClientContext.getResourcesProvider().stringFromEnum(UserMenuStringIds.LOGGED_OUT_TITLE));
        }

        viewInterface.updateQuickLinks(items, mClientContext.getResourcesProvider());
        updateBalance(viewInterface);
    }

    /**
     * Re-reads the balance from UserDataManager instead of taking it as a parameter. Login in
     * progress and logged out both show an empty balance with top-up enabled. Full login shows a
     * leading space, the currency symbol and the formatted cash, with top-up disabled; for
     * example, a symbol of '$' gives text starting ' $'. Any other state, such as partial login,
     * leaves the shown balance as it was.
     */
    private void updateBalance(IMoreView viewInterface) {
        Balance balance = mClientContext.getUserDataManager().getBalance();
        switch (mClientContext.getAuthorization().getState()) {
            case LOGIN_IN_PROGRESS:
                viewInterface.updateBalance("", true);
                break;
            case LOGGED_OUT:
                viewInterface.updateBalance("", true);
                break;
            case LOGGED_IN_FULL:
                viewInterface.updateBalance(" " + balance.currency.getSymbol() + Formatter.formatNumber(balance.cash), false);
                break;
        }
    }

    public void onLoginClick() {
        runViewAction(viewInterface -> viewInterface.getNavigation().openLogin());
    }

    public void onLinkButtonClick(PortalPath portalPath) {
        runViewAction(viewInterface -> viewInterface.getNavigation().openPortal(portalPath));
    }

    /**
     * Defers runViewAction until click time, so the navigation used belongs to the view bound
     * then, not the one bound when the menu was built.
     */
    private Runnable getPortalAction(@Nonnull PortalPath portalPath) {
        return () -> runViewAction(viewInterface -> viewInterface.getNavigation().openPortal(portalPath));
    }

    @Override
    public void onBalanceUpdated(Balance balance) {
        // The passed balance is ignored; updateBalance reads the current one itself.
        runViewUIAction(this::updateBalance);
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig config, @Nonnull AppConfig newConfig) {
    }

    @Override
    public void onRegulationFooterAction(String regulationFooterAction) {
        // Footer actions are handled entirely by the footer presenter created in the constructor.
        mRegulationFooterCallbacksHandler.onRegulationFooterAction(regulationFooterAction);
    }

    public void onTeaserClicked(TeaserData teaserData) {
        String actionLink = teaserData.getActionLink();
        // Null or empty links are ignored. URI.create throws IllegalArgumentException on malformed
        // text, such as a link containing a space; the catch leaves url null, so nothing is
        // opened.
        if (!Strings.isNullOrEmpty(actionLink)) {
            URI url = null;
            try {
                url = URI.create(actionLink);
            } catch (Exception ignore) {
            }
            if (url != null) {
                // Copied into an effectively final local so the lambda can capture it.
                URI finalUrl = url;
                runViewAction(viewInterface -> viewInterface.getFullNavigation().runDeepLink(finalUrl));
            }
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {
    }

    @Override
    public void onSettingsUpdated(ISettings settings, ISettings newSettings) {
    }

    public void onTeaserTACClicked(TeaserData teaserData) {
        String actionLink = teaserData.getTacLink();
        // Terms links open in the browser as plain strings, unlike the main teaser link, which is
        // parsed and run as a deep link.
        if (!Strings.isNullOrEmpty(actionLink)) {
            runViewAction(viewInterface -> viewInterface.getNavigation().openBrowser(actionLink));
        }
    }

    @Override
    public void onTeaserUpdate(List<TeaserData> teasers) {
        // The new teaser list is not passed on; the view is only told to refresh its teasers.
        runViewUIAction(IMoreView::updateTeasersView);
    }

    public void onLogoutClick() {
        // The view is refreshed through mAuthorizationListener.onLogout, not here.
        mClientContext.getAuthorization().manualLogout();
    }

    public void onTestSettingsClick() {
        runViewAction(viewInterface -> viewInterface.getNavigation().openTestSettings());
    }

    public void onWebCasinoInPlayBlackJackClicked(IMoreView viewInterface) {
        Authorization authorization = mClientContext.getAuthorization();
        // Needs full authorization and non-null authorization data, which supplies the casino
        // token; otherwise the user is sent to login.
        if (authorization.isAuthorizedFully() && authorization.getAuthorizationData() != null) {

            // The provider id comes from the current environment's settings, not from the
            // authorization data.
            Integer gameProviderId = mClientContext.getCurrentEnvironment().getSettings().getSliderGamesProviderId();
            String sessionToken = authorization.getAuthorizationData().getCasinoJwtToken();

            // The game provider id and the casino token are placed into the loader's query string.
            viewInterface.getNavigation().openBrowser("https://casino-uat.example/casinohtmlclient/Loader/" +
                    "?game=71001&provider=" + gameProviderId + "&user=" + sessionToken + "&env=UAT");
        }
        else {
            viewInterface.getNavigation().openLogin();
        }

    }
}
