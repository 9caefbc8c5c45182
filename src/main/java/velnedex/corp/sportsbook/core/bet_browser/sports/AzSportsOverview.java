/*
 * Holds the A–Z sports data: sport categories and quick links parsed from a JSON response, plus
 * time filter counts and per-tab counters kept by the base class. The base OverviewParser calls
 * Parser's hooks as it reads. Sports come from the "sports" data node and quick links from a
 * "quickLinks" field. Counters go into a map pre-seeded with zero for every tab, and
 * createOverview then packs everything into one instance. The league data is always an empty
 * LeaguesData.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.QuickLink;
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

public class AzSportsOverview extends AbstractBetBrowserOverview<SportsBrowserTabs, TabInfo> {
    public static class Parser extends AbstractBetBrowserOverview.OverviewParser<AzSportsOverview, SportsBrowserTabs, TabInfo> {
        /**
         * These lists fill up across parse callbacks, so each Parser instance holds the state of
         * one response.
         */
        private List<Category> sports = new ArrayList<>();
        private List<QuickLink> quickLinks = new ArrayList<>();

        public Parser(IClientContext clientContext, BetBrowserModel.DataDescription description, JacksonParser.ParseListener parseListener) {
            super(clientContext, description, parseListener);
        }

        @Override
        Map<SportsBrowserTabs, TabInfo> createTabsMap() {
            Map<SportsBrowserTabs, TabInfo> tabInfoMap = new EnumMap<>(SportsBrowserTabs.class);
            // Every tab starts at zero, so tabs missing from the response still have an entry.
            for (SportsBrowserTabs tabInfo : SportsBrowserTabs.values()) {
                tabInfoMap.put(tabInfo, new TabInfo(0L));
            }

            return tabInfoMap;
        }

        @Override
        LeaguesData parseLeaguesData(JsonParser parser) throws IOException {
            // Reads sport objects until the array closes. It returns null because sports are kept
            // in the list rather than as league data.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                Category sport = Category.parse(clientContext, parser);
                sports.add(sport);
            }
            return null;
        }

        @Override
        boolean parseNode(String fieldName, JsonParser parser) throws IOException {
            // Only "quickLinks" is consumed here; returning false leaves every other field to the
            // base parser. Links that parse to null are dropped.
            if ("quickLinks".equals(fieldName)) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    QuickLink quickLink = QuickLink.parse(parser);
                    if (quickLink != null) {
                        quickLinks.add(quickLink);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        AzSportsOverview createOverview(LeaguesData leaguesData, Map<TimeFilter, Integer> filtersMap, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            // The sports count is replaced by the number of parsed sports, overriding any "SPORTS"
            // counter; for example, 12 parsed sports with a counter of 15 leaves the tab at 12.
            tabsMap.put(SportsBrowserTabs.AZ_SPORTS, new TabInfo(sports.size()));
            return new AzSportsOverview(description, sports, quickLinks, filtersMap, tabsMap);
        }

        @Override
        void fillCountersMap(@Nonnull String name, long count, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            // Counter names are compared ignoring case; other names are ignored, so those tabs
            // keep their zero.
            if ("COUPON_AZ_LIST".equalsIgnoreCase(name)) {
                tabsMap.put(SportsBrowserTabs.AZ_COUPONS, new TabInfo(count));
            } else if ("SPORTS".equalsIgnoreCase(name)) {
                tabsMap.put(SportsBrowserTabs.AZ_SPORTS, new TabInfo(count));
            }
        }

        @Override
        String getDataNodeName() {
            return "sports";
        }
    }

    private final List<Category> mCategories;
    private final List<QuickLink> mQuickLinks;

    private AzSportsOverview(BetBrowserModel.DataDescription description, List<Category> sports, List<QuickLink> quickLinks, Map<TimeFilter, Integer> filterMap, Map<SportsBrowserTabs, TabInfo> tabsCount) {
        super(description, new LeaguesData(Collections.emptyList()), filterMap, tabsCount);
        this.mCategories = sports;
        this.mQuickLinks = quickLinks;
    }

    AzSportsOverview(BetBrowserModel.DataDescription description) {
        // Builds an empty placeholder with no sports, links, filters or tab counts.
        this(description, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap(), Collections.emptyMap());
    }

    @Override
    public List<Category> getCategories() {
        return mCategories;
    }

    List<QuickLink> getQuickLinks() {
        return mQuickLinks;
    }

}
