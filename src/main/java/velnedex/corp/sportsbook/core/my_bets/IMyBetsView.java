/*
 * Contract for the My Bets screen: a header with tabs and filters that also handles event data and
 * gateway updates. Besides the bet list and profit/loss statistics, it can host a multi-event view
 * built from a page description and the games history display, and it shows an empty state per
 * tab.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.IGatewayUpdatesPage;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.header.IHeaderView;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;

import java.util.List;

public interface IMyBetsView extends IHeaderView<MyBetsTabs, HeaderFilter>, IEventDataView, IGatewayUpdatesPage {

    boolean isMEVViewDisplaying();

    void showMEVView(BetBrowserModel.PageDescription pageDescription);

    void removeMEVView();

    void showGamesHistory();

    void hideGamesHistory();

    void showListItems(List<ListItemData> items, UpdateAnimation animation);

    void updateProfitLossData(MyBetsStatisticsData statisticsData);

    void setEmptyView(MyBetsTabs tab);
}
