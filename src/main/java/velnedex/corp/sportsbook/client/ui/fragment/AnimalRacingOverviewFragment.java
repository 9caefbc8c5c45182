/*
 * Abstract fragment that turns racing data from the presenter into recycler item lists for four
 * views: the racing home page, a meetings list, future races and an all-races list. The presenter
 * calls the show* methods, and each one rebuilds the list and hands it to mRecycler with the
 * animation it was given. Taps and state changes from the item listeners are passed back to the
 * presenter, cast to AnimalRacingOverviewPresenter. Two pieces of state are shared: one next-races
 * item and one touch listener that turns swipe off during a gesture. Both are created in
 * onViewCreated, so the next-race methods need that call to have run first.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.behavior.scrolling.RVVerticalScrollingBehavior;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAnimalRacingMeetingsTimeItem;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImplLinearLayoutManager;
import velnedex.corp.sportsbook.client.ui.recycler.items.AnimalRacingHomeEventSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerAnimalRacingAllRacesItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerHorseRacingFilterItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerHorseRacingMeetingsRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerHorseRacingMeetingsSectionHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemAnimalRacingHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCollapsedLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemEmptyViewItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventFutureRace;
import velnedex.corp.sportsbook.client.ui.view.RecyclerViewWithCustomBehavior;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.CategoryDescription;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingPresenter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.FutureRacesData;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.IAnimalRacingView;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.RacingDataModel;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.data.Countries;
import velnedex.corp.sportsbook.core.data.EventListItemShort;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.in_play.InPlayPresenter;
import velnedex.corp.sportsbook.core.single_event.data.AnimalRacingAllRacesItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Subclasses set the next-races item type NR through createNextRacingItem, and build each race row
 * inside a meeting through createMeetingsItem.
 */
public abstract class AnimalRacingOverviewFragment<V extends IAnimalRacingView, P extends AnimalRacingPresenter<V>, PO extends AnimalRacingOverviewPresenter<V, P>, NR extends RecyclerItemAnimalRacingHomeNextRacing> extends BetBrowserFragment<PO, V, P, AnimalRacingOverview, AnimalRacingTabs, HeaderFilter> implements IAnimalRacingView, RecyclerAnimalRacingMeetingsTimeItem.Listener, RecyclerItemAnimalRacingHomeNextRacing.Listener, AnimalRacingHomeEventSummary.Listener, RecyclerAnimalRacingAllRacesItem.Listener, RecyclerHorseRacingFilterItem.Listener, RecyclerItemCollapsedLeagueHeader.Listener {

    /**
     * Key under which onAllRacesItemClicked saves the selected next race into this fragment's
     * arguments bundle.
     */
    private static final String ARG_LAST_SELECTED_KEY = "last_selected_next_race";
    /**
     * Key under which onAllRacesItemClicked saves the current tab filter, stored as its toString()
     * value.
     */
    private static final String COUNTRY_LAST_SELECTED_KEY = "last_selected_country_filter";

    /**
     * One touch listener instance is shared by the next-races item and by every meetings row.
     */
    private RecyclerView.OnItemTouchListener mRecyclerItemsTouchListener;
    /**
     * Created once per view and then updated, not rebuilt, on each showRacingHome. It is null
     * until onViewCreated runs.
     */
    private NR mNextRacesItem;

    @Override
    Spannable getTabName(AnimalRacingTabs animalRacingTabs, boolean b) {
        return new SpannableString(getString(ResourceIdHolder.resFromEnum(animalRacingTabs)));
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerViewWithCustomBehavior) mRecycler.getRecyclerView()).setBehavior(new RVVerticalScrollingBehavior());
        // Swipe is off while a gesture is in progress and back on at ACTION_UP or ACTION_CANCEL.
        // Returning false means the listener never takes the touch, so the nested list still
        // scrolls.
        mRecyclerItemsTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    setSwipeEnabled(true);
                } else {
                    setSwipeEnabled(false);
                }
                return false;
            }
        };
        mNextRacesItem = createNextRacingItem(view.getContext(), mRecyclerItemsTouchListener);
    }

    abstract NR createNextRacingItem(Context context, RecyclerView.OnItemTouchListener touchListener);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next-races item is kept across list rebuilds, so it must be told directly when the
        // view goes away.
        mNextRacesItem.onDestroyView();
    }

    @Override
    public void showFutureRaces(RacingDataModel data) {
        final List<RecyclerItem> recyclerItems = new ArrayList<>();
        // Each category adds one header, and its races only while it is expanded. For example, A
        // collapsed with 3 races and B expanded with 2 races give header A, header B and 2 race
        // rows, 4 items in total. The collapsed set is keyed by category name, and the name is
        // also used as the header id.
        for (Map.Entry<FutureRacesData.RaceName, List<Event>> entry : data.getFutureEvents().entrySet()) {
            FutureRacesData.RaceName categoryDescription = entry.getKey();
            String leagueName = categoryDescription.getName();
            boolean isCollapsed = data.getCollapsedFutureRaces().contains(categoryDescription.getName());
            InPlayPresenter.LeagueItem leagueItem = new InPlayPresenter.LeagueItem(leagueName, leagueName, null, isCollapsed);
            recyclerItems.add(new RecyclerItemCollapsedLeagueHeader(leagueItem, this));
            if (!isCollapsed) {
                for (Event event : entry.getValue()) {
                    recyclerItems.add(new RecyclerItemEventFutureRace(new EventListItemShort(event), this));
                }
            }
        }
        mRecycler.updateItems(recyclerItems, data.getAnimation());
    }

    @Override
    public void showRacingMeetings(RacingDataModel data) {
        mRecycler.updateItems(getMeetingsRecyclerItems(data.getTab(), data.getMeetingEvents()), data.getAnimation());
    }

    /**
     * Meetings are grouped by country first and then by meeting. This list is used by both the
     * meetings view and the home page.
     */
    private List<RecyclerItem> getMeetingsRecyclerItems(AnimalRacingTabs currentTab, Map<CategoryDescription,
            Map<CategoryDescription, List<Event>>> meetingEvents) {
        List<RecyclerItem> recyclerItems = new ArrayList<>();
        for (Map.Entry<CategoryDescription, Map<CategoryDescription, List<Event>>> entry : meetingEvents.entrySet()) {
            String countryCode = entry.getKey().getCountryCode();
            String countryName = entry.getKey().getName();
            // The header id is the tab name joined directly to the country code, with no
            // separator. For example, MEETINGS and GB give "MEETINGSGB". The tab prefix keeps ids
            // from different tabs apart.
            recyclerItems.add(new RecyclerHorseRacingMeetingsSectionHeader(currentTab.name() + countryCode, countryName, Countries.getCountry(countryCode)));

            for (Map.Entry<CategoryDescription, List<Event>> eventEntry : entry.getValue().entrySet()) {
                // Meeting ids put "_" between the tab name and the category id. For example,
                // category id 42 on MEETINGS gives "MEETINGS_42".
                String uniqueMeetingId = currentTab.name() + "_" + eventEntry.getKey().getId();
                String uniqueMeetingName = eventEntry.getKey().getName();
                List<RecyclerItem> meetingRecyclerItems = new ArrayList<>();
                for (Event event : eventEntry.getValue()) {
                    meetingRecyclerItems.add(createMeetingsItem(currentTab, event));
                }
                // Each meeting becomes a single nested row holding its race items. It gets the
                // shared touch listener so swipe is turned off while it scrolls.
                recyclerItems.add(new RecyclerHorseRacingMeetingsRecyclerItem(uniqueMeetingId, uniqueMeetingName, meetingRecyclerItems,
                        mRecyclerItemsTouchListener, this));
            }
        }

        return recyclerItems;
    }

    /**
     * Builds one race row inside a meeting for the given tab and event.
     */
    abstract RecyclerItem createMeetingsItem(AnimalRacingTabs tab, Event event);

    /**
     * The clicked item is not used. Only deviceId and sports are passed to the presenter.
     */
    @Override
    public void onRacingRecyclerItemClicked(RecyclerItem recyclerItem, String deviceId, Sports sports) {
        ((AnimalRacingOverviewPresenter) mPresenter).onRacingMeetingItemClicked(deviceId, sports);
    }

    @Override
    public void selectNextRacesItem(String deviceId) {
        // Needs onViewCreated to have created mNextRacesItem.
        mNextRacesItem.setItemSelected(deviceId);
    }

    @Override
    public void showRacingHome(RacingDataModel data, boolean switchTabAnimation) {
        // The capacity of 3 is only a starting size. The list grows when the meetings section is
        // added.
        List<RecyclerItem> items = new ArrayList<>(3);
        final AnimalRacingTabs tab = data.getTab();
        List<Event> nextRacesEvents = data.getHomeEvents();

        // The item is updated even when there are no events, so its state matches the latest data.
        // It is added to the list only when there is at least one event.
        mNextRacesItem.update(nextRacesEvents, switchTabAnimation);
        if (!nextRacesEvents.isEmpty()) {
            items.add(mNextRacesItem);
        }

        Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEvents = data.getMeetingEvents();
        // The meetings section is a header in the MEETINGS tab's title at text size 20, then a
        // filter row, then the same country and meeting rows the meetings view uses.
        if (!meetingEvents.isEmpty()) {
            final String title = ResourceIdHolder.stringFromEnum(AnimalRacingTabs.MEETINGS, getActivity());
            items.add(new RecyclerItemLeagueHeader(title, title, "").setTextSize(20));
            items.add(new RecyclerHorseRacingFilterItem(RecyclerHorseRacingFilterItem.class.getName(), data.getMeetingsFilters(), data.getSelectedMeetingsFilter(), this));

            items.addAll(getMeetingsRecyclerItems(tab, meetingEvents));
        }
        // The placeholder appears only when both the next races and the meetings are empty.
        if (items.isEmpty()) {
            items.add(new RecyclerItemEmptyViewItem(mRecycler.getRecyclerView().getContext()));
        }
        mRecycler.updateItems(items, data.getAnimation());
    }

    @Override
    public void rebuildNextRacesSelections() {
        // Does nothing until onViewCreated has created the item.
        if (mNextRacesItem != null)
            mNextRacesItem.rebuildSelections();
    }

    @Override
    public void updateNextRaceEvent(Event event) {
        // Like removeNextRaceEvent, this needs onViewCreated to have run.
        mNextRacesItem.updateEvent(event);
    }

    @Override
    public void removeNextRaceEvent(Event event) {
        mNextRacesItem.removeEvent(event);
    }

    @Override
    public void showRacingHomeAllRaces(List<ListItemData> itemsData, UpdateAnimation animation) {
        ArrayList<RecyclerItem> items = new ArrayList<>();
        // Only ALL_RACES_ITEM_DATA entries become rows. Entries of any other type are left out.
        for (ListItemData itemData : itemsData) {
            if (itemData.getType() == ListItemData.Type.ALL_RACES_ITEM_DATA) {
                items.add(new RecyclerAnimalRacingAllRacesItem((AnimalRacingAllRacesItemData) itemData, this));
            }
        }
        mRecycler.updateItems(items, animation);
    }

    @Override
    public void onTabSelected() {
        RecyclerImplLinearLayoutManager layoutManager = mRecycler.getLayoutManager();
        // One-shot hook. It waits for the next completed layout, unregisters itself so later
        // layouts do not scroll, then posts the scroll so it runs after the current layout pass.
        layoutManager.setOnLayoutCompletedListener(state -> {
            layoutManager.setOnLayoutCompletedListener(null);
            mRecycler.getRecyclerView().post(() -> {
                        mRecycler.scrollToPosition(0, 0);
                    }
            );
        });
    }

    @Override
    int getFilterNameRes(HeaderFilter o) {
        // The cast to Enum means the filter must be an enum constant. When the enum has no
        // resource mapping, the superclass decides the label.
        Integer res = ResourceIdHolder.resFromEnum((Enum) o);
        if (res == null) {
            return super.getFilterNameRes(o);
        }

        return res;
    }

    /**
     * The device id and position are not used. The presenter gets the current view and the event.
     */
    @Override
    public void onNextRaceItemChanged(String deviceId, int position, Event event) {
        ((AnimalRacingOverviewPresenter) mPresenter).onNextRaceItemChanged((IAnimalRacingView) getIView(), event);
    }

    @Override
    public void onAllRacesItemClicked() {
        // The selection and filter are saved only when the fragment has an arguments bundle. The
        // presenter is called in either case.
        Bundle args = getArguments();
        if (args != null) {
            if (mNextRacesItem != null) {
                args.putString(ARG_LAST_SELECTED_KEY, mNextRacesItem.getSelectedItem());
            }
            HeaderFilter filter = ((AnimalRacingOverviewPresenter) mPresenter).getCurrentFilterForTab((AnimalRacingTabs) ((AnimalRacingOverviewPresenter) mPresenter).getCurrentTab(), null);
            args.putString(COUNTRY_LAST_SELECTED_KEY, filter.toString());
        }
        ((AnimalRacingOverviewPresenter) mPresenter).onAllRacesItemClicked(RecyclerAnimalRacingAllRacesItem.class.getName(), getString(R.string.horse_racing_all_races_upper));
    }

    /**
     * Passes the chosen filter together with the current view, and the presenter decides what is
     * shown next.
     */
    @Override
    public void onHomeMeetingsFilterClicked(HeaderFilter horseRacingHomeMeetingsFilter) {
        ((AnimalRacingOverviewPresenter) mPresenter).onHomeMeetingsFilterClicked(((IAnimalRacingView) getIView()), horseRacingHomeMeetingsFilter);
    }

    ////////////////////
    //HOME EVENT SUMMARY
    ///////////////////

    @Override
    public void onSelectionClicked(Event event, Market market, Selection selection) {
        ((AnimalRacingOverviewPresenter) mPresenter).onRaceItemClicked(event.getSport(), event);
    }

    /**
     * The BetSource argument is not passed on. Odds taps go to onOddsClicked, while selection taps
     * and full-market taps both open the race through onRaceItemClicked.
     */
    @Override
    public void onAnimalRacingOddsClicked(Event event, Market market, Selection selection, BetSource source) {
        ((AnimalRacingOverviewPresenter) mPresenter).onOddsClicked(event, market, selection);
    }

    /**
     * Opens the race, the same way a tap on a selection does.
     */
    @Override
    public void onFullMarketClicked(Event event) {
        ((AnimalRacingOverviewPresenter) mPresenter).onRaceItemClicked(event.getSport(), event);

    }

    /////////////////
    //FUTURE RACES
    ////////////////

    @Override
    public void onLeagueCollapsedStateChanged(String uniqueLeagueId, boolean isCollapsed) {
        ((AnimalRacingOverviewPresenter) mPresenter).onFutureRacesCategoryStateChanged(uniqueLeagueId, isCollapsed);
    }
}
