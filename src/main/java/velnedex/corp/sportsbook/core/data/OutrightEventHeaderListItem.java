/*
 * Immutable list row for the header of an outright event: the event, its outright child events,
 * and whether the row is drawn expanded and shows an expand arrow. The row id passed to
 * ListItemData is the event's id, and getType reports OUTRIGHT_EVENT_HEADER so the list can tell
 * this row from other row kinds.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;

import java.util.List;

import javax.annotation.Nonnull;

public class OutrightEventHeaderListItem extends ListItemData {
    @Nonnull
    private final Event mEvent;
    @Nonnull
    private final List<Event> mOutrights;
    private final boolean mExpanded;
    private final boolean mShowExpandArrow;

    public OutrightEventHeaderListItem(final Event event, @Nonnull final List<Event> outrights, final boolean expanded,
                                       final boolean showExpandArrow) {
        super(event.getId());
        mEvent = event;
        // The list reference is stored as given, without a copy, so later changes the caller makes
        // to it show through getOutrights.
        mOutrights = outrights;
        mExpanded = expanded;
        mShowExpandArrow = showExpandArrow;
    }

    @Override
    public Type getType() {
        return Type.OUTRIGHT_EVENT_HEADER;
    }

    @Nonnull
    public Event getEvent() {
        return mEvent;
    }

    @Nonnull
    public List<Event> getOutrights() {
        return mOutrights;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public boolean isShowExpandArrow() {
        return mShowExpandArrow;
    }

}
