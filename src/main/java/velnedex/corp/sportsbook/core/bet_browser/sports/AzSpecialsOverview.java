/*
 * Holds the special-market leagues for one browser page together with a counter per tab, read from
 * a server response. The nested Parser gathers every Category in the data array into its own list,
 * seeds a zero counter for each tab, and then builds the overview. That step sets the specials
 * counter to the number of parsed categories and empties the time filters. The categories live in
 * this class's own list, while the base receives an empty LeaguesData.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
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

public class AzSpecialsOverview extends AbstractBetBrowserOverview<SportsBrowserTabs, TabInfo> {
    /**
     * Parsed top-level categories, returned directly by getCategories.
     */
    private final List<Category> leagues;

    @SuppressWarnings("unchecked")
    private AzSpecialsOverview(
            final BetBrowserModel.DataDescription description,
            final List<Category> leagues,
            final Map<TimeFilter, Integer> availableFilters,
            final Map<SportsBrowserTabs, TabInfo> tabsCounters) {
        // An empty LeaguesData goes to the base; getCategories reads leagues instead.
        super(description, new LeaguesData(Collections.emptyList()), availableFilters, tabsCounters);
        this.leagues = leagues;
    }

    @SuppressWarnings("unchecked")
    AzSpecialsOverview(final BetBrowserModel.DataDescription description) {
        // Empty overview used when a presenter is given none; its Collections maps are
        // unmodifiable.
        this(description, Collections.<Category>emptyList(), Collections.<TimeFilter, Integer>emptyMap(), Collections.<SportsBrowserTabs, TabInfo>emptyMap());
    }

    @Override
    public List<Category> getCategories() {
        return leagues;
    }

    public static class Parser extends OverviewParser<AzSpecialsOverview, SportsBrowserTabs, TabInfo> {
        /**
         * Filled by parseLeaguesData and passed as is to the overview.
         */
        private List<Category> leagues = new ArrayList<>();

        public Parser(IClientContext clientContext, BetBrowserModel.DataDescription description, JacksonParser.ParseListener listener) {
            super(clientContext, description, listener);
        }

        @Override
        Map<SportsBrowserTabs, TabInfo> createTabsMap() {
            // A zero entry for each constant means every tab has a counter even if the response
            // names no counter for it.
            Map<SportsBrowserTabs, TabInfo> result = new EnumMap<>(SportsBrowserTabs.class);

            for (SportsBrowserTabs tab : SportsBrowserTabs.values()) {
                result.put(tab, new TabInfo(0L));
            }

            return result;
        }

        @Override
        LeaguesData parseLeaguesData(JsonParser jp) throws IOException {
            // Reads array elements one by one with Category.parse until the closing bracket; the
            // parser must start on the array opening.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                leagues.add(Category.parse(clientContext, jp));
            }

            // Null because the categories are held in leagues; createOverview does not use its
            // leaguesData argument.
            return null;
        }

        @Override
        AzSpecialsOverview createOverview(LeaguesData leaguesData, Map<TimeFilter, Integer> availableFilters, Map<SportsBrowserTabs, TabInfo> counts) {
            // Overrides any response counter for specials with the parsed count; two categories
            // give TabInfo(2).
            counts.put(SportsBrowserTabs.SPORT_SPECIALS, new TabInfo(leagues.size()));
            // Specials take no time filters; the map is cleared in place, so it must be
            // modifiable.
            availableFilters.clear();

            return new AzSpecialsOverview(this.description, leagues, availableFilters, counts);
        }

        @Override
        void fillCountersMap(@Nonnull String key, long value, Map<SportsBrowserTabs, TabInfo> result) {
            // Case-insensitive matching; COUPON_SPORT_LIST maps to SPORT_COUPONS and unknown keys
            // are skipped, so "Sport_Outrights" with 5 stores TabInfo(5) under SPORT_OUTRIGHTS.
            if ("SPORT_OUTRIGHTS".equalsIgnoreCase(key)) {
                result.put(SportsBrowserTabs.SPORT_OUTRIGHTS, new TabInfo(value));
            } else if ("SPORT_COMPETITIONS".equalsIgnoreCase(key)) {
                result.put(SportsBrowserTabs.SPORT_COMPETITIONS, new TabInfo(value));
            } else if ("SPORT_SPECIALS".equalsIgnoreCase(key)) {
                result.put(SportsBrowserTabs.SPORT_SPECIALS, new TabInfo(value));
            } else if ("COUPON_SPORT_LIST".equalsIgnoreCase(key)) {
                result.put(SportsBrowserTabs.SPORT_COUPONS, new TabInfo(value));
            }
        }

        @Override
        String getDataNodeName() {
            return "competitions";
        }
    }

}
