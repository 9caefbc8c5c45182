/*
 * Holds the result of a competitions request: the parsed league categories and quick links, plus
 * the filter counters and per-tab counts that the base overview keeps. The nested Parser collects
 * leagues from the "competitions" array and links from the "quickLinks" array into its own lists,
 * then createOverview hands those lists to the private constructor. The base class always gets an
 * empty LeaguesData, so callers read leagues through getCategories.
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

public class AzCompetitionOverview extends AbstractBetBrowserOverview<SportsBrowserTabs, TabInfo> {

    /**
     * Top-level categories exactly as parsed; AzCompetitionPresenter shows only the children of
     * the first entry.
     */
    private final List<Category> mLeagues;
    private final List<QuickLink> mQuickLinks;

    private AzCompetitionOverview(BetBrowserModel.DataDescription description, List<Category> leagues,
                                  List<QuickLink> quickLinks, Map<TimeFilter, Integer> filterCounters, Map<SportsBrowserTabs, TabInfo> tabsMap) {
        // The base class gets an empty LeaguesData because the leagues live in mLeagues and are
        // returned by getCategories.
        super(description, new LeaguesData(Collections.emptyList()), filterCounters, tabsMap);
        mLeagues = leagues;
        mQuickLinks = quickLinks;
    }

    /**
     * Placeholder with empty lists and maps, which AzCompetitionPresenter uses when it is given a
     * null overview.
     */
    AzCompetitionOverview(BetBrowserModel.DataDescription description) {
       this(description, Collections.<Category>emptyList(), Collections.<QuickLink>emptyList(), Collections.<TimeFilter, Integer>emptyMap(),
               Collections.<SportsBrowserTabs, TabInfo>emptyMap());
    }

    @Override
    public List<Category> getCategories() {
        return mLeagues;
    }

    List<QuickLink> getQuickLinks() {
        return mQuickLinks;
    }

    public static class Parser extends AbstractBetBrowserOverview.OverviewParser<AzCompetitionOverview, SportsBrowserTabs, TabInfo> {

        /**
         * These lists belong to one Parser instance, so a Parser that reads a second response
         * keeps adding to the first response's entries.
         */
        private List<Category> leagues = new ArrayList<>();
        private List<QuickLink> links = new ArrayList<>();

        public Parser(IClientContext context, BetBrowserModel.DataDescription description, JacksonParser.ParseListener parseListener) {
            super(context, description, parseListener);
        }

        @Override
        Map<SportsBrowserTabs, TabInfo> createTabsMap() {
            // Every tab starts at count 0, so a tab the response gives no counter for reads as 0
            // rather than being absent from the map.
            final Map<SportsBrowserTabs, TabInfo> tabsMap = new EnumMap<>(SportsBrowserTabs.class);
            for (SportsBrowserTabs tab : SportsBrowserTabs.values()) {
                tabsMap.put(tab, new TabInfo(0));
            }
            return tabsMap;
        }

        @Override
        LeaguesData parseLeaguesData(JsonParser parser) throws IOException {
            // Reads one Category per element until the closing bracket, so the parser must be
            // positioned at the start of the array; the null return is harmless because
            // createOverview ignores its leagues argument.
            while (parser.nextToken()!= JsonToken.END_ARRAY) {
                Category league = Category.parse(clientContext, parser);
                leagues.add(league);
            }
            return null;
        }

        @Override
        boolean parseNode(String nodeName, JsonParser parser) throws IOException {
            // Only "quickLinks" is read here; the method consumes that array and returns true, and
            // any other node name returns false without reading anything.
            if ("quickLinks".equals(nodeName)) {
                while (parser.nextToken()!= JsonToken.END_ARRAY) {
                    QuickLink link = QuickLink.parse(parser);
                    // Links for which QuickLink.parse returns null are dropped, so the list holds
                    // only the links that parsed.
                    if (link!=null) {
                        links.add(link);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        AzCompetitionOverview createOverview(LeaguesData leaguesData, Map<TimeFilter, Integer> filterCounters, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            // The competitions count is the number of top-level categories parsed; for example,
            // three parsed leagues give TabInfo(3) in place of the initial 0.
            tabsMap.put(SportsBrowserTabs.SPORT_COMPETITIONS, new TabInfo(leagues.size()));
            return new AzCompetitionOverview(description, leagues, links, filterCounters, tabsMap);
        }

        @Override
        void fillCountersMap(@Nonnull String countType, long counterValue, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            // Count types are matched ignoring case, so "sport_outrights" also sets
            // SPORT_OUTRIGHTS, and COUPON_SPORT_LIST maps to the SPORT_COUPONS tab; any other type
            // leaves the map unchanged.
            if ("SPORT_OUTRIGHTS".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.SPORT_OUTRIGHTS, new TabInfo(counterValue));
            } else if ("SPORT_SPECIALS".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.SPORT_SPECIALS, new TabInfo(counterValue));
            } else if ("COUPON_SPORT_LIST".equalsIgnoreCase(countType)) {
                tabsMap.put(SportsBrowserTabs.SPORT_COUPONS, new TabInfo(counterValue));
            }
        }

        @Override
        String getDataNodeName() {
            // Names the JSON node that holds the competition array.
            return "competitions";
        }
    }
}
