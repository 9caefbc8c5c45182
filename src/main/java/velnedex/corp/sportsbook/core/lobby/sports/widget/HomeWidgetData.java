/*
 * Base for every home lobby widget. It carries an id and a title, an optional list of events with
 * their ids, and default rules for subscribing to, updating, merging and showing those events.
 * Subclasses name their kind through getType and override these methods when their content lives
 * elsewhere, such as coupon leagues or sport lists. update and markEventRemoved edit the list in
 * place, while merge pairs this widget with the cached widget of the same type and id.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.sports.LobbyUpdateEventResultType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class HomeWidgetData {
    /**
     * Unique identifier
     */
    public final String id;
    /**
     * Header title
     */
    public final String title;
    /**
     * Kept as the reference passed in. update replaces elements of this list and markEventRemoved
     * flags them, so the caller's list sees those changes.
     */
    private List<Event> mEvents;
    private Collection<String> mEventIds;

    HomeWidgetData(String id, String title, final List<Event> events, final Collection<String> eventIds) {
        this.id = id;
        this.title = title;
        mEvents = events;
        mEventIds = eventIds;
    }

    /**
     * Widgets built this way start with empty mutable lists, so the base event methods find
     * nothing unless events are added later.
     */
    HomeWidgetData(String id, String title) {
        this(id, title, new ArrayList<>(), new ArrayList<>());
    }

    public abstract Type getType();

    public List<Event> getEvents() {
        return mEvents;
    }

    public Collection<String> getEventIds() {
        return mEventIds;
    }

    public CollectionUtils.Predicate<Event> subscriptionPredicate() {
        // By default, only events passing Event::inPlayReal are accepted. Subclasses widen or
        // narrow this.
        return Event::inPlayReal;
    }

    public boolean hasInPlayEvents() {
        // The action is empty, so the call is used only for its boolean result over Event::inPlay.
        return CollectionUtils.doIfFoundOnce(mEvents, Event::inPlay, (e) -> {
        });
    }

    /**
     * @return If widget has any information that can be shown.
     */
    public boolean hasDataToShow(IClientContext context) {
        // By default, visibility depends only on whether the event list holds alive events.
        return EventUtils.hasAliveEvents(mEvents);
    }

    /**
     * Updates the response version of all events located in this widget.
     */
    public void updateEventsResponseVersion(long value) {
        EventUtils.updateEventsResponseVersion(mEvents, value);
    }

    /**
     * Finds and updates event by its eventId, if possible.
     *
     * @param event Updated event
     * @return Result of updating. Event can be not found.
     */
    public LobbyUpdateEventResultType update(@Nonnull Event event) {
        // indexOf with an id-only Event as the key relies on Event equality. Only the first match
        // is replaced, and an absent event leaves NOT_CHANGED.
        Event e = new Event(event.getId());
        LobbyUpdateEventResultType result = LobbyUpdateEventResultType.NOT_CHANGED;
        int eventIndex = mEvents.indexOf(e);
        if (eventIndex >= 0) {
            mEvents.set(eventIndex, event);
            result = LobbyUpdateEventResultType.UPDATED;
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public void merge(@Nonnull IClientContext context, @Nonnull List<HomeWidgetData> cacheData, CollectionUtils.Predicate<Event> unrecognizedEventRule) {
        // The cached widget must match both type and id. Without a match, nothing is merged.
        HomeWidgetData updateWidgetData = CollectionUtils.findItem(cacheData, item -> item.getType() == getType() && item.id.equals(id));
        if (updateWidgetData == null) {
            return;
        }

        List<Event> ourEvents = mEvents;
        List<Event> updateEvents = updateWidgetData.getEvents();
        EventUtils.mergeEvents(context, updateEvents, ourEvents, unrecognizedEventRule);
    }

    public void markEventRemoved(@Nonnull Event event) {
        // Events are flagged rather than deleted, so list positions stay the same.
        CollectionUtils.doIfFound(mEvents,
                candidate -> candidate.getId().equals(event.getId()),
                found -> found.setRemoved(true));
    }

    /**
     * Does nothing by default. Widgets with sortable content override it.
     */
    public void sortItems(final IClientContext context, @Nullable final PersonalData personalData) {
    }

    public enum Type {
        SPORT_LIST,
        SPORT_LIST2,
        TOP_EVENTS,
        COUPONS,
        NEXT_OFF,
        INPLAY,
        MARQUEE,
        TOP_ACCAS,
        PRICE_BOOST,
        DATE_PICKER,
        BANNERS;
    }
}
