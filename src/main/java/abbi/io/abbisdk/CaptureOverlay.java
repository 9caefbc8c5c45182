/*
 * Shows a dimmed spotlight around a tapped view so the user can confirm it as the capture target,
 * or climb to its parent with a round plus button. showCaptureOverlay turns the view's visible
 * rectangle into coordinates relative to its root view and builds a HighlightShape and
 * SpotlightDrawable from it. It then puts a dim layer on the decor view and the spotlight layer on
 * the overlay root, and adds the plus button below or above the highlight. A tap inside the
 * highlight tears these down, tags the view with dialogTagKey and passes it to the subclass's
 * handleElementTouch. Activity resumed and paused broadcasts are routed to onStart and onStop.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public abstract class CaptureOverlay implements EventBus.BroadcastListener, LifecycleCallbacks {
    /*Capture overlay fields*/
    private int buttonSize = ViewUtils2.dpToPx(ABBI.getApp(), 30);
    private RelativeLayout overlayLayout;
    private RelativeLayout dimLayout;
    private ImageButton plusButton;
    /**
     * Overlay root that holds overlayLayout, reassigned on every showCaptureOverlay; the highlight
     * tap, the plus button and clearViews all remove overlayLayout from it.
     */
    private ViewGroup rootView;
    /*child fields*/
    protected CaptureListener listener;
    /**
     * Rebuilt by every showCaptureOverlay; the touch listener, the plus button and positionButton
     * all read the current one.
     */
    private HighlightShape highlight;
    protected String title;
    /**
     * Tag indicating that if the view was tapped again, then we should call on OnMappedViewTouch
     */
    protected final int dialogTagKey = R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog;

    public CaptureOverlay(CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the button on the highlight and puts it below the highlight when it fits inside the
     * root view, otherwise above it. Example with buttonSize 90 and padding 10 in a root 1920
     * high: bounds.bottom 500 gives 500 + 110 = 610 < 1920, so y = 520. bounds.bottom 1850 gives
     * 1960, which does not fit, so y = bounds.top - 90 - 20. buttonSize / 2 uses integer division.
     */
    private void positionButton(View button, RectF bounds, View rootView) {
        float x = bounds.centerX() - buttonSize / 2;
        float y = (bounds.bottom + (buttonSize + highlight.getPadding() * 2)) <  rootView.getHeight() ? bounds.bottom + highlight.getPadding() * 2 : (bounds.top - buttonSize) - (highlight.getPadding() * 2);
        button.setX(x);
        button.setY(y);
    }

    public void registerForActivityEvents() {
        EventBus.getInstance().registerListener(CaptureOverlay.this, "walkme.sdk.ACTIVITY_RESUMED", "walkme.sdk.ACTIVITY_PAUSED");
    }

    abstract void handleElementTouch(int x, int y, View view);

    /**
     * passThrough decides whether a tap inside the highlight is left unconsumed (true) or consumed
     * (false). Taps outside the highlight are always consumed.
     */
    protected void showCaptureOverlay(final int touchX, final int touchY, final View view, final boolean passThrough) {
        final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

        View rootView = ViewUtils2.findRootView(view);
        int[] viewInWindowLocation = new int[2];
        rootView.getLocationInWindow(viewInWindowLocation);

        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);

        // Shifts the global rectangle into root-view coordinates. Example: global left 100 and top
        // 400 with the root at (0, 75) in the window gives left 100 and top 325.
        viewRect.left -= viewInWindowLocation[0];
        viewRect.right -= viewInWindowLocation[0];
        viewRect.top -= viewInWindowLocation[1];
        viewRect.bottom -= viewInWindowLocation[1];

        highlight = new HighlightShape(activity, view, new RectF(viewRect));
        highlight.setLeftOffset(viewRect.left);
        highlight.setTopOffset(viewRect.top);
        SpotlightDrawable overlayDrawable = new SpotlightDrawable(highlight);

        overlayLayout = new RelativeLayout(activity);
        overlayLayout.setTag("WALKME_VIEW");
        try {
            // Forces left-to-right layout so right-to-left locales do not mirror the overlay. The
            // call exists only from API 17, and any Throwable it raises is logged and ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                overlayLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        } catch (Throwable t) {
            Logger2.log(t.getMessage());
        }
        dimLayout = new RelativeLayout(activity);
        dimLayout.setTag("WALKME_VIEW");
        // Black at alpha 200 of 255.
        dimLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));

        ViewGroup rootViewTarget = ViewUtils2.getDecorView2(activity);
        // The dim layer sits on the decor view while overlayLayout goes to a different root, so
        // each has to be removed from its own parent.
        rootViewTarget.addView(dimLayout);
        RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                overlayLayoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        } catch (Throwable t) {
            Logger2.log(t.getMessage());
        }
        overlayLayout.setLayoutParams(overlayLayoutParams);

        ViewUtils2.setViewBackground(overlayLayout, overlayDrawable);
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event coordinates are relative to overlayLayout, which fills its root, and
                // are tested against the highlight rectangle.
                boolean isOnHighlight = highlight.getRect().contains(event.getX(), event.getY());
                boolean consumed = false;
                if (isOnHighlight) {
                    consumed = true;
                    // The layers are removed before handleElementTouch runs. The tag set next
                    // makes the subclasses' onMappedViewTouch2 reopen this overlay the next time
                    // the view is touched.
                    CaptureOverlay.this.rootView.removeView(overlayLayout);
                    if (dimLayout.getParent() != null) {
                        ((ViewGroup) dimLayout.getParent()).removeView(dimLayout);
                    }
                    view.setTag(dialogTagKey, true);
                    handleElementTouch(touchX, touchY, view);
                    if (plusButton != null) {
                        ViewGroup parent = (ViewGroup) plusButton.getParent();
                        parent.removeView(plusButton);
                        plusButton = null;
                    }
                    ViewMapper.getInstance().recordIgnoredEvent(event);
                }
                return !(passThrough && consumed);

            }
        });
        // Whenever the overlay leaves its window, the dim layer goes with it and plusButton is
        // nulled, so the next showCaptureOverlay creates a fresh button.
        overlayLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (dimLayout.getParent() != null) {
                    ((ViewGroup) dimLayout.getParent()).removeView(dimLayout);
                }
                plusButton = null;
            }
        });

        CaptureOverlay.this.rootView = ((ViewGroup) ViewUtils2.getOverlayView());
        CaptureOverlay.this.rootView.addView(overlayLayout);

        // Only one plus button exists at a time. It is nulled whenever the overlay closes or is
        // detached.
        if (plusButton == null) {

            plusButton = DimensionUtils.createIconButton(0, ImagePaths.capturePlusIcon, activity.getApplicationContext());
            plusButton.setId(R.id.abbi_walk_me_capture_plus_button);
            plusButton.setTag("WALKME_VIEW");
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(BubbleColors.alertColor));
            background.setCornerRadius(buttonSize / 2);
            plusButton.setBackground(background);
            RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
                    buttonSize,
                    buttonSize);
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    buttonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            } catch (Throwable t) {
                Logger2.log(t.getMessage());
            }
            plusButton.setLayoutParams(buttonLayout);
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-open the capture overlay on the parent of the highlighted view
                    try {
                        // Rebuilds the overlay on the parent of the current target, after removing
                        // the current views. A target whose parent is not a View leaves everything
                        // as it is.
                        // Exceptions are silently dropped.
                        if (highlight.getTargetView().getParent() instanceof View) {
                            if (dimLayout.getParent() != null) {
                                ((ViewGroup) dimLayout.getParent()).removeView(dimLayout);
                            }
                            ((ViewGroup) plusButton.getParent()).removeView(plusButton);
                            CaptureOverlay.this.rootView.removeView(overlayLayout);
                            plusButton = null;
                            // Rebuilds with the same touch point, so each tap climbs one level up
                            // the hierarchy.
                            showCaptureOverlay(touchX, touchY, (View) highlight.getTargetView().getParent(), passThrough);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    plusButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            } catch (Throwable t) {
                Logger2.log(t.getMessage());
            }

            // rootView here is the local root found from the target, not the field, so the
            // above/below choice uses that root's height.
            positionButton(plusButton, highlight.getRect(), rootView);

            overlayLayout.addView(plusButton);
        }
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * No-op default; subclasses override it.
     */
    public void onMappedViewTouch3(View view, ClickedElement clickedElement, int action, int screenOrientation, boolean isClickBubble) {}

    @Override
    public void onBroadcast(String event, Bundle data) {
        switch (event) {
            case "walkme.sdk.ACTIVITY_RESUMED":
                onStart();
                break;
            case "walkme.sdk.ACTIVITY_PAUSED":
                onStop();
                break;
        }
    }

    public void unregisterForActivityEvents() {
        EventBus.getInstance().unregisterListener(CaptureOverlay.this);
    }

    /**
     * Does nothing when no overlay has been shown or its layers are already detached.
     */
    protected  void clearViews() {
        if (dimLayout != null && dimLayout.getParent() != null) {
            ((ViewGroup) dimLayout.getParent()).removeView(dimLayout);
        }
        if (overlayLayout != null && overlayLayout.getParent() != null) {
            this.rootView.removeView(overlayLayout);
        }
    }

    /**
     * Receives capture results: one call per captured element, the final list, a cancel, and the
     * end of a single capture.
     */
    public interface CaptureListener {
        void onElementCaptured(ClickedElement clickedElement, View view);
        void onCaptureFinished(ArrayList<WalkthroughElement> capturedViews);
        void onCaptureCancelled();

        void onCaptureComplete();
    }
}
