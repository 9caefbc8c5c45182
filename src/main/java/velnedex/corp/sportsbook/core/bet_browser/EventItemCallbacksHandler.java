/*
 * Routes row actions from an event list to the betslip, user favourites and navigation, and keeps
 * UI state for the list: which event rows are expanded and which event was picked for each
 * outright selection. While a view is bound, the handler listens to betslip changes and redraws
 * the whole list. Single actions redraw only the affected row, found by its adapter position.
 * onViewBound and onViewUnbound must come in pairs, so that the betslip and navigation listeners
 * added on bind are removed again.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.betting.IBetslipModel;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.InAppLocation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EventItemCallbacksHandler extends VideoCallbacksHandler implements ISportsbookNavigation.Listener, BetContentPresenter.OntSelectedOutrightChangedListener {
    @Nullable
    private BetSource mBetSource;

    private final IBetslipModel mBetslip;
    private final IFavourites mUserFavourites;
    /**
     * Ids of events whose rows are shown expanded; each click toggles an id, and
     * updateSwitchExpandedState merges more ids in.
     */
    private Set<String> mExpandedEventsIds = new HashSet<>();

    /**
     * Maps a selection id to an event id; the map given to the package-private constructor is
     * stored as is, so entries written here are visible to whoever passed it in.
     */
    private Map<String, String> mSelectedOutrightEvents;

    EventItemCallbacksHandler(@Nonnull IClientContext clientContext, Map<String, String> selectedOutrightEvents) {
        super(clientContext);
        mBetslip = clientContext.getBetslip();
        mUserFavourites = clientContext.getUserDataManager().getFavourites();
        mSelectedOutrightEvents = selectedOutrightEvents;
    }

    public EventItemCallbacksHandler(@Nonnull IClientContext clientContext) {
        this(clientContext, new HashMap<>());
    }

    /**
     * A change in the number of picks, or an on-demand odds refresh, redraws the entire list
     * rather than a single row.
     */
    private final IBetslipObservable.Listener mBetslipListener = new IBetslipObservable.SimpleListener() {
        @Override
        public void onNumberChanged(@Nullable IBetslipPicks betslip, int oldNumber, int number) {
            super.onNumberChanged(betslip, oldNumber, number);
            runViewUIAction(IRecyclerView::refreshRecyclerView);
        }

        @Override
        public void onOddsUpdatedOnDemand() {
            super.onOddsUpdatedOnDemand();
            runViewUIAction(IRecyclerView::refreshRecyclerView);
        }
    };

    @Override
    protected void onViewBound(@Nonnull IRecyclerView view) {
        super.onViewBound(view);
        // Added here and removed in onViewUnbound, so the betslip holds this listener only while a
        // view is attached.
        mBetslip.addListener(mBetslipListener);
        view.getNavigation().addNavigationListener(this);
    }

    @Override
    protected void onViewUnbound(IRecyclerView view) {
        super.onViewUnbound(view);
        mBetslip.removeListener(mBetslipListener);
        view.getNavigation().removeNavigationListener(this);
    }

    public void setBetSource(BetSource betSource) {
        mBetSource = betSource;
    }

    public void toggleSelection(@Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection, int position, @Nullable BetSource betSource) {
        if (betSource == null) {
            // An explicit source wins; otherwise the handler-wide default is used, which can
            // itself be null.
            betSource = mBetSource;
        }
        mBetslip.toggleSelection(event, market, selection, betSource);
        // Only the tapped row is redrawn, so position must be that row's current adapter position.
        runViewAction(view -> view.refreshRecyclerItem(position));
    }

    public boolean isFavouriteCategory(Category category) {
        return mUserFavourites.isFavouriteCategory(category.getId());
    }

    public boolean isFavouriteEvent(String eventId) {
        return mUserFavourites.isFavouriteEvent(eventId);
    }

    public void onFavouriteEventClick(int position, String eventId) {
        // on event favourite
        if (mUserFavourites.isFavouriteEvent(eventId)) {
            mUserFavourites.removeFavouriteEvent(eventId, InAppLocation.MEV);
        } else {
            mUserFavourites.addFavouriteEvent(eventId, InAppLocation.MEV);
        }
        runViewAction(view -> view.refreshRecyclerItem(position));
    }

    public void switchExpandedState(int position, Event event) {
        // Toggles the event's id, so two clicks on the same row return it to its former state.
        if (mExpandedEventsIds.contains(event.getId())) {
            mExpandedEventsIds.remove(event.getId());
        } else {
            mExpandedEventsIds.add(event.getId());
        }
        runViewAction(view -> view.refreshRecyclerItem(position));
    }

    public void updateSwitchExpandedState(Set<String> expandedStateIds) {
        // Merges ids in without removing any that are already expanded; call clearExpandedEvents
        // first to replace the set. No row is redrawn.
        mExpandedEventsIds.addAll(expandedStateIds);
    }

    public boolean hasLiveAlerts(Event event) {
        // Every event reports no live alerts here, and onLiveAlertsClick does nothing; both
        // methods are not final, so subclasses can override them.
        return false;
    }

    public void onLiveAlertsClick(Event event) {
    }

    public boolean isEventExpanded(Event event) {
        return mExpandedEventsIds.contains(event.getId());
    }

    public void onEventClick(Event event, Collection<String> expandedIds) {
        // When nothing is expanded, the clicked event's own id is added, so the single-event page
        // gets at least one expanded entry; the collection is changed in place and must accept
        // additions.
        if (expandedIds.isEmpty()) {
            expandedIds.add(event.getId());
        }
        runViewAction(view -> view.getNavigation().openSingleEvent(event, expandedIds));
    }

    public void clearExpandedEvents() {
        mExpandedEventsIds.clear();
    }

    public void onMoreButtonClick(Event event, FootballStatisticTabs selectedStatsTab, PageType openedStatsPageType) {
        runViewUIAction(view -> view.getNavigation().openFootballStatistic(event, selectedStatsTab, openedStatsPageType));
    }

    @Override
    public void onSelectedOutrightChanged(@Nonnull String selectionId, @Nonnull Event event) {
        // A later choice for the same selection id replaces the earlier one.
        mSelectedOutrightEvents.put(selectionId, event.getId());
    }

    @Nullable
    public String getSelectedOutrightEventID(String selectionId) {
        // Returns null when no event was recorded for this selection id.
        return mSelectedOutrightEvents.get(selectionId);
    }
}
