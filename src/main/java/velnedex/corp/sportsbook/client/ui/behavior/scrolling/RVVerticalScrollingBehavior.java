/*
 * Vertical counterpart for a RecyclerView with custom behavior. A move is intercepted once
 * vertical travel exceeds touch slop, the swipe stays within the allowed angle from the vertical
 * axis and the layout manager can scroll vertically.
 */
package velnedex.corp.sportsbook.client.ui.behavior.scrolling;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.RecyclerViewWithCustomBehavior;

public class RVVerticalScrollingBehavior extends ScrollingBehavior<RecyclerViewWithCustomBehavior> {

    @Override
    protected boolean isNestedScrollingContainerDetected(RecyclerViewWithCustomBehavior rv, MotionEvent ev) {
        return findRecyclerViewUnder(rv, ev) instanceof RecyclerView;
    }

    @Override
    boolean isDefaultScrollingAllowed(RecyclerViewWithCustomBehavior rv, MotionEvent ev, int maxAllowedAngle, int x, int y) {
        // A list that is already dragging keeps the gesture, so this returns false.
        if (rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            return false;
        }

        int dx = x - mInitialTouchX;
        int dy = y - mInitialTouchY;

        double swipeAngle = calculateSwipeAngle(dx, dy);

        return rv.getLayoutManager().canScrollVertically() && Math.abs(dy) > mTouchSlop && swipeAngle < maxAllowedAngle;
    }

    @Override
    boolean isScrollingVertical() {
        return true;
    }
}
