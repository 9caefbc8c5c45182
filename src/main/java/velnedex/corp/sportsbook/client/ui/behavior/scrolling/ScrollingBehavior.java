/*
 * Shared touch-interception logic for the scrolling behaviors. On ACTION_DOWN it records the
 * pointer, the rounded start position and whether a RecyclerView lies under the touch. On
 * ACTION_MOVE it intercepts only if three things hold: the subclass accepts the swipe within the
 * angle limit, no nested interceptor child sits under the finger, and the view's
 * callSuperOnInterceptTouchEvent agrees. Other actions go straight to
 * callSuperOnInterceptTouchEvent. Subclasses supply the direction, detection and acceptance rules,
 * reading mInitialTouchX, mInitialTouchY and mTouchSlop as set here.
 */
package velnedex.corp.sportsbook.client.ui.behavior.scrolling;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.behavior.IBehavior;
import velnedex.corp.sportsbook.client.ui.behavior.ICustomBehaviorView;

public abstract class ScrollingBehavior<V extends ICustomBehaviorView> implements IBehavior<V> {

    int mInitialTouchX;
    int mInitialTouchY;
    int mTouchSlop = -1;

    private int mScrollPointerId;

    private boolean mIsScrolledContainerDetected;

    @Override
    public boolean onInterceptTouchEvent(V view, MotionEvent e) {
        // Slop is read lazily from the view's context on the first event, with -1 marking it
        // unset.
        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        }

        final int action = e.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mScrollPointerId = e.getPointerId(0);
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);

                mIsScrolledContainerDetected = isNestedScrollingContainerDetected(view, e);
            } break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mScrollPointerId);
                // If the tracked pointer is missing from this event, do not intercept.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                return isDefaultScrollingAllowed(view, e, getMaxAllowedScrollingAngle(), x, y) && !isNestedInterceptorDetected((ViewGroup) view, e) && view.callSuperOnInterceptTouchEvent(e);
            }
        }

        return view.callSuperOnInterceptTouchEvent(e);
    }

    double calculateSwipeAngle(int dx, int dy) {
        double dyAbs = Math.abs(dy);
        double dxAbs = Math.abs(dx);
        double swipeLength = Math.sqrt(dxAbs * dxAbs + dyAbs * dyAbs);
        // The angle is measured from the scroll axis, so 0 degrees is a swipe straight along it
        // and 90 is straight across it. A zero-length swipe yields NaN, which fails every angle
        // comparison.
        double swipeAngle = isScrollingVertical() ? Math.acos(dyAbs / swipeLength) : Math.acos(dxAbs / swipeLength);
        return (swipeAngle * 180) / Math.PI;
    }

    private boolean isNestedInterceptorDetected(ViewGroup v, MotionEvent ev) {
        // Children are scanned from last to first, so later, top-drawn children are checked first,
        // and the search descends into nested groups under the event.
        for (int i = v.getChildCount() - 1; i >= 0; i--) {
            View childView = v.getChildAt(i);

            if (UiTools.isMotionEventInViewArea(ev, childView)) {
                if (isNestedInterceptor(childView)) {
                    return true;
                }
                if (childView instanceof ViewGroup && isNestedInterceptorDetected((ViewGroup) childView, ev)) {
                    return true;
                }
            }
        }

        return false;
    }

    View findRecyclerViewUnder(ViewGroup v, MotionEvent ev) {
        for (int i = v.getChildCount() - 1; i >= 0; i--) {
            View childView = v.getChildAt(i);
            if (UiTools.isMotionEventInViewArea(ev, childView)) {
                if (childView instanceof RecyclerView) {
                    return childView;
                }

                if (childView instanceof ViewGroup) {
                    View rvView = findRecyclerViewUnder((ViewGroup) childView, ev);
                    if (rvView != null) {
                        return rvView;
                    }
                }
            }
        }

        return null;
    }

    int getMaxAllowedScrollingAngle() {
        // A RecyclerView under the initial touch narrows the accepted cone to 30 degrees;
        // otherwise it is 75.
        return mIsScrolledContainerDetected ? 30 : 75;
    }

    protected boolean isNestedInterceptor(View view) {
        return false;
    }
    protected abstract boolean isNestedScrollingContainerDetected(V v, MotionEvent ev);
    abstract boolean isDefaultScrollingAllowed(V v, MotionEvent ev, int maxAllowedAngle, int x, int y);
    abstract boolean isScrollingVertical();
}
