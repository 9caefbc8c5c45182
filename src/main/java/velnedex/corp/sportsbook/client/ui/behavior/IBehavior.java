/*
 * Hook for intercepting touches on a custom view; by default it never intercepts.
 */
package velnedex.corp.sportsbook.client.ui.behavior;

import android.view.MotionEvent;

public interface IBehavior<V extends ICustomBehaviorView> {

    default boolean onInterceptTouchEvent(V view, MotionEvent motionEvent) {
        return false;
    }

}
