/*
 * Declares the view for the market-pinning screen, which receives the markets to list in the order
 * they should be displayed.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.List;

public interface IMarketsPinningView extends ISportsbookNavigationPage {

    //Markets Pinning
    void showMarkets(List<Market> marketIds);

}
