/*
 * Dispatcher side of tracking: trackers register through subscribe, and safetyDispatch runs a
 * piece of tracking work, logging any Exception instead of letting it propagate.
 */
package velnedex.corp.sportsbook.core.tracker;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ITrackDispatcher {

    default void logError(Exception exception) {
        // The logger is named after the implementing class's simple name, so errors show up under
        // the concrete dispatcher.
        Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
        if (exception != null) {
            logger.error(exception.getMessage(), exception);
        } else {
            logger.error("Unknown error");
        }
    }

    /**
     * Only Exception is caught, so Errors still propagate to the caller.
     */
    default void safetyDispatch(@Nonnull Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            logError(e);
        }
    }

    void subscribe(TrackDispatcherListener... trackers);
}
