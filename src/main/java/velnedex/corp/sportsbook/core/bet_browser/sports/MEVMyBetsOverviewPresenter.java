/*
 * Presenter for the My bets overview card. It always creates a MEVMyBetsPresenter for the current
 * page description and shares its event callbacks handler. The requested tab and overview are
 * ignored, and it never switches tabs.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;

import javax.annotation.Nullable;

/**
 * Special card for the My bets item.
 */

public class MEVMyBetsOverviewPresenter extends MEVOverviewPresenter {
    public MEVMyBetsOverviewPresenter(IClientContext context, BetBrowserModel.PageDescription pageDescription) {
        super(context, pageDescription);
    }

    @Override
    SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tabs, @Nullable BetBrowserOverview overview) {
        // The nested presenter is given a null overview.
        return new MEVMyBetsPresenter(mClientContext, getCurrentPageDescription(), null, getEventCallbacksHandler());
    }

    @Override
    public boolean shouldSwitchToAnotherTab(BetBrowserOverview betBrowserOverview) {
        return false;
    }
}
