package velnedex.corp.sportsbook.client.ui.recycler.helper;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link ItemTouchHelper.Callback}.
 */
 public interface ItemTouchHelperViewHolder {

    /**
     * Checked on the drop target. Returning false stops the dragged row from moving onto this
     * holder.
     */
    boolean canBeMoved();

    /**
     *  Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     *  Implementations should update the item view to indicate it's active state.
     */
    void onItemDragging();


    /**
     * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();
}
