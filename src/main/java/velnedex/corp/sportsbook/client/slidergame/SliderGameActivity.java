/*
 * Hosts a Cocos2d-x game in a slide-in pager over an app screen, and ties a presenter, a pager
 * with a header, a promotion view and an error popup together. A subclass supplies the presenter
 * and navigation and must call initSliderGame with the slider view id; until then isInitialized is
 * false and many pager, header and promotion calls are skipped. The presenter and the
 * CocosConnector listener are bound between onStart and onStop, and pager listeners are subscribed
 * between onResume and onPause. Game events from the connector are re-posted to the UI thread by
 * GameEventListenerImpl, which updates the look, visibility and saved game-type preferences and
 * fans each event out to the registered SliderEventListeners, the presenter among them.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velnedex.slidergamelib.CocosConnector;
import com.velnedex.slidergamelib.GameEventListener;
import com.velnedex.slidergamelib.GameType;
import com.velnedex.slidergamelib.SliderConstants;
import com.velnedex.slidergamelib.SliderEventListener;
import com.velnedex.slidergamelib.SliderGameDisplayable;
import com.velnedex.slidergamelib.SliderGameManager;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.ActivityStateManager;
import velnedex.corp.sportsbook.client.ui.fragment.ErrorPopup;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.PresenterUtils;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.slidergame.ISliderGameView;
import velnedex.corp.sportsbook.core.slidergame.SliderGamePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Abstract Activity to open/close slider games
 *
 * @param <P> SliderGamePresenter
 */
@SuppressWarnings("WeakerAccess")
public abstract class SliderGameActivity<P extends SliderGamePresenter> extends Cocos2dxActivity implements SliderGameScrollListener,
        PagerActionListener, SliderPromotionView.Listener, SliderGameView.OnVisibilityChanged, ISliderGameView,
        SliderGameDisplayable, CocosConnector.Listener {

    private SliderGameView sliderView;
    private SliderPager sliderPager;
    private SliderPagerAdapter sliderPagerAdapter;
    private ErrorPopup mInternalErrorFragment;
    private SliderPromotionView promotion;
    private VisibilityQualifier visibilityQualifier;
    private Header header;
    /**
     * Receives game events in insertion order; the presenter is added here by initSliderGame.
     */
    private List<SliderEventListener> eventListeners = new ArrayList<>();
    private GameEventListener gameEventListener = new GameEventListenerImpl();
    /**
     * Remembered so the no-argument updateSliderVisibility can re-evaluate after login, logout or
     * a game change.
     */
    private SliderGameDisplayable lastDisplayable;
    private boolean isInitialized = false;
    /**
     * Starts true and is false only between onStart and onStop; initSliderGame reads it to decide
     * whether pager listeners must be subscribed right away.
     */
    private boolean isStopped = true;

    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is looked up by the id stored in onSaveInstanceState; if there is no
        // bundle or the lookup yields null, a fresh one is created below.
        if (savedInstanceState != null) {
            final int key = savedInstanceState.getInt("presenter_id_key");
            mPresenter = (P) PresenterUtils.restorePresenter(key);
        }
        if (mPresenter == null) {
            mPresenter = createPresenter(ClientContext.getInstance());
        }
        // The superclass gets null rather than the saved bundle, so only the presenter id is
        // carried over from saved state.
        super.onCreate(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        CocosConnector.addListener(this);
        // Bound only while started; onStop unbinds in the reverse order.
        mPresenter.bindView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause, so the activity listens to the pager only while in the foreground.
        subscribePagerListeners();
    }

    private void subscribePagerListeners() {
        if (isInitialized) {
            // The action listener needs the pager, which exists only after initSliderGame; the
            // scroll listener is guarded inside addSliderScrollListener.
            sliderPager.addActionListener(this);
        }
        addSliderScrollListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isInitialized) {
            sliderPager.removeActionListener(this);
        }
        removeSliderScrollListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        int id = PresenterUtils.savePresenter(mPresenter);
        savedInstanceState.putInt("presenter_id_key", id);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
        mPresenter.unbindView();
        CocosConnector.removeListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the window reaches the presenter first; the dispatch result
        // itself is unchanged.
        mPresenter.onUserTouch(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSliderScrolling(int position, float positionOffset, int positionOffsetPixels) {
        header.onScrolling(position, positionOffset);
    }

    @Override
    public void onSliderClosed() {
        // header is created in initSliderGame, so it can still be null here.
        if (header != null) {
            header.onClosed();
        }
        SliderGameManager.onClosed();
        mPresenter.onSliderClosed();
        // Falls back to the game type stored in preferences when the manager no longer reports a
        // current one; if both are null, no close is tracked.
        String gameType = SliderGameManager.getCurrentGameType()==null?getLastGameType():SliderGameManager.getCurrentGameType();
        if (gameType != null) {
            UITrackDispatcher.IMPL.onSliderClosed(gameType);
        }
        // Pairs with addRotationStopper in onSliderOpened, keyed by this activity's toString(), so
        // rotation is blocked only while the slider is open.
        ActivityStateManager.getInstance().removeRotationStopper(this, toString());
    }

    @Override
    public void onSliderOpened(boolean alreadyOpened) {
        // The presenter hears of an open only when the slider was not already open; promotion,
        // tracking, betslip and rotation are handled either way.
        if (!alreadyOpened) {
            mPresenter.onSliderGamesOpened();
        }
        promotion.hide();
        UITrackDispatcher.IMPL.onSliderOpened(SliderGameManager.getCurrentGameType());
        getNavigation().closeBetslip();
        ActivityStateManager.getInstance().addRotationStopper(this, toString());
    }

    @Override
    public void onSliderStartScrolling() {
        // A drag that starts while the pager shows the HandlerLayout page counts as opening the
        // games for the presenter.
        if (sliderPagerAdapter.getItem(sliderPager.getCurrentItem()) instanceof HandlerLayout) {
            mPresenter.onSliderGamesOpened();
        }
        header.onStartScrolling();
    }

    @Override
    public void loadSliderGames() {
        loadCocos();
        // The header height is passed so the game can be laid out below the header; the history
        // flag comes from the app config's slider-game features.
        SliderGameManager.onOpened(header.getHeaderHeight(),
                ClientContext.getInstance().getAppConfigManager().getAppConfig().features.sliderGames.enableHistory);
        header.onOpened();
    }

    @Override
    public void closeSliderGame() {
        if (isInitialized) {
            sliderPager.close(true);
        }
    }

    @Override
    public void openSliderGame(String gameType) {
        if (isInitialized) {
            // A null type or the type already running keeps the current game; only a different
            // type switches the game and its splash screen before the pager opens.
            if (gameType != null && !gameType.equals(GameType.get())) {
                SliderGameManager.switchGame(gameType, sliderPager.isOpened(), header.getHeaderHeight());
                sliderPagerAdapter.updateSplashScreen(gameType);
            }
            sliderPager.open();
        }
    }

    @Override
    public void updateSliderVisibility(SliderGameDisplayable displayable) {
        boolean visible = false;
        if (displayable != null) {
            lastDisplayable = displayable;
            if (displayable.isShowSliderGame() && ClientContext.getInstance().getSliderGames().isAvailable()) {
                visible = true;
            }
        } else {
            lastDisplayable = null;
        }
        if (visibilityQualifier != null) {
            visibilityQualifier.updateVisibility(visible);
        }
    }

    @Override
    public void updateSliderVisibility() {
        updateSliderVisibility(lastDisplayable);
    }

    public void updateSliderHeader(View headerContent) {
        header.updateContent(headerContent);
    }

    @Override
    public boolean isSliderGameOpened() {
        // The isInitialized check comes first so sliderPager is never read before initSliderGame.
        return isInitialized && sliderPager.getVisibility() == View.VISIBLE && sliderPager.isOpened();
    }

    @Override
    public void onMissingScreenName() {
        for (SliderEventListener sliderEventListener : eventListeners) {
            sliderEventListener.onScreenNameMissed();
        }
    }

    @Override
    public boolean isSliderHandlerCollapsed() {
        // Needs initSliderGame to have run, as the adapter is created there; the same holds for
        // changeSliderHandlerState.
        return sliderPagerAdapter.isHandlerCollapsed();
    }

    @Override
    public void changeSliderHandlerState(boolean isCollapsed) {
        sliderPagerAdapter.changeHandlerState(isCollapsed);
    }

    public void onCollapsedStateChanged(boolean isCollapsed) {
    }

    @Override
    public String getLastGameType() {
        return SliderPreferences.fetchLastGameType(this);
    }

    @Override
    public String getPromoGameType() {
        String promo = getGameTypeToPromote();
        // Returns null once the promoted type equals the one saved by onInitialized, so a game is
        // promoted only until it has been initialized. Example: promote "euroroulette", saved
        // value null gives "euroroulette"; after that game initializes, the saved value matches
        // and null is returned.
        return Strings.isNullOrEmpty(promo) || promo.equals(SliderPreferences.fetchPromoGameType(this)) ? null : promo;
    }

    public void initSliderGame(int id) {
        sliderView = findViewById(id);
        sliderView.addVisibilityListener(this);
        addSliderEventListener(mPresenter);
        // Set before the pager is fetched; connector callbacks arriving after setEventListener run
        // through runOnUiThread, so they see the fields assigned by the rest of this method.
        isInitialized = true;
        CocosConnector.setEventListener(gameEventListener);
        sliderPager = sliderView.getPager();
        sliderPagerAdapter = new SliderPagerAdapter(this);
        sliderPager.setAdapter(sliderPagerAdapter);
        visibilityQualifier = new VisibilityQualifier(sliderView);
        header = new Header(sliderView.getHeaderContainer());
        promotion = sliderView.getPromotionView();
        promotion.setListener(this);
        sliderPager.addActionUniqueListener(this);
        // The activity itself is the first displayable, so initial visibility follows
        // isShowSliderGame.
        updateSliderVisibility(this);
        // If initialization happens after onResume, the resume-time subscription found no pager,
        // so the listeners are attached here instead.
        if (!isStopped) {
            subscribePagerListeners();
        }
    }

    public void addSliderScrollListener(SliderGameScrollListener listener) {
        if (isInitialized) {
            sliderPager.addScrollListener(listener);
        }
    }

    public void removeSliderScrollListener(SliderGameScrollListener listener) {
        if (isInitialized) {
            sliderPager.removeScrollListener(listener);
        }
    }

    @Override
    public void addSliderEventListener(SliderEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void removeSliderEventListener(SliderEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * mFrameLayout is the Cocos view inherited from Cocos2dxActivity; it is attached here but
     * shown only if a game already runs, otherwise onLoaded shows it later.
     */
    @Override
    protected void onCocosLoaded() {
        final FrameLayout container = findViewById(R.id.slider_game_container);
        container.addView(mFrameLayout);
        if (SliderGameManager.isRunning()) {
            mFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onError(int errorCode) {
        // Codes 4, 5, 10 and 11 close the slider with a toast, code 2 tells listeners the auth
        // token expired, and any other code is ignored.
        switch (errorCode) {
            case 4:
            case 5:
            case 10:
            case 11:
                showError();
                break;
            case 2:
                for (SliderEventListener listener : eventListeners) {
                    listener.onAuthTokenExpired();
                }
                break;
        }
    }

    private void onGameState(CocosConnector.State state, String gameType) {
        // Only LOADED and INIT change this activity; every state is still forwarded to listeners
        // by GameEventListenerImpl.
        switch (state) {
            case LOADED:
                onLoaded(gameType);
                break;
            case INIT:
                onInitialized(gameType);
                break;
        }
    }

    @Override
    public void showError() {
        closeSliderGame();
        // The toast appears only when the slider is currently meant to be visible; the close
        // happens regardless.
        if (visibilityQualifier.isVisible()) {
            final String error = getString(R.string.in_play_casino_currently_not_available);
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showInternalError(ErrorPopupPresenter.ErrorType errorType) {
        // Nothing can be shown before initSliderGame, since the popup is placed in the slider
        // container.
        if (sliderView == null) {
            return;
        }
        // A fragment that is no longer added is forgotten so a new one is created below.
        if (mInternalErrorFragment != null && !mInternalErrorFragment.isAdded()) {
            mInternalErrorFragment = null;
        }
        if (mInternalErrorFragment != null && mInternalErrorFragment.getErrorType() != errorType) {
            // Let's set the new error type
            hideInternalError();
            // The new popup is posted so the removal above completes first; on the rerun the
            // reference is null and the creation branch runs. Asking again for the type already
            // shown does nothing.
            postUIThread(() -> showInternalError(errorType));
        } else if (mInternalErrorFragment == null) {
            Bundle args = new Bundle();
            // The error type travels to the popup as its enum ordinal under "error_type_arg".
            args.putInt("error_type_arg", errorType.ordinal());
            mInternalErrorFragment = (ErrorPopup) Fragment.instantiate(this, ErrorPopup.class.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.slider_game_container, mInternalErrorFragment, mInternalErrorFragment.getClass().getName())
                    .commitAllowingStateLoss();

            // Executing at once makes the fragment added immediately, so the isAdded checks in
            // later calls see its real state; commitAllowingStateLoss lets this run even after
            // state has been saved.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void hideInternalError() {
        // Removal is skipped when the popup is not attached or already closing, but the reference
        // is cleared in every case.
        if (mInternalErrorFragment != null && mInternalErrorFragment.isAdded() && !mInternalErrorFragment.isClosing()) {
            getSupportFragmentManager().beginTransaction().remove((mInternalErrorFragment)).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        mInternalErrorFragment = null;
    }

    @Override
    public void showSliderPromotion() {
        // An activity started again in the same process (the app reopened) can be asked during its splash, before initSliderGame.
        if (isInitialized) {
            promotion.showPromotion();
        }
    }

    private void onHideGame() {
        closeSliderGame();
    }

    private void onLoginReady(String gameType) {
        updateLook(gameType);
        // Login can change availability, so visibility is recomputed with the remembered
        // displayable.
        updateSliderVisibility(lastDisplayable);
    }

    private void onLogout() {
        updateSliderVisibility();
    }

    private void onInitialized(String gameType) {
        // Preferences are written even before initSliderGame; only the look update needs the
        // views.
        if (isInitialized) {
            updateLook(gameType);
        }
        SliderPreferences.saveLastGameType(this, gameType);
        String promo = getGameTypeToPromote();
        // The promo type is saved when it is empty or when the promoted game itself was just
        // initialized, which makes getPromoGameType return null from then on.
        if (Strings.isNullOrEmpty(promo) || promo.equals(gameType)) {
            SliderPreferences.savePromoGameType(this, promo);
        }
    }

    private void onLoaded(String gameType) {
        // Counterpart of onCocosLoaded: the Cocos view becomes visible once a game has loaded.
        mFrameLayout.setVisibility(View.VISIBLE);
        if (isInitialized) {
            updateLook(gameType);
        }
        for (SliderEventListener listener : eventListeners) {
            listener.onGameLoaded(gameType);
        }
        UITrackDispatcher.IMPL.onSliderGameLoaded(gameType);
    }

    @Override
    public void onSliderVisibilityChanged(int visibility) {
    }

    @Override
    public void onSliderPromotionOpened() {
        mPresenter.onSliderPromotionFinished(this);
    }

    @Override
    public boolean isShowSliderGame() {
        return ClientContext.getInstance().getSliderGames().canBeVisible();
    }

    public void onChangedToLandscape() {
        // Add and remove use the same key, so landscape holds one stopper that portrait releases.
        ClientContext.getInstance().getSliderGames().addVisibilityStopper("orientation_landscape");
    }

    public void onChangedToPortrait() {
        ClientContext.getInstance().getSliderGames().removeVisibilityStopper("orientation_landscape");
    }

    public void onCloseHandlerClick() {
        mPresenter.onCloseHandlerClicked();
    }

    @Override
    public void onMessageSending(String message) {
        CocosConnector.messageToCocos(message);
    }

    public boolean isStopped() {
        return isStopped;
    }

    public abstract P createPresenter(IClientContext clientContext);

    private void updateLook(String gameType) {
        // Null checks let game callbacks such as onGameChanged reach this before initSliderGame
        // has created the pager and promotion.
        if (sliderPager != null) {
            sliderPager.changeLook(gameType);
        }
        if (promotion != null) {
            promotion.changeLook(gameType);
        }
    }

    public String getGameTypeToPromote() {
        // Default promoted game type; subclasses can override this public method to promote
        // another or none.
        return "euroroulette";
    }

    /**
     * The class to work with header view behaviour
     */
    private class Header {
        private ViewGroup container;
        private View header;
        /**
         * Despite its name, it stores the last applied offset, which onScrolling compares with the
         * next position when the offset reads zero.
         */
        private float lastPositionOffset;
        /**
         * While true, updateContent ignores new header views so the header is not swapped
         * mid-drag; onOpened and onClosed reset it.
         */
        private boolean isScrolling = false;

        public Header(ViewGroup container) {
            this.container = container;
        }

        public void updateContent(View view) {
            if (view == null) {
                header = null;
                removeHeader();
            } else if (!isScrolling) {
                addHeader(view);
            }
        }

        public void onScrolling(int position, float positionOffset) {
            if (isContainerEmpty()) {
                return;
            }
            // A zero offset is applied only when it differs from the last offset by more than 0.05
            // and less than 0.9, and then as 1 if the slider is open. Example: position 0, last
            // 0.5 gives diff 0.5 and is applied; last 0.02 gives diff 0.02 and returns.
            if (positionOffset == 0) {
                final float diff = Math.abs(position - lastPositionOffset);
                if (diff > 0.05f && diff < 0.9f) {
                    if (isSliderGameOpened()) {
                        positionOffset = 1;
                    }
                } else {
                    return;
                }
            }
            lastPositionOffset = positionOffset;
            // Moves the header up in proportion to the offset; with a measured height of 120 and
            // an offset of 0.25 it shifts by -30 pixels.
            final float translate = -header.getMeasuredHeight() * positionOffset;
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }
            // A zero-length animation with fill-after pins the header at that offset without
            // animating; onOpened and onClosed clear it.
            final TranslateAnimation animation = new TranslateAnimation(0, 0, translate, translate);
            animation.setDuration(0);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            header.startAnimation(animation);
        }

        public void onClosed() {
            isScrolling = false;
            hideContainer();
            if (header != null) {
                header.clearAnimation();
            }
        }

        public void onOpened() {
            isScrolling = false;
            if (header != null) {
                header.clearAnimation();
            }
        }

        public void onStartScrolling() {
            isScrolling = true;
        }

        public int getHeaderHeight() {
            if (isContainerEmpty()) {
                return 0;
            }
            // Measured height is 0 until a layout pass has run, which is why updateHeight reads it
            // from a posted runnable.
            return container.getMeasuredHeight();
        }

        private void updateHeight() {
            if (isContainerEmpty()) {
                SliderGameManager.setTopPadding(0);
            } else {
                // Posting defers the read until after the container's next layout, so the game
                // gets the new header's real height as its top padding.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        SliderGameManager.setTopPadding(getHeaderHeight());
                    }
                });
            }
        }

        private void addHeader(View view) {
            header = view;
            container.removeAllViews();
            container.addView(header);
            if (container.getVisibility() == View.GONE) {
                // GONE becomes INVISIBLE so the header takes part in layout and can be measured
                // while still hidden; it is shown only if the slider is open.
                container.setVisibility(View.INVISIBLE);
            }
            if (isSliderGameOpened()) {
                container.setVisibility(View.VISIBLE);
            }
            updateHeight();
        }

        private void removeHeader() {
            container.removeAllViews();
            hideContainer();
            updateHeight();
        }

        private void hideContainer() {
            container.setVisibility(View.GONE);
        }

        private boolean isContainerEmpty() {
            return container.getChildCount() == 0;
        }

    }

    @Override
    public abstract Navigation getNavigation();

    private class GameEventListenerImpl implements GameEventListener {

        @Override
        public void onError(final int error, final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderGameActivity.this.onError(error);
                }
            });
        }

        @Override
        public void onUpdateBalance(final long balance, final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onUpdateBalance(balance);
                    }
                }
            });
        }

        @Override
        public void onTrack(final SliderConstants.TrackerType type, final String screenName,
                            final Map<String, Object> attributes, final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onTrack(type, screenName, attributes, gameType);
                    }
                }
            });
        }

        @Override
        public void onGameState(final CocosConnector.State state, final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderGameActivity.this.onGameState(state, gameType);
                    for (SliderEventListener listener : eventListeners) {
                        listener.onGameStateChanged(gameType, state);
                    }
                }
            });
        }

        @Override
        public void onGameInPlay(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        // Round start and end are reported through onGameStateChanged with
                        // START_ROUND and END_ROUND rather than a separate listener method.
                        listener.onGameStateChanged(gameType, CocosConnector.State.START_ROUND);
                    }
                }
            });
        }

        @Override
        public void onGameFinished(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onGameStateChanged(gameType, CocosConnector.State.END_ROUND);
                    }
                }
            });
        }

        @Override
        public void onHideGame(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderGameActivity.this.onHideGame();
                }
            });
        }

        @Override
        public void onOpenCashier(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onOpenCashier(gameType);
                    }
                }
            });
        }

        @Override
        public void onOpenHelp(final String gameType, final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onOpenHelp(gameType, url);
                    }
                }
            });
        }

        @Override
        public void onOpenHistory(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onOpenHistory(gameType);
                    }
                }
            });
        }

        @Override
        public void onOpenUrl(final String url, final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        // Listeners get only the URL; the game type is dropped.
                        listener.onOpenUrl(url);
                    }
                }
            });
        }

        @Override
        public void onRequestInitGame(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onRequestInitGame(gameType);
                    }
                }
            });
        }

        @Override
        public void onResponsibleGame(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SliderEventListener listener : eventListeners) {
                        listener.onResponsibleGame(gameType);
                    }
                }
            });
        }

        @Override
        public void onLoginReady(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderGameActivity.this.onLoginReady(gameType);
                }
            });
        }

        @Override
        public void onLogout(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderGameActivity.this.onLogout();
                }
            });
        }

        @Override
        public void onGameChanged(final String gameType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null game type is not saved, but it is still passed to updateLook and
                    // visibility is recomputed.
                    if (gameType != null) {
                        SliderPreferences.saveLastGameType(SliderGameActivity.this, gameType);
                    }
                    updateLook(gameType);
                    updateSliderVisibility();
                }
            });
        }
    }
}
