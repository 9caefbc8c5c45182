/*
 * Drives the slider mini-game panel. It fetches a casino session per game type on a background
 * task, caches it by game type, hands its token and member id to the slider games model, and tells
 * the view to load or open the game. It listens to authorization changes (full login, logout,
 * session expiry, session prolong) and to game engine events, registering these listeners when a
 * view is bound and removing them on unbind. Cached sessions are dropped and the slider closed
 * when the user's session ends or the game reports an expired token. Promotion timing is delegated
 * to a nested promotion presenter bound to the same view.
 */
package velnedex.corp.sportsbook.core.slidergame;

import com.velnedex.slidergamelib.CocosConnector;
import com.velnedex.slidergamelib.GameType;
import com.velnedex.slidergamelib.SliderConstants;
import com.velnedex.slidergamelib.SliderEventListener;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.sbtech.CasinoSession;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.ArrayUtils;
import velnedex.corp.sportsbook.core.util.UrlUtils;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SliderGamePresenter<V extends ISliderGameView> extends BasePresenter<V> implements
    SliderGameModel.Callback, SliderEventListener {
    /**
     * Marker thrown by the background session request when the user lacks full KYC verification,
     * so the failure handler can show a KYC message instead of the general error popup.
     */
    private static class KYCUnverifiedException extends RuntimeException {
    }

    /**
     * Casino sessions keyed by game type name, kept in insertion order. An entry lets the game
     * load without another session request; the whole map is cleared on logout, session expiry or
     * token expiry.
     */
    final Map<String, CasinoSession> mCasinoSessions = new LinkedHashMap<>();
    private AbstractBackgroundTask<CasinoSession> mCasinoSessionTask;
    /**
     * Full login only schedules a promotion check; logout and session expiry both drop the cached
     * sessions and close the slider on the UI thread.
     */
    private Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {
        @Override
        public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull final LoginResponseFull loginResponseFull) {
            mPromotion.onFullyLoggedIn();
        }

        @Override
        public void onLogout() {
            runViewUIAction(SliderGamePresenter.this::handleCasinoSessionExpiration);
        }

        @Override
        public void onSessionExpired() {
            runViewUIAction(SliderGamePresenter.this::handleCasinoSessionExpiration);
        }
    };

    /**
     * A prolonged session only refreshes slider visibility and keeps the cached sessions.
     */
    private Authorization.ProlongSessionListener mProlongSessionListener = data ->
        runViewUIAction(ISliderGameView::updateSliderVisibility);

    private SliderGamePromotionPresenter mPromotion;

    public SliderGamePresenter(IClientContext clientContext) {
        super(clientContext);
        mPromotion = new SliderGamePromotionPresenter(clientContext);
    }

    protected void onViewReady(@Nonnull V view) {
        // Sessions cached while no view was bound are stale once the user is no longer fully
        // authorized, so they are dropped before the listeners are attached.
        if (!this.mCasinoSessions.isEmpty() && !mClientContext.getAuthorization().isAuthorizedFully()) {
            handleCasinoSessionExpiration(view);
        }
        mClientContext.getAuthorization().addListener(mAuthorizationListener);
        mClientContext.getAuthorization().addProlongSessionListener(mProlongSessionListener);
        // Registers as the slider model callback so game list and balance events reach this
        // presenter while a view is bound.
        mClientContext.getSliderGames().setCallback(this);
        mPromotion.bindView(view);
        updateSliderVisibility();
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);

        // Removal goes through the client context, so it is skipped when the context is not
        // initialized; the promotion view is unbound either way.
        if (mClientContext.isInitialized()) {
            mClientContext.getAuthorization().removeListener(mAuthorizationListener);
            mClientContext.getAuthorization().removeProlongSessionListener(mProlongSessionListener);
            mClientContext.getSliderGames().setCallback(null);
        }

        mPromotion.unbindView();
    }

    public void onUserTouch(ISliderGameView view) {
        mPromotion.onUserTouch(view);
    }

    @Override
    public void updateSliderVisibility() {
        // The promotion presenter is told too, because slider visibility is one of its display
        // conditions and it may reschedule its attempt.
        runViewUIAction(view -> {
            view.updateSliderVisibility();
            mPromotion.onSliderVisibilityUpdateTriggered(view);
        });
    }

    /**
     * A cached session with a member id lets the view load the games directly; otherwise a session
     * request starts and loading happens later in onGameSessionInitialized. The opened flag
     * written to local storage keeps the promotion from ever showing afterwards.
     */
    public void onSliderGamesOpened() {
        mClientContext.getSliderGames();
        String gameType = SliderGameModel.getCurrentGameType();
        mClientContext.getLocalStorage().writeSliderGameOpened();

        CasinoSession casinoSession = mCasinoSessions.get(gameType);
        if (casinoSession == null || Strings.isNullOrEmpty(casinoSession.mMemberId) || Strings.isNullOrEmpty(casinoSession.mMemberId)) {
            initGameSession(gameType);
        } else {
            runViewAction(ISliderGameView::loadSliderGames);
        }

        mClientContext.getSliderGames().notifySliderOpened();
    }

    public void onSliderClosed() {
        // Requests a balance update with a one second delay (1000 ms) when the slider closes,
        // since play inside it can change the balance.
        mClientContext.getUserDataManager().updateBalance(TimeUnit.SECONDS.toMillis(1));
        mClientContext.getSliderGames().notifySliderClosed();
        runViewAction(ISliderGameView::hideInternalError);
    }

    public void onCloseHandlerClicked() {
        runViewAction(ISliderGameView::closeSliderGame);
    }

    public void onSliderPromotionFinished(ISliderGameView view) {
        view.openSliderGame(GameType.get());
    }

    /**
     * Clearing the cache forces a fresh session request the next time the slider opens.
     */
    private void handleCasinoSessionExpiration(ISliderGameView view) {
        mCasinoSessions.clear();
        view.closeSliderGame();
    }

    /**
     * The request fails fast with KYCUnverifiedException when authorization data is missing or not
     * fully KYC verified, before any session is asked for. Success caches the session under the
     * requested game type and initializes the game; a KYC failure shows an inline error, and any
     * other failure closes the slider and opens a general error popup. Each call replaces the
     * stored task reference.
     */
    private void initGameSession(String gameTypeName) {
        mCasinoSessionTask = new AbstractBackgroundTask<CasinoSession>(mClientContext) {
            @Override
            protected CasinoSession requestData() throws Exception {
                final AuthorizationData authorizationData = mClientContext.getAuthorization().getAuthorizationData();
                if (authorizationData == null || !authorizationData.isKycFullyVerified()) {
                    throw new KYCUnverifiedException();
                } else {
                    return  CoreConfig.getInstance().getConfig().getSliderGamesConfig().getSession(mClientContext, gameTypeName);
                }
            }
        }.setListener(new AbstractBackgroundTask.Listener<CasinoSession>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull CasinoSession result) {
                mCasinoSessions.put(gameTypeName, result);
                onGameSessionInitialized(gameTypeName, result);
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull Exception e) {
                runViewUIAction(view -> {
                    if (e instanceof KYCUnverifiedException) {
                        view.showInternalError(ErrorPopupPresenter.ErrorType.KYC_UNVERIFIED);
                    } else {
                        view.closeSliderGame();
                        view.getNavigation().openErrorPopup(ErrorPopupPresenter.ErrorType.GENERAL);
                    }
                });
            }

        });
        mCasinoSessionTask.start();
    }

    /**
     * Session credentials go to the slider model before the view loads. If the requested game is
     * already current, the games are reloaded; otherwise the slider opens on the requested game,
     * as when the engine asks for another game through onRequestInitGame.
     */
    private void onGameSessionInitialized(String gameType, CasinoSession casinoSession) {
        runViewUIAction(sliderView -> {
            String currentGame = SliderGameModel.getCurrentGameType();
            ClientContext.getInstance().getSliderGames().initSliderGameSession(casinoSession.mSessionToken, casinoSession.mMemberId);
            sliderView.hideInternalError();
            if (currentGame.equals(gameType)) {
                sliderView.loadSliderGames();
            } else {
                sliderView.openSliderGame(gameType);
            }
        });
    }

    /**
     * Chooses the game to keep after the game list changes: the engine's loaded game, or the
     * view's last game when none is loaded. With no visible games the slider closes, yet the model
     * still receives the empty list. Example: visible {A, B}, current A, promo B, slider closed
     * gives needUpdateGames true and current B; with the slider open it gives false and the model
     * is left untouched.
     */
    public void onSliderGamesUpdated(@Nullable String[] gameTypesList, @Nullable String[] visibleGameTypesList) {
        runViewUIAction(view -> {
            String currentGame = CocosConnector.getLoadedGame();
            String lastGameType = view.getLastGameType();
            if (Strings.isNullOrEmpty(currentGame)) {
                currentGame = lastGameType;
            }

            boolean isAnyGameVisible = !ArrayUtils.isNullOrEmpty(visibleGameTypesList);
            boolean needUpdateGames = true;
            if (!isAnyGameVisible) {
                view.closeSliderGame();
            } else {
                String promoGameType = view.getPromoGameType();
                if (!Strings.isNullOrEmpty(promoGameType) && !promoGameType.equals(currentGame)) {
                    // an already opened slider keeps its game instead of switching to the promo one
                    final boolean isPromoGameAvailableForBonus = ArrayUtils.contains(visibleGameTypesList, promoGameType);
                    needUpdateGames = !isPromoGameAvailableForBonus || !view.isSliderGameOpened();

                    if (isPromoGameAvailableForBonus && needUpdateGames) {
                        currentGame = promoGameType;
                    }
                }
            }

            if (needUpdateGames) {
                SliderGameModel.onGameTypesUpdated(visibleGameTypesList, currentGame);
            }
        });
    }

    @Override
    public void onUpdateBalance(long defaultDelay) {
        UserDataManager manager = ClientContext.getInstance().getUserDataManager();
        manager.stopUserInfoUpdates();
        manager.setBalance(defaultDelay);
        manager.startUserInfoUpdates(false);
    }

    @Override
    public void onOpenCashier(String currentGameType) {
        runViewAction(slider -> slider.getNavigation().openPortal(PortalPath.DEPOSIT_FUNDS));
    }

    @Override
    public void onOpenHelp(String currentGameType, @Nullable String helpUrl) {
        // A help URL from the engine wins; the config is asked only when it is null or empty, and
        // nothing opens when both are empty.
        runViewAction(slider -> {
            String url = helpUrl;
            if (Strings.isNullOrEmpty(url)) {
                url = CoreConfig.getInstance().getConfig().getSliderGamesConfig().getHelpUrl(mClientContext, currentGameType);
            }
            if (!Strings.isNullOrEmpty(url)) {
                slider.getNavigation().openSliderGamesBrowser(url, null);
            }
        });
    }

    @Override
    public void onOpenHistory(String currentGameType) {
        // The history URL gets historyMode=true, the provider id and the casino JWT as the user
        // parameter, added in that order. If the configured history URL is malformed, new URL
        // throws and the browser is not opened.
        runViewAction(slider -> {
            String gamesHistoryUrl = mClientContext.getCurrentEnvironment().getSettings().getAppConfigUrl().sliderGamesHistoryUrl;
            Integer providerId = mClientContext.getCurrentEnvironment().getSettings().getSliderGamesProviderId();
            String token = mClientContext.getAuthorization().getAuthorizationData().getCasinoJwtToken();
            Map<String, List<String>> queryParams = new LinkedHashMap<>();
            queryParams.put("historyMode", Collections.singletonList("true"));
            queryParams.put("provider", Collections.singletonList(providerId.toString()));
            queryParams.put("user", Collections.singletonList(token));
            try {
                String url = UrlUtils.setQuery(new URL(gamesHistoryUrl), queryParams).toString();

                slider.getNavigation().openSliderGamesBrowser(
                    url,
                    mClientContext.getResourcesProvider().stringFromEnum(StringIds.GAMES_HISTORY_TITLE)
                );
            } catch (Exception ignored) {
            }
        });
    }

    @Override
    public void onScreenNameMissed() {
    }

    @Override
    public void onRequestInitGame(String gameType) {
        initGameSession(gameType);
    }

    @Override
    public void onAuthTokenExpired() {
        // Same cleanup as logout: drop every cached session and close the slider.
        runViewAction(this::handleCasinoSessionExpiration);
    }

    @Override
    public void onTrack(
        SliderConstants.TrackerType trackerType, String screenName, Map<String, Object> attributes, String gameType) {
    }

    /**
     * Only round start and round end are forwarded to the slider model; other states are ignored.
     */
    @Override
    public void onGameStateChanged(String gameType, CocosConnector.State state) {
        switch (state) {
            case START_ROUND:
                mClientContext.getSliderGames().notifySliderStarted();
                break;
            case END_ROUND:
                mClientContext.getSliderGames().notifySliderFinished();
                break;
        }
    }

    @Override
    public void onGameLoaded(String gameType) {
    }

    @Override
    public void onOpenUrl(String url) {
    }

    @Override
    public void onResponsibleGame(String gameType) {
    }
}
