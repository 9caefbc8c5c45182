/*
 * A row for one selection within a market of an event, shown in limited or unlimited form. Its id
 * is the selection id, and it reports whether the selection can be acted on.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

public class ListItemMevSelection extends ListItemData {
    public enum DisplayType {
        LIMITED,
        UNLIMITED,
    }

    private final Event mEvent;
    private final Market mMarket;
    private final Selection mSelection;
    private final DisplayType mType;

    public ListItemMevSelection(Event event, Market market, Selection selection, DisplayType type) {
        super(selection.getId());

        mEvent = event;
        mMarket = market;
        mSelection = selection;
        mType = type;
    }

    @Override
    public Type getType() {
        return Type.SELECTION_MEV;
    }

    public Event getEvent() {
        return mEvent;
    }

    public Market getMarket() {
        return mMarket;
    }

    public Selection getSelection() {
        return mSelection;
    }

    public DisplayType getDisplayType() {
        return mType;
    }

    /**
     * Suspended when the selection is missing or suspended, or else when the market or event is;
     * evaluation stops at the first true check, so the market and event are read only when the
     * selection is present and not suspended.
     */
    public boolean isSuspended() {
        return mSelection == null
                || mSelection.isSuspended()
                || mMarket.isSuspended()
                || mEvent.isSuspended();
    }
}
