/*
 * Home lobby widget for in-play events. It passes its events and ids to the base and keeps every
 * inherited rule, including subscribing only to Event::inPlayReal events.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.bean.Event;

import java.util.Collection;
import java.util.List;

public class InPlayWidgetData extends HomeWidgetData {
    public InPlayWidgetData(String id, String title, List<Event> events, final Collection<String> eventIds) {
        super(id, title, events, eventIds);
    }

    @Override
    public Type getType() {
        return Type.INPLAY;
    }
}
