/*
 * Shows an empty-state title and subtitle, defaulting to the no-events strings when built from a
 * Context, and applies optional top and bottom spacing as padding on the item's root view.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemEmptyViewItem implements RecyclerItem<RecyclerItemEmptyViewItem.Holder> {

    private final String mTitle;
    private final String mSubtitle;
    /**
     * -1 means no spacing set; onBindViewHolder turns it into zero padding.
     */
    private int marginTop = -1;
    private int marginBottom = -1;

    public RecyclerItemEmptyViewItem(String title, String subtitle) {
        mTitle = title;
        mSubtitle = subtitle;
    }

    public RecyclerItemEmptyViewItem(Context context) {
        this(context.getString(R.string.no_events_available_title), context.getString(R.string.no_events_available_subtitle));
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_EMPTY_ITEM;
    }

    @Override
    public String getId() {
        // The class name serves as the id, so every instance of this item reports the same id.
        return getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        holder.mTitle.setText(mTitle);
        holder.mSubTitle.setText(mSubtitle);
        // Spacing is applied as padding; values of -1 or less become 0, and left and right padding
        // are always reset to 0.
        holder.itemView.setPadding(0, (marginTop <= -1) ? 0 : marginTop, 0, (marginBottom <= -1) ? 0 : marginBottom);
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    static class Holder extends TypedViewHolder {

        TextView mTitle;
        TextView mSubTitle;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mTitle = itemView.findViewById(R.id.empty_view_title);
            mSubTitle = itemView.findViewById(R.id.empty_view_subtitle);
        }
    }
}
