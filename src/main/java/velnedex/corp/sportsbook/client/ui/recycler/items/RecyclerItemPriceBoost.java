/*
 * Shows a price boost card for one event: the name and odds of the first selection of its first
 * market, sized to a percentage of the list width. Each bind either fills the selection view from
 * that selection or clears and deactivates it when there is no market. A tap on the card reports
 * the event with the page's event ids, and a tap on the selection reports event, market and
 * selection to the Listener. The id joins the item type and the event id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.MevSelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.util.Collection;

public class RecyclerItemPriceBoost implements RecyclerItem<RecyclerItemPriceBoost.Holder>
{
    private final Listener mListener;
    /**
     * Passed unchanged to onPriceBoostClicked with the event.
     */
    private final Collection<String> mPageEventIds;
    private Event mEvent;

    public RecyclerItemPriceBoost(Event event, Collection<String> pageEventIds, Listener listener)
    {
        mEvent = event;
        mPageEventIds = pageEventIds;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerItemPriceBoost.Holder holder, int position, RecyclerView recyclerView)
    {
        final Context context = holder.itemView.getContext();
        ClientContext pc = ClientContext.getInstance();

        holder.itemView.getLayoutParams().width = PercentageWidthRecyclerAdapter.itemWidth(context);

        Market market = mEvent.getFirstMarket();
        if (market != null)
        {
            // Requires the first market to hold at least one selection; an empty array throws
            // here.
            Selection selection = market.getSelections()[0];
            holder.mTextView.setText(selection.getName());
            // The selected state mirrors whether the betslip already contains this selection's id.
            holder.mSelection.setSelected(selection.getId(), pc.getBetslip().containsID(selection.getId()));
            holder.mSelection.setOnClickListener(v -> mListener.onPriceBoostSelectionClicked(mEvent, market, selection));
            holder.mSelection.setValue(selection.getFormattedOdds(pc.getUserDataManager().getSettings().getOddsFormat()));
            holder.mSelection.setOddsChangesIndicator(selection.getOddsChangeIndicator(), () -> selection.setPreviousOddsValue(selection.getOdds().value));
            // Only the selection's own suspension decides the active state here; removal and
            // market or event suspension are not checked.
            holder.mSelection.setActivated(!selection.isSuspended());
        }
        else
        {
            // Without a market the selection view is cleared and disabled.
            holder.mSelection.setSelected(null, false);
            holder.mTextView.setText("");
            holder.mSelection.setValue("");
            holder.mSelection.setOnClickListener(null);
            holder.mSelection.setActivated(false);
        }

        // Set in both branches, so the card stays clickable even when it has no market.
        holder.itemView.setOnClickListener(v -> mListener.onPriceBoostClicked(mEvent, mPageEventIds));
    }

    @Override
    public RecyclerItemType getType()
    {
        return RecyclerItemType.PRICE_BOOST;
    }

    @Override
    public String getId()
    {
        // Type first, then event id, so the id is unique per event among price boost items.
        return getType() + mEvent.getId();
    }

    public interface Listener
    {
        void onPriceBoostClicked(Event event, Collection<String> pageEventIds);

        void onPriceBoostSelectionClicked(Event event, Market market, Selection selection);
    }

    static class Holder extends TypedViewHolder
    {
        private MevSelectionView mSelection;
        private BaseTextView mTextView;

        public Holder(View v, RecyclerItemType type)
        {
            super(v, type);

            mSelection = (MevSelectionView) v.findViewById(R.id.price_boost_item_selection);
            mTextView = (BaseTextView) v.findViewById(R.id.price_boost_item_title);
            v.setBackgroundResource(R.drawable.sport_item_default);
        }
    }
}
