/*
 * Recycler item that shows one horse race as a full single-event page; its holder builds a
 * SingleEventPageHorseRacing from the item view when the holder is created.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IView;

public class RecyclerItemHorseRacingSingleEvent extends RecyclerItemSingleEvent<SingleEventPageHorseRacing> {

    public static class Holder extends RecyclerItemSingleEvent.Holder<SingleEventPageHorseRacing> {

        public Holder(View root, RecyclerItemType itemType) {
            super(root, itemType);
        }

        @Override
        SingleEventPageHorseRacing createPage() {
            // The item view's context is cast to IView, so this holder can only be created under a
            // context implementing it; otherwise the cast throws.
            return new SingleEventPageHorseRacing((IView) itemView.getContext(), itemView);
        }
    }

    public RecyclerItemHorseRacingSingleEvent(String eventId) {
        super(eventId);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SINGLE_EVENT;
    }
}
