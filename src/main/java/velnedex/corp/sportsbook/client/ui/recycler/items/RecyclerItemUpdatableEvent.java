/*
 * Marks list items that hold an Event and can swap in a newer one.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import velnedex.corp.sportsbook.core.bean.Event;

public interface RecyclerItemUpdatableEvent {
    Event getEvent();

    void updateEvent(Event newEvent);
}
