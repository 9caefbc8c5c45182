/*
 * Declares a view that is told when an event is updated, added or removed; an added event is
 * ignored unless an implementation overrides it.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public interface IEventDataView extends ISportsbookView {
    void updateEventItem(@Nonnull Event event);
    default void updateEventAdded(@Nonnull Event event) {
        // Do nothing
    }
    void updateEventRemoved(@Nonnull Event event);
}
