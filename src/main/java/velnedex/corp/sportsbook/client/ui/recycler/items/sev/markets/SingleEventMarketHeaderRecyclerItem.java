/*
 * Binds a market header row from SevMarketHeaderListData. It shows the market title, the brand
 * logo only for special markets, a pin icon only when pinned, and either a lock or an
 * expand/collapse icon. Clicking an unlocked header hands the same data object to the Listener,
 * which decides what changes. The item never toggles expanded state itself.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.single_event.data.list.SevMarketHeaderListData;

public class SingleEventMarketHeaderRecyclerItem implements RecyclerItem<SingleEventMarketHeaderRecyclerItem.Holder> {

    public interface Listener {
        void onExpandIconClicked(SevMarketHeaderListData headerData);
    }

    private final Listener mListener;

    /**
     * Assigned only in the constructor; the header's id, title and flags all come from this
     * object.
     */
    private SevMarketHeaderListData mData;


    public SingleEventMarketHeaderRecyclerItem(SevMarketHeaderListData data, Listener listener) {
        mData = data;
        mListener = listener;
    }

    /**
     * Returns the same value as getId, exposed under a market-specific name.
     */
    public String getMarketId() {
        return mData.getId();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SINGLE_EVENT_HEADER;
    }

    @Override
    public String getId() {
        return mData.getId();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // The logo image is set on every bind, but visibility hides it unless the market is
        // special.
        holder.mLogo.setImageResource(Brand.getUiFactory().getAppLogo());
        holder.mLogo.setVisibility(mData.isSpecial() ? View.VISIBLE : View.GONE);
        holder.mTitle.setText(mData.getMarket().getName());

        holder.mPinIcon.setText(mData.isPinned() ? R.string.gs_icon_pin_selected : R.string.gs_icon_pin);
        // Unpinned headers hide the icon entirely, so the plain pin glyph set above is not seen
        // while hidden.
        holder.mPinIcon.setVisibility(mData.isPinned() ? View.VISIBLE : View.GONE);
        holder.mPinIcon.setSelected(mData.isPinned());

        if (mData.isLocked()) {
            holder.mIcon.setEnabled(false);
            holder.mIcon.setText(recyclerView.getContext().getString(R.string.gs_icon_lock));
            // The click listener is cleared because holders are recycled; otherwise a lock row
            // could keep an expand listener from an earlier bind.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.mIcon.setEnabled(true);
            holder.mIcon.setText(mData.isExpanded() ? R.string.gs_icon_button_collapse : R.string.gs_icon_button_expand);
            // The click listener and the view id are set only when a listener was supplied.
            if (mListener != null) {
                holder.itemView.setOnClickListener(v -> mListener.onExpandIconClicked(mData));
                holder.itemView.setId(R.id.single_event_header_item);
            }
        }
    }

    /**
     * Caches the header's four child views once per holder so binding avoids repeated lookups.
     */
    public static class Holder extends TypedViewHolder {

        final ImageView mLogo;
        final TextView mPinIcon;
        final TextView mTitle;
        final TextView mIcon;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            mLogo = itemView.findViewById(R.id.logo);
            mPinIcon = itemView.findViewById(R.id.sev_header_pin_icon);
            mTitle = itemView.findViewById(R.id.sev_header_title);
            mIcon = itemView.findViewById(R.id.sev_header_expand_icon);
        }
    }
}
