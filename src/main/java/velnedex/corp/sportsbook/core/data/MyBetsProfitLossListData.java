/*
 * A profit and loss row holding bet statistics, which may be null. Its id is the fixed type name,
 * so every instance shares it.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;

import javax.annotation.Nullable;

public class MyBetsProfitLossListData extends ListItemData {
    @Nullable
    public final MyBetsStatisticsData betstats;

    public MyBetsProfitLossListData(@Nullable MyBetsStatisticsData betstats) {
        super(Type.MY_BETS_PROFIT_LOSS.name());

        this.betstats = betstats;
    }

    @Override
    public Type getType() {
        return Type.MY_BETS_PROFIT_LOSS;
    }
}
