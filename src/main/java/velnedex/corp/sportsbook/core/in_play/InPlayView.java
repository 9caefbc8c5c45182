/*
 * Contract for the in-play screen, a bet content view that also displays event data. It receives
 * event lists and header sport tabs, and reports the first and last fully visible sport filters.
 * It can select a sport with a page description and scroll the header. It also toggles the
 * favourites icon, the league filter and the horse racing item, shows how many leagues are
 * filtered out of the total, and fills the horse racing item with its texts and sport.
 */
package velnedex.corp.sportsbook.core.in_play;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.IBetContentView;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;

import java.util.Collection;
import java.util.List;

public interface InPlayView extends IBetContentView<HeaderTab, HeaderFilter>, IEventDataView {

    void updateEvents(List<ListItemData> eventList, boolean forceOpenEvent, boolean highlighted);

    void updateHeaderSports(Collection<SportsCategoryItemData> sports, String currentSongId, int backupPosition, boolean isFolderView, boolean isCategoryUpdate);

    int findFirstCompletelyVisibleSportFilter();

    int findLastCompletelyVisibleSportFilter();

    void selectSport(String id, BetBrowserModel.PageDescription description);

    void scrollToHeaderItem(int position);

    void setFavouriteHeaderIconVisibility(boolean visible);

    void setLeagueFilterVisibility(boolean visible);

    void setHorseRacingVisibility(boolean visible);

    void setFilteredByLeaguesCount(int checked, int total);

    void updateHorseRacingItem(final String countText, final String headerTitle,
                         final String subHeaderTitle, final String subHeaderAdditionalTitle,
                         final String infoTitle, final Sports category);
}
