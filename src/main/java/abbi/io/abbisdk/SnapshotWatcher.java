/*
 * Tells when the current activity's layout has stopped moving by hashing the positions of its
 * whole view tree, one interval apart, on the main thread. start() records a first hash and
 * schedules tick. Each tick hashes again and either reschedules itself or, on a repeat, clears
 * running and sends the event once. stop() cancels any pending tick.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Watches the shown screen while it moves (a transition, a scroll): every 300 ms it takes a
 * snapshot of the view tree's positions, and once two snapshots in a row are equal it broadcasts
 * "walkme.sdk.BUS_KEY_FINISHED_TRANSITION".
 */
public class SnapshotWatcher {
    private static final long INTERVAL = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastSnapshot;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long snapshot = takeSnapshot();
            // When no activity or window is shown, both snapshots are 0, so the first tick already
            // counts as settled.
            if (snapshot == lastSnapshot) {
                running = false;
                EventBus.getInstance().send("walkme.sdk.BUS_KEY_FINISHED_TRANSITION", null);
                return;
            }
            lastSnapshot = snapshot;
            handler.postDelayed(this, INTERVAL);
        }
    };

    public void start() {
        // Removing a pending tick first keeps a second start() from running two polling chains at
        // once.
        handler.removeCallbacks(tick);
        running = true;
        lastSnapshot = takeSnapshot();
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private long takeSnapshot() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        return hash(activity.getWindow().getDecorView(), 17);
    }

    private static long hash(View view, long seed) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Folds position, size and visibility into the running value with the usual 31 multiplier.
        // Each child is hashed with its parent's result as seed, so a change in child order also
        // changes the hash.
        long result = seed * 31 + location[0];
        result = result * 31 + location[1];
        result = result * 31 + view.getWidth();
        result = result * 31 + view.getHeight();
        result = result * 31 + view.getVisibility();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result = hash(group.getChildAt(i), result);
            }
        }
        return result;
    }
}
