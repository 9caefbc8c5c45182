/*
 * Home lobby widget for top events. At construction it records each event's top market id so that
 * getMarketId can return it later by event id.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class TopEventsWidgetData extends HomeWidgetData {

    /**
     * Filled only in the constructor, so events added or updated later get no entry.
     */
    private final Map<String, String> mMaketIds = new HashMap<>();

    public TopEventsWidgetData(String id, String title, final List<Event> events, final Collection<String> eventIds) {
        super(id, title, events, eventIds);

        for (Event event : events) {
            Market market = event.getTopMarket();
            if (market != null) {
                mMaketIds.put(event.getId(), market.getId());
            }
        }
    }

    @Override
    public Type getType() {
        return Type.TOP_EVENTS;
    }

    @Nullable
    public String getMarketId(String eventId) {
        // Null for unknown events and for events that had no top market at construction.
        return mMaketIds.get(eventId);
    }

    @Override
    public CollectionUtils.Predicate<Event> subscriptionPredicate() {
        // Accepts every event, rather than only those passing Event::inPlayReal.
        return event -> true;
    }
}
