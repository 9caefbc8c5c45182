/*
 * Tells a sliding panel that its RecyclerView is already scrolled, by returning 1, in three cases.
 * The first is when the caller sets always-intercept. The second is when the parent RecyclerView
 * is being dragged. The third is when the over-scroll decorator currently allows a top bounce. In
 * every other case the base helper's position is used.
 */
package velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.sliding_panel.ScrollableViewHelper;

import javax.annotation.Nullable;

public class RVScrollableViewHelper extends ScrollableViewHelper {
    @Nullable
    private final View mParentScrollableView;
    private final RVVerticalOverScrollTopBounceEffectDecorator mOverScroll;
    /**
     * Set through setAlwaysInterceptScroll; when true it overrides every other check.
     */
    private boolean mAlwaysInterceptScroll;

    public RVScrollableViewHelper(@Nullable View parentScrollableView, RVVerticalOverScrollTopBounceEffectDecorator overScroll) {
        mParentScrollableView = parentScrollableView;
        mOverScroll = overScroll;
    }

    /**
     * The checks run in a fixed order, and the first one that matches returns 1 without consulting
     * the later ones or the base class.
     */
    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUpward) {
        if (mAlwaysInterceptScroll) {
            return 1;
        }

        //While the parent RV is being dragged, report the scrolled position
        if (mParentScrollableView instanceof RecyclerView &&
                ((RecyclerView) mParentScrollableView).getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            return 1;
        }

        if (mOverScroll.isOverScrollAllowed()) {
            //over scroll from the top is allowed, so report the scrolled position as well
            return 1;
        }

        return super.getScrollableViewScrollPosition(scrollableView, isSlidingUpward);
    }

    public void setAlwaysInterceptScroll(boolean alwaysInterceptScroll) {
        mAlwaysInterceptScroll = alwaysInterceptScroll;
    }
}
