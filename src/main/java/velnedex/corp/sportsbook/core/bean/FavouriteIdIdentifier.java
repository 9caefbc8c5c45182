/*
 * Contract for items that expose an identifier used for favourites.
 */
package velnedex.corp.sportsbook.core.bean;

public interface FavouriteIdIdentifier {
    String getFavouriteId();
}
