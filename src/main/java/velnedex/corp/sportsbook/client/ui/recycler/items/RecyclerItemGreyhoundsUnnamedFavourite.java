/*
 * Greyhound form of the unnamed-favourite row. The item changes only its type. The holder resizes
 * the inherited selection view to 36dp tall with 7dp above and below, which is the same height and
 * vertical margins the greyhound selection holder gives its odds, and adds a 10dp right margin.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

public class RecyclerItemGreyhoundsUnnamedFavourite extends RecyclerItemHorseUnnamedFavourite {

    public RecyclerItemGreyhoundsUnnamedFavourite(@NonNull Event event, @NonNull Market market, @NonNull Selection selection, RecyclerItemHorseRacingSelection.Listener listener) {
        super(event, market, selection, listener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_UNNAMED_FAVORITE_ITEM;
    }

    static class Holder extends RecyclerItemHorseUnnamedFavourite.Holder {
        public Holder(@NonNull View itemView, RecyclerItemType type) {
            super(itemView, type);
            // A zero minimum height lets the row shrink to the 36dp view plus its margins.
            itemView.setMinimumHeight(0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) selectionView.getLayoutParams();
            params.height = UiTools.getPixelForDp(itemView.getContext(), 36);
            params.topMargin = params.bottomMargin = UiTools.getPixelForDp(itemView.getContext(), 7);
            params.rightMargin = UiTools.getPixelForDp(itemView.getContext(), 10);
            selectionView.requestLayout();
        }
    }
}
