/*
 * Page contract for the placement summary screen, which receives summary data, event updates and
 * the success notice.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface IBetPlacementSummaryView extends ISportsbookNavigationPage {

    void updateItemList(BetPlacementSummaryData data);

    void updateEvent(Event event);

    /**
     * isYourBets picks the your-bet variant of the success display; the odds-acceptance setting is
     * passed along with it.
     */
    void showBetPlacementSuccess(boolean isYourBets, ISettings.OddsAcceptance oddsAcceptance);

    void setData(BetPlacementSummaryData summaryData, boolean showBetsButton, Runnable runnable);
}
