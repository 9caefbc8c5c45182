/*
 * Recycler item for a virtual horse race. It inherits the horse-racing single-event item and
 * overrides only the reported type, while its own holder builds a VirtualHorseRacingPage from the
 * item view.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IView;

public class RecyclerItemVirtualHorseRacing extends RecyclerItemHorseRacingSingleEvent {

    public RecyclerItemVirtualHorseRacing(String eventId) {
        super(eventId);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.VIRTUAL_HORSE_RACING;
    }

    public static class Holder extends RecyclerItemSingleEvent.Holder<VirtualHorseRacingPage> {

        public Holder(View root, RecyclerItemType itemType) {
            super(root, itemType);
        }

        @Override
        VirtualHorseRacingPage createPage() {
            // The item view's context must implement IView, or the cast throws when the holder is
            // created.
            return new VirtualHorseRacingPage((IView) itemView.getContext(), itemView);
        }
    }

}
