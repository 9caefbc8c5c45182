/*
 * View contract for holding an IBehavior; callSuperOnInterceptTouchEvent returns false unless an
 * implementer overrides it.
 */
package velnedex.corp.sportsbook.client.ui.behavior;

import android.content.Context;
import android.view.MotionEvent;

public interface ICustomBehaviorView<V extends ICustomBehaviorView> {
    void setBehavior(IBehavior<V> behavior);
    Context getContext();

    default boolean callSuperOnInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }

}
