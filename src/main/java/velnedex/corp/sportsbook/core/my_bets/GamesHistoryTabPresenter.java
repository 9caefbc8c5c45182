/*
 * Games history tab of My Bets, which has no bet list of its own. Binding the view switches it to
 * the games history display and hides progress, and unbinding hides that display. It offers no
 * header filters and turns off bet data and statistics updates.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class GamesHistoryTabPresenter extends MyBetsTabPresenter {

    GamesHistoryTabPresenter(IClientContext context, MyBetsDataManager dataManager,
                             GatewayMaintenancePresenter gatewayMaintenancePresenter) {
        super(context, dataManager, gatewayMaintenancePresenter);
    }

    @Override
    protected void onViewBound(@Nonnull IMyBetsView view) {
        super.onViewBound(view);
        view.showGamesHistory();
        // Progress is hidden at once because this tab disables data updates.
        view.hideProgress();
    }

    @Override
    protected void onViewUnbound(IMyBetsView view) {
        super.onViewUnbound(view);
        view.hideGamesHistory();
    }

    @Override
    MyBetsTabs getTab() {
        return MyBetsTabs.GAMES_HISTORY;
    }

    @Override
    List<HeaderFilter> createFilters() {
        return Collections.emptyList();
    }

    @Override
    public boolean isDataUpdateEnabled() {
        return false;
    }

    @Override
    public boolean isStatisticsUpdateEnabled() {
        return false;
    }

    /**
     * A finished cash-out has nothing to refresh here, so the parent's handling is replaced by a
     * no-op.
     */
    @Override
    public void onCashoutProcessEnded(MyBetData betData) {
    }

}
