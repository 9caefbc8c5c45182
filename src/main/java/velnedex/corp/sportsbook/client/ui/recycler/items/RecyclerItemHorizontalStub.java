/*
 * A placeholder row with no data: binding does nothing, and the holder only sets the stub
 * background drawable.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemHorizontalStub implements RecyclerItem<RecyclerItemHorizontalStub.Holder> {
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.RECYCLER_HORIZONTAL_STUB;
    }

    @Override
    public String getId() {
        // The id is the enum constant's name, so every stub item returns
        // "RECYCLER_HORIZONTAL_STUB".
        return getType().name();
    }

    @Override
    public void onBindViewHolder(Holder holder, int index, RecyclerView recyclerView) {

    }

    static class Holder extends TypedViewHolder {
        public Holder(@NonNull View itemView, RecyclerItemType type) {
            super(itemView, type);
            itemView.setBackgroundResource(R.drawable.sport_item_default_stub);
        }
    }
}
