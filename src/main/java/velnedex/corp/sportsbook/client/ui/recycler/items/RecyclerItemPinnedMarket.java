/*
 * Shows one market's name as a row that can be pinned and dragged, built on PinnedRecyclerItem.
 * Whether it is pinned is asked of a weakly held Callback each time isItemPinned is called, so the
 * answer follows the callback's current state. The market id serves as the row id, and the holder
 * changes its background colour while dragging and restores it when released.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Market;

import java.lang.ref.WeakReference;

public class RecyclerItemPinnedMarket extends PinnedRecyclerItem<RecyclerItemPinnedMarket.Holder>
{
    private final Market                              mMarket;
    /**
     * Held weakly, so when the callback is gone isItemPinned answers false.
     */
    private final WeakReference<RecyclerItemPinnedMarket.Callback> mCallbackRef;

    public RecyclerItemPinnedMarket(Market market, RecyclerItemPinnedMarket.Callback callback)
    {
        super(callback);

        mMarket = market;
        mCallbackRef = new WeakReference<>(callback);

        // Turns pinned mode on in the base class for every instance at construction.
        setPinnedMode(true);
    }

    @Override
    public void onBindViewHolder(RecyclerItemPinnedMarket.Holder holder, int position, RecyclerView recyclerView)
    {
        super.onBindViewHolder(holder, position, recyclerView);

        holder.name.setText(mMarket.getName());
    }

    @Override
    public boolean isItemPinned()
    {
        RecyclerItemPinnedMarket.Callback callback = mCallbackRef.get();
        return callback != null && callback.isMarketPinned(mMarket);
    }

    @Override
    public RecyclerItemType getType()
    {
        return RecyclerItemType.PINNED_MARKET;
    }

    @Override
    public String getId()
    {
        // Uses the market id alone, so two rows for the same market share an id.
        return mMarket.getId();
    }

    public Market getMarket()
    {
        return mMarket;
    }

    static class Holder extends PinnedRecyclerItem.Holder
    {
        final TextView name;

        public Holder(View v, RecyclerItemType type)
        {
            super(v, type);

            name = (TextView) v.findViewById(R.id.pinned_market_name);
        }

        @Override
        public void onItemDragging()
        {
            // Dragged colour applies while the row is being moved; onItemClear restores the normal
            // colour afterwards.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_category_bg_dragged));
        }

        @Override
        public void onItemClear()
        {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_category_bg));
        }
    }

    public interface Callback extends PinnedRecyclerItem.Callback
    {
        boolean isMarketPinned(Market market);
    }

    /**
     * Colour resource for the pin icon, supplied to the base class.
     */
    @Override
    int getPinIconColor()
    {
        return R.color.sb_colour4;
    }

    /**
     * String resource of the glyph shown for a pinned market.
     */
    @Override
    int getPinnedIcon()
    {
        return R.string.gs_icon_pin_selected;
    }
}
