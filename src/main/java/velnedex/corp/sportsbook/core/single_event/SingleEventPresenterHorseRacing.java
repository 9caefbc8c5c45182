/*
 * Supplies the horse racing parts of the shared animal-racing presenter. These are a gateway task
 * that pulls horse racing single-event data, horse racing page presenters and an open-event
 * tracking call.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingSevPullData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import javax.annotation.Nullable;

public class SingleEventPresenterHorseRacing extends AbstractAnimalRacingSingleEventPresenter<SingleEventPagePresenterHorseRacing> {

    public SingleEventPresenterHorseRacing(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void trackPerformanceData() {
        TrackDispatcher.IMPL.onOpenSevHorseRacing(getTrackPerformanceData(), getCurrentEventId());
    }

    @Override
    AbstractBackgroundTask<AnimalRacingSevPullData> createLoadDataTask(String eventId) {
        // Uses the same gateway call as greyhounds and differs only in the Sports value.
        return mClientContext.getGateway().getAnimalRacingSevDataTask(Sports.HorseRacing, eventId, getTrackPerformanceData());
    }

    @Override
    protected SingleEventPagePresenterHorseRacing createPagePresenter(String eventId, @Nullable Event event) {
        return new SingleEventPagePresenterHorseRacing(mClientContext, eventId, event);
    }
}
