/*
 * Holds one batch of events together with the market filters that came with them. Both lists are
 * set and returned as the same objects, with no copy. The static helpers run over many batches:
 * one stamps a response version on every event, the other merges events from source batches into
 * target batches through EventUtils.
 */
package velnedex.corp.sportsbook.core.bet_browser.data;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EventsData {

    private List<Event> mEvents = new ArrayList<>();
    private List<MarketFilter> mFilters = new ArrayList<>();

    public void setEvents(List<Event> events) {
        mEvents = events;
    }

    public List<Event> getEvents() {
        return mEvents;
    }

    public void setFilters(List<MarketFilter> filters) {
        mFilters = filters;
    }

    public List<MarketFilter> getFilters() {
        return mFilters;
    }

    /**
     * Applies the version to each batch's event list in turn. An empty collection changes nothing.
     */
    public static void updateEventsResponseVersion(Collection<EventsData> pEventsData, long pResponseVersion) {
        for (EventsData eventsData : pEventsData) {
            EventUtils.updateEventsResponseVersion(eventsData.mEvents, pResponseVersion);
        }
    }

    /**
     * Each source batch's events go to EventUtils.mergeEvents once per target batch, with a
     * condition that accepts every event.
     */
    public static void merge(final IClientContext context, List<EventsData> target, final List<EventsData> source) {
        CollectionUtils.iterate(source, eventsData -> CollectionUtils.iterate(target,
                target1 -> EventUtils.mergeEvents(context, target1.mEvents, eventsData.mEvents, event -> true)));
    }
}
