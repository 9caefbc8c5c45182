/*
 * Spotlight step widget on BaseWidgetView: it masks the screen with a SpotlightDrawable around the
 * target and decides whether a touch is consumed, triggers the tooltip or removes the fragment.
 * Touches arrive two ways: directly through onTouch on the container, and, for interactive steps,
 * through a global TouchEventDispatcher listener that feeds a TouchHandler, whose detected taps
 * reach onTargetTouch. createPromotionView keeps the container weakly and registers
 * onGlobalLayout, which keeps the container on screen and flips it to the other side of the target
 * when it covers it. That listener goes away in onDestroy, or as soon as the container needs no
 * moving. For walkthroughs, onResume registers with ElementLoader so the spotlight hole follows
 * new target bounds.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SpotlightFragment extends BaseWidgetView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Created lazily in onCreateView for interactive steps and registered with the global
     * dispatcher; cleared together with the handler and callback in onDestroy.
     */
    private TouchEventDispatcher.TouchListener touchListener;
    private TouchHandler.Callback touchCallback;
    /**
     * Built on the first dispatched touch from the current step's tap timeout and slop and the
     * target view; null before that and after onDestroy.
     */
    private TouchHandler touchHandler = null;
    /**
     * Cleared after the first positionPromotion call, so later layout passes do not reposition the
     * container again.
     */
    private boolean needsPositioning = true;
    /**
     * Weak so this fragment does not keep the container alive; set in createPromotionView and read
     * by onGlobalLayout and onDestroy.
     */
    private WeakReference<PromotionView> containerRef;

    /**
     * Returns true to consume the event. A touch inside the target on a dismissed step always
     * triggers the tooltip. A touch outside the target is consumed only when touch pass-through is
     * not flagged.
     */
    private boolean onTargetTouch(View view, MotionEvent event) {
        PromotionConfig spotlightPromotion = (PromotionConfig) promotion;
        if (isTouchInside(spotlightPromotion.getHighlightShape().getTargetView(), event)) {
            if (spotlightPromotion.getCurrentStep().isDismissed()) {
                triggerTooltip();
                return true;
            }
            // A modal step or a non-editable target triggers the tooltip, except on a modal step
            // with a touchable overlay, where the touch is returned unconsumed. An editable target
            // on a non-modal step removes the fragment instead.
            if (spotlightPromotion.isModal() || !(spotlightPromotion.getCurrentStep().getSettings().isEditable())) {
                if (!spotlightPromotion.isModal() || !spotlightPromotion.getOverlay().isTouchable()) {
                    triggerTooltip();
                }
            } else {
                removeFragment(true);
            }
        } else {
            if (!promotionData.isTouchPassThrough()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected SpotlightDrawable createBackground(WidgetConfig question) {
        // The mask hole takes the promotion's highlight shape and the styling of the widget
        // config.
        return new SpotlightDrawable(((PromotionConfig) promotion).getHighlightShape(), question);
    }

    @Override
    public void onStepShown(ElementData target) {
        super.onStepShown(target);
        try {
            // The hole is moved to the step's target bounds before the overlay is told; an
            // exception from either is logged, not rethrown.
            maskView.setSpotlightRect(target.getRect());
            ((PromotionConfig) promotion).getOverlay().onStepShown(target);
        } catch (Exception e) {
            Logger2.log(e.toString());
        }
    }

    @Override
    protected void addLayer(final RelativeLayout layout, WidgetConfig config) {
        // Building is posted to the main looper, so it runs on the UI thread after the current
        // message, whatever thread called addLayer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                buildPromotion(layout);
            }
        });
    }

    @Override
    public void onStepHidden(ElementData step) {
        super.onStepHidden(step);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When visibility turns false on an editable, keyboard-dismissable step that is not yet
        // done, the tooltip is triggered once. keyboardDismissed then blocks repeats until
        // visibility turns true again.
        if (!keyboardDismissed && !visible && !editorDone && ((PromotionConfig)promotion).getCurrentStep().getSettings().isEditable() && ((PromotionConfig)promotion).getCurrentStep().getSettings().isKeyboardDismissable()) {
            triggerTooltip();
            keyboardDismissed = true;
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
    }

    @Override
    protected PromotionView createPromotionView() {
        PromotionView view = super.createPromotionView();
        // This global layout listener drives onGlobalLayout; it is removed there once no move is
        // needed, or in onDestroy.
        containerRef = new WeakReference<PromotionView>(view);
        containerRef.get().getViewTreeObserver().addOnGlobalLayoutListener(this);
        return view;
    }

    @Override
    public void onStepStarted(ElementData target) {
        super.onStepStarted(target);
        // With spotlight enabled and auto-advance on, the step is marked done and the tooltip
        // triggered at once. Otherwise keyboardDismissed is set, so onVisibilityChanged stays
        // quiet until visibility has turned true once.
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
        try {
            PromotionConfig promotionConfig = (PromotionConfig) promotion;
            // A modal promotion registers this fragment with ElementLoader under the target id,
            // and promotionLayout loses its touch listener. Failures here are swallowed so
            // super.triggerTooltip still runs.
            if (promotionConfig != null && promotionConfig.isModal()) {
                ElementLoader.getInstance().register(targetConfig.getId(), this);
            }
            promotionLayout.setOnTouchListener(null);
        } catch (Exception e) {

        }
        super.triggerTooltip();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container2 = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base means nothing is shown, and no listeners are attached.
        if (container2 == null) {
            return null;
        }
        try {
            if (((PromotionConfig) promotion).getCurrentStep().getSettings().isInteractive()) {
                // An existing listener is reused when the view is recreated, but it is passed to
                // addListener on every call.
                if (touchListener == null) {
                    touchListener = new TouchEventDispatcher.TouchListener() {
                        @Override
                        public void onVisibilityChanged(boolean visible) {

                        }

                        @Override
                        public void onTouchEvent(MotionEvent event) {
                            try {
                                if (touchHandler == null) {
                                    PromotionConfig spotlightPromotion = (PromotionConfig) promotion;
                                    TouchHandler.Callback callback = new TouchHandler.Callback() {
                                        @Override
                                        public void onTouch(MotionEvent mEvent) {
                                            // Taps found by the handler go through the same
                                            // decision as direct touches; the consume result is
                                            // ignored here.
                                            onTargetTouch(null, mEvent);
                                        }
                                    };
                                    touchCallback = callback;
                                    touchHandler = new TouchHandler(spotlightPromotion.getCurrentStep().getSettings().getTapTimeout(), spotlightPromotion.getCurrentStep().getSettings().getTapSlop(), spotlightPromotion.getHighlightShape().getTargetView(), callback);
                                }
                                touchHandler.process(event);
                            } catch (Exception e) {
                                Logger2.log(e.getMessage());
                            }
                        }
                    };
                }
                TouchEventDispatcher.getInstance().addListener(touchListener);
            }
            // The container's direct touches go to onTouch.
            container2.setOnTouchListener(this);
            if (ActivityTracker2.getInstance().getConfig().isAccessibilityEnabled()) {
                // With accessibility on, a click event announced for the target triggers the
                // tooltip, the same outcome as a tap.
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
            // Elevation 1 makes the promotion layout draw above sibling views at the default
            // elevation 0.
            ViewCompat.setTranslationZ(promotionLayout, 1);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        return container2;
    }

    @Override
    public void onDestroy() {
        // Listeners are detached before super.onDestroy, so neither layout passes nor dispatched
        // touches reach this fragment afterwards.
        if (containerRef != null && containerRef.get() != null) {
            containerRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (touchListener != null) {
            TouchEventDispatcher.getInstance().removeListener(touchListener);
            touchHandler = null;
            touchListener = null;
            touchCallback = null;
        }
        super.onDestroy();
    }


    @Override
    public void onGlobalLayout() {
        try {
            if (containerRef.get() != null) {
                if (animationConfig == null) {
                    loadAnimationConfig();
                }
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                // topOffset starts as the window top; if the content view's top is at or below it,
                // it becomes the gap between them. E.g. window top 0 and content top 72 gives 72,
                // while window top 80 and content top 72 leaves 80.
                int topOffset = 0;
                if (activity != null) {
                    topOffset = ViewUtils2.getWindowTop(activity);
                    int anchorY = activity.getWindow().findViewById(android.R.id.content).getTop();
                    if (anchorY >= topOffset) {
                        topOffset = anchorY - topOffset;
                    }
                }
                boolean doNotMove = true;
                boolean touchable = ((PromotionConfig) promotion).getOverlay().isTouchable();
                // A touchable overlay or an EditText target makes the container movable. A
                // "bottom" position pins it to the bottom of the visible frame: frame 0..1800, a
                // 400 px container and offset 0 give y = 1400.
                if (touchable || ((PromotionConfig) promotion).getHighlightShape().getTargetView() instanceof EditText) {
                    if (!TextUtils.isEmpty(promotionData.getPosition()) && promotionData.getPosition().equals("bottom")) {
                        final Rect rect = new Rect();
                        containerRef.get().getRootView().getWindowVisibleDisplayFrame(rect);
                        containerRef.get().setY(rect.bottom - rect.top - containerRef.get().getHeight() + topOffset);
                    }
                    doNotMove = false;
                }
                Rect tooltipRect = new Rect();

                containerRef.get().getGlobalVisibleRect(tooltipRect);
                // A container whose visible top is above the screen is brought back down to the
                // top offset.
                if (tooltipRect.top < 0) {
                    containerRef.get().setY(topOffset);
                }
                Rect targetRect = new Rect();
                // For a WebView target the highlighted element lies inside the web content, so its
                // bounds come from the spotlight rect, truncated to ints.
                if (((PromotionConfig) promotion).getHighlightShape().getTargetView() instanceof WebView) {
                    RectF rectF = ((PromotionConfig) promotion).getOverlay().getSpotlight().getRect();
                    targetRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

                } else {
                    ((PromotionConfig) promotion).getHighlightShape().getTargetView().getGlobalVisibleRect(targetRect);
                }
                Point screenSize = ViewUtils2.getScreenSize();
                // This is false only when there is no room above (tooltip height plus offset
                // exceeds the target top) and no room below. E.g. a 500 px tooltip, offset 0,
                // target 300..1500 and screen 1920 give 500 > 300 and 2000 > 1920, so there is no
                // flip.
                boolean willFitOnBottom = !(tooltipRect.height() + topOffset > targetRect.top && targetRect.bottom + tooltipRect.height() > screenSize.y);

                // The tooltip covers its target: move it to the other side
                if (willFitOnBottom && tooltipRect.intersect(targetRect)
                        && (TextUtils.isEmpty(promotionData.getTooltipOffset())
                        || DimensionUtils.parseDimension("y", promotionData.getTooltipOffset(), 100) == 0)) {
                    // A position other than "top" flips to "top"; "top" or an empty position flips
                    // to "bottom". Position, anchor and label gravity change together, and the
                    // layout params come from a newly built promotion view.
                    String toGravity = "bottom";
                    if (!TextUtils.isEmpty(promotionData.getPosition()) && !promotionData.getPosition().equals("top")) {
                        toGravity = "top";
                    }
                    promotionData.setPosition(toGravity);
                    promotionData.setAnchorGravity(toGravity);
                    promotionData.setLabelGravity(toGravity);
                    PromotionView promotionView = super.createPromotionView();
                    containerRef.get().setLayoutParams(promotionView.getLayoutParams());
                    doNotMove = false;
                } else if ((!doNotMove && animationConfig != null && !AnimationState.isRunning(animationConfig) || doNotMove) && needsPositioning) {
                    needsPositioning = false;
                    positionPromotion((View) containerRef.get());
                }
                // A fixed container needs no more layout passes, so the listener removes itself; a
                // movable container keeps listening.
                if (doNotMove) {
                    containerRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }

        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    /**
     * Moves the spotlight hole onto the view's current bounds.
     */
    private void highlightRect(View view) {
        if (maskView != null && view != null) {
            maskView.setSpotlightRect(ViewUtils2.getViewRectF(view));
        }
    }

    /**
     * Puts the container next to the target: above it when the position is "top", otherwise
     * below it, kept on screen.
     */
    private void positionPromotion(View container) {
        View target = ((PromotionConfig) promotion).getHighlightShape().getTargetView();
        if (container == null || target == null) {
            return;
        }
        Rect targetRect = new Rect();
        target.getGlobalVisibleRect(targetRect);
        int[] parentLocation = new int[2];
        ((View) container.getParent()).getLocationOnScreen(parentLocation);
        int height = container.getHeight();
        // y is relative to the parent and clamped to [0, parentHeight - height]. E.g. target
        // bottom 1700, parent at screen top 0, height 400 and parent height 1920 give 1700,
        // clamped to 1520.
        float y = "top".equals(promotionData.getPosition())
                ? targetRect.top - parentLocation[1] - height
                : targetRect.bottom - parentLocation[1];
        int parentHeight = ((View) container.getParent()).getHeight();
        y = Math.max(0, Math.min(y, parentHeight - height));
        container.setY(y);
    }

    @Override
    public boolean onPreDraw() {
        try {
            if (attachedView != null) {
                final int[] currentLocation = ViewLocator.getLocation(attachedView);
                // Acts only when the attached view moved since the last frame. A WebView's
                // spotlight rect is shifted by the vertical delta: anchor y 200 now at 150 moves
                // it up 50. Other targets are re-highlighted only if the mask did not rebuild
                // itself and the step is not interactive.
                if (!Arrays.equals(anchorLocation, currentLocation)) {
                    if (attachedView instanceof WebView) {
                        RectF spotlightRect = ((PromotionConfig) promotion).getOverlay().getSpotlight().getRect();
                        spotlightRect.offset(0, currentLocation[1] - anchorLocation[1]);
                        if (maskView != null)
                            maskView.setSpotlightRect(spotlightRect);
                    } else if (maskView != null && !maskView.rebuildSpotlight() && !((PromotionConfig) promotion).getCurrentStep().getSettings().isInteractive()) {
                        highlightRect(attachedView);
                    }
                    // A copy is stored, so the baseline does not depend on the array the locator
                    // returned.
                    anchorLocation = Arrays.copyOf(currentLocation, currentLocation.length);

                }
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        return super.onPreDraw();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only walkthroughs follow target bounds. The callback updates the stored rect and the
            // hole only when a rect is already stored and the new one differs.
            if (promotion == null || !promotion.isWalkthrough()) {
                return;
            }
            if (targetConfig != null) {
                ElementLoader.getInstance().register(targetConfig.getId(), new ElementLoader.Callback<RectF>() {
                    @Override
                    public void onLoaded(RectF rect) {
                        if (targetConfig != null && targetConfig.getTargetRect() != null && !targetConfig.getTargetRect().equals(rect)) {
                            targetConfig.setTargetRect(rect);
                            if (maskView != null) {
                                maskView.setSpotlightRect(rect);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger2.log(e.toString());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            PromotionConfig spotlightPromotion = (PromotionConfig) promotion;
            // On interactive steps, touches outside the target are consumed and touches inside
            // pass through; the dispatcher-fed TouchHandler handles taps instead.
            if (spotlightPromotion.getCurrentStep().getSettings().isInteractive()) {
                return !isTouchInside(spotlightPromotion.getHighlightShape().getTargetView(), event);
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        // Non-interactive steps decide once per gesture, on ACTION_DOWN. Later events, and an
        // interactive check that throws, fall through here.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        return onTargetTouch(view, event);
    }

}
