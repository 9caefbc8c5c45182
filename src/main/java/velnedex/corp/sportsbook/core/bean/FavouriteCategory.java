/*
 * Copies a Category and reports it as the favourite type, with a marker id formed by appending
 * that type's name to the category id.
 */
package velnedex.corp.sportsbook.core.bean;

public class FavouriteCategory extends Category {
    public FavouriteCategory(Category category) {
        super(category);
    }

    /**
     * Example: id "7" gives "7FAVOURITE_CATEGORY".
     */
    public String getFavouriteMarkedId() {
        return getId() + getCategoryType().name();
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.FAVOURITE_CATEGORY;
    }

    @Override
    public boolean isFavouriteCategory() {
        return true;
    }
}
