/*
 * Recycler item that shows one greyhound race as a full single-event page; its holder builds a
 * SingleEventPageGreyhounds from the item view when the holder is created.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IView;

public class RecyclerItemGreyhoundsSingleEvent extends RecyclerItemSingleEvent<SingleEventPageGreyhounds> {

    public static class Holder extends RecyclerItemSingleEvent.Holder<SingleEventPageGreyhounds> {

        public Holder(View root, RecyclerItemType itemType) {
            super(root, itemType);
        }

        @Override
        SingleEventPageGreyhounds createPage() {
            // The item view's context is cast to IView, so this holder can only be created under a
            // context implementing it; otherwise the cast throws.
            return new SingleEventPageGreyhounds((IView) itemView.getContext(), itemView);
        }
    }

    public RecyclerItemGreyhoundsSingleEvent(String eventId) {
        super(eventId);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_SINGLE_EVENT;
    }
}
