/*
 * Caches events by id in two tiers. One is a per-id stack of subscribed events whose top entry is
 * the current one; the other is a map of short events capped with setMaxSize(50). Lookups by id
 * prefer the top of the subscribed stack and fall back to the short map. Subscribing pushes onto
 * the stack and unsubscribing pops it, so nested subscriptions to one event unwind in order.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.util.LimitedLinkedHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EventsStorage {

    /**
     * key {@link Event#getId()}
     * value List&lt;Event&gt; stack, last object is currently subscribed event, other objects are prev subscribed events.
     */
    private Map<String, List<Event>> mCurrentSubscribedEvents = new ConcurrentHashMap<>(50);
    private Map<String, Event> mCurrentAvailableShortEvents = Collections.synchronizedMap(new LimitedLinkedHashMap<String, Event>().setMaxSize(50));

    @Nullable
    public synchronized Event getSubscribedEvent(String eventID) {
        List<Event> subscribedEventList = mCurrentSubscribedEvents.get(eventID);
        return subscribedEventList == null || subscribedEventList.isEmpty() ? null : subscribedEventList.get(subscribedEventList.size() - 1);
    }


    /**
     * Returns the subscribed event with the lowest response version, i.e. the earliest change still kept
     * for the given event, or the currently subscribed event if there is only one.
     */
    @Nullable
    public synchronized Event getSubscribedEventWithLowestResponseVersion(String eventID) {
        Event actualevent = this.getSubscribedEvent(eventID);
        List<Event> subscribedEventList = mCurrentSubscribedEvents.get(eventID);
        // If versions 3, 5 and 4 were pushed, 4 is on top and the loop replaces it with the entry
        // of version 3, the lowest found. With a single entry the loop is skipped and the top
        // entry is returned.
        if (subscribedEventList != null && subscribedEventList.size() > 1) {
            for (Event event : subscribedEventList) {
                if (actualevent != null && event.getResponseVersion() < actualevent.getResponseVersion()) {
                    actualevent = event;
                }
            }
        }
        return actualevent;
    }

    @Nullable
    public Event getEvent(String eventID) {
        Event event = getSubscribedEvent(eventID);
        if (event == null) {
            event = mCurrentAvailableShortEvents.get(eventID);
        }
        return event;
    }

    public synchronized void putSubscribedEvent(@Nonnull Event event) {
        List<Event> subscribedEventList = mCurrentSubscribedEvents.get(event.getId());
        // The list is created on the first push and stored back into the map each time, so the id
        // maps to every push not yet popped.
        if (subscribedEventList == null) {
            subscribedEventList = new ArrayList<>();
        }
        subscribedEventList.add(event);
        mCurrentSubscribedEvents.put(event.getId(), subscribedEventList);
    }

    public synchronized void removeSubscribedEvent(@Nonnull String eventID) {
        List<Event> subscribedEventList = mCurrentSubscribedEvents.get(eventID);

        if (subscribedEventList != null && !subscribedEventList.isEmpty()) {
            subscribedEventList.remove(subscribedEventList.size() - 1);
            // The key is dropped once its last entry is popped, so getSubscribedEvent then returns
            // null and getEvent falls back to the short map.
            if (subscribedEventList.isEmpty()) {
                mCurrentSubscribedEvents.remove(eventID);
            }
        }
    }

    public void putShortEvent(@Nonnull Event event) {
        mCurrentAvailableShortEvents.put(event.getId(), event);
    }
}
