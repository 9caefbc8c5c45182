/*
 * Static helpers that merge freshly fetched events and markets into existing Event instances,
 * filter events by liveness or by predicate, stamp response versions, convert participant colours
 * and test the in-play time window. mergeEvents swaps matching old instances into the new list
 * after updateEvent copies markets, scoreboard, statistics and delta data into them. The returned
 * list therefore holds the old objects, now updated.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class EventUtils {
    private EventUtils() {}

    /**
     * newEvents is changed in place and returned, and checkEventListChanges sees both lists before
     * any replacement. Example: old [B1, X1] and new [B2, C2] give [B1 updated from B2, C2]; X1 is
     * dropped, and if the predicate rejects B1 the result keeps B2.
     */
    public static List<Event> mergeEvents(IClientContext context, final List<Event> oldEvents, final List<Event> newEvents, final CollectionUtils.Predicate<Event> predicate) {
        BetBrowserModel.checkEventListChanges(oldEvents, newEvents);
        for (int i = 0; i < newEvents.size(); ++i) {
            String id = newEvents.get(i).getId();
            // Copied into an effectively final local because the loop counter cannot be captured
            // by the lambda.
            int position = i;
            CollectionUtils.doIfFound(oldEvents, e -> e.getId().equals(id) && predicate.test(e), (event) -> {
                EventUtils.updateEvent(context, event, newEvents.get(position));
                newEvents.set(position, event);
            });
        }
        return newEvents;
    }

    /**
     * Order of steps: markets, then scoreboard, then statistics, then updateDelta with the flag
     * false.
     */
    public static void updateEvent(@Nonnull IClientContext context, @Nonnull Event event, @Nonnull Event newEventData) {
        updateMarkets(event, newEventData.getMarkets());
        updateScoreboard(event, newEventData.getScoreboard());
        event.setStatistics(newEventData.getStatistics());
        event.updateDelta(context, newEventData, false);
    }

    /**
     * The event's list becomes a copy of fullMarketList, so later changes to the caller's list do
     * not reach the event. Old markets equal to an entry of the full list are then passed to
     * addMarket, while old markets not in the full list are dropped.
     */
    public static void mergeMarkets(@Nonnull Event event, @Nonnull List<Market> fullMarketList) {
        // Read before setMarkets replaces the event's list.
        final List<Market> oldMarkets = event.getMarkets();
        final List<Market> availableMarkets = new ArrayList<>();

        event.setMarkets(new ArrayList<>(fullMarketList));

        for (Market oldMarket : oldMarkets) {
            if (fullMarketList.contains(oldMarket)) {
                availableMarkets.add(oldMarket);
            }
        }

        updateMarkets(event, availableMarkets);
    }

    public static void updateMarkets(@Nonnull Event event, @Nonnull List<Market> deltaMarkets) {
        for (final Market deltaMarket : deltaMarkets) {
            event.addMarket(deltaMarket);
        }
    }

    public static void updateScoreboard(@Nonnull Event event, @Nonnull Scoreboard deltaScoreboard) {
        event.setScoreboard(deltaScoreboard);
    }

    /**
     * Null or empty input gives false; returns true at the first event that is not removed.
     */
    public static boolean hasAliveEvents(@Nullable Collection<Event> events) {
        if (events == null) return false;
        for (final Event event : events) {
            if (!event.isRemoved()) {
                return true;
            }
        }

        return false;
    }

    public static List<Event> getAliveEvents(Collection<Event> events) {
        return CollectionUtils.filterItems(events, new ArrayList<>(), (event -> !event.isRemoved()));
    }

    public static List<Event> getEvents(Collection<Event> events, @Nonnull CollectionUtils.Predicate<Event> predicate) {
        return CollectionUtils.filterItems(events, new ArrayList<>(), predicate);
    }

    /**
     * Does nothing unless hasDesignation is set or both raw colours are 0. It takes the first two
     * participants in the map's iteration order, so the map must hold at least two entries or
     * iterator.next throws. An IllegalArgumentException from colorFromInt is swallowed; if only
     * the second conversion throws, p0 keeps its converted colour.
     */
    public static void updateParticipantColor(IResourcesProvider provider, final Map<String, Participant> participantsMap, boolean hasDesignation) {
        if (!hasDesignation) {
            return;
        }

        final Collection<Participant> values = participantsMap.values();
        final Iterator<Participant> iterator = values.iterator();
        Participant p0 = iterator.next();
        Participant p1 = iterator.next();
        if (p0.getColor() == 0 && p1.getColor() == 0) {
            return;
        }
        try {
            p0.setColor(provider.colorFromInt(p0.getColor()));
            p1.setColor(provider.colorFromInt(p1.getColor()));
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Every event receives the same version value.
     */
    public static void updateEventsResponseVersion(Collection<Event> events, final long responseVersion) {
        for (Event event : events) {
            event.setResponseVersion(responseVersion);
        }
    }

    /**
     * True when the start is no later than now plus the offset. Example: offset 600000 ms with a
     * start 5 minutes ahead gives true, but 15 minutes ahead gives false.
     */
    public static boolean isInPlayInterval(long liveInPlayStartOffset, long startEventDate) {
        return startEventDate <= System.currentTimeMillis() + liveInPlayStartOffset;
    }

}
