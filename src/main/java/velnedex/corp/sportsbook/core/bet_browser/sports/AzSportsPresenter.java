/*
 * Shows the A–Z sports list. It fetches an AzSportsOverview through the gateway and renders it as
 * one quick-links row followed by sport categories with headers. Until data arrives it holds an
 * empty overview, so isEmpty reports true and no header tab is offered. It leaves the page's tabs
 * and filters untouched.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.QuickLink;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.QuickLinksData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

class AzSportsPresenter extends SportsBrowserPresenter<AzSportsOverview> {
    AzSportsPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription, AzSportsOverview overview) {
        // A null overview is swapped for an empty one, so mCurrentOverview is never null here.
        super(clientContext, initDescription, overview == null ? new AzSportsOverview(initDescription.dataDescription) : overview);
    }

    @Override
    protected AbstractBackgroundTask<AzSportsOverview> createUpdateTask() {
        // The task reports back to this presenter as its listener and requests the current
        // description, not the initial one.
        return mClientContext.getGateway().getAzSports(mCurrentDescription.dataDescription, getTrackPerformanceData()).setListener(this);
    }

    @Override
    protected void updateOverviewData(ISportsBrowserView view, AzSportsOverview overview, UpdateAnimation animation) {
        List<QuickLink> quickLinks = new ArrayList<>();
        // Puts an in-play link first when a sport with live events is found, ahead of the server's
        // quick links.
        CollectionUtils.doIfFoundOnce(overview.getCategories(), element -> element.getLiveEventsCount() > 0, element -> {
            QuickLink quickLink = new QuickLink("-100", mClientContext.getResourcesProvider().stringFromEnum(StringIds.INPLAY), null);
            quickLinks.add(quickLink);
        });
        // The server's quick links are shown only while the coupons feature toggle is on.
        if (mClientContext.getAppConfigManager().getAppConfig().featureToggles.coupons) {
            quickLinks.addAll(overview.getQuickLinks());
        }
        QuickLinksData quickLinksData = new QuickLinksData(quickLinks);
        List<ListItemData> items = generateCategoriesWithHeaders(overview.getType(),
                                                                 overview.getCategories(),
                                                                 false,
                                                                 CategoryHeaderListItemData.CategoryType.ALL_SPORTS);
        // The quick-links row goes to index 0 so it sits above the categories; it is added even
        // when it holds no links.
        items.add(0, quickLinksData);
        view.showListItems(items, animation);
        // Tracking fires on every render, not only the first.
        TrackDispatcher.IMPL.onOpenAZSports(getTrackPerformanceData());
    }

    @Override
    public void updateHeader(@Nonnull ISportsBrowserView view) {
        super.updateHeader(view);
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        return SportsBrowserTabs.AZ_SPORTS;
    }

    @Override
    protected boolean processTabs(ISportsBrowserView view, AzSportsOverview overview) {
        // Returning false means this presenter does no tab processing of its own.
        return false;
    }

    @Override
    protected void processFilters(ISportsBrowserView view, AzSportsOverview overview) {
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(AzSportsOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();
        // The AZ_SPORTS tab is offered only when at least one sport was loaded.
        if (!overview.getCategories().isEmpty()) {
            tabs.add(SportsBrowserTabs.AZ_SPORTS);
        }
        return tabs;
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(AzSportsOverview overview) {
        // Reads the filters from mCurrentOverview and ignores the overview argument.
        return mCurrentOverview.getAvailableFilters();
    }

    @Override
    public boolean isEmpty() {
        return mCurrentOverview.getCategories().isEmpty();
    }
}
