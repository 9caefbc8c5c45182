/*
 * Base for scrollable content that drives the scrolling headers: it holds the manager, the content
 * view and the scrollable view. Subclasses hook into and out of scroll events and report scroll
 * position, current sticky headers and their views.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

abstract class ScrollableLayout<V extends View> {
    final ScrollingHeadersManager scrollingManager;
    final View contentView;
    final V scrollableView;

    ScrollableLayout(ScrollingHeadersManager scrollingManager, View contentView, V scrollableView) {
        this.scrollingManager = scrollingManager;
        this.contentView = contentView;
        this.scrollableView = scrollableView;
    }

    abstract void onAttached();

    abstract void onDetached();

    abstract int getScrollY();

    abstract void setScrollableOffset(int scrollableOffset);

    abstract List<StickyHeaderItem> getCurrentStickyHeaders();

    abstract View getViewForStickyHeader(StickyHeaderItem headerItem, ViewGroup container);

    abstract int getStickyHeaderScrollPosition(String stickyHeaderId);
}
