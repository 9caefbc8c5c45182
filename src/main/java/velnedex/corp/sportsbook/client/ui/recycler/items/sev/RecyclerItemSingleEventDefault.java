/*
 * Default single-event recycler item. Its holder builds a SingleEventPage from the item view and
 * context, and the item reports the SINGLE_EVENT type.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class RecyclerItemSingleEventDefault extends RecyclerItemSingleEvent<SingleEventPage>{

    public static class Holder extends RecyclerItemSingleEvent.Holder<SingleEventPage> {

        public Holder(View root, RecyclerItemType itemType) {
            super(root, itemType);
        }

        @Override
        SingleEventPage createPage() {
            // Unlike the racing holders, this casts the context to ISportsbookView and the item
            // view to ViewGroup, so the layout's root must be a ViewGroup.
            return new SingleEventPage((ISportsbookView) itemView.getContext(), (ViewGroup) itemView);
        }
    }

    public RecyclerItemSingleEventDefault(String eventId) {
        super(eventId);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SINGLE_EVENT;
    }

}
