/*
 * Row for an unnamed favourite selection. It always shows "SP" instead of odds, marks itself
 * selected when the betslip holds the selection id, and accepts clicks only while the market,
 * selection and event are all unsuspended. A click forwards the last bound position and the
 * selection id to a weakly held callback.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.SelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.lang.ref.WeakReference;

public class RecyclerItemHorseUnnamedFavourite implements RecyclerItem<RecyclerItemHorseUnnamedFavourite.Holder>, View.OnClickListener {


    /**
     * Weakly held so this item does not keep the callback alive; once it is collected, clicks are
     * dropped.
     */
    private final WeakReference<RecyclerItemHorseRacingSelection.Listener> mCallback;

    private final Event mEvent;

    private final Market mMarket;

    private final Selection mSelection;

    private int mRecyclerPosition;


    public RecyclerItemHorseUnnamedFavourite(Event event, Market market, Selection selection, RecyclerItemHorseRacingSelection.Listener callback) {
        mEvent = event;
        mMarket = market;
        mSelection = selection;
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {

        final ClientContext ctx = ClientContext.getInstance();

        final boolean activated = null != mSelection && !(mMarket.isSuspended() || mSelection.isSuspended() || mEvent.isSuspended());

        holder.selectionView.setValue("SP");
        // The callback copies the current odds value into the selection's previous odds.
        holder.selectionView.setOddsChangesIndicator(0, () -> mSelection.setPreviousOddsValue(mSelection.getOdds().value));

        holder.selectionView.setSelected(mSelection.getId(), ctx.getBetslip().containsID(mSelection.getId()));

        holder.selectionView.setActivated(activated);
        // A null listener makes an inactive selection ignore taps.
        holder.selectionView.setOnClickListener(activated ? this : null);
        holder.title.setText(mSelection.getName());

        // Saved for onClick, which reports the position of the most recent bind.
        mRecyclerPosition = position;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_UNNAMED_FAVORITE_ITEM;
    }

    @Override
    public String getId() {
        // Keyed by selection id rather than class name, so each favourite row has its own id.
        return mSelection.getId();
    }

    @Override
    public void onClick(View v) {
        RecyclerItemHorseRacingSelection.Listener callback = mCallback.get();
        if (null != callback) {
            callback.onSelectionClick(mRecyclerPosition, mSelection.getId());
        }
    }

    static class Holder extends TypedViewHolder {

        TextView title;

        SelectionView selectionView;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            title = itemView.findViewById(R.id.selection_name);
            selectionView = itemView.findViewById(R.id.selection_value);
        }
    }
}
