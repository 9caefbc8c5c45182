/*
 * Presents a sport's competitions page. It fetches an AzCompetitionOverview through a gateway task
 * and, on each update, shows a list that starts with a quick-links row followed by the leagues
 * grouped under headers. The quick links are an in-play link when a league has live events, plus
 * the server's links when the coupons feature toggle is on. It offers the competitions tab only
 * when data is present, and its filter and tab processing do nothing.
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

class AzCompetitionPresenter extends SportsBrowserPresenter<AzCompetitionOverview> {

    AzCompetitionPresenter(IClientContext context, BetBrowserModel.PageDescription description, AzCompetitionOverview overview) {
        // A null overview is replaced by an empty placeholder, so the base presenter and the
        // getters here never work on null.
        super(context, description, overview == null ? new AzCompetitionOverview(description.dataDescription) : overview);
    }

    @Override
    protected AbstractBackgroundTask<AzCompetitionOverview> createUpdateTask() {
        // The presenter registers itself as the task's listener, so fetched overviews are
        // delivered back to this presenter.
        return mClientContext.getGateway().getAzCompetitions(mCurrentDescription.dataDescription, getTrackPerformanceData())
                .setListener(this);
    }

    @Override
    protected void updateOverviewData(ISportsBrowserView view, AzCompetitionOverview overview, UpdateAnimation updateAnimation) {
        // Only the children of the first top-level category are listed, and any other top-level
        // categories are not shown; when there are no categories, the empty list is kept as it is.
        List<Category> leagues = overview.getCategories();
        if (!leagues.isEmpty()) {
            leagues = leagues.get(0).getChildren();
        }

        List<QuickLink> links = new ArrayList<>();
        // The in-play link, with id "-100", is built here when a league's live event count is
        // above 0, and it comes before any server links.
        CollectionUtils.doIfFoundOnce(leagues, item -> item.getLiveEventsCount() > 0,
                item -> links.add(new QuickLink("-100", mClientContext.getResourcesProvider().stringFromEnum(StringIds.INPLAY), null)));

        // Server quick links are appended only when the coupons feature toggle is on.
        if (mClientContext.getAppConfigManager().getAppConfig().featureToggles.coupons) {
            links.addAll(overview.getQuickLinks());
        }
        QuickLinksData quickLinksData = new QuickLinksData(links);

        List<ListItemData> leaguesItems = generateCategoriesWithHeaders(overview.getType(), leagues, false,
                CategoryHeaderListItemData.CategoryType.ALL_COMPETITIONS);
        // The quick-links row is inserted at index 0 so it sits above the leagues, even when it
        // holds no links.
        leaguesItems.add(0, quickLinksData);
        view.showListItems(leaguesItems, updateAnimation);
        // The tracking event depends on whether the sport has groups.
        if (mCurrentDescription.sportHasGroups()) {
            TrackDispatcher.IMPL.onOpenSportGroupedCompetitions(getTrackPerformanceData(), mCurrentDescription.dataDescription.mId);
        } else {
            TrackDispatcher.IMPL.onOpenSportCompetitions(getTrackPerformanceData(), mCurrentDescription.dataDescription.mId);
        }
    }

    @Override
    public void updateHeader(@Nonnull ISportsBrowserView view) {
        super.updateHeader(view);
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        return SportsBrowserTabs.SPORT_COMPETITIONS;
    }

    @Override
    protected List<SportsBrowserTabs> getAvailableHeaderTabs(AzCompetitionOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();
        // With no categories, the returned tab list is empty.
        if (!overview.getCategories().isEmpty()) {
            tabs.add(getDefaultTab());
        }
        return tabs;
    }

    @Override
    public List<TimeFilter> getAvailableHeaderFilters(AzCompetitionOverview overview) {
        // The list comes from the current overview, not from the overview passed in.
        return mCurrentOverview.getAvailableFilters();
    }

    @Override
    protected void processFilters(ISportsBrowserView view, AzCompetitionOverview overview) {

    }

    @Override
    protected boolean processTabs(ISportsBrowserView view, AzCompetitionOverview overview) {
        return false;
    }
}
