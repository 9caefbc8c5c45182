/*
 * Lets a RecyclerView with custom behavior intercept a move only under several conditions. Its
 * layout manager must scroll horizontally, the horizontal travel must exceed touch slop, and the
 * swipe must stay within the allowed angle from the horizontal axis. No horizontal list or
 * HorizontalScrollView may lie under the finger. If a RecyclerView sat under the touch at
 * ACTION_DOWN, the base class narrows that angle limit.
 */
package velnedex.corp.sportsbook.client.ui.behavior.scrolling;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.RecyclerViewWithCustomBehavior;

public class RVHorizontalScrollingBehavior extends ScrollingBehavior<RecyclerViewWithCustomBehavior> {
    @Override
    protected boolean isNestedScrollingContainerDetected(RecyclerViewWithCustomBehavior rv, MotionEvent ev) {
        return findRecyclerViewUnder(rv, ev) instanceof RecyclerView;
    }

    @Override
    boolean isDefaultScrollingAllowed(RecyclerViewWithCustomBehavior rv, MotionEvent ev, int maxAllowedAngle, int x, int y) {
        // While the list is already being dragged, returning false leaves the gesture to the list
        // itself.
        if (rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            return false;
        }

        int dx = x - mInitialTouchX;
        int dy = y - mInitialTouchY;

        double swipeAngle = calculateSwipeAngle(dx, dy);

        return rv.getLayoutManager().canScrollHorizontally() && Math.abs(dx) > mTouchSlop && swipeAngle < maxAllowedAngle;
    }

    @Override
    protected boolean isNestedInterceptor(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager lm = ((RecyclerView) view).getLayoutManager();
            // Only LinearLayoutManager lists with horizontal orientation count; vertical lists and
            // other managers do not block interception.
            return lm instanceof LinearLayoutManager && ((LinearLayoutManager)lm).getOrientation() == RecyclerView.HORIZONTAL;
        }

        if (view instanceof HorizontalScrollView) {
            return true;
        }

        return false;
    }

    @Override
    boolean isScrollingVertical() {
        return false;
    }
}
