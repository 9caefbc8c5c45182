/*
 * Groups events by category id into leagues, kept in the order each league was first seen, and
 * keeps running totals of events, in-play events and distinct sports. The constructor builds the
 * groups from EventsData batches. update and updateSelectedMarketFilters carry the chosen market
 * filter across by filter id. merge swaps in fresh event objects. A collapsed-league set and a
 * favourite flag add view state that sits apart from the league map.
 */
package velnedex.corp.sportsbook.core.bet_browser.data;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LeaguesData {

    /**
     * Default condition used by the one-argument constructor. It lets every event in.
     */
    private static final AddEventCondition sAddEventAlwaysCondition = event -> true;

    /**
     * The key is the event category id. Its insertion order is the order in which leagues are
     * listed and iterated.
     */
    private Map<String, LeagueData> mData = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * League ids held apart from mData. An id stays here even when its league later drops out of
     * the data.
     */
    private Set<String> mCollapsedLeagues = new HashSet<>();
    private int mSportsCount;
    private int mEventsCount;
    private int mInPlayEventsCount;
    private boolean containsFavouriteLeague;

    public LeaguesData(@Nonnull List<EventsData> eventsData) {
        this(eventsData, sAddEventAlwaysCondition);
    }

    /**
     * Example: events A and B in category "c1" with sport "s", and C in category "c2" with sport
     * "t", where only C is in play. The result is 2 leagues, mEventsCount 3, mInPlayEventsCount 1
     * and mSportsCount 2. Events the condition rejects are not grouped and not counted.
     */
    public LeaguesData(@Nonnull List<EventsData> eventsData, AddEventCondition addEventCondition) {
        final Set<String> sportIds = new HashSet<>();
        for (EventsData eventsDatum : eventsData) {
            for (Event event : eventsDatum.getEvents()) {
                if (!addEventCondition.canBeAdded(event)) {
                    continue;
                }

                LeagueData leagueData = mData.get(event.getCategoryId());
                // A league takes its filters from the batch holding its first accepted event.
                // Later batches with events in that league do not change them.
                if (leagueData == null) {
                    leagueData = new LeagueData();
                    leagueData.setMarketFilters(eventsDatum.getFilters());
                    leagueData.setSelectedFilter(eventsDatum.getFilters().isEmpty() ? null : eventsDatum.getFilters().get(0));
                    mData.put(event.getCategoryId(), leagueData);
                }
                leagueData.addLeagueEvent(event);

                mEventsCount++;
                if (event.inPlay()) {
                    mInPlayEventsCount++;
                }
                sportIds.add(event.getSport().id);
            }
        }
        mSportsCount = sportIds.size();
    }

    /**
     * The result takes its league set and order from newLeaguesData, so leagues found only here
     * are dropped. The LeagueData objects from newLeaguesData are reused, and their selections are
     * changed in place. A selection whose id still exists is kept. If that id is gone, the first
     * filter, or null, is used instead. A league with no earlier selection keeps the one it
     * arrived with. The counts are then rebuilt and this object is returned.
     */
    public LeaguesData update(final LeaguesData newLeaguesData) {
        final Map<String, LeagueData> resultData = new LinkedHashMap<>();

        for (Map.Entry<String, LeagueData> entry : newLeaguesData.mData.entrySet()) {
            final String leagueId = entry.getKey();
            final LeagueData newLeagueData = entry.getValue();
            final LeagueData foundLeague = mData.get(leagueId);
            if (foundLeague != null) {
                final MarketFilter foundFilter = foundLeague.getSelectedFilter();
                if (foundFilter != null) {
                    final MarketFilter newFilter = newLeagueData.findMarketFilter(foundFilter.getId());
                    if (newFilter != null) {
                        newLeagueData.setSelectedFilter(newFilter);
                    } else {
                        newLeagueData.setSelectedFilter(newLeagueData.getMarketFilters().isEmpty() ? null : newLeagueData.getMarketFilters().get(0));
                    }
                }
            }
            resultData.put(leagueId, newLeagueData);
        }

        setData(resultData);

        calculateCounts();

        return this;
    }

    /**
     * Does the reverse of update: this object's leagues and events stay as they are, and only
     * their selected filters are matched to the other's by id. Leagues missing on either side are
     * skipped. The counters are not touched.
     */
    public void updateSelectedMarketFilters(LeaguesData newLeaguesData) {
        for (Map.Entry<String, LeagueData> entry : newLeaguesData.mData.entrySet()) {
            final String leagueId = entry.getKey();
            final LeagueData newLeagueData = entry.getValue();
            final LeagueData foundLeague = mData.get(leagueId);
            if (foundLeague != null) {
                final MarketFilter newFilter = newLeagueData.getSelectedFilter();
                if (newFilter != null) {
                    final MarketFilter foundFilter = foundLeague.findMarketFilter(newFilter.getId());
                    if (foundFilter != null) {
                        foundLeague.setSelectedFilter(foundFilter);
                    } else {
                        foundLeague.setSelectedFilter(foundLeague.getMarketFilters().isEmpty() ? null : foundLeague.getMarketFilters().get(0));
                    }
                }
            }
        }
    }

    /**
     * Replaces local events with the matching, not removed events of the given leagues data.
     */
    public void merge(@Nonnull final IClientContext context, @Nonnull final LeaguesData leaguesData) {
        if(leaguesData.getData().isEmpty())
            return;

        // Indexed loop, because the matched slot is overwritten through set(idx). The event lists
        // are CopyOnWriteArrayList, so the enclosing iteration is not disturbed.
        for (LeagueData localLeagueData : mData.values()) {
            for(int idx = 0; idx < localLeagueData.getLeagueEvents().size(); ++idx) {
                final Event localEvent = localLeagueData.getLeagueEvents().get(idx);
                for (LeagueData remoteLeagueData : leaguesData.getData().values()) {
                    for(final Event remoteEvent : remoteLeagueData.getLeagueEvents())
                        if (localEvent.getId().equals(remoteEvent.getId())) {
                            if(!remoteEvent.isRemoved()) {
                                EventUtils.updateEvent(context, remoteEvent, localEvent);
                                localLeagueData.getLeagueEvents().set(idx, remoteEvent);
                            }
                            // This break ends only the scan of the current remote league. Later
                            // remote leagues are still searched, and a later match with the same
                            // id replaces the slot again. A removed remote event leaves the local
                            // one in place. The counters are left as they were.
                            break;
                        }
                }
            }
        }
    }

    /**
     * Rebuilds all three counters from mData, the same way the constructor does. The league count
     * is not stored, since it is read from the map size.
     */
    public void calculateCounts() {
        mEventsCount = 0;
        mInPlayEventsCount = 0;
        final Set<String> sportIds = new HashSet<>();

        for (Map.Entry<String, LeagueData> entry : mData.entrySet()) {
            for (Event event : entry.getValue().getLeagueEvents()) {
                mEventsCount++;
                if (event.inPlay()) {
                    mInPlayEventsCount++;
                }
                sportIds.add(event.getSport().id);
            }
        }
        mSportsCount = sportIds.size();
    }

    /**
     * Leagues are searched in order, and each league's list from its end. Only the first event
     * with a matching id is removed. Its league stays in mData even when it becomes empty, so
     * getLeaguesCount does not drop. mSportsCount is not adjusted. Returns null when no id
     * matches.
     */
    @Nullable
    public Event removeEvent(Event event) {
        for (Map.Entry<String, LeagueData> entry : mData.entrySet()) {

            List<Event> events = entry.getValue().getLeagueEvents();

            for (int i = events.size() - 1; i >= 0; i--) {
                Event currentEvent = events.get(i);
                if (currentEvent.getId().equals(event.getId())) {
                    events.remove(currentEvent);
                    if (currentEvent.inPlay()) {
                        mInPlayEventsCount--;
                    }
                    mEventsCount--;
                    return currentEvent;
                }
            }
        }
        return null;
    }

    /**
     * An unknown league id is ignored. The filter is not checked against that league's filter
     * list.
     */
    public void changeMarketFilter(String leagueId, MarketFilter filter) {
        final LeagueData leagueData = mData.get(leagueId);
        if (leagueData != null) {
            leagueData.setSelectedFilter(filter);
        }
    }

    public interface AddEventCondition {
        boolean canBeAdded(Event event);
    }

    public void changeLeagueCollapsedState(String leagueId, boolean collapsed) {
        if (collapsed) {
            mCollapsedLeagues.add(leagueId);
        } else {
            mCollapsedLeagues.remove(leagueId);
        }
    }

    /**
     * Expands every league. Entries with a non-empty filter list, as CollectionUtils.doIfFound
     * selects them, go back to their first filter. Leagues with no filters keep their selection.
     */
    public void clearState() {
        mCollapsedLeagues.clear();
        CollectionUtils.doIfFound(mData.entrySet(), entry -> !entry.getValue().getMarketFilters().isEmpty(),
                entry -> entry.getValue().setSelectedFilter(entry.getValue().getMarketFilters().get(0)));
    }

    public boolean isLeagueCollapsed(String leagueId) {
        return  mCollapsedLeagues.contains(leagueId);
    }

    public Map<String, LeagueData> getData() {
        return mData;
    }

    public void setData(Map<String, LeagueData> data) {
        mData = data;
    }

    public int getEventsCount() {
        return mEventsCount;
    }

    public int getInPlayEventsCount() {
        return mInPlayEventsCount;
    }

    public int getLeaguesCount() {
        return mData.size();
    }

    public int getSportsCount() {
        return mSportsCount;
    }

    public boolean containsFavouriteLeague() {
        return containsFavouriteLeague;
    }

    public void setFavouriteLeague(boolean containsFavouriteLeague) {
        this.containsFavouriteLeague = containsFavouriteLeague;
    }

    public void updateEventsResponseVersion(long responseVersion) {
        for (LeagueData leagueData : mData.values()) {
            EventUtils.updateEventsResponseVersion(leagueData.getLeagueEvents(), responseVersion);
        }
    }

    /**
     * Ids come in league order, then event order within each league. Duplicates are kept.
     */
    public Collection<String> getAllEventIds() {
        List<String> eventIds = new ArrayList<>();
        for (LeagueData leagueData : getData().values()) {
            for (Event event : leagueData.getLeagueEvents()) {
                eventIds.add(event.getId());
            }
        }

        return eventIds;
    }

    public List<Event> getAllEvents() {
        List<Event> events = new ArrayList<>();
        for (LeagueData leagueData : getData().values()) {
            events.addAll(leagueData.getLeagueEvents());
        }

        return events;
    }

    /**
     * Stops at the first league with an alive event, as EventUtils.hasAliveEvents decides it.
     */
    public boolean hasAliveEvents() {
        for (Map.Entry<String, LeagueData> leagueData : mData.entrySet()) {
            if (EventUtils.hasAliveEvents(leagueData.getValue().getLeagueEvents()))
                return true;
        }

        return false;
    }
}
