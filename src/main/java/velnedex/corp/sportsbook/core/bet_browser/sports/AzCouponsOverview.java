/*
 * Holds the result of a coupons request: the parsed coupons plus the filter counters and per-tab
 * counts kept by the base overview. The nested Parser collects coupons from the "coupons" array
 * into its own list, maps server count types to tabs, and in createOverview marks a coupons tab
 * according to the request type. The base class always gets an empty LeaguesData, and
 * getCategories returns an empty list, so coupons are read only through getCoupons.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class AzCouponsOverview extends AbstractBetBrowserOverview<SportsBrowserTabs, TabInfo> {

    private final List<Coupon> mCoupons;

    /**
     * The base class gets an empty LeaguesData because coupons live in mCoupons.
     */
    private AzCouponsOverview(BetBrowserModel.DataDescription description, List<Coupon> coupons, Map<TimeFilter, Integer> filterCounters, Map<SportsBrowserTabs, TabInfo> tabsMap) {
        super(description, new LeaguesData(Collections.emptyList()), filterCounters, tabsMap);
        mCoupons = coupons;
    }

    /**
     * Placeholder with empty lists and maps, which AzCouponsPresenter uses when it is given a null
     * overview.
     */
    AzCouponsOverview(BetBrowserModel.DataDescription description) {
        this(description, Collections.<Coupon>emptyList(), Collections.<TimeFilter, Integer>emptyMap(),
                Collections.<SportsBrowserTabs, TabInfo>emptyMap());
    }

    @Override
    public List<Category> getCategories() {
        return Collections.emptyList();
    }

    public List<Coupon> getCoupons() {
        return mCoupons;
    }

    public static class Parser extends AbstractBetBrowserOverview.OverviewParser<AzCouponsOverview, SportsBrowserTabs, TabInfo> {

        /**
         * This list belongs to one Parser instance, so a second response read by the same Parser
         * adds to the first response's coupons.
         */
        private List<Coupon> coupons = new ArrayList<>();

        public Parser(IClientContext context, BetBrowserModel.DataDescription description, JacksonParser.ParseListener parseListener) {
            super(context, description, parseListener);
        }

        @Override
        Map<SportsBrowserTabs, TabInfo> createTabsMap() {
            // Every tab starts at count 0, so a tab the response gives no counter for reads as 0.
            final Map<SportsBrowserTabs, TabInfo> tabsMap = new EnumMap<>(SportsBrowserTabs.class);
            for (SportsBrowserTabs tab : SportsBrowserTabs.values()) {
                tabsMap.put(tab, new TabInfo(0));
            }
            return tabsMap;
        }

        @Override
        LeaguesData parseLeaguesData(JsonParser parser) throws IOException {
            // Reads one Coupon per element until the closing bracket, so the parser must be
            // positioned at the start of the array; the null return is harmless because
            // createOverview ignores its leagues argument.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                Coupon coupon = Coupon.parse(clientContext, parser);
                coupons.add(coupon);
            }
            return null;
        }

        @Override
        AzCouponsOverview createOverview(LeaguesData leaguesData, Map<TimeFilter, Integer> filterCounters, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            // The request type decides which coupons tab is marked, and it is set to 1 whatever
            // the number of coupons: AZ_COUPONS sets AZ_COUPONS and SPORT_OVERVIEW_COUPON sets
            // SPORT_COUPONS. For any other type, whatever the counters set is kept.
            if (description.type == BetBrowserModel.DataDescription.Type.AZ_COUPONS) {
                tabsMap.put(SportsBrowserTabs.AZ_COUPONS, new TabInfo(1));
            } else if (description.type == BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COUPON) {
                tabsMap.put(SportsBrowserTabs.SPORT_COUPONS, new TabInfo(1));
            }
            return new AzCouponsOverview(description, coupons, filterCounters, tabsMap);
        }

        @Override
        void fillCountersMap(@Nonnull String countType, long counterValue, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            // Count types are matched ignoring case. COUPON_AZ_LIST maps to AZ_COUPONS and SPORTS
            // maps to AZ_SPORTS, while the other three map to the tab of the same name. Unknown
            // types leave the map unchanged, and a value set here for a coupons tab can be
            // replaced by createOverview.
            if ("COUPON_AZ_LIST".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.AZ_COUPONS, new TabInfo(counterValue));
            } else if ("SPORTS".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.AZ_SPORTS, new TabInfo(counterValue));
            } else if ("SPORT_OUTRIGHTS".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.SPORT_OUTRIGHTS, new TabInfo(counterValue));
            } else if ("SPORT_SPECIALS".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.SPORT_SPECIALS, new TabInfo(counterValue));
            } else if ("SPORT_COMPETITIONS".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.SPORT_COMPETITIONS, new TabInfo(counterValue));
            }
        }

        @Override
        String getDataNodeName() {
            // Names the JSON node that holds the coupon array.
            return "coupons";
        }
    }
}
