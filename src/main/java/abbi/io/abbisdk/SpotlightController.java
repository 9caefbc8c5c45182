/*
 * Builds the on-screen highlight for the current step of a PromotionConfig. The constructor works
 * out the target's rectangle relative to its root view and picks the step's animation config or
 * the walkthrough default. In edit-text mode it also hooks the EditText's editor action and focus
 * changes through FocusManager. It then adds either a tooltip over a dimming container, or a
 * SpotlightView together with a separate promotion layout. Views are added through main-looper
 * posts, and the overlay container is tagged "WM_SPOTLIGHT" so that dismiss can find it and remove
 * it along with the tooltip and the hooks.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows a spotlight or a tooltip over the target view of a walkthrough step.
 */
public class SpotlightController implements FocusManager.FocusListener {

    /**
     * Receives taps on the target as onSpotlightTap, the tooltip's close as onSpotlightHide, and
     * the promotion layout's removal as onSpotlightShow when the listener is not dismissable.
     */
    private SpotlightListener listener;

    /**
     * Set only in tooltip mode. If a step has several tooltip entries, the last one built is kept.
     */
    private Tooltip.TooltipView tooltip = null;
    private PromotionConfig walkthrough = null;
    /**
     * True only when the target is an EditText and the step enables edit-text mode. In that mode
     * taps come from the editor action or from focus loss rather than from touches.
     */
    private boolean editTextMode = false;
    private WeakReference<EditText> editTextRef = null;
    /**
     * Starts true so that onFocusChange skips the first blur. addTooltip sets it to false, so in
     * tooltip mode no blur is skipped.
     */
    private boolean ignoreNextBlur = true;
    /**
     * Animation used for the tooltip and for the promotion layout: the step's own config, or else
     * the walkthrough default.
     */
    private AnimationConfig highlightStyle = null;

    public interface SpotlightListener {
        void onSpotlightTap();
        void onSpotlightShow();
        void onSpotlightHide();
        boolean isDismissable();
    }

    public SpotlightController(final PromotionConfig walkthrough, final View clicked, SpotlightListener listener) {

        try {
            this.walkthrough = walkthrough;
            this.listener = listener;
            StepSettings settings = walkthrough.getCurrentStep().getSettings();

            // capture the clicked target view, and respond to blur
            editTextMode = (clicked instanceof EditText && settings.isEditTextMode());

            // Registers this controller with FocusManager for the current activity so that leaving
            // the field reaches onFocusChange. dismiss unregisters it.
            if (editTextMode) {
                FocusManager.register(new WeakReference<Activity>(ActivityTracker2.getInstance().getCurrentActivity()), this);
                EditText editText = (EditText) clicked;
                editTextRef = new WeakReference<EditText>(editText);

                // Replaces any editor action listener set on the field. dismiss later sets the
                // listener to null; it does not restore a previous one.
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // an editor action counts as tapping the target
                        SpotlightController.this.listener.onSpotlightTap();
                        return false;
                    }
                });

                if (settings.shouldRequestFocus()) {
                    editText.requestFocus();
                }
            }

            View overlayView = ViewUtils2.getOverlayView();

            // Without an overlay ViewGroup nothing is drawn, but the EditText hooks above stay in
            // place until dismiss.
            if (overlayView != null && overlayView instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) overlayView;
                View rootView = ViewUtils2.findRootView(clicked);
                final View anchorView = rootView;

                // The root's window position is subtracted from the target's rect below. For
                // example, a root at (0, 63) and a target rect (20, 300, 220, 360) give (20, 237,
                // 220, 297).
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);

                Rect clickedRect = new Rect();

                // Only the visible part of the target is measured, so a partly clipped view gets a
                // smaller highlight.
                clicked.getGlobalVisibleRect(clickedRect);

                // make the rect relative to the root view
                clickedRect.left -= location[0];
                clickedRect.right -= location[0];
                clickedRect.top -= location[1];
                clickedRect.bottom -= location[1];

                final Context context = ActivityTracker2.getInstance().getCurrentActivity().getApplicationContext();

                final ProgressStep step = walkthrough.getCurrentStep();

                highlightStyle = step.getAnimationConfig();
                if (highlightStyle == null) {
                    highlightStyle = walkthrough.getDefaultAnimationConfig();
                }

                if(step.isTooltipMode()) {
                    addTooltip(context, walkthrough, clickedRect, viewGroup, anchorView);
                } else {
                    addSpotlight(context, clickedRect, anchorView, viewGroup, walkthrough);
                }
            }

        } catch (Exception e) {
            // Any failure while building is only logged. Nothing may be shown, and the caller gets
            // no signal.
            Logger2.log("error: " + e.getMessage());
        }
    }

    /**
     * Builds the tooltip-mode overlay. A container sized to the anchor root holds a dimming
     * SpotlightView for each mask entry. Each tooltip entry produces a Tooltip built from its
     * component and group styles. One main-looper post then adds the container and shows the
     * tooltip on it.
     */
    private void addTooltip(final Context context, final PromotionConfig walkthrough, final Rect clickedRect, final ViewGroup viewGroup, final View anchorView) {
        try {

            ignoreNextBlur = false;
            final ProgressStep step = walkthrough.getCurrentStep();

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight());
            final RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(params);
            // dismiss finds and removes the overlay by this tag.
            container.setTag("WM_SPOTLIGHT");

            for (StepData stepData : step.getStepDataList()) {

                // create dimmed spotlight view centered over clicked target
                if (stepData.getType() == StepData.ComponentType.COMPONENT_TYPE_MASK) {
                    WidgetConfig widgetConfig = WidgetConfigParser.parse(step.getStyleJson());
                    final SpotlightView spotlight = new SpotlightView(context, clickedRect, anchorView.getWidth(), anchorView.getHeight(), widgetConfig, true);

                    // Posted so that the view is added on the main thread. Until the post runs,
                    // the container has no SpotlightView child.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            container.addView(spotlight, params);
                            spotlight.fadeIn();
                        }
                    });

                    // touches pass through only inside the spotlight
                    container.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (v instanceof ViewGroup) {
                                View child = ((ViewGroup) v).getChildAt(0);
                                if (child != null && child instanceof SpotlightView) {
                                    // Returning true consumes a touch outside the spotlight, so
                                    // the app beneath never sees it. A touch inside returns false
                                    // and falls through to the target.
                                    boolean touchedSpotlight = ((SpotlightView) child).getRect().contains((int) event.getX(), (int) event.getY());

                                    return !touchedSpotlight;
                                }
                            }

                            // Before the posted addView runs, or when the first child is something
                            // else, every touch is consumed.
                            return true;
                        }
                    });
                }


                if (stepData.getType() == StepData.ComponentType.COMPONENT_TYPE_TOOLTIP) {

                    // The step data's index selects the component group. An index out of range
                    // throws and ends addTooltip in the catch, before anything has been added.
                    int index = stepData.getIndex();
                    ComponentGroup group = step.getComponentGroups().get(index);
                    StepComponent component = null;

                    // In text-only configuration the first component of type "text" is used. If
                    // there is none, component stays null.
                    if(ActivityTracker2.getInstance().getConfig().isTextOnly()) {
                        Iterator<StepComponent> iterator = group.getComponents().iterator();
                        while (iterator.hasNext()) {
                            StepComponent candidate = iterator.next();

                            if (candidate.getType().equals("text")) {
                                component = candidate;
                                break;
                            }
                        }

                    } else {
                        // otherwise take the first component
                        component = group.getComponents().get(0);
                    }

                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    View v = ComponentViewFactory.createComponentView(ActivityTracker2.getInstance().getCurrentActivity(), walkthrough, component, rlp, true ,null);
                    Typeface tf = null;
                    // When the rendered component view is a TextView, its typeface is reused so
                    // the tooltip text matches it.
                    if (v instanceof TextView) {
                        tf = ((TextView) v).getTypeface();
                    }

                    WidgetConfig componentConfig = WidgetConfigParser.parse(component.getStyleJson());
                    WidgetConfig groupConfig = WidgetConfigParser.parse(group.getStyleJson());

                    // fall back to the group styling
                    int size = componentConfig.getTextSize();
                    // Zero counts as unset. The cap of 60 applies only to a size taken from the
                    // group: a component size of 0 with a group size of 72 gives 60, while a
                    // component size of 72 stays 72.
                    if (size == 0 && groupConfig.getTextSize() != 0) {
                        size = groupConfig.getTextSize();

                        if (size > 60) {
                            size = 60;
                        }
                    }

                    double opacity = componentConfig.getOpacity();
                    // An opacity of 0 is also treated as unset, so a component cannot override a
                    // non-zero group opacity with 0.
                    if(opacity == 0 && groupConfig.getOpacity() != 0) {
                        opacity = groupConfig.getOpacity();
                    }

                    Integer cornerRadius = componentConfig.getCornerRadius();
                    if(cornerRadius == null && groupConfig.getCornerRadius() != null) {
                        cornerRadius = groupConfig.getCornerRadius();
                    }

                    String color = componentConfig.getColor();
                    if(color == null && groupConfig.getColor() != null) {
                        color = groupConfig.getColor();
                    }

                    // Defaults to TOP. The group's position is upper-cased and passed to valueOf,
                    // so "top" gives TOP, and a name with no matching constant throws and ends
                    // addTooltip in the catch.
                    Tooltip.TooltipGravity position = Tooltip.TooltipGravity.TOP;
                    String strPosition = groupConfig.getPosition();
                    if(!TextUtils.isEmpty(strPosition)) {
                        position = Tooltip.TooltipGravity.valueOf(strPosition.toUpperCase());
                    }

                    final Tooltip.TooltipBuilder builder = new Tooltip.TooltipBuilder(101)
                            .setContainer(null, true)
                            .setTarget(null, position, groupConfig.getOffset())
                            .setHighlight(clickedRect)
                            .setAnimation(new Tooltip.TooltipAnimation().setEnabled(true, true), 0L)
                            .setCancelable(false)
                            .setPromotion(walkthrough)
                            .setText((CharSequence)component.getText())
                            .setTypeface(tf)
                            .setTextSize(size)
                            .setDimAmount(opacity)
                            .setColor(color)
                            .setCornerRadius(cornerRadius)
                            .setDuration(300L)
                            .setDismissible(true)
                            .setCloseListener(new Tooltip.TooltipCloseListener() {
                                 // Closing the tooltip reports onSpotlightHide and then dismisses
                                 // the current overlay through OverlayManager.
                                 @Override
                                 public void onTooltipClosed(boolean tappedTarget, boolean tappedTooltip) {
                                     SpotlightController.this.listener.onSpotlightHide();
                                     OverlayManager.getInstance().dismissCurrent();
                                 }
                            })
                            .setOffset(walkthrough.getClickedElement().getOffset())
                            .setHideDuration(400L);

                    tooltip = Tooltip.create(ActivityTracker2.getInstance().getCurrentActivity(),
                            builder.build());
                }
            }

            // The container must be in the hierarchy before show is called on it, so a single
            // runnable does both, in that order.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    viewGroup.addView(container);
                    tooltip.show(container, highlightStyle);
                }
            });

            // In edit-text mode taps come from the editor action and from focus changes, so no
            // touch handler is installed on the tooltip.
            if(!editTextMode) {
                ((View)tooltip).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int[] viewLocation = new int[2];
                            // The target is looked up at touch time, so its rect reflects where
                            // the view is now, not where it was when the tooltip was built.
                            View clicked = walkthrough.getClickedElement().getViewFinder().getView();
                            clicked.getLocationOnScreen(viewLocation);

                            RectF rect = new RectF(
                                    viewLocation[0],
                                    viewLocation[1],
                                    viewLocation[0] + clicked.getWidth(),
                                    viewLocation[1] + clicked.getHeight());

                            // Raw event coordinates are screen-based, like getLocationOnScreen, so
                            // the two can be compared directly.
                            if (rect.contains(event.getRawX(), event.getRawY()) && tooltip != null) {
                                tooltip.dismiss();
                                SpotlightController.this.listener.onSpotlightTap();
                            }
                        }

                        // Returning false lets the touch continue to the tooltip's own handling,
                        // even after a tap on the target.
                        return false;
                    }
                });

            }

        } catch (Exception e) {
            Logger2.log("error on adding tooltip to dialog: " + e.getMessage());
        }
    }

    /**
     * Builds the spotlight-mode overlay: a SpotlightView in a tagged container over the overlay
     * view, plus a promotion layout on the decor view. A touch inside the spotlight removes both
     * and reports a tap. Removing the spotlight in any other way also removes the promotion
     * layout.
     */
    private void addSpotlight(final Context context, final Rect clickedRect, final View anchorView, final ViewGroup viewGroup, final PromotionConfig walkthrough) {
        try {

            final ProgressStep step = walkthrough.getCurrentStep();

            JSONObject spotlightObj = step.getStyleJson();
            WidgetConfig widgetConfig = null;
            if(spotlightObj != null) {
                widgetConfig = WidgetConfigParser.parse(spotlightObj);
            }

            // The last argument records whether a style was present. Without style JSON,
            // widgetConfig is passed as null.
            final SpotlightView spotlight = new SpotlightView(context, clickedRect, anchorView.getWidth(), anchorView.getHeight(), widgetConfig, spotlightObj != null);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight());
            final RelativeLayout container = new RelativeLayout(context);
            container.setTag("WM_SPOTLIGHT");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    container.addView(spotlight, params);
                    viewGroup.addView(container);

                    spotlight.fadeIn();
                }
            });

            WidgetConfig widgetConfigPromotion = WidgetConfigParser.parse(step.getWidgetJson());
            String viewPosition;

            // Only "bottom", in any letter case, keeps the layout at the bottom. An empty value or
            // any other value becomes "top".
            if(TextUtils.isEmpty(widgetConfigPromotion.getPosition()) || !widgetConfigPromotion.getPosition().equalsIgnoreCase("bottom")) {
                viewPosition = "top";
            } else {
                viewPosition = "bottom";
            }

            widgetConfigPromotion.setPosition(viewPosition);

            final RelativeLayout promoLayout = WidgetLayoutFactory.create(ActivityTracker2.getInstance().getCurrentActivity(), step, widgetConfigPromotion, null);
            RelativeLayout.LayoutParams promoParams = (RelativeLayout.LayoutParams) promoLayout.getLayoutParams();
            // The top margin grows by the status bar height, so a top-placed layout sits below the
            // status bar.
            promoParams.setMargins(promoParams.leftMargin, promoParams.topMargin + ViewUtils2.getStatusBarHeight(context), promoParams.rightMargin, promoParams.bottomMargin);

            // Added directly rather than posted, and to the decor view rather than the overlay, so
            // it has to be removed separately from the spotlight container.
            ViewUtils2.getDecorView2(ActivityTracker2.getInstance().getCurrentActivity()).addView(promoLayout,promoParams);

            AnimationHelper.createAnimator(promoLayout, highlightStyle, true).start();

            spotlight.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                // Fires when the spotlight leaves the window, for example when dismiss removes its
                // container. The promotion layout is then removed if it is still attached, and
                // onSpotlightShow is reported only when the listener is not dismissable.
                @Override
                public void onViewDetachedFromWindow(View v) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (promoLayout.getParent() != null) {
                                ((ViewGroup) promoLayout.getParent()).removeView(promoLayout);

                                if (!listener.isDismissable()) {
                                    listener.onSpotlightShow();
                                }
                            }
                        }
                    });
                }
            });

            // touches pass through only inside the spotlight
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v instanceof ViewGroup) {
                        View child = ((ViewGroup) v).getChildAt(0);
                        if (child != null && child instanceof SpotlightView) {
                            // event.getX and getY are relative to the container, the same space in
                            // which the spotlight rect was built.
                            if (((SpotlightView)child).getRect().contains((int) event.getX(), (int) event.getY())) {

                                // In edit-text mode a touch inside the spotlight passes to the
                                // field without ending the step. The tap comes from the editor
                                // action or from focus loss instead.
                                if (ViewUtils2.hasOverlayView() && !editTextMode) {

                                    View overlayView = ViewUtils2.getOverlayView();
                                    if (overlayView != null && overlayView instanceof ViewGroup) {
                                        AnimationHelper.createAnimator(promoLayout, highlightStyle, true).start();

                                        ViewGroup overlayGroup = (ViewGroup) overlayView;
                                        ((ViewGroup)promoLayout.getParent()).removeView(promoLayout);

                                        ((SpotlightView)child).fadeOut();
                                        // promoLayout has already lost its parent when this
                                        // removal fires the detach callback, so that callback
                                        // neither removes it again nor calls onSpotlightShow.
                                        overlayGroup.removeView(v);

                                        listener.onSpotlightTap();
                                    }
                                }

                                // Returning false lets the touch reach the target under the
                                // spotlight.
                                return false;
                            }
                        }
                    }

                    // Touches outside the spotlight are consumed.
                    return true;
                }
            });

        } catch (Exception e) {
            Logger2.log("error on adding spotlight to dialog: " + e.getMessage());
        }
    }

    /**
     * Undoes the constructor's work in this order: stops focus callbacks, detaches the editor
     * listener, posts the tooltip's dismissal, and posts removal of the tagged container.
     */
    public void dismiss() {
        FocusManager.unregister(this);

        EditText editText = editTextRef != null ? editTextRef.get() : null;
        if (editText != null) {
            editText.setOnEditorActionListener(null);
        }

        if(tooltip != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    tooltip.dismiss();
                }
            });
        }

        View overlayView = ViewUtils2.getOverlayView();

        if (overlayView != null) {
            try {

                // An overlay that is not a ViewGroup throws here, and the exception is only
                // logged.
                final ViewGroup viewGroup = (ViewGroup) overlayView;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (viewGroup.getChildAt(i).getTag() != null) {
                        if (viewGroup.getChildAt(i).getTag().equals("WM_SPOTLIGHT")) {
                            final View spotlightView = viewGroup.getChildAt(i);

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (spotlightView != null) {
                                        ((ViewGroup) spotlightView.getParent()).removeView(spotlightView);
                                    }
                                }
                            });
                            // Only the first tagged container is removed per call; the search
                            // stops here.
                            return;
                        }
                    }
                }

            } catch (Exception e) {
                Logger2.log("message: " + e.getMessage());
            }
        }
    }

    /**
     * Turns a loss of focus on the target EditText into a tap. Once any skipped first blur is
     * past, a loss of focus counts only in edit-text mode and only while the clicked view still
     * reports hasFocus.
     */
    @Override
    public void onFocusChange(boolean hasFocus) {
        // the first blur after showing is ignored
        if(!hasFocus && ignoreNextBlur) {
            ignoreNextBlur = false;
            return;
        }

        if (editTextMode
                && walkthrough.getClickedElement().getViewFinder().getView().hasFocus()
                && !hasFocus) {
            listener.onSpotlightTap();
        }
    }
}
