/*
 * Home lobby widget for next-off events that keeps the base event handling but opts out of
 * subscriptions.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Collection;
import java.util.List;

public class NextOffWidgetData extends HomeWidgetData {

    public NextOffWidgetData(final String id, final String title, List<Event> events, final Collection<String> eventIds) {
        super(id, title, events, eventIds);
    }

    @Override
    public Type getType() {
        return Type.NEXT_OFF;
    }

    @Override
    public CollectionUtils.Predicate<Event> subscriptionPredicate() {
        // Rejects every event, whereas the base accepts those passing Event::inPlayReal.
        return event -> false;
    }
}
