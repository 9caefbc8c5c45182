/*
 * Positions a stack of header views above a RecyclerView-backed content view and slides them up or
 * back down as the list scrolls. Headers are registered in order with a type (fixed, scrollable,
 * sticky). layout() first sets each header's top margin and the content's top margin from the
 * heights above it. It then sets translations so collapsed headers move up and the content
 * follows, and finally expands the scrollable header if the list is near its top. attach() and
 * detach() add and remove a shared layout-change listener that re-runs layout, while onScrolled
 * accumulates deltas to decide when to collapse or expand and refreshes the sticky container from
 * the list's current sticky items.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manage ScrollableView and headers views
 */
public class ScrollingHeadersManager {

    /**
     * Fraction of the scrollable header's height that marks the near-top zone; with a 100px
     * header, any list scrollY below 80 counts as near the top.
     */
    private static final float MIN_EXPANDED_RATIO = 0.8f;

    /**
     * Continuous downward scroll must exceed the scrollable header's height times this factor
     * before it collapses; a 100px header needs more than 120px.
     */
    private static float COLLAPSE_HEIGHT_FACTOR = 1.2f;
    /**
     * Continuous upward scroll beyond the header's height times this factor triggers expansion,
     * e.g. more than 200px for a 100px header.
     */
    private static float EXPAND_HEIGHT_FACTOR = 2f;

    /**
     * Type codes passed to registerHeaderLayout; the sticky type's view is cast to ViewGroup and
     * used as a container for sticky header views.
     */
    public static int HEADER_LAYOUT_TYPE_FIXED = 1;
    public static int HEADER_LAYOUT_TYPE_SCROLLABLE = 2;
    public static int HEADER_LAYOUT_TYPE_STICKY = 3;

    /**
     * Registration order is the vertical stacking order used by both layoutMargins and
     * layoutTransition.
     */
    List<ScrollingHeaderLayout> mHeaderLayouts = new ArrayList<>();
    ScrollableLayout<?> mScrollableLayout;

    /**
     * Sum of the heights of non-gone scrollable headers, rebuilt from zero on each
     * layoutTransition pass.
     */
    int mTotalScrollableYOffset;
    /**
     * Signed running total of scroll deltas in the current direction; positive means scrolling
     * down.
     */
    int mScrolledY;

    ScrollingHeadersParent mScrollingParent;
    /**
     * Shared by fixed and scrollable headers and the parent, so any bounds change on them re-runs
     * layout.
     */
    View.OnLayoutChangeListener mLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        boolean withinChanged = (top != oldTop || bottom != oldBottom);

        // if in recycler strategy - then clear pos cache
        if (withinChanged && mScrollableLayout instanceof ScrollableRecyclerLayout) {
            ((ScrollableRecyclerLayout) mScrollableLayout).recalculateScrollValue();
        }

        // Layout is requested again only when top or bottom moved, so horizontal-only changes just
        // recompute margins and translations.
        layout(withinChanged);
    };

    /**
     * Sticky views currently in the container, keyed by item id so they are reused across passes
     * instead of recreated.
     */
    Map<String, View> mStickyHeaderViews = new HashMap<>();

    /**
     * When false, headers are not translated or collapsed by scrolling, and every header keeps its
     * full height in the margin stack.
     */
    boolean isScrollingHandlingEnabled = true;
    boolean isAttached = false;

    public ScrollingHeadersManager(ScrollingHeadersParent scrollingParent, RecyclerView list) {
        // The list itself serves as the content view whose margin and offset are adjusted.
        this(scrollingParent, list, list);
    }

    public ScrollingHeadersManager(ScrollingHeadersParent scrollingParent, View container, RecyclerView list) {
        mScrollingParent = scrollingParent;
        // Registers back with the parent so its nested-scroll callbacks reach this manager.
        mScrollingParent.setScrollingManager(this);
        mScrollableLayout = new ScrollableRecyclerLayout(this, container, list);
    }

    /**
     * Call order sets stacking order; returns this so registrations can be chained.
     */
    public ScrollingHeadersManager registerHeaderLayout(View headerView, int type) {
        ScrollingHeaderLayout headerLayout = new ScrollingHeaderLayout(this, headerView, type);
        mHeaderLayouts.add(headerLayout);
        return this;
    }

    public void attach() {
        if(isAttached) {
            return;
        }
        isAttached = true;

        // Positions headers and content before listeners and the scrollable layout start reacting.
        layout();
        subscribeOnLayoutChanges();
        mScrollableLayout.onAttached();
    }

    public void detach() {
        if(!isAttached) {
            return;
        }
        isAttached = false;

        // Headers are reset and translations re-applied with the reset values before listeners are
        // removed.
        for(ScrollingHeaderLayout headerLayout: mHeaderLayouts) {
            headerLayout.resetState();
        }
        layoutTransition();

        unsubscribeOfLayoutChanges();
        mScrollableLayout.onDetached();

        // clean up sticky headers
        ScrollingHeaderLayout stickyHeaderLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_STICKY);
        if (stickyHeaderLayout != null) {
            ((ViewGroup) stickyHeaderLayout.view).removeAllViews();
            mStickyHeaderViews.clear();
        }
    }

    public void layout() {
        layout(false);
    }

    /**
     * Margins must come first because translations shift views from those positions, and the
     * force-expand check reads the header height after both.
     */
    public void layout(boolean forceLayoutRequest) {
        layoutMargins(forceLayoutRequest);
        layoutTransition();
        checkForceExpandHeadersOnLayout();
    }

    /**
     * Expands with argument 0, where the scroll handlers pass 300, whenever a layout pass finds
     * the list near its top with the header not expanded.
     */
    void checkForceExpandHeadersOnLayout() {

        ScrollingHeaderLayout scrollableLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_SCROLLABLE);

        if (needForceExpandHeaders(scrollableLayout)) {
            scrollableLayout.expand(0);
        }
    }

    /**
     * E.g. with a 100px header that is neither expanded nor expanding, scrollY 79 forces expansion
     * and 80 does not.
     */
    private boolean needForceExpandHeaders(ScrollingHeaderLayout scrollableLayout) {
        return scrollableLayout != null &&
                !scrollableLayout.isExpanded() &&
                scrollableLayout.getState() != ScrollingHeaderLayout.State.EXPANDING &&
                mScrollableLayout.getScrollY() < getLayoutHeight(scrollableLayout) * MIN_EXPANDED_RATIO;
    }

    /**
     * Only the recycler-backed layout has a scroll value to recompute; other layouts are left as
     * they are.
     */
    public void forceRecalculateScrollValue() {
        if(mScrollableLayout instanceof ScrollableRecyclerLayout) {
            ((ScrollableRecyclerLayout) mScrollableLayout).recalculateScrollValue();
        }
    }

    public void expandAll() {
        for(ScrollingHeaderLayout headerLayout : mHeaderLayouts) {
            headerLayout.expand(0);
        }
    }

    public int getScrollableYOffset() {
        return mTotalScrollableYOffset;
    }

    /**
     * Base value equals the scrollable offset; subclasses can add extra space.
     */
    protected int getScrollableMargin() {
        return mTotalScrollableYOffset;
    }

    protected boolean isHeaderTypeExpandable(int headerType) {
        return headerType == HEADER_LAYOUT_TYPE_SCROLLABLE;
    }

    protected boolean needSubscribeOnLayoutChanges(int headerType) {
        return headerType == HEADER_LAYOUT_TYPE_FIXED || headerType == HEADER_LAYOUT_TYPE_SCROLLABLE;
    }

    protected void applyScrollableViewTransition() {
        mScrollableLayout.setScrollableOffset(mTotalScrollableYOffset);
    }

    /**
     * An expandable header adds the part of it still showing; e.g. a 100px header translated up
     * 30px adds 70px for the headers below it.
     */
    protected int applyHeaderTransition(ScrollingHeaderLayout headerLayout) {
        return isHeaderTypeExpandable(headerLayout.type) ? getLayoutHeight(headerLayout) - headerLayout.getCollapsedTranslation() : 0;
    }

    /**
     * Fixed headers reserve their height so later views start below them; other types reserve
     * nothing and move by translation, unless scroll handling is off, when all headers reserve
     * space.
     */
    protected int applyHeaderMargin(ScrollingHeaderLayout headerLayout) {
        int size;
        if (headerLayout.type == HEADER_LAYOUT_TYPE_FIXED || !isScrollingHandlingEnabled) {
            size = getLayoutHeight(headerLayout);
        }
        else {
            size = 0;
        }
        return size;
    }

    protected int getLayoutHeight(ScrollingHeaderLayout header) {
        // Gone headers count as zero height everywhere; invisible ones keep their measured height.
        return header.view.getVisibility() == View.GONE ? 0 : header.view.getHeight();
    }

    public void setScrollingHandlingEnabled(boolean enabled) {
        isScrollingHandlingEnabled = enabled;
    }

    public void setStickyHeadersVisible(boolean visible) {
        ScrollingHeaderLayout stickyHeaderLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_STICKY);

        if (stickyHeaderLayout != null) {
            // INVISIBLE rather than GONE keeps the container's height in getLayoutHeight-based
            // calculations.
            stickyHeaderLayout.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void subscribeOnLayoutChanges() {
        for(ScrollingHeaderLayout headerLayout: mHeaderLayouts) {
            if (needSubscribeOnLayoutChanges(headerLayout.type)) {
                headerLayout.view.addOnLayoutChangeListener(mLayoutChangeListener);
            }
        }
        // The parent is observed too, so a resize of the whole area re-runs layout.
        mScrollingParent.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    private void unsubscribeOfLayoutChanges() {
        for(ScrollingHeaderLayout headerLayout: mHeaderLayouts) {
            if (needSubscribeOnLayoutChanges(headerLayout.type)) {
                headerLayout.view.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
        }
        mScrollingParent.removeOnLayoutChangeListener(mLayoutChangeListener);
    }

    void layoutTransition() {
        // With handling disabled, translations and the content offset keep their last values; only
        // sticky headers are refreshed.
        if (!isScrollingHandlingEnabled) {
            layoutStickyHeaders();
            return;
        }

        int accumulableHeight = 0;
        mTotalScrollableYOffset = 0;

        for (ScrollingHeaderLayout headerLayout: mHeaderLayouts) {
            // E.g. a scrollable header A of 100px collapsed by 40 gets -40; the next header then
            // starts at 60 minus its own collapsed translation.
            headerLayout.view.setTranslationY(accumulableHeight - headerLayout.getCollapsedTranslation());
            accumulableHeight += applyHeaderTransition(headerLayout);

            // Full height is added, not visible height, so in the base class the content offset
            // does not change as the header collapses.
            if(headerLayout.type == HEADER_LAYOUT_TYPE_SCROLLABLE) {
                mTotalScrollableYOffset += getLayoutHeight(headerLayout);
            }
        }

        applyScrollableViewTransition();
        layoutStickyHeaders();
    }

    void layoutMargins(boolean forceLayoutRequest) {
        // Listeners are removed during the margin updates and re-added at the end, which also
        // covers headers registered since attach.
        unsubscribeOfLayoutChanges();

        int accumulableHeight = 0;
        for(ScrollingHeaderLayout headerLayout: mHeaderLayouts) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout.view.getLayoutParams();
            // E.g. a 50px fixed header followed by a scrollable one gives margins 0 and 50, and
            // the content margin is 50 because the scrollable header reserves nothing.
            params.topMargin = accumulableHeight;

            if(forceLayoutRequest) {
                headerLayout.view.requestLayout();
            }

            accumulableHeight += applyHeaderMargin(headerLayout);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mScrollableLayout.contentView.getLayoutParams();
        params.topMargin = accumulableHeight;

        if(forceLayoutRequest) {
            mScrollableLayout.contentView.requestLayout();
        }

        subscribeOnLayoutChanges();
    }

    /**
     * E.g. offset 120 and scrollY 50 leave 70 still to move; scrollY 200 gives 0.
     */
    float calculateScrollableContentTransition() {
        return Math.max(0, mTotalScrollableYOffset - mScrollableLayout.getScrollY());
    }

    /**
     * The base manager declines nested scrolls, so the parent's other nested callbacks are not
     * used unless a subclass accepts.
     */
    boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return false;
    }

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
    }

    void onScrolled(int dx, int dy) {
        if (!isScrollingHandlingEnabled) {
            layoutStickyHeaders();
            return;
        }

        // A negative product means the new delta opposes the running total; e.g. total 150 and dy
        // -10 resets to 0, then becomes -10.
        if ((mScrolledY * dy) < 0) { //reset scroll when scrolled directions were changed
            mScrolledY = 0; // need to start counting from a minimum possible value
        }
        mScrolledY += dy; //accumulate scrolled

        // A total of zero is handled as upward, so the expand check runs.
        if (mScrolledY > 0) {
            checkScrollDown();
        } else {
            checkScrollUp();
        }

        layoutStickyHeaders();
    }

    private void checkScrollDown() {
        ScrollingHeaderLayout scrollableHeaderLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_SCROLLABLE);
        if (scrollableHeaderLayout != null) {
            // Collapse needs the header neither collapsed nor collapsing, the content fully past
            // the header offset, the list outside the near-top zone, and the downward total above
            // 1.2 times the header height.
            if (scrollableHeaderLayout.getState() != ScrollingHeaderLayout.State.COLLAPSING && !scrollableHeaderLayout.isCollapsed() &&
                    calculateScrollableContentTransition() == 0 && !needForceExpandHeaders(scrollableHeaderLayout) &&
                    mScrolledY > (getLayoutHeight(scrollableHeaderLayout) * COLLAPSE_HEIGHT_FACTOR)) {
                scrollableHeaderLayout.collapse(300);
            }
        }
    }

    private void checkScrollUp() {
        ScrollingHeaderLayout scrollableHeaderLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_SCROLLABLE);
        // Expands unless already expanding, when either the upward total exceeds twice the
        // header's height or the list is in the near-top zone.
        if (scrollableHeaderLayout != null && scrollableHeaderLayout.getState() != ScrollingHeaderLayout.State.EXPANDING &&
                (Math.abs(mScrolledY) > (getLayoutHeight(scrollableHeaderLayout) * EXPAND_HEIGHT_FACTOR) ||
                        mScrollableLayout.getScrollY() < getLayoutHeight(scrollableHeaderLayout) * MIN_EXPANDED_RATIO)) {
            scrollableHeaderLayout.expand(300);
        }
    }

    /**
     * Syncs the sticky container with the list's current sticky items: views for vanished ids are
     * removed, new ids get views, and each view is translated to its item's position; skipped when
     * the feature flag is off or no sticky header is registered.
     */
    private void layoutStickyHeaders() {
        if (!CoreConfig.getInstance().getConfig().getFeatureConfig().isStickyHeadersEnabled()) {
            return;
        }

        ScrollingHeaderLayout stickyHeaderLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_STICKY);

        if (stickyHeaderLayout == null) {
            return;
        }

        // Subtracted from each item's scroll position to express it in the sticky container's
        // coordinates.
        float offset = stickyHeaderLayout.view.getTranslationY() - mScrollableLayout.contentView.getTranslationY();

        final ViewGroup stickyContainer = (ViewGroup) stickyHeaderLayout.view;

        List<StickyHeaderItem> stickyHeaders = mScrollableLayout.getCurrentStickyHeaders();

        // if sticky headers becomes empty => clear the view and views map
        if (stickyHeaders.isEmpty() && !mStickyHeaderViews.isEmpty()) {
            stickyContainer.removeAllViews();
            mStickyHeaderViews.clear();
            return;
        }

        // clear out sticky header views
        Iterator<Map.Entry<String, View>> iterator = mStickyHeaderViews.entrySet().iterator();
        View headerView;
        while (iterator.hasNext()) {
            Map.Entry<String, View> headerViewEntry = iterator.next();

            // A view survives only if an item with an equal id is still in the sticky list.
            StickyHeaderItem stillStickyHeader = CollectionUtils.findItem(stickyHeaders, item -> item.getId().equals(headerViewEntry.getKey()));

            if (stillStickyHeader == null) {
                stickyContainer.removeView(headerViewEntry.getValue());
                // Removing through the iterator lets the map shrink during iteration.
                iterator.remove();
            }
        }

        float transitionY;
        StickyHeaderItem previousStickyHeaderItem = null;

        for (int i = 0; i < stickyHeaders.size(); i++) {
            StickyHeaderItem stickyHeader = stickyHeaders.get(i);

            headerView = mStickyHeaderViews.get(stickyHeader.getId());

            if (headerView == null) {
                // create header view if not exist yet
                final View subHeaderView = headerView = mScrollableLayout.getViewForStickyHeader(stickyHeader, stickyContainer);
                headerView.setTag(stickyHeader);

                mStickyHeaderViews.put(stickyHeader.getId(), headerView);
                // Inserted at index i to follow the item's place in the sticky list.
                stickyContainer.addView(headerView, i);

                // The previous child's height is known only after the container lays out, so the
                // sub-header's margin is set in a one-shot listener; an item at index 0 never gets
                // one.
                if (stickyHeader.isStickySubHeader() && i > 0) { // if sub header => put bellow header
                    final int headerPosition = i;
                    stickyContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Remove itself to trigger only once
                            stickyContainer.removeOnLayoutChangeListener(this);

                            ViewGroup.MarginLayoutParams subHeaderLp = (ViewGroup.MarginLayoutParams) subHeaderView.getLayoutParams();
                            if (subHeaderLp == null) {
                                subHeaderLp = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                );
                                subHeaderView.setLayoutParams(subHeaderLp);
                            }
                            // Uses the container's child order at layout time, not the item list.
                            View previousHeaderView = stickyContainer.getChildAt(headerPosition - 1);
                            subHeaderLp.topMargin = previousHeaderView == null ? 0 : previousHeaderView.getHeight();
                            // Call transition after the margin change
                            subHeaderView.requestLayout();
                            // Sub-header translation subtracts the top margin, so it is recomputed
                            // once the margin is set.
                            subHeaderView.setTranslationY(getStickyHeaderTransition(stickyHeader, subHeaderView, offset));
                        }
                    });
                }
            }

            // Every item, new or reused, is re-translated on each pass.
            transitionY = getStickyHeaderTransition(stickyHeader, headerView, offset);
            headerView.setTranslationY(transitionY);

            if (previousStickyHeaderItem != null && previousStickyHeaderItem.isStickySubHeader()) {
                // If Sticky header has sticky sub header below it => move this sub header up to stick below current sticky header
                View previousHeaderView = mStickyHeaderViews.get(previousStickyHeaderItem.getId());
                ViewGroup.MarginLayoutParams previousHeaderLp = (ViewGroup.MarginLayoutParams) previousHeaderView.getLayoutParams();

                // E.g. sub-header margin 40 and translation 30 put its top edge at 70; a current
                // header at 50 pulls it to 50 - 40 = 10 so it stays just above the current header.
                float previousHeaderViewOffset = previousHeaderView.getTranslationY() + previousHeaderLp.topMargin;

                if (transitionY < previousHeaderViewOffset) {
                    previousHeaderView.setTranslationY(transitionY - previousHeaderLp.topMargin);
                }
            }

            previousStickyHeaderItem = stickyHeader;
        }
    }

    /**
     * Scroll position minus offset, minus the top margin for sub-headers, clamped at 0 so headers
     * pin to the container top; e.g. position 30 and offset 50 give -20, clamped to 0.
     */
    private float getStickyHeaderTransition(StickyHeaderItem stickyHeader, View stickyHeaderView, final float offset) {
        float transitionY = mScrollableLayout.getStickyHeaderScrollPosition(stickyHeader.getId()) - offset;

        if (stickyHeader.isStickySubHeader()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) stickyHeaderView.getLayoutParams();
            transitionY -= lp.topMargin;
        }

        transitionY = Math.max(transitionY, 0);
        return transitionY;
    }

}
