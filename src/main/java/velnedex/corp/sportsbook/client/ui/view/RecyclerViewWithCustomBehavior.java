/*
 * Forwards touch interception for this list to a pluggable behavior object when one is set, and
 * otherwise uses the standard RecyclerView logic. The behavior can still reach that standard logic
 * through callSuperOnInterceptTouchEvent. The vertical scrollbar is also reported as disabled
 * while a layout pass is running.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import velnedex.corp.sportsbook.client.ui.behavior.IBehavior;
import velnedex.corp.sportsbook.client.ui.behavior.ICustomBehaviorView;

/**
 * RecyclerView with custom touch behavior
 */
public class RecyclerViewWithCustomBehavior extends BaseRecyclerView implements ICustomBehaviorView<RecyclerViewWithCustomBehavior> {

    private IBehavior<RecyclerViewWithCustomBehavior> mCustomBehavior;

    public RecyclerViewWithCustomBehavior(Context context) {
        super(context);
    }

    public RecyclerViewWithCustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithCustomBehavior(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When a behavior is set, its return value alone decides whether the gesture is taken from
        // the children. The default interception runs only if the behavior calls back into
        // callSuperOnInterceptTouchEvent.
        if (mCustomBehavior != null) {
            return mCustomBehavior.onInterceptTouchEvent(this, e);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean callSuperOnInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setBehavior(IBehavior<RecyclerViewWithCustomBehavior> behavior) {
        // Passing null restores the default interception.
        mCustomBehavior = behavior;
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        return super.isVerticalScrollBarEnabled() && !isInLayout();
    }
}
