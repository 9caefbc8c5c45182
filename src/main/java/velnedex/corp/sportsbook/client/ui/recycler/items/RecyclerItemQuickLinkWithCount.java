/*
 * Extends the quick-link tile with a numeric count. Items must also implement ItemWithCount; the
 * base binding runs first, and then the count text is set from getCount. The badge hook is turned
 * off. The holder copies the selected and activated states onto the count view, and on selection
 * switches the title between the brand's bold and regular fonts.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;

public class RecyclerItemQuickLinkWithCount<I extends RecyclerItemQuickLinkWithCount.ItemWithCount> extends RecyclerItemQuickLink<I, RecyclerItemQuickLinkWithCount.Holder> {

    public RecyclerItemQuickLinkWithCount(I data, Listener<I> listener) {
        super(data, listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        super.onBindViewHolder(holder, position, recycler);

        // getCount is shown as its decimal string, so zero shows as "0" rather than hiding the
        // view.
        holder.mCount.setText(String.valueOf(mData.getCount()));
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.QUICK_LINK_COUNT_ITEM;
    }

    @Override
    void bindBadgeNew(Holder holder) {
        //in this view we don't bind newBadge
    }

    public static class Holder extends RecyclerItemQuickLink.Holder {
        final TextView mCount;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mCount = (TextView)itemView.findViewById(R.id.recycler_category_events_count);
        }

        @Override
        void setSelected(boolean selected) {
            super.setSelected(selected);
            mCount.setSelected(selected);
            // The font is set again on every setSelected call, and the base bind makes that call
            // each time, so a recycled holder does not keep the previous tile's weight.
            mTitle.setTypeface(selected ? Brand.getFontStyle().getBoldFont(itemView.getContext()) : Brand.getFontStyle().getRegularFont(mTitle.getContext()));
        }

        @Override
        void setActivated(boolean activated) {
            super.setActivated(activated);
            mCount.setActivated(activated);
        }
    }

    public interface ItemWithCount extends RecyclerItemQuickLink.Item {
        int getCount();
    }
}
