/*
 * Adapter that, when it has more than one real item, starts scrolled to the middle of its virtual
 * range so the user can scroll both ways. Every public position is reduced by modulo to a real
 * index before the base class sees it. A list growing from at most one item to several moves the
 * view back to the middle.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;

import java.util.List;

/**
 * Endless RecyclerAdapter;
 * exposes MAX_COUNT positions that cycle through the real items
 * when there is more than one item.
 */
public class RecyclerEndlessAdapter extends RecyclerAdapter {

    public static final int MAX_COUNT = 1000;

    public RecyclerEndlessAdapter(RecyclerView recyclerView, boolean stableIds) {
        super(recyclerView, stableIds);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Half of 1000 positions is 500, and with 3 items that lands on real item 500 % 3 = 2.
        // With zero or one item the count is that size, so the scroll target is 0.
        recyclerView.getLayoutManager().scrollToPosition(getItemCount() / 2);
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(getRealPosition(position)).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(getRealPosition(position));
    }

    @Override
    public RecyclerItem getItem(int position) {
        // The other overrides map the position before calling into the base class, which calls
        // this getItem again. Taking the modulo of an already real position leaves it unchanged,
        // so mapping twice still selects the same item.
        return super.getItem(getRealPosition(position));
    }

    
    @Override
    public final int getItemCount() {
        return  getItemsRealCount() <= 1 ? getItemsRealCount() : MAX_COUNT;
    }

    @Override
    void setItems(List<RecyclerItem> items) {
        // The count jumps to MAX_COUNT only when moving from at most one item to several, so that
        // is the moment the view is recentred.
        if (getItems().size() <= 1 && items.size() > 1) {
            mRecyclerView.getLayoutManager().scrollToPosition(MAX_COUNT / 2);
        }
        super.setItems(items);
    }

    public final int getItemsRealCount() {
        return super.getItemCount();
    }

    public int getRealPosition(int position) {
        // This is only reached when positions exist, and with no real items the count is zero, so
        // there are no positions to map.
        return position % getItemsRealCount();
    }
}
