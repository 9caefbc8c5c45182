package velnedex.corp.sportsbook.client.ui.recycler;

import android.util.LongSparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Common adapter class; used to internalize state creation and storage,
 * avoiding sparse arrays in the items
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final RecyclerView mRecyclerView;

    /**
     * Cached internal item states
     */
    private LongSparseArray<Object> mItemStates = new LongSparseArray<>();

    /**
     * List of item to be provided by the current data adapter
     */
    private List<RecyclerItem> mItems = new ArrayList<>();

    /**
     * External footer item, it will be added to the end of the list and
     * accessible by the largest position
     */
    private RecyclerItem mFooter;

    /**
     * External header item, it will be added to the top of the list and
     * accessible at position 0
     */
    private RecyclerItem mHeader;

    /**
     * Creates new recycler adapter
     *
     * @param recyclerView container view
     * @param stableIds true if items of this adapter have stable ID-s
     */
    public RecyclerAdapter(RecyclerView recyclerView, boolean stableIds) {
        mRecyclerView = recyclerView;
        setHasStableIds(stableIds);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        final RecyclerItemType type = getItem(position).getType();
        // The enum ordinal is the view type; onCreateViewHolder maps it back through values().
        return type.ordinal();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecyclerItemType.values()[viewType].createViewHolder(mRecyclerView.getContext(), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerItem item = getItem(position);
        if (item.isStateSupported()) {
            final long id = externalItemIdOf(item);
            // Items passed through setItems have a state entry; one added to getItems() directly
            // gets null here.
            final Object state = mItemStates.get(id);

            item.onBindViewHolder((TypedViewHolder) holder, state, position, mRecyclerView);

        } else {
            item.onBindViewHolder((TypedViewHolder) holder, position, mRecyclerView);
        }
    }

    @Override
    public long getItemId(int position) {
        final RecyclerItem item = getItem(position);
        // Items with equal id strings share one stable id.
        return item.getId() == null ? item.hashCode() : item.getId().hashCode();
    }

    public boolean isEmpty() {
        // A single SPACE item counts as empty.
        return getItemCount() == 0 ||
                (mItems.size() == 1
                        && mItems.get(0).getType() == RecyclerItemType.SPACE);
    }

    /**
     * Retrieves item by position
     *
     * @param position item position
     * @return item instance
     */
    public RecyclerItem getItem(int position) {
        return mItems.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return ((TypedViewHolder)holder).onFailedToRecycleView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((TypedViewHolder)holder).onViewRecycled();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((TypedViewHolder)holder).onViewAttachedToWindow();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((TypedViewHolder)holder).onViewDetachedFromWindow();
    }

    /**
     * Generate identifier of the item containing item type and
     * item ID
     *
     * @param item item
     * @return generated externalized item ID
     */
    private long externalItemIdOf(RecyclerItem item) {
        // Type ordinal in the high 32 bits, id hash in the low bits; ordinal 3 with hash 7 gives
        // 0x0000000300000007.
        return (((long) item.getType().ordinal()) << 32) |
                ((item.getId() == null ? item.hashCode() : item.getId().hashCode()) & 0xFFFFFFFFL);
    }


    /**
     * Creating new internal state for each newly created item
     *
     * @param items list of items for which state should be created
     */
    private void updateStates(List<RecyclerItem> items) {
        // Create state object only in case the state is not set yet,
        // states assigned by item id only
        for (RecyclerItem item : items) {
            final long id = externalItemIdOf(item);
            // States are never removed, so an item that leaves and returns with the same type and
            // id gets its earlier state back.
            if (mItemStates.get(id) == null) {
                Object state = item.onCreateItemState();
                mItemStates.put(id, state);
            }
        }
    }

    /**
     * Sets list of items to be visible by adapter
     *
     * @param items items to be set
     */
    void setItems(List<RecyclerItem> items) {
        // Inserting header and footer to the current list
        if (mHeader != null && !items.contains(mHeader)) {
            List<RecyclerItem> listWithHeader = new ArrayList<>(items);
            listWithHeader.add(0, mHeader);
            items = listWithHeader;
        }

        if (mFooter != null && !items.contains(mFooter)) {
            List<RecyclerItem> listWithFooter = new ArrayList<>(items);
            listWithFooter.add(mFooter);
            items = listWithFooter;
        }

        updateStates(items);

        // The list is kept as passed, not copied, when no header or footer was added.
        mItems = items;

        notifyDataSetChanged();
    }

    public List<RecyclerItem> getItems() {
        return mItems;
    }

    public void addFooter(final RecyclerItem item) {
        // Strips the old header at index 0 and footer at the end by position before setItems
        // inserts them again.
        removePreviousHeaderAndFooters();
        mFooter = item;
        setItems(mItems);
    }

    /**
     * Remove footer items from the adapter
     *
     * @param uId - footer unique id
     */
    public void removeFooter(final String uId) {
        // Matches the footer id by substring and removes the list entry carrying the footer's
        // id; the footer field is cleared either way.
        if (mFooter != null && mFooter.getId().contains(uId)) {
            final String footerId = mFooter.getId();
            mFooter = null;
            for (Iterator<RecyclerItem> iterator = mItems.iterator(); iterator.hasNext(); ) {
                if (footerId.equals(iterator.next().getId())) {
                    iterator.remove();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Adds item as header to the top of the list
     * Note: Swaps headers in case header already exists
     *
     * @param item new header item
     */
    public void addHeader(final RecyclerItem item) {
        removePreviousHeaderAndFooters();
        mHeader = item;
        setItems(mItems);
    }

    /**
     * Removes current header
     */
    public void removeHeader() {
        if (mHeader != null) {
            // Relies on the header being at index 0.
            mItems.remove(0);
            mHeader = null;
            notifyItemRemoved(0);
        }
    }

    private void removePreviousHeaderAndFooters() {
        if(mHeader != null && !mItems.isEmpty()) mItems.remove(0);
        if(mFooter != null && !mItems.isEmpty()) mItems.remove(mItems.size() - 1);
    }
}
