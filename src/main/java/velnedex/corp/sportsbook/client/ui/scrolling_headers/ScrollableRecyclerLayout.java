/*
 * Adapts a RecyclerView to the scrolling-headers manager. Its scroll listener keeps a vertical
 * scroll total and recomputes which sticky headers apply. The adapter observer rebuilds the full
 * header list after a data change and then asks the manager to relayout. An item decoration pushes
 * the first item down by an offset set by the manager. Header views are created once per header id
 * and cached for reuse.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScrollableRecyclerLayout extends ScrollableLayout<RecyclerView> {

    /**
     * Running vertical scroll total, kept in step with the RecyclerView's own offset at the points
     * below.
     */
    private int mScrollY;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            final int scrollY = recyclerView.computeVerticalScrollOffset();
            // RecyclerView also calls onScrolled with zero deltas after a layout pass. That case
            // only resyncs the total and headers and is not forwarded to the manager as a scroll.
            if ((dx == 0) && (dy == 0)) {
                manageCurrentStickyHeaders();

                mScrollY = scrollY;
            } else {
                // At the very top the total is pinned to 0 rather than summed, so small summing
                // errors cannot carry over. Otherwise dy is added; for example, 100 plus dy -30
                // gives 70.
                if (scrollY == 0) {
                    mScrollY = 0;
                } else {
                    mScrollY = mScrollY + dy;
                }

                // If summing went below zero, for example 10 plus dy -30 gives -20, the computed
                // offset replaces it.
                if (mScrollY < 0) mScrollY = scrollY;

                manageCurrentStickyHeaders();

                scrollingManager.onScrolled(dx, dy);
            }
        }
    };

    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            scrollableView.post(() -> manageAllStickyHeaders());
        }
    };

    /**
     * Resets the running total to the RecyclerView's computed offset.
     */
    public void recalculateScrollValue() {
        mScrollY = scrollableView.computeVerticalScrollOffset();
    }

    private OffsetItemDecorator mOffsetDecorator = new OffsetItemDecorator();

    private List<StickyHeader> mAllStickyHeaders = new ArrayList<>();
    private List<StickyHeaderItem> mCurrentStickyHeaders = new ArrayList<>();
    /**
     * Cache of created header holders, keyed by header id; entries are reused, not recreated.
     */
    private Map<String, TypedViewHolder> mStickyHeaderViews = new HashMap<>();

    ScrollableRecyclerLayout(ScrollingHeadersManager scrollingManager, View contentView, RecyclerView scrollableView) {
        super(scrollingManager, contentView, scrollableView);
    }

    @Override
    void onAttached() {
        scrollableView.addOnScrollListener(mScrollListener);
        // The observer is registered only if an adapter is already set at attach time; detach
        // mirrors this check.
        if (scrollableView.getAdapter() != null) {
            scrollableView.getAdapter().registerAdapterDataObserver(mDataObserver);
        }
        scrollableView.addItemDecoration(mOffsetDecorator);
    }

    @Override
    void onDetached() {
        scrollableView.removeOnScrollListener(mScrollListener);
        if (scrollableView.getAdapter() != null) {
            scrollableView.getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        scrollableView.removeItemDecoration(mOffsetDecorator);
    }

    @Override
    int getScrollY() {
        return mScrollY;
    }

    @Override
    void setScrollableOffset(int scrollableOffset) {
        if (scrollableOffset != mOffsetDecorator.scrollableOffset) {
            RecyclerView.ItemAnimator itemAnimator = scrollableView.getItemAnimator();
            scrollableView.setItemAnimator(null);
            mOffsetDecorator.scrollableOffset = scrollableOffset;
            scrollableView.getAdapter().notifyItemChanged(0);

            scrollableView.post(() -> {
                scrollableView.setItemAnimator(itemAnimator);
            });
        }
    }

    @Override
    List<StickyHeaderItem> getCurrentStickyHeaders() {
        return mCurrentStickyHeaders;
    }

    @Override
    View getViewForStickyHeader(StickyHeaderItem headerItem, ViewGroup container) {
        TypedViewHolder stickyHeaderView = mStickyHeaderViews.get(headerItem.getId());

        if (stickyHeaderView != null) {
            return stickyHeaderView.itemView;

        } else {
            RecyclerItem item = (RecyclerItem) headerItem;
            TypedViewHolder holder = (TypedViewHolder) item.getType().createViewHolder(container.getContext(), container);
            item.onBindViewHolder(holder, 0, scrollableView);

            mStickyHeaderViews.put(headerItem.getId(), holder);

            return holder.itemView;
        }
    }

    @Override
    int getStickyHeaderScrollPosition(String stickyHeaderId) {
        StickyHeader header = CollectionUtils.findItem(mAllStickyHeaders, item -> item.item.getId().equals(stickyHeaderId));
        if (header != null) {
            View view = scrollableView.getLayoutManager().findViewByPosition(header.position);
            if (view != null) {
                return Math.max(view.getTop(), 0);
            }
        }

        return 0;
    }

    /**
     * Scans the adapter in order, so mAllStickyHeaders is sorted by position;
     * manageCurrentStickyHeaders depends on that to stop early. The method then recomputes the
     * current headers, rebinds their cached views to the new data and relayouts the manager.
     */
    private void manageAllStickyHeaders() {
        if (!CoreConfig.getInstance().getConfig().getFeatureConfig().isStickyHeadersEnabled()) return;

        mAllStickyHeaders.clear();

        // Assumes the app's RecyclerAdapter.
        RecyclerAdapter adapter = (RecyclerAdapter) scrollableView.getAdapter();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerItem item = adapter.getItem(i);
            if (item instanceof StickyHeaderItem) {
                StickyHeaderItem stickyHeaderItem = (StickyHeaderItem) item;
                if (stickyHeaderItem.canBeSticky()) {
                    mAllStickyHeaders.add(new StickyHeader(stickyHeaderItem, i));
                }
            }
        }

        manageCurrentStickyHeaders();

        for (StickyHeaderItem headerItem : mCurrentStickyHeaders) {
            TypedViewHolder holder = mStickyHeaderViews.get(headerItem.getId());
            if (holder != null) ((RecyclerItem) headerItem).onBindViewHolder(holder, 0, scrollableView);
        }

        scrollingManager.layout();
    }

    /**
     * Requires a LinearLayoutManager. Among headers scrolled above the first fully visible row, a
     * main header discards the earlier chain and sub-headers stack onto it. Example: main 2, sub
     * 5, main 8, sub 10, with 11 first fully visible, gives [8, 10]. Headers within the visible
     * range are appended after them, and the scan stops past the last visible row.
     */
    private void manageCurrentStickyHeaders() {
        if (!CoreConfig.getInstance().getConfig().getFeatureConfig().isStickyHeadersEnabled()) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) scrollableView.getLayoutManager();

        mCurrentStickyHeaders.clear();

        List<StickyHeaderItem> stickyHeaderItemsAbove;
        List<StickyHeaderItem> stickyHeaderItemsVisible;

        stickyHeaderItemsAbove = new ArrayList<>();
        stickyHeaderItemsVisible = new ArrayList<>();

        final int firstFullyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (StickyHeader header : mAllStickyHeaders) {
            if (header.position > lastVisibleItemPosition) break;

            if (header.position < firstFullyVisibleItemPosition) {
                if (!stickyHeaderItemsAbove.isEmpty() && !header.item.isStickySubHeader()) {
                    stickyHeaderItemsAbove.clear();
                }
                stickyHeaderItemsAbove.add(header.item);
            } else stickyHeaderItemsVisible.add(header.item);
        }

        mCurrentStickyHeaders.addAll(stickyHeaderItemsAbove);
        mCurrentStickyHeaders.addAll(stickyHeaderItemsVisible);
    }

    static class StickyHeader {
        final int position;
        final StickyHeaderItem item;

        StickyHeader(StickyHeaderItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    static class OffsetItemDecorator extends RecyclerView.ItemDecoration {
        /**
         * Set by setScrollableOffset; it takes effect on the next layout of item 0.
         */
        int scrollableOffset;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only adapter position 0 gets the inset, which shifts the whole list down by
            // scrollableOffset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = scrollableOffset;
            }
        }
    }
}
