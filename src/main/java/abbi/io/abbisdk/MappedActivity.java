package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One tracked activity: a {@link LayoutChangeDetector} on its window's root view reports its UI
 * changes to the listener.
 */
public class MappedActivity {
    private final WeakReference<Activity> activityRef;
    private final LayoutChangeDetector detector;
    private WeakReference<View> rootRef = new WeakReference<>(null);

    public MappedActivity(Activity activity, Point screenSize, UiChangeListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.detector = new LayoutChangeDetector(screenSize, listener);
    }

    public void start() {
        Activity activity = activityRef.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        detector.attach(root);
        rootRef = new WeakReference<>(root);
    }

    public void stop() {
        View root = rootRef.get();
        if (root != null) {
            detector.detach(root);
        }
        rootRef = new WeakReference<>(null);
    }

    /**
     * Moves the detector to the activity's current root view if it changed.
     */
    public void refresh() {
        Activity activity = activityRef.get();
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != rootRef.get()) {
            stop();
            start();
        }
    }
}
