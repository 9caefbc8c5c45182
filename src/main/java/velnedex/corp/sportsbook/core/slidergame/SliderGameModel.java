/*
 * Decides when the slider game may be shown and keeps the slider game session in step with login.
 * Visibility rests on a set of string stoppers: navigation pages, bet placement and other callers
 * add and remove keys, and the slider may be visible only while the set is empty. Login, logout,
 * session expiry and a change to the in-play casino setting also ask the registered Callback to
 * refresh visibility, and logout or expiry first log out of SliderGameManager. bindClientContext
 * must be called for those listeners to be attached, and setCallback for any refresh to reach a
 * view.
 */
package velnedex.corp.sportsbook.core.slidergame;

import com.velnedex.slidergamelib.SliderAuthorize;
import com.velnedex.slidergamelib.SliderEventListener;
import com.velnedex.slidergamelib.SliderGameManager;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.IBetplacementObservable;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SliderGameModel implements ISportsbookNavigation.Listener {

    /**
     * Provider id sent at login when the environment settings return none.
     */
    private static final int PROVIDER_ID = 2004;
    /**
     * Public stopper keys for callers outside this class; the betslip-like pages use the page's
     * toString as their key instead.
     */
    public static final String VISIBILITY_STOPPER_LANDSCAPE = "orientation_landscape";
    public static final String VISIBILITY_STOPPER_BETPLACEMENT = "betplacement";
    public static final String VISIBILITY_STOPPER_MORE_PAGE = "more_page";
    public static final String VISIBILITY_STOPPER_USER_PAGE = "user_page";
    public static final String VISIBILITY_STOPPER_CASHOUT = "cashout";

    private final IClientContext mContext;
    private final String mBrandName;
    private Callback mCallback;
    /**
     * Keys that currently block showing the slider; because it is a set, adding the same key twice
     * keeps one entry and a single removal clears it.
     */
    private Set<String> mVisibilityStoppers = new HashSet<>();

    /**
     * A HashSet, so registering the same callback again has no effect and the order of
     * notification is not defined.
     */
    @Nonnull private final Set<SliderEventListener.StateCallback> mSliderGamesListeners;

    /**
     * Successful full login only asks for a refresh; logout and session expiry also end the slider
     * game session first, so the view refreshes against a logged-out manager.
     */
    private Authorization.Listener mLoginListener = new Authorization.SimpleListener() {
        @Override
        public void onFinishFullLoginWithSuccess(Authorization.Mode loginMode, @Nonnull LoginResponseFull loginResponse) {
            triggerUpdateVisibility();
        }

        @Override
        public void onLogout() {
            SliderGameManager.logout();
            triggerUpdateVisibility();
        }

        @Override
        public void onSessionExpired() {
            SliderGameManager.logout();
            triggerUpdateVisibility();
        }
    };

    /**
     * Both start and finish re-read the betslip's in-progress flag rather than assuming it, so the
     * betplacement stopper follows the betslip's actual state.
     */
    private IBetplacementObservable.Listener mBetplacementListener = new IBetplacementObservable.Listener() {

        @Override
        public void onModeChanged(BetPlacementMode mode) {
        }

        @Override
        public void onBetPlacementStarted() {
            checkBetplacementState();
        }

        @Override
        public void onBetPlacementFinished(@Nullable final BetPlacementSummaryData betPlacement, @Nonnull final BetslipState betslipState, final int startedBetsSize) {
            checkBetplacementState();
        }
    };

    private UserDataManager.SettingsListener mSettingsListener = new UserDataManager.SettingsListener() {
        @Override
        public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
            // Only a flip of the in-play casino flag triggers a refresh; other setting changes are
            // ignored.
            if (oldSettings.isInPlayCasinoEnabled() != newSettings.isInPlayCasinoEnabled()) {
                triggerUpdateVisibility();
            }
        }

        @Override
        public void onFavouritesUpdated(ISettings settings) {
        }
    };

    public SliderGameModel(IClientContext context, String brandName) {
        mContext = context;
        mBrandName = brandName;
        mSliderGamesListeners = new HashSet<>();
    }

    public static String getCurrentGameType() {
        return SliderGameManager.getCurrentGameType();
    }

    /**
     * Pushes the game type list and the default into SliderGameManager; initSliderGameSession
     * later reads both back from there for the login request.
     */
    static void onGameTypesUpdated(String[] gameTypes, @Nullable final String defaultGameType) {
        SliderGameManager.updateGameTypes(gameTypes, defaultGameType);
    }

    /**
     * Drops the request when no Callback has been set yet, so changes made before setCallback
     * reach no view until the next trigger.
     */
    private void triggerUpdateVisibility() {
        if (mCallback != null) {
            mCallback.updateSliderVisibility();
        }
    }

    /**
     * Reads the betslip of the constructor's context, not of the context passed to
     * bindClientContext.
     */
    private void checkBetplacementState() {
        if (mContext.getBetslip().betPlacementInProgress()) {
            addVisibilityStopper(VISIBILITY_STOPPER_BETPLACEMENT);
        } else {
            removeVisibilityStopper(VISIBILITY_STOPPER_BETPLACEMENT);
        }
    }

    /**
     * Listeners go on the given context, which may differ from mContext; unbindClientContext must
     * receive the same context to detach them.
     */
    public void bindClientContext(@Nonnull IClientContext clientContext) {
        clientContext.getAuthorization().addListener(mLoginListener);
        clientContext.getBetslip().addBetPlacementListener(mBetplacementListener);
        clientContext.getUserDataManager().addSettingsListener(mSettingsListener);
    }

    public void unbindClientContext(@Nonnull IClientContext clientContext) {
        clientContext.getAuthorization().removeListener(mLoginListener);
        clientContext.getBetslip().removeBetPlacementListener(mBetplacementListener);
        clientContext.getUserDataManager().removeSettingsListener(mSettingsListener);
    }

    void initSliderGameSession(String authToken, String playerName) {

        // The language prefix is used as both country code and language below, and the login name
        // serves as both account name and screen name.
        final String language = mContext.getLanguages().getCurrentLangPrefix();
        final String accountName = mContext.getUserDataManager().getUserInfo().getLoginName();
        final String domain = mContext.getCurrentEnvironment().getSettings().getAppConfigUrl().sliderGamesBaseUrl;

        // May be null; a missing value falls back to PROVIDER_ID, so null sends 2004 while a
        // configured 17 is sent as 17.
        final Integer sliderGamesProviderId = mContext.getCurrentEnvironment().getSettings().getSliderGamesProviderId();

        // Game types and the default type come from SliderGameManager's current state, so an
        // earlier onGameTypesUpdated call decides what is sent; the currency code comes from the
        // current balance.
        SliderGameManager.login(new SliderAuthorize.Builder()
                .brand(mBrandName)
                .providerId(sliderGamesProviderId == null ? PROVIDER_ID : sliderGamesProviderId)
                .accountName(accountName)
                .screenName(accountName)
                .nameIdentifier(playerName)
                .currencyCode(mContext.getUserDataManager().getBalance().currency.getCurrencyCode())
                .countryCode(language)
                .ipCountryCode("gb")
                .authToken(authToken)
                .language(language)
                .ipAddress("0.0.0.0")
                .baseUrl(domain)
                .gameTypes(SliderGameManager.getSupportedGameTypes())
                .defaultGameType(SliderGameManager.getCurrentGameType())
                .historyEnabled(mContext.getAppConfigManager().getAppConfig().features.sliderGames.enableHistory)
                .build());
    }

    public void addVisibilityStopper(String visibilityStopper) {
        mVisibilityStoppers.add(visibilityStopper);
        // Fires only when this add leaves exactly one key, meaning the set went from empty to
        // blocked; adding a second, different key does not refresh again. Re-adding the only key
        // present also fires, since the size stays 1.
        if (mVisibilityStoppers.size() == 1) {
            triggerUpdateVisibility();
        }
    }

    public void removeVisibilityStopper(String visibilityStopper) {
        removeVisibilityStopper(visibilityStopper, 0L);
    }

    /**
     * Only the public overload calls this, always with delay 0. With a non-zero delay the refresh
     * runs after that many milliseconds on a new Timer's background thread.
     */
    private void removeVisibilityStopper(String visibilityStopper, long delay) {
        mVisibilityStoppers.remove(visibilityStopper);
        // Refreshes whenever the set is empty after removal, including when the key was absent and
        // the set was already empty.
        if (mVisibilityStoppers.size() == 0) {
            if (delay == 0) {
                triggerUpdateVisibility();
            } else {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        triggerUpdateVisibility();
                    }
                }, delay);
            }
        }
    }

    /**
     * True exactly when no stopper is held; isAvailable is a separate check based on
     * configuration.
     */
    public boolean canBeVisible() {
        return mVisibilityStoppers.isEmpty();
    }

    public void setCallback(Callback clientContextController) {
        mCallback = clientContextController;
    }

    public boolean isAvailable() {
        return CoreConfig.getInstance().getConfig().getSliderGamesConfig().isAvailable(mContext);
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Each listed page adds a stopper on attach, and the matching case in onPageDetached
        // removes it; unlisted page types leave the set alone. Betslip-like pages are keyed by
        // page.toString(), so removal matches only if toString returns the same string on detach.
        switch (page.getType()) {

            case BETSLIP_EMPTY:
            case BETSLIP:
            case BETSLIP_QUICK:
            case BET_BUILDER:
            case BETPLACEMENT_SUMMARY:
            case SETTINGS:
            case MY_BET_DETAILS_INFO:
                addVisibilityStopper(page.toString());
                break;
            case MORE:
                addVisibilityStopper(VISIBILITY_STOPPER_MORE_PAGE);
                break;
            case USER_MENU:
                addVisibilityStopper(VISIBILITY_STOPPER_USER_PAGE);
                break;
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        switch (page.getType()) {
            case BETSLIP_EMPTY:
            case BETSLIP:
            case BETSLIP_QUICK:
            case BET_BUILDER:
            case BETPLACEMENT_SUMMARY:
            case SETTINGS:
            case MY_BET_DETAILS_INFO:
                removeVisibilityStopper(page.toString());
                break;
            case MORE:
                removeVisibilityStopper(VISIBILITY_STOPPER_MORE_PAGE);
                break;
            case USER_MENU:
                removeVisibilityStopper(VISIBILITY_STOPPER_USER_PAGE);
                break;
        }
    }

    public void addSliderGamesListener(SliderEventListener.StateCallback listener) {
        mSliderGamesListeners.add(listener);
    }

    public void removeSliderGamesListener(SliderEventListener.StateCallback listener) {
        mSliderGamesListeners.remove(listener);
    }

    /**
     * Each notify method calls the same method on every registered StateCallback through
     * CollectionUtils.iterate.
     */
    void notifySliderStarted() {
        CollectionUtils.iterate(mSliderGamesListeners, cb -> cb.onSliderGameStarted());
    }

    void notifySliderFinished() {
        CollectionUtils.iterate(mSliderGamesListeners, cb -> cb.onSliderGameFinished());
    }

    void notifySliderOpened() {
        CollectionUtils.iterate(mSliderGamesListeners, cb -> cb.onSliderGamesOpened());
    }

    void notifySliderClosed() {
        CollectionUtils.iterate(mSliderGamesListeners, cb -> cb.onSliderGamesClosed());
    }

    /**
     * Single hook, set through setCallback and invoked for every visibility refresh.
     */
    interface Callback {
        void updateSliderVisibility();
    }
}
