/*
 * Ties the shared virtual animal racing presenter to horse racing. It reports the page opening
 * through the tracking dispatcher, using performance data from the inherited getter. It builds the
 * horse racing page presenter from the inherited client context, the event id and an event that
 * may be null.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import javax.annotation.Nullable;

/**
 * VirtualHorseRacingEventPresenter controller. Provides behavior for virtual horse racing events page fragment.
 */
public class VirtualHorseRacingEventPresenter extends AbstractVirtualAnimalRacingPresenter<SingleEventPagePresenterHorseRacingVirtual> {

    public VirtualHorseRacingEventPresenter(IClientContext clientContext, String eventId) {
        super(clientContext, eventId);
    }

    @Override
    protected void trackPerformanceData() {
        TrackDispatcher.IMPL.onOpenVirtualHorseRacing(getTrackPerformanceData());
    }

    @Override
    protected SingleEventPagePresenterHorseRacingVirtual createPagePresenter(String eventId, @Nullable Event event) {
        // The event is passed on as given, so the page presenter gets null when no event is loaded
        // yet.
        return new SingleEventPagePresenterHorseRacingVirtual(mClientContext, eventId, event);
    }
}
