/*
 * Wraps one Event as a list row, passing the event's id to ListItemData and tagging the row
 * EVENT_SHORT; a null event fails at getId().
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;

public class EventListItemShort extends ListItemData {
    protected Event mEvent;

    public EventListItemShort(Event event) {
        super(event.getId());

        mEvent = event;
    }

    @Override
    public Type getType() {
        return Type.EVENT_SHORT;
    }

    public Event getEvent() {
        return mEvent;
    }
}
