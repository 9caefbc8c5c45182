/*
 * Page contract for the league filter screen. It can refresh the whole list or a single filter
 * along with a checked count, enable or disable Apply, and take a listener.
 */
package velnedex.corp.sportsbook.core.in_play;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

import java.util.List;

public interface InPlayLeagueFilterView extends NavigationPage {

    void updateFilters(List<InPlayLeagueFilterPresenter.LeagueFilter> filters);

    void updateFilters(InPlayLeagueFilterPresenter.LeagueFilter filter, int checkedFiltersCount);

    void setApplyButtonEnabled(boolean enabled);

    void setListener(InPlayLeagueFilterPresenter.Listener listener);
}
