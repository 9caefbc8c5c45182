/*
 * Loads one outright or specials event and shows the selections of its display outright market as
 * a list. When a view binds, progress is shown and the event is fetched through the gateway. On
 * success the presenter stores the event, sorts its first market, redraws, and, if a view is still
 * bound, subscribes to EVENT and MARKETS socket messages for that event id. Each socket message
 * then redraws from the stored event, and unbinding removes the subscription. The static
 * generators turn a market into list items without needing a presenter instance.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.BetContentPresenter;
import velnedex.corp.sportsbook.core.bet_browser.EventMessageHandlerCallback;
import velnedex.corp.sportsbook.core.bet_browser.IOutrightSpecialView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.ListItemMevSelection;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwHeaderListItem;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OutrightSpecialsEventPresenter extends BetContentPresenter<IOutrightSpecialView, SportsBrowserTabs, TimeFilter> {

    /**
     * Orders selections by ascending odds using the odds' own compareTo, and breaks ties by
     * case-insensitive name, so two selections at equal odds named "beta" and "Alpha" come out as
     * Alpha, then beta.
     */
    public static class OutrightSelectionComparator implements Comparator<Selection> {

        @Override
        public int compare(Selection selection, Selection t1) {
            final int priceCompare = selection.getOdds().compareTo(t1.getOdds());
            if (priceCompare == 0) {
                return selection.getName().compareToIgnoreCase(t1.getName());
            }
            return priceCompare;
        }
    }

    /**
     * Places every suspended selection after every active one. Suspended selections are ordered by
     * name only, with odds ignored, and active ones fall back to the price-then-name order.
     */
    public static class SelectionComparator extends OutrightSelectionComparator {

        @Override
        public int compare(Selection selection, Selection t1) {
            if (selection.isSuspended()) {
                if (!t1.isSuspended()) {
                    return 1;
                } else {
                    return selection.getName().compareToIgnoreCase(t1.getName());
                }
            }
            if (t1.isSuspended()) {
                return -1;
            }
            return super.compare(selection, t1);
        }
    }

    private Event mEvent;
    /**
     * The same instance is passed to both addEventCallback and removeEventCallback, so removal
     * matches what was registered.
     */
    private EventMessagesCallback mMessagesCallback = new EventMessagesCallback("OutrightSpecial");
    private BetBrowserModel.PageDescription mDescription;
    private final Set<IMessageHandler.MessageType> mMessageTypes;
    private final Comparator<Selection> mDefaultComparator;
    /**
     * Both flags are volatile because they are written in bind and unbind and also read or written
     * inside the load listener, which need not run on the same thread.
     */
    private volatile boolean mViewBound;
    /**
     * True from subscribeOnEventUpdates until an unbind or a reload clears it, so storage and
     * socket removals happen only for something that was added.
     */
    private volatile boolean mSubscribed;

    public OutrightSpecialsEventPresenter(IClientContext clientContext, BetBrowserModel.PageDescription description) {
        super(clientContext, description);
        mDescription = description;
        mMessageTypes = EnumSet.of(IMessageHandler.MessageType.EVENT, IMessageHandler.MessageType.MARKETS);
        mDefaultComparator = new SelectionComparator();
    }

    @Override
    protected void onViewBound(@Nonnull IOutrightSpecialView view) {
        super.onViewBound(view);
        view.setHeaderTitle(getCurrentPageDescription().dataDescription.mName);
        view.showProgress();
        // Set before forceUpdate so that the load listener sees a bound view and subscribes after
        // a successful load.
        mViewBound = true;
        forceUpdate();
    }

    @Override
    protected void onViewUnbound(IOutrightSpecialView view) {
        super.onViewUnbound(view);
        // Cleared before unsubscribing, so a load that finishes after unbinding redraws but does
        // not subscribe again.
        mViewBound = false;
        unsubscribeOfEventUpdates();
    }

    /**
     * A null event yields an empty list, because generateWinSelectionItems returns no items for
     * it; the each-way header is requested here.
     */
    protected void updateEvent(IOutrightSpecialView view, @Nullable Event eventData, UpdateAnimation updateAnimation) {
        view.showListItems(generateWinSelectionItems(eventData, mDefaultComparator, true), updateAnimation);
    }

    /**
     * Any page type other than outright or specials selections maps to the horse racing outright
     * type.
     */
    public BetBrowserType getType() {
        BetBrowserModel.DataDescription dataDescription = getCurrentPageDescription().dataDescription;
        if (dataDescription.type == BetBrowserModel.DataDescription.Type.OUTRIGHT_SELECTIONS) {
            return BetBrowserType.OUTRIGHT_SELECTIONS;
        } else if (dataDescription.type == BetBrowserModel.DataDescription.Type.SPECIALS_SELECTIONS) {
            return BetBrowserType.SPECIALS_SELECTIONS;
        }
        return BetBrowserType.HORSE_RACING_OUTRIGHT_SELECTIONS;
    }

    /**
     * Precondition: a load must have succeeded first, since mEvent stays null until then.
     */
    public boolean isEmpty() {
        return mEvent.isRemoved();
    }

    public Comparator<Selection> getComparator() {
        return mDefaultComparator;
    }

    /**
     * Does nothing before an event is loaded. The event is recorded in storage at once, while the
     * socket callback is registered later on the periodic tasks executor.
     */
    private void subscribeOnEventUpdates() {
        if (mEvent != null) {
            mSubscribed = true;
            final Event event = mEvent;
            mClientContext.getEventsStorage().putSubscribedEvent(event);
            // The lambda uses the event captured when the task is queued.
            mClientContext.getPeriodicTasks().execute(() -> mClientContext.getWebSocketManager().getMessageHandler().addEventCallback(mMessagesCallback, mMessageTypes, event.getId()));
        }
    }

    private void unsubscribeOfEventUpdates() {
        // mSubscribed is cleared first, so a second unbind without a new subscription does
        // nothing.
        if (mEvent != null && mSubscribed) {
            mSubscribed = false;
            final Event event = mEvent;
            mClientContext.getEventsStorage().removeSubscribedEvent(event.getId());
            mClientContext.getPeriodicTasks().execute(() -> mClientContext.getWebSocketManager().getMessageHandler().removeEventCallback(mMessagesCallback, mMessageTypes, event.getId()));
        }
    }

    @Override
    public BetBrowserModel.PageDescription getCurrentPageDescription() {
        return mDescription;
    }

    @Override
    public void forceUpdate() {
        // Fetches the event by the page's data id. Both success and failure redraw and hide the
        // progress indicator.
        mClientContext.getGateway().getEvent(getCurrentPageDescription().dataDescription.mId, getTrackPerformanceData()).setListener(new AbstractBackgroundTask.Listener<Event>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Event event) {
                if (mSubscribed) {
                    // Same event id: the socket callback stays; only the stored event is swapped.
                    mSubscribed = false;
                    // This has to run before mEvent is replaced below, or the new event's id would
                    // be removed and the old entry would stay in storage.
                    mClientContext.getEventsStorage().removeSubscribedEvent(mEvent.getId());
                }
                mEvent = event;
                if (mEvent.getFirstMarket() != null) {
                    // Only the first market is sorted here; generateWinSelectionItems sorts the
                    // display outright market itself when it builds the list.
                    mEvent.getFirstMarket().sortSelections(mDefaultComparator);
                }
                runViewUIAction(view -> {
                    updateEvent(view, mEvent, UpdateAnimation.DEFAULT);
                    view.hideProgress();
                });
                // Subscribes only after a successful load, because the subscription needs the
                // event id, and only while a view is bound.
                if (mViewBound) {
                    subscribeOnEventUpdates();
                }
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                runViewUIAction(view -> {
                    // On failure the previous event is kept, so the list shows the last loaded
                    // data, or stays empty if nothing has loaded yet.
                    updateEvent(view, mEvent, UpdateAnimation.DEFAULT);
                    view.hideProgress();
                });
            }
        }).start();
    }

    /**
     * Generates List of {@link ListItemData} by
     * using primary {@link Market} and {@link Selection}s.
     */
    public static List<ListItemData> generateWinSelectionItems(Event event, Comparator<Selection> comparator, boolean showHeader) {
        // Returns an empty list when the event is null, has no display outright market, or that
        // market is removed or has no selections.
        List<ListItemData> displayableEntries = new ArrayList<>();

        Market displayMarket = event == null ? null : event.getDisplayOutrightMarket();
        if (displayMarket == null || displayMarket.isRemoved() || displayMarket.getSelectionsList().isEmpty())
            return displayableEntries;

        // Sorts in place, so the market keeps this order after the call returns.
        displayMarket.sortSelections(comparator);
        if (showHeader && displayMarket.getEachWay() != null) {
            // The header carries the market's each-way odds and place terms and appears above the
            // selections.
            displayableEntries.add(new HorseRacingEwHeaderListItem(displayMarket.getId(),
                    displayMarket.getEachWay().odds, displayMarket.getEachWay().place));
        }
        for (Selection entry : displayMarket.getSelectionsList()) {
            displayableEntries.add(new ListItemMevSelection(event, displayMarket, entry, ListItemMevSelection.DisplayType.UNLIMITED));
        }
        return displayableEntries;
    }

    /**
     * Collapsed, it lists at most limit selections and adds a view-more item flagged false when
     * more exist; expanded, it lists all of them and adds one flagged true. With limit 3 and 5
     * selections, collapsed gives 3 plus view-more (4 items) and expanded gives 5 plus view-more
     * (6 items). Unlike the win variant, removed or empty markets are not filtered out.
     */
    public static List<ListItemData> generateSelectionItems(Event event, Comparator<Selection> comparator, int limit, boolean expanded) {
        List<ListItemData> displayableEntries = new ArrayList<>();

        Market displayMarket = event == null ? null : event.getDisplayOutrightMarket();
        if (displayMarket == null) {
            return displayableEntries;
        }

        displayMarket.sortSelections(comparator);
        int count = 0;
        for (Selection entry : displayMarket.getSelectionsList()) {
            displayableEntries.add(new ListItemMevSelection(event, displayMarket, entry, ListItemMevSelection.DisplayType.LIMITED));
            count++;
            // count is at least 1 when this is checked, so with limit 0 the collapsed list shows
            // every selection and adds no view-more item.
            if (!expanded && limit == count && displayMarket.getSelectionsList().size() > limit) {
                displayableEntries.add(new ViewMoreListItem(event.getId(), false));
                break;
            }
        }

        if (expanded && displayMarket.getSelectionsList().size() > limit) {
            displayableEntries.add(new ViewMoreListItem(event.getId(), true));
        }

        return displayableEntries;
    }

    /**
     * Routes socket messages for the subscribed event back into this presenter.
     */
    private class EventMessagesCallback extends EventMessageHandlerCallback {

        EventMessagesCallback(String debugId) {
            super(OutrightSpecialsEventPresenter.this.mClientContext, debugId);
        }

        @Override
        public void onEventMessageReceived(IMessageHandler.MessageType type, IMessageHandler.Operation operation, Event event) {
            super.onEventMessageReceived(type, operation, event);
            // After the base class handles the message, the list is rebuilt from the stored event.
            runViewUIAction(view -> updateEvent(view, mEvent, UpdateAnimation.DEFAULT));
        }

        @Override
        protected Event getEvent(String eventId) {
            // The id is ignored; the event currently held by the presenter is always returned.
            return mEvent;
        }
    }
}
