/*
 * Drives an event's stream widget, which shows a video, web content or a visualization for one
 * event, and moves it between the DEFAULT, MINIMIZED and FULL_SCREEN states while gating screen
 * rotation and reporting usage through TrackDispatcher. The outer presenter owns layout state,
 * control visibility, pinning and the delayed rotation task. It hands content loading to one inner
 * delegate per event and widget type, so changing either unbinds the old delegate and binds a new
 * one. On bind the delegate checks availability and login, then runs a conditions task and in some
 * cases a stream task; showContent then loads the URL, or showError stops playback and forces
 * DEFAULT. Navigation page changes, orientation changes, gestures and login callbacks all feed the
 * same state and rotation fields, so most entry points assume onViewBound has already created the
 * delegate.
 */
package velnedex.corp.sportsbook.core.videostream;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventMedia;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bet_browser.EventMessageHandlerCallback;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.VideoDataConditions;
import velnedex.corp.sportsbook.core.data.VideoStreamData;
import velnedex.corp.sportsbook.core.data.video.VideoConfigManager;
import velnedex.corp.sportsbook.core.keyboard.KeyboardManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.single_event.ISingleEventBaseView;
import velnedex.corp.sportsbook.core.single_event.ISingleEventView;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.VideoConditionsDataTask;
import velnedex.corp.sportsbook.core.tasks.VideoStreamTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class EventWidgetsPresenter extends AbsEventWidgetsPresenter implements ISportsbookNavigation.Listener {

    /**
     * Matched as a pair in onVideoError: a what equal to MEDIA_ERROR_UNKNOWN together with an
     * extra equal to MEDIA_ERROR_IO takes the provider-dependent path, and any other pair is shown
     * as a technical error.
     */
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    /**
     * Delay passed to postUIThread before mHideControlsAction hides the controls that
     * toggleControls has just shown.
     */
    private static final int SHOW_CONTROLS_TIME = 2000;

    /**
     * Delays passed to setRotationAvailable. The shorter one is used after binding, widget changes
     * and content loads. The longer one is used after explicit rotate requests, back presses and
     * playback start. AUTOROTATE_CHECK_INTERVAL is the period at which mCheckAutoRotateEnabledTask
     * re-posts itself.
     */
    private static final int ALLOW_ACTIVITY_ROTATION_DELAY = 1_000;
    private static final int MANUAL_ACTIVITY_ROTATION_DELAY = 3_000;
    private static final int AUTOROTATE_CHECK_INTERVAL = 2_000;

    /**
     * Current inner presenter for the shown event and widget type, replaced in initSportDelegate.
     * It is null until the first onViewBound, and most methods read it without a null check;
     * hasError and getCurrentEventId are the exceptions.
     */
    private BaseEventWidgetPresenter mDelegate;

    /**
     * Event of the outer presenter. It can be a placeholder built from the id when the events
     * storage has no such event, and changeWidget moves it along with the delegate.
     */
    private Event mEvent;

    /**
     * Page type the widget was opened from, read from an ordinal argument. Navigation callbacks
     * compare it with attached and detached pages to decide when the widget exits, and it can be
     * promoted to SINGLE_EVENT later.
     */
    private PageType mOpeningPage = PageType.NONE;

    /**
     * UI element reported with tracking events; closeVideoView overwrites it with the element that
     * closed the widget.
     */
    private UIElement mVideoUiElement;

    /**
     * Guard pair for tracking: onVideoStart stores the start time only when no stream is counted
     * as playing, and onVideoStop reports the elapsed time once and clears the flag.
     */
    private boolean mStreamPlaying;

    private long mStreamStartTime;

    /**
     * Gesture that triggered the next switch to landscape. The full-screen button sets it to TAP,
     * and onOrientationChanged consumes and clears it, so a rotation caused by the device reports
     * null.
     */
    private UIAction mFullscreenUIAction;

    /**
     * Set by onExitTriggered so that the next onOrientationChanged, which follows the forced
     * return to portrait, closes the view instantly.
     */
    private boolean mExitOnOrientationChanged;

    /**
     * mVideoControlsVisible tracks the transient controls; mVideoControlsBlocked is set only while
     * MINIMIZED and stops toggleControls from showing them.
     */
    private boolean mVideoControlsVisible;

    private boolean mVideoControlsBlocked;

    /**
     * Pending delayed rotation change posted by setRotationAvailable. It is kept so that a newer
     * request or cancelRotationTriggeringAction can cancel it, and the task clears the field
     * itself when it runs.
     */
    private Runnable mRotationTriggeringTask;

    /**
     * Kept as a single instance so toggleControls and changeWidget can cancel an earlier post of
     * it before posting again; it hides the controls only while they are still marked visible.
     */
    private Runnable mHideControlsAction = () -> runViewAction(view -> {
        if (mVideoControlsVisible) {
            view.setControlsVisible(false);
            mVideoControlsVisible = false;
        }
    });

    /**
     * Reacts to authorization changes. Losing the session removes the stream view for video and
     * web content, and a successful partial login re-runs the delegate's availability check, which
     * can clear a NO_AUTHORIZED error.
     */
    private Authorization.Listener mLoginListener = new Authorization.SimpleListener() {
        @Override
        public void onLogout() {
            super.onLogout();
            handleLogoutCallback();
        }

        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            handleLogoutCallback();
        }

        private void handleLogoutCallback() {
            if (mDelegate.mType == Type.VIDEO || mDelegate.mType == Type.WEB_CONTENT) {
                runViewUIAction(view -> view.hideWidgetView(UIElement.STREAM));
            }
        }

        @Override
        public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial response) {
            // The method reference binds whichever delegate is current when runOnUIThread is
            // called, not when the action runs.
            runOnUIThread(mDelegate::checkAndShowData);
        }
    };

    /**
     * Current layout state; after construction only updateUIWithState changes it.
     * mPreviousPortraitState keeps the last state that was not FULL_SCREEN, so leaving landscape
     * can restore it.
     */
    private State mState;

    private boolean mAutoRotateEnabled;
    // Polls the system auto-rotate setting and re-applies rotation availability when it gets enabled
    private Runnable mCheckAutoRotateEnabledTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself on every run, so the setting is polled every
            // AUTOROTATE_CHECK_INTERVAL. Only a change from disabled to enabled re-applies
            // rotation availability, with no delay; a change to disabled just updates the cached
            // flag.
            runViewAction(view -> {
                boolean autoRotateEnabled = view.isAutoRotateEnabled();
                if (autoRotateEnabled != mAutoRotateEnabled) {
                    mAutoRotateEnabled = autoRotateEnabled;
                    if (mAutoRotateEnabled) {
                        setRotationAvailable(view, isRotationAllowed(view.getNavigation()), 0);
                    }
                }
                view.postUIThread(mCheckAutoRotateEnabledTask, AUTOROTATE_CHECK_INTERVAL);
            });
        }
    };

    private boolean mVideoSoundEnabled;

    /**
     * Provider currently used for video. Each delegate's constructor writes it through
     * getCurrentAvailableVideoProvider, and onVideoError and checkAndShowData read it.
     */
    private VideoProvider mProvider;
    private State mPreviousPortraitState;

    /**
     * A pinned widget is not closed by navigation callbacks when the event page it came from goes
     * away or shows another event.
     */
    private boolean isPinned;

    public EventWidgetsPresenter(IClientContext clientContext) {
        super(clientContext);
        mState = mPreviousPortraitState = State.DEFAULT;
        // The sound preference is read once here. onSoundControlClicked flips this copy, and each
        // new delegate receives the value current at its creation.
        mVideoSoundEnabled = mClientContext.getUserDataManager().getSettings().isAutoPlaySoundOnVideo();
    }

    @Override
    protected void onViewBound(@Nonnull final IEventWidgetsView view) {
        super.onViewBound(view);
        // Arguments are stored as enum ordinals with 0 as the default, so a missing argument
        // selects the first constant and an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        mOpeningPage = PageType.values()[view.getIntArgument("EventWidgetOpeningPage", 0)];
        mVideoUiElement = UIElement.values()[view.getIntArgument("EventWidgetStreamUIElement", 0)];

        mClientContext.getAuthorization().addListener(mLoginListener);

        view.getArgument("eventId");
        // A null or empty id is looked up as "-1". When storage has no event, an event already
        // held from an earlier bind is kept; otherwise a bare Event with that id is created, so
        // the delegate always gets a non-null event.
        final String eventId = view.getArgument("eventId");
        Event event = mClientContext.getEventsStorage().getEvent(
                Strings.isNullOrEmpty(eventId) ? "-1" : eventId
        );

        if (event == null) {
            if (mEvent == null)
                mEvent = new Event(
                        Strings.isNullOrEmpty(eventId) ? "-1" : eventId
                );
        } else {
            mEvent = event;
        }

        // The manual-opening flag is handled before the delegate is created here, while
        // onNewArguments handles it after changeWidget.
        checkManualOpeningArgument(view, eventId);

        initSportDelegate(view,
                Type.values()[view.getIntArgument("EventVideoStreamType", 0)],
                mEvent);

        // Listening to navigation lets page attach and detach re-evaluate rotation and close the
        // widget. Rotation is enabled after ALLOW_ACTIVITY_ROTATION_DELAY using the allowance
        // computed now, and the auto-rotate poll starts with the flag read just before.
        view.getNavigation().addNavigationListener(this);
        mAutoRotateEnabled = view.isAutoRotateEnabled();
        setRotationAvailable(view, isRotationAllowed(view.getNavigation()), ALLOW_ACTIVITY_ROTATION_DELAY);
        view.postUIThread(mCheckAutoRotateEnabledTask, AUTOROTATE_CHECK_INTERVAL);

        closeKeyboard();
    }

    @Override
    protected void onViewUnbound(IEventWidgetsView view) {
        super.onViewUnbound(view);
        mClientContext.getAuthorization().removeListener(mLoginListener);
        // Unbinding the delegate stops its content, drops its listeners and schedules the return
        // to portrait, all before this presenter stops listening to navigation.
        mDelegate.unbindView();
        view.getNavigation().removeNavigationListener(this);
    }

    @Override
    public void onNewArguments(@Nonnull IEventWidgetsView view) {
        super.onNewArguments(view);
        // Decodes the arguments the same way as onViewBound; changeWidget then decides whether
        // anything has to be rebuilt.
        mOpeningPage = PageType.values()[view.getIntArgument("EventWidgetOpeningPage", 0)];
        mVideoUiElement = UIElement.values()[view.getIntArgument("EventWidgetStreamUIElement", 0)];
        final String eventId = view.getArgument("eventId");
        changeWidget(view,
                eventId,
                Type.values()[view.getIntArgument("EventVideoStreamType", 0)]);

        checkManualOpeningArgument(view, eventId);
    }

    public void onKeyboardOpened(final IEventWidgetsView view) {
        // An opened keyboard minimizes the widget, tracked with no gesture, unless an error is
        // shown; in that case the widget closes.
        if (!hasError()) {
            minimizeView(view, null);
        } else {
            view.exit();
        }
    }

    public void onVideoLoginButtonClick(IEventWidgetsView view) {
        view.getNavigation().openLogin();
    }

    public void setErrorType(final VideoErrorType errorType) {
        mDelegate.setErrorType(errorType);
    }

    /**
     * Null-safe, so it can run before the first delegate exists; any error type other than
     * NO_ERROR counts as an error.
     */
    boolean hasError() {
        return mDelegate != null && mDelegate.getErrorType() != VideoErrorType.NO_ERROR;
    }

    private void checkManualOpeningArgument(@Nonnull IEventWidgetsView view, final String eventId) {
        // A manual opening unpins the widget and brings it back to DEFAULT with animation. The
        // argument is removed afterwards so later argument updates do not repeat this.
        final boolean manualOpening = view.getBoolArgument("EventWidgetManualOpening", false);

        if (manualOpening) {
            if (isPinned)
                switchPinMode();
            if (mState != State.DEFAULT)
                updateUIWithState(view, State.DEFAULT, true);
        }

        view.removeArgument("EventWidgetManualOpening");
    }

    private void changeWidget(@Nonnull final IEventWidgetsView view, final String eventId, final Type type) {
        // Id and type of the widget being replaced are captured first, because initSportDelegate
        // below replaces mDelegate and the notification needs both old values.
        final String id = mDelegate.mEvent.getId();
        final Type this_type_val = mDelegate.mType;

        // Reopening the same event with the same type rebuilds nothing. It only shows the controls
        // again when they are hidden and the widget is not minimized, cancelling any pending hide
        // so the full show time restarts; web content never gets the controls.
        if (id.equals(eventId) && this_type_val == type) {
            if (!mVideoControlsVisible && mState != State.MINIMIZED) {
                view.cancelUIThreadAction(mHideControlsAction);
                if (view.getWidgetType() != Type.WEB_CONTENT) {
                    toggleControls();
                }
            }
            return;
        }

        // An event missing from storage leaves the current widget untouched, unlike onViewBound,
        // which creates a placeholder.
        final Event newEvent = mClientContext.getEventsStorage().getEvent(eventId);

        if (newEvent == null) {
            return;
        }

        mDelegate.unbindView();

        // The assignment also moves the outer mEvent to the new event, so orientation handling
        // checks markets for it.
        initSportDelegate(view, type, mEvent = newEvent);
        notifyEventChanged(view, eventId, type, id, this_type_val);

        view.adjustWidgetHeightToDefault(type, mState);
    }

    private void notifyEventChanged(@Nonnull IEventWidgetsView view, String eventId, Type type, String id, Type this_type_val) {
        // A different id reports an event change. The same id means only the type changed, so the
        // type change is reported and rotation is re-evaluated after
        // ALLOW_ACTIVITY_ROTATION_DELAY.
        if (!id.equals(eventId)) {
            notifyEventWidgetChanged(id, eventId);
        } else {
            notifyEventWdgetTypeChanged(eventId, this_type_val, type);
            setRotationAvailable(view, isRotationAllowed(view.getNavigation()), ALLOW_ACTIVITY_ROTATION_DELAY);
        }
    }


    private void initSportDelegate(@Nonnull IEventWidgetsView view, Type type, @Nonnull Event event) {
        // The new delegate's constructor runs while mDelegate still points to the previous
        // delegate, which getCurrentAvailableVideoProvider relies on. Binding it immediately
        // starts the availability check and content loading.
        mDelegate = getEventWidgetPresenter(type, event);
        mDelegate.bindView(view);
    }

    public void onMaximizeButtonClicked(IEventWidgetsView view) {
        // In FULL_SCREEN the previous portrait state is forced to DEFAULT before rotating, so
        // onOrientationChanged restores DEFAULT when portrait returns.
        if (mState == State.FULL_SCREEN) {
            setPreviousState(State.DEFAULT);
            rotateToPortrait(view);
            onVideoMaximize(UIAction.TAP);
        } else {
            maximizeView(view, UIAction.TAP);
        }
    }

    private void maximizeView(IEventWidgetsView view, UIAction action) {
        updateUIWithState(view, State.DEFAULT, true);
        onVideoMaximize(action);
    }

    public void onMinimizeButtonClicked(IEventWidgetsView view, @Nullable State previousState) {
        // A caller-supplied previous state is applied first, but in FULL_SCREEN it is overwritten
        // with MINIMIZED so the return to portrait lands minimized. Outside full screen, an error
        // closes the widget instead of minimizing it.
        if (previousState != null)
            setPreviousState(previousState);

        if (mState == State.FULL_SCREEN) {
            setPreviousState(State.MINIMIZED);
            rotateToPortrait(view);
            onVideoMinimize(UIAction.TAP);
        } else {
            if (!hasError()) {
                minimizeView(view, UIAction.TAP);
            } else {
                view.exit();
            }
        }
    }

    public void onMinimizeButtonClicked(IEventWidgetsView view) {
        onMinimizeButtonClicked(view, null);
    }

    public void onFullScreenButtonClicked(IEventWidgetsView view) {
        // Entering full screen only requests landscape; the state change and the full-screen
        // tracking with TAP happen later in onOrientationChanged. Leaving it tracks maximize or
        // minimize according to the stored portrait state, then asks for portrait.
        if (mState != State.FULL_SCREEN) {
            mFullscreenUIAction = UIAction.TAP;
            rotateToLandscape(view);
        } else {
            if (hasError()) {
                view.exit();
            } else {
                switch (mPreviousPortraitState) {
                    case DEFAULT:
                        onVideoMaximize(UIAction.TAP);
                        break;
                    case MINIMIZED:
                        onVideoMinimize(UIAction.TAP);
                        break;
                    default:
                        break;
                }
                rotateToPortrait(view);
            }
        }
    }

    private void minimizeView(IEventWidgetsView view, UIAction action) {
        updateUIWithState(view, State.MINIMIZED, true);
        onVideoMinimize(action);
    }

    /**
     * Swipes and double taps resize the widget only outside full screen and while no error is
     * shown.
     */
    private boolean isValidStateForSwipe() {
        return mState != State.FULL_SCREEN && !hasError();
    }

    public void onSwipeUp(IEventWidgetsView view) {
        // An upward swipe on an error closes the widget, while a downward swipe on an error does
        // nothing.
        if (hasError()) {
            view.exit();
        } else if(isValidStateForSwipe()){
            minimizeView(view, UIAction.SWIPE);
        }
    }

    public void onSwipeDown(IEventWidgetsView view) {
        if (isValidStateForSwipe()) {
            maximizeView(view, UIAction.SWIPE);
        }
    }

    public void onSingleTap(IEventWidgetsView view) {
        // A tap on a minimized widget opens the event page. On an error it closes the widget only
        // for visualization widgets or the two no-availability errors. Otherwise it toggles the
        // controls, except for web content.
        if (getState() == State.MINIMIZED) {
            openSEV(view);
        } else if (
                hasError() && (getCurrentType() == Type.VISUALIZATION ||
                        mDelegate.mErrorType == VideoErrorType.NO_STREAM_AVAILABLE ||
                        mDelegate.mErrorType == VideoErrorType.NO_VISUALISATION_AVAILABLE)) {
                view.exit();
        } else if(view.getWidgetType() != Type.WEB_CONTENT) {
            toggleControls();
        }
    }

    public void onDoubleTap(IEventWidgetsView view, Type type) {
        // For video and web content, a double tap in full screen only returns to portrait. A
        // visualization in full screen falls through to the checks below, where only a shown error
        // does anything.
        if (type == Type.VIDEO || type == Type.WEB_CONTENT) {
            if (mState == State.FULL_SCREEN) {
                rotateToPortrait(view);
                return;
            }
        }

        if (isValidStateForSwipe()) {
            if (mState == State.MINIMIZED) {
                maximizeView(view, UIAction.DOUBLE_TAP);
            } else {
                minimizeView(view, UIAction.DOUBLE_TAP);
            }
        } else if (hasError()) {
            view.exit();
        }

    }

    public void onSoundControlClicked() {
        // The outer flag is flipped first, and the new value is passed to the delegate, which
        // updates the sound control.
        mDelegate.onSoundOnOffClicked(mVideoSoundEnabled = !mVideoSoundEnabled);
    }

    public void onPinButtonClicked() {
        switchPinMode();
    }

    private void switchPinMode() {
        // Flips the flag, updates the pin button and tracks pin or unpin with TAP.
        isPinned = !isPinned;
        runViewAction(view -> view.updatePinButton(isPinned));
        onVideoPin(isPinned);
    }

    public void onContactUsClick() {
        runViewAction(IEventWidgetsView::openContactUs);
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void closeVideoView(IEventWidgetsView view, UIElement uiElement) {
        // The closing element is stored before closing, so later tracking reports it.
        mVideoUiElement = uiElement;
        onCloseClick(view);
    }

    public boolean onActivityBackPressed(IEventWidgetsView view) {
        // In full screen the back press is consumed: rotation is turned off at once and turned
        // back on after MANUAL_ACTIVITY_ROTATION_DELAY without consulting isRotationAllowed.
        // Outside full screen, false leaves the press to the caller.
        if (mState == State.FULL_SCREEN ) {
            setRotationAvailable(view, false, 0);
            setRotationAvailable(view, true, MANUAL_ACTIVITY_ROTATION_DELAY);
            return true;
        }

        return false;
    }

    public boolean onExitTriggered(IEventWidgetsView view) {
        // In full screen the exit is deferred: the widget rotates to portrait, and the flag makes
        // onOrientationChanged close it. True tells the caller not to exit yet.
        if (mState == State.FULL_SCREEN) {
            rotateToPortrait(view);
            mExitOnOrientationChanged = true;
            return true;
        }

        return false;
    }

    public void onOrientationChanged(IEventWidgetsView view, boolean landscape) {
        // Markets stay hidden in landscape and while an event page for this event is open.
        // Landscape always means FULL_SCREEN, and portrait restores the stored portrait state
        // without animation. Example: going from DEFAULT to landscape stores DEFAULT as the
        // previous state, and the return to portrait updates to DEFAULT again.
        view.setViewMarketsVisibility(!hasOpenedSEV(view.getNavigation(), mEvent.getId()) && !landscape);
        updateUIWithState(view, landscape ? State.FULL_SCREEN : getPreviousState(), false);

        // The exit happens after the state update, so the widget state is already back to portrait
        // when the view closes.
        if (mExitOnOrientationChanged) {
            view.exitInstantly();
        }

        // Full-screen tracking uses the gesture recorded by the button, or null for a device
        // rotation, and the gesture is cleared either way.
        if (landscape) {
            onVideoFullscreen(mFullscreenUIAction);
        }

        mFullscreenUIAction = null;
    }

    private void rotateToPortrait(IEventWidgetsView view) {
        // Turns rotation off at once, then after MANUAL_ACTIVITY_ROTATION_DELAY applies the
        // allowance computed now rather than when the task runs. The first call has already
        // cancelled any pending change, so only the new task stays scheduled.
        setRotationAvailable(view, false, 0);
        setRotationAvailable(view, isRotationAllowed(view.getNavigation()), MANUAL_ACTIVITY_ROTATION_DELAY);
    }

    private void rotateToLandscape(IEventWidgetsView view) {
        // A pending rotation change is cancelled before landscape is requested so it cannot undo
        // the request. Rotation is re-allowed after the delay only when the system auto-rotate
        // setting is on.
        cancelRotationTriggeringAction(view);
        view.rotateToLandscape();
        if (mAutoRotateEnabled) {
            setRotationAvailable(view, isRotationAllowed(view.getNavigation()), MANUAL_ACTIVITY_ROTATION_DELAY);
        }
    }

    public void setRotationAvailable(IEventWidgetsView view, final boolean value, long delay) {
        // Only one delayed change exists at a time, because every call cancels the pending one
        // first. A zero delay applies the value now; any other delay posts a task that applies the
        // value captured at call time and then clears the field.
        cancelRotationTriggeringAction(view);
        if (delay == 0) {
            view.setRotationAvailable(value);
        } else {
            mRotationTriggeringTask = () -> {
                view.setRotationAvailable(value);
                mRotationTriggeringTask = null;
            };
            view.postUIThread(mRotationTriggeringTask, delay);
        }
    }

    private void cancelRotationTriggeringAction(IEventWidgetsView view) {
        if (mRotationTriggeringTask != null) {
            view.cancelUIThreadAction(mRotationTriggeringTask);
            mRotationTriggeringTask = null;
        }
    }

    /**
     * Error kinds the delegate stores and shows; NO_ERROR is the only value that lets content load
     * and rotation be allowed.
     */
    public enum VideoErrorType {
        NO_ERROR,
        NO_AUTHORIZED,
        NO_STREAM_AVAILABLE,
        NO_VISUALISATION_AVAILABLE,
        NO_VIDEO_AVAILABLE,
        COUNTRY_BLOCKED,
        NOT_ENOUGH_MONEY,
        TECHNICAL_ERROR,
        VIDEO_EMPTY_STREAM,
        QUALIFYING_BET_NOT_PLACED,
        USAGE_LIMITS_BREACHED,
        EVENT_NOT_STARTED,
        EVENT_OVER,
        GENERIC_ERROR
    }

    /**
     * UI element reported with tracking; onVideoStop reports AUTO_OPEN as SEV.
     */
    public enum UIElement {
        AUTO_OPEN,
        STREAM,
        COUPON,
        MEV,
        SEV,
        TOP_EVENTS,
        IN_PLAY_WIDGET
    }

    /**
     * Gesture reported with minimize, maximize, full-screen and pin tracking.
     */
    public enum UIAction {
        DOUBLE_TAP,
        SWIPE,
        TAP
    }

    public enum VideoProvider {
        IMG,
        BET_RADAR,
        RUK,
        ATR,
        QUAN,
        BETGENIUS,
    }

    public enum StreamType {
        BET_AND_WATCH,
        WATCH_AND_BET
    }

    /**
     * Layout states the widget moves between; updateUIWithState is the only method that changes
     * the current one after construction.
     */
    public enum State {
        DEFAULT,
        MINIMIZED,
        FULL_SCREEN
    }

    @Nullable
    public String getCurrentEventId() {
        // Null when no delegate has been created yet.
        return mDelegate != null && mDelegate.mEvent != null ? mDelegate.mEvent.getId() : null;
    }

    @Nullable
    public Type getSwitchType() {
        // Offers visualization from a video or web content widget, and video from a visualization,
        // each only when the event enables that type. Any other type gets null, meaning no switch
        // is offered.
        switch (mDelegate.mType) {
            case VIDEO:
            case WEB_CONTENT:
                return mDelegate.isWidgetEnabled(Type.VISUALIZATION) ? Type.VISUALIZATION : null;
            case VISUALIZATION:
                return mDelegate.isWidgetEnabled(Type.VIDEO) ? Type.VIDEO : null;
        }

        return null;
    }

    public Type getCurrentType() {
        return mDelegate.mType;
    }

    public void updateUIWithState(@Nonnull final IEventWidgetsView view, final State state, boolean animated) {
        // Repeating the current state does nothing, and MINIMIZED is refused while the current
        // type is not enabled for the event. Each branch hides the transient controls first; only
        // MINIMIZED blocks them and shows the minimized controls.
        if (state != mState) {

            if (state == State.MINIMIZED) {
                if (!mDelegate.isWidgetEnabled(mDelegate.mType)) {
                    return;
                }
            }

            switch (state) {
                case DEFAULT:
                    view.setControlsVisible(false);
                    mVideoControlsVisible = mVideoControlsBlocked = false;
                    view.setMinControlsVisible(false);
                    view.maximizeView(animated);
                    closeKeyboard();
                    break;
                case MINIMIZED:
                    view.setControlsVisible(false);
                    mVideoControlsVisible = false;
                    mVideoControlsBlocked = true;
                    view.setMinControlsVisible(true);
                    view.minimizeView(animated);
                    break;
                case FULL_SCREEN:
                    view.setControlsVisible(false);
                    mVideoControlsVisible = mVideoControlsBlocked = false;
                    view.setMinControlsVisible(false);
                    // Full screen is shown as half full screen when the event's video media
                    // carries that restriction; with no media it is a normal full screen.
                    EventMedia eventMedia = mDelegate.mEvent.findVideoMedia();
                    boolean isHalfFullscreen = eventMedia != null && eventMedia.hasHalfScreenRestriction();
                    view.fullscreenLandscapeView(isHalfFullscreen);
                    break;
            }

            // The view gets both the new and the old state before the fields change. The previous
            // portrait state is recorded only when leaving a state that is not full screen:
            // DEFAULT to FULL_SCREEN stores DEFAULT, while FULL_SCREEN to MINIMIZED leaves it as
            // it was.
            view.updateControlsState(state, mState, view.getWidgetType());

            if (mState != State.FULL_SCREEN) {
                mPreviousPortraitState = mState;
            }

            mState = state;
        }
    }

    private void closeKeyboard() {
        KeyboardManager.getInstance().forceCloseKeyboard();
    }

    public void onChangeStateAnimatorStarted(IEventWidgetsView view) {
        // During state animations rotation is turned off for video and web content.
        // onChangeAnimatorFinished turns it back on, if allowed, when the animation ends.
        if (mDelegate.mType == Type.VIDEO || mDelegate.mType == Type.WEB_CONTENT) {
            setRotationAvailable(view, false, 0);
        }
    }

    public void onChangeAnimatorFinished(IEventWidgetsView view) {
        setRotationAvailable(view, isRotationAllowed(view.getNavigation()), 0);
    }

    public void toggleControls() {
        // Hides the controls if they are visible. Otherwise shows them, unless the minimized state
        // blocks them, and schedules mHideControlsAction after SHOW_CONTROLS_TIME, cancelling an
        // earlier post so the hide time restarts from this tap.
        if (mVideoControlsVisible) {
            runViewUIAction(view -> view.setControlsVisible(false));
            mVideoControlsVisible = false;
        } else {
            if (!mVideoControlsBlocked) {
                runViewUIAction(view -> view.setControlsVisible(true));
                mVideoControlsVisible = true;
                cancelUIThreadAction(mHideControlsAction);
                runViewAction(view -> view.postUIThread(mHideControlsAction, SHOW_CONTROLS_TIME));
            }
        }
    }

    public void hideControls() {
        runViewUIAction(view -> view.setControlsVisible(false));
        mVideoControlsVisible = false;
    }

    public void openSEV(@Nonnull IEventWidgetsView view) {
        // The settings page is closed first; the delegate then chooses the normal or the racing
        // event page.
        view.getNavigation().closePage(PageType.SETTINGS);
        mDelegate.openSingleEventFragment(view);
    }

    public void onSwitchButtonClicked() {
        // Video and web content switch to visualization, and a visualization switches to the
        // event's video content type. The delegate is rebuilt on the same event, and the new type
        // is written back to the type argument so a later bind restores it. The type change is
        // then notified with the old type.
        runViewAction(view -> {
            Type type = mDelegate.mType;
            final Type previousType = mDelegate.mType;
            switch (mDelegate.mType) {
                case VIDEO:
                case WEB_CONTENT:
                    type = Type.VISUALIZATION;
                    break;
                case VISUALIZATION:
                    type = mDelegate.mEvent.getVideoContentType();
                    break;
            }

            mDelegate.unbindView();
            initSportDelegate(view, type, mDelegate.mEvent);

            view.setIntArgument("EventVideoStreamType", type.ordinal());

            view.adjustWidgetHeightToDefault(type, mState);
            notifyEventWdgetTypeChanged(mDelegate.mEvent.getId(), previousType, type);
        });
    }

    public State getState() {
        return mState;
    }

    public State getPreviousState() {
        return mPreviousPortraitState;
    }

    private void setPreviousState(State state) {
        mPreviousPortraitState = state;
    }

    @Override
    public void onStreamUrlChanged(@Nonnull String eventId, @Nonnull String streamUrl) {
        // Forwarded to the delegate, which reloads only a video widget for the same event.
        mDelegate.onStreamUrlChanged(eventId, streamUrl);
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        runViewAction(view -> {
            // Every attached page re-evaluates rotation at once, so a full-screen or browser page
            // blocks it immediately.
            setRotationAvailable(view, isRotationAllowed(view.getNavigation()), 0);

            // An event page for the shown event promotes the opening page to SINGLE_EVENT, which
            // from then on ties the widget to that page the same way as a widget opened from it.
            if (page.getType() == PageType.SINGLE_EVENT
                && mOpeningPage != PageType.SINGLE_EVENT
                && getCurrentEventId() != null
                && getCurrentEventId().equals(page.getArgument("eventId"))) {

                mOpeningPage = PageType.SINGLE_EVENT;
            }

            // When both the opening page and the new page sit in the single-event layer, market
            // visibility follows the new page's event, and an unpinned widget closes if that page
            // shows a different event.
            if (mOpeningPage.layer == PageType.Layer.SINGLE_EVENT && page.getType().layer == PageType.Layer.SINGLE_EVENT) {
                String curEventId = page.getArgument("eventId");
                onSevEventChanged(curEventId);

                if (!isPinned && !mDelegate.mEvent.getId().equals(curEventId)) {
                    view.exit();
                }
            }
        });
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        runViewAction(view -> {
            // Records whether an exit call returned true, so rotation is re-enabled only when no
            // exit call succeeded.
            boolean canEnterMainLayer = false;
            // Runs only when the last single-event-layer page goes. Markets are shown again, and
            // an unpinned widget closes if it was opened from that layer or if the detached page
            // showed this event.
            if (page.getType().layer == PageType.Layer.SINGLE_EVENT && view.getNavigation().isLayerEmpty(PageType.Layer.SINGLE_EVENT)) {

                onSevEventChanged(null);

                String currentEventId;
                currentEventId = getCurrentEventId() == null ? "" : getCurrentEventId();

                boolean compatibleSingleEventFragment = false;
                if (page instanceof ISingleEventView) {
                    ISingleEventView currentEventBaseView = (ISingleEventView) page;
                    compatibleSingleEventFragment = currentEventId.equals(currentEventBaseView.getCurrentEventId());
                }

                if (!isPinned && (mOpeningPage.layer == PageType.Layer.SINGLE_EVENT || compatibleSingleEventFragment)) {
                    canEnterMainLayer = view.exit();
                }
            }

            // hasOpenedSEV is true while any single-event-layer page remains. Detaching the page
            // type the widget came from closes an unpinned widget, except for animal racing while
            // event pages remain open.
            List<ISportsbookNavigationPage> singlePages = view.getNavigation().getAttachedPages().
                    get(PageType.Layer.SINGLE_EVENT);
            boolean hasOpenedSEV = singlePages != null && !singlePages.isEmpty();
            if (mOpeningPage == page.getType() && !isPinned && (!mDelegate.mEvent.getSport().isAnimalRacing ||!hasOpenedSEV)) {
                canEnterMainLayer = view.exit();
            }

            // The ternary binds looser than the &&s. When no exit succeeded, the widget is
            // unpinned, no event page remains and the detached page was in MAIN, another exit is
            // tried, and rotation is re-enabled only if that exit returns false. In every other
            // case rotation is re-enabled after ALLOW_ACTIVITY_ROTATION_DELAY unless an earlier
            // exit returned true.
            if (!canEnterMainLayer && !isPinned && !hasOpenedSEV && page.getLayer() == PageType.Layer.MAIN
                    ? !view.exit() : !canEnterMainLayer) {
                setRotationAvailable(view, isRotationAllowed(view.getNavigation()), ALLOW_ACTIVITY_ROTATION_DELAY);
            }
        });
    }

    /**
     * Rotation needs a bound view, an enabled widget type, no error and no blocking page. A video
     * view must also be playing, a web content view needs nothing more, and a view with neither
     * gives false.
     */
    private boolean isRotationAllowed(ISportsbookNavigation navigation) {

        IEventWidgetsView view = view();
        if (view != null) {
            boolean enabled = mDelegate.isWidgetEnabled(mDelegate.mType) &&
                                !hasError() &&
                                !hasRotationBlockPages(navigation);

            IEventWidgetsView.IVideoView videoView = view.getVideoView();
            if (videoView != null) {
                return videoView.isVideoPlaying() && enabled;
            }

            IEventWidgetsView.IWebContentView webContentView = view.getWebContentView();
            if (webContentView != null) {
                return enabled;
            }
        }

        return false;
    }

    /**
     * True when any page in the single-event layer that exposes an event id shows this event;
     * other pages in that layer are ignored.
     */
    private static boolean hasOpenedSEV(ISportsbookNavigation navigation, String eventId) {
        List<ISportsbookNavigationPage> singlePages = navigation.getAttachedPages().
                get(PageType.Layer.SINGLE_EVENT);
        if (singlePages != null) {
            for (ISportsbookNavigationPage page : singlePages) {
                if (page instanceof ISingleEventBaseView) {
                    String eventBaseViewId = ((ISingleEventBaseView) page).getCurrentEventId();
                    if (eventBaseViewId != null && eventBaseViewId.equals(eventId))
                        return true;
                }
            }
        }

        return false;
    }

    private boolean hasRotationBlockPages(ISportsbookNavigation navigation) {
        // Any page in the full-screen or browser layers blocks rotation. The
        // full-screen-with-footer layer blocks only when it holds no settings page, so a layer
        // with settings plus another page still does not block.
        List<ISportsbookNavigationPage> fullscreenPages = navigation.getAttachedPages().get(PageType.Layer.FULLSCREEN);
        List<ISportsbookNavigationPage> footerPages = navigation.getAttachedPages().get(PageType.Layer.FULLSCREEN_WITH_FOOTER);
        List<ISportsbookNavigationPage> browserPages = navigation.getAttachedPages().get(PageType.Layer.BROWSER_WITH_FOOTER);

        boolean hasSettingsPage = footerPages != null && CollectionUtils.findItem(footerPages, page -> page.getType() == PageType.SETTINGS) != null;

        return (fullscreenPages != null && !fullscreenPages.isEmpty()) ||
                (browserPages != null && !browserPages.isEmpty()) ||
                (footerPages != null && !footerPages.isEmpty() && !hasSettingsPage);
    }

    public void onSevEventChanged(@Nullable String eventId) {
        // An event page showing the current event promotes the opening page, as in onPageAttached.
        // Markets are visible unless the page shows the widget's event, so a null id, as passed
        // when the last event page closes, shows them.
        if (mOpeningPage != PageType.SINGLE_EVENT && eventId != null && eventId.equals(getCurrentEventId())) {
            mOpeningPage = PageType.SINGLE_EVENT;
        }
        runViewAction(view -> view.setViewMarketsVisibility(!mDelegate.mEvent.getId().equals(eventId)));
    }

    public void onWidgetEventChanged(@Nullable String eventId, Sports sport) {
        // For animal racing, a widget event other than the shown one removes the stream view;
        // other sports keep it.
        if (sport.isAnimalRacing && !mDelegate.mEvent.getId().equals(eventId)) {
            runViewUIAction(view -> view.hideWidgetView(UIElement.STREAM));
        }
    }

    public void OnVideoPlaying() {
        // When playback starts, rotation is re-evaluated after MANUAL_ACTIVITY_ROTATION_DELAY
        // using the allowance computed at this moment, and the widget is resized to the video's
        // height and width.
        IEventWidgetsView view = view();
        if (view != null) {
            setRotationAvailable(view(),
                    isRotationAllowed(view.getNavigation()),
                    MANUAL_ACTIVITY_ROTATION_DELAY);
            IEventWidgetsView.IVideoView videoView = view.getVideoView();
            if (videoView != null) {
                runViewAction(ignore -> view.adjustWidgetHeight(videoView.getVideoHeight(), videoView.getVideoWidth(), mState));
            }
        }
    }

    private void onVideoStart() {
        if (!mStreamPlaying) {
            mStreamStartTime = System.currentTimeMillis();
            mStreamPlaying = true;
            TrackDispatcher.IMPL.onVideoStart(mDelegate.mEvent, mDelegate.mType, mVideoUiElement);
        }
    }

    private void onVideoStop() {
        if (mStreamPlaying) {
            mStreamPlaying = false;
            // The elapsed time is cast to int and clamped at zero, so a clock set back, or a span
            // longer than Integer.MAX_VALUE ms (about 24.8 days) that wraps to a negative value,
            // reports 0. AUTO_OPEN is reported as SEV here but not at start.
            int duration = (int) (System.currentTimeMillis() - mStreamStartTime);
            duration = Math.max(duration, 0);
            TrackDispatcher.IMPL.onVideoStop(mDelegate.mEvent, mDelegate.mType, duration, mVideoUiElement == UIElement.AUTO_OPEN ? UIElement.SEV : mVideoUiElement);
        }
    }

    private void onVideoMinimize(UIAction action) {
        TrackDispatcher.IMPL.onVideoMinimize(mDelegate.mEvent, mDelegate.mType, action);
    }

    private void onVideoMaximize(UIAction action) {
        TrackDispatcher.IMPL.onVideoMaximize(mDelegate.mEvent, mDelegate.mType, action);
    }

    private void onVideoFullscreen(UIAction action) {
        TrackDispatcher.IMPL.onVideoFullscreen(mDelegate.mEvent, mDelegate.mType, action);
    }

    private void onVideoPin(boolean isPin) {
        if (isPin) {
            TrackDispatcher.IMPL.onVideoPin(mDelegate.mEvent, mDelegate.mType, UIAction.TAP);
        } else {
            TrackDispatcher.IMPL.onVideoUnpin(mDelegate.mEvent, mDelegate.mType, UIAction.TAP);
        }
    }

    public void onVideoViewMarkets() {
        TrackDispatcher.IMPL.onVideoViewMarkets(mDelegate.mEvent, mDelegate.mType, UIAction.TAP);
    }

    /**
     * Without a view, only tracking runs. The specific what/extra pair shows a technical error for
     * the two providers tested here; for any other provider it re-runs the availability check,
     * which restarts the stream request. Every other pair shows a technical error, and tracking
     * runs in all cases.
     */
    public void onVideoError(int what, int extra) {
        IEventWidgetsView view = view();
        if (view != null) {
            if (what == MEDIA_ERROR_UNKNOWN && extra == MEDIA_ERROR_IO) {
                if (mProvider == VideoProvider.RUK || mProvider == VideoProvider.ATR) {
                    showError(view, Type.VIDEO, null, VideoErrorType.TECHNICAL_ERROR);
                } else {
                    mDelegate.checkAndShowData(view);
                }
            } else {
                showError(view, Type.VIDEO, null, VideoErrorType.TECHNICAL_ERROR);
            }
        }

        TrackDispatcher.IMPL.onVideoError("Error: what = " + what + " extra = " + extra, mDelegate.mEvent);
    }

    public void onVideoError(String error) {
        TrackDispatcher.IMPL.onVideoError(error, mDelegate.mEvent);
    }

    /**
     * Delegates, so the error is stored on the current delegate.
     */
    public void showError(IEventWidgetsView view, @Nullable Type type, @Nullable Type switchType, VideoErrorType errorType) {
        mDelegate.showError(view, type, switchType, errorType);
    }

    /**
     * Animal-racing sports get the racing delegate, which differs only in how the event page is
     * opened.
     */
    private BaseEventWidgetPresenter getEventWidgetPresenter(Type type, @Nonnull Event event) {
        if (event.getSport().isAnimalRacing) {
            return new HorseRacingEventWidgetPresenter(mClientContext, type, event, mVideoSoundEnabled);
        }

        return new BaseEventWidgetPresenter(mClientContext, type, event, mVideoSoundEnabled);
    }

    /**
     * Picks the first provider whose availability flag is set, in a fixed order. For animal racing
     * two flags are checked before a third provider is returned unchecked, and other sports work
     * the same way with their own pair and fallback. An unavailable fallback is caught later by
     * the availability check in playVideoByProviderType.
     */
    private VideoProvider getDefaultVideoProvider(@Nonnull Event event) {
        if (event.getSport().isAnimalRacing) {
            if (event.isRUKVideoAvailable()) {
                return VideoProvider.RUK;
            } else if (event.isATRVideoAvailable()) {
                return VideoProvider.ATR;
            } else {
                return VideoProvider.QUAN;
            }
        }

        if (event.isBetRadarVideoAvailable()) {
            return VideoProvider.BET_RADAR;
        } else if (event.isIMGVideoAvailable()) {
            return VideoProvider.IMG;
        } else {
            return VideoProvider.BETGENIUS;
        }
    }

    /**
     * Keeps the current provider while it still applies. It is called from a delegate constructor,
     * so mDelegate here is the previous delegate or null. Example: switching from video to
     * visualization on the same event keeps the provider if the event still offers it, while
     * opening another event, or one that lost the provider, falls back to getDefaultVideoProvider.
     */
    private VideoProvider getCurrentAvailableVideoProvider(@Nonnull Event event) {
        if (mProvider == null) {
            return getDefaultVideoProvider(event);
        }

        //the current provider only applies to the event that is already shown
        if (mDelegate != null && mDelegate.mEvent != null && !getId().equalsIgnoreCase(event.getId())) {
            return getDefaultVideoProvider(event);
        }

        switch (mProvider) {
            case IMG:
                if (event.isIMGVideoAvailable()) {
                    return mProvider;
                }
                break;
            case BET_RADAR:
                if (event.isBetRadarVideoAvailable()) {
                    return mProvider;
                }
                break;
            case RUK:
                if (event.isRUKVideoAvailable()) {
                    return mProvider;
                }
                break;
            case ATR:
                if (event.isATRVideoAvailable()) {
                    return mProvider;
                }
                break;
            case QUAN:
                if (event.isQUANVideoAvailable()) {
                    return mProvider;
                }
                break;
            case BETGENIUS:
                if (event.isBetGeniusVideoAvailable()) {
                    return mProvider;
                }
                break;
            default:
                break;
        }

        return getDefaultVideoProvider(event);
    }

    private String getId() {
        return mDelegate.mEvent.getId();
    }

    /**
     * Cancels the delegate's pending requests before touching the view, then stops whatever the
     * given type shows. checkAndShowData hides the gesture detector for web content, so it is made
     * visible again here. Stop tracking runs last and reports only when a start was counted.
     */
    private void stopCurrentContent(Type type, IEventWidgetsView view) {
        mDelegate.stopContent();

        switch (type) {
            case VIDEO:
                IEventWidgetsView.IVideoView videoView = view.getVideoView();
                if (videoView != null) {
                    videoView.reloadVideoWithUrl(null, true);
                }
                break;
            case WEB_CONTENT:
                IEventWidgetsView.IWebContentView webContentView = view.getWebContentView();
                if (webContentView != null) {
                    webContentView.stopContent();
                }
                view.setGestureDetectorVisible(true);
                break;
            case VISUALIZATION:
                IEventWidgetsView.IVisualizationView visView = view.getVisualizationView();
                if (visView != null) {
                    visView.stopVisualization();
                }
                break;
        }

        onVideoStop();
    }

    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private class BaseEventWidgetPresenter extends AbsEventWidgetsPresenter implements Event.EventDataChangedListener {

        /**
         * Last error shown; only NO_ERROR lets showContent proceed. It is reset on bind and at the
         * start of each availability check.
         */
        private VideoErrorType mErrorType;

        private final Type mType;

        /**
         * Created on the first bind and reused by later binds of this delegate.
         */
        EventMessagesCallback mEventMessagesCallback;

        /**
         * In-flight requests; stopContent clears their listeners and stops them so late results
         * are dropped.
         */
        private VideoConditionsDataTask mVideoConditionsTask;
        private VideoStreamTask mVideoStreamTask;

        private final Event mEvent;

        /**
         * Copy of the outer sound flag taken at creation; it shadows the outer field inside this
         * class.
         */
        private final boolean mVideoSoundEnabled;

        BaseEventWidgetPresenter(IClientContext clientContext, Type type, Event event, boolean videoSoundEnabled) {
            super(clientContext);
            mType = type;
            mEvent = event;
            mErrorType = VideoErrorType.NO_ERROR;
            // Writes the outer mProvider as a side effect, before the outer presenter stores this
            // instance.
            mProvider = getCurrentAvailableVideoProvider(event);
            mVideoSoundEnabled = videoSoundEnabled;
        }

        public VideoErrorType getErrorType() {
            return mErrorType;
        }

        public VideoErrorType setErrorType(VideoErrorType errorType) {
            return mErrorType = errorType;
        }

        @Override
        protected void onViewBound(@Nonnull final IEventWidgetsView view) {
            super.onViewBound(view);
            // Subscriptions are set up before the first check so stream URL changes and event
            // updates reach this delegate. The error is cleared so an error from a previous bind
            // does not block content.
            view.getNavigation().addOnStreamUrlChanged(mEvent.getId(), this);
            if (mEventMessagesCallback == null) {
                mEventMessagesCallback = new EventMessagesCallback(mEvent.getId(), "EventWidget");
            }

            mEvent.addEventDataChangedListener(this);
            mEventMessagesCallback.subscribe();

            mErrorType = VideoErrorType.NO_ERROR;
            checkAndShowData(view);
        }

        void checkAndShowData(@Nonnull final IEventWidgetsView view) {
            // The local error collects the outcome of the checks, while the field is cleared so a
            // stale error does not block showContent. Example: a VIDEO widget whose event has
            // video but no partial login ends with NO_AUTHORIZED and offers the switch type; with
            // a login it plays through mProvider.
            VideoErrorType errorType = VideoErrorType.NO_ERROR;
            mErrorType = VideoErrorType.NO_ERROR;
            view.hideContentNotAvailable();
            updateParticipantHeader(view);
            boolean showFullscreen = true;
            boolean showGestureDetector = true;
            boolean showSoundControl = false;
            boolean eventAvailable = true;
            VideoProvider provider = null;

            // Video shows progress, the sound control and full screen. Web content hides the
            // controls and the gesture detector. A visualization gets neither full screen nor
            // sound and has no provider, so it loads directly through showContent.
            if (mType == Type.VIDEO) {
                view.setProgressVisible(true);
                view.updateWidgetViewType(mType);
                view.updateSoundControl(mVideoSoundEnabled);
                eventAvailable = mEvent.isVideoAvailable();
                if (eventAvailable) {
                    if (!mClientContext.getAuthorization().isAuthorizedPartially()) {
                        errorType = VideoErrorType.NO_AUTHORIZED;
                    } else {
                        provider = mProvider;
                    }
                } else {
                    errorType = VideoErrorType.NO_STREAM_AVAILABLE;
                }
                showFullscreen = true;
                showSoundControl = true;
            } else if (mType == Type.WEB_CONTENT) {
                view.updateWidgetViewType(mType);
                view.setControlsVisible(false);
                eventAvailable = mEvent.isVideoAvailable();
                if (eventAvailable) {
                    if (!mClientContext.getAuthorization().isAuthorizedPartially()) {
                        errorType = VideoErrorType.NO_AUTHORIZED;
                    } else {
                        provider = mProvider;
                    }
                } else {
                    errorType = VideoErrorType.NO_STREAM_AVAILABLE;
                }
                showFullscreen = true;
                showGestureDetector = false;
            } else {
                showFullscreen = false;
                showGestureDetector = true;
            }

            view.setSoundControlVisible(showSoundControl);
            // Refreshes the controls for the current state and type without a state change,
            // passing the same state as old and new.
            view.updateControlsState(mState, mState, mType);
            view.setFullScreenControlVisible(showFullscreen);
            view.setGestureDetectorVisible(showGestureDetector);

            if (errorType == VideoErrorType.NO_ERROR) {
                playContent(view, provider, mType);
            } else {
                showError(view, mType, getSwitchType(), errorType);
            }
        }

        void onSoundOnOffClicked(boolean enabled) {
            runViewUIAction(view -> view.updateSoundControl(enabled));
        }

        @SuppressWarnings("PMD.UseVarargs")
        private void playContent(@Nonnull IEventWidgetsView view, @Nullable VideoProvider provider, Type type) {
            // A null provider means no request is needed, as for visualizations, and showContent
            // runs with no URL.
            if (provider != null) {
                playVideoByProviderType(view, provider, type);
            } else {
                showContent(view);
            }
        }

        private void playVideoByProviderType(@Nonnull IEventWidgetsView view, VideoProvider provider, Type type) {
            // Providers take their media id from different places: media found on the event, the
            // video config manager, or no id at all. Availability is either the event's flag or
            // whether media was found, and an unavailable provider ends in NO_VIDEO_AVAILABLE.
            VideoConfigManager manager = ClientContext.getInstance().getVideoConfigManager();
            switch (provider) {
                case IMG:
                    requestVideoStream(view, provider, null, type,  mEvent.isIMGVideoAvailable());
                    break;
                case BET_RADAR:
                    EventMedia eventMedia = mEvent.findVideoBetRadarMedia();
                    requestVideoStream(view, provider, eventMedia != null ? eventMedia.getId() : null, type, eventMedia != null);
                    break;
                case RUK:
                    String mediaId = manager.getPerformVideoId(mEvent.getId());
                    requestVideoStream(view, provider, mediaId, type, mEvent.isRUKVideoAvailable());
                    break;
                case ATR:
                    mediaId = manager.getATRVideoId(mEvent.getId());
                    requestVideoStream(view, provider, mediaId, type, mEvent.isATRVideoAvailable());
                    break;
                case QUAN:
                    eventMedia = mEvent.findVideoQUANMedia();
                    requestVideoStream(view, provider, eventMedia != null ? eventMedia.getId() : null, type, eventMedia != null);
                    break;
                case BETGENIUS:
                    eventMedia = mEvent.findVideoBetGeniusMedia();
                    requestVideoStream(view, provider, eventMedia != null ? eventMedia.getId() : null, type, eventMedia != null);
                    break;
                default:
                    showError(view, mType, null, VideoErrorType.TECHNICAL_ERROR);
            }
        }

        private void requestVideoStream(@Nonnull IEventWidgetsView view, VideoProvider videoProvider, String videoId, Type type, boolean isAvailable) {
            // A new conditions task replaces the field, so stopContent cancels only the latest
            // one. Non-zero status codes end in an error: each mapped code gets its own type and
            // any other gets TECHNICAL_ERROR. On zero, some providers show their URL directly, one
            // resolves a redirect first, and the rest need a second request in showVideoStream.
            if (isAvailable) {
                mVideoConditionsTask = new VideoConditionsDataTask(mClientContext, mEvent.getId(), videoProvider, videoId);
                mVideoConditionsTask.setListener(new AbstractBackgroundTask.Listener<VideoDataConditions>() {

                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull VideoDataConditions conditions) {
                        int statusCode = conditions.getStatusCode();
                        if (statusCode != 0) {
                            switch (statusCode) {
                                case 1500:
                                    showError(view, mType, getSwitchType(), VideoErrorType.NOT_ENOUGH_MONEY);
                                    break;
                                case 1501:
                                    showError(view, mType, getSwitchType(), VideoErrorType.NO_VIDEO_AVAILABLE);
                                    break;
                                case 1502:
                                    showError(view, mType, getSwitchType(), VideoErrorType.QUALIFYING_BET_NOT_PLACED);
                                    break;
                                default:
                                    showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                                    break;
                            }
                        } else if (conditions.getProvider() == VideoProvider.RUK && type == Type.WEB_CONTENT) {
                            // mErrorType is read when the UI action runs, so an error recorded in
                            // between makes showContent drop this URL.
                            runViewUIAction(ignore -> showContent(view, conditions.getRmgIFrameUrl(), mErrorType, mType));
                        } else if (conditions.getProvider() == VideoProvider.BET_RADAR || conditions.getProvider() == VideoProvider.BETGENIUS) {
                            runViewUIAction(ignore -> showContent(view, conditions.getUrl(), mErrorType, mType));
                        } else if (conditions.getProvider() == VideoProvider.QUAN) {
                            // A path ending in .m3u8, an HLS playlist, or no path at all is shown
                            // as given. Other paths are requested without following redirects, and
                            // only a non-200 answer with a Location header yields a URL. A 200
                            // answer, a missing header or any exception, including a malformed URL
                            // rejected by URI.create, shows TECHNICAL_ERROR.
                            try {
                                URI uri = URI.create(conditions.getUrl());
                                if (uri.getPath() != null && !uri.getPath().endsWith(".m3u8")) {
                                    HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
                                    try {
                                        con.setInstanceFollowRedirects(false);
                                        con.setDoOutput(false);
                                        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                            final String redirectUrl = con.getHeaderField("Location");
                                            if (redirectUrl != null) {
                                                runViewUIAction(ignore -> showContent(view, redirectUrl, mErrorType, mType));
                                            } else {
                                                showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                                            }
                                        } else {
                                            showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                                        }
                                    } finally {
                                        con.disconnect();
                                    }
                                } else {
                                    runViewUIAction(ignore -> showContent(view, conditions.getUrl(), mErrorType, mType));
                                }
                            } catch (Exception e) {
                                showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                            }
                        } else {
                            showVideoStream(conditions, view);
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType,
                                                @Nonnull Exception exception) {
                        showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                    }
                });

                mVideoConditionsTask.start();
            } else {
                showError(view, mType, null, VideoErrorType.NO_VIDEO_AVAILABLE);
            }
        }

        private void showVideoStream(@Nonnull final VideoDataConditions conditions, @Nonnull final IEventWidgetsView view) {
            // Second request for the remaining providers. A valid result clears the error before
            // showing the URL; an invalid one shows its own error type, or VIDEO_EMPTY_STREAM when
            // it carries none.
            mVideoStreamTask = new VideoStreamTask(mClientContext, conditions);
            mVideoStreamTask.setListener(new AbstractBackgroundTask.Listener<VideoStreamData>() {

                @Override
                public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull VideoStreamData data) {
                    if (data.isValid()) {
                        mErrorType = VideoErrorType.NO_ERROR;
                        runViewUIAction(ignore -> showContent(view, data.getStreamUrl(), mErrorType, mType));
                    } else {
                        if (data.getErrorType() != null) {
                            showError(view, mType, getSwitchType(), data.getErrorType());
                        } else {
                            showError(view, mType, getSwitchType(), VideoErrorType.VIDEO_EMPTY_STREAM);
                        }
                    }
                }

                @Override
                public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType,
                                            @Nonnull Exception exception) {
                    // An HTTP 403 answer to the stream request is shown as COUNTRY_BLOCKED, and
                    // every other failure as TECHNICAL_ERROR.
                    if (exception instanceof RequestException) {
                        if (((RequestException) exception).response.status == 403) {
                            showError(view, mType, getSwitchType(), VideoErrorType.COUNTRY_BLOCKED);
                        } else {
                            showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                        }
                    } else {
                        showError(view, mType, getSwitchType(), VideoErrorType.TECHNICAL_ERROR);
                    }
                }

            });
            mVideoStreamTask.start();
        }

        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void showError(IEventWidgetsView view, @Nullable Type type, @Nullable Type switchType, VideoErrorType errorType) {
            // The error is stored at once, so hasError and isRotationAllowed see it before the UI
            // action runs. The previous portrait state is set to DEFAULT first; in full screen the
            // update to DEFAULT below does not overwrite it, so a later return to portrait also
            // lands on DEFAULT.
            mErrorType = errorType;
            setPreviousState(State.DEFAULT);
            runViewUIAction(ignore -> {
                view.setViewMarketsVisibility(!hasOpenedSEV(view.getNavigation(), mEvent.getId()));
                // Stops content for this delegate's own type; the type argument only selects the
                // message shown.
                stopCurrentContent(mType, view);
                updateUIWithState(view, State.DEFAULT, false);
                view.showWidgetErrorMessage(type, switchType, errorType);
            });
        }

        void showContent(IEventWidgetsView view, String url, VideoErrorType errorType, Type type) {
            // Any error drops the call, so content arriving after an error is ignored until the
            // error is reset.
            if (errorType != VideoErrorType.NO_ERROR) {
                return;
            }

            view.updateMinimizeScoreboard(mEvent);
            view.setViewMarketsVisibility(!hasOpenedSEV(view.getNavigation(), mEvent.getId()));
            view.showWidgetView(type);

            // A disabled type, for instance on a removed event, stops content and shows
            // NO_STREAM_AVAILABLE instead. For enabled types, a null URL loads nothing for video
            // or web content, so message updates refresh the view without reloading.
            if (isWidgetEnabled(type)) {
                switch (type) {
                    case VIDEO:
                        if (url != null && view.getVideoView() != null) {
                            view.getVideoView().reloadVideoWithUrl(url, true);
                        }
                        break;
                    case WEB_CONTENT:
                        if (url != null && view.getWebContentView() != null) {
                            loadWebContent(view, url);
                        }
                        break;
                    case VISUALIZATION:
                        loadVisualizationContent(view);
                        break;
                }
                // Counted as a start even when no URL was loaded; onVideoStart ignores repeats
                // until a stop.
                onVideoStart();
            } else {
                stopCurrentContent(type, view);
                updateUIWithState(view, State.DEFAULT, false);
                VideoErrorType noStreamType = VideoErrorType.NO_STREAM_AVAILABLE;
                setErrorType(noStreamType);
                view.showWidgetErrorMessage(type, getSwitchType(), noStreamType);
            }

            // Every outcome re-evaluates rotation after ALLOW_ACTIVITY_ROTATION_DELAY.
            setRotationAvailable(view, isRotationAllowed(view.getNavigation()), ALLOW_ACTIVITY_ROTATION_DELAY);
        }

        private void loadVisualizationContent(IEventWidgetsView view) {
            // The progress indicator is hidden only when the event has visualization media and the
            // view has a visualization view.
            EventMedia visMedia = mEvent.findVisualizationMedia();
            if (visMedia != null) {
                final String sportRadarId = visMedia.getId();
                final IEventWidgetsView.IVisualizationView visualizationView = view.getVisualizationView();
                if (visualizationView != null) {
                    visualizationView.updateSportRadar(mEvent.getSport(), sportRadarId);
                    view.setProgressVisible(false);
                }
            }
        }

        private void loadWebContent(IEventWidgetsView view, String url) {
            IEventWidgetsView.IWebContentView webContentView = view.getWebContentView();
            if (webContentView != null) {
                webContentView.loadUrl(url);
            }
            view.setProgressVisible(false);
        }

        void stopContent() {
            // Listeners are removed before stopping, so a result that still arrives cannot show
            // content or errors for stopped content.
            if (mVideoConditionsTask != null) {
                mVideoConditionsTask.setListener(null);
                mVideoConditionsTask.stop();
                mVideoConditionsTask = null;
            }
            if (mVideoStreamTask != null) {
                mVideoStreamTask.setListener(null);
                mVideoStreamTask.stop();
                mVideoStreamTask = null;
            }
        }

        void showContent(IEventWidgetsView view) {
            showContent(view, null, mErrorType, mType);
        }

        private void updateParticipantHeader(@Nonnull IEventWidgetsView view) {
            // Animal racing with horse data shows the race hour name and the racetrack separated
            // by a space. Any other event shows its participant string with each | replaced, so
            // A|B becomes A vs B.
            if (mEvent.getSport().isAnimalRacing && mEvent.getHorseData() != null) {
                view.setParticipantsHeaderTitle(HorseRacingDataFormatter.formatRaceHourName(mEvent) + " " + mEvent.getHorseData().getRacetrackName());
            } else {
                view.setParticipantsHeaderTitle(mEvent.getParticipantString().replace("|", " vs "));
            }
        }

        boolean isWidgetEnabled(Type type) {
            // A removed event disables every type; types outside the three handled here count as
            // enabled.
            if (mEvent.isRemoved())
                return false;

            switch (type) {
                case VIDEO:
                case WEB_CONTENT:
                    return mEvent.isVideoAvailable();
                case VISUALIZATION:
                    return mEvent.isVisAvailable();
                default:
                    return true;
            }
        }

        @Override
        protected void onViewUnbound(IEventWidgetsView view) {
            // Teardown mirrors onViewBound: content is stopped, the listeners and subscription are
            // removed and the pending rotation change is cancelled. Then rotateToPortrait turns
            // rotation off and re-evaluates it after MANUAL_ACTIVITY_ROTATION_DELAY.
            super.onViewUnbound(view);
            stopCurrentContent(mType, view);
            view.getNavigation().removeOnStreamUrlChanged(mEvent.getId(), this);
            mEvent.removeEventDataChangedListener(this);
            mEventMessagesCallback.unsubscribe();
            cancelRotationTriggeringAction(view);
            rotateToPortrait(view);
        }

        @Override
        public void onStreamUrlChanged(@Nonnull String eventId, @Nonnull final String streamUrl) {
            // Only a video widget for the same event reacts; the new URL is stored as an argument
            // before the reload.
            if (mType == Type.VIDEO && eventId.equals(mEvent.getId())) {
                runOnUIThread(view -> {
                    view.setArgument("url", streamUrl);
                    view.getVideoView().reloadVideoWithUrl(streamUrl, true);
                });
            }
        }

        /**
         * Websocket subscription for one event id. It keeps its own event reference, answers
         * getEvent only for that id and replaces the reference when the event is initialised.
         */
        private class EventMessagesCallback extends EventMessageHandlerCallback {

            final String mEventId;

            Event mEvent;

            EventMessagesCallback(String eventId, String pageConnectionId) {
                super(BaseEventWidgetPresenter.this.mClientContext, pageConnectionId);
                mEventId = eventId;
                mEvent = BaseEventWidgetPresenter.this.mClientContext.getEventsStorage().getEvent(eventId);
            }

            @Override
            protected Event getEvent(String eventId) {
                return eventId.equals(mEventId) ? mEvent : null;
            }

            @Override
            protected void onInitEvent(Event event) {
                super.onInitEvent(event);
                mEvent = event;
            }

            @Override
            protected void handleEventMessage(IMessageHandler.Operation operation, Event previousEvent, Event updatedEvent) {
                super.handleEventMessage(operation, previousEvent, updatedEvent);
                // Add, update and initial messages re-run showContent with no URL, which rechecks
                // whether the type is still enabled and re-evaluates rotation. Remove ends the
                // widget through onEventResulted. The minimized scoreboard is refreshed for every
                // operation.
                BaseEventWidgetPresenter.this.runViewUIAction(view -> {
                    switch (operation) {
                        case ADD:
                        case UPDATE:
                        case INITIAL:
                            showContent(view);
                            break;
                        case REMOVE:
                            onEventResulted(view);
                            break;
                    }

                    view.updateMinimizeScoreboard(updatedEvent);
                });
            }

            @Override
            protected void handleScoreboardMessage(IMessageHandler.Operation operation, Scoreboard scoreboard, Event updatedEvent) {
                super.handleScoreboardMessage(operation, scoreboard, updatedEvent);
                BaseEventWidgetPresenter.this.runViewUIAction(view -> view.updateMinimizeScoreboard(updatedEvent));
            }

            void subscribe() {
                // Registration and removal run through the periodic tasks executor rather than
                // inline. The message types come from the callback's event reference at the time
                // each task runs.
                BaseEventWidgetPresenter.this.mClientContext.getPeriodicTasks().execute(() -> BaseEventWidgetPresenter.this.mClientContext.getWebSocketManager().getMessageHandler().addEventCallback(this, IMessageHandler.MessageType.defaultMessageTypes(mEvent), mEventId));
            }

			void unsubscribe() {
                BaseEventWidgetPresenter.this.mClientContext.getPeriodicTasks().execute(() -> BaseEventWidgetPresenter.this.mClientContext.getWebSocketManager().getMessageHandler().removeEventCallback(this, IMessageHandler.MessageType.defaultMessageTypes(mEvent), mEventId));
            }
        }

        void onEventResulted(IEventWidgetsView view) {
            // A minimized widget, or a full-screen one that would return to minimized, is brought
            // back to DEFAULT. Rotation is then re-evaluated at once, content stops, and
            // NO_STREAM_AVAILABLE is shown without a switch option.
            if (mState == State.MINIMIZED || (mState == State.FULL_SCREEN && mPreviousPortraitState == State.MINIMIZED)) {
                updateUIWithState(view, State.DEFAULT, false);
            }

            setRotationAvailable(view, isRotationAllowed(view.getNavigation()), 0);
            stopCurrentContent(mType, view);
            VideoErrorType type = VideoErrorType.NO_STREAM_AVAILABLE;
            setErrorType(type);
            view.showWidgetErrorMessage(mType, null, type);
        }

        @Override
        public void onEventDataChanged(Event event) {
            // Refreshes the minimized scoreboard from the delegate's own event.
            EventWidgetsPresenter.this.runViewUIAction(view -> view.updateMinimizeScoreboard(mEvent));
        }

        public void openSingleEventFragment(@Nonnull IEventWidgetsView view) {
            // Opens the event page with a list holding only this event's id.
            view.getNavigation().openSingleEvent(mEvent, Collections.singletonList(mEvent.getId()));
        }

    }

    /**
     * Racing delegate: it loads content the same way but opens the racing event page, passing the
     * sport of the current delegate's event.
     */
    private class HorseRacingEventWidgetPresenter extends BaseEventWidgetPresenter {

        HorseRacingEventWidgetPresenter(IClientContext clientContext, Type type, Event event, boolean videoSoundEnabled) {
            super(clientContext, type, event, videoSoundEnabled);
        }

        @Override
        public void openSingleEventFragment(@Nonnull IEventWidgetsView view) {
            view.getNavigation().openRacingSingleEvent(mDelegate.mEvent.getSport(), mDelegate.mEvent);
        }

    }

}
