/*
 * A row holding the market filters for a league together with the chosen filter, and the league's
 * id, name and region name. The five-argument constructor reuses the league id as the row id, and
 * the six-argument form lets the caller set the id separately.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.MarketFilter;

import java.util.List;

public class MarketFilterListItem extends ListItemData {
    private final List<MarketFilter> mMarketFilters;
    private final MarketFilter mCurrentMarketFilter;
    private final String mLeagueId;
    private final String mLeagueName;
    private final String mRegionName;

    public MarketFilterListItem(List<MarketFilter> marketFilters,
                                MarketFilter currentMarketFilter,
                                String leagueId,
                                String leagueName,
                                String regionName) {
        // Two filter rows built this way for the same league get the same id, because the league
        // id doubles as the row id.
        this(leagueId, marketFilters, currentMarketFilter, leagueId, leagueName, regionName);
    }

    public MarketFilterListItem(String id,
                                List<MarketFilter> marketFilters,
                                MarketFilter currentMarketFilter,
                                String leagueId,
                                String leagueName,
                                String regionName) {
        super(id);

        // The list is stored as given, so changes the caller later makes to it show through
        // getMarketFilters.
        mMarketFilters = marketFilters;
        mCurrentMarketFilter = currentMarketFilter;
        mLeagueId = leagueId;
        mLeagueName = leagueName;
        mRegionName = regionName;
    }

    @Override
    public Type getType() {
        return Type.MARKET_FILTER;
    }

    public List<MarketFilter> getMarketFilters() {
        return mMarketFilters;
    }

    public MarketFilter getCurrentMarketFilter() {
        return mCurrentMarketFilter;
    }

    public String getLeagueId() {
        return mLeagueId;
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    public String getRegionName() {
        return mRegionName;
    }
}
