/*
 * Base class for the Segment handlers. It holds the ISegmentTracker and the client context,
 * subscribes itself to a track dispatcher in bind, and forwards identify, track, log and reset
 * calls unchanged to the tracker. Subclasses implement the event interfaces and call these
 * package-private helpers.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.tracker.ITrackDispatcher;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcherListener;

import javax.annotation.Nonnull;

import trackers.segment.ISegmentTracker;

public class BaseSegmentHandler implements TrackDispatcherListener {

    @Nonnull
    private ISegmentTracker mTracker;
    protected IClientContext clientContext;

    /**
     * Package-private, so only classes in this package can call this constructor.
     */
    BaseSegmentHandler(@Nonnull final ISegmentTracker segmentTracker, @Nonnull final IClientContext clientContext) {
        mTracker = segmentTracker;
        this.clientContext = clientContext;
    }

    @Override
    public void bind(final ITrackDispatcher dispatcher) {
        // Registers this handler, so the dispatcher can deliver the events of whichever event
        // interfaces the subclass implements.
        dispatcher.subscribe(this);
    }

    void identify(final String userId) {
        mTracker.identify(userId);
    }

    void identify(final String userId,
                  final String firstName,
                  final String lastName,
                  final String email,
                  @Nonnull final PersonalData personalData) {
        // Of the personal data, only its group is passed to the tracker.
        mTracker.identify(userId, firstName, lastName, email, personalData.getGroup());
    }

    void trackEvent(final String event, final Properties properties) {
        mTracker.trackEvent(event, properties);
    }

    void trackEvent(final String event, final Properties properties, final int priority) {
        mTracker.trackEvent(event, properties, priority);
    }

    void logEvent(final String message, Properties properties) {
        mTracker.logEvent(message, properties);
    }

    /**
     * Subclasses may override this to add a prefix to messages, as the AppsFlyer handler does.
     */
    void logDebug(final String message) {
        mTracker.logDebug(message);
    }

    void reset() {
        mTracker.reset();
    }
}
