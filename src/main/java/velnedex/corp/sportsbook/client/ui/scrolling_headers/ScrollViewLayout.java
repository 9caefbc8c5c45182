/*
 * Connects a NestedScrollView to the scrolling-headers manager by passing each scroll change on as
 * a delta from the previous position. The listener is installed on attach. On detach it is
 * replaced with an empty lambda, which stops updates from reaching the manager.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import java.util.Collections;
import java.util.List;

class ScrollViewLayout extends ScrollableLayout<NestedScrollView> {

    /**
     * Passes deltas, not absolute positions; for example a move from scrollY 40 to 55 reports dy
     * 15.
     */
    private NestedScrollView.OnScrollChangeListener mScrollListener = (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
            scrollingManager.onScrolled(scrollX - oldScrollX, scrollY - oldScrollY);

    ScrollViewLayout(ScrollingHeadersManager manager, View contentView, NestedScrollView scrollableView) {
        super(manager, contentView, scrollableView);
    }

    @Override
    void onAttached() {
        scrollableView.setOnScrollChangeListener(mScrollListener);
    }

    @Override
    void onDetached() {
        // The cast selects the NestedScrollView listener overload for the empty lambda.
        scrollableView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
        });
    }

    @Override
    int getScrollY() {
        return 0;
    }

    @Override
    void setScrollableOffset(int scrollableOffset) {

    }

    @Override
    List<StickyHeaderItem> getCurrentStickyHeaders() {
        return Collections.emptyList();
    }

    @Override
    View getViewForStickyHeader(StickyHeaderItem headerItem, ViewGroup container) {
        return null;
    }

    @Override
    int getStickyHeaderScrollPosition(String stickyHeaderId) {
        return 0;
    }
}
