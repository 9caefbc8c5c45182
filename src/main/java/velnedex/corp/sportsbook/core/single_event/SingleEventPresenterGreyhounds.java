/*
 * Supplies the greyhound parts of the shared animal-racing presenter. These are a gateway task
 * that pulls greyhound single-event data for a given id, and greyhound page presenters built with
 * the shared client context and any cached event.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingSevPullData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import javax.annotation.Nullable;

public class SingleEventPresenterGreyhounds extends AbstractAnimalRacingSingleEventPresenter<SingleEventPagePresenterGreyhounds> {

    public SingleEventPresenterGreyhounds(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    AbstractBackgroundTask<AnimalRacingSevPullData> createLoadDataTask(String eventId) {
        return mClientContext.getGateway().getAnimalRacingSevDataTask(Sports.Greyhounds, eventId, getTrackPerformanceData());
    }

    @Override
    protected void trackPerformanceData() {
    }

    @Override
    protected SingleEventPagePresenterGreyhounds createPagePresenter(String eventId, @Nullable Event event) {
        return new SingleEventPagePresenterGreyhounds(mClientContext, eventId, event);
    }
}
