/*
 * Base row for one single pick in the placement summary, generic in its holder so subclasses such
 * as the fail row can add views. Binding extends the parent's binding with the stake, the free-bet
 * or stake title, the possible return and a bet-id header that is shown only when the pick has a
 * bet id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

public class SummaryPickSingleRecyclerItem<H extends SummaryPickSingleRecyclerItem.Holder> extends SummaryPickRecyclerItem<H> {

    public SummaryPickSingleRecyclerItem(BetPlacementSummaryData.PickData data, Listener listener) {
        super(data, listener);
    }

    @Override
    public void onBindViewHolder(H holder, int position, RecyclerView recyclerView) {
        super.onBindViewHolder(holder, position, recyclerView);
        // Visibility is set on every bind rather than relying on the layout's initial state.
        holder.mLayout.setStakeAndReturnLayoutVisible(true);
        holder.mLayout.setStakeValue(mData.stake);
        // mData.freeBet decides which title is shown above the stake value.
        holder.mLayout.showFreeBetOrStakeTitle(mData.freeBet);
        holder.mLayout.setReturnValue(mData.possibleWinnings);

        // findViewById returns null when the layout lacks summery_header, so layouts without the
        // header skip the bet-id logic entirely.
        if (holder.mHeader != null) {

            // A null or empty betId hides the header and leaves the text untouched; otherwise, for
            // betId "123", the text becomes the bet-id label, a space and "123".
            holder.mHeader.setVisibility(Strings.isNullOrEmpty(mData.betId) ? View.GONE : View.VISIBLE);
            if (!Strings.isNullOrEmpty(mData.betId)) {
                holder.mBetId.setText(String.format("%s %s", holder.itemView.getContext().getString(R.string.my_bets_details_bet_id), mData.betId));
            }
        }
    }

    @Override
    public RecyclerItemType getType() {
        // Default type for successful picks; the fail subclass overrides it.
        return RecyclerItemType.SUMMARY_PICK_SINGLE_SUCCESS_ITEM;
    }

    public static class Holder extends SummaryPickRecyclerItem.Holder {

        final TextView mBetId;
        /**
         * May be null; mBetId is only written when this is non-null.
         */
        final ViewGroup mHeader;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mBetId = (TextView) itemView.findViewById(R.id.bet_id);
            mHeader = (ViewGroup) itemView.findViewById(R.id.summery_header);
        }
    }
}
