/*
 * Declares a popup whose selectable items are MarketSortOrder values.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.bean.MarketSortOrder;

public interface IMarketSortOrderPopup extends IPopup<MarketSortOrder> {
}
