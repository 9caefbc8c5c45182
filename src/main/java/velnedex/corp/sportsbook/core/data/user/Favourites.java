/*
 * Keeps a user's favourite categories, events, markets and coupons in memory, tells registered
 * listeners after changes, and converts categories, events and markets to and from JSON. The
 * category, market and coupon mutators and the package-private bulk setters edit their list and
 * then call the matching notify method on every listener. Whole-list getters first check the
 * pinning flag from CoreConfig: when it is off they return empty lists, but the stored data stays
 * and reappears once the flag is on. parse builds a fresh instance from a JSON object whose field
 * names match those toJson writes.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

class Favourites implements IFavourites {
    /**
     * These are CopyOnWriteArrayLists, so every loop here runs over a snapshot, and a concurrent
     * add or remove does not throw ConcurrentModificationException. Insertion order is kept and
     * duplicates are allowed.
     */
    private final List<String> mFavouriteCategories = new CopyOnWriteArrayList<>();
    private final List<String> mFavouriteEvents = new CopyOnWriteArrayList<>();
    private final List<FavouriteMarket> mFavouriteMarkets = new CopyOnWriteArrayList<>();
    private final List<String> mFavouriteCoupons = new CopyOnWriteArrayList<>();

    /**
     * This plain ArrayList is iterated directly by the notify methods, so a listener must not add
     * or remove listeners inside its own callback.
     */
    private final List<IFavourites.Listener> mListeners = new ArrayList<>();

    private IClientContext mClient;

    Favourites(IClientContext client) {
        mClient = client;
    }

    @Override
    public void addFavouriteCategory(String categoryId) {
        // No duplicate check: adding the same id twice stores it twice, and one
        // removeFavouriteCategory call then takes out only the first copy.
        mFavouriteCategories.add(categoryId);

        notifyCategoriesChanged();
    }

    @Override
    public void removeFavouriteCategory(String categoryId) {
        mFavouriteCategories.remove(categoryId);

        notifyCategoriesChanged();
    }

    /**
     * Replaces the whole list. A null argument just empties it. Listeners are notified even when
     * the new contents equal the old ones.
     */
    void setFavouriteCategories(@Nullable List<String> categories) {
        mFavouriteCategories.clear();

        if (categories != null) {
            mFavouriteCategories.addAll(categories);
        }

        notifyCategoriesChanged();
    }

    @Override
    public void addFavouriteEvent(String eventId, InAppLocation location) {

    }

    @Override
    public void removeFavouriteEvent(String eventId, InAppLocation location) {

    }

    @Override
    public boolean isFavouriteEvent(String eventId) {
        return false;
    }

    @Override
    public List<String> getFavouriteCategories() {
        // The unmodifiable wrapper is a live view, so callers see later changes but cannot edit
        // the list through it.
        return CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled() ? Collections.unmodifiableList(mFavouriteCategories) : Collections.<String>emptyList();
    }

    @Override
    public List<String> getFavouriteEvents() {
        return CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled() ? Collections.unmodifiableList(mFavouriteEvents) : Collections.<String>emptyList();
    }

    @Override
    public List<FavouriteMarket> getFavouriteMarkets() {
        return CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled() ? Collections.unmodifiableList(mFavouriteMarkets) : Collections.<FavouriteMarket>emptyList();
    }

    @Override
    public List<String> getFavouriteMarketIds(String sportId) {
        // Example: markets (type W, sport 1), (type OU, sport 2) and (type H, sport 1) with
        // sportId "1" give [W, H].
        if (!CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled()) {
            return Collections.<String>emptyList();
        }
        // A new list is built on each call, so the caller may change it without affecting the
        // stored markets.
        List<String> favouriteMarkets = new ArrayList<>();
        for (FavouriteMarket favouriteMarket : mFavouriteMarkets) {
            if (favouriteMarket.getSportId().equals(sportId)) {
                favouriteMarkets.add(favouriteMarket.getType());
            }
        }
        return  favouriteMarkets;
    }

    @Override
    public List<String> getFavouriteCoupons() {
        return CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled() ? mFavouriteCoupons : Collections.<String>emptyList();
    }


    /**
     * Has the same clear-then-fill pattern as setFavouriteCategories, with the same handling of
     * null, and fires the events callback.
     */
    void setFavouriteEvents(@Nullable List<String> events) {
        mFavouriteEvents.clear();

        if (events != null) {
            mFavouriteEvents.addAll(events);
        }

        notifyEventsChanged();
    }

    void setFavouriteMarkets(@Nullable List<FavouriteMarket> markets) {
        mFavouriteMarkets.clear();

        if (markets != null) {
            mFavouriteMarkets.addAll(markets);
        }

        notifyMarketsChanged();
    }

    @Override
    public boolean isFavouriteCategory(String categoryId) {
        // Reads the stored list directly, without the pinning check the getters make.
        return mFavouriteCategories.contains(categoryId);
    }

    @Override
    public void swapFavouriteCategories(String leftId, String rightId) {
        // Both ids must already be favourites, otherwise nothing changes and no callback fires.
        // Example: [a, b, c] with leftId a and rightId c becomes [c, b, a]. With leftId equal to
        // rightId, the element swaps with itself and the order callback still fires.
        if (isFavouriteCategory(leftId) && isFavouriteCategory(rightId)) {
            Collections.swap(mFavouriteCategories, mFavouriteCategories.indexOf(leftId), mFavouriteCategories.indexOf(rightId));
            notifyCategoriesOrderChanged();
        }
    }

    @Override
    public void addFavouriteMarket(FavouriteMarket market) {
        mFavouriteMarkets.add(market);

        notifyMarketsChanged();
    }

    @Override
    public void removeFavouriteMarket(String type) {
        // Matching is by type alone, so only the first market with that type is removed, whatever
        // its sport. Calling remove inside the loop works because the iterator reads a snapshot.
        // The break limits the removal to one entry, and listeners hear nothing when no type
        // matches.
        for (FavouriteMarket market : mFavouriteMarkets) {
            if (type.equals(market.getType())) {
                mFavouriteMarkets.remove(market);
                notifyMarketsChanged();
                break;
            }
        }
    }

    @Override
    public boolean isFavouriteMarket(String type, String sportId) {
        // Both type and sport must match, so a type that is favourited for a different sport gives
        // false.
        for (FavouriteMarket market : mFavouriteMarkets) {
            if (market.getType().equals(type) && market.getSportId().equals(sportId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateFavouriteMarkets(List<FavouriteMarket> markets) {
        // The list is cleared before addAll, so a null argument leaves it empty when addAll
        // throws, and no callback fires in that case.
        mFavouriteMarkets.clear();
        mFavouriteMarkets.addAll(markets);
        notifyMarketsChanged();
    }

    @Override
    public void addFavouriteCoupon(String couponId) {
        mFavouriteCoupons.add(couponId);

        notifyCouponsChanged();
    }

    @Override
    public void removeFavouriteCoupon(String couponId) {
        mFavouriteCoupons.remove(couponId);

        notifyCouponsChanged();
    }

    @Override
    public boolean isFavouriteCoupon(String couponId) {
        return mFavouriteCoupons.contains(couponId);
    }

    @Override
    public void swapFavouriteCoupons(String leftId, String rightId) {
        if (isFavouriteCoupon(leftId) && isFavouriteCoupon(rightId)) {
            // Works like the category swap: both ids must be present, and the first occurrence of
            // each is swapped.
            Collections.swap(mFavouriteCoupons, mFavouriteCoupons.indexOf(leftId), mFavouriteCoupons.indexOf(rightId));
            notifyCouponsOrderChanged();
        }
    }

    @Override
    public JsonNode toJson() throws IOException {
        // Writes three arrays under the keys categoryId, eventId and marketId, which are the same
        // names parse reads. Each market is written as the JsonNode returned by its own toJson.
        return JacksonParser.createJsonObject(generator -> {
            generator.writeFieldName("categoryId");
            generator.writeStartArray();
            for (String categoryId : mFavouriteCategories) {
                generator.writeString(categoryId);
            }
            generator.writeEndArray();

            generator.writeFieldName("eventId");
            generator.writeStartArray();
            for (String eventId : mFavouriteEvents) {
                generator.writeString(eventId);
            }
            generator.writeEndArray();

            generator.writeFieldName("marketId");
            generator.writeStartArray();
            for (FavouriteMarket market : mFavouriteMarkets) {
                generator.writeObject(market.toJson());
            }
            generator.writeEndArray();
        });
    }

    private void notifyCategoriesChanged() {
        for (IFavourites.Listener listener : mListeners) {
            listener.onFavouriteCategoriesChanged();
        }
    }

    private void notifyCategoriesOrderChanged() {
        for (IFavourites.Listener listener : mListeners) {
            listener.onFavouriteCategoriesOrderChanged();
        }
    }

    private void notifyEventsChanged() {
        for (IFavourites.Listener listener : mListeners) {
            listener.onFavouriteEventsChanged();
        }
    }

    private void notifyMarketsChanged() {
        for (IFavourites.Listener listener : mListeners) {
            listener.onFavouriteMarketsChanged();
        }
    }

    private void notifyFavouriteAdded(InAppLocation location) {
        List<IFavourites.Listener> listeners = new ArrayList<>(mListeners);

        for (IFavourites.Listener listener : listeners) {
            listener.onFavouriteEventAdded(location);
        }
    }

    private void notifyCouponsChanged() {
        for (IFavourites.Listener listener : mListeners) {
            listener.onFavouriteCouponsChanged();
        }
    }

    private void notifyCouponsOrderChanged() {
        for (IFavourites.Listener listener : mListeners) {
            listener.onFavouriteCouponsOrderChanged();
        }
    }

    void addListener(IFavourites.Listener listener) {
        mListeners.add(listener);
    }

    boolean removeListener(IFavourites.Listener listener) {
        return mListeners.remove(listener);
    }

    public static IFavourites parse(IClientContext client, JsonParser p) throws IOException {
        // The lists are filled directly instead of through the setters, so parsing fires no
        // callbacks. The new instance has no listeners yet in any case.
        final Favourites result = new Favourites(client);
        JacksonParser.parseObject(p, new JacksonParser.ValueReader("categoryId") {

            @Override
            public void parseValue(JsonParser p) throws IOException {
                // The loop advances before it reads, so it must start on the array's opening
                // token, and it stops at the closing one. Jackson's getValueAsString gives the
                // text of numbers too.
                while (p.nextToken() != JsonToken.END_ARRAY) {
                    result.mFavouriteCategories.add(p.getValueAsString());
                }
            }
        }, new JacksonParser.ValueReader("eventId") {

            @Override
            public void parseValue(JsonParser p) throws IOException {
                while (p.nextToken() != JsonToken.END_ARRAY) {
                    result.mFavouriteEvents.add(p.getValueAsString());
                }
            }
        }, new JacksonParser.ValueReader("marketId") {

            @Override
            public void parseValue(JsonParser p) throws IOException {
                while (p.nextToken() != JsonToken.END_ARRAY) {
                    FavouriteMarket market = FavouriteMarket.parse(p);
                    // A market that fails isValid is dropped silently, so the parsed list can be
                    // shorter than the JSON array.
                    if (market.isValid()) {
                        result.mFavouriteMarkets.add(market);
                    }
                }
            }
        });
        return result;
    }
}
