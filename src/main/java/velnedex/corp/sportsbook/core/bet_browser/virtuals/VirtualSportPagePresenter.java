/*
 * Turns a VirtualSportsOverview into list rows for the current section and keeps them live.
 * updateOverviewData gives each category with alive events an optional market-filter header plus a
 * capped number of event rows, then pushes them to the view. The filter chosen per category
 * persists in mCategoryIdToMarketFilterMap across rebuilds and decides which market each event is
 * subscribed for in the nested EventsDataUpdatePresenter, whose add and remove callbacks redraw or
 * empty the page. The base presenter's tab, filter and update-task hooks are left empty or
 * constant.
 */
package velnedex.corp.sportsbook.core.bet_browser.virtuals;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserPresenter;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class VirtualSportPagePresenter<V extends IVirtualSportView> extends BetBrowserPresenter<V, VirtualSportsOverview, VirtualSportsOverview.Section, HeaderFilter>
{
    public static final String IS_FROM_VIRTUAL = "is_from_virtual";

    /**
     * Remembers the market filter picked per category id so it survives overview rebuilds; it also
     * picks which market each event is subscribed for.
     */
    protected Map<String, MarketFilter> mCategoryIdToMarketFilterMap;

    private EventsDataUpdatePresenter mEventsUpdatePresenter;

    public VirtualSportPagePresenter(IClientContext context, BetBrowserModel.PageDescription description, VirtualSportsOverview data)
    {
        super(context, description, data);

        mEventsUpdatePresenter = new EventsDataUpdatePresenter(context, "EventsDataUpdatePresenter")
        {
            @Override
            protected void onEventChanges(IMessageHandler.Operation op, Event event)
            {
                switch (op)
                {
                    case INITIAL:
                    case UPDATE:
                    {
                        super.onEventChanges(op, event);
                        break;
                    }
                    // When no category still has alive events, the page is emptied and its tabs
                    // and filters are hidden; the view is told about the removed event in either
                    // case.
                    case REMOVE:
                    {
                        VirtualSportPagePresenter.this.runViewUIAction(view ->
                        {
                            CollectionUtils.doIfNotFound(VirtualSportPagePresenter.this.getCurrentOverview().getCategories(), category -> EventUtils.hasAliveEvents(category.getEvents()), () ->
                            {
                                view.setTabsVisibility(false);
                                view.setFiltersVisibility(false);
                                view.showItems(VirtualSportPagePresenter.this.mCurrentTab, Collections.emptyList(), UpdateAnimation.DEFAULT);
                            });
                            view.updateEventRemoved(event);
                        });
                        break;
                    }
                    // An added event triggers a full rebuild of the current overview without
                    // animation.
                    case ADD:
                        VirtualSportPagePresenter.this.runViewUIAction(view -> VirtualSportPagePresenter.this.updateOverview(view, VirtualSportPagePresenter.this.mCurrentOverview, UpdateAnimation.NONE));
                        break;
                }
            }
        };

        mCategoryIdToMarketFilterMap = new HashMap<>();
    }

    @Override
    protected void onViewBound(@Nonnull V view)
    {
        super.onViewBound(view);

        // The inner update presenter shares this presenter's view, so it is bound and unbound
        // together with it.
        mEventsUpdatePresenter.bindView(view);
    }

    @Override
    protected void onViewUnbound(V view)
    {
        super.onViewUnbound(view);

        mEventsUpdatePresenter.unbindView();
    }

    @Override
    protected void createFilters(@Nonnull V view)
    {
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    protected boolean processTabs(V view, VirtualSportsOverview data)
    {
        return false;
    }

    @Override
    protected void updateOverviewData(IVirtualSportView view, VirtualSportsOverview overview, UpdateAnimation animation)
    {
        List<ListItemData> items = new ArrayList<>();

        List<String> eventIds = new ArrayList<>();
        mCurrentOverview = overview;

        // The current tab is the first section flagged current; its provider's maxCount caps the
        // event rows below, so the overview needs such a section.
        mCurrentTab = CollectionUtils.findItem(mCurrentOverview.getSections(), VirtualSportsOverview.Section::isCurrent);

        for (Category category : overview.getCategories())
        {
            if (EventUtils.hasAliveEvents(category.getEvents()))
            {
                // eventIds gathers the ids of every event in categories with alive events, removed
                // ones included, and the same list is handed to each event row.
                CollectionUtils.iterate(category.getEvents(), event -> eventIds.add(event.getId()));

                MarketFilter marketFilter = mCategoryIdToMarketFilterMap.get(category.getId());

                // Without a stored choice the category's first filter is used; for example,
                // filters [A, B] with nothing stored yields A, which is then stored.
                if (marketFilter == null)
                {
                    marketFilter = category.getMarketFilters().isEmpty() ? null : category.getMarketFilters().get(0);
                }

                if (marketFilter != null)
                {
                    mCategoryIdToMarketFilterMap.put(category.getId(), marketFilter);

                    items.add(new MarketFilterListItem(category.getMarketFilters(), marketFilter, category.getId(), category.getName(), ""));
                }
                else
                {
                    // A category without filters drops any stale stored choice, and its rows are
                    // built with a null filter.
                    mCategoryIdToMarketFilterMap.remove(category.getId());
                }

                // Counts only non-removed events: with maxCount 3 and events [removed e1, e2, e3,
                // e4, e5], rows e2, e3 and e4 are added; maxCount 0 yields no rows.
                int eventPerTypeCounter = 0;

                for (Event event : category.getEvents())
                {
                    if (eventPerTypeCounter == mCurrentTab.getProvider().maxCount)
                    {
                        break;
                    }

                    if (event.isRemoved())
                    {
                        continue;
                    }

                    items.add(new EventListItem(event, marketFilter, eventIds, view.getNavigation().isEventWidgetOpened(event.getId()), EventWidgetsPresenter.UIElement.MEV));

                    eventPerTypeCounter++;
                }
            }
        }

        // Re-subscribes so live updates track the markets of the filters just chosen.
        subscribeEventUpdates(mCurrentOverview.getCategories());

        // Rows are delivered only for sections flagged current.
        mCurrentOverview.iterateSections(section -> {
            if (section.isCurrent())
            {
                view.showItems(section, items, animation);
            }
        });
    }

    /**
     * Stores the new filter only when categoryId exists in the current overview, ignoring unknown
     * ids, then re-subscribes and rebuilds without animation.
     */
    public void onLeagueMarketFilterChanged(String categoryId, MarketFilter marketFilter)
    {
        VirtualSportsOverview overview = getCurrentOverview();

        for (Category category : overview.getCategories())
        {
            if (category.getId().equals(categoryId))
            {
                mCategoryIdToMarketFilterMap.put(categoryId, marketFilter);
            }
        }

        subscribeEventUpdates(overview.getCategories());

        updateOverviewData(view(), overview, UpdateAnimation.NONE);
    }

    @Override
    protected void setCurrentPageDescription(BetBrowserModel.PageDescription page) {}

    @Override
    protected void createTabs(@Nonnull V view) {}

    /**
     * Returning null means this presenter supplies no background update task of its own.
     */
    @Override
    protected AbstractBackgroundTask createUpdateTask()
    {
        return null;
    }

    @Override
    public List<HeaderFilter> getAvailableHeaderFilters(VirtualSportsOverview overview)
    {
        return Collections.emptyList();
    }

    @Override
    protected List<VirtualSportsOverview.Section> getAvailableHeaderTabs(VirtualSportsOverview overview)
    {
        return Collections.emptyList();
    }

    @Override
    protected void onTabSelected(IVirtualSportView view, VirtualSportsOverview.Section newTab, boolean dataReloadNeeded) {}

    /**
     * Every event found in the categories is passed on; a market entry, as a single-item list, is
     * added only when the event has a market for its category's stored filter.
     */
    private void subscribeEventUpdates(@Nonnull List<Category> categories)
    {
        List<Event> events = new ArrayList<>();
        Map<String, List<Market>> marketsByEventId = new HashMap<>();

        for (Category l : categories)
        {
            for (Event e : Category.findEvents(l))
            {
                events.add(e);

                Market market = e.findMarket(mCategoryIdToMarketFilterMap.get(l.getId()));

                if (market != null)
                {
                    marketsByEventId.put(e.getId(), Collections.singletonList(market));
                }
            }
        }

        mEventsUpdatePresenter.setData(events, marketsByEventId);
    }
}
