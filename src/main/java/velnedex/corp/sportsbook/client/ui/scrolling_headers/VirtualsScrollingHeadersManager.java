/*
 * Adds a widget header that collapses under the finger during nested scrolling instead of by
 * animation. Once nested scrolls are accepted, onNestedPreScroll moves the widget's collapsed
 * translation by dy, consumes that distance and re-runs layoutTransition. The content offset then
 * follows both the list scroll and the widget's visible height. While attached, navigation page
 * changes recompute the list's scroll value.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

/**
 * Managing ScrollableView and headers views for Virtuals
 */
public class VirtualsScrollingHeadersManager extends ScrollingHeadersManager implements ISportsbookNavigation.Listener {

    /**
     * Widget headers are expandable and observed for layout, and always add their full height to
     * the position of headers below them.
     */
    public static int HEADER_LAYOUT_TYPE_WIDGET = 11;

    public VirtualsScrollingHeadersManager(ScrollingHeadersParent scrollingParent, RecyclerView list) {
        super(scrollingParent, list);
    }

    public VirtualsScrollingHeadersManager(ScrollingHeadersParent scrollingParent, View container, RecyclerView list) {
        super(scrollingParent, container, list);
    }

    @Override
    public void attach() {
        super.attach();

        // Registered after base attach and removed after base detach, so page events only arrive
        // while headers are live; nothing is registered when there is no navigation.
        ISportsbookNavigation navigation = ClientContext.getInstance().getNavigation();
        if(navigation != null) {
            navigation.addNavigationListener(this);
        }
    }

    @Override
    public void detach() {
        super.detach();

        ISportsbookNavigation navigation = ClientContext.getInstance().getNavigation();
        if(navigation != null) {
            navigation.removeNavigationListener(this);
        }
    }

    @Override
    protected boolean isHeaderTypeExpandable(int headerType) {
        return super.isHeaderTypeExpandable(headerType) || headerType == HEADER_LAYOUT_TYPE_WIDGET;
    }

    @Override
    protected boolean needSubscribeOnLayoutChanges(int headerType) {
        return super.needSubscribeOnLayoutChanges(headerType) || headerType == HEADER_LAYOUT_TYPE_WIDGET;
    }

    @Override
    boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // When scrolling handling is enabled, take it as nested parent
        return isScrollingHandlingEnabled;
    }

    @Override
    protected void applyScrollableViewTransition() {
        // Unlike the base class, the offset shrinks both as the list scrolls and as the widget
        // collapses.
        mScrollableLayout.setScrollableOffset((int) calculateScrollableContentTransition());
    }

    @Override
    protected int applyHeaderTransition(ScrollingHeaderLayout headerLayout) {
        if(headerLayout.type == HEADER_LAYOUT_TYPE_WIDGET) {
            return getLayoutHeight(headerLayout);
        }
        return super.applyHeaderTransition(headerLayout);
    }

    @Override
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        ScrollingHeaderLayout widgetLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_WIDGET);

        final int currentScrollY = mScrollableLayout.getScrollY();

        boolean consume = false;
        // Negative dy scrolls toward the list top; the widget expands only once scrollY is 0, with
        // translation clamped at 0, e.g. translation 30 and dy -50 give 0.
        if(dy < 0) {
            // expanding widget
            int translation;
            if(!widgetLayout.isExpanded() && currentScrollY == 0) {
                translation = widgetLayout.getCollapsedTranslation() + dy;
                // The whole dy is reported as consumed, so the list does not scroll for this
                // event.
                consumed[1] = dy;
                consume = true;
                widgetLayout.setCollapsedTransition(Math.max(0, translation));
            }
        }
        else {
            // collapsing widget
            if(!widgetLayout.isCollapsed()) {
                int translation = widgetLayout.getCollapsedTranslation() + dy;
                consumed[1] = dy;
                consume = true;
                widgetLayout.setCollapsedTransition(Math.min(getLayoutHeight(widgetLayout), translation));
            }
        }

        if(consume) {
            layoutTransition();
        }
        else {
            // Deltas the widget does not take fall through to the base handler.
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }

    @Override
    float calculateScrollableContentTransition() {
        float superTransition = super.calculateScrollableContentTransition();
        ScrollingHeaderLayout widgetLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_WIDGET);
        // E.g. a base result of 0 with a 100px widget collapsed by 30 gives 70.
        return Math.max(0, superTransition + (getLayoutHeight(widgetLayout) - widgetLayout.getCollapsedTranslation()));
    }

    @Override
    protected int getScrollableMargin() {
        ScrollingHeaderLayout widgetLayout = CollectionUtils.findItem(mHeaderLayouts, headerLayout -> headerLayout.type == HEADER_LAYOUT_TYPE_WIDGET);
        // Adds the widget's full height to the scrollable offset.
        return super.getScrollableMargin() + getLayoutHeight(widgetLayout);
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Both page attach and page detach recompute the recycler layout's scroll value.
        forceRecalculateScrollValue();
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        forceRecalculateScrollValue();
    }
}
