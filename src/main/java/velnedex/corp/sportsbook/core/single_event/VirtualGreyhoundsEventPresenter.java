/*
 * Supplies virtual greyhound page presenters, built with the shared client context and any cached
 * event, to the shared virtual animal-racing presenter, and reports the screen opening to
 * tracking. The event id goes to the base constructor.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import javax.annotation.Nullable;

public class VirtualGreyhoundsEventPresenter extends AbstractVirtualAnimalRacingPresenter<SingleEventPagePresenterGreyhoundsVirtual> {

    public VirtualGreyhoundsEventPresenter(IClientContext clientContext, String eventId) {
        super(clientContext, eventId);
    }

    @Override
    protected void trackPerformanceData() {
        // Unlike the horse racing version, this tracking call carries only performance data and no
        // event id.
        TrackDispatcher.IMPL.onOpenVirtualGreyhounds(getTrackPerformanceData());
    }

    @Override
    protected SingleEventPagePresenterGreyhoundsVirtual createPagePresenter(String eventId, @Nullable Event event) {
        return new SingleEventPagePresenterGreyhoundsVirtual(mClientContext, eventId, event);
    }
}
