/*
 * Walkthrough step widget combining a spotlight mask, a tooltip and two timers. addLayer starts a
 * 100 ms poll of the target location, which builds the promotion once the location holds still and
 * then stops polling. While resumed, the window's touches arrive through the dispatcher and become
 * taps: a TouchHandler detects them on interactive steps, and elsewhere the path and time from
 * down to up decide. A tap triggers the tooltip or removes the fragment. On pause the tooltip is
 * removed and tracking stops, and a 30 s timer dismisses the walkthrough if it is still paused and
 * no longer tracked; onResume cancels that timer.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class WalkthroughFragment extends BaseWidgetView implements SpotlightTouchListener, WMJsBridgeInterface.Listener, UiChangeListener {

    /**
     * Runs every 30 s after pause; cancelled by createPromotionLayout.
     */
    private Timer dismissTimer;
    /**
     * Polls the target location every 100 ms; cancelled by detachListeners.
     */
    private Timer locationTimer;
    /**
     * Count of consecutive polls with an unchanged location; reset to 0 on any move.
     */
    private int stableFrames = 0;
    /**
     * Down position and time of the current gesture, used for tap detection on non-interactive
     * steps.
     */
    private float touchDownX;
    private float touchDownY;
    private long lastTouchTime;
    /**
     * Captured on resume; the dismiss timer checks whether this id is still tracked.
     */
    private String walkthroughId;
    private TouchHandler touchHandler = null;
    // The window's touches reach onSpotlightTouch while the step is resumed.
    private final TouchEventDispatcher.TouchListener spotlightTouch = new TouchEventDispatcher.TouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) { onSpotlightTouch(event); }

        @Override
        public void onVisibilityChanged(boolean visible) { }
    };

    /**
     * Truncates the rect to ints for the tooltip highlight; a null rect or a missing tooltip is
     * ignored.
     */
    private void highlightRect(RectF rect) {
        if (rect == null) {
            return;
        }
        if (tooltip != null) {
            tooltip.highlight(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        }
    }

    private void setTooltipVisible(Boolean visible) {
        if (tooltip != null) {
            tooltip.setTooltipVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void onTargetClicked(View view, MotionEvent event) {
        if (isTouchInside(view, event)) {
            PromotionConfig promotion = (PromotionConfig) this.promotion;
            // An editable EditText target removes the fragment instead of triggering the tooltip;
            // touches outside the target do nothing.
            if (attachedView instanceof EditText && promotion.getCurrentStep().getSettings().isEditable()) {
                Logger2.debug("Clicked on spotlight target-view, but target is EditText so stopped.");
                removeFragment(true);
            } else {
                triggerTooltip();
            }
        }
    }

    private void startLocationTracking(final RelativeLayout layout) {
        locationTimer = new Timer();
        locationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the timer thread. Four unchanged polls in a row, about 400 ms at
                    // this period, post the build to the main thread; any move in between restarts
                    // the count.
                    int[] location = ((PromotionConfig)promotion).getTargetLocation();
                    if (location[0] != anchorLocation[0] || location[1] != anchorLocation[1]) {
                        Logger2.debug("TargetView: Location Changed: X: " + location[0] + " , Y: " + location[1] + " , from: " + locationTimer.toString());
                        stableFrames = 0;
                    } else {
                        Logger2.debug("TargetView: Location: X: " + location[0] + " , Y: " + location[1] + " , from: " + locationTimer.toString());
                        stableFrames++;
                    }
                    anchorLocation[0] = location[0];
                    anchorLocation[1] = location[1];
                    if (stableFrames > 3) {
                        Handler refresh = new Handler(Looper.getMainLooper());
                        refresh.post(new Runnable() {
                            public void run() {
                                buildPromotion(layout);
                            }
                        });
                        // Cancelling from inside the task ends the schedule after this run, so the
                        // build is posted once.
                        detachListeners();
                    }
                } catch (Exception e) {
                    Logger2.log(e.toString());
                }
            }
        }, 100, 100);
    }

    private void startDismissTimer() {
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Acts only while the fragment is not resumed and the walkthrough id is no longer
                // tracked. dismissWalkthrough cancels this timer, so it dismisses at most once.
                if (!isResumed() && isPromotionHidden()) {
                    Bundle args = new Bundle();
                    args.putLong("walkme.sdk.WALKTHROUGH_CALL_DISMISS", promotion.getPromotionId());
                    EventBus.getInstance().send("walkme.sdk.WALKTHROUGH_CALL_DISMISS", args);
                    dismissWalkthrough();
                }
            }
        }, 30000L, 30000L);
    }

    private boolean isPromotionHidden() {
        return !EventTracker.getInstance().isTracked(walkthroughId);
    }

    /**
     * Posts tooltip removal and cancels both timers. A modal, web-based walkthrough also registers
     * with ElementLoader under the target id.
     */
    private void dismissWalkthrough() {
        updateTooltipGravity();
        stopTimers();
        if (webBased && promotion != null && promotion.isWalkthrough() && ((PromotionConfig)promotion).isModal() && targetConfig != null) {
            ElementLoader.getInstance().register(targetConfig.getId(), this);
        }
    }

    private void stopTimers() {
        createPromotionLayout();
        detachListeners();
    }

    /**
     * Does nothing when no dismiss timer is set.
     */
    public void createPromotionLayout() {

        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }

    }

    @Override
    protected SpotlightDrawable createBackground(WidgetConfig question) {
        return new SpotlightDrawable(((PromotionConfig) promotion).getHighlightShape(), question);
    }

    @Override
    public void onStepShown(ElementData target) {
        super.onStepShown(target);
        // The tooltip highlight follows the shown step's target bounds.
        highlightRect(target.getRect());
    }

    @Override
    public void onSpotlightTouch(MotionEvent event) {
        try {
            // Interactive steps leave tap detection to the handler built in onResume; touches that
            // arrive before it exists are dropped.
            if (((PromotionConfig) promotion).getCurrentStep().getSettings().isInteractive()) {
                if (touchHandler != null) {
                    touchHandler.process((event));
                }

            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (attachedView != null) {
                        // A tap is a path shorter than 50 within the tap timeout since the down;
                        // onTargetClicked then checks that the up point is inside the target.
                        if (ViewUtils2.getPathLength(touchDownX, touchDownY, event) < 50 && ViewUtils2.isWithinTapTimeout(lastTouchTime)) {
                            onTargetClicked(attachedView, event);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    @Override
    protected void addLayer(RelativeLayout layout, WidgetConfig question) {
        // Nothing is built here; the location poll builds the promotion once the target stops
        // moving.
        startLocationTracking(layout);
    }

    @Override
    public void dismiss(boolean allowBlockingFragments) {
        // Timers and the tooltip are dealt with before the base dismissal.
        dismissWalkthrough();
        super.dismiss(allowBlockingFragments);
    }

    @Override
    public void onStepHidden(ElementData step) {
        super.onStepHidden(step);
        // Without spotlight, a hidden step registers with ElementLoader under the step id and
        // triggers the tooltip.
        if (!targetConfig.isSpotlightEnabled()) {
            ElementLoader.getInstance().register(step.getId(), this);
            triggerTooltip();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Fires when visibility turns false while the tooltip is showing on a keyboard-dismissable
        // step, unless keyboardDismissed is set; onStepStarted sets that flag and visibility
        // turning true clears it.
        if (!keyboardDismissed && tooltip != null && tooltip.isShown() && !visible && ((PromotionConfig)promotion).getCurrentStep().getSettings().isKeyboardDismissable()) {
            triggerTooltip();
        }
        if (visible) {
            keyboardDismissed = false;
        }
    }

    @Override
    public void onStepFinished(ElementData step) {
        super.onStepFinished(step);
    }

    @Override
    public void onStepSkipped(ElementData step) {
        super.onStepSkipped(step);
        // Status 0 shows the tooltip; any other status or a null step hides it as INVISIBLE.
        if (step != null && step.getStatus() == 0) {
            setTooltipVisible(true);
        } else {
            setTooltipVisible(false);
        }
    }

    @Override
    public void onStepStarted(ElementData target) {
        super.onStepStarted(target);
        // With spotlight enabled and auto-advance on, the step is marked done and the tooltip
        // triggered immediately; otherwise the keyboard-dismiss trigger is held off.
        if (targetConfig.isSpotlightEnabled() &&
                ((PromotionConfig) promotion).getCurrentStep().getSettings().isAutoAdvance()) {
            editorDone = true;
            triggerTooltip();
        } else {
            keyboardDismissed = true;

        }

    }

    @Override
    protected void triggerTooltip() {
        super.triggerTooltip();
    }

    public void updateTooltipGravity() {
        Handler refresh = new Handler(Looper.getMainLooper());
        // Posted to the main thread because dismissWalkthrough can run on the dismiss timer's
        // thread.
        refresh.post(new Runnable() {
            public void run() {

                if (tooltip != null) {
                    Logger2.debug("tooltip removed");
                    tooltip.removeTooltip();
                    tooltip.wasCreatedSuccessfully();
                }
            }
        });
    }

    public void detachListeners() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container2 = super.onCreateView(inflater, container, savedInstanceState);
        // A non-walkthrough promotion dismisses itself and shows no view.
        if (promotion == null || !promotion.isWalkthrough()) {
            dismiss(false);
            return null;
        }
        if (container2 == null) {
            return null;
        }
        ViewCompat.setTranslationZ(promotionLayout, 1);
        container2.setTag("WALKME_VIEW");
        if (ActivityTracker2.getInstance().getConfig().isAccessibilityEnabled()) {
            attachedView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(view, event);
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        triggerTooltip();
                    }
                }
            });
        }
        return container2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimers();
        // Tracking, stopped in onPause, starts again once the view is gone.
        ActivityTracker2.getInstance().startTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tooltip != null) {
            tooltip.removeTooltip();
        }
        ActivityTracker2.getInstance().stopTracking();
        // The window's touches stop reaching this fragment, and the 30 s dismiss countdown starts;
        // onResume adds the listener back and cancels the countdown.
        TouchEventDispatcher.getInstance().removeListener(spotlightTouch);
        startDismissTimer();
    }

    @Override
    public boolean onPreDraw() {
        try {
            // Only WebView targets are followed here. The stored target rect is shifted in place
            // by the vertical delta, e.g. 120 px down when the view's screen y goes from 300 to
            // 420.
            if (attachedView != null && attachedView instanceof WebView) {
                final int[] currentLocation = new int[2];
                attachedView.getLocationOnScreen(currentLocation);
                if (!Arrays.equals(anchorLocation, currentLocation)) {
                    RectF spotlightRect = targetConfig.getTargetRect();
                    spotlightRect.offset(0, currentLocation[1] - anchorLocation[1]);
                    highlightRect(spotlightRect);
                    anchorLocation = Arrays.copyOf(currentLocation, currentLocation.length);
                }
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        return super.onPreDraw();
    }

    /**
     * A layout change of the activity moves the tooltip onto the target's new bounds; web targets
     * follow through onPreDraw instead.
     */
    @Override
    public void onUiChanged() {
        if (attachedView != null && !(attachedView instanceof WebView)) {
            highlightRect(ViewUtils2.getViewRectF(attachedView));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Non-web targets are registered for layout-change callbacks, which arrive in
            // onUiChanged.
            if (!webBased) {
                ActivityTracker2.getInstance().register(this);
            }
            ActivityTracker2.getInstance().startTracking();
            // Cancels any dismiss countdown that onPause started.
            createPromotionLayout();
            if (promotion == null || !promotion.isWalkthrough()) {
                return;
            }
            walkthroughId = EventTracker.getInstance().currentWalkthroughId();
            TouchEventDispatcher.getInstance().addListener(spotlightTouch);
            if (tooltip != null) {
                tooltip.show();
            }
            PromotionConfig walkthrough = (PromotionConfig) promotion;
            // Built once from the step's tap timeout and slop and the attached view; later resumes
            // reuse it.
            if (walkthrough.getCurrentStep().getSettings().isInteractive() && touchHandler == null) {
                TouchHandler.Callback touchCallback = new TouchHandler.Callback() {
                    @Override
                    public void onTouch(MotionEvent event) {
                        try {
                            onTargetClicked(attachedView, event);
                        } catch (Exception e) {
                            Logger2.log(e.getMessage());
                        }
                    }
                };
                touchHandler = new TouchHandler(walkthrough.getCurrentStep().getSettings().getTapTimeout(), walkthrough.getCurrentStep().getSettings().getTapSlop(), attachedView, touchCallback);
            }
        } catch (Exception e) {
            Logger2.log(e.toString());
        }
    }
}
