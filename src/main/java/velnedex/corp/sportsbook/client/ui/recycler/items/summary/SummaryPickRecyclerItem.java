/*
 * Binds one pick from a bet placement summary into a PickItemLayout: names, scoreboard, odds and
 * each-way terms. The holder type parameter lets subclasses reuse this binding with larger
 * holders; the data and listener fields are package-visible for them. Race-cast picks lay out
 * names differently and have no title line limit. updateScoreboard changes only the stored data,
 * so the new text shows after the next bind.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemWithRedCards;
import velnedex.corp.sportsbook.client.ui.recycler.items.ViewHolderWithRedCards;
import velnedex.corp.sportsbook.client.ui.view.PickItemLayout;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

/**
 * Recycler Item to show the pick from bet placement summary.
 */
public class SummaryPickRecyclerItem<H extends SummaryPickRecyclerItem.Holder> extends RecyclerItemWithRedCards<H> {
    /**
     * Title line limit for non race-cast picks; race-cast picks use Integer.MAX_VALUE.
     */
    private final static int TITLE_MAX_LINES = 4;

    final BetPlacementSummaryData.PickData mData;
    final Listener mListener;

    public SummaryPickRecyclerItem(BetPlacementSummaryData.PickData data, Listener listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(H holder, int position, RecyclerView rv) {
        // The event name is shown as a breadcrumb only when it differs from the market name;
        // equals needs eventName to be non-null.
        String marketNameBreadCrumbs = mData.eventName.equals(mData.marketName) ? null : mData.eventName;
        // For race casts the selection name is forced visible, and the slots swap: the breadcrumb
        // goes in the market slot and the market name in the event slot.
        if(mData.isRaceCast){
            holder.mLayout.getSelectionNameView().setVisibility(View.VISIBLE);
            holder.mLayout.setSelectionName(mData.selectionName);
            holder.mLayout.setTitleMaxLines(Integer.MAX_VALUE);
            holder.mLayout.setMarketName(marketNameBreadCrumbs);
            holder.mLayout.setEventName(mData.marketName);
        } else {
            RecyclerItemType.setupPickHumanReadableName(mData, holder.mLayout.getSelectionNameView(), holder.mLayout.getMarketNameView());
            holder.mLayout.setTitleMaxLines(TITLE_MAX_LINES);
            holder.mLayout.setEventName(marketNameBreadCrumbs);
        }
        // Football data's scoreboard text takes priority over the plain scoreboard string.
        // setupScoreBoard gets the football data even when it is null.
        String scoreboard = (mData.footballData == null) ? mData.scoreboard : mData.footballData.scoreboardText;
        setupScoreBoard(holder, mData.footballData);
        // The current event is read from the shared events storage by the pick's event id.
        holder.mLayout.setScoreboard(scoreboard, ClientContext.getInstance().getEventsStorage().getEvent(mData.eventId));
        // Live picks use the live scoreboard colour resource.
        int color = mData.live ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard;
        holder.mLayout.setScoreboardTextColor(ContextCompat.getColor(rv.getContext(), color));
        holder.mLayout.setOdds(mData.odds);
        holder.mLayout.setEachWay(mData.ewOdds, mData.ewPlace, mData.eachWay);
    }

    /**
     * One listener serves both icons and picks the callback by comparing the clicked view with
     * each icon; any other view does nothing.
     */
    void setupButtons(H holder){
        View.OnClickListener listener = v -> {
            if (v == holder.mLiveIcon) {
                mListener.onLiveButtonClicked(this, mData.eventId);
            } else if (v == holder.mFavoriteIcon) {
                mListener.onFavoriteButtonClicked(this, mData.eventId);
            }
        };
        holder.mFavoriteIcon.setOnClickListener(listener);
        holder.mLiveIcon.setOnClickListener(listener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_PICK_ITEM;
    }

    @Override
    public String getId() {
        // The selection id is used as the item id.
        return mData.selectionId;
    }

    public String getEventId() {
        return mData.eventId;
    }

    public void updateScoreboard(String scoreboard) {
        // Only the stored data changes; the displayed scoreboard updates on the next bind.
        mData.scoreboard = scoreboard;
    }

    /**
     * Each click callback passes the item and its event id; onRecyclerViewBlocked brackets the
     * failed pick's remove animation.
     */
    public interface Listener {
        void onFavoriteButtonClicked(SummaryPickRecyclerItem recyclerItem, String eventId);
        void onLiveButtonClicked(SummaryPickRecyclerItem recyclerItem, String eventId);
        void onRemoveButtonClicked(SummaryPickRecyclerItem recyclerItem, String eventId);
        void onRecyclerViewBlocked(boolean block);
    }

    public static class Holder extends ViewHolderWithRedCards {

        final PickItemLayout mLayout;
        final TextView mLiveIcon;
        final TextView mFavoriteIcon;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            // The layout that every name, scoreboard, odds and each-way setter in onBindViewHolder
            // writes to.
            mLayout = itemView.findViewById(R.id.peek_item_layout);
            mLiveIcon = itemView.findViewById(R.id.live_button);
            mFavoriteIcon = itemView.findViewById(R.id.favorite_button);
        }

    }

}
