/*
 * Declares the favourites contract that Favourites implements: add, remove, lookup and reorder
 * operations for categories, events, markets and coupons, list getters, JSON output, and a
 * Listener for change callbacks.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

public interface IFavourites {
    void addFavouriteCategory(String categoryId);

    void removeFavouriteCategory(String categoryId);

    void addFavouriteEvent(String eventId, InAppLocation location);

    void removeFavouriteEvent(String eventId, InAppLocation location);

    boolean isFavouriteEvent(String eventId);

    List<String> getFavouriteCategories();

    List<String> getFavouriteEvents();

    List<FavouriteMarket> getFavouriteMarkets();

    List<String> getFavouriteMarketIds(String sportId);

    List<String> getFavouriteCoupons();

    boolean isFavouriteCategory(String categoryId);

    /**
     * Both ids must already be favourites, otherwise Favourites leaves the order alone and sends
     * no callback.
     */
    void swapFavouriteCategories(String leftId, String rightId);

    void addFavouriteMarket(FavouriteMarket market);

    /**
     * Removes by market type only, with no sport. Favourites drops just the first match.
     */
    void removeFavouriteMarket(String type);

    boolean isFavouriteMarket(String type, String sportId);

    void updateFavouriteMarkets(List<FavouriteMarket> markets);

    void addFavouriteCoupon(String couponId);

    void removeFavouriteCoupon(String couponId);

    boolean isFavouriteCoupon(String couponId);

    void swapFavouriteCoupons(String leftId, String rightId);

    JsonNode toJson() throws IOException;

    /**
     * Callbacks fired after favourites change. The OrderChanged ones follow swaps, which only
     * reorder, while the Changed ones follow adds, removes and bulk replacements.
     */
    interface Listener {
        void onFavouriteEventsChanged();

        void onFavouriteCategoriesChanged();

        void onFavouriteCategoriesOrderChanged();

        void onFavouriteEventAdded(InAppLocation location);

        void onFavouriteMarketsChanged();

        void onFavouriteCouponsChanged();

        void onFavouriteCouponsOrderChanged();
    }

    /**
     * Each callback has an empty body, so a subclass overrides only the ones it needs.
     */
    class SimpleListener implements Listener {

        @Override
        public void onFavouriteEventsChanged() {

        }

        @Override
        public void onFavouriteCategoriesChanged() {

        }

        @Override
        public void onFavouriteCategoriesOrderChanged() {

        }

        @Override
        public void onFavouriteEventAdded(InAppLocation location) {

        }

        @Override
        public void onFavouriteMarketsChanged() {

        }

        @Override
        public void onFavouriteCouponsChanged() {

        }

        @Override
        public void onFavouriteCouponsOrderChanged() {

        }
    }
}
