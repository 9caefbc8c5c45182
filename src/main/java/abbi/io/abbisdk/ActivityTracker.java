/*
 * Keeps one MappedActivity per activity class, started when an activity starts and stopped when it
 * ends or when tracking is stopped. The enabled flag gates both the start and the end callbacks.
 * onUiChanged, the UiChangeListener callback, compares a text snapshot of the current activity's
 * support fragments, but only after a quiet period. It sends the UI-changed action on EventBus
 * only when the snapshot is unchanged. It then passes the activity to EventTracker and, while the
 * SDK state is active, refreshes that activity's tracker.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class ActivityTracker implements UiChangeListener {

    public static final String TAG = MappedActivity.class.getSimpleName();
    /**
     * Keyed by the activity's canonical class name, so two live instances of the same class share
     * one entry and keep the first instance's MappedActivity.
     */
    private final SimpleArrayMap<String, MappedActivity> trackers = new SimpleArrayMap<>();
    private final Point screenSize;
    private String lastFragments;
    private boolean enabled = true;
    /**
     * Starts at 0, so the first onUiChanged call always passes the 1500 ms gap check and compares
     * fragments.
     */
    private long lastCheckTime;

    public ActivityTracker(Application application) {
        screenSize = ViewUtils2.getScreenSize();
    }

    /**
     * Returns the support fragment list's toString, or "{}" for a non-FragmentActivity, an empty
     * list or any error. Snapshots are compared as plain strings, so the result depends on each
     * Fragment's toString.
     */
    private String getFragmentsDescription(Activity activity) {
        String fragmentDescription = "{}";
        try {
            if(activity instanceof FragmentActivity) {
                List<Fragment> fragments = ((FragmentActivity)activity).getSupportFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    fragmentDescription = fragments.toString();
                }
            }
        }
        catch(Exception e) {
            Logger2.error("calcFragmentsFromActivity() error: %s", e.getMessage());
        }
        return fragmentDescription;
    }

    /**
     * Iterates backward so removeAt does not shift entries not yet visited. startTracking2 sets
     * enabled back to true.
     */
    public void stopTracking2() {
        Logger2.debug("stopTracking() called");
        enabled = false;
        for (int i = trackers.size() - 1; i >= 0; i--) {
            MappedActivity entry = trackers.valueAt(i);

            entry.stop();
            trackers.removeAt(i);
        }
        onTrackingStopped();
    }

    public void startTracking2(Activity activity) {
        enabled = true;
        onActivityStarting(activity);
    }

    public void onActivityStarting(Activity activity) {
        String activityName = activity.getClass().getCanonicalName();

        if (!enabled) {
            Logger2.info("activityStarting() tracking for %s disabled.", activityName);
            return;
        }

        // A tracker is created and started only for a class not yet mapped. A repeated start for
        // the same class only refreshes the fragments snapshot.
        MappedActivity tracker = trackers.get(activityName);
        if (tracker == null) {
            tracker = new MappedActivity(activity, screenSize, this);
            trackers.put(activityName, tracker);
            tracker.start();
        }
        lastFragments = getFragmentsDescription(activity);
        Logger2.info("activityStarting() called for %s", activityName);
    }

    public void onTrackingStopped() {
    }

    public void onActivityEnding(Activity activity) {
        String activityName = activity.getClass().getCanonicalName();
        if (!enabled) {
            Logger2.debug("activityEnding() tracking for %s disabled.", activityName);
            return;
        }

        Logger2.info("activityEnding() called for %s", activityName);

        MappedActivity tracker = trackers.get(activityName);
        if (tracker != null) {
            trackers.remove(activityName);
            tracker.stop();
        }
    }

    @Override
    public void onUiChanged() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            if (activity == null) {
                Logger2.verbose("couldn't find instance of current activity. UI won't be updated.");
                return;
            }

            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastCheckTime;
            // Fragments are compared only when more than 1500 ms have passed since the previous
            // call. lastCheckTime is reset below on each call that gets this far, so calls
            // arriving every 1000 ms keep skipping the comparison until a gap longer than 1500 ms
            // occurs.
            if(diff > 1500) {
                String fragmentsDescription = getFragmentsDescription(activity);
                // A changed snapshot is only recorded here. The UI-changed action is sent on a
                // later pass that finds the same snapshot again, that is, once the fragments have
                // stayed put.
                if(lastFragments == null || !lastFragments.equals(fragmentsDescription)) {
                    Logger2.debug("fragments changed! \n from '%s' to '%s'", lastFragments, fragmentsDescription);
                    lastFragments = fragmentsDescription;
                } else {
                    Logger2.info("UI changed at activity '%s'", activity.getClass().getCanonicalName());
                    EventBus.getInstance().send("walkme.sdk.UI_CHANGED", null);
                }
            }

            EventTracker.getInstance().track(activity);
            lastCheckTime = currentTime;

            // Only the refresh is gated on the SDK state; the event tracking above runs
            // regardless.
            if(SdkState.getInstance().isActive()) {
                String activityName = activity.getClass().getCanonicalName();
                MappedActivity tracker = trackers.get(activityName);
                if (tracker != null) {
                    tracker.refresh();
                }
            }

        } catch (Exception e) {
            Logger2.error("something went wrong. error: %s", e.getMessage());
        }

    }

}
