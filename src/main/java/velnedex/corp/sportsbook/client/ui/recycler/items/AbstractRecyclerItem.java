/*
 * Holds the ListItemData value behind a list item; the item id is read from whichever value
 * setData last stored, so replacing the data also changes the id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import velnedex.corp.sportsbook.core.data.ListItemData;

public abstract class AbstractRecyclerItem<D extends ListItemData, VH extends TypedViewHolder> implements RecyclerItem<VH> {
    private D mData;

    public AbstractRecyclerItem(D data) {
        mData = data;
    }

    public D getData() {
        return mData;
    }

    public void setData(D data) {
        mData = data;
    }

    @Override
    public String getId() {
        return mData.getId();
    }
}
