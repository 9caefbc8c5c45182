/*
 * Holds the data for a sport browser page: categories, events grouped by league, coupons and
 * coupon events, outright and specials categories and events, time filters, and a browser type.
 * Builder fills empty defaults, blanks all coupon data when the coupons feature toggle is off, and
 * derives the type last. The two-argument constructor merges a fresh overview into an earlier one.
 * League and coupon events are merged through LeaguesData.update on the earlier data, while every
 * other field is taken from the fresh overview. The tab counts read these groups, and clearState
 * resets the two LeaguesData groups.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;

import java.util.Collections;
import java.util.List;

public class SportsBrowserOverview implements BetBrowserOverview<SportsBrowserTabs> {

    private final BetBrowserModel.DataDescription mDescription;
    private List<Category> mCategories;
    private LeaguesData mEvents;
    private List<TimeFilter> mAvailableFilters;
    private List<TimeFilter> mAvailableCouponFilters;
    private List<Coupon> mCoupons;
    private LeaguesData mCouponEvents;
    private List<Category> mOutrightCategories;
    private List<Category> mSpecialsCategories;
    private List<Event> mOutrightEvents;
    private List<Event> mSpecialsEvents;
    /**
     * Fixed once, either from Builder.defineType or copied from the fresh overview during a merge.
     */
    private final BetBrowserType mType;

    private SportsBrowserOverview(Builder builder) {
        mDescription = builder.description;
        mCategories = builder.categories;
        mEvents = builder.events;
        mAvailableFilters = builder.availableFilters;
        mAvailableCouponFilters = builder.availableCouponFilters;
        mCoupons = builder.coupons;
        mCouponEvents = builder.couponEvents;
        mOutrightCategories = builder.outrightCategories;
        mSpecialsCategories = builder.specialCategories;
        mOutrightEvents = builder.outrightEvents;
        mSpecialsEvents = builder.specialsEvents;
        mType = builder.betBrowserType;
    }

    /**
     * Both overviews must hold non-null events and coupon events; Builder.build guarantees that.
     */
    public SportsBrowserOverview(SportsBrowserOverview browserTypeOverview, SportsBrowserOverview updateData) {
        LeaguesData prevEventData = browserTypeOverview.getEvents();
        LeaguesData nextEventData = updateData.getEvents();
        // The previous and next data are compared before any field is replaced, so both versions
        // are still intact at this point.
        BetBrowserModel.checkLeaguesDataEventChanges(prevEventData, nextEventData);
        LeaguesData prevCouponEventData = browserTypeOverview.getCouponEvents();
        LeaguesData nextCouponEventData = updateData.getCouponEvents();
        BetBrowserModel.checkLeaguesDataEventChanges(prevCouponEventData, nextCouponEventData);

        List<Event> prevOutrightEvents = browserTypeOverview.getOutrightEvents();
        List<Event> nextOutrightEvents = updateData.getOutrightEvents();
        BetBrowserModel.checkEventListChanges(prevOutrightEvents, nextOutrightEvents);

        List<Event> prevSpecialsEvents = browserTypeOverview.getSpecialsEvents();
        List<Event> nextSpecialsEvents = updateData.getSpecialsEvents();
        BetBrowserModel.checkEventListChanges(prevSpecialsEvents, nextSpecialsEvents);

        mDescription = updateData.mDescription;
        mCategories = updateData.getCategories();
        // League events are merged into the earlier LeaguesData and the result is stored, rather
        // than replaced outright.
        mEvents = browserTypeOverview.mEvents.update(updateData.getEvents());
        mAvailableFilters = updateData.getAvailableTimeFilters();
        mAvailableCouponFilters = updateData.getAvailableCouponFilters();
        mCoupons = updateData.getCoupons();
        mCouponEvents = browserTypeOverview.mCouponEvents.update(updateData.getCouponEvents());
        mOutrightCategories = updateData.getOutrightCategories();
        mSpecialsCategories = updateData.getSpecialsCategories();
        // Outright and specials events are taken from the fresh overview without merging, after
        // the change checks above.
        mOutrightEvents = updateData.getOutrightEvents();
        mSpecialsEvents = updateData.getSpecialsEvents();
        mType = updateData.getType();
    }

    @Override
    public void clearState() {
        mEvents.clearState();
        mCouponEvents.clearState();
    }

    @Override
    public BetBrowserModel.DataDescription getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(BetBrowserModel.DataDescription description) {
    }

    @Override
    public BetBrowserType getType() {
        return mType;
    }

    public void setCategories(List<Category> categories) {
        mCategories = categories;
    }

    public void setOutrightCategories(List<Category> categories) {
        mOutrightCategories = categories;
    }

    @Override
    public List<Category> getCategories() {
        return mCategories;
    }

    public List<TimeFilter> getAvailableTimeFilters() {
        return mAvailableFilters;
    }

    public List<TimeFilter> getAvailableCouponFilters() {
        return mAvailableCouponFilters;
    }

    @Override
    public LeaguesData getEvents() {
        return mEvents;
    }

    /**
     * Returns the same list as getAvailableTimeFilters.
     */
    @Override
    public List<TimeFilter> getAvailableFilters() {
        return mAvailableFilters;
    }

    @Override
    public long countByTab(SportsBrowserTabs tab) {
        int size = 0;
        switch (tab) {
            // Matches and competitions both count the league-grouped events, so they always report
            // the same number.
            case MEV_MATCHES:
            case SPORT_COMPETITIONS:
                size = mEvents.getEventsCount();
                break;
            case SPORT_COUPONS:
                size = mCouponEvents.getEventsCount();
                break;
            case SPORT_OUTRIGHTS:
                size = mOutrightEvents.size();
                break;
            case SPORT_SPECIALS:
                size = mSpecialsEvents.size();
                break;
            case AZ_SPORTS:
                size = 1;
                break;
        }
        return size;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.mCoupons = coupons;
    }

    public List<Coupon> getCoupons() {
        return mCoupons;
    }

    public List<Category> getOutrightCategories() {
        return mOutrightCategories;
    }

    public List<Category> getSpecialsCategories() {
        return mSpecialsCategories;
    }

    public List<Event> getOutrightEvents() {
        return mOutrightEvents;
    }

    public List<Event> getSpecialsEvents() {
        return mSpecialsEvents;
    }

    public LeaguesData getCouponEvents() {
        return mCouponEvents;
    }

    /**
     * id, time filter and type are fixed in the constructor. The list fields start as empty lists,
     * so build and defineType can test them without null checks when their setters are not called.
     */
    public static class Builder {
        private final String id;
        private String sportId;
        private String name;
        private final TimeFilter timeFilter;
        private final BetBrowserModel.DataDescription.Type type;
        private List<Category> categories = Collections.emptyList();
        private LeaguesData events;
        private List<TimeFilter> availableFilters = Collections.emptyList();
        private List<TimeFilter> availableCouponFilters = Collections.emptyList();
        private List<Coupon> coupons = Collections.emptyList();
        private LeaguesData couponEvents;
        private List<Category> outrightCategories = Collections.emptyList();
        private List<Category> specialCategories = Collections.emptyList();
        private List<Event> outrightEvents = Collections.emptyList();
        private List<Event> specialsEvents = Collections.emptyList();
        private BetBrowserType betBrowserType;
        private BetBrowserModel.DataDescription description;

        private final boolean mFirstAvailableTimeFilter;

        public Builder(String id, TimeFilter timeFilter, BetBrowserModel.DataDescription.Type type,
                       boolean firstAvailableTimeFilter) {
            this.id = id;
            this.timeFilter = timeFilter;
            this.type = type;
            mFirstAvailableTimeFilter = firstAvailableTimeFilter;
        }

        public Builder(String id, TimeFilter timeFilter, BetBrowserModel.DataDescription.Type type) {
            // Defaults the first-available-time-filter flag to false.
            this(id, timeFilter, type, false);
        }

        public void setName(String title) {
            this.name = title;
        }

        public void setSportId(String sportId) {
            this.sportId = sportId;
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }

        public void setEventsData(List<EventsData> dataList) {
            this.events = new LeaguesData(dataList);
        }

        public void setAvailableFilters(List<TimeFilter> filters) {
            this.availableFilters = filters;
        }

        public void setAvailableCouponFilters(List<TimeFilter> filters) {
            this.availableCouponFilters = filters;
        }

        public void setCoupons(List<Coupon> coupons) {
            this.coupons = coupons;
            // Coupon events are derived only when there is exactly one coupon that carries events
            // data. With two coupons, couponEvents is left unset and build replaces it with an
            // empty LeaguesData.
            if (coupons.size() == 1 && coupons.get(0).getEventsData() != null) {
                couponEvents = new LeaguesData(coupons.get(0).getEventsData());
            }
        }

        public void setOutrightCategories(List<Category> categories) {
            this.outrightCategories = categories;
        }

        public void setSpecialCategories(List<Category> specialCategories) {
            this.specialCategories = specialCategories;
        }

        public void setOutrightEvents(List<Event> outrightEvents) {
            this.outrightEvents = outrightEvents;
        }

        public void setSpecialsEvents(List<Event> specialsEvents) {
            this.specialsEvents = specialsEvents;
        }

        public SportsBrowserOverview build() {
            // The description is created here, so setName and setSportId only take effect if
            // called before build.
            description = new BetBrowserModel.DataDescription(id,
                    name,
                    sportId,
                    timeFilter,
                    type,
                    mFirstAvailableTimeFilter);

            // Ensures events are never null, which countByTab, clearState and the merge
            // constructor rely on.
            if (events == null) {
                events = new LeaguesData(Collections.emptyList());
            }

            if (couponEvents == null) {
                couponEvents = new LeaguesData(Collections.emptyList());
            }

            // When the coupons toggle is off, any coupons, coupon events and coupon filters set
            // earlier are discarded. This runs after the null defaults and still leaves
            // couponEvents non-null.
            if (!ClientContext.getInstance().getAppConfigManager().getAppConfig().featureToggles.coupons) {
                coupons = Collections.emptyList();
                couponEvents = new LeaguesData(Collections.emptyList());
                availableCouponFilters = Collections.emptyList();
            }

            // The type is derived after the toggle step, so disabled coupons cannot make a page
            // count as an overview.
            betBrowserType = defineType();

            return new SportsBrowserOverview(this);
        }

        /**
         * Checks run in a fixed order and the first match wins. For example, id "0" gives
         * AZ_SPORTS even when events exist, and a page whose only data is outright or specials
         * events gives MEV. When everything is empty, the result is SPORT_OVERVIEW.
         */
        private BetBrowserType defineType() {
            switch (description.type) {
                case COUPON_EVENTS:
                    return BetBrowserType.COUPON_OVERVIEW;
                case OUTRIGHT_SELECTIONS:
                    // Outright selections for an animal racing sport get the horse racing type;
                    // all other sports get the plain outright type.
                    if (description.sport.isAnimalRacing) {
                        return BetBrowserType.HORSE_RACING_OUTRIGHT_SELECTIONS;
                    }
                    return BetBrowserType.OUTRIGHT_SELECTIONS;
                case SPECIALS_SELECTIONS:
                    return BetBrowserType.SPECIALS_SELECTIONS;

                default:
                    break;
            }

            if ("0".equals(description.mId)) {
                return BetBrowserType.AZ_SPORTS;
            }

            if (events.getEventsCount() > 0) {
                return BetBrowserType.MEV;
            }

            if (!categories.isEmpty() || !coupons.isEmpty()) {
                return BetBrowserType.SPORT_OVERVIEW;
            }

            if (!outrightCategories.isEmpty()) {
                return BetBrowserType.SPORT_OVERVIEW;
            }

            if (!outrightEvents.isEmpty()
                    || !specialsEvents.isEmpty()) {
                return BetBrowserType.MEV;
            }

            return BetBrowserType.SPORT_OVERVIEW;
        }
    }
}
