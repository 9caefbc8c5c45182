/*
 * Binds quick-link tiles in a list. An Item supplies the id, title, icon, background and optional
 * badge text, and RecyclerItemQuickLink pushes these into a Holder whose views are looked up once,
 * when the holder is built. ItemWrapper adapts a SportsCategoryItemData and ItemWrapper2 a
 * HomeSportsRibbonLink; each builds a StateListDrawable icon with a separate selected look.
 * Selection is stored in the item by setSelected and only reaches the view at the next bind. A tap
 * reports the item and its bound position to the Listener, then scrolls the list so the tile is
 * fully visible.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.GraphicUtils;
import velnedex.corp.sportsbook.client.ui.view.BadgeNewView;
import velnedex.corp.sportsbook.client.ui.view.FontDrawable;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RecyclerItemQuickLink<I extends RecyclerItemQuickLink.Item, VH extends RecyclerItemQuickLink.Holder> implements RecyclerItem<VH> {

    private final Listener<I> mListener;
    protected final I mData;
    /**
     * This flag is copied onto the item view at each bind, so changing it needs a rebind before it
     * shows.
     */
    private boolean mSelected;

    public RecyclerItemQuickLink(I data, Listener<I> listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position, RecyclerView recycler) {
        Context context = holder.itemView.getContext();
        String title = mData.getTitle(context);
        // With no title, the label is hidden and the icon's padding moves to the bottom at a
        // quarter of the original top padding: a 16 px top padding becomes 4 px below the icon.
        // With a title, the original top padding comes back and the bottom padding is cleared.
        // Both branches set padding because holders are recycled between titled and untitled
        // tiles.
        if (Strings.isNullOrEmpty(title)) {
            holder.mTitle.setVisibility(View.GONE);
            holder.mIcon.setPadding(0, 0, 0, holder.mIconTopPadding / 4);
        } else {
            holder.mTitle.setText(title);
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mIcon.setPadding(0, holder.mIconTopPadding, 0, 0);
        }
        Drawable drawable = mData.getIcon(context);
        holder.mIcon.setImageDrawable(drawable);
        // A null icon collapses the image view. ItemWrapper2's URL path returns an empty but
        // non-null drawable, so its view stays visible while the image loads.
        holder.mIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        holder.setSelected(mSelected);
        // Only an item whose id equals "-100" is drawn activated. equals is called on the id, so
        // getId must not return null.
        holder.setActivated(mData.getId().equals("-100"));
        holder.mContainer.setBackgroundResource(mData.getBackgroundRes());
        // The listener is told first and the list scrolls after. The position is the one captured
        // at this bind.
        holder.itemView.setOnClickListener(v -> {
            mListener.onQuickLinkClicked(mData, position);
            onPreciseScroll(recycler, position);
        });
        // Badge binding runs last, through a hook that subclasses can override.
        bindBadgeNew(holder);
    }

    /**
     * The badge shows whenever getBadgeText is non-null. Item's default returns null, which keeps
     * it hidden.
     */
    void bindBadgeNew(VH holder) {
        String badgeText = mData.getBadgeText(holder.mBadgeNew.getContext());
        if (badgeText == null) {
            holder.mBadgeNew.setVisibility(View.GONE);
        } else {
            holder.mBadgeNew.setVisibility(View.VISIBLE);
            holder.mBadgeNew.setText(badgeText);
        }
    }

    /**
     * Scrolls only when the tapped position is not completely on screen. With positions 2 to 5
     * fully visible, tapping 6 or 1 scrolls smoothly to it and tapping 3 does nothing. The layout
     * manager must be a LinearLayoutManager or the cast throws. When no item is fully visible,
     * both bounds are RecyclerView.NO_POSITION (-1), so any non-negative position scrolls.
     */
    protected void onPreciseScroll(RecyclerView recycler, int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position < firstVisible || position > lastVisible) {
            layoutManager.smoothScrollToPosition(recycler, null, position);
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.QUICK_LINK_ITEM;
    }

    @Override
    public String getId() {
        return mData.getId();
    }

    /**
     * Only stores the flag; the view changes at the next onBindViewHolder.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public I getData() {
        return mData;
    }

    /**
     * Holds the tile's child views. The icon view must exist in the layout, because its padding is
     * read in the constructor.
     */
    public static class Holder extends TypedViewHolder {
        final int mIconTopPadding;
        final ImageView mIcon;
        final TextView mTitle;
        final View mContainer;
        final BadgeNewView mBadgeNew;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mContainer = itemView.findViewById(R.id.sports_category_item_container);
            mIcon = (ImageView) itemView.findViewById(R.id.sports_category_item_icon);
            // Read once from the inflated layout because onBindViewHolder overwrites the icon
            // padding. Reading it at bind time would pick up the altered value on a recycled
            // holder.
            mIconTopPadding = mIcon.getPaddingTop();
            mTitle = (TextView) itemView.findViewById(R.id.sports_category_item_title);
            mBadgeNew = (BadgeNewView) itemView.findViewById(R.id.sports_category_item_badge_new);
        }

        void setSelected(boolean selected) {
            itemView.setSelected(selected);
        }

        void setActivated(boolean activated) {
            itemView.setActivated(activated);
        }
    }

    public interface Listener<I extends Item> {
        void onQuickLinkClicked(I item, int position);
    }

    /**
     * Each tile data source implements this. getIcon may return null to hide the icon, and
     * getBadgeText defaults to showing no badge.
     */
    public interface Item {
        String getId();

        String getTitle(Context context);

        @Nullable
        Drawable getIcon(Context context);

        int getBackgroundRes();

        default String getBadgeText(Context context) {
            return null;
        }

    }

    public static class ItemWrapper implements Item {

        private final SportsCategoryItemData data;

        public ItemWrapper(@Nonnull SportsCategoryItemData data) {
            this.data = data;
        }

        @Override
        public String getId() {
            return data.getCategoryId();
        }

        @Override
        public String getTitle(Context context) {
            // Special ids map to fixed string resources, with "-3" mapping to R.string.empty, and
            // any other id falls back to the raw name. mId must be non-null, since a switch on a
            // null String throws.
            switch (data.mId) {
                case "-100":
                    return context.getString(R.string.home_sports_in_play);
                case "Streaming":
                    return context.getString(R.string.inplay_streaming);
                case "Highlights":
                    return context.getString(R.string.inplay_highlights);
                case "-3":
                    return context.getString(R.string.empty);

            }
            return data.mName;
        }

        @Nullable
        @Override
        public Drawable getIcon(Context context) {
            // Builds a two-state icon. The base glyph starts in text_colour8 at the standard size,
            // and special cases change its glyph, colour or size. The selected copy reuses the
            // glyph.
            StateListDrawable drawable = new StateListDrawable();

            FontDrawable fontDrawable = new FontDrawable(context);
            fontDrawable.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_size));
            fontDrawable.setColor(ContextCompat.getColor(context, R.color.text_colour8));

            // A sport id of "-1" takes precedence over the id switch.
            if ("-1".equals(data.mSportId)) {
                fontDrawable.setCurrentString(R.string.gs_icon_casino);
            } else {
                switch (data.mId) {
                    case "-100":
                        fontDrawable.setCurrentString(R.string.gs_icon_in_play);
                        fontDrawable.setColor(ContextCompat.getColor(context, R.color.text_colour1));
                        break;
                    case "Streaming":
                        fontDrawable.setCurrentString(R.string.gs_icon_play);
                        break;
                    case "Highlights":
                        fontDrawable.setCurrentString(R.string.gs_icon_highlights);
                        break;
                    case "-3":
                        fontDrawable.setCurrentString(R.string.gs_icon_fives);
                        fontDrawable.setColor(ContextCompat.getColor(context, R.color.text_colour1));
                        fontDrawable.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_big_size));
                        break;
                    default:
                        // Any other id gets its glyph from the sport enum through
                        // ResourceIdHolder.
                        fontDrawable.setCurrentString(ResourceIdHolder.stringFromEnum(data.mSport, context));
                        break;
                }
            }
            // The selected copy takes only the glyph, always at the standard size in
            // text_colour11. So the larger size and text_colour1 set for "-100" and "-3" are not
            // carried over.
            FontDrawable fontDrawableSelected = new FontDrawable(context);
            fontDrawableSelected.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_size));
            fontDrawableSelected.setCurrentString(fontDrawable.getCurrentString());
            fontDrawableSelected.setColor(ContextCompat.getColor(context, R.color.text_colour11));

            // StateListDrawable picks the first matching state set in the order they were added,
            // and an empty set matches everything. So the selected entry must be added before the
            // default one.
            drawable.addState(new int[]{android.R.attr.state_selected}, fontDrawableSelected);
            drawable.addState(new int[]{}, fontDrawable);
            return drawable;
        }

        @Override
        public int getBackgroundRes() {
            // Uses the same "-1" sport id test as getIcon to choose the alternate background.
            if ("-1".equals(data.mSportId)) {
                return R.drawable.quick_link_casino_bg;
            } else {
                return R.drawable.quick_link_item_background;
            }
        }

        @Override
        public String getBadgeText(Context context) {
            return data.mHasBadgeNew ? context.getString(R.string.badge_new) : null;
        }

        public SportsCategoryItemData getData() {
            return data;
        }
    }

    public static class ItemWrapper2 implements Item {

        private final HomeSportsRibbonLink data;

        public ItemWrapper2(@Nonnull HomeSportsRibbonLink link) {
            this.data = link;
        }

        @Override
        public String getId() {
            return data.getId();
        }

        @Override
        public String getTitle(Context context) {
            String title = data.getTitle();
            // An id of "FIVES" replaces the link's own title with R.string.empty.
            if ("FIVES".equals(data.getId())) {
                title = context.getString(R.string.empty);
            }

            return title;
        }

        @Override
        public @Nullable Drawable getIcon(Context context) {
            // For URL images the drawable is returned empty and filled when
            // GraphicUtils.obtainDrawable's callback delivers the image. The same image serves
            // both the selected and default states, and invalidateSelf asks the host view to
            // redraw.
            StateListDrawable drawable = new StateListDrawable();
            if (data.getImageType() == HomeSportsRibbonLink.ImageType.URL && data.getImageUrl() != null) {
                GraphicUtils.obtainDrawable(context.getResources(), data.getImageUrl(), null, (imageDrawable) -> {
                    drawable.addState(new int[]{android.R.attr.state_selected}, imageDrawable);
                    drawable.addState(new int[]{}, imageDrawable);
                    drawable.invalidateSelf();
                });
            } else {
                FontDrawable fontDrawable = new FontDrawable(context);
                fontDrawable.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_size));
                fontDrawable.setColor(ContextCompat.getColor(context, R.color.text_colour8));

                // Sport items map their sport id through Sports.getSport. App targets switch on
                // the data id, and casino games with an id get the slots glyph. App-target ids
                // outside the three cases, and links that match no branch, get no glyph set here.
                String id = data.getDataId();
                if (data.isSportItem()) {
                    Sports sport = Sports.getSport(data.getSportId());
                    fontDrawable.setCurrentString(ResourceIdHolder.stringFromEnum(sport, context));
                } else if (data.isAppTarget() && id != null) {
                    switch (id) {
                        case "INPLAY":
                            fontDrawable.setCurrentString(R.string.gs_icon_in_play);
                            fontDrawable.setColor(ContextCompat.getColor(context, R.color.text_colour1));
                            break;
                        case "FIVES":
                            fontDrawable.setCurrentString(R.string.gs_icon_fives);
                            fontDrawable.setColor(ContextCompat.getColor(context, R.color.text_colour1));
                            fontDrawable.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_big_size));
                            break;
                        case "CASINO":
                            fontDrawable.setCurrentString(R.string.gs_icon_casino);
                            break;
                    }
                } else if (data.isCasinoGame() && id != null) {
                    fontDrawable.setCurrentString(R.string.gs_icon_slots);
                }
                // As in ItemWrapper, the selected copy keeps only the glyph, drawn at the standard
                // size in text_colour11.
                FontDrawable fontDrawableSelected = new FontDrawable(context);
                fontDrawableSelected.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_size));
                fontDrawableSelected.setCurrentString(fontDrawable.getCurrentString());
                fontDrawableSelected.setColor(ContextCompat.getColor(context, R.color.text_colour11));

                drawable.addState(new int[]{android.R.attr.state_selected}, fontDrawableSelected);
                drawable.addState(new int[]{}, fontDrawable);
            }
            return drawable;
        }

        @Override
        public int getBackgroundRes() {
            // Casino games, and app targets whose data id is "CASINO", get the alternate
            // background, matching the casino glyphs chosen in getIcon.
            if (data.isCasinoGame() || (data.isAppTarget() && "CASINO".equals(data.getDataId()))) {
                return R.drawable.quick_link_casino_bg;
            } else {
                return R.drawable.quick_link_item_background;
            }
        }

        @Override
        public String getBadgeText(Context context) {
            // Casino games show a badge with the literal text "FREE" rather than a string
            // resource.
            return data.isCasinoGame() ? "FREE" : null;
        }

        public HomeSportsRibbonLink getData() {
            return data;
        }
    }
}
