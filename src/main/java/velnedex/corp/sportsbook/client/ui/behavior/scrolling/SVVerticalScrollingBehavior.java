/*
 * Vertical interception rule for a ScrollView with custom behavior. Unlike the RecyclerView
 * variants it checks no scroll state or layout manager, only touch slop on dy and the swipe angle.
 */
package velnedex.corp.sportsbook.client.ui.behavior.scrolling;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.ScrollViewWithCustomBehavior;

public class SVVerticalScrollingBehavior extends ScrollingBehavior<ScrollViewWithCustomBehavior> {

    @Override
    protected boolean isNestedScrollingContainerDetected(ScrollViewWithCustomBehavior rv, MotionEvent ev) {
        return findRecyclerViewUnder(rv, ev) instanceof RecyclerView;
    }

    @Override
    boolean isDefaultScrollingAllowed(ScrollViewWithCustomBehavior v, MotionEvent ev, int maxAllowedAngle, int x, int y) {
        int dx = x - mInitialTouchX;
        int dy = y - mInitialTouchY;

        double swipeAngle = calculateSwipeAngle(dx, dy);

        // Example: dx 10 and dy 40 give about 14 degrees from vertical, inside either limit, so
        // the move passes if slop is below 40.
        return Math.abs(dy) > mTouchSlop && swipeAngle < maxAllowedAngle;
    }

    @Override
    boolean isScrollingVertical() {
        return true;
    }
}
