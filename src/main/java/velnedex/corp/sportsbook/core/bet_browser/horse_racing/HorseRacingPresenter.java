/*
 * Page presenter for the tabbed horse-racing screens. Its update task refreshes data for whichever
 * tab is current, writes it into the shared current overview, and reports back to this presenter
 * as listener. On the racing-home tab, header filters come from the filters the racing-home data
 * marks as available. The summary shows up to three selections.
 */
package velnedex.corp.sportsbook.core.bet_browser.horse_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingPresenter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.RacingHomeData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HorseRacingPresenter extends AnimalRacingPresenter<IHorseRacingView> {

    private final static int MAX_RACING_HOME_SUMMARY_SELECTIONS = 3;

    HorseRacingPresenter(IClientContext clientContext,
                         BetBrowserModel.PageDescription pageDescription,
                         AnimalRacingOverview racingOverview,
                         TrackPerformanceData trackerData) {
        super(clientContext, pageDescription, racingOverview, trackerData);
    }

    /**
     * Returns null when the page has no animal-racing description, so no update can run for such a
     * page.
     */
    @Override
    protected AbstractBackgroundTask createUpdateTask() {
        if (getCurrentPageDescription().getAnimalRacingDescription() != null) {
            return new AbstractBackgroundTask<AnimalRacingOverview>(mClientContext) {

                // Built once when the task is created: only the future-races tab adds its current
                // filter to the id, so updates for different country filters get different ids.
                // Other tabs leave the middle part empty.
                private final String id = mCurrentTab + "_" + (mCurrentTab == AnimalRacingTabs.FUTURE_RACES ?
                        getCurrentFilterForTab(AnimalRacingTabs.FUTURE_RACES, mCurrentOverview) : "") + "_update";

                @Override
                protected AnimalRacingOverview requestData() throws Exception {
                    // The tab is read when the task runs, not when it was created. Any tab not
                    // listed leaves the overview untouched and it is returned as is.
                    switch (mCurrentTab) {
                        case RACING_HOME:
                            RacingHomeData racingHomeData = getClientContext().getGateway()
                                    .getRacingHome(Sports.HorseRacing, getTrackPerformanceData());
                            mCurrentOverview.updateRaceData(racingHomeData);
                            break;
                        case MEETINGS:
                            mCurrentOverview.updateRaceData(getClientContext().getGateway()
                                    .getMeetings(Sports.HorseRacing, getTrackPerformanceData()));
                            break;

                        case FUTURE_RACES:
                            // Expects the future-races filter to be a country filter. The same
                            // filter goes both to the request and to the overview update.
                            AnimalRacingCountryFilter countryFilter =
                                    (AnimalRacingCountryFilter) getCurrentFilterForTab(AnimalRacingTabs.FUTURE_RACES, mCurrentOverview);
                            mCurrentOverview.updateFutureRaces(getClientContext().getGateway()
                                    .getFutureRaces(Sports.HorseRacing, countryFilter, getTrackPerformanceData()), countryFilter);
                            break;
                    }

                    return mCurrentOverview;
                }

                @Override
                public String getId() {
                    return id;
                }
            }.setListener(this);
        }

        return null;
    }

    @Override
    protected List<HeaderFilter> getAvailableHeaderFilters(AnimalRacingOverview overview, AnimalRacingTabs tab) {
       // Keeps only filters mapped to true, in the map's iteration order: {A:true, B:false} gives
       // [A]. This expects the racing-home tab's data to be RacingHomeData. Other tabs use the
       // base rule.
       if (tab == AnimalRacingTabs.RACING_HOME) {
           Map<? extends HeaderFilter, Boolean> available = ((RacingHomeData) overview.getData(tab)).getAvailableFilters(mClientContext);
           List<HeaderFilter> list = new ArrayList<>(2);
           CollectionUtils.iterate(available.entrySet(), v -> {
               if (v.getValue()) {
                list.add(v.getKey());
               }
           });
           return list;
       }
       return super.getAvailableHeaderFilters(overview, tab);
    }

    @Override
    public int getSummarySelectionCount() {
        return MAX_RACING_HOME_SUMMARY_SELECTIONS;
    }
}
