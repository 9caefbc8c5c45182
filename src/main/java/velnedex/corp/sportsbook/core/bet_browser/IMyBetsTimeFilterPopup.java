/*
 * Declares a popup whose selectable items are MyBetsTimeFilter values.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;

public interface IMyBetsTimeFilterPopup extends IPopup<MyBetsTimeFilter> {
}
