/*
 * Declares a view that pages through several events, tracking the current event and looking up
 * each event's page view by event id.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bean.Event;

import java.util.Collection;

import javax.annotation.Nullable;

public interface ISingleEventBaseView<V extends ISingleEventBaseView.PageView> extends AbstractSingleEventView {

    interface PageView extends ISportsbookView {

        void setSwipeOffset(int position, float offset);

    }

    String getCurrentEventId();

    String getEventId();

    @Nullable
    V getPageView(String eventId);

    /**
     * Replaces the paged event list; currentEventId is the page to keep current.
     */
    void updateEvents(Collection<String> eventIds, String currentEventId);

    void updateHeader(String eventId, @Nullable Event event);
}
