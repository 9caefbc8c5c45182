/*
 * Turns video-stream callbacks from the event widgets into Segment analytics events. Each callback
 * maps its presenter enums to lowercase strings through the private mappers and then hands off to
 * one of three builders, which fill a Properties map and pass it to the inherited trackEvent. The
 * six UI actions all go out as "Stream Action", told apart by an "action" value. Playback start
 * and stop become "Stream Start" and "Stream End". The class keeps no state of its own between
 * calls.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.tracker.events.VideoEvents;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import trackers.segment.ISegmentTracker;

public class StreamSegmentHandler extends BaseSegmentHandler implements VideoEvents {

    public StreamSegmentHandler(@Nonnull ISegmentTracker tracker, @Nonnull IClientContext context) {
        super(tracker, context);
    }

    @Override
    public void onVideoMaximize(Event event,
                                AbsEventWidgetsPresenter.Type sportVideoType,
                                EventWidgetsPresenter.UIAction uiAction) {
        // The event must be non-null, since its id is read straight away. The same pattern repeats
        // for shrink, fullscreen, pin, unpin and view_markets, changing only the action string.
        trackStreamAction("enlarge", event.getId(), getStreamType(sportVideoType), getStreamUiAction(uiAction));
    }

    @Override
    public void onVideoMinimize(Event event,
                                AbsEventWidgetsPresenter.Type sportVideoType,
                                EventWidgetsPresenter.UIAction uiAction) {
        trackStreamAction("shrink", event.getId(), getStreamType(sportVideoType), getStreamUiAction(uiAction));
    }

    @Override
    public void onVideoFullscreen(Event event,
                                  AbsEventWidgetsPresenter.Type sportVideoType,
                                  EventWidgetsPresenter.UIAction uiAction) {
        trackStreamAction("fullscreen", event.getId(), getStreamType(sportVideoType), getStreamUiAction(uiAction));
    }

    @Override
    public void onVideoPin(Event event,
                           AbsEventWidgetsPresenter.Type sportVideoType,
                           EventWidgetsPresenter.UIAction uiAction) {
        trackStreamAction("pin", event.getId(), getStreamType(sportVideoType), getStreamUiAction(uiAction));
    }

    @Override
    public void onVideoUnpin(Event event,
                             AbsEventWidgetsPresenter.Type sportVideoType,
                             EventWidgetsPresenter.UIAction uiAction) {
        trackStreamAction("unpin", event.getId(), getStreamType(sportVideoType), getStreamUiAction(uiAction));
    }

    @Override
    public void onVideoViewMarkets(Event event,
                                   AbsEventWidgetsPresenter.Type sportVideoType,
                                   EventWidgetsPresenter.UIAction uiAction) {
        trackStreamAction("view_markets", event.getId(), getStreamType(sportVideoType), getStreamUiAction(uiAction));
    }

    @Override
    public void onVideoStart(Event event,
                             AbsEventWidgetsPresenter.Type sportVideoType,
                             EventWidgetsPresenter.UIElement uiElement) {
        // Start and end events describe where playback began with a UIElement rather than a
        // UIAction, and they add the sport id, which action events leave out.
        trackStreamStart(event.getId(), event.getSportId(), getStreamType(sportVideoType), getStreamUIElement(uiElement));
    }

    @Override
    public void onVideoStop(Event event,
                            AbsEventWidgetsPresenter.Type sportVideoType,
                            int durationSeconds,
                            EventWidgetsPresenter.UIElement uiElement) {
        // durationSeconds is passed through unchanged as stream_duration, so the handler never
        // measures or rounds it itself.
        trackStreamEnd(event.getId(), event.getSportId(), getStreamType(sportVideoType), getStreamUIElement(uiElement), durationSeconds);
    }

    /**
     * Tracks Stream Action Event
     */
    private void trackStreamAction(String action, String eventId, String streamType, @Nullable String uiAction) {
        Properties properties = new Properties();
        properties.put("type", streamType);
        properties.put("event_id", eventId);
        properties.put("action", action);
        // The ui_action key is left out entirely rather than sent as null. getStreamUiAction
        // returns null only when the presenter gave no UIAction, so such events carry just type,
        // event_id and action.
        if (uiAction != null && !uiAction.isEmpty()) {
            properties.put("ui_action", uiAction);
        }
        trackEvent("Stream Action", properties);
    }

    /**
     * Tracks Stream Start Event
     */
    private void trackStreamStart(String eventId, String sportId, String streamType, String uiElement) {
        Properties properties = new Properties();
        properties.put("type", streamType);
        properties.put("event_id", eventId);
        properties.put("sport_id", sportId);
        properties.put("ui_element", uiElement);
        trackEvent("Stream Start", properties);
    }

    /**
     * Tracks Stream End Event
     */
    private void trackStreamEnd(String eventId, String sportId, String streamType, String uiElement, int streamDuration) {
        Properties properties = new Properties();
        properties.put("type", streamType);
        properties.put("event_id", eventId);
        properties.put("sport_id", sportId);
        properties.put("ui_element", uiElement);
        // Stored as an int, so a 95-second stream is sent as 95 with no unit conversion.
        properties.put("stream_duration", streamDuration);
        trackEvent("Stream End", properties);
    }

    /**
     * A null UIAction yields null, which trackStreamAction then drops. SWIPE becomes "swipe" and
     * DOUBLE_TAP becomes "double_tap". Every other constant falls to the default and is reported
     * as "tap".
     */
    @Nullable
    private String getStreamUiAction(@Nullable EventWidgetsPresenter.UIAction uiAction) {
        if (uiAction == null) {
            return null;
        }
        switch (uiAction) {
            case SWIPE:
                return "swipe";
            case DOUBLE_TAP:
                return "double_tap";
            default:
                return "tap";
        }
    }

    /**
     * There is no null guard here. Switching on a null enum throws NullPointerException, so
     * callers must always supply a UIElement.
     */
    private String getStreamUIElement(@Nonnull EventWidgetsPresenter.UIElement uiElement) {
        switch (uiElement) {
            case TOP_EVENTS:
                return "top_events";
            case MEV:
                return "mev";
            case SEV:
                return "sev";
            case AUTO_OPEN:
                return "auto_open";
            case COUPON:
                return "coupon";
            case IN_PLAY_WIDGET:
                return "in_play_widget";
            // Any UIElement not listed above, including constants added to the enum later, is
            // reported under the generic value "stream".
            default:
                return "stream";
        }
    }

    /**
     * Only VISUALIZATION is singled out, and it is reported as "visualisation", spelled with an s.
     * Every other type reports as "video". As with the UI element, a null type would throw on the
     * switch.
     */
    private String getStreamType(@Nonnull AbsEventWidgetsPresenter.Type sportVideoType) {
        switch (sportVideoType) {
            case VISUALIZATION:
                return "visualisation";
            default:
                return "video";
        }
    }

}
