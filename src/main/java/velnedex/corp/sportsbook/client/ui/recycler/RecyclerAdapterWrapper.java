/*
 * Thin facade that passes the item list, header and footer calls and change notifications through
 * to one RecyclerAdapter. This lets code outside the package reach the package-private setItems.
 * Apart from the two notify overloads that take a list, each method forwards one call unchanged,
 * so the adapter's own rules still apply: header at 0, footer last, and any stub or endless
 * behaviour of a subclass.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;

import java.util.List;

public class RecyclerAdapterWrapper {

    final RecyclerAdapter mAdapter;

    /**
     * The constructor is package-private, so wrappers are only built inside this package, and the
     * wrapped adapter is fixed for the wrapper's lifetime.
     */
    RecyclerAdapterWrapper(final RecyclerAdapter recyclerAdapter) {
        mAdapter = recyclerAdapter;
    }

    public RecyclerAdapter adapter() {
        return mAdapter;
    }

    public List<RecyclerItem> getItems() {
        return mAdapter.getItems();
    }

    /**
     * This goes through the adapter's own override, so a subclass's setItems still runs, including
     * the stub append or the endless scroll reset.
     */
    public void setItems(List<RecyclerItem> items) {
        mAdapter.setItems(items);
    }

    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    public int getItemCount() {
        return mAdapter.getItemCount();
    }
    
    /**
     * On an endless adapter, that adapter's getItem maps the position into the real list.
     */
    public RecyclerItem getItem(int position) {
        return mAdapter.getItem(position);
    }

    public void addFooter(final RecyclerItem item) {
        mAdapter.addFooter(item);
    }

    public void removeFooter(final String uId) {
        mAdapter.removeFooter(uId);
    }

    public void addHeader(RecyclerItem header) {
        mAdapter.addHeader(header);
    }

    public void removeHeader() {
        mAdapter.removeHeader();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    public void notifyItemChanged(int position, Object payload) {
        mAdapter.notifyItemChanged(position, payload);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        mAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    public void notifyItemInserted(int position) {
        mAdapter.notifyItemInserted(position);
    }

    public void notifyItemMoved(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    public void notifyItemRemoved(int position) {
        mAdapter.notifyItemRemoved(position);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     * The list argument is ignored, and only a single-position insert notification is sent.
     */
    public void notifyItemInserted(int position, List<RecyclerItem> items) {
        notifyItemInserted(position);
    }

    /**
     * The list argument is ignored, and only a single-position removal notification is sent.
     */
    public void notifyItemRemoved(int position, List<RecyclerItem> items) {
        notifyItemRemoved(position);
    }

}
