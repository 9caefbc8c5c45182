/*
 * Extends the flag league header with the list of market filters and the one currently chosen, and
 * reports its own row type so the two headers can be told apart. League id, name, country and
 * grouping still come from the parent constructor, which reads the event's first category.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;

import java.util.List;

public class LeagueHeaderMFListItem extends LeagueHeaderFlagListItem {
    private boolean isGroupedSport;
    private final List<MarketFilter> mMarketFilters;
    private final MarketFilter mCurrentMarketFilter;

    public LeagueHeaderMFListItem(Event event, List<MarketFilter> marketFilters, MarketFilter currentMarketFilter) {
        // With no explicit id, the row id is the league category id, the same as the parent's
        // default.
        this(event.getCategories().get(0).getId(), event, marketFilters, currentMarketFilter);
    }

    public LeagueHeaderMFListItem(String id, Event event,
                                  List<MarketFilter> marketFilters, MarketFilter currentMarketFilter) {
        super(id, event);

        mMarketFilters = marketFilters;
        mCurrentMarketFilter = currentMarketFilter;
    }

    @Override
    public Type getType() {
        return Type.LEAGUE_HEADER_FLAG_MF;
    }

    public List<MarketFilter> getMarketFilters() {
        return mMarketFilters;
    }

    public MarketFilter getCurrentMarketFilter() {
        return mCurrentMarketFilter;
    }
}
