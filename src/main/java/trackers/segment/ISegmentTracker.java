/*
 * Declares what a Segment tracker implements: identifying or resetting the user, sending events
 * with Segment Properties (one overload adds an int tracker argument), and logging events or debug
 * text.
 */
package trackers.segment;

import com.segment.analytics.Properties;

import javax.annotation.Nullable;

public interface ISegmentTracker {

    void identify(String memberId);

    void identify(String firsName, String lastName, String userName, String token,@Nullable String memberId);
    void reset();

    void trackEvent(String eventName, Properties properties);
    void trackEvent(String eventName, Properties properties, int tracker);

    void logEvent(String eventName, Properties properties);
    void logDebug(String message);

}
