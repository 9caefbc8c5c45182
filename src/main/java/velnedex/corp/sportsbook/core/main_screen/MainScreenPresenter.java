/*
 * Presents the main screen through start-up. Once the client context is initialized and a view is
 * bound, it subscribes to app-config updates, becomes the pending-dialog display target and
 * listens for session reminders. When the logo animation ends, a delayed check either finishes
 * start-up at once or shows progress and hands completion to the next config update, and showing
 * content waits for initialization. Each config update turns feature flags into maintenance,
 * disable-app and update-app dialogs and refreshes the enabled slider games. Runnables queued
 * before the logo has appeared run once it does.
 */
package velnedex.corp.sportsbook.core.main_screen;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.SessionReminder;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.dialog.PendingDialog;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.slidergame.SliderGamePresenter;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class MainScreenPresenter extends SliderGamePresenter<IMainScreenView> implements AppConfigManager.Listener, IClientContext.Listener {
    /**
     * Wait after the logo animation before the readiness check runs, in milliseconds.
     */
    private static final int SPLASH_SCREEN_DISAPPEARANCE_DELAY = 800;// ms

    /**
     * Kept in a field so that the same listener instance can be removed on unbind.
     */
    private AppConfigManager.Listener featureToggleChangesListener = TrackDispatcher.IMPL::onFeatureToggleChanges;

    /**
     * Set when the readiness check found no initialized context or config. The next config update
     * then finishes start-up and clears the flag.
     */
    private boolean hideSplashScreenOnConfigUpdate;

    private AtomicBoolean isLogoAppearanceAnimated = new AtomicBoolean(false);
    /**
     * Stops onViewReady from running twice when both binding and onInitialized would trigger it.
     */
    private AtomicBoolean isViewReadyProcessed = new AtomicBoolean(false);
    /**
     * Actions waiting for the logo. The list and isLogoAppearanceAnimated are only touched under
     * this list's monitor.
     */
    private final List<Runnable> mLogoAppearedActions = new ArrayList<>();

    /**
     * Deferred showContent call, stored when the logo finishes before initialization and run once
     * by onUiReady.
     */
    private Runnable mShowContentAction;

    private SessionReminder.Callback mRealityCheckListener = new SessionReminder.Callback() {
        @Override
        public void showSessionReminder() {
            // Posted as a navigation-priority action, which then hops to the UI thread to open the
            // reality check pop-up.
            mClientContext.getNavigation().postUIAction("RealityCheckDialog", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                mClientContext.getNavigation().postUIThread(() -> {
                    mClientContext.getNavigation().openRealityCheckPopUp();
                });
            });
        }
    };

    public MainScreenPresenter(IClientContext clientContext) {
        super(clientContext);
        // Registered at construction so that this presenter hears initialization, which
        // onInitialized turns into onViewReady.
        clientContext.addListener(this);
    }

    @Override
    protected void onViewBound(@Nonnull IMainScreenView view) {
        super.onViewBound(view);
        // Before initialization, onViewReady is reached through onInitialized instead.
        if (mClientContext.isInitialized()) {
            onViewReady(view);
        }
    }

    @Override
    protected void onViewReady(@Nonnull IMainScreenView view) {
        super.onViewReady(view);
        // Marked before subscribing, so a later onInitialized does not repeat the registrations.
        isViewReadyProcessed.set(true);
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAnyUpdates(), true);
        mClientContext.getAppConfigManager().addConfigListener(
                featureToggleChangesListener,
                AppConfigUpdateTrigger.onAppUpdateFeatureToggleChanges(),
                true
        );
        mClientContext.getPendingDialogManager().setDisplayTarget(view);
        mClientContext.getSessionReminder().addListener(mRealityCheckListener);
    }

    @Override
    protected void onViewUnbound(IMainScreenView view) {
        super.onViewUnbound(view);
        // Removal is guarded the same way, because onViewReady only registers these once the
        // context is initialized.
        if (mClientContext.isInitialized()) {
            mClientContext.getAppConfigManager().removeConfigListener(this);
            mClientContext.getAppConfigManager().removeConfigListener(featureToggleChangesListener);
            mClientContext.getPendingDialogManager().unsetDisplayTarget();
            mClientContext.getSessionReminder().removeListener(mRealityCheckListener);
        }
    }

    public void onLogoAnimationFinished(IMainScreenView view) {
        // The lock is held throughout, so runLogoAppearedAction cannot add an action between
        // draining the list and clearing it.
        synchronized (mLogoAppearedActions) {
            // After 800 ms, start-up finishes if the context is initialized and a config exists.
            // Otherwise progress shows and the flag leaves completion to onAppConfigUpdate.
            view.postUIThread(() -> {
                if (mClientContext.isInitialized() && mClientContext.getAppConfigManager().getAppConfig() != null) {
                    onUiReady(view);
                } else {
                    hideSplashScreenOnConfigUpdate = true;
                    view.showProgressView();
                }
            }, SPLASH_SCREEN_DISAPPEARANCE_DELAY);

            // Content shows now if the context is initialized. Otherwise the call is stored for
            // onUiReady.
            if (mClientContext.isInitialized()) {
                view.showContent();
            } else {
                mShowContentAction = view::showContent;
            }
            // Set before draining, so actions submitted after the lock is released run
            // immediately.
            isLogoAppearanceAnimated.set(true);
            for (Runnable action : mLogoAppearedActions) {
                action.run();
            }
            mLogoAppearedActions.clear();
        }
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig) {
        runViewUIAction(view -> {
            TrackDispatcher.IMPL.onAppConfigUpdate(oldConfig, newConfig);

            if (hideSplashScreenOnConfigUpdate) {
                // Finishes deferred start-up once. The flag is cleared so that later updates do
                // not repeat it.
                onUiReady(view);
                hideSplashScreenOnConfigUpdate = false;
            }

            // Each dialog is either added or removed, so the pending dialogs follow the latest
            // config. The environment's override setting suppresses the maintenance dialog even
            // when maintenance is enabled.
            if (!mClientContext.getCurrentEnvironment().getSettings().isOverrideMaintenanceMode() && newConfig.features.maintenance.enable) {
                mClientContext.getPendingDialogManager().addDialog(PendingDialog.onMaintenance(newConfig.features.maintenance.message));
            } else {
                mClientContext.getPendingDialogManager().removeDialogs(PendingDialog.Type.MAINTENANCE);
            }

            if (newConfig.features.restrictions.disableApp) {
                mClientContext.getPendingDialogManager().addDialog(PendingDialog.onDisableApp());
            } else {
                mClientContext.getPendingDialogManager().removeDialogs(PendingDialog.Type.DISABLE_APP);
            }

            if (showUpdateAppDialog(newConfig)) {
                AppConfig.AppUpdate appUpdateData = newConfig.features.appUpdate;
                PendingDialog updateAppDialog = PendingDialog.onUpdateApp(appUpdateData.forceUpdate, appUpdateData.updateURL);
                mClientContext.getPendingDialogManager().addDialog(updateAppDialog);
            } else {
                mClientContext.getPendingDialogManager().removeDialogs(PendingDialog.Type.UPDATE_APP);
            }

            // With no previous config, null is passed as the old slider game list.
            onSliderGamesUpdated(oldConfig != null ? getEnabledSliderGames(oldConfig) : null, getEnabledSliderGames(newConfig));
        });
    }

    private void onUiReady(IMainScreenView view) {
        // Runs the deferred showContent at most once.
        if (mShowContentAction != null) {
            mShowContentAction.run();
            mShowContentAction = null;
        }

        // tryAutoLogin is always attempted first. If it returns true, or the login mode is not
        // FINGERPRINT, the splash hides; only the remaining case shows the startup fingerprint
        // dialog.
        if (mClientContext.getAutoLogin().tryAutoLogin() || mClientContext.getAuthorization().getCurrentLoginMode() != Authorization.Mode.FINGERPRINT) {
            view.hideSplashScreenView();
        } else {
            view.showStartupFingerprintDialog();
        }

        if (showNotificationOptionDialog()) {
            PendingDialog notificationOptionDialog = PendingDialog.getNotificationOptions();
            mClientContext.getPendingDialogManager().addDialog(notificationOptionDialog);
        } else {
            mClientContext.getPendingDialogManager().removeDialogs(PendingDialog.Type.NOTIFICATION_OPTIONS);
        }
    }

    private String[] getEnabledSliderGames(@Nonnull AppConfig appConfig) {
        // Holds zero to two names in fixed order. A game counts only when the master switch and
        // its own flag are on and both gameId and gameShift are non-empty. For example, with
        // blackjack complete and eurorulette lacking gameShift, the result is ["blackjack"].
        List<String> enabledSliderGames = new ArrayList<>(2);
        if (appConfig.features.sliderGames.enable) {
            if (appConfig.features.sliderGames.blackjack.enable
                && !Strings.isNullOrEmpty(appConfig.features.sliderGames.blackjack.gameId)
                && !Strings.isNullOrEmpty(appConfig.features.sliderGames.blackjack.gameShift)
            ) {
                enabledSliderGames.add("blackjack");
            }
            if (appConfig.features.sliderGames.eurorulette.enable
                && !Strings.isNullOrEmpty(appConfig.features.sliderGames.eurorulette.gameId)
                && !Strings.isNullOrEmpty(appConfig.features.sliderGames.eurorulette.gameShift)
            ) {
                enabledSliderGames.add("euroroulette");
            }
        }
        return enabledSliderGames.toArray(new String[0]);
    }

    private boolean showUpdateAppDialog(@Nonnull AppConfig appConfig) {
        // Needs a non-empty update URL and a config version above the build's version code. A
        // forced update always shows; an optional one shows at most once per day. For example,
        // config 120 against build 118 with forceUpdate false shows only if the last display was
        // never recorded or was over a day ago.
        if (!Strings.isNullOrEmpty(appConfig.features.appUpdate.updateURL)) {
            final AppConfig.AppUpdate appUpdateData = appConfig.features.appUpdate;
            final int applicationVersionCode = mClientContext.getBuildInfo().mApplicationVersionCode;
            if (appUpdateData.currentVersion > applicationVersionCode) {
                if (appUpdateData.forceUpdate) {
                    return true;
                }

                return isMoreThan24HFromLastUpdateDialog();
            }
        }
        return false;
    }

    private boolean showNotificationOptionDialog() {
        final int applicationVersionCode = mClientContext.getBuildInfo().mApplicationVersionCode;
        final long appVersion = mClientContext.getLocalStorage().readNotificationOptionsAppVersion();
        final boolean notificationOptionsAccepted = mClientContext.getLocalStorage().readNotificationOptionsAccepted();

        // For example, build 42 against a stored 41 with the options not accepted gives true. A
        // matching version or an accepted flag gives false.
        return applicationVersionCode != appVersion && !notificationOptionsAccepted;
    }

    private boolean isMoreThan24HFromLastUpdateDialog() {
        final long lastUpdateDialogTimeInMillis = mClientContext.getLocalStorage().readLastUpdateDialogDisplayed();
        final long currentTimeInMillis = System.currentTimeMillis();
        final long milliseconds = currentTimeInMillis - lastUpdateDialogTimeInMillis;

        // One day is 86,400,000 ms, which fits in an int.
        final int DAY_IN_MILLISECONDS = (int) TimeUnit.DAYS.toMillis(1);

       // A stored time of 0 always counts as due. The comparison is strict, so exactly 24 hours
       // later still gives false.
       return lastUpdateDialogTimeInMillis == 0 || milliseconds > DAY_IN_MILLISECONDS;
    }

    @Override
    public void onInitialized(IClientContext context) {
        runViewUIAction(view -> {
            // Skipped when binding has already run onViewReady.
            if (!isViewReadyProcessed.get()) {
                onViewReady(view);
            }
        });
    }

    public void runLogoAppearedAction(Runnable action) {
        synchronized (mLogoAppearedActions) {
            // Once the logo has appeared, actions run right away on the caller's thread. Before
            // that, they wait for onLogoAnimationFinished.
            if (isLogoAppearanceAnimated.get()) {
                action.run();
            } else {
                mLogoAppearedActions.add(action);
            }
        }
    }

    private void logoutInternal() {
        mClientContext.getAuthorization().logout();
    }
}
