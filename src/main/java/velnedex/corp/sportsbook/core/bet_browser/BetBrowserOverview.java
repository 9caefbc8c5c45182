/*
 * Contract for a loaded bet-browser data set: its description, type, categories, league events,
 * per-tab counts and time filters. isValid and invalidate have defaults, so an implementation that
 * keeps them always reports valid.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;

import java.util.List;

public interface BetBrowserOverview<T extends HeaderTab> {

    default boolean isValid() {
        return true;
    }

    /**
     * The default does nothing, and the default isValid does not change after it.
     */
    default void invalidate() {}

    void setDescription(BetBrowserModel.DataDescription description);

    BetBrowserModel.DataDescription getDescription();

    void clearState();

    BetBrowserType getType();

    List<Category> getCategories();

    LeaguesData getEvents();

    /**
     * Returns a long count for one header tab of type T.
     */
    long countByTab(T tab);

    List<TimeFilter> getAvailableFilters();

}
