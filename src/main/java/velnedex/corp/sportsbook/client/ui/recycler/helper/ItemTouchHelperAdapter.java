package velnedex.corp.sportsbook.client.ui.recycler.helper;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;

/**
 * Interface to notify an item RecyclerView.Adapter about status changes
 * in response to a {@link ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperAdapter {
    int getItemsCount();
    RecyclerItem getItem(int position);

    /**
     * Called when an item has been dragged far enough to trigger swipe.
     *
     * @param position The position of the item within the adapter's data set.
     */
    void onItemDismiss(int position);


    /**
     * Called when an item has been dragged over another one.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The target position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemChanged(int position);

    /**
     * The callers here send true at the start of a gesture and false when it ends. Each true call
     * is matched by a false call.
     */
    void onBlockDataUpdates(boolean block);


    void onBlockTouches(boolean block);

}
