/*
 * Shows the outrights list for a sport. It starts from the given overview or an empty one, loads a
 * fresh one through the gateway's outrights request, and renders the children of the first
 * top-level category as a list with headers. It offers no time filters and at most one header tab,
 * SPORT_OUTRIGHTS, which appears only when categories exist.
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

class AzOutrightsPresenter extends SportsBrowserPresenter<AzOutrightsOverview> {

    AzOutrightsPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription, AzOutrightsOverview overview) {
        // A null overview is replaced by an empty one, so later calls never receive null.
        super(clientContext, initDescription, overview == null ? new AzOutrightsOverview(initDescription.dataDescription) : overview);
    }

    @Override
    protected AbstractBackgroundTask<AzOutrightsOverview> createUpdateTask() {
        // The task reports back to this presenter as its listener, and it requests the current
        // description rather than the initial one.
        return mClientContext.getGateway()
                .getAzOutrights(mCurrentDescription.dataDescription, getTrackPerformanceData())
                .setListener(this);

    }

    @Override
    protected void updateOverviewData(ISportsBrowserView view, AzOutrightsOverview overview, UpdateAnimation animation) {
        List<Category> categoryList = overview.getCategories();
        // Only the first top-level category's children are listed: categories [X with children A
        // and B, Y] show A and B, and Y is dropped. An empty list is shown as it is.
        if (!categoryList.isEmpty()) {
            categoryList = categoryList.get(0).getChildren();
        }
        view.showListItems(generateCategoriesWithHeaders(overview.getType(), categoryList, true, CategoryHeaderListItemData.CategoryType.ALL_COMPETITIONS), animation);

        // Tracking fires on each data update, after the list has been handed to the view.
        TrackDispatcher.IMPL.onOpenSportOutrights(getTrackPerformanceData(), mCurrentDescription.dataDescription.mId);
    }

    @Override
    protected void processFilters(ISportsBrowserView view, AzOutrightsOverview overview) {

    }

    @Override
    protected boolean processTabs(ISportsBrowserView view, AzOutrightsOverview overview) {
        return false;
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        return SportsBrowserTabs.SPORT_OUTRIGHTS;
    }

    @Override
    public void updateHeader(@Nonnull ISportsBrowserView view) {
        super.updateHeader(view);
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(AzOutrightsOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();

        if (!overview.getCategories().isEmpty()) {
            // With no categories the header gets no tabs at all.
            tabs.add(SportsBrowserTabs.SPORT_OUTRIGHTS);
        }

        return tabs;
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(AzOutrightsOverview overview) {
        return Collections.emptyList();
    }
}
