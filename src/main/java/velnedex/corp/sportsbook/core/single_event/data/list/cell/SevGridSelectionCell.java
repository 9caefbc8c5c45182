/*
 * Holds one betting selection as a grid cell, together with its event, its market and an event id
 * passed in separately, plus display options set after construction. getName and
 * isHideSelectionName combine those options into what the cell shows, and getId uses the
 * selection's own id instead of the type name.
 */
package velnedex.corp.sportsbook.core.single_event.data.list.cell;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

/**
 * SevGridSelectionCell represent single selection cell on selection grid.
 */
public class SevGridSelectionCell implements SevGridCell {

    public enum SelectionContainer {
        BETSLIP,
        BET_BUILDER,
    }

    private final Event mEvent;
    private final Market mMarket;
    private final Selection mSelection;
    private final String mEventId;
    private String mCustomName;
    private boolean mUseShortName;
    private boolean mHideSelectionName;
    /**
     * Starts true, so a cell counts as eligible until setEligible(false) is called.
     */
    private boolean mEligible = true;

    /**
     * Defaults to BETSLIP; switching to BET_BUILDER makes isHideSelectionName return true whatever
     * setHideSelectionName set.
     */
    private SelectionContainer mSelectionContainer = SelectionContainer.BETSLIP;

    public SevGridSelectionCell(Event event, Market market, Selection selection, String eventId) {
        mEvent = event;
        mMarket = market;
        mSelection = selection;
        mEventId = eventId;
    }

    public void setSelectionContainer(SelectionContainer container) {
        mSelectionContainer = container;
    }

    public SelectionContainer getSelectionContainer() {
        return mSelectionContainer;
    }

    /**
     * @return is selection name should be hidden in cell.
     */
    public boolean isHideSelectionName() {
        return mHideSelectionName || mSelectionContainer == SelectionContainer.BET_BUILDER;
    }

    public void setHideSelectionName(final boolean hide) {
        mHideSelectionName = hide;
    }

    public void setUseShortName(final boolean useShortName) {
        mUseShortName = useShortName;
    }

    public void setCustomName(final String customName) {
        mCustomName = customName;
    }

    public void setEligible(final boolean eligible) {
        mEligible = eligible;
    }

    public boolean isEligible() {
        return mEligible;
    }

    /**
     * @return custom selection name or original selection name.
     */
    public String getName() {
        // A non-null custom name wins over both selection names, even when mUseShortName is set.
        if (mCustomName != null) {
            return mCustomName;
        } else {
            return mUseShortName ? mSelection.getShortName() : mSelection.getName();
        }
    }

    @Override
    public SevGridCellType getType() {
        return SevGridCellType.SELECTION;
    }

    @Override
    public String getId() {
        // Uses the selection's id rather than the type name, so cells of this type differ from
        // each other by id.
        return mSelection.getId();
    }

    public String getEventId() {
        return mEventId;
    }

    public Market getMarket() {
        return mMarket;
    }

    public Event getEvent() {
        return mEvent;
    }

    public Selection getSelection() {
        return mSelection;
    }
}
