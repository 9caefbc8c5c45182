/*
 * Binds one grid row of a single-event market. Cell 0 is the row title, drawn by the shared title
 * binder. Up to three following cells fill the holder's three selection views. Each cell becomes a
 * selection showing its name, odds or bet-builder name and state, a lock, or an invisible
 * placeholder, and absent cells are hidden. Subclasses can change the selected and eligible checks
 * through protected hooks, and can change the holder's styling.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.client.ui.view.SevSelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.single_event.data.list.SevGridRowSelectionsData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridCell;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;

import java.util.List;

import javax.annotation.Nullable;

/**
 * H lets subclasses such as the bet-builder row bind their own Holder subtype through the same
 * code.
 */
public class SingleEventSelectionsRowRecyclerItem<H extends SingleEventSelectionsRowRecyclerItem.Holder> implements RecyclerItem<H> {

    public interface Listener {
        void onSelectionItemClicked(SevGridSelectionCell cell, int position);
    }

    private final Listener mListener;

    private final SevGridRowSelectionsData mListData;

    public SingleEventSelectionsRowRecyclerItem(SevGridRowSelectionsData listData, Listener listener) {
        mListData = listData;
        mListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SINGLE_EVENT_SELECTIONS_ROW;
    }

    @Override
    public String getId() {
        return mListData.getId();
    }

    @Override
    public void onBindViewHolder(H holder, final int position, RecyclerView recyclerView) {

        // The cell list must hold at least one entry, because index 0 is read unconditionally for
        // the title.
        List<SevGridCell> cells = mListData.getCells();

        // the first cell is the row title, selections follow it
        SingleEventTitlesRowRecyclerItem.bindTitleCell(holder.titleView, mListData.getCells().get(0));

        for (int i = 0; i < holder.selectionViews.length; i++) {
            // Selection view i takes cell i + 1. For example, with cells [title, A, B], views 0
            // and 1 get A and B, and view 2 gets null and is hidden.
            SevGridCell gridCell = (i + 1) < cells.size() ? cells.get(i + 1) : null;
            bindSelectionCell(holder.selectionViews[i], position, gridCell);
        }
    }

    private void bindSelectionCell(SevSelectionView selectionView, final int position, @Nullable SevGridCell selectionCell) {
        if (selectionCell == null) {
            selectionView.setVisibility(View.GONE);
            return;
        }

        // Visibility is reset because a recycled view may still be GONE or INVISIBLE from an
        // earlier row.
        selectionView.setVisibility(View.VISIBLE);

        switch (selectionCell.getType()) {
            case SELECTION:
                bindCellSelectionView(selectionView, position, (SevGridSelectionCell) selectionCell);
                break;
            case LOCK:
                bindLockView(selectionView);
                break;
            case EMPTY:
                // INVISIBLE rather than GONE keeps the slot's space, so the other selections stay
                // aligned in their columns.
                selectionView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected void bindCellSelectionView(SevSelectionView selectionView, final int position, SevGridSelectionCell selectionCell) {
        if (selectionCell.isHideSelectionName()) {
            selectionView.setShowName(false);
        } else {
            String selectionTitle = selectionCell.getName();
            selectionView.setShowName(true);
            selectionView.setName(selectionTitle);
        }

        // Bet-builder cells show their name as the value. Other cells show odds formatted in the
        // user's chosen odds format.
        String sload = selectionCell.getSelectionContainer() == SevGridSelectionCell.SelectionContainer.BET_BUILDER ? selectionCell.getName() : selectionCell.getSelection().getFormattedOdds(ClientContext.getInstance().getUserDataManager().getSettings().getOddsFormat());
        selectionView.setValue(sload);
        selectionView.setEligible(isSelectionEligible(selectionCell));
        selectionView.setSelected(selectionCell.getSelectionContainer(), selectionCell.getId(), isSelectionSelected(selectionCell));
        // Activated only when the selection, its market and its event are all unsuspended.
        selectionView.setActivated(!selectionCell.getSelection().isSuspended() && !selectionCell.getMarket().isSuspended() && !selectionCell.getEvent().isSuspended());

        if (selectionCell.getSelectionContainer() == SevGridSelectionCell.SelectionContainer.BET_BUILDER) {
            selectionView.clearOddsChangeIndicator();
        } else {
            // When the indicator has been shown, the callback stores the current odds as the
            // selection's previous value.
            selectionView.setOddsChangesIndicator(selectionCell.getSelection().getOddsChangeIndicator(), () -> selectionCell.getSelection().setPreviousOddsValue(selectionCell.getSelection().getOdds().value));
        }

        // The market id is stored as the view's tag.
        selectionView.setTag(selectionCell.getMarket().getId());
        // The adapter position is captured at bind time and reported with the cell on click.
        selectionView.setOnClickListener(v -> mListener.onSelectionItemClicked(selectionCell, position));
    }

    /**
     * Checks the bet builder or the betslip, according to the cell's container, for the cell's id.
     */
    protected boolean isSelectionSelected(SevGridSelectionCell selectionCell) {
        if (selectionCell.getSelectionContainer() == SevGridSelectionCell.SelectionContainer.BET_BUILDER) {
            return ClientContext.getInstance().getBetBuilder().containsID(selectionCell.getId());
        } else {
            return ClientContext.getInstance().getBetslip().containsID(selectionCell.getId());
        }
    }

    protected boolean isSelectionEligible(SevGridSelectionCell selectionCell) {
        return selectionCell.isEligible();
    }

    /**
     * Turns the view into an inert lock cell: not selected, not activated, not clickable, no name
     * and no odds indicator. The value text is left as it was.
     */
    private void bindLockView(SevSelectionView selectionView) {
        selectionView.setSelected(false);
        selectionView.setActivated(false);
        selectionView.setOnClickListener(null);
        selectionView.setShowName(false);
        selectionView.clearOddsChangeIndicator();
    }

    public static class Holder extends TypedViewHolder {

        protected TextView titleView;
        protected SevSelectionView[] selectionViews;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            titleView = itemView.findViewById(R.id.sev_multi_item_title);
            // Fixed at three slots, so the row layout must provide all three ids.
            selectionViews = new SevSelectionView[3];
            selectionViews[0] = itemView.findViewById(R.id.sev_multi_item_0);
            selectionViews[1] = itemView.findViewById(R.id.sev_multi_item_1);
            selectionViews[2] = itemView.findViewById(R.id.sev_multi_item_2);
        }
    }
}
