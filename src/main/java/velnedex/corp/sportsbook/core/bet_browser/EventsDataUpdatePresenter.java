/*
 * Keeps a set of events and their markets subscribed to push updates while a view is bound, and
 * forwards each applied change to the view through a CallbacksBuffer. mEventsMap holds the tracked
 * events by id, and mMarkets holds the subscribed markets per event. setData and updateData diff
 * new lists against these maps, and binding or unbinding the view subscribes or unsubscribes
 * everything tracked. All subscribe and unsubscribe work runs as tasks on the client's periodic
 * tasks executor while holding mMutex, so these tasks change the maps one at a time. Incoming
 * messages are applied by the inner EventMessagesCallback and then queued as view actions.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.CallbacksBuffer;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EventsDataUpdatePresenter extends BasePresenter<IEventDataView> {

    /**
     * Interval handed to the CallbacksBuffer that batches view actions.
     */
    private static final int BUFFER_INTERVAL = 500;

    private final EventMessagesCallback mMessagesCallback;
    private final CallbacksBuffer<IEventDataView> mBuffer;
    /**
     * Tracked events by id; the inner callback reads its local copies from here.
     */
    private final Map<String, Event> mEventsMap;
    /**
     * Market lists per event id that currently have MARKET callbacks registered.
     */
    private Map<String, List<Market>> mMarkets;
    private final Object mMutex;

    public EventsDataUpdatePresenter(IClientContext context, String callbackId) {
        super(context);
        mMessagesCallback = new EventMessagesCallback(callbackId);
        mBuffer = new CallbacksBuffer<>(BUFFER_INTERVAL, callbackId);
        mEventsMap = new ConcurrentHashMap<>();
        mMarkets = new ConcurrentHashMap<>();
        // The lock is the presenter itself, so any other code that synchronizes on this presenter
        // also waits on these sections.
        mMutex = this;
    }

    /**
     * Fills both maps without registering any callbacks; subscription happens later, when a view
     * binds or subscribeUpdates is called. A market list for an event id that is already present
     * replaces the old one.
     */
    public void initData(Collection<Event> events, Map<String, List<Market>> markets) {
        synchronized (mMutex) {
            for (Event event : events) {
                mEventsMap.put(event.getId(), event);
            }
            mMarkets.putAll(markets);
        }
    }

    /**
     * Makes the tracked set match the given events: new ids get event callbacks, markets are
     * refreshed for every tracked event, and ids that are no longer present are unsubscribed and
     * dropped.
     */
    public void setData(@Nonnull Collection<Event> events, @Nonnull Map<String, List<Market>> markets) {
        List<String> addedEvents = new ArrayList<>();
        List<String> removedEvents = new ArrayList<>();
        updateSubscriptionData(events, addedEvents, removedEvents);
        subscribeEventUpdates(addedEvents, markets);
        // Skipped when no id was dropped, so no empty task is queued.
        if (!removedEvents.isEmpty())
            unsubscribeEventUpdates(removedEvents);
    }

    /**
     * Works like setData but only adds or replaces events; nothing already tracked is
     * unsubscribed.
     */
    public void updateData(@Nonnull Collection<Event> events, @Nonnull Map<String, List<Market>> markets) {
        List<String> addedEvents = new ArrayList<>();
        updateSubscriptionData(events, addedEvents, null);
        subscribeEventUpdates(addedEvents, markets);
    }

    public boolean isEventSubscribed(String eventId) {
        return mEventsMap.containsKey(eventId);
    }

    // detect which events were added and was deleted
    private void updateSubscriptionData(@Nonnull Collection<Event> newEvents, @Nonnull Collection<String> addedEvents, @Nullable Collection<String> removedEvents) {
        // Example: with {A, B} tracked and new events [B, C], the ids to check start as [A, B]; B
        // is known, so it is struck off; C is unknown, so it goes to addedEvents; A remains and
        // goes to removedEvents.
        synchronized (mMutex) {
            // A copy of the current ids is taken only when removals are wanted; each new event's
            // id is struck off it, which leaves the ids that disappeared.
            Collection<String> eventsIds = removedEvents != null ? new ArrayList<>(mEventsMap.keySet()) : null;
            for (Event event : newEvents) {
                Event previousEvent = mEventsMap.get(event.getId());
                // Replaces any stored event with the same id by the new object, so later messages
                // update the new instance; only ids not seen before count as added.
                mEventsMap.put(event.getId(), event);
                if (previousEvent == null) {
                    addedEvents.add(event.getId());
                }
                if (!CollectionUtils.nullOrEmpty(eventsIds)) {
                    eventsIds.remove(event.getId());
                }
            }
            if (removedEvents != null) {
                removedEvents.addAll(eventsIds);
            }
        }
    }

    @Override
    protected void onViewBound(@Nonnull IEventDataView view) {
        super.onViewBound(view);
        // Binds the buffer to the view, then re-registers callbacks for every tracked event using
        // the stored market lists.
        mBuffer.bindView(view);
        subscribeUpdates();
    }

    public void subscribeUpdates() {
        // Passes the live key set, so the queued task subscribes whichever ids are tracked when it
        // runs.
        subscribeEventUpdates(mEventsMap.keySet());
    }

    @Override
    protected void onViewUnbound(IEventDataView view) {
        super.onViewUnbound(view);
        mBuffer.unbiundView(view);
        // Unbinding removes all callbacks and also empties both maps, so after a rebind nothing is
        // tracked until data is set again.
        unsubscribeAll();
    }

    public void unsubscribeAll() {
        unsubscribeEventUpdates(mEventsMap.keySet(), true);
    }

    /**
     * Subscribes the given events to updates and refreshes the market subscriptions of all tracked events.
     * Runs on the periodic tasks executor.
     */
    private void subscribeEventUpdates(final Collection<String> events, final Map<String, List<Market>> markets) {
        // The handler is fetched on the calling thread; the rest runs later on the periodic tasks
        // executor.
        final IMessageHandler messageHandler = mClientContext.getWebSocketManager().getMessageHandler();
        mClientContext.getPeriodicTasks().execute(() -> {
            synchronized (mMutex) {
                for (String sportId : events) {
                    Event event = mEventsMap.get(sportId);
                    if (event != null) {
                        // Each event's callback is registered with that event's default message
                        // types, and the event is recorded in the shared events storage.
                        EnumSet<IMessageHandler.MessageType> messageTypes = IMessageHandler.MessageType.defaultMessageTypes(event);
                        mClientContext.getEventsStorage().putSubscribedEvent(event);
                        messageHandler.addEventCallback(mMessagesCallback, messageTypes, event.getId());
                    }
                }
                //markets

                for (String id : mEventsMap.keySet()) {
                    // Markets are refreshed for every tracked event, not only for the newly added
                    // ones. For example, with previous [m1, m2] and new [m2, m3], m1 is stale and
                    // loses its MARKET callback, m2 and m3 are registered, and [m2, m3] is stored.
                    Set<Market> staleMarkets = new HashSet<>();
                    List<Market> newMarkets = markets.get(id);
                    List<Market> previousMarkets = mMarkets.get(id);
                    // The entry is dropped first and put back only when the new list is not empty,
                    // so an event with no new markets ends up with no entry.
                    mMarkets.remove(id);
                    //prepare stale markets
                    if (previousMarkets != null) {
                        if (newMarkets != null) {
                            for (Market market : previousMarkets) {
                                // Market equality decides whether a market is still wanted.
                                if (!newMarkets.contains(market)) {
                                    staleMarkets.add(market);
                                }
                            }
                        } else {
                            // When there is no new list for this event, every previously
                            // subscribed market is stale.
                            staleMarkets.addAll(previousMarkets);
                        }
                    }
                    //remove callbacks for stale markets
                    if (!staleMarkets.isEmpty()) {
                        for (Market market : staleMarkets) {
                            messageHandler.removeEventCallback(mMessagesCallback, EnumSet.of(IMessageHandler.MessageType.MARKET), id, market.getId());
                        }
                    }
                    if (!CollectionUtils.nullOrEmpty(newMarkets)) {
                        for (Market market : newMarkets) {
                            messageHandler.addEventCallback(mMessagesCallback, EnumSet.of(IMessageHandler.MessageType.MARKET), id, market.getId());
                        }
                        mMarkets.put(id, newMarkets);
                    }
                }
            }
        });
    }

    /**
     * Re-registers event callbacks and the stored market callbacks for the given ids without
     * changing either map; a binding view uses this through subscribeUpdates.
     */
    private void subscribeEventUpdates(Collection<String> events) {
        IMessageHandler messageHandler = mClientContext.getWebSocketManager().getMessageHandler();
        mClientContext.getPeriodicTasks().execute(() -> {
            synchronized (mMutex) {
                for (String sportId : events) {
                    Event event = mEventsMap.get(sportId);
                    if (event != null) {
                        EnumSet<IMessageHandler.MessageType> messageTypes = IMessageHandler.MessageType.defaultMessageTypes(event);
                        mClientContext.getEventsStorage().putSubscribedEvent(event);
                        messageHandler.addEventCallback(mMessagesCallback, messageTypes, sportId);
                        List<Market> markets = mMarkets.get(event.getId());
                        if (!CollectionUtils.nullOrEmpty(markets)) {
                            for (Market market : markets) {
                                messageHandler.addEventCallback(mMessagesCallback,
                                        EnumSet.of(IMessageHandler.MessageType.MARKET), sportId, market.getId());
                            }
                        }
                    }
                }
            }
        });
    }

    private void unsubscribeEventUpdates(Collection<String> events) {
        unsubscribeEventUpdates(events, false);
    }

    /**
     * With unsubscribeAll set, the given ids are ignored and every tracked id is used.
     */
    private void unsubscribeEventUpdates(Collection<String> events, boolean unsubscribeAll) {
        IMessageHandler messageHandler = mClientContext.getWebSocketManager().getMessageHandler();
        mClientContext.getPeriodicTasks().execute(() -> {
            synchronized (mMutex) {
                for (String id : unsubscribeAll ? mEventsMap.keySet() : events) {
                    Event event = mEventsMap.get(id);
                    if (event != null) {
                        EnumSet<IMessageHandler.MessageType> messageTypes = IMessageHandler.MessageType.defaultMessageTypes(event);
                        // Removes the event from shared storage and drops its event callbacks,
                        // then drops the MARKET callback for each stored market.
                        mClientContext.getEventsStorage().removeSubscribedEvent(id);
                        messageHandler.removeEventCallback(mMessagesCallback, messageTypes, id);
                        List<Market> markets = mMarkets.get(id);
                        if (!CollectionUtils.nullOrEmpty(markets)) {
                            for (Market market : markets) {
                                messageHandler.removeEventCallback(mMessagesCallback,
                                        EnumSet.of(IMessageHandler.MessageType.MARKET), id, market.getId());
                            }
                        }
                        // A single removal drops the id from both maps right away; a full
                        // unsubscribe clears the maps once, after the loop.
                        if (!unsubscribeAll) {
                            mEventsMap.remove(id);
                            mMarkets.remove(id);
                        }
                    }
                }
                if (unsubscribeAll) {
                    mEventsMap.clear();
                    mMarkets.clear();
                }
            }
        });
    }

    /**
     * Queues a view action: ADD calls updateEventAdded, INITIAL and UPDATE call updateEventItem,
     * and REMOVE queues nothing. Each action's name includes the event id, with one prefix for
     * additions and another for updates.
     */
    protected void onEventChanges(IMessageHandler.Operation operation, Event event) {
        switch (operation) {
            case ADD:
                mBuffer.addPendingAction(new CallbacksBuffer.PendingUIAction<IEventDataView>("update_event_add" + event.getId() + "_") {
                    @Override
                    protected void run(IEventDataView view) {
                        view.updateEventAdded(event);
                    }
                });
                break;
            case INITIAL:
            case UPDATE:
                mBuffer.addPendingAction(new CallbacksBuffer.PendingUIAction<IEventDataView>("update_event_" + event.getId() + "_") {
                    @Override
                    protected void run(IEventDataView view) {
                        view.updateEventItem(event);
                    }
                });
                break;
        }
    }

    /**
     * By default, messages for untracked events are let through; subclasses may return false to
     * ignore them.
     */
    protected boolean handleNewMessageEvent() {
        return true;
    }

    /**
     * Applies each message through the base class and then queues a view update for the affected
     * stored event.
     */
    private class EventMessagesCallback extends EventMessageHandlerCallback {

        public EventMessagesCallback(String name) {
            super(EventsDataUpdatePresenter.this.mClientContext, name);
        }

        @Override
        protected boolean handleNewEvent() {
            return handleNewMessageEvent();
        }

        @Override
        protected void handleStatisticsMessage(IMessageHandler.Operation operation, Event.IStatistics statistics, Event event) {
            super.handleStatisticsMessage(operation, statistics, event);
            // Statistics, scoreboard, selection and market changes are all reported as UPDATE,
            // whatever the message's own operation is.
            onEventChanges(IMessageHandler.Operation.UPDATE, event);
        }

        @Override
        protected void handleScoreboardMessage(IMessageHandler.Operation operation, Scoreboard scoreboard, Event event) {
            super.handleScoreboardMessage(operation, scoreboard, event);
            onEventChanges(IMessageHandler.Operation.UPDATE, event);
        }

        @Override
        protected boolean handleSelectionMessage(IMessageHandler.Operation operation, Market market, Selection selection, Event event) {
            boolean changed = super.handleSelectionMessage(operation, market, selection, event);
            // The update is queued even when the base class rejected the selection as outdated or
            // unknown.
            onEventChanges(IMessageHandler.Operation.UPDATE, event);
            return changed;
        }

        @Override
        protected void handleMarketMessage(IMessageHandler.MessageType msgType, IMessageHandler.Operation operation, List<Market> markets, Event event) {
            super.handleMarketMessage(msgType, operation, markets, event);
            onEventChanges(IMessageHandler.Operation.UPDATE, event);
        }

        @Override
        protected void handleEventMessage(IMessageHandler.Operation operation, Event event, Event eventVersion) {
            super.handleEventMessage(operation, event, eventVersion);
            // Event messages keep their operation, so ADD reaches updateEventAdded; the stored
            // event, not the message copy, is passed on.
            onEventChanges(operation, eventVersion);
        }

        @Override
        protected Event getEvent(String eventId) {
            // Events dropped from the map count as new, so handleNewEvent decides whether their
            // messages apply.
            return mEventsMap.get(eventId);
        }
    }
}
