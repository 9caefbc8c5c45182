/*
 * Drives an event widget panel that shows one of three widget views (video, web content or
 * visualization) above the page content and moves it between default, minimized and full-screen
 * layouts. Gestures, buttons, keyboard events and widget callbacks are forwarded to an
 * EventWidgetsPresenter, which calls back through the IEventWidgetsView methods to resize,
 * animate, show errors or update controls. Sizes are cached in mWidth, mHeight and
 * mHeightMinimized. The panel gets its space because the content container's top margin is set to
 * the panel's current height, while the footer, bottom menu, divider and bet slip layer are
 * counter-translated during each slide. Setup in onViewCreated must finish before the presenter
 * drives state changes, since most methods read mCurrentView and the cached sizes.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.ActivityStateManager;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.gestures.CustomGestureListener;
import velnedex.corp.sportsbook.client.ui.view.GestureDetectorLayout;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.client.ui.view.event_widgets.VideoView;
import velnedex.corp.sportsbook.client.ui.view.event_widgets.VisualizationView;
import velnedex.corp.sportsbook.client.ui.view.event_widgets.WebContentView;
import velnedex.corp.sportsbook.client.ui.view.event_widgets.WidgetView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.GeneralPairGameScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardListener;
import velnedex.corp.sportsbook.core.keyboard.KeyboardManager;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * mPresenter, mRootView and the container, footer and menu lookups used throughout are not
 * declared here and are inherited from AbstractFragment. The keyboard and widget listener
 * interfaces let this class receive those callbacks and pass them on to the presenter.
 */
public class EventWidgetsFragment extends AbstractFragment<EventWidgetsPresenter, IEventWidgetsView> implements IEventWidgetsView, KeyboardListener, VideoView.Listener, VisualizationView.Listener {

    /**
     * Full widget width in pixels, read once from the event widgets layer container; every height,
     * ratio and scale below is derived from it.
     */
    private int mWidth;
    /**
     * Current expanded widget height. It starts from a per-type aspect ratio and may be replaced
     * by adjustWidgetHeight or adjustWidgetHeightToDefault, after which minimize and maximize
     * reuse the new value.
     */
    private int mHeight;
    /**
     * Height of the minimized strip, 12 percent of the display height. The minimized widget keeps
     * the expanded aspect ratio, so its width is this value times getViewRatio.
     */
    private int mHeightMinimized;

    /**
     * The single active widget. updateWidgetViewType swaps it when the presenter asks for another
     * type, and several methods cast it to the concrete class that matches its getType.
     */
    private WidgetView mCurrentView;

    private View mProgress;
    private View mNoContentContainer;
    private TextView mNoContentMessage;
    private View mNoContentIcon;
    private View mNoContentSwitchButton;
    private TextView mNoContentSwitchIcon;
    private View mLoginButton;

    private GestureDetectorLayout mGestureDetector;

    private View mControls;
    private View mViewMarketsTitle;
    private View mViewMarketsArrow;

    private View mWidgetsViewContainer;
    private ViewGroup mScoreboardContainer;
    private PeriodTimerView mTime;
    private TextView mParticipant1;
    private TextView mParticipant1Score;
    private TextView mParticipant2;
    private TextView mParticipant2Score;

    private View mRightVerticalPanel;
    private View mTopHorizontalPanel;
    private View mMinimizeButton;
    private View mMaximizeButton;
    private View mVerticalPanelMinimizeButton;
    private View mVerticalPanelMaximizeButton;

    private TextView mTitle;
    /**
     * Each array groups every button with the same action across the expanded, minimized,
     * horizontal and vertical control panels. One loop can then update the text or visibility of
     * all of them, and onViewClick can map any of them to a single presenter call.
     */
    private TextView[] mCloseButtons;
    private TextView[] mPinButtons;
    private TextView[] mMinimizeButtons;
    private TextView[] mMaximizeButtons;
    private TextView[] mSoundControlButtons;
    private TextView[] mFullScreenControlButtons;

    private View mMinControlsContainer;
    private View mMinControlsButtons;

    /**
     * Holds the running minimize or maximize animation and is null when none is running; each new
     * state change cancels the previous one first, so two sets never drive the same views.
     */
    private AnimatorSet mChangeStateAnimator;
    /**
     * Kept so that onStartExit can cancel the slide-in if the fragment exits before it finishes.
     */
    private ObjectAnimator enterAnimator;

    /**
     * Set by exitInstantly so that getInternalExitAnimator picks a plain fade instead of the
     * slide.
     */
    private boolean mExitInstantly;

    @Override
    protected EventWidgetsPresenter createPresenter(final IClientContext context) {
        return new EventWidgetsPresenter(context);
    }

    @Override
    public PageType getType() {
        return PageType.EVENT_WIDGETS;
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view cached under the class name when one exists, so the layout is inflated
        // only when there is no cached copy.
        View view = getCachedView(getClass().getName());
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_event_widgets, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@Nonnull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the root layout params and initMinimizedView, because both read mHeight
        // and mHeightMinimized.
        initWidgetSize();

        // The root height follows the expanded widget height rather than the height in the layout
        // file.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        mRootView.setLayoutParams(params);

        mProgress = view.findViewById(R.id.fragment_progress);

        mNoContentContainer = view.findViewById(R.id.event_widget_message_container);
        mNoContentIcon = view.findViewById(R.id.event_widget_icon);
        mNoContentMessage = (TextView) view.findViewById(R.id.event_widget_message);
        mNoContentSwitchButton = view.findViewById(R.id.event_widget_switch_button);
        mNoContentSwitchIcon = (TextView) view.findViewById(R.id.event_widget_switch_icon);
        mNoContentSwitchButton.setOnClickListener(this);
        mLoginButton = view.findViewById(R.id.event_widget_login_button);
        mLoginButton.setOnClickListener(this);

        mViewMarketsTitle = view.findViewById(R.id.event_control_view_markets);
        mViewMarketsArrow = view.findViewById(R.id.event_control_view_markets_arrow);
        // The view-markets link starts hidden; the presenter can show it later through
        // setViewMarketsVisibility.
        setViewMarketsVisibility(false);

        initGestureDetectorView(view);
        initMinimizedView(view);
        initControls(view);

        mWidgetsViewContainer = view.findViewById(R.id.widget_view_container);
        // A top-left pivot makes the scale animations shrink the widget toward its top-left
        // corner, next to the scoreboard whose left margin updateMarginForMinimizedState sets.
        mWidgetsViewContainer.setPivotX(0);
        mWidgetsViewContainer.setPivotY(0);

        // The widget type comes from the "EventVideoStreamType" argument, used as an index into
        // Type.values(); a missing argument gives index 0, the first declared type. initWidgetSize
        // reads the same argument, so the height always matches the view created here.
        mCurrentView = createWidgetView(AbsEventWidgetsPresenter.Type.values()[getIntArgument("EventVideoStreamType", 0)]);

        // Applies the expanded size to the controls, the message container and, for video, the
        // widget container; it needs mCurrentView, which is set just above.
        updateViewSize(mWidth, mHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed again in onPause, so keyboard openings reach
        // the presenter only while the fragment is in the foreground.
        KeyboardManager.getInstance().addKeyboardListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardManager.getInstance().removeKeyboardListener(this);
    }

    /**
     * Applies getCurrentHeight to the root. It is called when a widget is shown and before the
     * enter animation, so the root matches the slot that the content margin opens.
     */
    private void updateRootViewSize() {
        ((ViewGroup.MarginLayoutParams) mRootView.getLayoutParams()).height = getCurrentHeight();
        mRootView.requestLayout();
    }

    private void initWidgetSize() {
        // getWidth returns the container's laid-out width; if the container has not been laid out
        // yet the result is 0, and every height derived here is 0 as well.
        View container = getActivity().findViewById(R.id.layer_event_widgets_container);
        mWidth = container.getWidth();
        // Example: a display 1920 px tall gives 1920 * 12 / 100 = 230 px.
        mHeightMinimized = getHeightFromPercent(12);
        mHeight = getWidgetHeightByType(AbsEventWidgetsPresenter.Type.values()[getIntArgument("EventVideoStreamType", 0)]);
    }

    /**
     * Converts mWidth to a height using a fixed aspect ratio per type, and any other type falls
     * back to the video ratio. Example with mWidth = 1080: video 1080 / 1.777 = 607, web content
     * 1080 / 1.2455 = 867, visualization 1080 / 1.615 = 668, each truncated by the int cast.
     */
    private int getWidgetHeightByType(AbsEventWidgetsPresenter.Type type) {
        switch (type) {
            case VIDEO:
                return (int) (mWidth / 1.777F);
            case WEB_CONTENT:
                return (int) (mWidth / 1.2455F);
            case VISUALIZATION:
                return (int) (mWidth / 1.615F);
            default:
                return (int) (mWidth / 1.777F);
        }
    }

    @Override
    public void onDetach() {
        // The presenter is told before super.onDetach runs, while the fragment is still attached.
        mPresenter.onViewDetached(this);
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a landscape flag is passed on, so every other orientation value counts as portrait.
        mPresenter.onOrientationChanged(this, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Sizes the minimized strip and its buttons to mHeightMinimized, hides the buttons until
     * setMinControlsVisible shows them, and binds the two scoreboard rows. The scoreboard
     * container must have at least two children, each with participant and score views, because
     * the first two children are read by index.
     */
    private void initMinimizedView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeightMinimized);
        mMinControlsContainer = view.findViewById(R.id.event_minimized_controls_container);
        mMinControlsContainer.setLayoutParams(params);
        mMinControlsButtons = view.findViewById(R.id.event_minimized_controls_buttons);
        mMinControlsButtons.getLayoutParams().height = mHeightMinimized;
        mMinControlsButtons.requestLayout();
        mMinControlsButtons.setVisibility(View.GONE);

        mScoreboardContainer = (ViewGroup) view.findViewById(R.id.viz_scoreboard_container);
        // Tapping the scoreboard opens the event page through the same path as the title; see
        // onViewClick.
        mScoreboardContainer.setOnClickListener(this);
        View pair1 = mScoreboardContainer.getChildAt(0);
        View pair2 = mScoreboardContainer.getChildAt(1);
        mParticipant1 = (TextView) pair1.findViewById(R.id.viz_scoreboard_participant);
        mParticipant1Score = (TextView) pair1.findViewById(R.id.viz_scoreboard_score);
        mParticipant2 = (TextView) pair2.findViewById(R.id.viz_scoreboard_participant);
        mParticipant2Score = (TextView) pair2.findViewById(R.id.viz_scoreboard_score);
        mTime = (PeriodTimerView) view.findViewById(R.id.viz_time_view);

        updateMarginForMinimizedState();
    }

    /**
     * Binds the expanded-state controls. The single minimize and maximize fields point at ids that
     * are also in the button arrays: updateControlsState toggles these fields by visibility, while
     * clicks are resolved through the arrays.
     */
    private void initControls(View view) {
        mControls = view.findViewById(R.id.event_controls_container);

        view.findViewById(R.id.event_control_view_markets).setOnClickListener(this);

        mTitle = (TextView) view.findViewById(R.id.event_control_title);
        mTitle.setOnClickListener(this);

        mTopHorizontalPanel = view.findViewById(R.id.web_content_view_horizontal_control);
        mRightVerticalPanel = view.findViewById(R.id.web_content_view_vertical_control);

        mMinimizeButton = view.findViewById(R.id.event_control_minimize);
        mMaximizeButton = view.findViewById(R.id.event_control_maximize);

        mVerticalPanelMinimizeButton = mRightVerticalPanel.findViewById(R.id.event_control_minimize_vertical);
        mVerticalPanelMaximizeButton = mRightVerticalPanel.findViewById(R.id.event_control_maximize_vertical);

        mCloseButtons = initControlButtons(view, getCloseButtonsId());
        mPinButtons = initControlButtons(view, getPinButtonsId());
        mMinimizeButtons = initControlButtons(view, getMinimizeButtonsId());
        mMaximizeButtons = initControlButtons(view, getMaximizeButtonsId());
        mSoundControlButtons = initControlButtons(view, getSoundButtonsId());
        mFullScreenControlButtons = initControlButtons(view, getFullScreenButtonsId());
    }

    /**
     * Looks up each id under the given view, registers this fragment as its click listener and
     * returns the buttons in id order. Every id must name a TextView in the layout, or the cast or
     * the setOnClickListener call fails.
     */
    private TextView[] initControlButtons(View view, int[] ids) {
        TextView[] textView = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            TextView item = (TextView) view.findViewById(ids[i]);
            item.setOnClickListener(this);
            textView[i] = item;
        }
        return textView;
    }

    /**
     * The id sets returned by these six methods do not overlap, so the order of checks in
     * onViewClick does not change which action a button triggers.
     */
    private int[] getCloseButtonsId() {
        return new int[]{R.id.event_control_close, R.id.event_minimized_close, R.id.event_control_close_horizontal, R.id.event_control_close_vertical};
    }

    private int[] getPinButtonsId() {
        return new int[]{R.id.event_control_pin, R.id.event_control_minimized_pin_button, R.id.event_control_pin_horizontal, R.id.event_control_pin_vertical};
    }

    private int[] getMinimizeButtonsId() {
        return new int[]{R.id.event_control_minimize, R.id.event_control_minimize_horizontal, R.id.event_control_minimize_vertical};
    }

    private int[] getMaximizeButtonsId() {
        return new int[]{R.id.event_maximize_button, R.id.event_control_maximize, R.id.event_control_maximize_vertical};
    }

    private int[] getFullScreenButtonsId() {
        return new int[]{R.id.event_control_full_screen, R.id.event_control_minimized_full_screen, R.id.event_control_full_screen_horizontal, R.id.event_control_full_screen_vertical};
    }

    private int[] getSoundButtonsId() {
        return new int[]{R.id.event_control_sound, R.id.event_control_minimized_sound};
    }

    /**
     * Routes swipes and taps over the widget to the presenter. Horizontal swipes are reported as
     * not handled. Up, down and single tap are handled. Double tap passes the current widget type
     * but is still reported as not handled.
     */
    private void initGestureDetectorView(View view) {
        mGestureDetector = (GestureDetectorLayout) view.findViewById(R.id.event_gesture_detector_layout);
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new CustomGestureListener() {
            @Override
            public boolean onSwipeLeft() {
                return false;
            }

            @Override
            public boolean onSwipeRight() {
                return false;
            }

            @Override
            public boolean onSwipeUp() {
                mPresenter.onSwipeUp(EventWidgetsFragment.this);
                return true;
            }

            @Override
            public boolean onSwipeDown() {
                mPresenter.onSwipeDown(EventWidgetsFragment.this);
                return true;
            }

            @Override
            public boolean onSingleTap() {
                mPresenter.onSingleTap(EventWidgetsFragment.this);
                return true;
            }

            @Override
            public boolean onDoubleTap() {
                mPresenter.onDoubleTap(EventWidgetsFragment.this, mCurrentView.getType());
                return false;
            }
        });
        // The touch listener returns the negation of the detector's result: an event the detector
        // handled is reported as not consumed, and an event it ignored is reported as consumed.
        mGestureDetector.setOnTouchListener((gv, event) -> !gestureDetector.onTouchEvent(event));
        mGestureDetector.setGestureDetector(gestureDetector);
    }

    /**
     * Always returns the expanded height; code that needs the minimized height reads
     * mHeightMinimized directly.
     */
    private int getCurrentHeight() {
        return mHeight;
    }

    /**
     * Shrinks the widget to the minimized strip. The content top margin moves to mHeightMinimized
     * at once. Without animation the sizes are applied directly. With animation, the container
     * starts translated down by the old height minus the strip height and slides to 0 while the
     * widget scales from full size to the minimized ratio. Example: mHeight 607, strip 230 and
     * ratio 1080/607 ≈ 1.779 give a width of 409, scales of about 0.379 on both axes and a
     * starting offset of 377 px.
     */
    @Override
    public void minimizeView(boolean animated) {
        // Captured before any other step, because the slide offset must start from the height the
        // panel had before this call.
        int oldHeight = mHeight;
        cancelChangeStateAnimation();
        // Clears any full-screen layout first, so the shrink always starts from the portrait root
        // size.
        portraitView();

        final int width = (int) (mHeightMinimized * getViewRatio());
        updateContentLayoutMargin(mHeightMinimized);

        final float scaleX = (float) width / mWidth;
        final float scaleY = (float) mHeightMinimized / mHeight;
        // The container's top margin is already the strip height, so starting at this offset keeps
        // the content where it was on screen until the animation moves it up.
        final int translationByY = oldHeight - mHeightMinimized;

        if (!animated) {
            // Without animation, only web content is scaled here; the other types get only the
            // resize below.
            if (mCurrentView.getType() == AbsEventWidgetsPresenter.Type.WEB_CONTENT) {
                mWidgetsViewContainer.setScaleX(scaleX);
                mWidgetsViewContainer.setScaleY(scaleY);
            }
            updateViewSize(width, mHeightMinimized);
            updateMarginForMinimizedState();
            return;
        }

        final View container = getContainerView();
        final View footer = getFooterView();
        final View menu = getBottomMenuView();
        final View divider = getBottomMenuDividerView();
        // The bet slip layer is looked up on the activity, not inside this fragment's view.
        final View betslip = getActivity().findViewById(R.id.layer_3_container);

        mChangeStateAnimator = new AnimatorSet();

        ObjectAnimator translationY = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, translationByY, 0);

        mChangeStateAnimator.playTogether(
                ObjectAnimator.ofFloat(mWidgetsViewContainer, View.SCALE_X, 1, scaleX),
                ObjectAnimator.ofFloat(mWidgetsViewContainer, View.SCALE_Y, 1, scaleY),
                translationY);
        mChangeStateAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        // Uses half of the fragment animation duration, like the other state changes and the
        // minimized exit.
        mChangeStateAnimator.setDuration((getFragmentAnimationDuration() / 2));

        // The bottom views get the negated value, so they move opposite to the content container
        // while the animation runs.
        translationY.addUpdateListener(animation -> {
            float translation = -(Float) animation.getAnimatedValue();
            footer.setTranslationY(translation);
            menu.setTranslationY(translation);
            divider.setTranslationY(translation);
            betslip.setTranslationY(translation);
        });

        mChangeStateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Tells the presenter that a state change has started; onChangeAnimatorFinished
                // marks its end.
                mPresenter.onChangeStateAnimatorStarted(EventWidgetsFragment.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The counter-translation is cleared because the final positions come from margins
                // and sizes, not from translations.
                footer.setTranslationY(0);
                menu.setTranslationY(0);
                divider.setTranslationY(0);
                betslip.setTranslationY(0);

                // Video drops its scale because it is actually resized below; the other types keep
                // the scale the animation left, which matches what checkMinimizedState applies.
                if (mCurrentView.getType() == AbsEventWidgetsPresenter.Type.VIDEO) {
                    mWidgetsViewContainer.setScaleX(1);
                    mWidgetsViewContainer.setScaleY(1);
                }
                updateViewSize(width, mHeightMinimized);
                updateMarginForMinimizedState();
                mPresenter.onChangeAnimatorFinished(EventWidgetsFragment.this);
                // Cleared so the field again shows that no state animation is running.
                mChangeStateAnimator = null;
            }
        });

        mChangeStateAnimator.start();
    }

    /**
     * Grows the widget back to mWidth by mHeight. The widget is resized first. With animation, it
     * is then scaled from the minimized ratio back to 1 while the content container, whose margin
     * is held at the strip height, slides down by mHeight minus the strip height. At the end the
     * margin is set to the full height and all translations are cleared. Example with 607 and 230:
     * the container moves from 0 to 377 px.
     */
    @Override
    public void maximizeView(boolean animated) {
        // The expanded height that the content margin must end at.
        int oldTopMargin = getCurrentHeight();
        cancelChangeStateAnimation();
        portraitView();
        // The margin starts at the strip height so that the slide begins where the minimized
        // layout left the content.
        updateContentLayoutMargin(mHeightMinimized);

        updateViewSize(mWidth, mHeight);
        if (!animated) {
            // Without animation the margin goes straight to the full height and the scale is
            // reset.
            updateContentLayoutMargin(oldTopMargin);
            mWidgetsViewContainer.setScaleX(1);
            mWidgetsViewContainer.setScaleY(1);
            return;
        }

        // The same scales that minimizeView reaches, used here as start values.
        final float scaleX = (mHeightMinimized * getViewRatio()) / mWidth;
        final float scaleY = (float) mHeightMinimized / mHeight;
        final int translationByY = oldTopMargin - mHeightMinimized;

        final View container = getContainerView();
        final View footer = getFooterView();
        final View menu = getBottomMenuView();
        final View divider = getBottomMenuDividerView();
        final View betslip = getActivity().findViewById(R.id.layer_3_container);

        mChangeStateAnimator = new AnimatorSet();

        ObjectAnimator translationY = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0, translationByY);

        mChangeStateAnimator.playTogether(
                ObjectAnimator.ofFloat(mWidgetsViewContainer, View.SCALE_X, scaleX, 1),
                ObjectAnimator.ofFloat(mWidgetsViewContainer, View.SCALE_Y, scaleY, 1),
                translationY);
        mChangeStateAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        mChangeStateAnimator.setDuration((getFragmentAnimationDuration() / 2));

        translationY.addUpdateListener(animation -> {
            float translation = -(Float) animation.getAnimatedValue();
            footer.setTranslationY(translation);
            menu.setTranslationY(translation);
            divider.setTranslationY(translation);
            betslip.setTranslationY(translation);
        });

        mChangeStateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mPresenter.onChangeStateAnimatorStarted(EventWidgetsFragment.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                footer.setTranslationY(0);
                menu.setTranslationY(0);
                divider.setTranslationY(0);
                // Unlike in minimize, the container itself is reset here, because it ends at a
                // non-zero offset that the margin update below takes over.
                container.setTranslationY(0);
                betslip.setTranslationY(0);
                updateContentLayoutMargin(oldTopMargin);
                mPresenter.onChangeAnimatorFinished(EventWidgetsFragment.this);
                mChangeStateAnimator = null;
            }
        });

        mChangeStateAnimator.start();
    }

    /**
     * Cancelling an Animator also fires onAnimationEnd on its listeners, so the cancelled set
     * still resets translations and notifies the presenter before the new set starts.
     */
    private void cancelChangeStateAnimation() {
        if (mChangeStateAnimator != null) {
            mChangeStateAnimator.cancel();
            mChangeStateAnimator = null;
        }
    }

    /**
     * Stretches the root, the content margin and the views to the display height for landscape
     * full screen, and registers this fragment as a full-screen requester under its class name.
     * The video alignment is 5 when reverse is set and 4 otherwise, 4 being the value portraitView
     * restores. The alignment is set before the activity check, so it changes even when the rest
     * of the method returns early.
     */
    @Override
    public void fullscreenLandscapeView(boolean reverse) {
        if (getVideoView() != null) {
            getVideoView().setVideoAlignment(reverse ? 5 : 4);
        }
        FragmentActivity activity = getActivity();
        if (activity == null || activity.getWindowManager() == null) {
            return;
        }
        ActivityStateManager.getInstance().addFullScreenRequester(activity, getClass().getName());
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point fullScreenSize = new Point();
        // Only the height of the display size is used; the width stays MATCH_PARENT.
        display.getSize(fullScreenSize);
        int height = fullScreenSize.y;

        // Any scale left from a minimized state is cleared so the widget fills the screen at its
        // real size.
        mWidgetsViewContainer.setScaleX(1);
        mWidgetsViewContainer.setScaleY(1);

        mRootView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRootView.getLayoutParams().height = height;
        // Pushing the content margin down by the full height moves the page content below the
        // visible area.
        updateContentLayoutMargin(height);

        // Only web content has its container resized here; video is sized through updateViewSize,
        // and visualization through its updateSize call.
        if (mCurrentView.getType() == AbsEventWidgetsPresenter.Type.WEB_CONTENT) {
            mWidgetsViewContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mWidgetsViewContainer.getLayoutParams().height = height;
        }

        // MATCH_PARENT is passed as a width value, so every view sized in updateViewSize fills its
        // parent horizontally.
        updateViewSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Undoes full screen: restores the default video alignment, withdraws the full-screen request,
     * and puts back the web content and root heights. It does not touch the content margin;
     * minimizeView and maximizeView set the margin after calling it.
     */
    @Override
    public void portraitView() {
        if (getVideoView() != null) {
            getVideoView().setVideoAlignment(4);
        }
        ActivityStateManager.getInstance().removeFullScreenRequester(getActivity(), getClass().getName());

        if (mCurrentView.getType() == AbsEventWidgetsPresenter.Type.WEB_CONTENT) {
            mWidgetsViewContainer.getLayoutParams().width = mWidth;
            mWidgetsViewContainer.getLayoutParams().height = mHeight;
            mWidgetsViewContainer.requestLayout();
        }

        mRootView.getLayoutParams().height = getCurrentHeight();
    }

    @Override
    public void exitInstantly() {
        // Set before exit so that a later getInternalExitAnimator call returns the fade.
        mExitInstantly = true;
        exit();
    }

    /**
     * Each of these three accessors returns the current view cast to its interface only when
     * getType matches, and null otherwise, so callers must check for null.
     */
    @Override
    public IVideoView getVideoView() {
        return mCurrentView.getType() == AbsEventWidgetsPresenter.Type.VIDEO ? (IVideoView) mCurrentView : null;
    }

    @Override
    public IEventWidgetsView.IVisualizationView getVisualizationView() {
        return mCurrentView.getType() == AbsEventWidgetsPresenter.Type.VISUALIZATION ? (IEventWidgetsView.IVisualizationView) mCurrentView : null;
    }

    @Override
    public IWebContentView getWebContentView() {
        return mCurrentView.getType() == AbsEventWidgetsPresenter.Type.WEB_CONTENT ? (IWebContentView) mCurrentView : null;
    }

    @Override
    public String getCurrentEventId() {
        return mPresenter.getCurrentEventId();
    }

    @Override
    public AbsEventWidgetsPresenter.Type getWidgetType() {
        return mPresenter.getCurrentType();
    }

    /**
     * Switches to the requested type if needed and resizes the root unless in full screen, where
     * fullscreenLandscapeView already sized it to the display. It then shows the view and applies
     * the minimized scaling if the presenter is minimized.
     */
    @Override
    public void showWidgetView(AbsEventWidgetsPresenter.Type widgetViewType) {
        updateWidgetViewType(widgetViewType);
        if (mPresenter.getState() != EventWidgetsPresenter.State.FULL_SCREEN) {
            updateRootViewSize();
        }
        mCurrentView.updateVisibility(true);
        checkMinimizedState(widgetViewType);
    }

    @Override
    public EventWidgetsPresenter.State getWidgetState() {
        return mPresenter.getState();
    }

    /**
     * Builds a new widget only when none exists or the type differs. The old widget is hidden but
     * stays in the layout, since each type has its own container. createWidgetView returns null
     * for a type it does not handle.
     */
    @Override
    public void updateWidgetViewType(AbsEventWidgetsPresenter.Type widgetViewType) {
        if (mCurrentView == null) {
            mCurrentView = createWidgetView(widgetViewType);
        } else if (mCurrentView.getType() != widgetViewType) {
            mCurrentView.updateVisibility(false);
            mCurrentView = createWidgetView(widgetViewType);
        }
    }

    @Override
    public void hideWidgetView(EventWidgetsPresenter.UIElement triggersBy) {
        // Closing goes through the presenter together with the element that triggered it, so the
        // presenter decides whether and how the panel exits.
        mPresenter.closeVideoView(this, triggersBy);
    }

    @Override
    public void setParticipantsHeaderTitle(String title) {
        // The incoming title separates participants with a pipe; for example, "Home|Away" becomes
        // "Home vs Away".
        String formatted = title.replace("|", " vs ");
        mTitle.setText(formatted);
    }

    /**
     * Fills the minimized scoreboard for three cases. Pair games show both names, the scores when
     * available, and the period timer. Animal racing with horse data shows the racetrack and the
     * formatted race time. Anything else shows one line with the participant string or the event
     * name. A null event leaves the previous content in place.
     */
    @Override
    public void updateMinimizeScoreboard(Event event) {
        if (event == null) {
            return;
        }

        if (event.isPairGame()) {
            // Pair games need at least two participants. Only the first two are read, and next
            // throws when there are fewer.
            Iterator<Participant> participants = event.getParticipants();
            Participant participant1 = participants.next();
            Participant participant2 = participants.next();
            // The second row may have been hidden by the single-line branch on an earlier call, so
            // it is made visible again.
            mParticipant2.setVisibility(View.VISIBLE);
            mParticipant1.setText(participant1.getName());
            mParticipant2.setText(participant2.getName());
            Scoreboard scoreboard = event.getScoreboard();
            boolean scoreboardRemoved = (scoreboard != null && scoreboard.isRemoved());
            // Scores show only while in play with a scoreboard not marked as removed; a null
            // scoreboard counts as not removed.
            boolean scoreboardVisible = (event.inPlay() && !scoreboardRemoved);
            mParticipant1Score.setVisibility(scoreboardVisible ? View.VISIBLE : View.GONE);
            mParticipant2Score.setVisibility(scoreboardVisible ? View.VISIBLE : View.GONE);
            String[] scores = null;
            if (scoreboard instanceof GeneralPairGameScoreboard) {
                scores = ((GeneralPairGameScoreboard) scoreboard).getMEVScores();
            }
            // Only GeneralPairGameScoreboard supplies scores, so any other or missing scoreboard
            // hides both score views even in play. The array must have at least two entries.
            if (scores != null) {
                mParticipant1Score.setText(scores[0]);
                mParticipant2Score.setText(scores[1]);
            } else {
                mParticipant1Score.setVisibility(View.GONE);
                mParticipant2Score.setVisibility(View.GONE);
            }
            mTime.setText(event.getSEVPeriodString(ClientContext.getInstance()), event);
        } else {
            if (event.getSport().isAnimalRacing && event.getHorseData() != null) {
                mParticipant2.setVisibility(View.VISIBLE);
                mParticipant1.setText(event.getHorseData().getRacetrackName());
                mParticipant2.setText(HorseRacingDataFormatter.formatRaceHourName(event));
                mParticipant1Score.setVisibility(View.GONE);
                mParticipant2Score.setVisibility(View.GONE);
            } else {
                // Falls back to the event name when the participant string is null or empty.
                String eventName = Strings.isNullOrEmpty(event.getParticipantString()) ? event.getName() : event.getParticipantString();
                mParticipant1.setText(eventName);
                mParticipant1Score.setVisibility(View.GONE);
                mParticipant2.setVisibility(View.GONE);
                mParticipant2Score.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isPinned() {
        return mPresenter.isPinned();
    }

    @Override
    public void onSevEventChanged(@Nullable String eventId) {
        mPresenter.onSevEventChanged(eventId);
    }

    @Override
    public void onWidgetEventChanged(@Nullable String eventId, Sports sports) {
        mPresenter.onWidgetEventChanged(eventId, sports);
    }

    /**
     * Adds or removes this fragment as a rotation requester under its class name; with no attached
     * activity nothing happens.
     */
    @Override
    public void setRotationAvailable(boolean available) {
        if (getActivity() != null) {
            String tag = getClass().getName();
            if (available) {
                ActivityStateManager.getInstance().addRotationRequester(getActivity(), tag);
            } else {
                ActivityStateManager.getInstance().removeRotationRequester(getActivity(), tag);
            }
        }
    }

    @Override
    public boolean isAutoRotateEnabled() {
        // Reads the system auto-rotate setting, treating a missing value as 0. Only 1 counts as
        // enabled, and a detached fragment reports false.
        return getActivity() != null && Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    public void rotateToLandscape() {
        ActivityStateManager.getInstance().rotateToLandscape(getActivity());
    }

    @Override
    public void addEventChangeListener(AbsEventWidgetsPresenter.OnChangeListener listener) {
        mPresenter.addListener(listener);
    }

    @Override
    public void removeEventChangeListener(AbsEventWidgetsPresenter.OnChangeListener listener) {
        mPresenter.removeListener(listener);
    }

    /**
     * Acts only in the minimized state. Video is truly resized to the minimized width and height
     * at scale 1, while web content and visualization keep their full layout size and are scaled
     * down instead. Example: mWidth 1080, mHeight 607 and strip 230 give a width of 409 and scales
     * of about 0.379 on both axes.
     */
    private void checkMinimizedState(AbsEventWidgetsPresenter.Type widgetViewType) {
        int minimizedWidth = (int) (mHeightMinimized * getViewRatio());
        if (mPresenter.getState() == EventWidgetsPresenter.State.MINIMIZED) {

            switch (widgetViewType) {
                case VIDEO:
                    mWidgetsViewContainer.setScaleX(1);
                    mWidgetsViewContainer.setScaleY(1);
                    updateViewSize(minimizedWidth, mHeightMinimized);
                    break;

                case WEB_CONTENT:
                case VISUALIZATION:
                    mWidgetsViewContainer.setScaleX(minimizedWidth / (float) mWidth);
                    mWidgetsViewContainer.setScaleY(mHeightMinimized / (float) mHeight);

                    mWidgetsViewContainer.getLayoutParams().width = mWidth;
                    mWidgetsViewContainer.getLayoutParams().height = mHeight;
                    mWidgetsViewContainer.requestLayout();
                    break;
            }
            updateMarginForMinimizedState();
        }
    }

    /**
     * Places the scoreboard to the right of the minimized widget, at the minimized width plus 10
     * dp. Example: a width of about 409.2 px plus 10 dp at 3x density gives 439 px. Only the
     * params field is changed, so the new margin shows at the next layout pass.
     */
    private void updateMarginForMinimizedState() {
        RelativeLayout.LayoutParams scoreboardParams = (RelativeLayout.LayoutParams) mScoreboardContainer.getLayoutParams();
        scoreboardParams.leftMargin = (int) (mHeightMinimized * getViewRatio() + UiTools.getPixelForDp(getActivity(), 10));
    }

    @Override
    public boolean onActivityBackPressed() {
        // Back handling is left entirely to the presenter, and its result is returned unchanged.
        return mPresenter.onActivityBackPressed(this);
    }

    @Override
    public boolean exit() {
        // When the presenter reports that it handled the exit trigger, false is returned and the
        // base exit is skipped.
        if (mPresenter.onExitTriggered(this)) {
            return false;
        }
        return super.exit();
    }

    /**
     * Runs when exit begins. A running enter slide is cancelled, and its end listener still runs
     * on cancel, so the margin and DEFAULT state are still applied. Rotation is then turned off in
     * both the presenter and the activity state manager, and playback stops if the video widget is
     * active.
     */
    @Override
    void onStartExit() {
        super.onStartExit();

        if (enterAnimator != null && enterAnimator.isRunning()) {
            enterAnimator.cancel();
        }
        mPresenter.setRotationAvailable(this, false, 0);
        setRotationAvailable(false);
        if (mCurrentView.getType() == AbsEventWidgetsPresenter.Type.VIDEO) {
            ((VideoView) mCurrentView).stopVideoPlayback();
        }
    }

    /**
     * Fixed ids are matched first; any other id is looked up in the button arrays, starting with
     * close. View markets both opens the event page and reports the action to the presenter.
     */
    @Override
    public void onViewClick(final View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.event_control_view_markets:
                mPresenter.openSEV(this);
                mPresenter.onVideoViewMarkets();
                break;
            case R.id.event_control_title:
            case R.id.viz_scoreboard_container:
                mPresenter.openSEV(this);
                break;
            case R.id.event_widget_switch_button:
                mPresenter.onSwitchButtonClicked();
                break;
            case R.id.event_widget_login_button:
                mPresenter.onVideoLoginButtonClick(this);
                break;
            default:
                if (isContains(mCloseButtons, view.getId())) {
                    hideWidgetView(EventWidgetsPresenter.UIElement.STREAM);
                } else if (isContains(mSoundControlButtons, view.getId())) {
                    mPresenter.onSoundControlClicked();
                } else if (isContains(mMinimizeButtons, view.getId())) {
                    mPresenter.onMinimizeButtonClicked(this);
                } else if (isContains(mFullScreenControlButtons, view.getId())) {
                    mPresenter.onFullScreenButtonClicked(this);
                } else if (isContains(mPinButtons, view.getId())) {
                    mPresenter.onPinButtonClicked();
                } else if (isContains(mMaximizeButtons, view.getId())) {
                    mPresenter.onMaximizeButtonClicked(this);
                }
                break;
        }
    }

    /**
     * Linear search of one button array by view id.
     */
    private boolean isContains(TextView[] textViews, int id) {
        for (TextView current : textViews) {
            if (current.getId() == id) return true;
        }
        return false;
    }

    /**
     * The label and its arrow always follow the same flag.
     */
    @Override
    public void setViewMarketsVisibility(boolean show) {
        mViewMarketsTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        mViewMarketsArrow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the slide-in. The root takes the expanded height, then the content container moves
     * down from 0 to that height while the bottom views move the opposite way. At the end the
     * margin replaces the translation, and the presenter is set to DEFAULT with false as the last
     * argument. The instance is kept so onStartExit can cancel it.
     */
    @Override
    Animator getEnterAnimator() {
        final View container = getContainerView();
        final View footer = getFooterView();
        final View menu = getBottomMenuView();
        final View divider = getBottomMenuDividerView();
        final View betslip = getActivity().findViewById(R.id.layer_3_container);

        updateRootViewSize();

        enterAnimator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0, getCurrentHeight());
        enterAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        enterAnimator.setDuration(getFragmentAnimationDuration());

        enterAnimator.addUpdateListener(animation -> {
            float translation = -(Float) animation.getAnimatedValue();
            footer.setTranslationY(translation);
            menu.setTranslationY(translation);
            divider.setTranslationY(translation);
            betslip.setTranslationY(translation);
        });

        enterAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateContentLayoutMargin(getCurrentHeight());
                container.setTranslationY(0);
                footer.setTranslationY(0);
                menu.setTranslationY(0);
                divider.setTranslationY(0);
                betslip.setTranslationY(0);
                mPresenter.updateUIWithState(EventWidgetsFragment.this, EventWidgetsPresenter.State.DEFAULT, false);
            }
        });

        return enterAnimator;
    }

    /**
     * Builds the slide-out. With mExitInstantly set, the margin drops to 0 and the root simply
     * fades out. Otherwise the margin also drops to 0 at once, and the container starts offset by
     * the panel height (the strip or the full height) and slides to 0; the minimized case uses
     * half the duration.
     */
    @Override
    Animator getInternalExitAnimator() {
        if (mExitInstantly) {
            updateContentLayoutMargin(0);
            return ObjectAnimator.ofFloat(mRootView, View.ALPHA, 1, 0);
        }

        final View container = getContainerView();
        final View footer = getFooterView();
        final View menu = getBottomMenuView();
        final View divider = getBottomMenuDividerView();
        final View betslip = getActivity().findViewById(R.id.layer_3_container);

        int height;
        long duration;
        if (mPresenter.getState() == EventWidgetsPresenter.State.MINIMIZED) {
            height = mHeightMinimized;
            duration = getFragmentAnimationDuration() / 2;
        } else {
            height = mHeight;
            duration = getFragmentAnimationDuration();
        }

        // Setting the margin to 0 while the translation starts at the panel height keeps the
        // content where it was on the first frame.
        updateContentLayoutMargin(0);

        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, height, 0);
        animator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        animator.setDuration(duration);

        animator.addUpdateListener(animation -> {
            float translation = -(Float) animation.getAnimatedValue();
            footer.setTranslationY(translation);
            menu.setTranslationY(translation);
            divider.setTranslationY(translation);
            betslip.setTranslationY(translation);
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                footer.setTranslationY(0);
                menu.setTranslationY(0);
                divider.setTranslationY(0);
                betslip.setTranslationY(0);
            }
        });

        return animator;
    }

    /**
     * Sets the content container's top margin, which is the space the widget panel takes above the
     * page; a detached fragment leaves it unchanged.
     */
    private void updateContentLayoutMargin(int height) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getContainerView().getLayoutParams();
        param.topMargin = height;
        getContainerView().requestLayout();
    }

    /**
     * Reads the current top margin so that adjustWidgetHeightToDefault can skip a layout request
     * when the margin already matches.
     */
    private int getContentMargin() {
        return ((FrameLayout.LayoutParams) getContainerView().getLayoutParams()).topMargin;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        mControls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGestureDetectorVisible(boolean visible) {
        mGestureDetector.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSoundControlVisible(boolean visible) {
        for (TextView textView : mSoundControlButtons) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the icon on every sound button and passes the flag to the video. The current widget
     * must be a VideoView, or the cast fails.
     */
    @Override
    public void updateSoundControl(boolean enabled) {
        int iconId = enabled ? R.string.gs_icon_unmute : R.string.gs_icon_mute;
        for (TextView textView : mSoundControlButtons) {
            textView.setText(iconId);
        }
        ((VideoView) mCurrentView).setSoundEnabled(enabled);
    }

    /**
     * The strip buttons and their container are always shown or hidden together.
     */
    @Override
    public void setMinControlsVisible(boolean visible) {
        mMinControlsButtons.setVisibility(visible ? View.VISIBLE : View.GONE);
        mMinControlsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFullScreenControlVisible(boolean visible) {
        for (TextView textView : mFullScreenControlButtons) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates control icons and panels after a state change, and the full-screen icon shows
     * collapse while in full screen. Web content uses a top panel only in DEFAULT and a right
     * panel only in full screen, where minimize or maximize depends on the state before full
     * screen. Other types use the expanded-panel buttons. Example: FULL_SCREEN entered from
     * MINIMIZED shows maximize.
     */
    @Override
    public void updateControlsState(EventWidgetsPresenter.State newState, EventWidgetsPresenter.State previousState, AbsEventWidgetsPresenter.Type widgetViewType) {
        boolean fullScreenState = newState == EventWidgetsPresenter.State.FULL_SCREEN;
        boolean isWebContent = widgetViewType == AbsEventWidgetsPresenter.Type.WEB_CONTENT;
        int iconId = fullScreenState ? R.string.gs_icon_full_screen_collapse : R.string.gs_icon_full_screen;
        for (TextView textView : mFullScreenControlButtons) {
            textView.setText(iconId);
        }

        boolean horizontalPanelVisible = (newState == EventWidgetsPresenter.State.DEFAULT && isWebContent);
        mTopHorizontalPanel.setVisibility(horizontalPanelVisible ? View.VISIBLE : View.GONE);

        if (isWebContent) {
            mRightVerticalPanel.setVisibility(fullScreenState ? View.VISIBLE : View.GONE);

            mVerticalPanelMinimizeButton.setVisibility(previousState == EventWidgetsPresenter.State.DEFAULT ? View.VISIBLE : View.GONE);
            mVerticalPanelMaximizeButton.setVisibility(previousState == EventWidgetsPresenter.State.DEFAULT ? View.GONE : View.VISIBLE);

            WebContentView view = (WebContentView) mCurrentView;
            view.updateScreenOrientation(newState);
        } else {
            // In full screen the previous state decides, so the button offers a way back to what
            // was shown before.
            EventWidgetsPresenter.State state = fullScreenState ? previousState : newState;
            mMinimizeButton.setVisibility(state == EventWidgetsPresenter.State.DEFAULT ? View.VISIBLE : View.GONE);
            mMaximizeButton.setVisibility(state == EventWidgetsPresenter.State.DEFAULT ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the no-content message, and rotation and the full-screen controls are always turned
     * off. The switch button appears only when there is a widget to switch to and the error is not
     * NO_AUTHORIZED. The login button appears only for NO_AUTHORIZED coming from video or web
     * content. A null fromWidget leaves the icon, message and switch icon as they were.
     */
    @Override
    public void showWidgetErrorMessage(AbsEventWidgetsPresenter.Type fromWidget, AbsEventWidgetsPresenter.Type toWidget, EventWidgetsPresenter.VideoErrorType errorType) {
        mPresenter.setRotationAvailable(this, false, 0);
        setRotationAvailable(false);
        setFullScreenControlVisible(false);
        mNoContentContainer.setVisibility(View.VISIBLE);
        mNoContentSwitchButton.setVisibility(toWidget != null && errorType != EventWidgetsPresenter.VideoErrorType.NO_AUTHORIZED ? View.VISIBLE : View.GONE);

        if (errorType == EventWidgetsPresenter.VideoErrorType.NO_STREAM_AVAILABLE
                || errorType == EventWidgetsPresenter.VideoErrorType.NO_VISUALISATION_AVAILABLE) {
            mPresenter.hideControls();
            mLoginButton.setVisibility(View.GONE);
        }

        if (fromWidget != null) {
            switch (fromWidget) {
                case VIDEO:
                case WEB_CONTENT:
                    mNoContentSwitchIcon.setText(R.string.gs_icon_vis_unselected);
                    mNoContentIcon.setVisibility(errorType == EventWidgetsPresenter.VideoErrorType.NO_AUTHORIZED ? View.INVISIBLE : View.VISIBLE);
                    mNoContentMessage.setText(getMessageByVideoErrorType(errorType));
                    // LinkMovementMethod lets the ClickableSpan in the not-enough-money message
                    // receive taps, and the transparent highlight hides the tap background.
                    mNoContentMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    mNoContentMessage.setHighlightColor(Color.TRANSPARENT);
                    mLoginButton.setVisibility(errorType == EventWidgetsPresenter.VideoErrorType.NO_AUTHORIZED ? View.VISIBLE : View.GONE);
                    break;

                case VISUALIZATION:
                    mNoContentMessage.setText(R.string.no_visualization_avaialble);
                    mNoContentSwitchIcon.setText(R.string.gs_icon_play);
                    mNoContentIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void hideContentNotAvailable() {
        mNoContentContainer.setVisibility(View.GONE);
    }

    /**
     * Maps each error type to a string resource, with TECHNICAL_ERROR and any unlisted type
     * sharing the technical error text. Only NOT_ENOUGH_MONEY gets spans.
     */
    private Spannable getMessageByVideoErrorType(EventWidgetsPresenter.VideoErrorType errorType) {
        final Resources res = mWidgetsViewContainer.getResources();
        switch (errorType) {

            case NO_AUTHORIZED:
                return new SpannableString(res.getString(R.string.video_please_log_in));

            case NO_STREAM_AVAILABLE:
                return new SpannableString(res.getString(R.string.video_no_stream_available));

            case NO_VISUALISATION_AVAILABLE:
                return new SpannableString(res.getString(R.string.no_visualization_avaialble));

            case NO_VIDEO_AVAILABLE:
                return new SpannableString(res.getString(R.string.video_not_available));

            case NOT_ENOUGH_MONEY:
                String errorNotEnoughMoney = res.getString(R.string.video_not_enough_money) + "\n" + res.getString(R.string.video_not_enough_money_description);
                String spanneableString = res.getString(R.string.video_not_enough_money_underline_text);
                // The underline text must appear in the combined message; if indexOf returns -1,
                // the span range is invalid and setSpan throws.
                int startSpan = errorNotEnoughMoney.indexOf(spanneableString);
                int endSpan = startSpan + spanneableString.length();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mPresenter.onContactUsClick();
                    }

                    // Overriding without calling super sets only the colour and drops the default
                    // link underline, so the underline comes only from the UnderlineSpan on the
                    // sub-range.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(res.getColor(R.color.text_colour11));
                    }
                };
                Spannable spannable = new SpannableString(errorNotEnoughMoney);
                // The click span covers the whole message, so a tap anywhere on it reaches
                // onContactUsClick, while only the substring is underlined.
                spannable.setSpan(clickableSpan, 0, errorNotEnoughMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), startSpan, endSpan, 0);

                return spannable;

            case TECHNICAL_ERROR:
                return new SpannableString(res.getString(R.string.video_technical_error));

            case COUNTRY_BLOCKED:
                return new SpannableString(res.getString(R.string.video_forbidden_by_location));

            case VIDEO_EMPTY_STREAM:
                return new SpannableString(res.getString(R.string.video_empty_stream));

            case QUALIFYING_BET_NOT_PLACED:
                return new SpannableString(res.getString(R.string.video_bet_one_or_more));

            case USAGE_LIMITS_BREACHED:
                return new SpannableString(res.getString(R.string.video_error_usage_limits_breached));

            case EVENT_NOT_STARTED:
                return new SpannableString(res.getString(R.string.video_error_event_not_started));

            case EVENT_OVER:
                return new SpannableString(res.getString(R.string.video_error_event_over));

            case GENERIC_ERROR:
                return new SpannableString(res.getString(R.string.video_error_generic_error));

            default:
                return new SpannableString(res.getString(R.string.video_technical_error));
        }
    }

    @Override
    public void openContactUs() {
        getFullNavigation().openContactUsDialog();
    }

    @Override
    public void updatePinButton(boolean pinned) {
        int iconId = pinned ? R.string.gs_icon_pin_selected : R.string.gs_icon_pin;
        for (TextView item : mPinButtons) {
            item.setText(iconId);
        }
    }

    /**
     * Recomputes mHeight as mWidth * widthOnTheFly / heightOnTheFly in integer arithmetic,
     * multiplying first, and ignores zero or negative inputs. Only a changed height re-applies the
     * given state without animation. Example: mWidth 1080 with 4 and 3 gives 1440.
     */
    @Override
    public void adjustWidgetHeight(int widthOnTheFly, int heightOnTheFly, EventWidgetsPresenter.State state) {
        if (widthOnTheFly > 0 && heightOnTheFly > 0) {
            int height = mWidth * widthOnTheFly / heightOnTheFly;
            if (height != mHeight) {
                mHeight = height;
                if (state == EventWidgetsPresenter.State.MINIMIZED) {
                    minimizeView(false);
                } else {
                    maximizeView(false);
                }
            }
        }
    }

    /**
     * Restores the per-type height and re-applies the state without animation when mHeight or the
     * widget container's layout height differs from it. The minimized state is also rescaled,
     * while the expanded state resizes the container directly. The content margin is then made to
     * match the presenter's state, which may differ from the state argument.
     */
    @Override
    public void adjustWidgetHeightToDefault(AbsEventWidgetsPresenter.Type widgetViewType, EventWidgetsPresenter.State state) {
        int defaultHeight = getWidgetHeightByType(widgetViewType);

        if (defaultHeight != mHeight || defaultHeight != mWidgetsViewContainer.getLayoutParams().height) {
            mHeight = defaultHeight;

            if (state == EventWidgetsPresenter.State.MINIMIZED) {
                minimizeView(false);
                checkMinimizedState(widgetViewType);
            } else {
                maximizeView(false);
                mWidgetsViewContainer.getLayoutParams().width = mWidth;
                mWidgetsViewContainer.getLayoutParams().height = mHeight;
                mWidgetsViewContainer.requestLayout();
            }

            // The visualization receives the new height and width, in that order.
            if (widgetViewType == AbsEventWidgetsPresenter.Type.VISUALIZATION) {
                ((VisualizationView) mCurrentView).updateWidgetHeight(mHeight, mWidth);
            }
        }

        // The margin is checked separately against the presenter's state, so it is corrected even
        // when no size changed.
        if (mPresenter.getState() == EventWidgetsPresenter.State.MINIMIZED) {
            if (getContentMargin() != mHeightMinimized) {
                updateContentLayoutMargin(mHeightMinimized);
            }
        } else {
            if (getContentMargin() != getCurrentHeight()) {
                updateContentLayoutMargin(getCurrentHeight());
            }
        }
    }

    /**
     * Applies a size to the controls, the message container and, for video only, the widget
     * container. The gesture layer takes only the height, and the current widget gets updateSize.
     * The width may be MATCH_PARENT when called from fullscreenLandscapeView.
     */
    private void updateViewSize(int widgetWidth, int widgetHeight) {
        List<View> view = new ArrayList<>();
        view.add(mControls);
        view.add(mNoContentContainer);
        if (mCurrentView.getType() == AbsEventWidgetsPresenter.Type.VIDEO) {
            view.add(mWidgetsViewContainer);
        }
        for (View item : view) {
            item.getLayoutParams().height = widgetHeight;
            item.getLayoutParams().width = widgetWidth;
        }
        mGestureDetector.getLayoutParams().height = widgetHeight;

        if (mCurrentView != null) {
            mCurrentView.updateSize(widgetWidth, widgetHeight);
        }
        mRootView.requestLayout();
    }

    /**
     * Returns the given percent of the display height in pixels, using integer division; with no
     * activity or window manager it falls back to 200 dp.
     */
    private int getHeightFromPercent(int val) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        FragmentActivity activity = getActivity();
        if (activity == null || activity.getWindowManager() == null) {
            return UiTools.getPixelForDp(mRootView.getContext(), 200);
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels * val / 100;
    }

    /**
     * Width over height of the expanded widget, computed as a float to avoid integer division; the
     * minimized width is the strip height times this ratio.
     */
    private float getViewRatio() {
        return mWidth / (float) mHeight;
    }

    /**
     * Binds each type to its own container in the root view. Video and visualization also get this
     * fragment as their listener, and visualization gets its starting height and width. Unlisted
     * types give null.
     */
    private WidgetView createWidgetView(AbsEventWidgetsPresenter.Type widgetViewType) {
        switch (widgetViewType) {
            case VIDEO:
                return new VideoView(mRootView.findViewById(R.id.video_view_container), this);
            case WEB_CONTENT:
                return new WebContentView(mRootView.findViewById(R.id.web_content_view_container));
            case VISUALIZATION:
                return new VisualizationView(mRootView.findViewById(R.id.visualization_view_container), mHeight, mWidth, this);
            default:
                return null;
        }
    }

    @Override
    protected IEventWidgetsView getIView() {
        return this;
    }

    /**
     * The keyboard callbacks other than onKeyboardOpened are required by KeyboardListener but do
     * nothing here.
     */
    @Override
    public void onCancelClicked() {
    }

    @Override
    public void onDoneClicked(IKeyboardView view, BigDecimal value) {
    }

    @Override
    public void onEnteredTextChanged(String text) {
    }

    @Override
    public void onKeyboardClosed(IKeyboardView view) {
    }

    @Override
    public void onKeyboardOpened(IKeyboardView view) {
        mPresenter.onKeyboardOpened(this);
    }

    @Override
    public void onNavigationDownClicked(BigDecimal value) {
    }

    @Override
    public void onNavigationUpClicked(BigDecimal value) {
    }

    @Override
    public void onVideoInfoListener(int what, int extra) {
        // Only the rendering-start info code is forwarded, as the signal that video is playing;
        // other info codes are dropped.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mPresenter.OnVideoPlaying();
        }
    }

    @Override
    public void onVideoErrorListener(int what, int extra) {
        mPresenter.onVideoError(what, extra);
    }

    /**
     * Typed errors are shown as video errors with no widget to switch to.
     */
    @Override
    public void onVideoErrorListener(EventWidgetsPresenter.VideoErrorType type) {
        mPresenter.showError(getIView(), AbsEventWidgetsPresenter.Type.VIDEO, null, type);
    }

    @Override
    public void onVideoErrorListener(String errorMessage) {
        mPresenter.onVideoError(errorMessage);
    }

    @Override
    public void onProgressVisible(boolean show) {
        setProgressVisible(show);
    }

    @Override
    public void onNoStreamAvailable() {
        // Unlike the typed error above, this passes the presenter's switch target, so the message
        // can offer switching.
        mPresenter.showError(this, AbsEventWidgetsPresenter.Type.VIDEO, mPresenter.getSwitchType(), EventWidgetsPresenter.VideoErrorType.NO_STREAM_AVAILABLE);
    }

    /**
     * Both shown callbacks toggle the controls through the presenter.
     */
    @Override
    public void onVideoShown() {
        mPresenter.toggleControls();
    }

    @Override
    public void onVisualizationShown() {
        mPresenter.toggleControls();
    }
}
