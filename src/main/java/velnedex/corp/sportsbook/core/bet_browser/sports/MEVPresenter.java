/*
 * Shows one league's content split into three tabs (matches, outrights and specials) and keeps the
 * list on the bound browser view current. A periodic background task loads the overview for the
 * tab in mCurrentTab, and updateOverviewData turns it into list rows. After each successful load
 * the result is merged with the current overview, and its events and chosen markets are handed to
 * an events update presenter. That presenter's callback redraws the list or removes rows as live
 * event messages arrive. Selecting a tab rewrites the page description, shows any cached overview
 * for that tab at once and forces a reload.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ITabsView;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.DataDescription;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.DataDescription.Type;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventListItemShort;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.InplayListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.StageListener;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * The shared mCurrentTab decides both which gateway request runs and which branch builds the rows,
 * so both follow the same tab.
 */
public class MEVPresenter extends SportsBrowserPresenter<MEVOverview> {

    /**
     * Used only as the log name of the events update presenter.
     */
    private static final String LOG_NAME = "MEV";

    /**
     * Set from the loaded in-play count on each redraw, and set to true by the first in-play
     * UPDATE or INITIAL message. The recount-and-redraw in the update callback therefore runs once
     * per change from no in-play events to some.
     */
    private boolean hasInPlayEvents;

    private EventsDataUpdatePresenter mEventsUpdatePresenter;
    /**
     * Holds one tracker per tab. Each is cast to StageListener for its tab's gateway request and
     * is reported to TrackDispatcher once that tab's rows are shown.
     */
    private final Map<SportsBrowserTabs, TrackPerformanceData> mPerformanceTrackers;
    private EventItemCallbacksHandler mHandler;

    MEVPresenter(IClientContext context, BetBrowserModel.PageDescription description, MEVOverview data, EventItemCallbacksHandler handler) {
        // A null data argument is replaced by an empty overview built from the page's data
        // description, so mCurrentOverview is non-null from construction on.
        super(context, description, data == null ? new MEVOverview(description.dataDescription) : data);
        mHandler = handler;
        mPerformanceTrackers = new EnumMap<>(SportsBrowserTabs.class);
        mPerformanceTrackers.put(SportsBrowserTabs.MEV_MATCHES, new TrackPerformanceData(SportsBrowserTabs.MEV_MATCHES.name()));
        mPerformanceTrackers.put(SportsBrowserTabs.MEV_OUTRIGHTS, new TrackPerformanceData(SportsBrowserTabs.MEV_OUTRIGHTS.name()));
        mPerformanceTrackers.put(SportsBrowserTabs.MEV_SPECIALS, new TrackPerformanceData(SportsBrowserTabs.MEV_SPECIALS.name()));

        // The INIT phase starts here for all three trackers and ends in onViewBound, so it spans
        // construction up to the first view binding.
        mPerformanceTrackers.get(SportsBrowserTabs.MEV_MATCHES).markStartTime(TrackPerformanceData.Phase.INIT);
        mPerformanceTrackers.get(SportsBrowserTabs.MEV_OUTRIGHTS).markStartTime(TrackPerformanceData.Phase.INIT);
        mPerformanceTrackers.get(SportsBrowserTabs.MEV_SPECIALS).markStartTime(TrackPerformanceData.Phase.INIT);
        // Overrides the event callback so live messages are applied to this presenter's current
        // overview and view.
        mEventsUpdatePresenter = new EventsDataUpdatePresenter(context, LOG_NAME) {

            @Override
            protected void onEventChanges(IMessageHandler.Operation operation, Event event) {
                switch (operation) {
                    case UPDATE: {

                        // The first in-play event seen while none was known recounts the events
                        // and redraws the whole overview through a locked, navigation-priority
                        // action. The flag is then set, so later in-play updates fall through.
                        // Outright events redraw without animation, and all other events go to the
                        // base handling.
                        if (!hasInPlayEvents && event.inPlay()) {
                            mCurrentOverview.getEvents().calculateCounts();
                            MEVPresenter.this.runViewLockedAction("", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> updateOverviewData(view, mCurrentOverview, UpdateAnimation.DEFAULT));
                            hasInPlayEvents = true;
                        } else if (event.isOutright()) {
                            MEVPresenter.this.runViewUIAction(view -> updateOverview(view, mCurrentOverview, UpdateAnimation.NONE));
                        } else super.onEventChanges(operation, event);
                        break;
                    }
                    // INITIAL messages follow the same three-way rule as UPDATE.
                    case INITIAL:
                        if (!hasInPlayEvents && event.inPlay()) {
                            mCurrentOverview.getEvents().calculateCounts();
                            MEVPresenter.this.runViewLockedAction("", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> updateOverviewData(view, mCurrentOverview, UpdateAnimation.DEFAULT));
                            hasInPlayEvents = true;
                        } else if (event.isOutright()) {
                            MEVPresenter.this.runViewUIAction(view -> updateOverview(view, mCurrentOverview, UpdateAnimation.NONE));
                        } else super.onEventChanges(operation, event);
                        break;
                    case ADD: {
                        // Every added event triggers a full redraw without animation.
                        MEVPresenter.this.runViewUIAction(view -> updateOverview(view, mCurrentOverview, UpdateAnimation.NONE));
                        break;
                    }
                    case REMOVE: {
                        // If a removal leaves the page empty by the isEmpty rule, tabs and filters
                        // are hidden and the list is cleared. Removing an outright redraws
                        // everything, since outrights of a league can share one grouped row. Any
                        // other event is removed from the view alone.
                        MEVPresenter.this.runViewUIAction(view -> {
                            if (isEmpty()) {
                                view.setTabsVisibility(false);
                                view.setFiltersVisibility(false);
                                view.showListItems(Collections.emptyList(), UpdateAnimation.DEFAULT);
                            } else if (event.isOutright()) {
                                updateOverview(view, mCurrentOverview, UpdateAnimation.NONE);
                            } else {
                                view.updateEventRemoved(event);
                            }
                        });
                        break;
                    }
                }
            }
        };
    }

    @Override
    protected void onViewBound(@Nonnull ISportsBrowserView view) {
        // Expanded events stored in the page description are applied before the base binding and
        // before live updates are attached to the view.
        updateExpandedState(view, mCurrentDescription.getExpandedEventsIds());
        super.onViewBound(view);
        mEventsUpdatePresenter.bindView(view);

        // Ends the INIT phase for every tab's tracker, whichever tab is shown first.
        mPerformanceTrackers.get(SportsBrowserTabs.MEV_MATCHES).markFinishTime(TrackPerformanceData.Phase.INIT);
        mPerformanceTrackers.get(SportsBrowserTabs.MEV_OUTRIGHTS).markFinishTime(TrackPerformanceData.Phase.INIT);
        mPerformanceTrackers.get(SportsBrowserTabs.MEV_SPECIALS).markFinishTime(TrackPerformanceData.Phase.INIT);
    }

    @Override
    protected void onViewUnbound(ISportsBrowserView view) {
        super.onViewUnbound(view);
        // Once detached, live messages no longer reach the view until the next bind.
        mEventsUpdatePresenter.unbindView();
    }

    @Override
    protected void createTabs(@Nonnull ISportsBrowserView view) {
        // The first tab follows the overview's description type, and any other type leaves
        // mCurrentTab unchanged. The view always receives the full MEV_TABS list.
        Type type = mCurrentOverview.getDescription().type;
        switch (type) {
            case MEV_MATCHES:
                mCurrentTab = SportsBrowserTabs.MEV_MATCHES;
                break;
            case MEV_SPECIALS:
                mCurrentTab = SportsBrowserTabs.MEV_SPECIALS;
                break;
            case MEV_OUTRIGHTS:
                mCurrentTab = SportsBrowserTabs.MEV_OUTRIGHTS;
                break;
        }
        view.createTabs(SportsBrowserTabs.MEV_TABS, mCurrentTab);
    }


    @Override
    protected AbstractBackgroundTask<MEVOverview> createUpdateTask() {
        // The description is captured when the task is built, but mCurrentTab is read only when
        // requestData runs. The tab can therefore change between building the task and the
        // request.
        final DataDescription data = mCurrentDescription.dataDescription;

        return new AbstractBackgroundTask<MEVOverview>(mClientContext) {

            @Override
            protected MEVOverview requestData() throws Exception {
                // Each tab uses its own gateway call and passes that tab's tracker as the stage
                // listener. Matches also pass the time filter and the description's mId. Any other
                // tab throws.
                switch (mCurrentTab) {
                    case MEV_OUTRIGHTS:
                        return mClientContext.getGateway().getOutrights(data, (StageListener) mPerformanceTrackers.get(mCurrentTab));
                    case MEV_SPECIALS:
                        return mClientContext.getGateway().getSpecials(data, (StageListener) mPerformanceTrackers.get(mCurrentTab));
                    case MEV_MATCHES:
                        return mClientContext.getGateway().getMatches(data, data.timeFilter, data.mId, (StageListener) mPerformanceTrackers.get(mCurrentTab));
                    default:
                        throw new UnknownObjectException("Unknown tab, only OUTRIGHTS, SPECIAL AND MATCHES supported");
                }
            }

            @Override
            public String getId() {
                // The task id joins the description type and mId with an underscore.
                return data.type + "_" + data.mId;
            }

        }.setListener(this);
    }

    @Override
    protected long getUpdateInterval() {
        // The refresh period comes from PeriodicTasks.
        return PeriodicTasks.UPDATE_MEV_INTERVAL;
    }

    @Override
    protected boolean processTabs(ISportsBrowserView view, MEVOverview data) {
        // Loaded data triggers no tab processing here, and the result is always false.
        return false;
    }

    @Override
    protected void processFilters(ISportsBrowserView view, MEVOverview data) {
    }

    @Override
    protected void updateOverviewData(ISportsBrowserView view, MEVOverview data, UpdateAnimation animation) {
        // Filters are visible only when the overview offers at least one time filter.
        view.setFiltersVisibility(!data.getAvailableFilters().isEmpty());

                // Re-synced on every redraw, so an overview with no in-play events re-arms the
                // one-time refresh in the update callback.
                hasInPlayEvents = data.getEvents().getInPlayEventsCount() > 0;
                List<ListItemData> listItems;
        // Each branch draws only when the data's description type matches the current tab. Data of
        // another type leaves the list unchanged.
        switch (mCurrentTab) {
            case MEV_MATCHES: {
                if (data.getDescription().type == Type.MEV_MATCHES) {
                    // Market filter selections are updated from the current overview before rows
                    // are built.
                    data.getEvents().updateSelectedMarketFilters(mCurrentOverview.getEvents());
                    // The exclusion list is empty, so no league is skipped.
                    listItems = generateLeagueWithFiltersItemsNew(view, data.getEvents(), mHandler, Collections.<String>emptyList());
                    // A single in-play marker row is appended after all league rows when any event
                    // is in play.
                    if (data.getEvents().getInPlayEventsCount() > 0) {
                        listItems.add(new InplayListItem());
                    }
                    view.showListItems(listItems, animation);
                    // Reports the opening with this tab's tracker and the description's mId, after
                    // the rows are shown.
                    TrackDispatcher.IMPL.onOpenLeagueMatches(mPerformanceTrackers.get(mCurrentTab), mCurrentDescription.dataDescription.mId);
                }
                break;
            }
            case MEV_OUTRIGHTS: {
                if (data.getDescription().type == Type.MEV_OUTRIGHTS) {
                    // Only the first league entry returned by getData is used. Outrights show only
                    // alive events, while specials below use all league events.
                    final Collection<LeagueData> leagueDatas = data.getEvents().getData().values();
                    final List<Event> events = leagueDatas.isEmpty() ? Collections.emptyList() : leagueDatas.iterator().next().getAliveLeagueEvents();
                    listItems = new ArrayList<ListItemData>();
                    // The header row needs both addLeagueHeaders returning true and at least one
                    // event. It is taken from the first event's LEAGUE category and is skipped
                    // when that category is absent.
                    if (addLeagueHeaders() && !events.isEmpty()) {
                        final Category category = events.get(0).getCategory(Category.Type.LEAGUE);
                        if (category != null) {
                            listItems.add(new LeagueHeaderMevListItem(category.getId(), null, category.getName(), null, category.getSportName()));
                        }
                    }
                    // OR-accumulated over all events so at most one in-play marker is added.
                    boolean hasInPlays = false;
                    for (Event event : events) {
                        hasInPlays |= event.inPlay();
                        // Each outright gets its own row with no alternatives and a null league
                        // id, unlike the grouped outright row on the matches tab.
                        listItems.add(new EventOutrightListItem(event, Collections.<Event>emptyList(), null));
                    }
                    if (hasInPlays) {
                        listItems.add(new InplayListItem());
                    }
                    view.showListItems(listItems, animation);
                    TrackDispatcher.IMPL.onOpenLeagueOutrights(mPerformanceTrackers.get(mCurrentTab), mCurrentDescription.dataDescription.mId);
                }
                break;
            }
            case MEV_SPECIALS: {
                if (data.getDescription().type == Type.MEV_SPECIALS) {
                    final Collection<LeagueData> leagueDatas = data.getEvents().getData().values();
                    // Unlike outrights, specials list every league event from getLeagueEvents, not
                    // only the alive ones.
                    final List<Event> events = leagueDatas.isEmpty() ? Collections.emptyList() : leagueDatas.iterator().next().getLeagueEvents();
                    listItems = new ArrayList<ListItemData>();
                    if (addLeagueHeaders() && !events.isEmpty()) {
                        final Category category = events.get(0).getCategory(Category.Type.LEAGUE);
                        if (category != null) {
                            listItems.add(new LeagueHeaderMevListItem(category.getId(), null, category.getName(), null, category.getSportName()));
                        }
                    }
                    boolean hasInPlays = false;
                    for (Event event : events) {
                        hasInPlays |= event.inPlay();
                        // Each special is shown as a short event row.
                        listItems.add(new EventListItemShort(event));
                    }
                    if (hasInPlays) {
                        listItems.add(new InplayListItem());
                    }
                    view.showListItems(listItems, animation);
                    TrackDispatcher.IMPL.onOpenLeagueSpecials(mPerformanceTrackers.get(mCurrentTab), mCurrentDescription.dataDescription.mId);
                }
                break;
            }
        }
    }

    @Override
    public TrackPerformanceData getTrackPerformanceData() {
        // Returns null while no tab is set, because EnumMap.get returns null for a null key.
        return mPerformanceTrackers.get(mCurrentTab);
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        // No default tab is returned. The starting tab comes from the description type in
        // createTabs.
        return null;
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(MEVOverview data) {
        // A specials page in a sport with groups gets no header tabs. Otherwise a tab is listed
        // only if its count is above zero, always in the order matches, outrights, specials.
        if (data.getDescription().type == Type.MEV_SPECIALS && mCurrentDescription.sportHasGroups()) {
            return Collections.emptyList();
        }
        final List<SportsBrowserTabs> result = new ArrayList<>();
        if (data.countByTab(SportsBrowserTabs.MEV_MATCHES) > 0) {
            result.add(SportsBrowserTabs.MEV_MATCHES);
        }
        if (data.countByTab(SportsBrowserTabs.MEV_OUTRIGHTS) > 0) {
            result.add(SportsBrowserTabs.MEV_OUTRIGHTS);
        }
        if (data.countByTab(SportsBrowserTabs.MEV_SPECIALS) > 0) {
            result.add(SportsBrowserTabs.MEV_SPECIALS);
        }
        return result;
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(MEVOverview data) {
        // Time filters apply only to the matches tab. For example, on the outrights tab this
        // returns an empty list even when the overview has filters.
        if (mCurrentTab == SportsBrowserTabs.MEV_MATCHES) {
            return data.getAvailableFilters();
        }
        return Collections.emptyList();
    }

    /**
     * Returns false here, so no league header rows are built. Subclasses may override it to add
     * them.
     */
    protected boolean addLeagueHeaders() {
        return false;
    }

    @Override
    protected void startUpdates(long initialDelay) {
        // Nothing is scheduled directly and initialDelay is unused. The view is only asked to
        // select the current tab, and nothing happens while no tab is set.
        if (mCurrentTab != null) {
            runViewAction(view -> view.selectTab(mCurrentTab));
        }
    }

    @Override
    public boolean isEmpty() {
        // Any alive event means not empty. Otherwise the counts of the two tabs other than the
        // description's own type are summed, and the page is empty only at zero. Example: an
        // outrights page with no alive events, 0 matches and 3 specials gives a count of 3, so it
        // is not empty.
        if (mCurrentOverview.getEvents().hasAliveEvents()) {
            return false;
        }
        // EnumSet.of returns a mutable set, so the removal below is allowed.
        Set<SportsBrowserTabs> tabs = EnumSet.of(SportsBrowserTabs.MEV_MATCHES, SportsBrowserTabs.MEV_OUTRIGHTS, SportsBrowserTabs.MEV_SPECIALS);
        Type type = mCurrentOverview.getDescription().type;
        switch (type) {
            case MEV_MATCHES:
                tabs.remove(SportsBrowserTabs.MEV_MATCHES);
                break;
            case MEV_SPECIALS:
                tabs.remove(SportsBrowserTabs.MEV_SPECIALS);
                break;
            case MEV_OUTRIGHTS:
                tabs.remove(SportsBrowserTabs.MEV_OUTRIGHTS);
                break;
        }
        int count = 0;
        for (SportsBrowserTabs tab : tabs) {
            count += mCurrentOverview.countByTab(tab);
        }
        return count == 0;
    }

    @Override
    protected void onTabSelected(ISportsBrowserView view, SportsBrowserTabs tab, boolean animated) {
        // The tab must be set before the description, because the new description type is taken
        // from tab.descriptionType. The cache lookup below then uses that new description.
        mCurrentTab = tab;
        final DataDescription dataDescription = mCurrentDescription.dataDescription;
        final DataDescription description = dataDescription.setType(tab.descriptionType);
        setCurrentPageDescription(mCurrentDescription.setDataDescription(description));
        // The cast assumes the RAM cache holds an MEVOverview for this description. If none is
        // cached, an empty list is shown until the forced reload finishes.
        MEVOverview data = (MEVOverview) mClientContext.getRamCache().getSportsBrowserContent(mCurrentDescription.dataDescription);
        if (data != null) {
            updateOverview(view, data, UpdateAnimation.NONE);
        } else {
            view.showEmptyList();
        }
        forceUpdate();
        runViewAction(ITabsView::showProgress);
    }


    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MEVOverview result) {
        final LeaguesData newData = result.getEvents();
        // Merging with the current events happens only when the description types match, so one
        // tab's data is never merged into another's. It must run before the base class takes the
        // result.
        if (mCurrentOverview != null && mCurrentOverview.getDescription().type == result.getDescription().type) {
            newData.merge(mClientContext, mCurrentOverview.getEvents());
        }
        super.onTaskSuccess(resultType, result);
        // Specials results are not subscribed, so the previously subscribed events stay in place.
        if (result.getDescription().type != Type.MEV_SPECIALS) {
            subscribeEventUpdates(result.getEvents());
        }
    }

    @Override
    void onLeagueMarketFilterSelected(String leagueId, MarketFilter marketFilter) {
        super.onLeagueMarketFilterSelected(leagueId, marketFilter);
        // A new market filter changes which market is tracked per event, so the subscription is
        // rebuilt from the current overview.
        subscribeEventUpdates(mCurrentOverview.getEvents());
    }

    private void subscribeEventUpdates(@Nonnull final LeaguesData data) {
        // Both maps are keyed by event id, so an event listed in two leagues keeps only the last
        // entry seen.
        final Map<String, Event> events = new HashMap<>();
        final Map<String, List<Market>> markets = new HashMap<>();
        fillEventsAndMarkets(data, events, markets);
        mEventsUpdatePresenter.setData(events.values(), markets);
    }

    private void fillEventsAndMarkets(@Nonnull final LeaguesData data,
                                      @Nonnull final Map<String, Event> events,
                                      @Nonnull final Map<String, List<Market>> markets) {
        for (LeagueData leagueData : data.getData().values()) {
            for (Event event : leagueData.getLeagueEvents()) {
                events.put(event.getId(), event);
                // An outright with markets tracks only its first market. Any other event tracks
                // the market matching its league's selected filter, and gets no market entry when
                // none is found, though it stays in the events map.
                if (event.isOutright() && event.getMarketsCount() > 0) {
                    ArrayList<Market> outrightMarket = new ArrayList<>();
                    outrightMarket.add(event.getFirstMarket());
                    markets.put(event.getId(), outrightMarket);
                } else {
                    final Market market = event.findMarket(leagueData.getSelectedFilter());
                    if (market != null)
                        markets.put(event.getId(), new ArrayList<Market>() {{
                            add(market);
                        }});
                }
            }
        }
    }

    private List<ListItemData> generateLeagueWithFiltersItemsNew(final ISportsBrowserView view,
                                                                 final LeaguesData aliveLeague,
                                                                 final EventItemCallbacksHandler handler,
                                                                 final List<String> except) {
        // Ids of all events in the overview, passed to every EventListItem built below.
        final Collection<String> ids = aliveLeague.getAllEventIds();
        final List<ListItemData> result = new ArrayList<>();
        for (Map.Entry<String, LeagueData> entry : aliveLeague.getData().entrySet()) {
            final String id = entry.getKey();
            // Leagues whose id is in the exclusion list are skipped.
            if (except.contains(id)) {
                continue;
            }
            final LeagueData data = entry.getValue();
            // Leagues without alive events are skipped. This also guarantees a non-empty event
            // list, so get(0) below cannot fail.
            if (!EventUtils.hasAliveEvents(data.getLeagueEvents())) {
                continue;
            }
            final Event firstEvent = data.getLeagueEvents().get(0);
            // League name, country code and header id come from the first category of the first
            // event. The sport name comes from its last category.
            final String leagueName = firstEvent.getCategories().get(0).getName();
            final String countryCode = firstEvent.getCategories().get(0).getCountryCode();
            if (addLeagueHeaders()) {
                final String leagueId = firstEvent.getCategories().get(0).getId();
                final String sportName = firstEvent.getCategories().get(firstEvent.getCategories().size() - 1).getName();
                result.add(new LeagueHeaderMevListItem(leagueId, null, leagueName, null, sportName));
            }
            // The market filter row is added only when the league has a selected filter.
            if (data.getSelectedFilter() != null) {
                result.add(new MarketFilterListItem(data.getMarketFilters(), data.getSelectedFilter(), id, leagueName, countryCode));
            }
            final List<Event> aliveLeagueEvents = data.getAliveLeagueEvents();
            int view_more_limit = aliveLeagueEvents.size();
            final String sportId = firstEvent.getSportId();
            // Virtual sports are capped at 10 rows. For example, 14 alive events yield rows for
            // the first 10 and the other 4 are not shown. Other sports show every alive event.
            if (Sports.isVirtualSport(sportId) && aliveLeagueEvents.size() > 10) {
                view_more_limit = 10;
            }
            List<Event> outrights = null;
            for (int i = 0; i < view_more_limit; i++) { //virtual sports show only the first 10 events
                final Event event = aliveLeagueEvents.get(i);
                // Specials each get their own outright-style row. Outrights are collected and
                // emitted as one grouped row after the league's other rows. All remaining events
                // get a full row that carries their widget-open state.
                if (event.isSpecials()) {
                    result.add(new EventOutrightListItem(event, Collections.<Event>emptyList(), id));
                } else if (event.isOutright()) {
                    if (outrights == null) {
                        outrights = new ArrayList<>();
                    }
                    outrights.add(event);
                } else {
                    result.add(new EventListItem(event, data.getSelectedFilter(), ids, view.getFullNavigation().isEventWidgetOpened(event.getId()), EventWidgetsPresenter.UIElement.MEV));
                }
            }
            if (!CollectionUtils.nullOrEmpty(outrights)) {
                // The chosen outright is restored from the handler by league id. If there is none,
                // or it is no longer among these outrights, the first one is used and the handler
                // is told, so the choice holds across redraws.
                final String selectedId = handler.getSelectedOutrightEventID(id);
                Event selected = null;
                if (selectedId != null) {
                    for (Event outright : outrights) {
                        if (selectedId.equals(outright.getId())) {
                            selected = outright;
                            break;
                        }
                    }
                }
                if (selected == null) {
                    selected = outrights.get(0);
                    handler.onSelectedOutrightChanged(id, selected);
                }
                result.add(new EventOutrightListItem(selected, outrights, id));
            }
        }
        return result;
    }
}
