/*
 * Shows the user's total wager, total returns and net returns as one row in a list. The figures
 * come from the statistics object held by the item, which may be null until updateData supplies
 * one. The currency symbol is read from the current user balance on every bind, so it follows
 * balance changes on the next rebind.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;

import javax.annotation.Nullable;

public class RecyclerItemMyBetsProfitLoss implements RecyclerItem<RecyclerItemMyBetsProfitLoss.Holder> {
    /**
     * Null means the statistics are not available yet, and each of the three figures then shows a
     * dash.
     */
    @Nullable
    private MyBetsStatisticsData mData;

    public RecyclerItemMyBetsProfitLoss(@Nullable MyBetsStatisticsData data) {
        mData = data;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        final Balance balance = ClientContext.getInstance().getUserDataManager().getBalance();
        // With no balance the symbol is empty, so amounts are shown without any currency prefix.
        final String symbol = balance == null ? "" : balance.currency.getSymbol();
        holder.totalWager.setText(mData == null ? "-" : symbol + Formatter.formatNumber(mData.getTotalWager()));
        holder.totalReturns.setText(mData == null ? "-" : symbol + Formatter.formatNumber(mData.getTotalReturns()));
        holder.netReturns.setText(mData == null ? "-" : symbol + Formatter.formatNumber(mData.getTotalNetReturns()));
    }

    /**
     * Only the stored data is replaced; the row shows the new figures the next time it is bound.
     */
    public void updateData(MyBetsStatisticsData data) {
        mData = data;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.PROFIT_LOSS;
    }

    @Override
    public String getId() {
        return getType().name();
    }

    static class Holder extends TypedViewHolder {
        TextView totalWager;
        TextView totalReturns;
        TextView netReturns;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            this.totalWager = itemView.findViewById(R.id.time_filter_total_wager);
            this.totalReturns = itemView.findViewById(R.id.time_filter_total_return);
            this.netReturns = itemView.findViewById(R.id.time_filter_net_returns);
        }
    }
}
