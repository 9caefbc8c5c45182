/*
 * Common contract for a market group together with the event markets filtered into it.
 * Implementations are comparable with each other and can be iterated over their markets.
 * createInstance picks the implementation: TRICAST and FORECAST groups get
 * RaceCastMarketGroupData, and every other type gets MarketGroupData.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;

/**
 * Low level shared interface for {@link MarketGroup}.
 */
public interface IMarketGroupData extends Comparable<IMarketGroupData>, Iterable<Market> {

    MarketGroup getMarketGroup();

    boolean hasContentToDisplay();

    MarketGroup.Type getType();

    String getTitle();

    void setSelected(boolean selected);

    boolean isSelected();

    void filterMarkets(final Event event);

    void clearMarkets();

    void setSortingOrder(MarketSortOrder order);

    MarketSortOrder getSortingOrder();

    static IMarketGroupData createInstance(MarketGroup marketGroup) {
        // The type is compared by reference, so a null type also takes the MarketGroupData branch.
        if (marketGroup.getType() != MarketGroup.Type.TRICAST && marketGroup.getType() != MarketGroup.Type.FORECAST) {
            return new MarketGroupData(marketGroup);
        }
        return new RaceCastMarketGroupData(marketGroup);
    }
}
