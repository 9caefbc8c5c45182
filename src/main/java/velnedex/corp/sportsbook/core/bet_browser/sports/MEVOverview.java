/*
 * Holds the leagues, date tabs and tab counters of a multiple-event view. Parser reads the
 * "events" data node: the "categories" array becomes one EventsData per category, all sharing the
 * full market filter list. Counters named matches, outrights or specials fill their tabs, and
 * every other tab stays at 0. When the description lacks a sport id or name, one is rebuilt from a
 * league category. The constructor then overwrites the tab for the description's own type with the
 * total event count of the leagues.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Represents Multiple event view overview i.e. counts of tabs.
 */
public class MEVOverview extends AbstractBetBrowserOverview<SportsBrowserTabs, TabInfo> {

    /**
     * Empty overview: no leagues and no date counts, so the description's own tab gets the count
     * of the empty league data.
     */
    MEVOverview(BetBrowserModel.DataDescription description) {
        this(description, new LeaguesData(Collections.emptyList()), new EnumMap<>(TimeFilter.class), new EnumMap<>(SportsBrowserTabs.class));
    }

    private MEVOverview(BetBrowserModel.DataDescription description, LeaguesData allLeaguesData,
                        Map<TimeFilter, Integer> availableDateTabs,
                        Map<SportsBrowserTabs, TabInfo> availableTabs) {

        super(description, allLeaguesData, availableDateTabs, availableTabs);
        // This count replaces any parsed counter for the description's type. For example, an
        // MEV_OUTRIGHTS description whose leagues hold 12 events gets an outrights tab of 12.
        // Other types leave the map unchanged.
        TabInfo tabInfo = new TabInfo(allLeaguesData.getEventsCount());
        switch (description.type) {
            case MEV_MATCHES:
                availableTabs.put(SportsBrowserTabs.MEV_MATCHES, tabInfo);
                break;
            case MEV_OUTRIGHTS:
                availableTabs.put(SportsBrowserTabs.MEV_OUTRIGHTS, tabInfo);
                break;
            case MEV_SPECIALS:
                availableTabs.put(SportsBrowserTabs.MEV_SPECIALS, tabInfo);
                break;
        }
    }

    @Override
    public List<Category> getCategories() {
        // Categories are never exposed through this overview.
        return Collections.emptyList();
    }

    @Override
    public List<TimeFilter> getAvailableFilters() {
        // Time filters come from the superclass for every type except specials and outrights,
        // which get none.
        if (getDescription().type != BetBrowserModel.DataDescription.Type.MEV_SPECIALS && getDescription().type != BetBrowserModel.DataDescription.Type.MEV_OUTRIGHTS) {
           return super.getAvailableFilters();
        }
        return Collections.emptyList();
    }

    public static class Parser extends AbstractBetBrowserOverview.OverviewParser<MEVOverview, SportsBrowserTabs, TabInfo> {

        /**
         * Starts as the given description and may be replaced while parsing; the created overview
         * uses whichever is current.
         */
        private BetBrowserModel.DataDescription descriptionEdited;

        public Parser(IClientContext context, BetBrowserModel.DataDescription dataDescription, JacksonParser.ParseListener errorListener) {
            super(context, dataDescription, errorListener);
            this.descriptionEdited = dataDescription;
        }

        @Override
        Map<SportsBrowserTabs, TabInfo> createTabsMap() {
            // Every tab starts at 0, so a tab without a counter in the response still has an
            // entry.
            Map<SportsBrowserTabs, TabInfo> availableTabs =  new EnumMap<>(SportsBrowserTabs.class);
            for ( SportsBrowserTabs sportsBrowserTabs : SportsBrowserTabs.values() ) {
                availableTabs.put(sportsBrowserTabs, new TabInfo(0));
            }

            return availableTabs;
        }

        @Override
        LeaguesData parseLeaguesData(JsonParser jp) throws IOException {
            List<MarketFilter> marketFilters = new ArrayList<>();
            List<Category> leagues = null;

            // Reads field name/value pairs until the object ends, moving to each value before
            // handling it.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                jp.nextToken();

                if ("categories".equalsIgnoreCase(name)) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        // The list is created only on the first element, so an absent or empty
                        // array both give empty league data.
                        if (leagues == null) {
                            leagues = new ArrayList<>();
                        }
                        leagues.add(Category.parse(clientContext, jp));
                    }
                } else if ("marketFilters".equalsIgnoreCase(name)) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        marketFilters.add(MarketFilter.parse(jp));
                    }
                } else {
                    // Unknown fields are skipped together with any nested content.
                    jp.skipChildren();
                }
            }

            List<EventsData> leaguesData = new ArrayList<>();
            if (leagues != null) {
                for (Category league : leagues) {
                    EventsData eventsData = new EventsData();
                    eventsData.setEvents(league.getEvents());
                    eventsData.setFilters(marketFilters);
                    leaguesData.add(eventsData);
                }

                // If the sport id or name is missing, a new description is built from a LEAGUE
                // category's name and sport id. Every other field is copied from the original
                // description.
                if (descriptionEdited.sportId == null || descriptionEdited.mName == null) {
                    CollectionUtils.doIfFoundOnce(leagues, c -> c.getType() == Category.Type.LEAGUE, c -> {
                        descriptionEdited = new BetBrowserModel.DataDescription(description.mId, c.getName(), c.getSportId(), description.timeFilter,
                                description.type, description.firstAvailableTimeFilter );
                    });
                }
            }

            return new LeaguesData(leaguesData);
        }

        @Override
        MEVOverview createOverview(LeaguesData allLeaguesData, Map<TimeFilter, Integer> availableDateTabs, Map<SportsBrowserTabs, TabInfo> availableTabs) {
            return new MEVOverview(descriptionEdited, allLeaguesData, availableDateTabs, availableTabs);
        }

        @Override
        void fillCountersMap(@Nonnull String tabId, long counter, Map<SportsBrowserTabs, TabInfo> counters) {
            // Tab ids match case-insensitively; unknown ids are ignored and leave that tab at 0.
            if ("matches".equalsIgnoreCase(tabId) ) {
                counters.put(SportsBrowserTabs.MEV_MATCHES,  new TabInfo(counter));
            } else if ("outrights".equalsIgnoreCase(tabId) ) {
                TabInfo tab = new TabInfo(counter);
                counters.put(SportsBrowserTabs.MEV_OUTRIGHTS, tab);
            } else if ("specials".equalsIgnoreCase(tabId) ) {
                counters.put(SportsBrowserTabs.MEV_SPECIALS,  new TabInfo(counter));
            }
        }

        @Nonnull
        @Override
        protected String getDataNodeName() {
            return "events";
        }
    }
}
