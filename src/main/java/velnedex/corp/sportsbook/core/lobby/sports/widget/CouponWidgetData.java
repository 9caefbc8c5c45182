/*
 * Holds the coupon widget of the home lobby: a map from each coupon to its league and event data,
 * plus the id of the coupon currently shown. The constructor picks an initial selection and
 * collects the first-market selections of animal-racing events. update, markEventRemoved and merge
 * then keep the league events, the racing selections and the selection current as live changes and
 * cached copies arrive. When removals leave the shown coupon without alive events, the selection
 * moves to the default coupon or to the first coupon still alive. Personalization can put one
 * coupon ahead of the rest, and the widget shows only while the coupons feature toggle is on.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.sports.LobbyUpdateEventResultType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CouponWidgetData extends HomeWidgetData {
    /**
     * Set once a personalised coupon has been handled, even a null one, and copied from the cached
     * widget in merge. While it is set, showCouponsPersonalizationProgress returns false and
     * addPersonalizationCoupon no longer changes the selection.
     */
    private boolean isPersonalizationApplied;
    /**
     * Coupons with their events data.
     */
    private Map<Coupon, LeaguesData> coupons;

    /**
     * Coupon to fall back to when the selected coupon has no alive events.
     */
    private String defaultCouponId;

    /**
     * Identifier of coupon to be shown on lobby.
     */
    private String selectedCouponId;

    /**
     * Map with coupon events, but only selections of animal races
     */
    private Map<String, List<Selection>> mRacesEventsSelectionsMap = new ConcurrentHashMap<>();

    public CouponWidgetData(String id, String title, Map<Coupon, LeaguesData> coupons, String defaultCouponId) {
        super(id, title);

        this.coupons = coupons;
        this.defaultCouponId = defaultCouponId;
        // Without a default, the first key in the map's iteration order is selected. With an empty
        // map and no default the selection stays null, so getCouponToShow returns null and
        // getSelectedPosition returns -1.
        selectedCouponId = defaultCouponId;

        if (defaultCouponId == null && !coupons.isEmpty()) {
            selectedCouponId = coupons.keySet().iterator().next().getId();
        }

        // Collects the first-market selections of animal-racing events from every coupon, keyed by
        // event id. Events without a first market are skipped, and an event id found in several
        // coupons keeps the list from the last one visited.
        for (LeaguesData leaguesData : coupons.values()) {
            for (Event event : leaguesData.getAllEvents()) {
                if (event.getSport().isAnimalRacing && event.getFirstMarket() != null) {
                    mRacesEventsSelectionsMap.put(event.getId(), event.getFirstMarket().getSelectionsList());
                }
            }
        }
    }

    public void setSelectedCouponId(String selectedCouponId) {
        // The id is not checked. An unknown id makes getCouponToShow return null and
        // getSelectedPosition return -1 until markEventRemoved picks a new selection.
        this.selectedCouponId = selectedCouponId;
    }

    @Override
    public boolean hasDataToShow(IClientContext context) {
        return isEnabledInConfig(context) && !getAliveCoupons().isEmpty();
    }

    /**
     * @return true while personalised coupon data is still expected for a logged in user, otherwise false
     */
    public boolean showCouponsPersonalizationProgress(IClientContext context) {
        if (isPersonalizationApplied) {
            return false;
        }

        // No user id has been stored, so no personal coupon is awaited.
        if (Strings.isNullOrEmpty(context.getLocalStorage().readLastUserId())) {
            // General user
            return false;
        }

        // Progress is shown while personal data is missing or expired, or while it names a widget
        // coupon that has not yet been applied.
        PersonalData personalData = context.getUserDataManager().getPersonalData();
        if (personalData == null || personalData.isExpired()) {
            return true;
        }

        if (personalData.getWidgetCoupon() != null) {
            return true;
        }

        return false;
    }

    /**
     * Updates coupons data with expanded coupon data and changes selected coupon, if possible.
     */
    public void addPersonalizationCoupon(@Nullable Coupon coupon) {
        // Builds a fresh ordered map with the personalised coupon first and the existing coupons
        // after it. If an equal coupon is already present, putAll overwrites the expanded data
        // with the existing data, but the key stays in first position because a LinkedHashMap
        // keeps insertion order when a key is re-inserted.
        if (coupon != null && coupon.getId() != null) {
            Map<Coupon, LeaguesData> couponsData = new LinkedHashMap<>();
            LeaguesData expandedCouponData = new LeaguesData(coupon.getEventsData());
            couponsData.put(coupon, expandedCouponData);
            couponsData.putAll(coupons);
            coupons = couponsData;

            // Only the first application moves the selection onto the personalised coupon. Later
            // calls still add the coupon but keep the current choice.
            if (!isPersonalizationApplied) {
                selectedCouponId = coupon.getId();
            }
        }

        // Set even when the coupon is null or has no id, so a call without a coupon still ends the
        // progress state.
        isPersonalizationApplied = true;
    }

    public void setPersonalizationApplied(boolean personalizationApplied) {
        isPersonalizationApplied = personalizationApplied;
    }

    public Map<Coupon, LeaguesData> getCoupons() {
        return coupons;
    }

    /**
     * Returns, in map order, the coupons whose leagues report alive events. An empty result makes
     * hasDataToShow false even when the feature toggle is on.
     */
    public List<Coupon> getAliveCoupons() {
        List<Coupon> aliveCoupons = new ArrayList<>();
        for (Map.Entry<Coupon, LeaguesData> couponData : coupons.entrySet()) {
            if (couponData.getValue().hasAliveEvents()) {
                aliveCoupons.add(couponData.getKey());
            }
        }
        return aliveCoupons;
    }

    /**
     *
     * @return Null if coupon is not available.
     */
    @Nullable
    public Map.Entry<Coupon, LeaguesData> getCouponToShow(IClientContext context) {
        // Null when the config is missing, the toggle is off, or the selected id matches no
        // coupon.
        if (isEnabledInConfig(context)) {
            return getCurrentCouponData();
        }

        return null;
    }

    /**
     * Linear search by id. It returns null when the selected id is null or matches no coupon.
     */
    private Map.Entry<Coupon, LeaguesData> getCurrentCouponData() {
        for (Map.Entry<Coupon, LeaguesData> couponData : coupons.entrySet()) {
            if (couponData.getKey().getId().equals(selectedCouponId)) {
                return couponData;
            }
        }

        return null;
    }

    /**
     * A missing app config counts as disabled.
     */
    private boolean isEnabledInConfig(IClientContext context) {
        final AppConfig appConfig = context.getAppConfigManager().getAppConfig();
        return appConfig != null && appConfig.featureToggles.coupons;
    }

    @Override
    public Type getType() {
        return Type.COUPONS;
    }

    @Override
    public CollectionUtils.Predicate<Event> subscriptionPredicate() {
        // Accepts every event, whereas the base class accepts only events passing
        // Event::inPlayReal.
        return event -> true;
    }

    @Override
    public boolean hasInPlayEvents() {
        // Looks only at the coupons' league data and does not consult the inherited event list.
        for (LeaguesData couponData : coupons.values()) {
            if (couponData.getInPlayEventsCount() > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateEventsResponseVersion(long value) {
        // Both the inherited event list and the leagues of every coupon receive the new version.
        super.updateEventsResponseVersion(value);

        for (LeaguesData couponData : coupons.values()) {
            couponData.updateEventsResponseVersion(value);
        }
    }

    @Override
    public LobbyUpdateEventResultType update(@Nonnull Event event) {
        LobbyUpdateEventResultType updated = super.update(event);

        // A new Event holding only the id is the search key for indexOf, so matching depends on
        // Event equality. The incoming event replaces the stored one in every league of every
        // coupon where it is found.
        Event e = new Event(event.getId());
        for (LeaguesData couponData : coupons.values()) {
            for (LeagueData leagueData : couponData.getData().values()) {
                int eventIndex = leagueData.getLeagueEvents().indexOf(e);
                if (eventIndex >= 0) {
                    leagueData.getLeagueEvents().set(eventIndex, event);
                    updated = LobbyUpdateEventResultType.UPDATED;
                }
            }
        }

        // Racing selections are refreshed even when the event was found in no league. Events that
        // are not in the racing map leave it untouched.
        MarqueeWidgetData.updateSelectionsMap(mRacesEventsSelectionsMap, event);

        return updated;
    }

    @Override
    public void merge(@Nonnull IClientContext context, @Nonnull List<HomeWidgetData> cacheData, CollectionUtils.Predicate<Event> unrecognizedEventRule) {
        super.merge(context, cacheData, unrecognizedEventRule);

        // Looks up the cached widget with type COUPONS and the same id. The base merge has already
        // merged the inherited event list from the same cache.
        CouponWidgetData updateCouponData = (CouponWidgetData) CollectionUtils.findItem(cacheData, item -> item.getType() == Type.COUPONS && item.id.equals(id));
        if (updateCouponData == null) {
            return;
        }

        // The cached widget's personalization state takes over, so a personalization that was
        // already applied is not repeated.
        isPersonalizationApplied = updateCouponData.isPersonalizationApplied;

        // Replace our events with the matching events of the cached data
        for (Map.Entry<Coupon, LeaguesData> ourCouponData : coupons.entrySet()) {
            // Coupons missing from the cached widget keep their own events.
            LeaguesData updateLeaguesData = updateCouponData.coupons.get(ourCouponData.getKey());

            if (updateLeaguesData == null) {
                continue;
            }

            for (LeagueData ourLeagueData : ourCouponData.getValue().getData().values()) {
                for (LeagueData updateLeagueData : updateLeaguesData.getData().values()) {
                    // For each of our events, every league of the cached coupon is searched for an
                    // event with the same id that also passes unrecognizedEventRule. A match is
                    // passed with our event to EventUtils.updateEvent and then replaces our event
                    // in the list. The index is copied into a local that never changes so the
                    // lambdas can capture it.
                    for (int i = 0; i < ourLeagueData.getLeagueEvents().size(); i++) {
                        int index = i;
                        CollectionUtils.doIfFound(updateLeagueData.getLeagueEvents(), (Event event) -> {
                            return event.getId().equals(ourLeagueData.getLeagueEvents().get(index).getId()) && unrecognizedEventRule.test(event);
                        }, event -> {
                            EventUtils.updateEvent(context, event, ourLeagueData.getLeagueEvents().get(index));
                            ourLeagueData.getLeagueEvents().set(index, event);
                        });
                    }
                }
            }
        }

        // The cached selection is adopted only when the cached widget had no default coupon or the
        // same one, and only if that coupon id exists among ours. For example, a cached default X
        // against our default Y leaves our selection alone.
        boolean isWidgetIdEquals = updateCouponData.defaultCouponId == null || updateCouponData.defaultCouponId.equals(defaultCouponId);
        for (Map.Entry<Coupon, LeaguesData> ourCouponData : coupons.entrySet()) {
            Coupon updateCoupon = ourCouponData.getKey();

            if (isWidgetIdEquals && updateCoupon.getId().equals(updateCouponData.selectedCouponId)) {
                selectedCouponId = updateCouponData.selectedCouponId;
            }

            LeaguesData ourCouponLeaguesData = ourCouponData.getValue();
            // Each coupon's leagues become the result of updating the cached data with ours. put
            // uses a key that is already in the map, so no entry is added while iterating.
            LeaguesData updateCouponLeaguesData = updateCouponData.coupons.get(updateCoupon);

            if (updateCouponLeaguesData != null) {
                coupons.put(updateCoupon, updateCouponLeaguesData.update(ourCouponLeaguesData));
            }
        }

        // A personalised widget coupon that matches the cached selection is adopted even when the
        // default ids differ, and even if that id is not among our coupons.
        PersonalData personalizationData = context.getUserDataManager().getPersonalData();
        if (personalizationData != null && personalizationData.getWidgetCoupon() != null
                && personalizationData.getWidgetCoupon().getId() != null
                && personalizationData.getWidgetCoupon().getId().equals(updateCouponData.selectedCouponId)
        ) {
            selectedCouponId = updateCouponData.selectedCouponId;
        }

    }

    @Override
    public void markEventRemoved(@Nonnull Event event) {
        super.markEventRemoved(event);

        for (LeaguesData couponData : coupons.values()) {
            for (LeagueData leagueData : couponData.getData().values()) {
                CollectionUtils.doIfFound(leagueData.getLeagueEvents(),
                        candidate -> candidate.getId().equals(event.getId()),
                        found -> found.setRemoved(true));
            }
        }

        // A new selection is chosen only when no coupon is selected or the removal has left the
        // shown coupon without alive events.
        Map.Entry<Coupon, LeaguesData> currentCoupon = getCurrentCouponData();

        if (currentCoupon != null && currentCoupon.getValue().hasAliveEvents()) {
            // Our current coupon still not empty
            return;
        }

        // First try to focus on default coupon
        String aliveCouponId = null;
        // The scan stops at the default coupon whether or not it is alive, so a default without
        // alive events falls through to the search below.
        for (Map.Entry<Coupon, LeaguesData> aliveCoupon : coupons.entrySet()) {
            if (!aliveCoupon.getKey().getId().equals(defaultCouponId)) {
                continue;
            }

            if (aliveCoupon.getValue().hasAliveEvents()) {
                aliveCouponId = aliveCoupon.getKey().getId();
            }

            break;
        }

        // Example: with coupons A (the default, no alive events), B and C (both alive) in that
        // order, B is selected.
        if (aliveCouponId == null) {
            // Search for first coupon with alive events
            for (Map.Entry<Coupon, LeaguesData> aliveCoupon : coupons.entrySet()) {
                if (aliveCoupon.getValue().hasAliveEvents()) {
                    aliveCouponId = aliveCoupon.getKey().getId();
                    break;
                }
            }
        }

        // Null when no coupon has alive events. After that, getCouponToShow returns null and
        // getSelectedPosition returns -1.
        selectedCouponId = aliveCouponId;
    }

    /**
     * @return Position of selected tab in coupons map, and -1 if selected coupon is not found.
     */
    public int getSelectedPosition() {
        // Counts positions in map iteration order. With keys P, A, B and A selected, the result is
        // 1.
        int position = 0;
        for (Coupon coupon : coupons.keySet()) {
            if (coupon.getId().equals(selectedCouponId)) {
                return position;
            }

            position++;
        }

        return -1;
    }

    /**
     * Returns map of event id to first market selections, filled only for coupon events of animal racing sports.
     */
    public Map<String, List<Selection>> getRacesSelections() {
        // The live map is returned, so later update calls change what callers hold.
        return mRacesEventsSelectionsMap;
    }

}
