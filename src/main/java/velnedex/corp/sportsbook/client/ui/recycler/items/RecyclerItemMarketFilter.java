/*
 * Extends the market-filter header with three result columns, labelled 1, x and 2, which are
 * filled from the selection names of the current filter. The base class binds the title, the arrow
 * and the filter popup first. Then the columns are shown, hidden or filled according to how many
 * names there are. The holder hides the subtitle and inflates the columns from a view stub once
 * per item view.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;

import java.util.List;

public class RecyclerItemMarketFilter extends RecyclerItemMarketFilterNoResults<RecyclerItemMarketFilter.Holder> {

    /**
     * Wraps an existing list item; the listener is passed on to the base class for filter changes.
     */
    public RecyclerItemMarketFilter(MarketFilterListItem data, Listener listener) {
        super(data, listener);
    }

    /**
     * Builds the list item from its parts, passing the filter list before the current filter,
     * which is the reverse of this constructor's order.
     */
    public RecyclerItemMarketFilter(String parentId, MarketFilter marketFilter, List<MarketFilter> marketFilters, String leagueId, String leagueName, String regionName, Listener listener) {
        super(new MarketFilterListItem(parentId, marketFilters, marketFilter, leagueId, leagueName, regionName), listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // Runs the base bind first so the title, arrow and popup state are set before the result
        // columns.
        super.onBindViewHolder(holder, position, recyclerView);
        List<String> filterList = getData().getCurrentMarketFilter().getSelectionNames();
        // Three names fill columns 1, x and 2. Two names use 1 and 2 and hide x. One name shows
        // only in column 2. Any other count hides columns 1 and x and leaves column 2 empty.
        if (filterList.size() == 3) {
            holder.mResult1.setVisibility(View.VISIBLE);
            holder.mResult2.setVisibility(View.VISIBLE);
            holder.mResult1.setText(filterList.get(0));
            holder.mResult2.setText(filterList.get(1));
            holder.mResult3.setText(filterList.get(2));
        } else if (filterList.size() == 2) {
            // For example, names Home and Away put Home in column 1 and Away in column 2, and hide
            // x.
            holder.mResult1.setVisibility(View.VISIBLE);
            holder.mResult2.setVisibility(View.GONE);
            holder.mResult1.setText(filterList.get(0));
            holder.mResult3.setText(filterList.get(1));
        } else if (filterList.size() == 1) {
            // Visibility is reset in each branch because a recycled holder may still show columns
            // from an earlier bind. Text left in hidden columns is not cleared.
            holder.mResult2.setVisibility(View.GONE);
            holder.mResult1.setVisibility(View.GONE);
            holder.mResult3.setText(filterList.get(0));
        } else {
            holder.mResult1.setVisibility(View.GONE);
            holder.mResult2.setVisibility(View.GONE);
            holder.mResult3.setText("");
        }
    }

    /**
     * Reports the same type as the base class, so both share the same item type.
     */
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MARKET_FILTER;
    }

    public static class Holder extends RecyclerItemMarketFilterNoResults.Holder {
        private TextView mResult1;
        private TextView mResult2;
        private TextView mResult3;

        public Holder(View itemView, RecyclerItemType recyclerItemType) {
            super(itemView, recyclerItemType);
            // The subtitle is hidden because this row shows result columns instead.
            this.subtitle.setVisibility(View.GONE);
            // The stub is inflated in the constructor, so this happens once per item view; a
            // ViewStub can't be inflated a second time.
            View view = ((ViewStub)itemView.findViewById(R.id.layout_market_results_stub)).inflate();
            mResult1 = (TextView)view.findViewById(R.id.market_filter_1);
            mResult2 = (TextView)view.findViewById(R.id.market_filter_x);
            mResult3 = (TextView)view.findViewById(R.id.market_filter_2);
        }
    }
}
