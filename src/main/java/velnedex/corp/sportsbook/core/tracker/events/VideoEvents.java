/*
 * Video player tracking hooks for pinning, unpinning, minimising, maximising, fullscreen, viewing
 * markets, starting, stopping and errors, all empty by default.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

public interface VideoEvents {
    /**
     * The UI-action hooks share one shape: the event, the widget type and the UI action behind the
     * change.
     */
    default void onVideoPin(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction action) {

    }

    default void onVideoUnpin(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction action) {

    }

    default void onVideoMinimize(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction action) {

    }

    default void onVideoMaximize(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction action) {

    }

    default void onVideoViewMarkets(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction action) {

    }

    default void onVideoFullscreen(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction action) {

    }

    /**
     * Start and stop carry the UI element involved instead of an action, and stop also passes a
     * watch duration as an int.
     */
    default void onVideoStart(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIElement uiElement) {

    }

    default void onVideoStop(Event event, AbsEventWidgetsPresenter.Type type, int watchDuration, EventWidgetsPresenter.UIElement uiElement) {

    }

    /**
     * Errors arrive as a message string with the event but without the widget type.
     */
    default void onVideoError(String error, Event event) {

    }
}
