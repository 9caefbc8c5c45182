/*
 * Tracker-side contract: each listener binds to a dispatcher and can report itself disabled, and
 * filterBy picks the enabled listeners of one type from an array.
 */
package velnedex.corp.sportsbook.core.tracker;

import java.util.HashSet;
import java.util.Set;

public interface TrackDispatcherListener {

    static <T> Set<T> filterBy(TrackDispatcherListener[] trackers, Class<T> klass) {
        Set<T> set = new HashSet<>(trackers.length);
        for (TrackDispatcherListener tracker : trackers) {
            // A tracker is kept only if its runtime class is the given type or a subtype of it and
            // it is enabled, which makes the unchecked cast below hold; duplicates collapse in the
            // set.
            if (klass.isAssignableFrom(tracker.getClass()) && tracker.isEnabled()) {
                set.add((T) tracker);
            }
        }
        return set;
    }

    void bind(ITrackDispatcher managersFactory);

    default boolean isEnabled() {
        return true;
    }
}
