/*
 * Drives the animal racing bet browser. It turns a loaded overview into per-tab view models for
 * the home, meetings and future races tabs, and resolves the header filter for each tab. While the
 * home tab shows next races, it keeps live message subscriptions for them.
 * mCurrentSubscriptionData holds the subscribed races by event id. Binding, tab switches and each
 * home update diff that map and queue subscribe or unsubscribe work on the periodic task runner.
 * Incoming event, scoreboard and selection messages go through the inner callback, which refreshes
 * home rows in the view. Each tab also has its own performance tracker.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserPresenter;
import velnedex.corp.sportsbook.core.bet_browser.EventMessageHandlerCallback;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * Subclasses only have to supply getSummarySelectionCount. The presenter listens both for
 * background overview loads and for user settings changes.
 */
public abstract class AnimalRacingPresenter<V extends IAnimalRacingView> extends BetBrowserPresenter<V, AnimalRacingOverview, AnimalRacingTabs, HeaderFilter> implements AbstractBackgroundTask.Listener<AnimalRacingOverview>, UserDataManager.SettingsListener {

    /**
     * A single callback instance is registered for every subscribed race. The remove calls pass
     * this same object so they match the earlier adds.
     */
    private final EventMessagesCallback mMessagesCallback;
    /**
     * Filled once with one tracker per tab. getTrackPerformanceData reads it by the current tab,
     * and a tab without an entry yields null.
     */
    private Map<AnimalRacingTabs, TrackPerformanceData> mPerformanceTrackers;
    /**
     * Maps event id to the races currently subscribed. The field is always replaced rather than
     * mutated, so queued tasks still holding the old values view keep iterating the previous
     * races.
     */
    private Map<String, AnimalNextRaceData> mCurrentSubscriptionData;
    /**
     * Category ids the user has collapsed on the future races tab. The same set is handed to every
     * future races model, so collapse state survives redraws while the presenter lives.
     */
    private Set<String> mCollapsedFutureRaces;
    /**
     * Latches to true the first time the home filter is something other than all countries.
     * Nothing resets it afterwards.
     */
    private boolean mUsedNonAllCountriesFilter;
    @Nullable
    private HeaderFilter mRacingHomeHeaderFilter;

    public AnimalRacingPresenter(IClientContext clientContext, BetBrowserModel.PageDescription description, AnimalRacingOverview lastOverview, TrackPerformanceData trackPerformanceData) {
        super(clientContext, description, lastOverview);

        mMessagesCallback = new EventMessagesCallback("NextRaces");
        mCurrentSubscriptionData = new HashMap<>();
        mCollapsedFutureRaces = new HashSet<>();
        mUsedNonAllCountriesFilter = false;
        mRacingHomeHeaderFilter = null;

        // Runs after the fields above are set up, and fills mPerformanceTrackers.
        initTrackerData(trackPerformanceData);
    }

    /**
     * The home tab inherits the full timings of the tracker passed in. The other tabs only copy
     * its INIT phase time. For example, if the incoming INIT phase took 120 ms, the meetings,
     * future races and specials trackers each start with INIT at 120 ms.
     */
    protected void initTrackerData(TrackPerformanceData trackPerformanceData) {
        mPerformanceTrackers = new EnumMap<>(AnimalRacingTabs.class);
        mPerformanceTrackers.put(AnimalRacingTabs.RACING_HOME, new TrackPerformanceData(AnimalRacingTabs.RACING_HOME.name()));
        mPerformanceTrackers.put(AnimalRacingTabs.MEETINGS, new TrackPerformanceData(AnimalRacingTabs.MEETINGS.name()));
        mPerformanceTrackers.put(AnimalRacingTabs.FUTURE_RACES, new TrackPerformanceData(AnimalRacingTabs.FUTURE_RACES.name()));
        mPerformanceTrackers.put(AnimalRacingTabs.SPECIALS, new TrackPerformanceData(AnimalRacingTabs.SPECIALS.name()));

        trackPerformanceData.markFinishTime(TrackPerformanceData.Phase.HANDLE);
        mPerformanceTrackers.get(AnimalRacingTabs.RACING_HOME).setTimings(trackPerformanceData);
        // Reads the HANDLE time that markFinishTime has just closed on the incoming tracker. It passes
        // that time negated as the start offset of the home tab's HANDLE phase, so markFinishTime must
        // run first.
        mPerformanceTrackers.get(AnimalRacingTabs.RACING_HOME).markStartTime(TrackPerformanceData.Phase.HANDLE, -trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.HANDLE));

        mPerformanceTrackers.get(AnimalRacingTabs.MEETINGS).setPhaseTime(TrackPerformanceData.Phase.INIT, trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.INIT));
        mPerformanceTrackers.get(AnimalRacingTabs.FUTURE_RACES).setPhaseTime(TrackPerformanceData.Phase.INIT, trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.INIT));
        mPerformanceTrackers.get(AnimalRacingTabs.SPECIALS).setPhaseTime(TrackPerformanceData.Phase.INIT, trackPerformanceData.getPhaseTime(TrackPerformanceData.Phase.INIT));
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        // On the first bind the map is empty, so this unsubscribe returns without queuing
        // anything.
        performRacesSubscription(mCurrentSubscriptionData.values(), false);
        // Reassigning the field keeps the values view passed above tied to the old map. This
        // lets the queued unsubscribe run over the previous races, even though the field now
        // points at the new set.
        mCurrentSubscriptionData = getSubscriptionDataForTab(mCurrentTab);
        performRacesSubscription(mCurrentSubscriptionData.values(), true);

        mClientContext.getUserDataManager().addSettingsListener(this);

        super.onViewBound(view);

        // Re-highlights the stored next race once the base bind has finished.
        updateNextRaceItemSelection(view);
    }

    @Override
    protected void onViewUnbound(V view) {
        // Mirrors onViewBound: the listener is removed and every current race is unsubscribed.
        super.onViewUnbound(view);
        mClientContext.getUserDataManager().removeSettingsListener(this);
        performRacesSubscription(mCurrentSubscriptionData.values(), false);
        // An empty map makes the next bind's first unsubscribe a no-op. The queued task above
        // still holds the old map's values.
        mCurrentSubscriptionData = new HashMap<>();
    }

    @Override
    public TrackPerformanceData getTrackPerformanceData() {
        return mPerformanceTrackers.get(mCurrentTab);
    }

    /**
     * Returns at once for null or empty input. Otherwise the message handler is fetched on the
     * calling thread and the work runs on the periodic task runner. It synchronizes on the
     * presenter, so batches of adds and removes never interleave. Each race gets event and
     * scoreboard callbacks keyed by event id, and its event is stored or removed in the events
     * storage. Selection callbacks are added only when subscribedMarketId is set. Example: a race
     * with a market and selections s1 and s2 makes one event registration plus two selection
     * registrations.
     */
    protected void performRacesSubscription(Collection<AnimalNextRaceData> data, boolean subscribe) {
        if (CollectionUtils.nullOrEmpty(data)) {
            return;
        }

        IMessageHandler messageHandler = mClientContext.getWebSocketManager().getMessageHandler();
        mClientContext.getPeriodicTasks().execute(() -> {
            synchronized (AnimalRacingPresenter.this) {
                for (AnimalNextRaceData race : data) {
                    Set<IMessageHandler.MessageType> messageTypes = EnumSet.of(IMessageHandler.MessageType.EVENT, IMessageHandler.MessageType.SCOREBOARD);
                    if (subscribe) {
                        mClientContext.getEventsStorage().putSubscribedEvent(race.event);
                        messageHandler.addEventCallback(mMessagesCallback, messageTypes, race.event.getId());
                    } else {
                        mClientContext.getEventsStorage().removeSubscribedEvent(race.event.getId());
                        messageHandler.removeEventCallback(mMessagesCallback, messageTypes, race.event.getId());
                    }

                    if (race.subscribedMarketId != null) {
                        for (int i = 0; i < race.subscribedSelectionIds.size(); i++) {
                            String selectionId = race.subscribedSelectionIds.get(i);
                            if (subscribe) {
                                messageHandler.addEventCallback(mMessagesCallback, EnumSet.of(IMessageHandler.MessageType.SELECTION), race.event.getId(), race.subscribedMarketId, selectionId);
                            } else {
                                messageHandler.removeEventCallback(mMessagesCallback, EnumSet.of(IMessageHandler.MessageType.SELECTION), race.event.getId(), race.subscribedMarketId, selectionId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adjusts only selection-level callbacks for races that stay in the next races list; event and
     * scoreboard callbacks are left alone. For each old/new pair it adds ids found only in the new
     * list and removes ids found only in the old one. Example: old [a, b] and new [b, c] adds c,
     * removes a and leaves b. Removals use the old market id and additions the new one.
     */
    protected void performNextRacesSubscription(List<Tuple.AB<AnimalNextRaceData, AnimalNextRaceData>> update) {
        IMessageHandler messageHandler = mClientContext.getWebSocketManager().getMessageHandler();
        mClientContext.getPeriodicTasks().execute(() -> {
            synchronized (AnimalRacingPresenter.this) {
                for (Tuple.AB<AnimalNextRaceData, AnimalNextRaceData> pUpdate : update) {
                    AnimalNextRaceData oldRaceData = pUpdate.a;
                    AnimalNextRaceData newRaceData = pUpdate.b;

                    for (String newSelectionId : newRaceData.subscribedSelectionIds) {
                        CollectionUtils.doIfNotFound(oldRaceData.subscribedSelectionIds, id -> id.equals(newSelectionId), () -> messageHandler.addEventCallback(mMessagesCallback, EnumSet.of(IMessageHandler.MessageType.SELECTION), newRaceData.event.getId(), newRaceData.subscribedMarketId, newSelectionId));
                    }

                    for (String oldSelectionId : oldRaceData.subscribedSelectionIds) {
                        CollectionUtils.doIfNotFound(newRaceData.subscribedSelectionIds, id -> id.equals(oldSelectionId), () -> messageHandler.removeEventCallback(mMessagesCallback, EnumSet.of(IMessageHandler.MessageType.SELECTION), oldRaceData.event.getId(), oldRaceData.subscribedMarketId, oldSelectionId));
                    }
                }
            }
        });
    }

    @Override
    protected long getUpdateInterval() {
        return PeriodicTasks.UPDATE_HORSE_RACING_OVERVIEW_INTERVAL;
    }

    @Override
    protected void updateOverviewData(V view, AnimalRacingOverview overview, UpdateAnimation change) {
        // Stale filters are corrected first, so every branch below reads a valid selection.
        // SPECIALS falls to the default branch and draws nothing.
        checkEmptyFilters(view, overview);
        List<Object> uiParts = Collections.emptyList();
        TrackPerformanceData trackPerformanceData = getTrackPerformanceData();
        switch (mCurrentTab) {
            case RACING_HOME:
                boolean horseRacingFilterChanged = false;
                // The subscription diff runs on every home update, before the view is drawn.
                checkNextRacesDifference(overview);

                HeaderFilter currentHomeFilter = null;
                // Without an animal racing description, currentHomeFilter stays null.
                if (getCurrentPageDescription().getAnimalRacingDescription() != null) {
                    currentHomeFilter = getCurrentPageDescription().getAnimalRacingDescription().getCurrentFilter(AnimalRacingTabs.RACING_HOME);
                    overview.getNextRaces(currentHomeFilter);
                }
                // Reports a filter change only until a filter other than all countries has been
                // seen. After that, the check below keeps mUsedNonAllCountriesFilter true and the flag
                // stays false.
                if (mRacingHomeHeaderFilter == null || currentHomeFilter != mRacingHomeHeaderFilter) {
                    horseRacingFilterChanged = !mUsedNonAllCountriesFilter;
                }
                mRacingHomeHeaderFilter = currentHomeFilter;

                // Example: the first render with all countries passes true and leaves the latch
                // false. The same filter again passes false. Switching to one country passes true
                // and sets the latch. Every later switch passes false.
                if (!mUsedNonAllCountriesFilter) {
                    mUsedNonAllCountriesFilter = currentHomeFilter != AnimalRacingCountryFilter.ALL_COUNTRIES;
                }

                view.showRacingHome(buildHomeRacingData(overview, change), horseRacingFilterChanged);

                // Opening events are tracked only when the sport is horse racing. The same check
                // applies on each tab.
                if (mCurrentDescription.dataDescription.sport == Sports.HorseRacing) {
                    TrackDispatcher.IMPL.onOpenHorseRacingHome(trackPerformanceData);
                }
                break;
            case MEETINGS:
                RacingDataModel meetingsModel = new RacingDataModel();
                meetingsModel.setTab(mCurrentTab);
                // The filter goes through getCurrentFilterForTab, so a disabled stored filter is
                // swapped for the first enabled one.
                meetingsModel.setMeetingEvents(overview.getMeetings(getCurrentFilterForTab(AnimalRacingTabs.MEETINGS, overview)));
                meetingsModel.setAnimation(change);

                view.showRacingMeetings(meetingsModel);

                if (mCurrentDescription.dataDescription.sport == Sports.HorseRacing) {
                    TrackDispatcher.IMPL.onOpenHorseRacingMeetings(trackPerformanceData);
                }
                break;
            case FUTURE_RACES:
                showFutureRaces(view, overview, change);

                if (mCurrentDescription.dataDescription.sport == Sports.HorseRacing) {
                    TrackDispatcher.IMPL.onOpenHorseRacingFutureRacing(trackPerformanceData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the update path and by collapse toggles. Both pass the live collapsed set, so
     * toggles take effect on the next draw.
     */
    private void showFutureRaces(V view, AnimalRacingOverview overview, UpdateAnimation change) {
        RacingDataModel futureRacesModel = new RacingDataModel();
        futureRacesModel.setFutureEvents(overview.getFutureRaces(getCurrentFilterForTab(AnimalRacingTabs.FUTURE_RACES, overview)));
        futureRacesModel.setAnimation(change);
        futureRacesModel.setCollapsedFutureRaces(mCollapsedFutureRaces);

        view.showFutureRaces(futureRacesModel);
    }

    /**
     * Acts only when a description exists and at least one filter is enabled. A stored filter that
     * is not enabled is replaced by the first enabled one, both in the view and in the
     * description. Example: enabled [UK, IRE] with ALL stored checks UK and stores it. When
     * nothing is enabled, the stored filter is kept.
     */
    private void checkEmptyFilters(V view, AnimalRacingOverview overview) {
        List<HeaderFilter> headerFilters = getAvailableHeaderFilters(overview);
        BetBrowserModel.AnimalRacingDescription racingDescription = getCurrentPageDescription().getAnimalRacingDescription();

        //check and fix modeled filter
        if (racingDescription != null && !headerFilters.isEmpty()) {
            // if model does not contain current filter, use first available
            if (!headerFilters.contains(racingDescription.getCurrentFilter(mCurrentTab))) {
                HeaderFilter firstAvailableFilter = headerFilters.get(0);
                view.checkFilter(firstAvailableFilter);
                racingDescription.setCurrentFilter(mCurrentTab, firstAvailableFilter);
            }
        }

        if (mCurrentTab == AnimalRacingTabs.RACING_HOME) {
            headerFilters = getAvailableHeaderFilters(overview, AnimalRacingTabs.MEETINGS);
            // if it is home tab, need to filter also nested MEETINGS list
            if (racingDescription != null && !headerFilters.isEmpty()) {
                if (!headerFilters.contains(racingDescription.getRacingHomeMeetingsFilter())) {
                    // The cast relies on the meetings tab offering time filters only.
                    racingDescription.setRacingHomeMeetingsFilter((AnimalRacingTimeFilter)headerFilters.get(0));
                }
            }
        }
    }

    /**
     * Builds a fresh map from the home "all and UK" events and sorts the races into three groups.
     * New event ids are added. Known ids whose selection lists differ are updated. Old ids that
     * are missing are removed. Example: old {e1, e2} and new {e2, e3} with e2's selections changed
     * gives removed [e1], added [e3] and one update for e2. Removals are queued before additions,
     * then updates, and the field is replaced last.
     */
    private void checkNextRacesDifference(AnimalRacingOverview overview) {
        Map<String, AnimalNextRaceData> nextRacesData = new HashMap<>();
        List<AnimalNextRaceData> added = new ArrayList<>();
        List<Tuple.AB<AnimalNextRaceData, AnimalNextRaceData>> update = new ArrayList<>();
        RacingHomeData data = (RacingHomeData) overview.getData(AnimalRacingTabs.RACING_HOME);
        if (data != null) {
            for (Event event : data.getHomeEventsAllAndUk()) {
                // The subclass count decides how many selections per race get subscribed.
                AnimalNextRaceData nextRaceData = new AnimalNextRaceData(event, getSummarySelectionCount());
                AnimalNextRaceData subscriptionData = mCurrentSubscriptionData.get(event.getId());
                if (subscriptionData == null) {
                    //new race - not been in next races before
                    added.add(nextRaceData);
                } else {
                    // List equality depends on order, so a reordering counts as an update even
                    // though the selection diff then adds and removes nothing.
                    if (!nextRaceData.subscribedSelectionIds.equals(subscriptionData.subscribedSelectionIds)) {
                        update.add(Tuple.of(subscriptionData, nextRaceData));
                    }
                }
                // Keyed by event id, so an event that appears in both the all and UK lists is kept
                // once.
                nextRacesData.put(event.getId(), nextRaceData);
            }
        }

        // This is the old map's values view; it must be read before the field is replaced below.
        Collection<AnimalNextRaceData> oldNextRacesData = mCurrentSubscriptionData.values();
        List<AnimalNextRaceData> removed = new ArrayList<>();
        for (AnimalNextRaceData oldNextRaceData : oldNextRacesData) {
            if (!nextRacesData.containsKey(oldNextRaceData.event.getId())) {
                // previous raceData not found in new raceData => race has been removed from next races
                removed.add(oldNextRaceData);
            }
        }

        if (!removed.isEmpty()) {
            performRacesSubscription(removed, false);
        }
        if (!added.isEmpty()) {
            performRacesSubscription(added, true);
        }
        if (!update.isEmpty()) {
            performNextRacesSubscription(update);
        }
        mCurrentSubscriptionData = nextRacesData;
    }

    /**
     * Only the home tab yields entries, and they come from the "all" events list. Every other tab
     * gets an empty map, so switching away from home unsubscribes all next races. mCurrentOverview
     * must be non-null.
     */
    private Map<String, AnimalNextRaceData> getSubscriptionDataForTab(AnimalRacingTabs tab) {
        Map<String, AnimalNextRaceData> nextRacesData = new HashMap<>();
        IRaceData tabData = mCurrentOverview.getData(tab);
        if (tabData != null && tabData.getType() == AnimalRacingTabs.RACING_HOME) {
            RacingHomeData homeData = (RacingHomeData) tabData;
            for (Event event : homeData.getHomeEventsAll()) {
                AnimalNextRaceData nextRaceData = new AnimalNextRaceData(event, getSummarySelectionCount());
                nextRacesData.put(event.getId(), nextRaceData);
            }
        }
        return nextRacesData;
    }

    /**
     * Without a description, only the meetings filters and the animation are set. The overview
     * must carry meetings data, because its filters are read unconditionally.
     */
    private RacingDataModel buildHomeRacingData(AnimalRacingOverview overview, UpdateAnimation change) {
        RacingDataModel homeData = new RacingDataModel();
        homeData.setTab(mCurrentTab);

        BetBrowserModel.AnimalRacingDescription animalRacingDescription = getCurrentPageDescription().getAnimalRacingDescription();
        if (animalRacingDescription != null) {

            homeData.setHomeEvents(overview.getNextRaces(animalRacingDescription.getCurrentFilter(AnimalRacingTabs.RACING_HOME)));
            homeData.setMeetingEvents(overview.getMeetings(animalRacingDescription.getRacingHomeMeetingsFilter()));
            homeData.setSelectedMeetingsFilter(animalRacingDescription.getRacingHomeMeetingsFilter());
        }

        MeetingsData meetingsData = (MeetingsData) overview.getData(AnimalRacingTabs.MEETINGS);
        homeData.setMeetingsFilters(meetingsData.getAvailableFilters(mClientContext));

        homeData.setAnimation(change);
        return homeData;
    }

    /**
     * Acts only on the home tab, and only when a next race id has been stored.
     */
    private void updateNextRaceItemSelection(V view) {
        if (mCurrentTab == AnimalRacingTabs.RACING_HOME) {
            BetBrowserModel.AnimalRacingDescription animalRacingDescription = getCurrentPageDescription().getAnimalRacingDescription();
            if (animalRacingDescription != null && animalRacingDescription.getSelectedEventIdNextRace() != null) {
                view.selectNextRacesItem(animalRacingDescription.getSelectedEventIdNextRace());
            }
        }
    }


    @Override
    protected void createTabs(@Nonnull V view) {
        // Defaults to the home tab on first creation and otherwise keeps the existing tab.
        mCurrentTab = mCurrentTab == null ? AnimalRacingTabs.RACING_HOME : mCurrentTab;
        view.createTabs(AnimalRacingTabs.createList(), mCurrentTab);
    }

    @Override
    protected void createFilters(@Nonnull V view) {
        // Does nothing until a tab is set.
        if (mCurrentTab == null) {
            return;
        }

        Map<? extends HeaderFilter, Boolean> filters = mCurrentOverview.getFiltersForTab(mClientContext, mCurrentTab);
        // Passes every filter key, including disabled ones, while the selected one is resolved
        // against the enabled entries.
        view.createFilters(new ArrayList<>(filters.keySet()), getCurrentFilterForTab(mCurrentTab, mCurrentOverview));
    }

    @Override
    protected void onTabSelected(V view, AnimalRacingTabs tab, boolean forceUpdate) {
        // The base call updates mCurrentTab, which the subscription swap and the future races
        // check below depend on.
        super.onTabSelected(view, tab, forceUpdate);

        view.getFullNavigation().updateAzDescription(getCurrentPageDescription());

        view.stopScroll();
        view.onTabSelected();

        // Same swap as on bind. Leaving home unsubscribes everything, and returning to home
        // subscribes the home races again.
        performRacesSubscription(mCurrentSubscriptionData.values(), false);
        mCurrentSubscriptionData = getSubscriptionDataForTab(mCurrentTab);
        performRacesSubscription(mCurrentSubscriptionData.values(), true);

        // Shows progress when the future races data exists but is empty for the resolved filter.
        if (mCurrentTab == AnimalRacingTabs.FUTURE_RACES) {
            FutureRacesData futureRacesData = (FutureRacesData) mCurrentOverview.getData(mCurrentTab);
            if (futureRacesData != null) {
                Map<FutureRacesData.RaceName, List<Event>> data = futureRacesData.getFutureRaces(getCurrentFilterForTab(tab, mCurrentOverview));
                if (data.isEmpty()) {
                    view.showProgress();
                }
            }
        }
        if (forceUpdate) {
            forceUpdate();
        }
        updateNextRaceItemSelection(view);
    }

    @Override
    public void onFilterClicked(V view, HeaderFilter filter) {
        super.onFilterClicked(view, filter);

        // Stored before the redraw by updateOverviewData below, so the rebuilt data reads the new filter.
        setCurrentFilterForTab(mCurrentTab, filter);

        view.stopScroll();
        view.scrollToPosition(0, 0);

        if (mCurrentOverview != null) {
            if (mCurrentTab == AnimalRacingTabs.FUTURE_RACES) {
                FutureRacesData futureRacesData = (FutureRacesData) mCurrentOverview.getData(mCurrentTab);
                if (futureRacesData.getFutureRaces(filter).isEmpty()) {
                    view.showProgress();
                }
                forceUpdate();
            }
            updateOverviewData(view, mCurrentOverview, UpdateAnimation.NONE);
        }
    }

    /**
     * Stores the chosen race in the description and pushes the description to the navigation. It
     * then redraws home with the default animation and no filter-change flag. The animal racing
     * description must be non-null.
     */
    public void onRacingHomeItemClicked(V view, String eventId) {
        getCurrentPageDescription().getAnimalRacingDescription().setSelectedEventIdNextRace(eventId);
        view.getFullNavigation().updateAzDescription(getCurrentPageDescription());
        view.showRacingHome(buildHomeRacingData(mCurrentOverview, UpdateAnimation.DEFAULT), false);
    }

    public void onHomeMeetingsFilterClicked(V view, HeaderFilter filter) {
        // The cast requires a time filter, matching what checkEmptyFilters writes for the nested
        // meetings list.
        getCurrentPageDescription().getAnimalRacingDescription().setRacingHomeMeetingsFilter((AnimalRacingTimeFilter) filter);
        view.getFullNavigation().updateAzDescription(getCurrentPageDescription());
        view.showRacingHome(buildHomeRacingData(mCurrentOverview, UpdateAnimation.NONE), false);
    }

    @Override
    protected List<AnimalRacingTabs> getAvailableHeaderTabs(AnimalRacingOverview overview) {
        List<AnimalRacingTabs> tabs = new ArrayList<>();
        tabs.add(AnimalRacingTabs.RACING_HOME);
        tabs.add(AnimalRacingTabs.MEETINGS);
        tabs.add(AnimalRacingTabs.FUTURE_RACES);
        return tabs;
    }

    @Override
    public List<HeaderFilter> getAvailableHeaderFilters(AnimalRacingOverview overview) {
        return getAvailableHeaderFilters(overview, mCurrentTab);
    }

    /**
     * Keeps only enabled entries, in the map's iteration order. checkEmptyFilters uses the first
     * one as its fallback. The value 3 is only an initial capacity.
     */
    protected List<HeaderFilter> getAvailableHeaderFilters(AnimalRacingOverview overview, AnimalRacingTabs animalRacingTabs) {
        Map<? extends HeaderFilter, Boolean> filters = overview.getData(animalRacingTabs).getAvailableFilters(mClientContext);
        List<HeaderFilter> availableFilters = new ArrayList<>(3);
        CollectionUtils.iterate(filters.entrySet(), entry -> {
            if (entry.getValue()) {
                availableFilters.add(entry.getKey());
            }
        });
        return availableFilters;
    }

    @Override
    public boolean isEmpty() {
        // SPECIALS counts as empty in every case. Other tabs ask the overview whether it has
        // content.
        if (mCurrentTab == AnimalRacingTabs.SPECIALS) {
            return true;
        }
        return !mCurrentOverview.hasContentToDisplay(mCurrentTab);
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull AnimalRacingOverview result) {
        // Ignores results when no task is running or the task was cancelled. Data is cached before
        // the view update is queued with update priority.
        if (mCurrentTask != null && mCurrentTask.getResultType() != AbstractBackgroundTask.ResultType.CANCELLED) {
            storeLoadedDataToCache(result);
            runViewLockedAction("BetBrowser.Update", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> updateOverview(view, result, UpdateAnimation.DEFAULT));
        }
    }

    protected void storeLoadedDataToCache(@Nonnull AnimalRacingOverview data) {
        mClientContext.getRamCache().putAnimalRacingContent(data);
        // Requires home data in the overview, and stores each home "all" event as a short event.
        CollectionUtils.iterate(((RacingHomeData) data.getData(AnimalRacingTabs.RACING_HOME)).getHomeEventsAll(), event -> mClientContext.getEventsStorage().putShortEvent(event));
    }

    private void setCurrentFilterForTab(AnimalRacingTabs tab, HeaderFilter filter) {
        getCurrentPageDescription().getAnimalRacingDescription().setCurrentFilter(tab, filter);
        // The region choice is persisted only for the home and future races tabs, cast to a
        // country filter. Meetings filters are kept only in the description.
        switch (tab) {
            case RACING_HOME:
            case FUTURE_RACES:
                mClientContext.getLocalStorage().writeHorseRacingRegionFilter((AnimalRacingCountryFilter) filter);
                break;
        }
        runViewAction(view -> view.getFullNavigation().updateAzDescription(getCurrentPageDescription()));
    }

    /**
     * Returns the stored filter when the overview marks it enabled. Otherwise it returns the first
     * enabled entry in map order. If none is enabled, or no overview is given, it returns the
     * stored value as is. Example: stored UK mapped to false with ALL mapped to true returns ALL.
     * The substitute is not written back to the description.
     */
    public HeaderFilter getCurrentFilterForTab(AnimalRacingTabs tab, AnimalRacingOverview animalRacingOverview) {
        HeaderFilter filter = getCurrentPageDescription().getAnimalRacingDescription().getCurrentFilter(tab);
        if (animalRacingOverview != null) {
            Map<? extends HeaderFilter, Boolean> availableFilters = animalRacingOverview.getFiltersForTab(mClientContext, tab);
            Boolean enabled = availableFilters.get(filter);
            if (enabled == null || !enabled) {
                for (Map.Entry<? extends HeaderFilter, Boolean> entry : availableFilters.entrySet()) {
                    if (entry.getValue()) {
                        return entry.getKey();
                    }
                }
            }
        }
        return filter;
    }

    public void onFutureRacesCategoryStateChanged(String metaEventCategoryId, boolean isCollapsed) {
        // Adding an id that is already present, or removing one that is absent, leaves the set
        // unchanged. The redraw still runs either way.
        if (isCollapsed) {
            mCollapsedFutureRaces.add(metaEventCategoryId);
        } else {
            mCollapsedFutureRaces.remove(metaEventCategoryId);
        }
        runViewAction(view -> showFutureRaces(view, mCurrentOverview, UpdateAnimation.DEFAULT));
    }

    @Override
    public void onSettingsUpdated(ISettings old, ISettings current) {
        // Only an odds format change while on home triggers a rebuild of the next race selections.
        // Other settings are ignored.
        if (mCurrentTab == AnimalRacingTabs.RACING_HOME) {
            if (old.getOddsFormat() != current.getOddsFormat()) {
                runViewUIAction(IAnimalRacingView::rebuildNextRacesSelections);
            }
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {

    }

    /**
     * Number of selections per race handed to AnimalNextRaceData, which decides the selection ids
     * to subscribe.
     */
    public abstract int getSummarySelectionCount();

    /**
     * Lets the base class handle each message first. It forwards a row refresh to the view only
     * while the home tab is current; on other tabs messages get base handling only.
     */
    private class EventMessagesCallback extends EventMessageHandlerCallback {

        EventMessagesCallback(String name) {
            super(AnimalRacingPresenter.this.mClientContext, name);
        }

        @Override
        protected boolean handleSelectionMessage(IMessageHandler.Operation operation, Market market, Selection selection, Event selectionEvent) {
            boolean changed = super.handleSelectionMessage(operation, market, selection, selectionEvent);

            if (mCurrentTab == AnimalRacingTabs.RACING_HOME) {
                runViewUIAction(view -> view.updateNextRaceEvent(selectionEvent));
            }
            return changed;
        }

        @Override
        protected void handleScoreboardMessage(IMessageHandler.Operation operation, Scoreboard scoreboard, Event scoreboardEvent) {
            super.handleScoreboardMessage(operation, scoreboard, scoreboardEvent);

            if (mCurrentTab == AnimalRacingTabs.RACING_HOME) {
                runViewUIAction(view -> view.updateNextRaceEvent(scoreboardEvent));
            }
        }

        @Override
        protected void handleEventMessage(IMessageHandler.Operation operation, Event event, Event parentEvent) {
            super.handleEventMessage(operation, event, parentEvent);

            if (mCurrentTab == AnimalRacingTabs.RACING_HOME) {
                // A REMOVE drops the row and every other operation refreshes it. Both use the
                // parent event.
                if (operation == IMessageHandler.Operation.REMOVE) {
                    runViewUIAction(view -> view.removeNextRaceEvent(parentEvent));
                } else {
                    runViewUIAction(view -> view.updateNextRaceEvent(parentEvent));
                }
            }
        }

        @Override
        protected Event getEvent(String eventId) {
            RacingHomeData data = (RacingHomeData) mCurrentOverview.getData(AnimalRacingTabs.RACING_HOME);
            Event event = CollectionUtils.findItem(data.getHomeEventsAll(), item -> eventId.equals(item.getId()));
            if (event == null) {
                event = CollectionUtils.findItem(data.getHomeEventsUK(), item -> eventId.equals(item.getId()));
            }
            return event;
        }
    }
}
