/*
 * Shows a set of events as a horizontal pager that snaps between full-width pages, one page per
 * event id, and keeps one page selected as the current page. updateEvents builds the pager items
 * through the subclass factory and scrolls to the requested event. The scroll listener turns each
 * scroll into an offset ratio, drives swipe effects on the visible pages and switches the current
 * page once its event leaves the screen. A page change unselects the old page, selects and wires
 * the new one, notifies the registered listeners and reports the event id to the presenter. When a
 * recycled page view is bound, page presenters are rebound so the view stays attached only to the
 * item's event.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.behavior.scrolling.RVHorizontalScrollingBehavior;
import velnedex.corp.sportsbook.client.ui.recycler.CustomHorizontalLinearLayoutManager;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.SingleEventPagerSnapHelper;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.SingleEventBasePage;
import velnedex.corp.sportsbook.client.ui.view.RecyclerViewWithCustomBehavior;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.FullyDraggableView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.single_event.ISingleEventBaseView;
import velnedex.corp.sportsbook.core.single_event.SingleEventBasePagePresenter;
import velnedex.corp.sportsbook.core.single_event.SingleEventBasePresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public abstract class SingleEventBaseFragment<P extends SingleEventBasePresenter<F, V, W>,
        V extends ISingleEventBaseView<W>,
        F extends SingleEventBasePagePresenter<W>,
        W extends ISingleEventBaseView.PageView> extends SevLayerFragment<P, V> implements
        ISingleEventBaseView<W>,
        FullyDraggableView,
        RecyclerItemSingleEvent.Listener<W>,
        ISportsbookNavigation.Listener {
    protected RecyclerImpl mPagerRecycler;
    /**
     * The selected page. It is null until the first page change and null again after
     * onDestroyView. Lifecycle calls and page switches are forwarded to it.
     */
    protected SingleEventBasePage<F> mCurrentPage;

    private SingleEventPagerSnapHelper mSnapHelper;
    /**
     * Notified from onRecyclerPageChanged with the newly selected page. Duplicates are allowed,
     * and each removal drops one matching entry.
     */
    private List<InternalPageChangedListener> mInternalPageChangedListeners = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final RecyclerViewWithCustomBehavior recyclerView = new RecyclerViewWithCustomBehavior(inflater.getContext());
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setBehavior(new RVHorizontalScrollingBehavior() {
            @Override
            protected boolean isNestedInterceptor(View view) {
                // Views with these ids are reported as nested interceptors, in addition to the
                // ones the base behavior already reports.
                return super.isNestedInterceptor(view) ||
                        view.getId() == R.id.event_statistics_pager ||
                        view.getId() == R.id.single_event_market_groups_container ||
                        view.getId() == R.id.single_event_buttons_container ||
                        view.getId() == R.id.expand_collapse_all_button;
            }
        });
        // Clears any fling listener before the snap helper is attached to this view, which leaves
        // snapping to page boundaries to the helper.
        recyclerView.setOnFlingListener(null);
        recyclerView.setHasFixedSize(true);

        mSnapHelper = new SingleEventPagerSnapHelper();
        mSnapHelper.attachToRecyclerView(recyclerView);

        final RecyclerAdapter adapter = new RecyclerAdapter(recyclerView, true);
        CustomHorizontalLinearLayoutManager layoutManager = new CustomHorizontalLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // One-shot observer for the initial selection. Only the first onChanged schedules work,
        // and the posted lookup runs on a later pass of the UI thread, which gives the view a
        // chance to lay out the new items.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            private boolean wasCalled;

            @Override
            public void onChanged() {
                super.onChanged();
                if (wasCalled) {
                    return;
                }

                recyclerView.post(() -> {
                    int pos = mPagerRecycler.getLayoutManager().findFirstVisibleItemPosition();
                    // If nothing is visible yet, the observer stays registered, but wasCalled
                    // makes later onChanged calls return early.
                    if (pos != RecyclerView.NO_POSITION) {
                        // Selects whichever page is shown first, then removes this observer so the
                        // step happens once.
                        onRecyclerPageChanged((RecyclerItemSingleEvent<W>) adapter.getItem(pos));
                        adapter.unregisterAdapterDataObserver(this);
                    }
                });
                wasCalled = true;
            }

        });
        // The posted runnable reads mPagerRecycler when it runs, so it sees this instance even
        // though the field is assigned after the observer is registered.
        mPagerRecycler = new RecyclerImpl(recyclerView, adapter, layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(mRecyclerScrollListener);

        layout.addView(recyclerView);
        return layout;
    }

    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int firstVisiblePosition = mPagerRecycler.getLayoutManager().findFirstVisibleItemPosition();
            int lastVisiblePosition = mPagerRecycler.getLayoutManager().findLastVisibleItemPosition();

            // No page is laid out yet, so there is nothing to measure.
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                return;
            }

            // Child 0 is taken as the leftmost page. Its left edge moves from 0 to minus the width
            // as it slides out, so the ratio runs from 0 to 1. For example, width 1080 and left
            // -270 give 0.25, meaning a quarter of the first page is off screen.
            int left = mPagerRecycler.getRecyclerView().getChildAt(0).getLeft();
            float scrollOffsetRatio = -(float) left / (float) mPagerRecycler.getRecyclerView().getWidth();

            // When only one page is visible, the first and last positions match and both variables
            // hold the same item.
            RecyclerItemSingleEvent startView = (RecyclerItemSingleEvent) mPagerRecycler.getAdapter().getItem(firstVisiblePosition);
            RecyclerItemSingleEvent stopView = (RecyclerItemSingleEvent) mPagerRecycler.getAdapter().getItem(lastVisiblePosition);

            onRecyclerPageScrolling(startView, stopView, scrollOffsetRatio);
        }

    };

    /**
     * Changes the current page only when the presenter's current event is no longer the start or
     * stop page, and passes the swipe progress to both visible pages. Example: with current A and
     * a swipe towards B, start is A and stop is B, so nothing changes until A is fully gone; then
     * start and stop are both B and B is selected. If neither visible page is current, the one
     * covering more than half the width wins: a ratio of 0.7 picks stop, and 0.5 or less picks
     * start.
     */
    protected void onRecyclerPageScrolling(RecyclerItemSingleEvent startView, RecyclerItemSingleEvent stopView, float scrollOffsetRatio) {
        SingleEventBasePresenter<?, ?, ?> presenter = mPresenter;
        String currentEventId = presenter.getCurrentEventId();

        RecyclerItemSingleEvent itemToSelect = null;
        if (!startView.getEventId().equals(currentEventId) && startView == stopView) {
            itemToSelect = startView;
        }

        if (itemToSelect == null && !startView.getEventId().equals(currentEventId) && !stopView.getEventId().equals(currentEventId)) {
            if (scrollOffsetRatio > (float) 1 / 2) {
                itemToSelect = stopView;
            } else {
                itemToSelect = startView;
            }
        }

        if (itemToSelect != null) {
            onRecyclerPageChanged(itemToSelect);
        }

        // The leaving page gets direction -1 with the share already scrolled off. The entering
        // page gets direction 1 with the share still hidden. When start and stop are the same
        // item, both calls reach the same page and the second call comes last.
        if (startView.getAttachedPage() != null) {
            startView.getAttachedPage().setSwipeOffset(-1, scrollOffsetRatio);
        }

        if (stopView.getAttachedPage() != null) {
            stopView.getAttachedPage().setSwipeOffset(1, 1 - scrollOffsetRatio);
        }
    }

    /**
     * The previous page is unselected before anything else, even when the target item has no
     * attached page. In that case mCurrentPage still refers to the now unselected previous page,
     * and neither the listeners nor the presenter are told. The snap helper receives the first
     * visible position, not the position of the target item.
     */
    protected void onRecyclerPageChanged(RecyclerItemSingleEvent<W> to) {
        String currentEventId = to.getEventId();
        if (mCurrentPage != null) {
            mCurrentPage.onPageUnselected();
        }

        SingleEventBasePage<F> nextSelectedPage = (SingleEventBasePage<F>) to.getAttachedPage();
        if (nextSelectedPage != null) {
            mCurrentPage = nextSelectedPage;
            mCurrentPage.attachSlidingPanel(mSlidingPanel, mPagerRecycler.getRecyclerView());
            mCurrentPage.onPageSelected();

            for (InternalPageChangedListener<W> listener : mInternalPageChangedListeners) {
                // The cast relies on the page also implementing W.
                listener.onInternalPageBound((W) mCurrentPage);
            }

            mPresenter.onCurrentPageChanged(getIView(), currentEventId);
            int position = mPagerRecycler.getLayoutManager().findFirstVisibleItemPosition();
            mSnapHelper.setCurrentPosition(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCurrentPage != null) {
            mCurrentPage.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCurrentPage != null) {
            mCurrentPage.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        // Unselects and drops the current page before the parent tears down the view, so a
        // recreated view has no current page until the next page change.
        if (mCurrentPage != null) {
            mCurrentPage.onPageUnselected();
            mCurrentPage = null;
        }
        super.onDestroyView();
    }

    @Override
    void onPanelCollapsedWithSwipe() {
        UITrackDispatcher.IMPL.onSEVCollapseWithSwipe(mPresenter.getEvent(mPresenter.getCurrentEventId()));
    }

    @Override
    void onPanelExpendedWithSwipe() {
        UITrackDispatcher.IMPL.onSEVExpandWithSwipe(mPresenter.getEvent(mPresenter.getCurrentEventId()));
    }

    @Override
    public String getEventId() {
        // The event id passed in the fragment arguments under "eventId". As the user swipes, the
        // shown event can move away from it, and getCurrentEventId reflects that.
        return getArgument("eventId");
    }

    @Override
    public void onButtonCloseClick() {
        super.onButtonCloseClick();
        final Event currentEvent = getCurrentEvent();
        if (currentEvent != null) {
            UITrackDispatcher.IMPL.onSEVCloseButtonClick(currentEvent);
        }
    }

    @Nullable
    @Override
    public Event getCurrentEvent() {
        return mPresenter.getEvent(mPresenter.getCurrentEventId());
    }

    @Override
    public String getCurrentEventId() {
        return mPresenter.getCurrentEventId();
    }

    @Nullable
    @Override
    public W getPageView(String tag) {
        // Linear search over the pager items for one of this fragment's page type whose id equals
        // the tag. Returns null when nothing matches or when the matching item has no page
        // attached.
        List<RecyclerItem> items = mPagerRecycler.getItems();
        for (RecyclerItem item : items) {
            if (item.getType() == getEventPageRecyclerType() && item.getId().equals(tag)) {
                return (W) ((RecyclerItemSingleEvent) item).getAttachedPage();
            }
        }
        return null;
    }

    protected abstract RecyclerItemType getEventPageRecyclerType();

    protected abstract RecyclerItemSingleEvent createEventPageRecyclerItem(String eventId);

    @Override
    public void updateEvents(Collection<String> eventIdList, String currentEventId) {
        // Replaces all pager items with new ones, one per id in iteration order, each reporting
        // its bindings back to this fragment, then scrolls to the item for currentEventId.
        // Example: ids [a, b, c] with current b scroll to position 1. An absent id leaves position
        // 0, and a repeated id selects its last occurrence.
        List<RecyclerItem> items = new ArrayList<>();
        int selectedPosition = 0;
        int position = 0;

        for (String eventId : eventIdList) {
            RecyclerItemSingleEvent item = createEventPageRecyclerItem(eventId);
            item.setListener(this);
            items.add(item);

            if (eventId.equals(currentEventId)) {
                selectedPosition = position;
            }

            position++;
        }

        mPagerRecycler.updateItems(items);
        mPagerRecycler.scrollToPosition(selectedPosition, 0);
    }

    @Override
    public void notifyDataSetChanged() {
        mPagerRecycler.notifyDataSetChanged();
    }

    @Override
    public void onSingleEventRecyclerItemBound(RecyclerItemSingleEvent<W> item, W view) {

        // Page views are recycled, so the bound view may still belong to another event. First,
        // every page presenter holding this view releases it. Then the item's event presenter
        // leaves any earlier view and binds this one. Finally, any other item of the page type
        // still pointing at this view is detached, so getPageView and page changes never return a
        // view that now shows another event. With no presenter for the event, the view is only
        // released.
        for (F pagePresenter : mPresenter.getPagePresenters()) {
            if (view == pagePresenter.getAttachedView()) {
                pagePresenter.unbindView();
            }
        }

        F pagePresenter = mPresenter.getPagePresenter(item.getEventId());
        if (pagePresenter != null) {
            ((SingleEventBasePage<F>) view).setPresenter(pagePresenter);
            pagePresenter.unbindView();
            pagePresenter.bindView(view);
        }

        for (RecyclerItem recyclerItem : mPagerRecycler.getItems()) {
            if (recyclerItem.getType() == getEventPageRecyclerType() && recyclerItem != item) {
                RecyclerItemSingleEvent event = (RecyclerItemSingleEvent) recyclerItem;
                if (view == event.getAttachedPage()) {
                    event.detachPage();
                }
            }
        }
    }

    public void addInternalPageChangeListener(InternalPageChangedListener<W> listener) {
        mInternalPageChangedListeners.add(listener);
    }

    public void removeInternalPageChangeListener(InternalPageChangedListener<W> listener) {
        mInternalPageChangedListeners.remove(listener);
    }

    public interface InternalPageChangedListener<W> {
        void onInternalPageBound(W page);
    }

}
