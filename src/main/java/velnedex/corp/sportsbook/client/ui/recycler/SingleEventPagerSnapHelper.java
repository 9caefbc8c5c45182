/*
 * Snaps a horizontal single-event pager to a neighbouring page once it has been dragged far
 * enough, judged against the page the caller reports as current through setCurrentPosition.
 * findSnapView scans the laid-out children and picks one before the current page whose right edge
 * has passed a third of the width, or one after it whose left edge is within two thirds. If
 * neither applies, it snaps back to the current page, and PagerSnapHelper scrolls to whichever
 * view is returned.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SingleEventPagerSnapHelper extends PagerSnapHelper {

    private OrientationHelper mHorizontalHelper;
    /**
     * Defaults to 0; the caller must keep it in sync, since every snap decision is made relative
     * to it.
     */
    private int mCurrentPosition;

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        View snapView = null;
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int boundaryToFind;
            // With clip to padding, the boundary is the end of the content area, excluding end
            // padding; otherwise it is the full end edge.
            if (layoutManager.getClipToPadding()) {
                boundaryToFind = helper.getStartAfterPadding() + helper.getTotalSpace();
            } else {
                boundaryToFind = helper.getEnd();
            }
            // Child i is treated as adapter position firstVisible + i, and later matches overwrite
            // earlier ones. For a width of 1080, a previous page whose right edge is at 400 (>
            // 356.4) or a next page whose left edge is at 600 (< 712.8) is chosen.
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                if (((firstVisiblePosition + i) < mCurrentPosition && child.getRight() > (boundaryToFind * 0.33f)) ||
                        ((firstVisiblePosition + i) > mCurrentPosition && child.getLeft() < (boundaryToFind * 0.66f))) {
                    snapView = child;
                }
            }

            // If no neighbour has passed its threshold, the view snaps back to the current page;
            // this is null if that position is not laid out.
            if (snapView == null) {
                snapView = linearLayoutManager.findViewByPosition(mCurrentPosition);
            }
        }
        return snapView;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Rebuilt only when a different layout manager is passed in.
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }
}
