package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Competitions page for sports whose competitions are grouped. It keeps AzCompetitionPresenter's
 * list building but fetches through the grouped-competitions gateway call and refreshes at the
 * grouped-leagues interval. It offers no time filters and creates none.
 */
public class AzGroupedCompetitionsPresenter extends AzCompetitionPresenter {

    AzGroupedCompetitionsPresenter(IClientContext context, BetBrowserModel.PageDescription description, AzCompetitionOverview overview) {
        super(context, description, overview);
    }

    @Override
    protected AbstractBackgroundTask<AzCompetitionOverview> createUpdateTask() {
        return mClientContext.getGateway().getAzGroupedCompetitions(mCurrentDescription.dataDescription, getTrackPerformanceData())
                .setListener(this);
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(AzCompetitionOverview overview) {
        // No time filters are offered, whatever the overview's counters hold.
        return Collections.emptyList();
    }

    @Override
    protected long getUpdateInterval() {
        // Returns the grouped-leagues refresh interval instead of the inherited one.
        return PeriodicTasks.UPDATE_GROUPED_LEAGUES_INTERVAL;
    }

    @Override
    protected void createFilters(@Nonnull ISportsBrowserView view) {

    }
}
