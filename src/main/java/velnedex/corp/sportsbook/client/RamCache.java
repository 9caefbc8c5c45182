/*
 * Keeps recently fetched screen data in memory in an LRU cache keyed by objects of several kinds:
 * a description's cache id, a Sports value, a fixed string, the HomeSportsData class, or "my_bet_"
 * plus a bet-slip id. Most values are wrapped in DataHolder with an expiry fixed at put time, and
 * getters return null once it passes, though the entry stays until evicted, replaced or removed.
 * Bet data is stored without a holder and never expires. Partial login, logout and session expiry
 * drop the lobby entry so the lobby is fetched again.
 */
package velnedex.corp.sportsbook.client;

import androidx.collection.LruCache;

import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.data.IRamCache;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.in_play.InPlayResponse;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal class, implements RAM cache.
 */
class RamCache extends LruCache<Object, Object> implements IRamCache {

    /** Live time for sports browser data */
    private static final long DEFAULT_DATA_LIVE_TIME = 1000 * 60 * 5;

    /** Live time for in play data */
    private static final long IN_PLAY_LIVE_TIME = 1000 * 60;

    /** Id for stored in play data */
    private static final String IN_PLAY_CACHE_ID = "in_play_cache_id";

    /** Live time for lobby data */
    private static final long LOBY_DATA_LIVE_TIME = 1000 * 60 * 5;

    /** Logger */
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Internal class, holds cached data until its live time expires
     *
     * @param <T> Data type
     */
    class DataHolder<T> {

        /** Data */
        private final T data;

        /** Time until which data is actual */
        private final long endTime;

        DataHolder(T data, long liveTime) {
            this.data = data;
            // Expiry is fixed when stored: put at 1,000,000 ms with liveTime 300,000 gives endTime
            // 1,300,000.
            this.endTime = System.currentTimeMillis() + liveTime;
        }

        @SuppressWarnings("WeakerAccess")
        T getValidData() {
            // The comparison is strict, so in that example a read at 1,299,999 ms gets the data
            // and one at 1,300,000 gets null.
            return System.currentTimeMillis() < endTime ? data : null;
        }
    }

    // /////////////////////////////////////
    //
    // LruCache
    //
    // /////////////////////////////////////

    RamCache() {
        // With sizeOf left at LruCache's default of 1 per entry, 20 counts entries; adding a 21st
        // evicts the least recently used one.
        super(20);
        mLogger.info("Init");
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return super.sizeOf(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // LruCache calls this for evictions, explicit removes and replacements; newValue is
        // non-null only when put replaces a value, and evicted is true only when trimming for
        // space.
        mLogger.info("Entry with key=" + key + (newValue == null ? (" removed" + (evicted ? " to make space." : "")) : " replaced by new value."));
    }

    @Override
    public void resize(@Nonnegative int maxSize) {
        super.resize(maxSize);
        mLogger.info("Runtime cache resized to: " + maxSize + " bytes.");
    }

    // /////////////////////////////////////
    //
    // IRamCache
    //
    // /////////////////////////////////////

    @Override
    public <O extends BetBrowserOverview> void putSportsBrowserContent(@Nonnull O overview) {
        // Overviews whose descriptions give equal cache ids share one slot, so a later put
        // replaces the earlier one and restarts its expiry.
        put(overview.getDescription().cacheId(), new DataHolder<>(overview, DEFAULT_DATA_LIVE_TIME));
    }

    @Override
    @Nullable
    public <O extends BetBrowserOverview> O getSportsBrowserContent(@Nullable BetBrowserModel.DataDescription description) {
        if (description == null) {
            return null;
        }
        // The unchecked cast assumes every value stored under a cache id is a DataHolder; a value
        // of another type under that key would throw ClassCastException here.
        @SuppressWarnings("unchecked") DataHolder<O> dataHolder = (DataHolder<O>) get(description.cacheId());
        return dataHolder == null ? null : dataHolder.getValidData();
    }

    @Override
    public void putAnimalRacingContent(@Nonnull AnimalRacingOverview overview) {
        // Keyed by the Sports value, so each sport holds one racing overview at a time.
        put(overview.getDescription().sport, new DataHolder<>(overview, DEFAULT_DATA_LIVE_TIME));
    }

    @Override
    @Nullable
    public AnimalRacingOverview getAnimalRacingContent(Sports sports) {
        @SuppressWarnings("unchecked") DataHolder<AnimalRacingOverview> dataHolder = (DataHolder<AnimalRacingOverview>) get(sports);
        return dataHolder == null ? null : dataHolder.getValidData();
    }

    @Override
    public void putInPlayContent(@Nonnull InPlayResponse response) {
        // In-play data lives one minute, a fifth of the five minutes given to browser and lobby
        // data.
        put(IN_PLAY_CACHE_ID, new DataHolder<>(response, IN_PLAY_LIVE_TIME));
    }

    @Override
    @Nullable
    public InPlayResponse getInPlayContent() {
        @SuppressWarnings("unchecked") DataHolder<InPlayResponse> dataHolder = (DataHolder<InPlayResponse>) get(IN_PLAY_CACHE_ID);
        return dataHolder == null ? null : dataHolder.getValidData();
    }

    @Override
    public void putLobbyContent(@Nonnull HomeSportsData data) {
        put(HomeSportsData.class, new DataHolder<>(data, LOBY_DATA_LIVE_TIME));
    }

    @Override
    @Nullable
    public HomeSportsData getLobbyContent() {
        @SuppressWarnings("unchecked") DataHolder<HomeSportsData> dataHolder = (DataHolder<HomeSportsData>) get(HomeSportsData.class);
        return dataHolder == null ? null : dataHolder.getValidData();
    }

    @Override
    public void putMyBet(MyBetData betData) {
        // Stored without a DataHolder, so it never expires and getMyBet casts the stored value
        // straight to MyBetData; it leaves only through eviction, replacement or removal.
        put("my_bet_" + betData.getBetslipId(), betData);
    }

    @Override
    @Nullable
    public MyBetData getMyBet(String betslipId) {
        // Gives null when the bet was never stored or has been evicted.
        return (MyBetData) get("my_bet_" + betslipId);
    }

    // /////////////////////////////////////
    //
    // Login state changes
    //
    // /////////////////////////////////////

    @Override
    public void onStartLogin() {
//      No action
    }

    @Override
    public void clearWithKeys(@Nonnull Object... keys) {
        for (Object key : keys) {
            // Removing a key that is not cached does nothing, so clearing keys that were never
            // stored is harmless.
            remove(key);
        }
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode loginMode, @Nonnull LoginResponseFull response) {
//      No action
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode loginMode, @Nonnull LoginResponsePartial response) {
        // Only the lobby entry is cleared; browser, in-play and bet entries stay.
        clearWithKeys(HomeSportsData.class);
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode loginMode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType error, Exception e) {
//      No action
    }

    @Override
    public void onLogout() {
        clearWithKeys(HomeSportsData.class);
    }

    @Override
    public void onSessionExpired() {
        clearWithKeys(HomeSportsData.class);
    }
}
