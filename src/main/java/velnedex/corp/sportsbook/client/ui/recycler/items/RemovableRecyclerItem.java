package velnedex.corp.sportsbook.client.ui.recycler.items;

/**
 * Items could implement this interface for pre-removal actions
 */
public interface RemovableRecyclerItem {
	/**
	 * Called when item is about to be removed
	 */
	void onItemRemove();
}
