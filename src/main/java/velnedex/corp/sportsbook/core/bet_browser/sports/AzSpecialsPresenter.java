/*
 * Shows the specials list for a sport. It starts from the given overview or an empty one, reloads
 * through the gateway's specials request, and lists the children of the first top-level category
 * with headers. Tracking differs for sports with event groups. There are no time filters, and
 * SPORT_SPECIALS is the only header tab, shown when categories exist.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class AzSpecialsPresenter extends SportsBrowserPresenter<AzSpecialsOverview> {

    AzSpecialsPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription, AzSpecialsOverview overview) {
        // An empty overview replaces null, so later calls always get one.
        super(clientContext, initDescription, overview == null ? new AzSpecialsOverview(initDescription.dataDescription) : overview);

    }

    @Override
    protected AbstractBackgroundTask<AzSpecialsOverview> createUpdateTask() {
        // Requests data for the current description, with this presenter as the task listener.
        return mClientContext.getGateway()
                .getAzSpecials(mCurrentDescription.dataDescription, getTrackPerformanceData())
                .setListener(this);
    }

    @Override
    protected void updateOverviewData(ISportsBrowserView view, AzSpecialsOverview overview, UpdateAnimation animation) {
        List<Category> categoryList = overview.getCategories();
        // Only the first top-level category's children are shown; the other top-level categories
        // are dropped, and an empty list stays empty.
        if (!categoryList.isEmpty()) {
            categoryList = categoryList.get(0).getChildren();
        }

        view.showListItems(generateCategoriesWithHeaders(overview.getType(), categoryList, true, CategoryHeaderListItemData.CategoryType.ALL_COMPETITIONS), animation);

        // Grouped sports report a separate tracking event from plain ones, keyed on the flag set
        // through setSportHasGroups.
        if(mCurrentDescription.sportHasGroups()) {
            TrackDispatcher.IMPL.onOpenSportGroupedSpecials(getTrackPerformanceData(), mCurrentDescription.dataDescription.mId);
        } else {
            TrackDispatcher.IMPL.onOpenSportSpecials(getTrackPerformanceData(), mCurrentDescription.dataDescription.mId);
        }
    }

    @Override
    public void updateHeader(@Nonnull ISportsBrowserView view) {
        super.updateHeader(view);
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(AzSpecialsOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();

        // No categories means no header tab.
        if (!overview.getCategories().isEmpty()) {
            tabs.add(SportsBrowserTabs.SPORT_SPECIALS);
        }

        return tabs;
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        return SportsBrowserTabs.SPORT_SPECIALS;
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(AzSpecialsOverview overview) {
        return Collections.emptyList();
    }

    @Override
    protected void processFilters(ISportsBrowserView view, AzSpecialsOverview overview) {

    }

    @Override
    protected boolean processTabs(ISportsBrowserView view, AzSpecialsOverview overview) {
        return false;
    }
}
