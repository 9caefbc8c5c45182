/*
 * Drives the coupon page: it turns a CouponsOverview into list rows grouped by league and
 * refetches the coupon on the MEV update interval. It keeps an EventsDataUpdatePresenter
 * subscribed to every event shown, plus one market per event, and redraws the list when live
 * events are added, removed or go in-play. The constructor makes the first subscription from the
 * initial overview. onTaskSuccess and market-filter changes resubscribe against the current data.
 * View binding and unbinding are passed on to the update presenter after the superclass has
 * handled them.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.InplayListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class CouponOverviewPresenter extends SportsBrowserPresenter<CouponsOverview> {

    private static final String LOG_NAME = "CouponsOverview";

    private EventsDataUpdatePresenter mEventsUpdatePresenter;
    private EventItemCallbacksHandler mHandler;

    /**
     * Seeded from the initial overview and set to true by the first in-play UPDATE or INITIAL
     * message, so the full recount and redraw for a newly live coupon runs at most once; no shown
     * code sets it back to false.
     */
    private boolean hasInPlayEvents;

    CouponOverviewPresenter(IClientContext context, BetBrowserModel.PageDescription pageDescription,
                            EventItemCallbacksHandler handler, CouponsOverview overview) {
        // With no overview supplied, starts from an empty CouponsOverview built from the page's
        // data description, so mCurrentOverview is never null here.
        super(context, pageDescription, overview == null ? new CouponsOverview(pageDescription.dataDescription) : overview);

        mHandler = handler;

        hasInPlayEvents = mCurrentOverview.getEvents().getInPlayEventsCount() > 0;

        mEventsUpdatePresenter = new EventsDataUpdatePresenter(context, LOG_NAME) {
            @Override
            protected void onEventChanges(IMessageHandler.Operation operation,
                                          Event changingEvent) {
                switch (operation) {
                    case ADD:
                        // An added event can belong to any league, so the whole overview is
                        // redrawn rather than one row, with no animation.
                        CouponOverviewPresenter.this.runViewUIAction(view -> updateOverview(view, mCurrentOverview, UpdateAnimation.NONE));
                        break;
                    case REMOVE:
                        CouponOverviewPresenter.this.runViewUIAction(view -> {
                            // Once nothing alive is left, tabs and filters are hidden and the list
                            // is redrawn without league header sections.
                            if (!getMevData(mCurrentOverview).hasAliveEvents()) {
                                view.setTabsVisibility(false);
                                view.setFiltersVisibility(false);
                                showLeaguesData(view, mCurrentOverview, false, UpdateAnimation.DEFAULT);
                            } else {
                                // Outrights and specials share one grouped row per league, so
                                // removing one means rebuilding the list, while an ordinary match
                                // only needs its own row dropped.
                                if (changingEvent.isOutright() || changingEvent.isSpecials()) {
                                    // Re-create the outright module
                                    showLeaguesData(view, mCurrentOverview, true, UpdateAnimation.DEFAULT);
                                } else {
                                    view.updateEventRemoved(changingEvent);
                                }
                                // Refresh virtual sports
                                if (Sports.isVirtualSport(changingEvent.getSportId())) {
                                    showLeaguesData(view, mCurrentOverview, false, UpdateAnimation.DEFAULT);
                                }
                            }
                        });

                        break;
                    case UPDATE:
                    case INITIAL:
                        // The first in-play event seen while none were known triggers a recount
                        // and a locked redraw at navigation priority instead of the default
                        // handling; later messages go to super.
                        if (!hasInPlayEvents && changingEvent.inPlay()) {
                            getMevData(mCurrentOverview).calculateCounts();
                            CouponOverviewPresenter.this.runViewLockedAction("", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> updateOverviewData(view, mCurrentOverview, UpdateAnimation.DEFAULT));
                            hasInPlayEvents = true;
                            break;
                        }
                        super.onEventChanges(operation, changingEvent);
                        break;
                    default:
                        break;
                }
            }
        };

        // Events keyed by id and their bound markets; initData is skipped when the overview has no
        // events at all.
        Map<String, Event> bindingEvents = new HashMap<>();
        Map<String, List<Market>> bindingMarkets = new HashMap<>();

        fillEventsAndMarkets(getMevData(mCurrentOverview), bindingEvents, bindingMarkets);

        if (!bindingEvents.isEmpty()) {
            mEventsUpdatePresenter.initData(bindingEvents.values(), bindingMarkets);
        }
    }

    @Override
    protected void onViewBound(@Nonnull ISportsBrowserView view) {
        // Expanded events are restored from the page description before the superclass binding
        // runs, and the update presenter is bound last so live changes reach an already populated
        // view.
        runViewAction((v) -> updateExpandedState(view, mCurrentDescription.getExpandedEventsIds()));
        super.onViewBound(view);
        mEventsUpdatePresenter.bindView(view);
    }

    @Override
    protected void onViewUnbound(ISportsBrowserView view) {
        super.onViewUnbound(view);
        mEventsUpdatePresenter.unbindView();
    }

    @Override
    protected AbstractBackgroundTask<CouponsOverview> createUpdateTask() {
        // Fetches the coupon by the id in the page's data description and reports to this
        // presenter's onTaskSuccess.
        return mClientContext.getGateway().
                getCouponEventsNew(mCurrentDescription.dataDescription,
                        mCurrentDescription.dataDescription.mId,
                        getTrackPerformanceData()).setListener(this);
    }

    @Override
    protected long getUpdateInterval() {
        return PeriodicTasks.UPDATE_MEV_INTERVAL;
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull CouponsOverview data) {
        // Selected market filters are copied from the old data and the old data is merged into the
        // new before super handles the result, so the redraw keeps the user's choices;
        // subscriptions are then rebuilt from the new data.
        LeaguesData newData = getMevData(data);
        LeaguesData oldData = getMevData(mCurrentOverview);

        newData.updateSelectedMarketFilters(oldData);
        newData.merge(mClientContext, oldData);

        super.onTaskSuccess(resultType, data);
        subscribeEventUpdates(getMevData(data));
    }

    @Override
    void onLeagueMarketFilterSelected(String leagueId, MarketFilter marketFilter) {
        super.onLeagueMarketFilterSelected(leagueId, marketFilter);
        // Changing a league's filter changes which market each of its events is bound to, so the
        // subscription set is recomputed.
        subscribeEventUpdates(getMevData(mCurrentOverview));
    }

    private void subscribeEventUpdates(@Nonnull LeaguesData data) {
        final Map<String, Event> bindingEvents = new HashMap<>();
        final Map<String, List<Market>> bindingMarkets = new HashMap<>();

        fillEventsAndMarkets(data, bindingEvents, bindingMarkets);

        // Unlike initData in the constructor, setData is called even when the map is empty.
        mEventsUpdatePresenter.setData(bindingEvents.values(), bindingMarkets);
    }

    /**
     * For each league's events: an outright with markets binds only its first market, and any
     * other event binds the market matching its league's selected filter. An event with no
     * matching market still goes into bindingEvents but gets no market entry. An id seen again
     * overwrites the earlier entry.
     */
    private void fillEventsAndMarkets(@Nonnull LeaguesData data,
                                      @Nonnull Map<String, Event> bindingEvents,
                                      @Nonnull Map<String, List<Market>> bindingMarkets) {
        for (final LeagueData league : data.getData().values()) {
            List<Event> events = league.getLeagueEvents();

            for (Event event : events) {
                bindingEvents.put(event.getId(), event);

                if (event.isOutright() && event.getMarketsCount() > 0) {
                    List<Market> markets = new ArrayList<>();
                    markets.add(event.getFirstMarket());
                    bindingMarkets.put(event.getId(), markets);
                } else {
                    Market selectedMarket = event.findMarket(league.getSelectedFilter());

                    if (selectedMarket != null) {
                        final Market marketHolder = selectedMarket;
                        // A one-element list holding the selected market.
                        bindingMarkets.put(event.getId(), new ArrayList<Market>() {
                            {
                                add(marketHolder);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void updateOverviewData(ISportsBrowserView view, CouponsOverview overview, UpdateAnimation animation) {
        // Regular redraws always use league header sections.
        showLeaguesData(view, overview, true, animation);
    }

    private void showLeaguesData(ISportsBrowserView view, CouponsOverview overview, boolean separateSections,
                                 UpdateAnimation animation) {
        // An empty skip list means no league is skipped.
        List<ListItemData> items = generateLeagueWithFiltersItemsNew(view, overview.getEvents(), separateSections,
                mHandler, Collections.emptyList());

        // The in-play row is appended after all league rows, only when the coupon reports in-play
        // events.
        if (overview.getEvents().getInPlayEventsCount() > 0) {
            items.add(new InplayListItem());
        }

        view.showListItems(items, animation);
        // Tracking fires on every list render, including redraws caused by live updates.
        TrackDispatcher.IMPL.onOpenCouponOverview(getTrackPerformanceData());
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(CouponsOverview overview) {
        // Coupons show no header tabs.
        return Collections.emptyList();
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(CouponsOverview overview) {
        return overview.getAvailableFilters();
    }

    private LeaguesData getMevData(CouponsOverview overview) {
        return overview.getEvents();
    }

    @Override
    public boolean isEmpty() {
        // Empty means no alive events remain, even if dead events are still held.
        return !getMevData(mCurrentOverview).hasAliveEvents();
    }

    /**
     * Leagues are handled in the order the map gives; leagues in skipLeagues or without alive
     * events produce no rows. For each remaining league, the country comes from the first category
     * of the league's first event and the league name from its last category. The rows are an
     * optional header, a market filter row when a filter is selected, match rows, then outright
     * rows.
     */
    private List<ListItemData> generateLeagueWithFiltersItemsNew(ISportsBrowserView view, final LeaguesData source, boolean separateSections, EventItemCallbacksHandler handler,
                                                                 List<String> skipLeagues) {
        Collection<String> desiredEvents = source.getAllEventIds();
        List<ListItemData> items = new ArrayList<>();

        for (Map.Entry<String, LeagueData> goupData : source.getData().entrySet()) {
            String leagueId = goupData.getKey();
            if (skipLeagues.contains(leagueId)) {
                continue;
            }

            LeagueData leagueData = goupData.getValue();
            if (!EventUtils.hasAliveEvents(leagueData.getLeagueEvents())) {
                continue;
            }

            // Safe to index because the league passed the alive-events check, but this first event
            // may itself be one that is no longer alive.
            Event referenceEvent = leagueData.getLeagueEvents().get(0);
            String countryName = referenceEvent.getCategories().get(0).getName();
            String countryCode = referenceEvent.getCategories().get(0).getCountryCode();

            if (separateSections) {
                String categoryId = referenceEvent.getCategories().get(0).getId();
                String leagueName = referenceEvent.getCategories().get(referenceEvent.getCategories().size() - 1).getName();

                items.add(new LeagueHeaderMevListItem(categoryId, null, countryName, null, leagueName));
            }

            if (leagueData.getSelectedFilter() != null) {
                items.add(new MarketFilterListItem(leagueData.getMarketFilters(), leagueData.getSelectedFilter(), leagueId, countryName, countryCode));
            }

            List<Event> matches = leagueData.getAliveLeagueEvents();
            final int matchesSize = matches.size();
            // The cap applies to virtual sports only; for example, 14 alive virtual events show 10
            // and 6 ordinary alive events show 6.
            final int matchesToDisplay = Sports.isVirtualSport(referenceEvent.getSportId()) && matchesSize > 10
                    ? 10 : matchesSize;

            List<Event> outrightEvents = null;

            for (int i = 0; i < matchesToDisplay; i++) {
                Event m = matches.get(i);
                if (m.isOutright() || m.isSpecials()) {
                    if (outrightEvents == null) {
                        outrightEvents = new ArrayList<>();
                    }

                    outrightEvents.add(m);
                } else {
                    items.add(new EventListItem(m, leagueData.getSelectedFilter(), desiredEvents,
                            view.getFullNavigation().isEventWidgetOpened(m.getId()), EventWidgetsPresenter.UIElement.COUPON));
                }
            }

            if (!CollectionUtils.nullOrEmpty(outrightEvents)) {
                // The check compares against all alive events, not the capped count. If every
                // alive event is an outright, each gets its own row. Otherwise one grouped row
                // shows the handler's remembered selection, falling back to the first outright and
                // reporting it. For example, 12 all-outright virtual events collect 10, which is
                // not 12, so they are grouped.
                if (outrightEvents.size() != matches.size()) {
                    Event selectedOutright = null;

                    String selectedOutRightEventId = handler.getSelectedOutrightEventID(leagueId);

                    if (selectedOutRightEventId != null) {
                        for (Event event : outrightEvents) {
                            if (selectedOutRightEventId.equals(event.getId())) {
                                selectedOutright = event;
                                break;
                            }
                        }
                    }

                    if (selectedOutright == null) {
                        selectedOutright = outrightEvents.get(0);
                        handler.onSelectedOutrightChanged(leagueId, selectedOutright);
                    }

                    items.add(new EventOutrightListItem(selectedOutright, outrightEvents, leagueId));
                } else {
                    outrightEvents.forEach(outrightEvent ->
                            items.add(new EventOutrightListItem(outrightEvent, Collections.emptyList(), leagueId)));
                }
            }
        }

        return items;
    }
}
