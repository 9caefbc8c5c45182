/*
 * Recycler item for a virtual greyhound race. It inherits the horse-racing single-event item and
 * overrides only the reported type, while its own holder builds a VirtualGreyhoundsPage from the
 * item view.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IView;

public class RecyclerItemVirtualGreyhounds extends RecyclerItemHorseRacingSingleEvent {

    public RecyclerItemVirtualGreyhounds(String eventId) {
        super(eventId);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.VIRTUAL_GREYHOUNDS;
    }

    public static class Holder extends RecyclerItemSingleEvent.Holder<VirtualGreyhoundsPage> {

        public Holder(View root, RecyclerItemType itemType) {
            super(root, itemType);
        }

        @Override
        VirtualGreyhoundsPage createPage() {
            // The item view's context must implement IView, or the cast throws when the holder is
            // created.
            return new VirtualGreyhoundsPage((IView) itemView.getContext(), itemView);
        }
    }

}
