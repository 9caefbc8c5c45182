package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The power-mode overlay over the current activity: the bubble (built from the screen's
 * {@link BubbleStyle}), the highlight of the element being captured, and the capture navigator
 * whose selection the capture screens read. Touches on the overlay go to the screen's touch
 * listener; visibility changes go to the added listeners.
 */
public class OverlayViewManager implements TourNavigator.ViewListener {
    private FrameLayout layer;
    private MainBubbleLayout bubble;
    private TertiaryView tertiary;
    private ProgressTrackerView tracker;
    private LabelView label;
    private EditPanel footer;
    private View highlight;
    private final TourNavigator navigator = new TourNavigator(this);
    private final List<TourVisibilityCallbacks> listeners = new ArrayList<>();
    private TouchEventDispatcher.TouchListener touchListener;
    private CaptureOverlay.CaptureListener captureListener;

    public void addListener(TourVisibilityCallbacks listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TourVisibilityCallbacks listener) {
        listeners.remove(listener);
    }

    public void setTouchListener(TouchEventDispatcher.TouchListener listener) {
        touchListener = listener;
    }

    public void setCaptureListener(CaptureOverlay.CaptureListener listener) {
        captureListener = listener;
    }

    /**
     * The navigator holding the captured selection.
     */
    public TourNavigator getCaptureResult() {
        return navigator;
    }

    /**
     * Builds the bubble's parts once per layer and lets the style configure them: a style that
     * leaves a part as it is (capture mode) keeps what the one before showed.
     */
    public void setCallback(BubbleStyle style) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        ensureLayer(activity);
        if (bubble == null || bubble.getParent() == null || bubble.getParent().getParent() != layer) {
            build(activity);
        }
        style.applyToMainBubble(bubble);
        style.applyToTertiaryView(tertiary);
        style.applyToActionView(tracker);
        style.applyToTextView(label);
        style.applyToFooterView(footer);
    }

    private void build(Activity activity) {
        if (bubble != null) {
            ViewUtils2.removeViewFromParent((View) bubble.getParent());
        }
        if (footer != null) {
            ViewUtils2.removeViewFromParent(footer);
        }
        bubble = new MainBubbleLayout(activity);
        tertiary = new TertiaryView(activity, 40);
        tracker = new ProgressTrackerView(activity);
        label = new LabelView(activity);
        // The edit panel is kept across styles: one that leaves it as it is (capture mode) keeps
        // the step it shows.
        if (footer == null || footer.getContext() != activity) {
            footer = new EditPanel(activity, new EditPanel.EditStateListener() {
                @Override
                public void onEditStateChanged(boolean isOpened) {
                    Logger2.debug("edit panel %s", isOpened ? "opened" : "closed");
                    SdkController.getInstance().setPanelMode(isOpened);
                }
            });
        }

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(tertiary);
        bubble.addView(column);
        // The label across the screen above the bubble's row: beside it, it got only what the
        // bubbles and the capture buttons left of the screen's width.
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.END);
        panel.addView(tracker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils2.dpToPx(activity, 40)));
        panel.addView(label);
        panel.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        layer.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void ensureLayer(final Activity activity) {
        if (layer != null && ViewUtils2.getHostActivity(layer) == activity) {
            return;
        }
        if (layer != null) {
            ViewUtils2.removeViewFromParent(layer);
        }
        layer = new FrameLayout(activity);
        layer.setTag("WALKME_VIEW");
        layer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouchEvent(event);
                }
                return isTouchInsideBubble(event);
            }
        });
    }

    /**
     * Puts the overlay on the current activity's window.
     */
    public void attachViews() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        ensureLayer(activity);
        ViewUtils2.addViewToDecor(activity, layer, false);
        for (TourVisibilityCallbacks listener : new ArrayList<>(listeners)) {
            listener.onShown();
        }
    }

    public void detachViews() {
        if (layer != null && layer.getParent() != null) {
            ViewUtils2.removeViewFromParent(layer);
            for (TourVisibilityCallbacks listener : new ArrayList<>(listeners)) {
                listener.onHidden();
            }
        }
        navigator.reset();
    }

    /**
     * True when the touch is on the bubble.
     */
    public boolean isTouchInsideBubble(MotionEvent event) {
        if (bubble == null || bubble.getMainBubbleView() == null || !bubble.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        bubble.getMainBubbleView().getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Where the bubble is on screen, or null when it is not shown.
     */
    public Point getBubblePosition() {
        if (bubble == null || !bubble.isShown()) {
            return null;
        }
        int[] location = ViewLocator.getLocation(bubble);
        return new Point(location[0], location[1]);
    }

    /**
     * Closes the edit panel if it is open; true when it was.
     */
    public boolean dismissPopupIfShown() {
        if (footer != null && footer.getVisibility() == View.VISIBLE && footer.isShown()) {
            footer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onFinished() {
        clearHighlight();
        if (captureListener != null) {
            captureListener.onCaptureComplete();
        }
    }

    /**
     * Moves the highlight to the new anchor (a view or, for web elements, a rectangle).
     */
    @Override
    public void onAnchorChanged(View anchor, RectF highlightRect, boolean animate) {
        clearHighlight();
        if (layer == null) {
            return;
        }
        if (anchor != null) {
            highlight = ViewUtils2.createBorderLayout(anchor, BubbleColors.overlayColor, 4);
        } else if (highlightRect != null) {
            highlight = ViewUtils2.createBorderLayout(highlightRect, BubbleColors.overlayColor, 4);
        }
        if (highlight != null) {
            layer.addView(highlight);
        }
    }

    private void clearHighlight() {
        if (highlight != null) {
            ViewUtils2.removeViewFromParent(highlight);
            highlight = null;
        }
    }
}
