/*
 * Cash Out tab of My Bets. It reuses the open bets presenter, keeps only bets that can currently
 * be cashed out, and changes how the empty-list placeholder is added.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.EmptyListData;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

import java.util.List;

/**
 * Cash Out Bets presenter
 */
class CashOutBetsPresenter extends OpenBetsPresenter {

    CashOutBetsPresenter(IClientContext context, MyBetsDataManager dataManager, GatewayMaintenancePresenter gatewayMaintenancePresenter) {
        super(context, dataManager, gatewayMaintenancePresenter);
    }

    @Override
    MyBetsTabs getTab() {
        return MyBetsTabs.CASH_OUT;
    }

    @Override
    boolean filterBetData(MyBetData data, MyBetsFilters myBetsFilters) {
        // The cash-out check short-circuits, so bets without cash out available never reach the
        // parent's filter rules.
        return data.cashOutAvailable() && super.filterBetData(data, myBetsFilters);
    }

    @Override
    protected void onDisplayEmptyList(List<ListItemData> items) {
        if (!items.isEmpty()) {
            items.add(new EmptyListData());
        }
    }

}
