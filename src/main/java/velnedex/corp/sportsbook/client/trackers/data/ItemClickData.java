/*
 * Mutable holder describing one clicked list item. Callers fill only the setters they know, then
 * pass the object on. Readers get null for any unset reference, 0 for the position and open_sev
 * for the action.
 */
package velnedex.corp.sportsbook.client.trackers.data;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class ItemClickData {
    /**
     * Defaults to open_sev when setAction is never called.
     */
    private Action action = Action.open_sev;
    private Event event;
    private Market market;
    private Category league;
    private Selection selection;
    private RecyclerItemType itemType;
    private PageType pageType;
    /**
     * Stays 0 unless set, so an unset position cannot be told apart from the first item.
     */
    private int itemPosition = 0;

    public void setAction(Action action) {
        this.action = action;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setMarket(Market market) {
        this.market = market;
    }

    public void setLeague(Category league) {
        this.league = league;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void setItemType(RecyclerItemType itemType) {
        this.itemType = itemType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Falls back to open_sev if setAction(null) was called, so the result is never null; for
     * example, betslip_add yields the string betslip_add.
     */
    public String getActionString() {
        return (action != null ? action : Action.open_sev).string();
    }

    public Event getEvent() {
        return event;
    }

    public Market getMarket() {
        return market;
    }

    public Category getLeague() {
        return league;
    }

    public Selection getSelection() {
        return selection;
    }

    public RecyclerItemType getItemType() {
        return itemType;
    }

    public PageType getPageType() {
        return pageType;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Each constant's string equals its own name. string() is package-private, so code outside
     * this package reads it through getActionString.
     */
    public enum Action {
        betslip_add("betslip_add"),
        betslip_remove("betslip_remove"),
        open_mev("open_mev"),
        open_sev("open_sev"),
        stream("stream");

        private String action;

        Action(String action) {
            this.action = action;
        }

        String string() {
            return action;
        }
    }
}
