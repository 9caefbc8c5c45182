/*
 * Wraps a category as a list row with outright and event-group flags. The base receives the
 * category id, but getId picks the id by category type: plain categories use their id, featured
 * ones their featured id, favourite ones their favourite-marked id, and other types fall back to
 * the base id.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.FavouriteCategory;
import velnedex.corp.sportsbook.core.bean.FeaturedCategory;
import velnedex.corp.sportsbook.core.data.ListItemData;

public class CategoryListItemData extends ListItemData {
    private final Category mCategory;
    private final boolean mIsOutright;
    private final boolean mHasEventGroups;

    public CategoryListItemData(Category category, boolean isOutright, boolean hasEventGroups) {
        super(category.getId());
        mCategory = category;
        mIsOutright = isOutright;
        mHasEventGroups = hasEventGroups;
    }

    public Category getCategory() {
        return mCategory;
    }

    public boolean isOutright() {
        return mIsOutright;
    }

    public boolean hasEventGroups() {
        return mHasEventGroups;
    }

    @Override
    public Type getType() {
        return Type.CATEGORY_ITEM;
    }

    @Override
    public String getId() {
        switch (mCategory.getCategoryType()) {
            case CATEGORY:
                return mCategory.getId();
            case FEATURED_CATEGORY:
                // The cast relies on the category type matching the subclass; a mismatch throws
                // ClassCastException.
                return ((FeaturedCategory)mCategory).getFeaturedId();
            case FAVOURITE_CATEGORY:
                return ((FavouriteCategory)mCategory).getFavouriteMarkedId();
            default:
                return super.getId();
        }
    }
}
