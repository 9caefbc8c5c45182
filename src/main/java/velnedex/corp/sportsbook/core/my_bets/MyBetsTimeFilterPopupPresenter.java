/*
 * Binds the generic popup presenter to the time filter popup view with MyBetsTimeFilter items,
 * passing the selectable filters and the current one straight to the superclass constructor.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.IMyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.PopupPresenter;

public class MyBetsTimeFilterPopupPresenter extends PopupPresenter<IMyBetsTimeFilterPopup, MyBetsTimeFilter> {
    public MyBetsTimeFilterPopupPresenter(IClientContext clientContext, MyBetsTimeFilter[] list, MyBetsTimeFilter currentFilter) {
        super(clientContext, list, currentFilter);
    }
}
