package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * While started, catches touches on the views of an activity for capture: every view of the
 * window gets a touch listener and is tagged with the tag id; a tap is reported to the callback
 * as a touch, then the view as mapped (captured). Stopping restores the views, each with its own
 * touch listener.
 */
public class ActivityViewMapper {
    private final WeakReference<Activity> activityRef;
    private final int tagId;
    private final Point touchPoint;
    private final ViewMapper.MappingCallback callback;
    private final List<WeakReference<View>> mapped = new ArrayList<>();
    private final Map<View, View.OnTouchListener> ownListeners = new WeakHashMap<>();

    public ActivityViewMapper(Activity activity, int tagId, Point touchPoint, ViewMapper.MappingCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.tagId = tagId;
        this.touchPoint = touchPoint;
        this.callback = callback;
    }

    public void start() {
        Activity activity = activityRef.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        map(activity.getWindow().getDecorView());
    }

    public void stop() {
        for (WeakReference<View> ref : mapped) {
            View view = ref.get();
            if (view != null) {
                view.setOnTouchListener(ownListeners.get(view));
                view.setTag(tagId, null);
            }
        }
        mapped.clear();
        ownListeners.clear();
    }

    private void map(View view) {
        // The SDK's own views (the power-mode overlay, a launcher) are not the app's to capture, and an
        // empty container without a background (a layer waiting for content) shows nothing to tap.
        if ("WALKME_VIEW".equals(view.getTag())
                || view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0 && view.getBackground() == null) {
            return;
        }
        if (view.getTag(tagId) == null) {
            view.setTag(tagId, Boolean.FALSE);
            ownListeners.put(view, ViewUtils2.getTouchListener(view));
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onViewTouch(v, event);
                }
            });
            mapped.add(new WeakReference<>(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                map(group.getChildAt(i));
            }
        }
    }

    /**
     * Only the innermost view under the finger handles the tap: parents see it only when no child
     * did. Touches the overlay let through belong to the app.
     */
    private boolean onViewTouch(View view, MotionEvent event) {
        if (ViewMapper.getInstance().isIgnored(event)) {
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        touchPoint.set(x, y);
        boolean handled = callback.onMappedViewTouch2(view, x, y, true);
        callback.onViewMapped(view, true);
        return handled;
    }
}
