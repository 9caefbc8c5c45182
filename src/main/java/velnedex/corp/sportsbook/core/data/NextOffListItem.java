/*
 * A row for one upcoming event, keyed by that event's id. It carries a collection of event ids and
 * whether a video is open.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;

import java.util.Collection;

public class NextOffListItem extends ListItemData {
    public final Event event;
    public final Collection<String> eventIds;
    public final boolean isVideoOpened;

    public NextOffListItem(Event event, Collection<String> eventIds, boolean isVideoOpened) {
        super(event.getId());

        this.event = event;
        this.eventIds = eventIds;
        this.isVideoOpened = isVideoOpened;
    }

    @Override
    public Type getType() {
        return Type.NEXT_OFF;
    }
}
