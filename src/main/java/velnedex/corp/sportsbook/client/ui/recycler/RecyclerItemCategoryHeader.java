/*
 * Binds one category header row in a recycler list, with a collapse or expand icon that is always
 * shown and a pin icon that is shown only when pinning is enabled in the feature config. The pin
 * icon's glyph and color follow the header's pinned state. Taps on the row and on the pin icon
 * both reach this item's onClick, which passes them to the Callback given at construction.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.brand.CoreConfig;

public class RecyclerItemCategoryHeader extends RecyclerItemAZSectionTitle<RecyclerItemAZSectionTitle.Holder> implements View.OnClickListener {

    /**
     * Receives a request for a collapsed state, which is the inverse of the current one, along
     * with the category type, or a bare pin tap.
     */
    public interface Callback {
        void onCategoryCollapseClicked(CategoryHeaderListItemData.CategoryType type, boolean isCollapsed);
        void onPinIconClicked();
    }

    private CategoryHeaderListItemData mHeader;
    private Callback mCallback;

    public RecyclerItemCategoryHeader(CategoryHeaderListItemData header, Callback callback) {
        // The header's id becomes the item id held by the superclass.
        super(header.getId());
        this.mHeader = header;
        this.mCallback = callback;
    }

    public CategoryHeaderListItemData getHeaderData() { return mHeader; }
    @Override
    public void onBindViewHolder(Holder vh, int position, RecyclerView recyclerView) {
        setTitle(mHeader.getTitle(ClientContext.getInstance().getResourcesProvider()));
        vh.collapseIcon.setVisibility(View.VISIBLE);
        // The glyph shows the action a tap will perform: expand while collapsed, collapse while
        // expanded.
        vh.collapseIcon.setText(mHeader.isCollapsed() ? R.string.gs_icon_button_expand : R.string.gs_icon_button_collapse);
        vh.pinIcon.setVisibility(!CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled() ? View.GONE : View.VISIBLE);
        vh.pinIcon.setText(mHeader.isPinned() ? R.string.gs_icon_pin_selected : R.string.gs_icon_pin);
        vh.pinIcon.setTextColor(vh.pinIcon.getResources().getColor(mHeader.isPinned() ? R.color.recycler_icon_pinned : R.color.recycler_icon_unpinned));
        // Both listeners are this item, so onClick tells them apart by view id.
        vh.itemView.setOnClickListener(this);
        vh.pinIcon.setOnClickListener(this);
        super.onBindViewHolder(vh, position, recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recycler_category_header_pin) {
            mCallback.onPinIconClicked();
        } else {
            // Any click that is not on the pin view toggles the header, including a tap on the row
            // itself. The header's own flag is not changed here, so the callback must update it
            // and rebind for the icon to change.
            mCallback.onCategoryCollapseClicked(mHeader.getCategoryType(), !mHeader.isCollapsed());
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.CATEGORY_HEADER;
    }

}
