/*
 * MEV presenter for My bets whose default tab comes from the page description and whose list adds
 * league headers.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;

/**
 * MEV presenter for the My bets item.
 */

public class MEVMyBetsPresenter extends MEVPresenter {
    MEVMyBetsPresenter(IClientContext context, BetBrowserModel.PageDescription mDescription, MEVOverview overview, EventItemCallbacksHandler callbacksHandler) {
        super(context, mDescription, overview, callbacksHandler);
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        // requiredTab must hold a SportsBrowserTabs value, or this cast fails.
        return (SportsBrowserTabs) getCurrentPageDescription().requiredTab;
    }

    @Override
    protected boolean addLeagueHeaders() {
        return true;
    }
}
