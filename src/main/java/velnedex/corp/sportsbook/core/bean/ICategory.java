/*
 * Lets a category report which of three kinds it is.
 */
package velnedex.corp.sportsbook.core.bean;

public interface ICategory {
    enum CategoryType { CATEGORY, FEATURED_CATEGORY, FAVOURITE_CATEGORY }

    CategoryType getCategoryType();
}
