/*
 * Summary info block for a YOUR_BET placement. On bind it recolours the container and empties it.
 * It then redraws a header row with the YOUR_BET mode label and the acca summary value, rows for
 * the stakes, and a bet-id row when a bet id is present, using row-drawing helpers inherited from
 * SummaryInfoRecyclerItem.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

public class YourBetSummaryInfoRecyclerItem extends SummaryInfoRecyclerItem {

    public YourBetSummaryInfoRecyclerItem(BetPlacementSummaryData.SummaryInfo data) {
        // The parent receives a null listener; nothing in this class uses one.
        super(data, null);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.YOUR_BET_SUMMARY_INFO_ITEM;
    }

    @Override
    public String getId() {
        // Class-name id, shared by every instance of this class.
        return String.valueOf(getClass().getName());
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.mContainer.setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(), R.color.bet_builder_summary_info_header_background));

        // Rows are rebuilt from scratch on each bind, so the old ones are removed first to keep a
        // recycled container from showing duplicates.
        if (holder.mContainer.getChildCount() > 0)
            holder.mContainer.removeAllViews();

        final Context context = holder.mContainer.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Must be non-null, because its accaSummaryValue is read for the header row.
        final BetPlacementSummaryData.AccaSummaryInfo accaSummaryInfo = mData.accaSummaryInfo;

        // Draw header
        String yourBet = ClientContext.getInstance().getResourcesProvider().stringFromEnum(BetPlacementMode.YOUR_BET);
        drawSummarySystemHeaderRow(context, inflater, holder.mContainer, yourBet, accaSummaryInfo.accaSummaryValue);
        // Stakes info rows
        setStakesSummaryInfo(context, inflater, holder.mContainer, mData.stakes);

        //Draw bet id row
        if (mData.betId != null) {
            // Reached only for a non-null betId; an empty string still draws a row.
            drawSummaryBetIdRow(inflater, holder.mContainer, mData.betId);
        }
    }
}
