/*
 * Parses the coupon overview JSON into a CouponsOverview. The Parser plugs into OverviewParser by
 * supplying zero-count defaults for every tab, the "coupons" node name, and the mapping from
 * counter names to tabs. It also supplies coupon parsing, which reads an events tree into league
 * data. When the incoming description has no name, the first non-empty coupon name is used for the
 * description passed to the overview. CouponsOverview itself reports no categories.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class CouponsOverview extends AbstractBetBrowserOverview<SportsBrowserTabs, TabInfo> {

    public static class Parser extends AbstractBetBrowserOverview.OverviewParser<CouponsOverview, SportsBrowserTabs, TabInfo> {

        /**
         * Starts as the given description and is replaced during parseCoupons when that
         * description has no name; createOverview uses whichever is current.
         */
        private BetBrowserModel.DataDescription descriptionEdited;

        public Parser(IClientContext clientContext, BetBrowserModel.DataDescription description,
                      JacksonParser.ParseListener parseListener) {
            super(clientContext, description, parseListener);
            this.descriptionEdited = description;
        }

        @Override
        Map<SportsBrowserTabs, TabInfo> createTabsMap() {
            // Every tab starts with a count of zero, so tabs missing from the counters still have
            // an entry.
            EnumMap<SportsBrowserTabs, TabInfo> result = new EnumMap<>(SportsBrowserTabs.class);
            for (SportsBrowserTabs tab : SportsBrowserTabs.values()) {
                result.put(tab, new TabInfo(0));
            }

            return result;
        }

        @Override
        LeaguesData parseLeaguesData(JsonParser parser) throws IOException {
            return new LeaguesData(parseCoupons(parser, clientContext));
        }

        /**
         * Each coupon object in the array is read field by field. The first non-empty "name" is
         * kept, an "eventsTree" found in a later coupon replaces an earlier one, and every other
         * field is skipped whole with skipChildren so nested content cannot desynchronise the
         * loop.
         */
        List<EventsData> parseCoupons(JsonParser parser, IClientContext clientContext) throws IOException {
            Tuple.AB<List<MarketFilter>, List<Category>> eventsTree = null;
            String name = null;

            while (parser.nextToken() != JsonToken.END_ARRAY) {
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    if ("name".equalsIgnoreCase(fieldName) && Strings.isNullOrEmpty(name)) {
                        name = parser.getValueAsString();
                    } else if ("eventsTree".equalsIgnoreCase(fieldName)) {
                        eventsTree = parseEventsTree(parser, clientContext);
                    } else {
                        parser.skipChildren();
                    }
                }
            }

            // Without any events tree the league list is empty rather than null.
            List<EventsData> data = eventsTree != null ? generateEventsData(eventsTree) : Collections.emptyList();

            if (descriptionEdited.mName == null) {
                // Rebuilds the description with the parsed name, keeping the id, time filters and
                // type and passing null as the third argument; if no coupon had a name, the name
                // stays null.
                descriptionEdited = new BetBrowserModel.DataDescription(description.mId, name, null, description.timeFilter, description.type, description.firstAvailableTimeFilter);
            }

            return data;
        }

        @Override
        CouponsOverview createOverview(LeaguesData mevsData, Map<TimeFilter, Integer> timeFilterCounts, Map<SportsBrowserTabs, TabInfo> tabsMap) {
            return new CouponsOverview(descriptionEdited, mevsData, timeFilterCounts, tabsMap);
        }

        @Override
        void fillCountersMap(@Nonnull String countersArrayName, long counter, Map<SportsBrowserTabs, TabInfo> tabsCountMap) {
            // Counter names are matched ignoring case; unknown names add nothing.
            if ("matches".equalsIgnoreCase(countersArrayName)) {
                tabsCountMap.put(SportsBrowserTabs.MEV_MATCHES, new TabInfo(counter));
            } else if ("outrights".equalsIgnoreCase(countersArrayName)) {
                tabsCountMap.put(SportsBrowserTabs.SPORT_OUTRIGHTS, new TabInfo(counter));
            } else if ("specials".equalsIgnoreCase(countersArrayName)) {
                tabsCountMap.put(SportsBrowserTabs.SPORT_SPECIALS, new TabInfo(counter));
            }
        }

        @Override
        String getDataNodeName() {
            return "coupons";
        }
    }

    /**
     * The full constructor is private, so outside this class overviews come from the Parser or
     * from the empty constructor below.
     */
    private CouponsOverview(BetBrowserModel.DataDescription description, LeaguesData leaguesData, Map<TimeFilter, Integer> timeFilterCount, Map<SportsBrowserTabs, TabInfo> tabCount) {
        super(description, leaguesData, timeFilterCount, tabCount);
    }

    CouponsOverview(BetBrowserModel.DataDescription description) {
        // An empty overview with no leagues and empty count maps, used by the presenter when it is
        // created without data.
        this(description, new LeaguesData(Collections.emptyList()), new EnumMap<>(TimeFilter.class), new EnumMap<>(SportsBrowserTabs.class));
    }

    @Override
    public List<Category> getCategories() {
        // Coupons expose no category list.
        return Collections.emptyList();
    }
}
