/*
 * Presents a popup of MarketFilter choices by passing the filters and the current filter straight
 * to PopupPresenter, which keeps them in the given order.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.MarketFilter;

public class MarketFilterPopupPresenter extends PopupPresenter<IMarketFilterPopup, MarketFilter> {
    public MarketFilterPopupPresenter(IClientContext clientContext, MarketFilter[] marketFilters, MarketFilter currentFilter) {
        super(clientContext, marketFilters, currentFilter);
    }
}
