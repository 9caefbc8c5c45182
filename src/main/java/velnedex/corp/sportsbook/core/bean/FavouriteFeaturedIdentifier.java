/*
 * Extends the favourite id with favourite/featured flags and a featured rank with a presence
 * check.
 */
package velnedex.corp.sportsbook.core.bean;

public interface FavouriteFeaturedIdentifier extends  FavouriteIdIdentifier{
    boolean isFavouriteCategory();
    boolean isFeaturedCategory();
    Integer getFeaturedRank();
    boolean hasFeatureRank();
}
