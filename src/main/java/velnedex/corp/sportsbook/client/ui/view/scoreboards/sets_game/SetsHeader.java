/*
 * Interface for a sets-game header that is filled from an event.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game;

import velnedex.corp.sportsbook.core.bean.Event;

public interface SetsHeader {
    void setEvent(Event event);
}
