/*
 * Binds one horse-racing selection button. The shown price depends on whether the selection uses
 * starting price, is without odds, or has regular odds. Activation follows the suspension flag of
 * the item data from getData(), and the selected state follows betslip membership.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.view.HorseRacingMarketResultSelectionView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.ListItemMevSelection;

import javax.annotation.Nullable;

public class RecyclerItemMEVHorseRacingSelection extends RecyclerItemMEVSelection<HorseRacingMarketResultSelectionView> {

    public RecyclerItemMEVHorseRacingSelection(ListItemMevSelection selection, RecyclerItemEvent.BetslipCallback callback) {
        super(selection, callback);
    }

    @Override
    protected void bindSelection(HorseRacingMarketResultSelectionView holder, @Nullable Selection selection) {
        IClientContext cc = ClientContext.getInstance();

        if (selection != null) {
            holder.setDisabledNoLock(false);
            // Starting-price selections show the abbreviation instead of odds and stay active
            // unless the data is suspended.
            if (selection.isStartingPriceOdds()) {
                holder.setDisabledBettingWO(false);
                holder.setValue(holder.getResources().getString(R.string.horse_racing_starting_price_abbreviation));
                holder.setActivated(!getData().isSuspended());
            } else if (selection.isWithoutOdds()) {
                holder.setDisabledBettingWO(true);
                holder.setValue("W/O");
                holder.setActivated(false);
            } else {
                holder.setDisabledBettingWO(false);
                holder.setValue(selection.getFormattedOdds(cc.getUserDataManager().getSettings().getOddsFormat()));
                holder.setActivated(!getData().isSuspended());
            }
            // Selected when the betslip already holds this selection id.
            holder.setSelected(selection.getId(), cc.getBetslip().containsID(selection.getId()));
        } else {
            // A missing selection is cleared and made inactive, yet the click listener below is
            // still set.
            holder.setSelected(null, false);
            holder.setActivated(false);
        }

        // Clicks go to this item on every bind, with or without a selection.
        holder.setOnClickListener(this);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MEV_SELECTION_HORSE;
    }
}
