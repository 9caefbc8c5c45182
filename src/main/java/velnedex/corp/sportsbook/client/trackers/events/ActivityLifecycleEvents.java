/*
 * Gives each Application.ActivityLifecycleCallbacks method declared here an empty default body, so
 * an implementer overrides only the activity events it cares about and can still be registered as
 * a full callback.
 */
package velnedex.corp.sportsbook.client.trackers.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public interface ActivityLifecycleEvents extends Application.ActivityLifecycleCallbacks {
    @Override
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    default void onActivityStarted(Activity activity) {
    }

    @Override
    default void onActivityResumed(Activity activity) {
    }

    @Override
    default void onActivityPaused(Activity activity) {
    }

    @Override
    default void onActivityStopped(Activity activity) {
    }

    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    default void onActivityDestroyed(Activity activity) {
    }
}
