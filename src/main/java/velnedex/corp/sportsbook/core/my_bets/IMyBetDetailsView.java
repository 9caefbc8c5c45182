/*
 * Contract for the single-bet details page: a navigable recycler page that also takes event data,
 * shows animated list items, a title, and a summary header built from the bet and its rows.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;

import java.util.List;

public interface IMyBetDetailsView extends NavigationPage, IRecyclerView, IEventDataView {

    void showListItems(List<ListItemData> items, UpdateAnimation animation);

    void updateTitle(String title);

    void updateSummaryHeader(MyBetData betData, List<MyBetDetailsSummaryRowData> summaryRows);
}
