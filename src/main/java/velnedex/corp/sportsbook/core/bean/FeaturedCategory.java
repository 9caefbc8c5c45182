/*
 * Copies a Category and reports it as the featured type. Its featured id appends the header item's
 * FEATURED name, not this class's category type.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;

public class FeaturedCategory extends Category {
    public FeaturedCategory(Category category) {
        super(category);
    }

    /**
     * Example: id "7" gives "7FEATURED".
     */
    public String getFeaturedId() {
        return getId() + CategoryHeaderListItemData.CategoryType.FEATURED.name();
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.FEATURED_CATEGORY;
    }

    @Override
    public boolean isFeaturedCategory(){
        return true;
    }
}
