/*
 * Base contract for trackers: binding subscribes the tracker to the given dispatcher, implementers
 * must handle client context initialisation, and the first-config hook is optional.
 */
package velnedex.corp.sportsbook.core.tracker;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;

public interface BaseTracker extends TrackDispatcherListener {

    @Override
    default void bind(ITrackDispatcher managersFactory) {
        managersFactory.subscribe(this);
    }

    void onClientContextInitialized(ClientContext context);

    default void onFirstConfig(ClientContext context, AppConfig appConfig) {

    }
}
