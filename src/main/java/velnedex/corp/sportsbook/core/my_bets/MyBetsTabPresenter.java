/*
 * Base presenter for one my-bets tab. It turns the data manager's cached MyBetsData for its data
 * type and time filter into list rows and pushes them to the shared view. While bound, it
 * registers with the data manager as client and listener, redrawing on data updates and patching
 * event rows in place. It tracks per-filter scroll positions, the current filter and time filter,
 * and which betslips are expanded. Subclasses supply the tab and its filters, and may narrow the
 * bets or the available filters. The constructor calls getTab and createFilters, so those
 * overrides run before subclass fields are initialised.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.EmptyListData;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MyBetItemData;
import velnedex.corp.sportsbook.core.data.MyBetSystemRowItemData;
import velnedex.corp.sportsbook.core.data.MyBetsViewMoreListItem;
import velnedex.corp.sportsbook.core.data.ProgressItemData;
import velnedex.corp.sportsbook.core.data.StageListener;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class MyBetsTabPresenter extends BasePresenter<IMyBetsView> implements MyBetsDataManager.Listener, MyBetsDataManager.Client {
    /**
     * Betslip ids whose selection rows are expanded past the six-row limit; toggled by
     * onViewMoreLessClicked.
     */
    final Set<String> expandedBetIds = new HashSet<>();
    /**
     * Last first-visible item per filter, so switching filters restores each filter's own scroll
     * position.
     */
    final Map<HeaderFilter, Integer> currentScrollPositions = new HashMap<>();

    MyBetsFilters currentFilter;
    final MyBetsDataManager dataManager;
    GatewayMaintenancePresenter maintenancePresenter;
    MyBetsTimeFilter currentTimeFilter;
    final MyBetsTask.DataType dataType;

    List<HeaderFilter> allFilters;

    MyBetsTabPresenter(IClientContext clientContext, MyBetsDataManager dataManager, GatewayMaintenancePresenter gatewayMaintenancePresenter) {
        super(clientContext);
        this.dataManager = dataManager;
        maintenancePresenter = gatewayMaintenancePresenter;
        // Fixed for the presenter's lifetime; onDataUpdated ignores updates for any other data
        // type.
        dataType = MyBetsDataManager.getDataType(getTab());
        initData();
    }

    MyBetsFilters getDefaultFilter() {
        return MyBetsFilters.ALL;
    }

    MyBetsTimeFilter getDefaultTimeFilter() {
        return MyBetsTimeFilter.ALL;
    }

    @Override
    public GatewayMaintenancePresenter getGatewayMaintenancePresenter() {
        return maintenancePresenter;
    }

    @Override
    protected void onViewBound(@Nonnull IMyBetsView view) {
        super.onViewBound(view);

        initView(view);

        dataManager.registerClient(this, this);
    }

    @Override
    protected void onViewUnbound(IMyBetsView view) {
        super.onViewUnbound(view);
        // Saves the position under the current filter before unregistering from the data manager.
        updateScrollPosition(view.findFirstCompletelyVisibleItemPosition());
        dataManager.unregisterClient();
    }

    /**
     * Resets filters, defaults and scroll positions; shared by the constructor and resetState.
     */
    private void initData() {
        allFilters = createFilters();
        currentFilter = getDefaultFilter();
        currentTimeFilter = getDefaultTimeFilter();

        // Each filter from getAllFilters starts at position 0, so scrollToSelectedPosition finds a
        // value for any of them.
        currentScrollPositions.clear();
        for (HeaderFilter filter : getAllFilters()) {
            updateScrollPosition(filter, 0);
        }
    }

    private void initView(@Nonnull IMyBetsView view) {
        // Tabs without filters skip the filter header.
        if (!allFilters.isEmpty()) {
            view.createFilters(allFilters, currentFilter);
        }
        view.setEmptyView(getTab());
        MyBetsData data = dataManager.getData(dataType, currentTimeFilter);
        // With no cached data, the list is cleared, filters are hidden and a progress indicator is
        // shown; the rows come later through onDataUpdated, whose showData hides the progress.
        if (data == null) {
            view.showListItems(Collections.emptyList(), UpdateAnimation.NONE);
            view.setFiltersVisibility(false);
            view.showProgress();
        } else {
            // Cached data is also handed to the cash-out handler, and performance tracking of the
            // handle phase starts before drawing.
            dataManager.getCashoutHandler().onDataUpdated(dataType, data);
            getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
            showData(view, data, UpdateAnimation.NONE);
            scrollToSelectedPosition(view);
        }
    }

    abstract List<HeaderFilter> createFilters();

    public List<HeaderFilter> getAllFilters() {
        // When the tab has no filters, the current filter is used alone, so scroll state is still
        // kept under one key.
        return !CollectionUtils.nullOrEmpty(allFilters) ? allFilters : Collections.singletonList(currentFilter);
    }

    public void resetState() {
        initData();
        // Redraws through runViewUIAction, which passes the bound view to initView.
        runViewUIAction(this::initView);
    }

    void updateScrollPosition(HeaderFilter filter, int position) {
        currentScrollPositions.put(filter, position);
    }

    void updateScrollPosition(int position) {
        updateScrollPosition(currentFilter, position);
    }

    void scrollToSelectedPosition(IMyBetsView view) {
        view.stopScroll();
        Integer position = currentScrollPositions.get(currentFilter);
        if (position != null) {
            view.scrollToPosition(position, 0);
        }
    }

    abstract MyBetsTabs getTab();

    @Override
    public void onStartLoadNextPage() {

    }

    /**
     * By default all filters stay available; subclasses may narrow them based on the data.
     */
    List<HeaderFilter> getAvailableFilters(MyBetsData data) {
        return allFilters;
    }

    void onFilterClick(@Nonnull IMyBetsView view, MyBetsFilters filter) {
        // The outgoing filter's position is saved before currentFilter changes, so each filter
        // keeps its own scroll.
        updateScrollPosition(view.findFirstCompletelyVisibleItemPosition());
        currentFilter = filter;
        view.setEmptyView(getTab());
        MyBetsData data = dataManager.getData(dataType, currentTimeFilter);
        // Without cached data nothing is redrawn here.
        if (data != null) {
            showData(view, data, UpdateAnimation.DEFAULT);
            scrollToSelectedPosition(view);
        }
    }

    @Override
    public StageListener getStageListener() {
        return getTrackPerformanceData();
    }

    @Override
    public IEventDataView getEventDataView() {
        return view();
    }

    @Override
    public MyBetsTask.DataType getDataType() {
        return dataType;
    }

    @Override
    public MyBetsTimeFilter getTimeFilter() {
        return currentTimeFilter;
    }

    @Override
    public void onDataUpdated(MyBetsTask.DataType dataType, MyBetsData data) {
        // Updates for other tabs' data types are ignored.
        if (this.dataType == dataType) {
            runViewUIAction(view -> showData(view, data, UpdateAnimation.DEFAULT));
        }
    }

    @Override
    public void onDataUpdated(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter, @Nullable MyBetsStatisticsData data) {

    }

    @Override
    public void onCashoutDataChanged(MyBetData.CashOut update) {

    }

    @Override
    public void onDataUpdated(IMessageHandler.Operation operation, Event event) {
        runViewUIAction(view -> view.updateEventItem(event));
    }

    public void onViewMoreLessClicked(String betslipId) {
        // Toggles the betslip's expansion, then redraws from cached data.
        if (expandedBetIds.contains(betslipId)) {
            expandedBetIds.remove(betslipId);
        } else {
            expandedBetIds.add(betslipId);
        }
        showCurrentData();
    }

    void showCurrentData() {
        MyBetsData data = dataManager.getData(dataType, currentTimeFilter);
        if (data != null) {
            runViewAction(view -> showData(view, data, UpdateAnimation.DEFAULT));
        }
    }

    void showData(@Nonnull IMyBetsView view, @Nonnull MyBetsData data, UpdateAnimation updateAnimation) {
        view.hideProgress();

        List<HeaderFilter> availableFilters = getAvailableFilters(data);
        view.setAvailableFilters(availableFilters);
        // The filter header is hidden when no filters apply to this data.
        view.setFiltersVisibility(!availableFilters.isEmpty());

        Collection<MyBetData> bets = filterBets(data);
        ArrayList<ListItemData> list = new ArrayList<>();

        fillListItems(bets, list);

        view.showListItems(list, updateAnimation);
        TrackDispatcher.IMPL.onOpenMyBets(getTrackPerformanceData(), getTab());
    }

    void fillListItems(Collection<MyBetData> bets, List<ListItemData> list) {
        boolean isCashoutAvailable = dataManager.isCashOutAvailable();
        int pos = 0;
        for (MyBetData betData : bets) {
            // pos < size - 1 holds for every bet except the last; for example, with 3 bets it is
            // true at positions 0 and 1.
            list.add(new MyBetItemData(betData, new ViewMoreListItem(betData.getBetslipId(), expandedBetIds.contains(betData.getBetslipId())), pos < bets.size() - 1, isCashoutAvailable));

            // Multi-selection bets other than race casts get one row per selection after their
            // summary item.
            if (betData.getBetType() != MyBetType.SINGLE && !betData.getBetType().isRaceCast()) {
                // more than 6 selection rows collapse behind a "view more" item
                boolean withViewMore = betData.getSelections().size() > 6;
                boolean shouldPut = withViewMore && expandedBetIds.contains(betData.getBetslipId());
                // Unless expanded, the loop stops at index 6. For example, 9 collapsed selections
                // give rows 0 to 5 plus a view-more item, while expanded they give rows 0 to 8
                // with the item in its expanded state.
                for (int i = 0; i < betData.getSelections().size() &&
                        (i != 6 || shouldPut); i++) {
                    // lastOne is true only on the final selection of a bet without a view-more
                    // item; the last argument marks the first row.
                    boolean lastOne = !withViewMore && i == betData.getSelections().size() - 1;
                    list.add(new MyBetSystemRowItemData(betData, i, lastOne, i == 0));
                }
                if (withViewMore) {
                    list.add(new MyBetsViewMoreListItem(betData.getBetslipId(), shouldPut));
                }
            }
            pos++;
        }
        // The empty-list hook runs only when there are no bets.
        if (bets.isEmpty()) {
            onDisplayEmptyList(list);
        }
        // A progress row is appended last while the next page is loading.
        if (dataManager.isNextPageLoading()) {
            list.add(new ProgressItemData());
        }
    }

    /**
     * Adds EmptyListData only to a list that already holds items.
     */
    protected void onDisplayEmptyList(List<ListItemData> list) {
        if (!list.isEmpty()) {
            list.add(new EmptyListData());
        }
    }

    Collection<MyBetData> filterBets(MyBetsData data) {
        // By default the predicate accepts every bet, so all bets are copied into a new list.
        return data.filter(new ArrayList<>(), betData -> true);
    }

    public void onTimeFilterChanged(MyBetsTimeFilter filter, @Nonnull IMyBetsView view) {
        // Only records the time filter; no redraw or load happens here.
        currentTimeFilter = filter;
    }
}
