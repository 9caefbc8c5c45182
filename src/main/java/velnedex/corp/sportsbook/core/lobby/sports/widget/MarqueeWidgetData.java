/*
 * Home lobby widget for a marquee of events, with each event's first-market selections kept in a
 * map keyed by event id. The constructor fills that map, update refreshes it alongside the
 * inherited event list, and getSelections reads from it. Events whose race period is one of four
 * listed values drop out of getEventsToDisplay, and an update to such an event reports a structure
 * change. The static updateSelectionsMap is also used by the coupon widget for its racing
 * selections.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.lobby.sports.LobbyUpdateEventResultType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class MarqueeWidgetData extends HomeWidgetData {

    //Limit to three items displayed in selection container
    public static int DISPLAY_SELECTIONS_COUNT = 3;

    /**
     * Keyed by event id. Events without a first market at construction have no entry, so
     * getSelections gives an empty list for them.
     */
    private Map<String, List<Selection>> mWidgetSelectionsMap = new HashMap<>();

    public MarqueeWidgetData(String id, String title, final List<Event> events, final Collection<String> eventIds) {
        super(id, title, events, eventIds);
        for (Event event : events) {
            if (event.getFirstMarket() == null) continue;
            mWidgetSelectionsMap.put(event.getId(), event.getFirstMarket().getSelectionsList());
        }
    }

    @Override
    public Type getType() {
        return Type.MARQUEE;
    }

    @Override
    public CollectionUtils.Predicate<Event> subscriptionPredicate() {
        return event -> true;
    }

    @Override
    public boolean hasDataToShow(IClientContext context) {
        // Visible only while at least one event is neither removed nor in a listed period.
        return !getEventsToDisplay().isEmpty();
    }

    /**
     * Removes events with period "RACE_OFF", "WINNER_RESULT", "QUICK_RESULT", "GAME_OVER"
     *
     * @return Array of events to display
     */
    public List<Event> getEventsToDisplay() {
        // Matching events are collected into a new list passed as the target on each call.
        return CollectionUtils.filterItems(getEvents(), new ArrayList<>(), ev -> !ev.isRemoved() && MarqueeWidgetData.isPeriodAvailable(ev.getRacePeriodId()));
    }

    @Override
    public LobbyUpdateEventResultType update(@Nonnull Event event) {
        LobbyUpdateEventResultType updateResult = super.update(event);
        updateSelectionsMap(mWidgetSelectionsMap, event);

        // When the event's period is listed, UPDATED_STRUCTURE is returned whatever the base
        // found. For example, an event moving to "RACE_OFF" yields UPDATED_STRUCTURE even when the
        // base reports NOT_CHANGED.
        return isPeriodAvailable(event.getRacePeriodId()) ? updateResult : LobbyUpdateEventResultType.UPDATED_STRUCTURE;
    }

    public List<Selection> getSelections(String eventId){
        List<Selection> selections = mWidgetSelectionsMap.get(eventId);

        // An absent or empty entry yields a new empty list. Otherwise the stored list itself is
        // returned, so edits by the caller reach the map.
        return selections == null || selections.isEmpty()
                ? new ArrayList<>()
                : selections;
    }

    public static boolean isPeriodAvailable(String racePeriodId) {
        // A null period counts as available, because each comparison calls equals on the literal.
        return !("RACE_OFF".equals(racePeriodId)
                || "WINNER_RESULT".equals(racePeriodId)
                || "QUICK_RESULT".equals(racePeriodId)
                || "GAME_OVER".equals(racePeriodId));
    }

    /**
     * Replaces the stored {@link Selection}s of the {@link Event} with their updated versions from its first market,
     * found by selection id or participant id; a selection found by neither is marked removed.
     */
    public static void updateSelectionsMap(Map<String, List<Selection>> selectionsMap, Event event) {
        List<Selection> oldSelections = selectionsMap.get(event.getId());
        // Events not already in the map, or without a first market, leave the map unchanged, so
        // this method never adds entries.
        if (oldSelections == null || event.getFirstMarket() == null) return;

        List<Selection> newSelections = event.getFirstMarket().getSelectionsList();

        // Works in place and keeps the old size and order, so new selections that match no old one
        // are not added. Example: old [s1, s2, s3], and the new list has s1 by id and s2's
        // participant under another id. The result is [new s1, new s2, s3 flagged removed].
        for (int i = 0; i < oldSelections.size(); i++) {
            //try to find selection in new list by ID
            Selection foundById = Selection.findSelection(newSelections, oldSelections.get(i).getId());
            if (foundById != null) {
                oldSelections.set(i, foundById);
                continue;
            }
            //try to find by Participant ID
            Selection foundByParticipant = Selection.findSelectionByParticipantId(newSelections, oldSelections.get(i).getParticipantId());
            if (foundByParticipant != null) {
                oldSelections.set(i, foundByParticipant);
                continue;
            }
            //mark as removed
            oldSelections.get(i).setRemoved(true);
        }

        // Stores the same list back under the event id.
        selectionsMap.put(event.getId(), oldSelections);
    }
}
