/*
 * Callbacks for navigation: tab selection in several tab sets, opening the web browser, and pages
 * attaching, detaching or being left by the user. Each method has an empty default.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzAbstractPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;

public interface NavigationEvents {

    /**
     * onTabSelected is overloaded by tab type, so the compile-time type of the argument picks the
     * hook; each overload also carries isUserInput.
     */
    default void onTabSelected(FootballStatisticTabs tabs, boolean isUserInput) {

    }

    default void onTabSelected(AnimalRacingTabs tabs, boolean isUserInput) {

    }

    default void onTabSelected(MyBetsTabs tabs, boolean isUserInput) {

    }

    default void onTabSelected(LobbyTabs lobbyTabs, boolean isUserInput) {

    }

    /**
     * The sports-browser overload also receives the presenter and a previous event along with the
     * tab.
     */
    default void onTabSelected(AzAbstractPresenter presenter, SportsBrowserTabs tabs, boolean isUserInput, Event previousEvent) {

    }

    default void onWebBrowserOpened(String url) {

    }

    default void onPageAttached(ISportsbookNavigationPage page) {

    }

    default void onPageDetached(ISportsbookNavigationPage page) {

    }

    default void onUserLeavesPage(ISportsbookNavigationPage page) {

    }
}
