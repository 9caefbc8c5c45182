/*
 * Callbacks for user and app actions such as deep links, in-play page updates, single-event view
 * toggles and market group clicks, time filters, first launch, notification opt-in and regulation
 * footer actions. Every method has an empty default, so a tracker overrides only the ones it
 * reports.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.List;

import javax.annotation.Nullable;

public interface ActionEvents {

    default void onDeepLinkAction() {

    }

    default void onInPlayPageUpdate(int eventsCount) {

    }

    default void onSEVMarketGroupClick(Event event, List<MarketGroup> allMarkets, String marketGroupName) {

    }

    default void onToggleSEV(Event event, boolean isSEV, PageType currentPageType) {

    }

    /**
     * eachWayTerms and event are nullable, so implementers must cope with either being absent.
     */
    default void onTimeFilterClick(TimeFilter timeFilter, @Nullable BetBrowserType eachWayTerms, SportsBrowserTabs type, @Nullable Event event) {

    }

    default void onFirstLaunch() {

    }

    default void onNotificationOptionsClick(boolean optedIn) {

    }

    default void onRegulationFooterAction(String action, PageType currentPageType) {

    }
}
