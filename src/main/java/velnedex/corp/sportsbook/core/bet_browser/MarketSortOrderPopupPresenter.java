/*
 * Presents a popup of MarketSortOrder choices, handing the orders and the current one unsorted to
 * PopupPresenter, so the first bind shows them in array order.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;

public class MarketSortOrderPopupPresenter extends PopupPresenter<IMarketSortOrderPopup, MarketSortOrder> {
    public MarketSortOrderPopupPresenter(IClientContext clientContext, MarketSortOrder[] sortOrders, MarketSortOrder currentSortOrder) {
        super(clientContext, sortOrders, currentSortOrder);
    }
}
