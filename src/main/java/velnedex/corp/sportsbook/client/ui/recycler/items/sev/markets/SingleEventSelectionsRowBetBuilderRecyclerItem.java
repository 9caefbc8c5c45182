/*
 * Bet-builder variant of the selections row. It asks a Callback, by selection id, whether each
 * selection is selected or eligible instead of using the base checks. Its holder recolours the
 * row, title and every selection view once when created. Because Callback extends Listener, one
 * object receives clicks as well as answering these queries.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets;

import android.view.View;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.view.SelectionView;
import velnedex.corp.sportsbook.core.single_event.data.list.SevGridRowSelectionsData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;

public class SingleEventSelectionsRowBetBuilderRecyclerItem extends SingleEventSelectionsRowRecyclerItem<SingleEventSelectionsRowBetBuilderRecyclerItem.Holder> {

    /**
     * Lets the screen that owns bet-builder state decide selection state and eligibility from
     * plain selection ids.
     */
    public interface Callback extends Listener{
        boolean isSelectionEligible(String selectionId);

        boolean isSelectionSelected(String selectionId);
    }

    private final Callback mCallback;

    public SingleEventSelectionsRowBetBuilderRecyclerItem(SevGridRowSelectionsData listData, Callback listener) {
        super(listData, listener);
        // The same object is kept twice: the base class stores it as a Listener for clicks, and
        // mCallback keeps the wider Callback type.
        mCallback = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.BET_BUILDER_CHANGE_SELECTIONS_ROW;
    }

    @Override
    protected boolean isSelectionSelected(SevGridSelectionCell cell) {
        // Queries by the selection's id, whereas the base implementation looks up the cell's id.
        return mCallback.isSelectionSelected(cell.getSelection().getId());
    }

    @Override
    protected boolean isSelectionEligible(SevGridSelectionCell cell) {
        return mCallback.isSelectionEligible(cell.getSelection().getId());
    }

    public static class Holder extends SingleEventSelectionsRowRecyclerItem.Holder {

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            // The styling lives in the constructor, so it runs once per created holder rather than
            // on every bind.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bet_builder_change_selection_background_color));
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.bet_builder_change_selection_title_color));

            // selectionViews is filled by the base holder constructor, which is why super must run
            // before this loop.
            for (SelectionView selection : selectionViews) {
                selection.updateDefaultBackgroundResources(R.drawable.bg_recycler_selection_bet_builder, R.color.recycler_event_selection_bet_builder);
                selection.updateDefaultTextColorResources(R.color.selection_name_bet_builder_text, R.color.text_colour11, R.color.text_colour_cta);
                selection.updateLockTextColor(R.color.bet_builder_change_selection_text_disabled_color);
            }
        }
    }
}
