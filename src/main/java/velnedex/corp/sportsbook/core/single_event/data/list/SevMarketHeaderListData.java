/*
 * Mutable list item for a market header, carrying the event id and expanded, pinned, locked and
 * special flags. All flags except special can be changed after construction.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.data.ListItemData;

public class SevMarketHeaderListData extends ListItemData {

    private Market mMarket;
    public final String eventId;
    private boolean isExpanded;
    private boolean isPinned;
    private boolean isLocked;
    private boolean isSpecial;

    /**
     * Package-private, so only classes in this package can create headers.
     */
    SevMarketHeaderListData(Market market, String eventId, boolean isExpanded, boolean isPinned, boolean isLocked, boolean isSpecial) {
        // The item id is taken from the first market only. setMarket later replaces the market but
        // keeps this id, even if the new market's id differs.
        super(market.getId());

        mMarket = market;
        this.eventId = eventId;
        this.isExpanded = isExpanded;
        this.isPinned = isPinned;
        this.isLocked = isLocked;
        this.isSpecial = isSpecial;
    }

    @Override
    public Type getType() {
        return Type.SEV_MARKET_HEADER;
    }

    public Market getMarket() {
        return mMarket;
    }

    public void setMarket(Market market) {
        mMarket = market;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isSpecial() {
        return isSpecial;
    }
}
