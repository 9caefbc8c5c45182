/*
 * Renders one category row of a recycler list: a sport glyph or country flag, the category name,
 * and either a drill-down arrow or prematch and live event counts. onBindViewHolder fills the
 * Holder's views from the wrapped CategoryListItemData and sends row taps to the weakly held
 * Callback, which also decides the pinned state. Inherited pinned mode plus the category's own
 * favourite flag puts the row in dragging mode, which hides the arrow and counts, while Holder
 * swaps the background during a drag.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.view.FontDrawable;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.CategoryListItemData;
import velnedex.corp.sportsbook.core.data.Sports;

import java.lang.ref.WeakReference;

public class RecyclerItemCategory extends PinnedRecyclerItem<RecyclerItemCategory.Holder> {

    private final CategoryListItemData mCategory;
    /**
     * Held weakly so this item does not keep the callback alive; once it is collected, taps are
     * ignored and isItemPinned returns false.
     */
    private final WeakReference<Callback> mCallbackRef;

    public RecyclerItemCategory(CategoryListItemData category, Callback callback) {
        super(callback);

        mCategory = category;
        mCallbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        super.onBindViewHolder(holder, position, parent);

        setIconBackground(holder.icon);
        holder.label.setText(mCategory.getCategory().getName());

        // Three display modes, checked in order: rows with event groups always show the arrow,
        // outrights show it except while dragging, and all others show counts instead.
        if (mCategory.hasEventGroups()) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.eventsCount.setVisibility(View.GONE);
            holder.eventsLiveCount.setVisibility(View.GONE);
        } else if (mCategory.isOutright()) {
            holder.arrow.setVisibility(isDraggingEnabled() ? View.GONE : View.VISIBLE);
            holder.eventsCount.setVisibility(View.GONE);
            holder.eventsLiveCount.setVisibility(View.GONE);
        } else {
            final int inplayEventsCount = mCategory.getCategory().getLiveEventsCount();
            // The total includes live events, so prematch is the difference; e.g. 12 events with 3
            // live gives 9 prematch and a live badge of 3, while 3 of 3 live gives 0 and shows
            // "-".
            final int prematchEventsCount = mCategory.getCategory().getEventsCount() - inplayEventsCount;

            holder.eventsCount.setText(prematchEventsCount > 0 ? String.valueOf(prematchEventsCount) : "-");
            holder.eventsLiveCount.setText(String.valueOf(inplayEventsCount));
            holder.arrow.setVisibility(View.GONE);
            holder.eventsCount.setVisibility(isDraggingEnabled() ? View.GONE : View.VISIBLE);
            // The live badge is hidden both while dragging and when there are no live events, so
            // it never shows a zero.
            holder.eventsLiveCount.setVisibility(isDraggingEnabled() || inplayEventsCount == 0 ? View.GONE : View.VISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            final Callback callback = mCallbackRef.get();

            if (callback != null) {
                // Reports the adapter position captured when this row was bound.
                callback.onCategoryClick(mCategory.getCategory(), position);
            }
        });
    }

    /**
     * Sport categories get a square icon drawn from a font glyph; other categories get a country
     * drawable sized from the icon height dimension, with a world icon as fallback.
     */
    private void setIconBackground(FontIconView icon) {
        final Context context = icon.getContext();
        Drawable background;

        if (mCategory.getCategory().getType() == Category.Type.SPORT) {
            final int itemSize = context.getResources().getDimensionPixelSize(R.dimen.recycler_category_icon_size);
            icon.getLayoutParams().height = itemSize;
            icon.getLayoutParams().width = itemSize;
            // Prefers the sport already on the category and only resolves it from the sport id
            // when that is null.
            final Sports sport = mCategory.getCategory().getSport() != null ? mCategory.getCategory().getSport() : Sports.getSport(mCategory.getCategory().getSportId());
            final String iconName = ResourceIdHolder.stringFromEnum(sport, context);

            // An empty name means no glyph is available, so the background stays null and the icon
            // is hidden below.
            if (!iconName.equals("")) {
                final FontDrawable drawable = new FontDrawable(context);
                drawable.setCurrentString(iconName);
                drawable.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_category_icon_drawable_size));
                drawable.setColor(ContextCompat.getColor(context, R.color.text_colour8));
                background = drawable;
            } else {
                background = null;
            }
        } else {
            // Both sides use the height dimension, so country icons are square.
            icon.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.recycler_category_icon_height);
            icon.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.recycler_category_icon_height);

            background = ResourceIdHolder.drawableFromEnum(mCategory.getCategory().getCountry(), context);
            if (background == null) {
                //fall back to the world icon when the country has no icon of its own
                background = ContextCompat.getDrawable(context, R.drawable.world);
            }
        }

        ViewCompat.setBackground(icon, background);
        // INVISIBLE rather than GONE keeps the icon's layout space, so rows without an icon keep
        // the same indentation.
        icon.setVisibility(background == null ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean isItemPinned() {
        final Callback callback = mCallbackRef.get();
        return callback != null && callback.isFavouriteCategory(mCategory.getCategory());
    }

    @Override
    public boolean isDraggingEnabled() {
        // Reads the favourite flag stored on the category, whereas isItemPinned asks the callback;
        // pinned mode must also be on.
        return mPinnedMode && mCategory.getCategory().isFavouriteCategory();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.CATEGORY;
    }

    @Override
    public String getId() {
        return mCategory.getId();
    }

    static class Holder extends PinnedRecyclerItem.Holder {
        RelativeLayout layout;
        FontIconView icon;
        TextView label;
        View countsContainer;
        TextView eventsCount;
        TextView eventsLiveCount;
        TextView arrow;

        public Holder(View view, RecyclerItemType type) {
            super(view, type);

            layout = (RelativeLayout) view.findViewById(R.id.recycler_item_layout);
            icon = (FontIconView) view.findViewById(R.id.recycler_category_icon);
            label = (TextView) view.findViewById(R.id.recycler_category_name);
            countsContainer = view.findViewById(R.id.recycler_category_counts);
            eventsCount = (TextView) view.findViewById(R.id.recycler_category_events_count);
            eventsLiveCount = (TextView) view.findViewById(R.id.recycler_category_events_live_count);
            arrow = (TextView) view.findViewById(R.id.recycler_category_arrow);
        }

        @Override
        public void onItemDragging() {
            // The colour is resolved on every drag start; onItemClear restores the normal category
            // background the same way.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_category_bg_dragged));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_category_bg));
        }
    }

    public Category getCategory() {
        return mCategory.getCategory();
    }

    /**
     * The same callback object is passed to the pinned base class and kept here for tap and
     * favourite queries.
     */
    public interface Callback extends PinnedRecyclerItem.Callback {
        void onCategoryClick(Category category, int position);

        boolean isFavouriteCategory(Category category);
    }
}
