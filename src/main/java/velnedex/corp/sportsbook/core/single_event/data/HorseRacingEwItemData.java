/*
 * List row keyed by the market id that holds a market, the sort orders offered for it and the one
 * currently chosen. The market stays fixed for the row's lifetime. updateData swaps the offered
 * orders and the chosen order together, so the row can be refreshed without building a new one.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.data.ListItemData;

import java.util.List;

public class HorseRacingEwItemData extends ListItemData {

    private final Market mMarket;

    private List<MarketSortOrder> mSortOrders;
    private MarketSortOrder mSelectedSortOrder;

    public HorseRacingEwItemData(Market market, List<MarketSortOrder> sortOrders, MarketSortOrder sortOrder) {
        // The id is read from the market, so a null market throws here before any field is set.
        super(market.getId());


        mMarket = market;
        mSortOrders = sortOrders;
        mSelectedSortOrder = sortOrder;
    }

    public Market getMarket() {
        return mMarket;
    }

    public List<MarketSortOrder> getSortOrders() {
        return mSortOrders;
    }

    public MarketSortOrder getSelectedSortOrder() {
        return mSelectedSortOrder;
    }

    /**
     * The chosen order is stored as given and is not checked against the list of offered orders.
     */
    public void updateData(List<MarketSortOrder> sortOrders, MarketSortOrder sortOrder) {
        mSortOrders = sortOrders;
        mSelectedSortOrder = sortOrder;
    }

    @Override
    public Type getType() {
        return Type.HORSE_RACING_EW;
    }

}
