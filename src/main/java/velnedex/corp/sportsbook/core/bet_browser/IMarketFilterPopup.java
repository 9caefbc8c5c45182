/*
 * Declares a popup whose selectable items are MarketFilter values.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.bean.MarketFilter;

public interface IMarketFilterPopup extends IPopup<MarketFilter> {
}
