/*
 * Presents the settled-bets tab, which defaults to the last-week time filter and has no header
 * filters. Its list begins with a time filter row and a profit/loss row, followed by the bets
 * added by the superclass. Statistics are shown only when there are bets. Changing the time filter
 * first shows any cached data and then reloads both the page and the statistics. Statistics
 * updates are applied only when they belong to the time filter currently selected.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MyBetsProfitLossListData;
import velnedex.corp.sportsbook.core.data.MyBetsTimeFilterListData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class SettledBetsPresenter extends MyBetsTabPresenter {
    SettledBetsPresenter(IClientContext clientContext, MyBetsDataManager dataManager, GatewayMaintenancePresenter disabledServicesPresenter) {
        super(clientContext, dataManager, disabledServicesPresenter);
    }

    @Override
    MyBetsTabs getTab() {
        return MyBetsTabs.SETTLED;
    }

    @Override
    @Nullable
    public MyBetsTimeFilter getDefaultTimeFilter() {
        return MyBetsTimeFilter.LAST_WEEK;
    }

    @Override
    List<HeaderFilter> createFilters() {
        // Settled bets have no header filters; the returned list is immutable.
        return Collections.emptyList();
    }

    @Override
    void fillListItems(Collection<MyBetData> betsData, List<ListItemData> listItems) {
        listItems.add(new MyBetsTimeFilterListData(currentTimeFilter));
        // With no bets, statistics are not fetched and the profit/loss row receives null.
        MyBetsStatisticsData betsStatisticsData = betsData.isEmpty() ? null : dataManager.getStatsData(getTimeFilter());
        listItems.add(new MyBetsProfitLossListData(betsStatisticsData));
        // Adding the rows before calling super keeps the time filter and profit/loss rows above
        // the bets.
        super.fillListItems(betsData, listItems);
    }

    @Override
    public void onTimeFilterChanged(MyBetsTimeFilter newFilter, @Nonnull IMyBetsView view) {
        super.onTimeFilterChanged(newFilter, view);
        // Resets the empty view for this tab after the superclass has handled the filter change.
        view.setEmptyView(getTab());
        MyBetsData betsData = dataManager.getData(dataType, newFilter);
        if (betsData != null) {
            // Cached data for the new filter appears at once; when none is cached, the list is
            // left for the loads below to fill.
            showData(view, betsData, UpdateAnimation.DEFAULT);
        }
        // Both loads run even after cached data was shown, so the cached list and statistics are
        // refreshed.
        dataManager.loadPage(dataType);
        dataManager.loadStatistics(dataType);
    }

    @Override
    public void onDataUpdated(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter, @Nullable MyBetsStatisticsData statisticsData) {
        runViewUIAction(view -> {
            // Drops statistics for a filter that is no longer selected; for example, LAST_MONTH
            // statistics arriving after a switch to LAST_WEEK are ignored.
            if (timeFilter == currentTimeFilter) {
                MyBetsData betsData = dataManager.getData(dataType, currentTimeFilter);
                // Passes null when the current data is missing or empty, which matches
                // fillListItems leaving out statistics when there are no bets.
                view.updateProfitLossData(betsData == null || betsData.size() == 0 ? null : statisticsData);
            }
        });
    }

    @Override
    public boolean isDataUpdateEnabled() {
        return true;
    }

    @Override
    public boolean isStatisticsUpdateEnabled() {
        return true;
    }

    @Override
    public void onCashoutProcessEnded(MyBetData betData) {
    }

    @Override
    public void onStartLoadNextPage() {
        // Redraws the bets already cached for the current filter when the next page starts
        // loading; nothing happens if no data is cached.
        MyBetsData betsData = dataManager.getData(dataType, currentTimeFilter);
        if (betsData != null) {
            runViewUIAction(view -> showData(view, betsData, UpdateAnimation.DEFAULT));
        }

    }
}
