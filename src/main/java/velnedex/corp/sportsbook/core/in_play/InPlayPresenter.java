/*
 * Keeps the last in-play response in mResponse, filled from the RAM cache when a view binds or
 * from each periodic task result, and redraws everything from it through showContent. showContent
 * walks the response's category tree with collectLeagues, turns the included leagues into rows
 * with buildItems, then hands every event of those leagues, with the market of its league's
 * filter, to the events update presenter. The user's choices (collapsed leagues, per-league market
 * filters, included leagues) live in presenter fields and outlast new responses; a sport switch
 * clears the league inclusion. startUpdates stops the previous task first, so this presenter keeps
 * at most one request scheduled, and unbinding the view stops it.
 */
package velnedex.corp.sportsbook.core.in_play;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetContentPresenter;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * Presenter of the in-play page. It loads the in-play content of the selected sport section
 * (gateway view/inplaynp) at once and then every UPDATE_IN_PLAY_INTERVAL, shows the sections as
 * the sport strip, lists the leagues of the section (header, market filter row and live events,
 * or the header alone while collapsed), keeps live updates subscribed to the markets shown and
 * offers the league filter and the next horse race banner.
 */
public class InPlayPresenter extends BetContentPresenter<InPlayView, HeaderTab, HeaderFilter>
        implements AbstractBackgroundTask.Listener<InPlayResponse>, InPlayLeagueFilterPresenter.Listener {

    /**
     * Threshold sent with the in-play request: the most events the gateway returns.
     */
    static final int MAX_EVENTS_COUNT = 100;

    /**
     * Not final: a sport switch replaces it with a description of the new section, and
     * resetDescription may replace it too; its selected outrights choose the outright shown for
     * each league.
     */
    private BetBrowserModel.PageDescription mDescription;
    private final boolean mBackButtonVisible;

    /**
     * Section whose content is requested; null until the first response names one.
     */
    @Nullable
    private String mCurrentCategoryId;
    /**
     * Kept across unbinds, so on a rebind it is shown at once and the RAM cache is not consulted.
     */
    @Nullable
    private InPlayResponse mResponse;

    /**
     * Ids of leagues shown as a header only; kept across responses, so a league that leaves and
     * comes back is still collapsed.
     */
    private final Set<String> mCollapsedLeagues = new HashSet<>();
    /**
     * Market filter chosen for each league id; getMarketFilter ignores an entry whose filter the
     * league no longer offers.
     */
    private final Map<String, MarketFilter> mLeagueMarketFilters = new HashMap<>();
    /**
     * Leagues shown after the league filter was applied; null shows every league.
     */
    @Nullable
    private List<String> mIncludedLeagueIds;
    /**
     * True until the sport strip has been drawn once after creation or a sport switch, so the
     * strip is scrolled to the current section only on that draw.
     */
    private boolean mNeedToScroll = true;

    /**
     * Replaced by each startUpdates and set to null by stopUpdates.
     */
    @Nullable
    private AbstractBackgroundTask<InPlayResponse> mUpdateTask;
    private final EventsDataUpdatePresenter mEventsUpdatePresenter;

    public InPlayPresenter(IClientContext context, @Nullable String requiredFilterId,
                           BetBrowserModel.PageDescription description, boolean backButtonVisible) {
        super(context, description);
        mDescription = description;
        mBackButtonVisible = backButtonVisible;
        // An explicitly required section wins over the description's sport; with neither, it stays
        // null and the first response names the section.
        mCurrentCategoryId = requiredFilterId != null ? requiredFilterId : description.dataDescription.sportId;

        // Only ADD and REMOVE rebuild the whole list; every other operation keeps the base
        // handling.
        mEventsUpdatePresenter = new EventsDataUpdatePresenter(context, "InPlayPresenter") {
            @Override
            protected void onEventChanges(IMessageHandler.Operation operation, Event event) {
                switch (operation) {
                    case ADD:
                    case REMOVE:
                        // An event entering or leaving the page changes its leagues, so the list
                        // is rebuilt.
                        InPlayPresenter.this.runViewUIAction(view -> showContent(view, true));
                        break;
                    default:
                        super.onEventChanges(operation, event);
                }
            }
        };
    }

    @Override
    protected void onViewBound(@Nonnull InPlayView view) {
        super.onViewBound(view);
        view.setBtnBackVisibility(mBackButtonVisible);
        view.showDefaultHeader();
        mEventsUpdatePresenter.bindView(view);

        // The last content of the same section is shown while the first request runs.
        final InPlayResponse cached = mClientContext.getRamCache().getInPlayContent();
        // The cache is used only before any response is held, and only if its section is the
        // requested one or no section is known yet; for example, a cache for section "2" is
        // skipped when section "1" is requested.
        if (mResponse == null && cached != null && (mCurrentCategoryId == null || mCurrentCategoryId.equals(cached.getCategoryId()))) {
            mResponse = cached;
        }
        if (mResponse != null) {
            // With no section requested, the cached or held response's section is adopted, so the
            // next request asks for it.
            mCurrentCategoryId = mResponse.getCategoryId();
            showContent(view, false);
        } else {
            // Progress stays until onTaskSuccess or onTaskException hides it.
            view.showProgress();
        }
        // Runs even when cached content is shown, so that content is refreshed at once.
        startUpdates();
    }

    @Override
    protected void onViewUnbound(InPlayView view) {
        super.onViewUnbound(view);
        // Updates stop with the view; the next onViewBound starts them again.
        stopUpdates();
        mEventsUpdatePresenter.unbindView();
    }

    @Override
    public void forceUpdate() {
        // Restarting the schedule makes a request run now instead of waiting out the interval.
        startUpdates();
    }

    private void startUpdates() {
        // The old task loses its listener first, so its late results cannot overwrite the new
        // ones.
        stopUpdates();
        // The task carries the section id of this moment, which is why a section switch has to
        // call startUpdates again.
        mUpdateTask = mClientContext.getGateway().getInPlayContent(MAX_EVENTS_COUNT, mCurrentCategoryId, getTrackPerformanceData());
        mUpdateTask.setListener(this);
        // Delay 0 makes the first request run at once; later ones follow every
        // UPDATE_IN_PLAY_INTERVAL.
        mClientContext.getPeriodicTasks().schedule(mUpdateTask, 0, PeriodicTasks.UPDATE_IN_PLAY_INTERVAL);
    }

    private void stopUpdates() {
        if (mUpdateTask != null) {
            mUpdateTask.setListener(null);
            mUpdateTask.stop();
            // The periodic schedule is dropped by task id, in addition to stopping the task
            // itself.
            mClientContext.getPeriodicTasks().stop(mUpdateTask.getId());
            mUpdateTask = null;
        }
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull InPlayResponse result) {
        mResponse = result;
        // The gateway's answer names the section, which matters when the request had none.
        mCurrentCategoryId = result.getCategoryId();
        // Cached so the next binding of a page can show this content before its own request
        // returns.
        mClientContext.getRamCache().putInPlayContent(result);
        runViewLockedAction("InPlay.update", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> {
            view.hideProgress();
            showContent(view, true);
        });
    }

    @Override
    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull Exception exception) {
        // A cancelled task is a replaced one; any other failure keeps the content already shown.
        if (type != AbstractBackgroundTask.ResultType.CANCELLED) {
            runViewUIAction(view -> {
                view.hideProgress();
                // Only when nothing was ever shown does the empty list replace the progress, so a
                // failed refresh leaves earlier content in place.
                if (mResponse == null) {
                    view.updateEvents(Collections.emptyList(), false, false);
                }
            });
        }
    }

    /**
     * Switches the page to another sport section: the league choices of the old one are dropped
     * and its content is requested at once.
     */
    public void onSportTabClicked(InPlayView view, String categoryId) {
        // A null id or the current section sends no request.
        if (categoryId == null || categoryId.equals(mCurrentCategoryId)) {
            return;
        }
        mCurrentCategoryId = categoryId;
        // League ids chosen in the old section would hide every league of the new one.
        mIncludedLeagueIds = null;
        mNeedToScroll = true;
        // Keeps the page id, name and A-Z flag, and describes the new section as an in-play page.
        mDescription = new BetBrowserModel.PageDescription(mClientContext,
                new BetBrowserModel.DataDescription(mDescription.dataDescription.mId, mDescription.dataDescription.mName,
                        categoryId, null, BetBrowserModel.DataDescription.Type.INPLAY)).setFromAZ(mDescription.isFromAZ());
        // The view gets the new description so it matches the shown section.
        view.updateDescriptionArguments(mDescription);
        view.showProgress();
        startUpdates();
    }

    public void resetDescription(BetBrowserModel.PageDescription description) {
        mDescription = description;
    }

    @Override
    public BetBrowserModel.PageDescription getCurrentPageDescription() {
        return mDescription;
    }

    public void onLeagueCollapsedStateChanged(String leagueId, boolean collapsed) {
        if (collapsed) {
            mCollapsedLeagues.add(leagueId);
        } else {
            mCollapsedLeagues.remove(leagueId);
        }
        // Animated rebuild, since rows are added or removed.
        runViewUIAction(view -> showContent(view, true));
    }

    public void onLeagueMarketFilterChanged(String leagueId, MarketFilter marketFilter) {
        mLeagueMarketFilters.put(leagueId, marketFilter);
        // Redrawn without animation: the league's rows stay, only their market changes.
        runViewUIAction(view -> showContent(view, false));
    }

    /**
     * Opens the league filter with every league of the section, checked when it is shown now.
     */
    public void onLeagueFilterClicked() {
        final ArrayList<InPlayLeagueFilterPresenter.LeagueFilter> filters = new ArrayList<>();
        // Every league is offered, also the ones hidden now; with no filter applied all are
        // checked.
        for (League league : collectLeagues()) {
            final String id = league.category.getId();
            filters.add(new InPlayLeagueFilterPresenter.LeagueFilter(id, league.category.getName(),
                    mIncludedLeagueIds == null || mIncludedLeagueIds.contains(id)));
        }
        runViewAction(view -> {
            final InPlayLeagueFilterView filterView = view.getFullNavigation().openInPlayLeagueFilter(filters);
            if (filterView != null) {
                // Registers this presenter so onApplyFilters is called with the choice; if no
                // filter view opens, nothing is registered.
                filterView.setListener(this);
            }
        });
    }

    @Override
    public void onApplyFilters(@Nullable List<String> includedLeagueIds) {
        // Null shows every league again.
        mIncludedLeagueIds = includedLeagueIds;
        runViewUIAction(view -> showContent(view, true));
    }

    private void showContent(InPlayView view, boolean animate) {
        // mResponse is read once, so the whole pass draws from the same response.
        final InPlayResponse response = mResponse;
        if (response == null) {
            return;
        }
        final List<Category> categories = new ArrayList<>(response.getCategories().values());
        // The live count covers every category of the response, not only the included leagues.
        view.updateHeaderSports(new ArrayList<SportsCategoryItemData>(response.getSections().values()),
                mCurrentCategoryId, Category.countAliveEvents(categories), mNeedToScroll, animate);
        mNeedToScroll = false;

        final Event nextRace = response.getNextHorseRace();
        view.setHorseRacingVisibility(nextRace != null);
        if (nextRace != null) {
            final Event.HorseData horseData = nextRace.getHorseData();
            // A race without horse data shows an empty racetrack name and no short name.
            view.updateHorseRacingItem(HorseRacingDataFormatter.formatRaceHourName(nextRace),
                    horseData == null ? "" : horseData.getRacetrackName(),
                    horseData == null ? null : horseData.getRacetrackShortName(),
                    nextRace.getName(), nextRace.getId(), nextRace.getSport());
        }

        final List<League> leagues = collectLeagues();
        int shownLeagues = 0;
        for (League league : leagues) {
            if (isLeagueIncluded(league.category.getId())) {
                shownLeagues++;
            }
        }
        // The league filter is offered only when there are at least two leagues to choose from.
        view.setLeagueFilterVisibility(leagues.size() > 1);
        // Counts come from collectLeagues, which also holds leagues whose events are all removed,
        // though buildItems gives those no rows; with 3 of 5 leagues included the view gets (3,
        // 5).
        view.setFilteredByLeaguesCount(shownLeagues, leagues.size());

        final List<ListItemData> items = buildItems(view, leagues);
        boolean hasInPlayEvent = false;
        for (ListItemData item : items) {
            // Only event rows count; headers, market filter rows and outright rows never set the
            // flag.
            if (item instanceof EventListItem && ((EventListItem) item).getEvent().inPlay()) {
                hasInPlayEvent = true;
                break;
            }
        }
        view.updateEvents(items, hasInPlayEvent, animate);
        // Resubscribed on every redraw, so updates follow the markets of the filters chosen now.
        subscribeEventUpdates(leagues);
    }

    /**
     * Rows of the included leagues: a header for each, then (unless collapsed) its market filter
     * row, its live events and one row for its outrights.
     */
    private List<ListItemData> buildItems(InPlayView view, List<League> leagues) {
        final List<ListItemData> items = new ArrayList<>();
        for (League league : leagues) {
            final Category category = league.category;
            final String leagueId = category.getId();
            final List<Event> events = aliveEvents(category);
            // Excluded leagues and leagues with only removed events get no header at all.
            if (!isLeagueIncluded(leagueId) || events.isEmpty()) {
                continue;
            }
            final boolean collapsed = mCollapsedLeagues.contains(leagueId);
            items.add(new LeagueItem(leagueId, category.getName(), league.sport, collapsed));
            // A collapsed league shows its header alone.
            if (collapsed) {
                continue;
            }

            final MarketFilter marketFilter = getMarketFilter(category);
            if (marketFilter != null) {
                // The row id is prefixed so it does not clash with the header id; league "123"
                // gives header "123" and filter row "market_filter_123".
                items.add(new MarketFilterListItem("market_filter_" + leagueId, category.getMarketFilters(), marketFilter,
                        leagueId, category.getName(), ""));
            }

            // The ids include outrights, so each event row gets every alive event of its league.
            final List<String> eventIds = new ArrayList<>();
            final List<Event> outrights = new ArrayList<>();
            for (Event event : events) {
                eventIds.add(event.getId());
                if (event.isOutright()) {
                    outrights.add(event);
                }
            }
            // Outrights are not listed one by one; they share the single row added after the
            // events.
            for (Event event : events) {
                if (!event.isOutright()) {
                    items.add(new EventListItem(event, marketFilter, eventIds,
                            view.getNavigation().isEventWidgetOpened(event.getId()), EventWidgetsPresenter.UIElement.IN_PLAY_WIDGET));
                }
            }
            if (!outrights.isEmpty()) {
                items.add(new EventOutrightListItem(selectedOutright(leagueId, outrights), outrights, leagueId));
            }
        }
        return items;
    }

    private Event selectedOutright(String leagueId, List<Event> outrights) {
        // The caller passes a non-empty list, so the fallback to the first outright always has one
        // to return.
        final String selectedId = mDescription.getSelectedOutrights().get(leagueId);
        for (Event outright : outrights) {
            if (outright.getId().equals(selectedId)) {
                return outright;
            }
        }
        return outrights.get(0);
    }

    /**
     * The filter chosen for the league while it still offers it, else its first one.
     */
    @Nullable
    private MarketFilter getMarketFilter(Category league) {
        final List<MarketFilter> filters = league.getMarketFilters();
        final MarketFilter chosen = mLeagueMarketFilters.get(league.getId());
        // A chosen filter the league no longer offers falls back to its first filter; a league
        // with no filters gets null and so no filter row or subscribed market.
        if (chosen != null && filters.contains(chosen)) {
            return chosen;
        }
        return filters.isEmpty() ? null : filters.get(0);
    }

    private boolean isLeagueIncluded(String leagueId) {
        return mIncludedLeagueIds == null || mIncludedLeagueIds.contains(leagueId);
    }

    /**
     * The categories that hold events, in response order, each with the sport of the nearest
     * category above it that names one.
     */
    private List<League> collectLeagues() {
        final List<League> leagues = new ArrayList<>();
        // Without a response there are no leagues, so the filter is empty and the list rebuilds to
        // nothing.
        if (mResponse != null) {
            for (Category top : mResponse.getCategories().values()) {
                collectLeagues(top, top.getSport(), leagues);
            }
        }
        return leagues;
    }

    private static void collectLeagues(Category category, @Nullable Sports sport, List<League> leagues) {
        // A child with no sport or Unknown inherits the nearest named one above it: a Soccer top
        // category with an Unknown child gives the child Soccer.
        final Sports leagueSport = category.getSport() != null && category.getSport() != Sports.Unknown ? category.getSport() : sport;
        // Depth-first, parent before children; a category counts as soon as it holds any event,
        // removed ones included.
        if (!category.getEvents().isEmpty()) {
            leagues.add(new League(category, leagueSport));
        }
        for (Category child : category.getChildren()) {
            collectLeagues(child, leagueSport, leagues);
        }
    }

    private static List<Event> aliveEvents(Category category) {
        final List<Event> result = new ArrayList<>();
        for (Event event : category.getEvents()) {
            // Removed events stay in the category, so they are dropped here for display.
            if (!event.isRemoved()) {
                result.add(event);
            }
        }
        return result;
    }

    /**
     * Live updates follow every event of the section, each with the market of its league's
     * filter.
     */
    private void subscribeEventUpdates(List<League> leagues) {
        final List<Event> events = new ArrayList<>();
        final Map<String, List<Market>> markets = new HashMap<>();
        for (League league : leagues) {
            final MarketFilter filter = getMarketFilter(league.category);
            // All events of all leagues are followed, also those of collapsed or excluded leagues
            // and removed ones, so the list can react when they change.
            for (Event event : league.category.getEvents()) {
                events.add(event);
                final Market market = filter == null ? null : event.findMarket(filter);
                // Events whose league has no filter, or that lack its market, get no market entry.
                if (market != null) {
                    markets.put(event.getId(), Collections.singletonList(market));
                }
            }
        }
        mEventsUpdatePresenter.setData(events, markets);
    }

    private static final class League {
        final Category category;
        @Nullable
        final Sports sport;

        League(Category category, @Nullable Sports sport) {
            this.category = category;
            this.sport = sport;
        }
    }

    /**
     * Header row of a league; the id is the league id, a tap asks to flip isCollapsed.
     */
    public static class LeagueItem extends ListItemData {
        public final String leagueName;
        @Nullable
        public final Sports sport;
        public final boolean isCollapsed;

        public LeagueItem(String id, String leagueName, @Nullable Sports sport, boolean isCollapsed) {
            super(id);
            this.leagueName = leagueName;
            this.sport = sport;
            this.isCollapsed = isCollapsed;
        }

        @Override
        public Type getType() {
            // The id given to super is the league id, which is how a header row refers to its
            // league.
            return Type.LEAGUE_HEADER;
        }
    }
}
