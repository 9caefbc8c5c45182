/*
 * Top-level presenter for the horse-racing bet browser. It creates one page presenter per page
 * description, choosing the all-races variant by the data type. It routes taps on race posts,
 * event names and event descriptions to the single-event screen. Its initial load task either runs
 * the existing page presenter's own update or fetches the data straight from the gateway.
 */
package velnedex.corp.sportsbook.core.bet_browser.horse_racing;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.RacingHomeData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import java.util.Collections;
import java.util.List;

public class HorseRacingOverviewPresenter extends AnimalRacingOverviewPresenter<IHorseRacingView, HorseRacingPresenter> {

    public HorseRacingOverviewPresenter(IClientContext clientContext, BetBrowserModel.PageDescription pageDescription) {
        super(clientContext, pageDescription);
    }

    @Override
    protected HorseRacingPresenter createPagePresenter(BetBrowserModel.PageDescription pageDescription,
                                                        AnimalRacingOverview racingOverview) {

        // Only the all-races home type gets the all-races presenter. Every other type gets the
        // plain horse-racing presenter, and both receive this presenter's tracker.
        if (pageDescription.dataDescription.type == BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES) {
            return new HorseRacingAllRacesPresenter(
                    mClientContext,
                    pageDescription,
                    racingOverview,
                    getTrackPerformanceData());
        }
        return new HorseRacingPresenter(
                mClientContext,
                pageDescription,
                racingOverview,
                getTrackPerformanceData());
    }

    public void onRacingPostClicked(Event event, boolean isToday) {
        // Opens the event by its own sport and id, passing null as the third argument and
        // forwarding the today flag.
        runViewAction((IHorseRacingView view) -> view.getNavigation().openRacingSingleEvent(event.getSport(), event.getId(), null, isToday));
    }

    public void onEventNameClicked(Event event) {
        // Name and description taps both open the event as horse racing with the whole event
        // object, unlike the race-post tap.
        runViewAction(view -> view.getNavigation().openRacingSingleEvent(Sports.HorseRacing, event));
    }

    public void onEventDescriptionClicked(Event event) {
        runViewAction(view -> view.getNavigation().openRacingSingleEvent(Sports.HorseRacing, event));
    }

    @Override
    protected AbstractBackgroundTask<AnimalRacingOverview> createInitialTask(BetBrowserModel.DataDescription dataDescription) {
        return new AbstractBackgroundTask<AnimalRacingOverview>(mClientContext) {
            @Override
            protected AnimalRacingOverview requestData() throws Exception {
                // When a page presenter already exists, its update task runs synchronously on this
                // background thread. The overview it leaves behind is returned. If it has no
                // update task, the current overview is returned unchanged.
                if (mDataPresenter != null) {
                    AbstractBackgroundTask updateTask = mDataPresenter.createUpdateTask();
                    if (updateTask != null) updateTask.run();
                    return mDataPresenter.getCurrentOverview();
                } else {
                    // With no page presenter yet, a fresh overview is filled directly from the
                    // gateway.
                    AnimalRacingOverview animalRacingOverview = new AnimalRacingOverview(dataDescription);
                    if (dataDescription.type == BetBrowserModel.DataDescription.Type.ANIMAL_RACING_HOME_ALL_RACES) {
                        AbstractBackgroundTask<List<Event>> task = getClientContext().getGateway()
                                .getAllRaces(Sports.HorseRacing, getTrackPerformanceData());
                        task.run();
                        // A null result from the gateway becomes an empty list, so this path never
                        // stores a null race list.
                        animalRacingOverview.setAllRaces(task.getResult() != null ? task.getResult() : Collections.emptyList());
                    } else {
                        // Any type other than all-races loads racing-home data.
                        RacingHomeData data = getClientContext().getGateway().getRacingHome(Sports.HorseRacing, getTrackPerformanceData());
                        animalRacingOverview.updateRaceData(data);
                    }
                    return animalRacingOverview;
                }
            }

            @Override
            public String getId() {
                // The same id is used whatever the data type, since it is built only from the
                // racing-home tab.
                return AnimalRacingTabs.RACING_HOME + "_overview";
            }
        };
    }
}
