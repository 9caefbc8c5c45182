package velnedex.corp.sportsbook.client.ui.recycler.items;

import androidx.recyclerview.widget.RecyclerView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recycler list item interface
 */
public interface RecyclerItem<H extends TypedViewHolder> {
    /**
     * One logger shared by all implementations, used by the default areContentsTheSame.
     */
    Logger sLogger = LoggerFactory.getLogger(RecyclerItem.class.getSimpleName());

    /**
     * Type of item. This is used to resolve view holders
     *
     * @return RecyclerItemType for item
     */
    RecyclerItemType getType();

    /**
     * Item must report unique identifier.
     * The identifier will be used to indicate that two items are the same.
     *
     * @return Unique string identifier
     */
    String getId();

    /**
     * Notification of item view holder bind start.
     * Can be used to acquire/reacquire view holder dependencies or clear some of temporary data kept in item.
     *
     * @param holder   View holder of item
     * @param position Position in adapter
     * @param recyclerView RecyclerView of the item
     */
    default void onBindViewHolder(H holder, int position, RecyclerView recyclerView) {
    }

    /**
     * Bind variant that also receives the per-item state object created by onCreateItemState.
     */
    default void onBindViewHolder(H holder, Object state, int position, RecyclerView recyclerView) {
    }

    /**
     * Null means the item keeps no state.
     */
    default Object onCreateItemState() { return null; }

    default boolean isUpdateNeeded() {
        return false;
    }

    /**
     * Items that keep state override this to return true.
     */
    default boolean isStateSupported() {
        return false;
    }

    /**
     * {@link DiffUtil.ItemCallback#areContentsTheSame(Object, Object)}
     * @param newItem New item coming as a replacement to this item
     * @return {@link DiffUtil.ItemCallback#areContentsTheSame(Object, Object)}
     */
    default boolean areContentsTheSame(RecyclerItem newItem) {
        // Returning false makes every compared item count as changed, so it is always rebound.
        sLogger.warn("If you enable async differ list support in RecyclerAdapter you must implement this method correctly into your item");
        return false;
    }
}
