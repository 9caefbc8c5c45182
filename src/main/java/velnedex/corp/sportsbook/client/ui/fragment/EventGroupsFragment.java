/*
 * Shows the events of a sport split into selectable groups: a horizontal strip of groups, an
 * expand/collapse-all button and a list of event rows. The presenter drives the screen through the
 * IEventGroupsView calls, mainly showEventGroups, which turns its ListItemData into recycler
 * items. Group taps, header taps and the expand, view-more and outright toggles are all sent back
 * to the presenter. The strip is a scrolling header kept by a ScrollingHeadersManager, which
 * onViewCreated builds and onStart and onStop attach and detach.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerEventCallback;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingEwHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMEVSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutrightEventHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewMore;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersParent;
import velnedex.corp.sportsbook.client.ui.view.AnimatedItemGroupsView;
import velnedex.corp.sportsbook.client.ui.view.ExpandCollapseAllButton;
import velnedex.corp.sportsbook.client.ui.view.HeaderTitle;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.EventGroup;
import velnedex.corp.sportsbook.core.bet_browser.sports.EventGroupsPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.IEventGroupsView;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.ListItemMevSelection;
import velnedex.corp.sportsbook.core.data.OutrightEventHeaderListItem;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwHeaderListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class EventGroupsFragment extends SevLayerFragment<EventGroupsPresenter, IEventGroupsView> implements IEventGroupsView, AnimatedItemGroupsView.Listener {

    private RecyclerImpl mRecycler;
    private View mEventGroupsContainer;
    private HorizontalScrollView mEventGroupsScrollView;
    private AnimatedItemGroupsView mEventGroupsView;
    private ExpandCollapseAllButton mExpandAllButton;
    /**
     * Built once in onViewCreated and shared by every MEV selection row, so each row reports
     * through the same presenter handler.
     */
    private RecyclerItemEvent.Callback mEventCallbacks;
    /**
     * Keeps the group strip positioned over the list as it scrolls; it must exist before onStart
     * calls attach.
     */
    private ScrollingHeadersManager mScrollingHeadersManager;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nonnull ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_groups, parent, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recycler = view.findViewById(R.id.event_groups_recycler);
        mRecycler = new RecyclerImpl(recycler);
        // Hands the recycler to the sliding panel as the panel's scrollable content.
        mSlidingPanel.setScrollableView(recycler);
        // Uses mPresenter, so the presenter must already be set up when the view is created.
        mEventCallbacks = new RecyclerEventCallback(mRecycler, mPresenter.getEventCallbacksHandler(), getType());

        View emptyView = view.findViewById(R.id.empty_no_events);
        // Hidden at first and then given to the recycler wrapper as its empty view.
        emptyView.setVisibility(View.GONE);
        mRecycler.setEmptyView(emptyView);

        mEventGroupsContainer = view.findViewById(R.id.event_groups_container);
        mEventGroupsScrollView = view.findViewById(R.id.event_groups_view_scroll);

        mEventGroupsView = mEventGroupsContainer.findViewById(R.id.event_groups_view);
        mEventGroupsView.setListener(this);

        mExpandAllButton = mEventGroupsContainer.findViewById(R.id.expand_collapse_all_button);
        // Sends the inverse of the button's current checked state as the requested state. The
        // button's shown state is set later from allGroupsExpanded in showEventGroups.
        mExpandAllButton.setOnClickListener(v -> mPresenter.onExpandCollapseAllClicked(!mExpandAllButton.isChecked()));

        // The root is cast to ScrollingHeadersParent, so the layout root must implement it. The
        // group container is registered as a scrollable header over the recycler.
        mScrollingHeadersManager = new ScrollingHeadersManager((ScrollingHeadersParent) view.findViewById(R.id.event_groups_root), recycler, recycler)
                .registerHeaderLayout(mEventGroupsContainer, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_SCROLLABLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with detach in onStop, so the manager only tracks scrolling while the fragment is
        // started.
        mScrollingHeadersManager.attach();
    }

    @Override
    public void onStop() {
        super.onStop();
        mScrollingHeadersManager.detach();
    }

    @Override
    protected HeaderTitle createHeader(FragmentActivity activity) {
        HeaderTitle header = new HeaderTitle(activity);
        // Both the close and collapse icons route their clicks to this fragment's click handling.
        header.setViewOnClickListener(this, R.id.button_close);
        header.setViewOnClickListener(this, R.id.header_icon_collapse);
        header.setOnClickListener(v -> mPresenter.onHeaderClicked());
        header.setDefaultHeaderRadius(0);
        return header;
    }

    @Override
    protected EventGroupsPresenter createPresenter(IClientContext context) {
        return new EventGroupsPresenter(context);
    }

    @Override
    public void notifyDataSetChanged() {
        mRecycler.notifyDataSetChanged();
    }

    @Override
    public PageType getType() {
        return PageType.EVENT_GROUPS;
    }

    @Override
    public void onGroupChecked(String groupId) {
        mPresenter.onGroupChecked(groupId);
    }

    @Override
    public void updateHeaderTitle(String title) {
        ((HeaderTitle) getHeaderLayout()).updateTitle(title);
    }

    @Override
    public void refreshRecyclerView() {
        notifyDataSetChanged();
    }

    @Override
    public void refreshRecyclerItem(int index) {
        mRecycler.notifyItemChanged(index);
    }

    @Override
    public void scrollToPosition(int position, int inset) {
        // The header's offset is added to the inset so the target row lands below the strip. For
        // example, inset 10 with an offset of 120 scrolls with 130. The forced recalculation and
        // layout then move the header to match the new scroll position.
        final int scrollableYOffset = mScrollingHeadersManager.getScrollableYOffset();
        mRecycler.scrollToPosition(position, inset + scrollableYOffset);
        mScrollingHeadersManager.forceRecalculateScrollValue();
        mScrollingHeadersManager.layout(true);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        mRecycler.smoothScrollToPosition(position);
    }

    @Override
    public void stopScroll() {
        mRecycler.stopScroll();
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        return mRecycler.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        return mRecycler.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onRecyclerViewBlocked(boolean blocked) {
        // While blocked, the recycler wrapper holds back data updates.
        mRecycler.onBlockDataUpdates(blocked);
    }

    @Override
    public void showEventGroups(List<EventGroup> eventGroups, EventGroup selectedGroup, List<ListItemData> items, boolean allGroupsExpanded, boolean showExpandAll) {
        // With no selected group there is nothing to show, so the strip is hidden, the list is
        // emptied and the method returns early.
        if (selectedGroup == null) {
            mEventGroupsContainer.setVisibility(View.GONE);
            mRecycler.updateItems(Collections.emptyList());
            return;
        }

        // The strip is hidden when the group list is empty, even though a selected group exists.
        mEventGroupsContainer.setVisibility(eventGroups.isEmpty() ? View.GONE : View.VISIBLE);

        mEventGroupsView.update(eventGroups, selectedGroup.getId());

        mExpandAllButton.setChecked(allGroupsExpanded);
        mExpandAllButton.setVisibility(showExpandAll ? View.VISIBLE : View.GONE);

        // Raw list because it holds several different recycler item types.
        final List recyclerItems = new ArrayList<>();
        // List data of any type not named in the switch produces no row.
        for (ListItemData data : items) {
            switch (data.getType()) {
                case OUTRIGHT_EVENT_HEADER:
                    OutrightEventHeaderListItem item = (OutrightEventHeaderListItem) data;
                    // Expanding or collapsing an outright header sends its id and expanded state
                    // to the presenter.
                    final RecyclerItemOutrightEventHeader eventHeader = new RecyclerItemOutrightEventHeader(item, it -> mPresenter.onOutrightEventExpandClicked(it.getId(), it.isExpanded()));
                    eventHeader.setShowStartTime(EventGroup.Type.showStartTime(selectedGroup.getType()));
                    eventHeader.setBoldTitle(true);
                    // Each-way is hidden only for the H2H and H2H_WO_KICK_OFF group types.
                    eventHeader.setShowEW(selectedGroup.getType() != EventGroup.Type.H2H && selectedGroup.getType() != EventGroup.Type.H2H_WO_KICK_OFF);
                    recyclerItems.add(eventHeader);
                    break;

                case SELECTION_MEV:
                    ListItemMevSelection selection = (ListItemMevSelection) data;
                    recyclerItems.add(new RecyclerItemMEVSelection(selection, mEventCallbacks));
                    break;

                case VIEW_MORE:
                    final ViewMoreListItem viewMoreListItem = (ViewMoreListItem) data;
                    recyclerItems.add(new RecyclerItemViewMore(viewMoreListItem, it -> mPresenter.onViewMoreClicked(it.getId(), it.isExpanded)));
                    break;
                case HORSE_RACING_EW_HEADER:
                    recyclerItems.add(new RecyclerItemHorseRacingEwHeader((HorseRacingEwHeaderListItem) data));
                    break;
            }
        }
        mRecycler.updateItems(recyclerItems);
        // Posted so both widths are read after layout. If the strip is wider than its scroll view,
        // for example 900px inside 720px, some groups are off screen and the shadow colour is
        // used; otherwise the plain colour is used.
        mEventGroupsView.post(() -> {
            boolean hasCompletelyHiddenItems = mEventGroupsView.getWidth() > mEventGroupsScrollView.getWidth();
            mEventGroupsScrollView.setBackgroundColor(ContextCompat.getColor(mEventGroupsScrollView.getContext(), hasCompletelyHiddenItems ? R.color.sev_market_groups_shadow : R.color.sev_market_groups));
        });
    }

    @Override
    public void onGroupsViewAttachedToWindow() {

    }

    @Override
    protected IEventGroupsView getIView() {
        return this;
    }
}
