/*
 * Acts as the sports tab of the lobby: a passive view that LobbySportsPresenter drives through
 * ILobbySportsView, showing its HomeSportsData as a flat list of RecyclerItem rows in one
 * RecyclerImpl. The presenter pushes data through update. update asks the brand-specific
 * LobbySportWidgetsBinder to add the widget rows, then adds the regulation footer rows itself,
 * while updateEventItem patches single rows in place. Taps on rows come back through the listener
 * interfaces this class implements; they are forwarded to the presenter and many are also reported
 * to UITrackDispatcher. onBindPresenter and onUnbindPresenter work as a pair, attaching and
 * detaching both the presenter and the recycler's navigation hook.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.trackers.data.ItemClickData;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.HorseRacingMarqueeEventSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHomeWidgetTitle;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorizontalRecycler;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeaderWithFlag;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLobbyDatePicker;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLobbyEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemNextOff;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemPriceBoost;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickLink;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryInPlay;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryLobby;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemTeaserPromotional;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemUpdatableEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewAllAnimalRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewMore;
import velnedex.corp.sportsbook.client.ui.view.LobbyCouponTabsView;
import velnedex.corp.sportsbook.client.ui.view.LobbyDatePickerView;
import velnedex.corp.sportsbook.client.ui.view.TeaserViewPager;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.lobby.sports.ILobbySportsView;
import velnedex.corp.sportsbook.core.lobby.sports.LobbySportsPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.regulation_footer.IRegulationFooterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Implementing every row listener itself lets each row be built with this page as its callback.
 * Scheduling on the UI thread, tab switching and navigation are delegated to whichever
 * LobbyFragment is current.
 */
public class LobbySportsPage implements ILobbySportsView,
        RecyclerItemQuickLink.Listener<RecyclerItemQuickLink.ItemWrapper>,
        RecyclerItemLobbyEvent.Listener,
        RecyclerItemNextOff.Listener,
        RecyclerItemViewMore.Holder.Callback,
        IRegulationFooterListener,
        TeaserViewPager.Listener,
        RecyclerItemRegulatoryInPlay.Listener,
        RecyclerItemLeagueHeader.Listener,
        RecyclerItemLeagueHeaderWithFlag.Listener,
        RecyclerItemHorseRacingSummary.SummaryListener,
        RecyclerItemPriceBoost.Listener,
        HorseRacingMarqueeEventSummary.Listener,
        RecyclerItemHorseRacingHomeNextRacing.HorseRacingNextItemListener,
        RecyclerItemGreyhoundsHomeNextRacing.GreyhoundsNextItemListener,
        LobbyCouponTabsView.Listener,
        LobbyDatePickerView.Listener,
        RecyclerItemLobbyDatePicker.DatePickerListener, RecyclerItemViewAllAnimalRacing.Callback {

    /**
     * Id of the blank-titled header row that update always places just before the regulatory rows.
     */
    private static final String RECYCLER_REGULATION_FOOTER_ID = "recycler_regulation_footer_id";

    /**
     * Reported as the widget id with both teaser click and teaser terms click tracking events.
     */
    public static final String RECYCLER_PROMOTIONAL_ID = "promotional";

    public static final String RECYCLER_TOP_COUPONS_TITLE_ITEM_ID = "top_coupons_title";

    public static final String RECYCLER_TOP_EVENTS_TITLE_ITEM_ID = "top_events_title";

    /**
     * Created eagerly and final, so the same presenter survives repeated bind and unbind cycles;
     * only its view binding changes.
     */
    private final LobbySportsPresenter mPresenter = new LobbySportsPresenter(ClientContext.getInstance());

    private final RecyclerImpl mRecycler;
    private final View mProgress;
    /**
     * Made visible by onGatewayMaintenance and hidden again by the constructor, onBindPresenter,
     * onGatewayAlive and hideGatewayMaintenanceView.
     */
    private View mGatewayMaintenanceView;

    /**
     * Not final because setLobbyFragment can swap it; every post to the UI thread, argument
     * lookup, tab switch and navigation call goes to the current value.
     */
    private LobbyFragment mLobbyFragment;
    private LobbySportWidgetsBinder mWidgetsBinder;

    @Override
    public Navigation getNavigation() {
        return getFullNavigation();
    }

    /**
     * Needs the view to hold the recycler, progress and maintenance views under these ids, because
     * each is used straight away or later without a null check.
     */
    LobbySportsPage(final LobbyFragment fragment, final View view) {
        mLobbyFragment = fragment;

        mRecycler = new RecyclerImpl((RecyclerView) view.findViewById(R.id.lobby_sports_recycler));
        // Starts with no item animator. update saves and restores whichever animator is current,
        // so update never turns animations on by itself.
        mRecycler.getRecyclerView().setItemAnimator(null);
        mProgress = view.findViewById(R.id.fragment_progress);

        mGatewayMaintenanceView = view.findViewById(R.id.gateway_maintenance_view);
        mGatewayMaintenanceView.setVisibility(View.GONE);

        // The brand's UI factory chooses the binder, which decides which widget rows update adds
        // and exposes scroll listeners keyed by row type name.
        mWidgetsBinder = Brand.getUiFactory().createLobbySportsWidgetBinder(this, view);
    }


    @Override
    public LobbyTabs getTabType() {
        return LobbyTabs.SPORTS;
    }

    LobbySportsPresenter getPresenter() {
        return mPresenter;
    }

    RecyclerImpl getRecycler() {
        return mRecycler;
    }

    public LobbyFragment getFragment() {
        return mLobbyFragment;
    }

    /**
     * Also hides the maintenance view, so a maintenance state left from an earlier binding is not
     * shown again.
     */
    @Override
    public void onBindPresenter() {
        mPresenter.bindView(this);
        mLobbyFragment.attachRecyclerForNavigation(mRecycler);
        mGatewayMaintenanceView.setVisibility(View.GONE);
    }

    /**
     * Undoes both attachments made in onBindPresenter; the maintenance view keeps its current
     * visibility.
     */
    @Override
    public void onUnbindPresenter() {
        mPresenter.unbindView();
        mLobbyFragment.detachRecyclerForNavigation(mRecycler);
    }

    @Override
    public void onDestroyView() {
        mWidgetsBinder.onDestroyView();
    }

    /**
     * Redraws the existing regulatory footer row right away instead of waiting for the reloaded
     * data to rebuild the list.
     */
    @Override
    public void forceUpdate() {
        mPresenter.forceUpdate();
        updateRegulationItem();
    }

    @Override
    public void setVisibility(boolean visible) {
        mRecycler.getRecyclerView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the whole row list on every call: binder rows only when data is non-null, then a
     * blank header and the lobby regulatory row, which are always added. Null data therefore
     * yields a list of exactly two rows. An in-play regulatory row is appended only when data
     * reports in-play events, so data with in-play events ends in three footer rows.
     */
    @Override
    public void update(@Nullable final HomeSportsData data, boolean forceAnimalRacingUpdate, boolean animated) {
        ArrayList<RecyclerItem> items = new ArrayList<>();

        if (data != null) {
            mWidgetsBinder.addSportsDataItems(data, items, forceAnimalRacingUpdate);
        }
        items.add(new RecyclerItemHomeWidgetTitle("", RECYCLER_REGULATION_FOOTER_ID));
        items.add(new RecyclerItemRegulatoryLobby(this));

        if (data != null && data.hasInPlayEvents()) {
            items.add(new RecyclerItemRegulatoryInPlay(this));
        }

        // With animated false, the animator is removed for this single updateItems call.
        if (!animated) {
            // Disable item animations for this update only, restore them afterwards
            RecyclerView.ItemAnimator animator = mRecycler.getRecyclerView().getItemAnimator();
            mRecycler.getRecyclerView().setItemAnimator(null);
            mRecycler.updateItems(items);
            // The animator is restored through post rather than right away, so it is not attached
            // again within this same call while the new items are still pending.
            mRecycler.getRecyclerView().post(() -> mRecycler.getRecyclerView().setItemAnimator(animator));
        } else {
            mRecycler.updateItems(items);
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear search for the first row whose id matches, scrolled so that row sits at the top edge
     * with offset 0. An unknown id leaves the scroll position unchanged. itemId must be non-null,
     * since equals is called on it.
     */
    @Override
    public void scrollToItem(String itemId) {
        for (int i = 0; i < mRecycler.getItemsCount(); i++) {
            if (itemId.equals(mRecycler.getItem(i).getId())) {
                mRecycler.getLayoutManager().scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public void scrollToInitialItem() {
        // A negative first-visible position means no row is laid out yet. Only in that case is the
        // position saved by the lobby-event scroll listener restored, so a list the user can
        // already see is not moved.
        if(mRecycler.getLayoutManager().findFirstVisibleItemPosition() <0 ){
            // The map is keyed by RecyclerItemType name; if no LOBBY_EVENT entry exists, nothing
            // is restored.
            ScrollListenerWithSavedPosition listener = mWidgetsBinder.getScrollPositionListeners()
                    .get(RecyclerItemType.LOBBY_EVENT.name());
            if (listener != null) {
                mRecycler.getRecyclerView().scrollToPosition((listener).getFirstVisibleItem());
            }
        }
    }

    /**
     * Stops any fling first so it cannot carry the list away from position 0 again. It then flags
     * each horizontal carousel and teaser row to reset its own inner scroll, and notifies a full
     * data-set change so every row is bound again and can act on its flag.
     */
    @Override
    public void resetAllScrollPositions() {
        mRecycler.getRecyclerView().stopScroll();
        scrollToPosition(0, 0);
        for (RecyclerItem item : mRecycler.getItems()) {
            if (item instanceof RecyclerItemHorizontalRecycler) {
                ((RecyclerItemHorizontalRecycler) item).setResetScrollPosition(true);
            }
            if (item instanceof RecyclerItemTeaserPromotional) {
                ((RecyclerItemTeaserPromotional) item).setResetScrollPosition(true);
            }
        }
        refreshRecyclerView();
    }

    @Override
    public void switchToTab(LobbyTabs tab) {
        mLobbyFragment.selectTab(tab);
    }

    @Override
    public void removeArgument(String name) {
        // getArguments is null when the fragment was given no arguments, in which case there is
        // nothing to remove.
        Bundle arguments = mLobbyFragment.getArguments();

        if (arguments != null) {
            arguments.remove(name);
        }
    }

    /**
     * Refreshes only the first row that has both the lobby regulatory type and class; the loop
     * stops at that match.
     */
    private void updateRegulationItem() {
        for (int i = 0; i < mRecycler.getItems().size(); i++) {
            RecyclerItem _item = mRecycler.getItems().get(i);
            if ((_item.getType() == RecyclerItemType.REGULATORY_ITEM_LOBBY) && _item instanceof RecyclerItemRegulatoryLobby) {
                refreshRecyclerItem(i);
                break;
            }
        }
    }

    /**
     * Patches events inside a carousel's nested list without notifying anything; the caller
     * refreshes the carousel row. Every matching item is updated, not just the first, so an event
     * that appears twice stays the same in both places.
     */
    private void updateEventItems(List<RecyclerItem> items, Event updated) {
        for (int i = 0; i < items.size(); i++) {
            RecyclerItem item = items.get(i);
            if (item instanceof RecyclerItemUpdatableEvent) {
                RecyclerItemUpdatableEvent _e = (RecyclerItemUpdatableEvent) item;
                if (_e.getEvent().getId().equals(updated.getId())) {
                    _e.updateEvent(updated);
                }
            }
        }
    }

    @Override
    public void onQuickLinkClicked(RecyclerItemQuickLink.ItemWrapper sportItemWrapper, int position) {
        // The wrapper id only chooses which tracking call reports the tap; every tap then reaches
        // the presenter. getData() must be non-null on all paths, because the presenter call reads
        // its sport id and event-group flag.
        if ("-100".equals(sportItemWrapper.getId())) {
            UITrackDispatcher.IMPL.onLobbySportsInPlayItemClick(PageType.LOBBY, position);
        } else if ("-3".equals(sportItemWrapper.getId())) {
            UITrackDispatcher.IMPL.onLobbyFivesClick();
        } else {
            UITrackDispatcher.IMPL.onSportCategoryItemClick(PageType.LOBBY, position, sportItemWrapper.getData());
        }

        // getTitle takes a Context, so the title is resolved with the recycler's context.
        mPresenter.onSportItemClicked(sportItemWrapper.getId(), sportItemWrapper.getData().mSportId, sportItemWrapper.getTitle(mRecycler.getRecyclerView().getContext()), sportItemWrapper.getData().mHasEventGroups);
    }

    @Override
    public void onTopEventClicked(Event event, Collection<String> expandedCategoryIds, ItemClickData data) {
        mPresenter.onEventClicked(event, expandedCategoryIds);

        UITrackDispatcher.IMPL.onEventClick(event, PageType.LOBBY);

        data.setAction(ItemClickData.Action.open_sev);
        UITrackDispatcher.IMPL.onRecyclerItemClick(data);
    }

    @Override
    public void onTopEventSelectionClicked(Event event, Market market, Selection selection, ItemClickData data) {
        // Field a of the presenter's result decides how the tap is tracked: true records a betslip
        // add, false a betslip remove. The action, selection and market are written into data
        // before it is dispatched.
        ItemClickData.Action action = mPresenter.onSelectionClicked(event, market, selection, BetSource.TOP_EVENTS).a ?
                ItemClickData.Action.betslip_add :
                ItemClickData.Action.betslip_remove;

        data.setAction(action);
        data.setSelection(selection);
        data.setMarket(market);

        UITrackDispatcher.IMPL.onRecyclerItemClick(data);
    }

    @Override
    public void onTopEventLeagueNameClicked(Category category, Event event, ItemClickData data) {
        // A tap on the league name opens the presenter's league view and is tracked as open_mev
        // with the league attached.
        mPresenter.onTopEventLeagueNameClicked(category, event);

        data.setAction(ItemClickData.Action.open_mev);
        data.setLeague(category);

        UITrackDispatcher.IMPL.onRecyclerItemClick(data);
    }

    /**
     * Opens the event like a top-event tap, but is tracked with the event id and the widget
     * position instead of an ItemClickData.
     */
    @Override
    public void onNextOffClicked(Event event, Collection<String> expandedCategoryIds, int position) {
        mPresenter.onEventClicked(event, expandedCategoryIds);

        UITrackDispatcher.IMPL.onNextOffWidgetClicked(event.getId(), position);
    }

    @Override
    public void onTopEventVideoIconClicked(boolean isLive, Event event, ItemClickData data) {
        mPresenter.onVideoIconClicked(event);

        data.setAction(ItemClickData.Action.stream);
        UITrackDispatcher.IMPL.onRecyclerItemClick(data);
    }

    /**
     * Taps on an event name or description open the event with no categories pre-expanded.
     */
    @Override
    public void onEventNameClicked(Event event) {
        mPresenter.onEventClicked(event, Collections.emptyList());
    }

    @Override
    public void onEventDescriptionClicked(Event event) {
        mPresenter.onEventClicked(event, Collections.emptyList());
    }

    @Override
    public void onLiveRegulatoryLinkClicked() {
        mPresenter.onLiveRegulatoryLinkClicked();
    }

    @Override
    public void onTeaserClicked(TeaserData item) {
        mPresenter.onTeaserClicked(item);

        UITrackDispatcher.IMPL.onTeaserClick(item, RECYCLER_PROMOTIONAL_ID, PageType.LOBBY);
    }

    @Override
    public void onTeaserTACClicked(TeaserData item) {
        mPresenter.onTeaserTACClicked(item);

        UITrackDispatcher.IMPL.onTeaserTACClick(item, RECYCLER_PROMOTIONAL_ID, PageType.LOBBY);
    }

    @Override
    public void onViewMoreClicked(ViewMoreListItem data) {
        mPresenter.onCouponExpandItemClicked(this, data.getId(), data.getId(), data.isExpanded);
    }

    @Override
    public void onLeagueHeaderNameClicked(final String leagueId, final String leagueName, boolean isExpanded) {
        mPresenter.onLeagueHeaderNameClicked(leagueId, leagueName, isExpanded);
    }

    @Override
    public void onLeagueHeaderSportNameClicked(final String sportId, final String sportName, boolean isExpanded) {
        mPresenter.onLeagueHeaderSportNameClicked(sportId, sportName, isExpanded);
    }

    /**
     * Tapping a selection on a race summary opens the race instead of betting. Only
     * onAnimalRacingOddsClicked sends the selection to the presenter's selection path, passing its
     * openSource as given, which may be null.
     */
    @Override
    public void onSelectionClicked(Event event, Market market, Selection selection) {
        mPresenter.onRaceItemClicked(event);
    }

    @Override
    public void onAnimalRacingOddsClicked(Event event, Market market, Selection selection, @Nullable BetSource openSource) {
        mPresenter.onSelectionClicked(event, market, selection, openSource);
    }

    @Override
    public void onAllRacesItemClicked() {
        // Do nothing.
    }

    @Override
    public void onFullMarketClicked(Event event) {
        mPresenter.onRaceItemClicked(event);
    }

    @Override
    public void onSummaryVideoIconClicked(Event event) {
        mPresenter.onVideoIconClicked(event);
    }

    @Override
    public void onPriceBoostClicked(Event event, Collection<String> expandedCategoryIds) {
        mPresenter.onEventClicked(event, expandedCategoryIds);
    }

    /**
     * Price boost selections reach the presenter with a null bet source, unlike top events, which
     * pass BetSource.TOP_EVENTS.
     */
    @Override
    public void onPriceBoostSelectionClicked(Event event, Market market, Selection selection) {
        mPresenter.onSelectionClicked(event, market, selection, null);
    }

    @Override
    public void onLobbyCouponTabSelected(String id, String title) {
        mPresenter.onCouponTabSelected(id, title);
    }

    @Override
    public void refreshRecyclerView() {
        mRecycler.notifyDataSetChanged();
    }

    @Override
    public void refreshRecyclerItem(int index) {
        mRecycler.notifyItemChanged(index);
    }

    @Override
    public void onRecyclerViewBlocked(boolean blocked) {
        // RecyclerImpl decides what blocking means for its data updates; this page only passes the
        // flag on.
        mRecycler.onBlockDataUpdates(blocked);
    }

    @Override
    public void scrollToPosition(final int position, final int offset) {
        mRecycler.scrollToPosition(position, offset);
    }

    @Override
    public void smoothScrollToPosition(final int position) {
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

    /**
     * Every scheduling and cancel call goes to the fragment that is current when the call is made.
     */
    @Override
    public void postUIAction(String action, int priority, Runnable runnable) {
        mLobbyFragment.postUIAction(action, priority, runnable);
    }

    @Override
    public void postUIThread(Runnable runnable) {
        mLobbyFragment.postUIThread(runnable);
    }

    @Override
    public void postUIThread(Runnable runnable, long delay) {
        mLobbyFragment.postUIThread(runnable, delay);
    }

    @Override
    public void cancelUIThreadAction(Runnable runnable) {
        mLobbyFragment.cancelUIThreadAction(runnable);
    }

    public Navigation getFullNavigation() {
        return mLobbyFragment.getFullNavigation();
    }

    @Override
    public void onRegulationFooterAction(final String cmd) {
        mPresenter.onRegulationFooterAction(cmd);
    }

    @Override
    public void onNewArguments(Map<String, String> arguments) {

    }

    @Override
    public boolean exit() {
        return false;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    /**
     * Replaces the owning fragment without rebuilding the page. The recycler's navigation
     * attachment is not moved, so calling it before onBindPresenter lets the new fragment receive
     * attachRecyclerForNavigation.
     */
    public void setLobbyFragment(LobbyFragment fragment) {
        mLobbyFragment = fragment;
    }

    @Override
    public void onGatewayMaintenance() {
        mGatewayMaintenanceView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the maintenance view and then forces a reload, so data missed during the outage is
     * fetched again.
     */
    @Override
    public void onGatewayAlive() {
        hideGatewayMaintenanceView();
        forceUpdate();
    }

    @Override
    public void hideGatewayMaintenanceView() {
        mGatewayMaintenanceView.setVisibility(View.GONE);
    }

    /**
     * Carousel rows of the three listed types are cast to RecyclerItemHorizontalRecycler; their
     * inner items are patched and the whole carousel row is refreshed whether or not it held the
     * event. continue then skips the single-row check for them. Other updatable rows are refreshed
     * only when their own event id matches. Last, the binder updates its animal racing widgets.
     */
    @Override
    public void updateEventItem(Event updated) {
        for (int itemPosition = 0; itemPosition < mRecycler.getItems().size(); itemPosition++) {
            RecyclerItem item = mRecycler.getItems().get(itemPosition);
            if (item.getType() == RecyclerItemType.RECYCLER_LOBBY_INPLAY_EVENTS
                    || item.getType() == RecyclerItemType.RECYCLER_LOBBY_TOP_EVENTS
                    || item.getType() == RecyclerItemType.RECYCLER_LOBBY_MARQUEE_EVENTS) {
                RecyclerItemHorizontalRecycler _rec = (RecyclerItemHorizontalRecycler) item;
                updateEventItems(_rec.getItems(), updated);
                refreshRecyclerItem(itemPosition);

                continue;
            }

            if (item instanceof RecyclerItemUpdatableEvent) {
                RecyclerItemUpdatableEvent _e = (RecyclerItemUpdatableEvent) item;

                if (_e.getEvent().getId().equals(updated.getId())) {
                    _e.updateEvent(updated);
                    refreshRecyclerItem(itemPosition);
                }
            }
        }

        mWidgetsBinder.updateAnimalRacesEvent(updated);
    }

    /**
     * Left offset that centres a carousel card of width LOBBY_ITEMS_WIDTH times the screen width,
     * minus half the item margin. Example: if the factor were 0.8 on a 1080 px screen, the card is
     * 864 px, leaving 216 px, so 108 px per side; with a 16 px margin the result is 108 - 8 = 100
     * px. Integer division rounds both halves down.
     */
    int getItemOffset() {
        int screenWidthPx = mRecycler.getRecyclerView().getContext().getResources().getDisplayMetrics().widthPixels;
        int itemWidthPx = (int) (PercentageWidthRecyclerAdapter.LOBBY_ITEMS_WIDTH * screenWidthPx);
        int sidesMargin = screenWidthPx - itemWidthPx;
        int sideOffsetMargin = sidesMargin / 2;
        int offscreenMargin = mRecycler.getRecyclerView().getResources().getDimensionPixelSize(R.dimen.percentage_adapter_margin_item);

        return sideOffsetMargin - offscreenMargin / 2;
    }

    @Override
    public void updateEventRemoved(Event event) {
        // Rebuilds the whole list from the presenter's current data without animation instead of
        // patching one row; before any data has loaded, nothing happens.
        HomeSportsData data = mPresenter.getData();
        if (data != null) {
            update(data, false, false);
        }
    }

    @Override
    public void updateEventAdded(Event event) {
        // Same rebuild as for a removed event, so additions and removals always give the list the
        // presenter's latest data.
        HomeSportsData data = mPresenter.getData();
        if (data != null) {
            update(data, false, false);
        }
    }

    @Override
    public void onLobbyDatePickerItemSelected(final IDatePickerPopup.Tab item) {
        // The date picker row must have the LOBBY_DATE_PICKER_TABS name as its id; otherwise the
        // scroll silently does nothing. Scrolling happens before the presenter handles the tab.
        scrollToItem(RecyclerItemType.LOBBY_DATE_PICKER_TABS.name());
        mPresenter.onDatePickerTabClicked(this, item);
    }

    @Override
    public void onSectionChanged(final String id) {
        mPresenter.onDatePickerSectionClicked(this, id);
    }

    @Override
    public void onLeagueMarketFilterChanged(final String leagueId, final MarketFilter filter) {
        mPresenter.onDatePickersMarketFilterChanged(this, leagueId, filter);
    }

    @Override
    public void onRacingPostClicked(Event event, boolean isOpen) {
        mPresenter.onRacingPostClicked(event, isOpen);
    }

    @Override
    public void onNextRaceItemChanged(String itemId, int position, Event selected) {
        // Only the widget id and the chosen event's id reach the presenter; the position is not
        // passed on.
        mPresenter.onHorseRacingEventChanged(itemId, selected.getId());
    }

    @Override
    public void onViewAllHorseRacingClicked(Category category) {
        mPresenter.onViewAllHorseRacingClicked(this, category);
    }

    /**
     * Saves the first completely visible position after each scroll so scrollToInitialItem can
     * restore it. It starts at 0, so a list that was never scrolled restores to the top. The
     * observed RecyclerView must use a LinearLayoutManager because of the cast, and the saved
     * value may be -1 when no row is fully visible.
     */
    public static class ScrollListenerWithSavedPosition extends RecyclerView.OnScrollListener {
        private int firstVisibleItem = 0;
        /**
         * Stored only to be read back through getItemOffset; this listener does not use it itself.
         */
        private int itemOffset;

        ScrollListenerWithSavedPosition(int itemOffset) { this.itemOffset = itemOffset;}

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

         public int getFirstVisibleItem() {
            return firstVisibleItem;
        }

        public int getItemOffset() {
            return itemOffset;
        }

    }
}
