/*
 * Holds one league's events and its market filters, plus the filter currently selected for it.
 * Both lists start as CopyOnWriteArrayList, so they can be read while another thread adds to them.
 * The event list is never replaced, only added to. The filter list can be swapped for any list
 * through setMarketFilters.
 */
package velnedex.corp.sportsbook.core.bet_browser.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.MarketFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

public class LeagueData {

    /**
     * Never reassigned, so every event list handed out refers to this same list.
     */
    private List<Event> leagueEvents = new CopyOnWriteArrayList<>();
    private List<MarketFilter> marketFilters = new CopyOnWriteArrayList<>();
    /**
     * May be null, and is not checked against marketFilters. LeaguesData keeps it pointing at an
     * entry of the list, or at the first entry as a fallback.
     */
    private MarketFilter selectedMarket;

    public LeagueData() {
    }

    public List<Event> getLeagueEvents() {
        return leagueEvents;
    }

    public List<Event> getAliveLeagueEvents() {
        return EventUtils.getAliveEvents(leagueEvents);
    }

    public void addLeagueEvent(final Event leagueEvent) {
        leagueEvents.add(leagueEvent);
    }

    public List<MarketFilter> getMarketFilters() {
        return marketFilters;
    }

    public void setMarketFilters(List<MarketFilter> marketFilters) {
        this.marketFilters = marketFilters;
    }

    @Nullable
    public MarketFilter getSelectedFilter() {
        return selectedMarket;
    }

    public void setSelectedFilter(@Nullable MarketFilter filter) {
        this.selectedMarket = filter;
    }

    /**
     * Returns the first filter whose id equals the given id, or null. A null id throws
     * NullPointerException.
     */
    @Nullable
    public MarketFilter findMarketFilter(String id) {
        for (MarketFilter filter : marketFilters) {
            if (id.equals(filter.getId())) {
                return filter;
            }
        }

        return null;
    }

    /**
     * Only events count here, so a league that has filters but no events is still empty.
     */
    public boolean isEmpty() {
        return leagueEvents.isEmpty();
    }
}
