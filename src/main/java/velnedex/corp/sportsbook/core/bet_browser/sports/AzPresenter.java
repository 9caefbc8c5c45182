/*
 * Hosts the tabs of AZ_TABS and hands their content to one child data presenter per tab;
 * createPresenterByTab builds children only for AZ_SPORTS and AZ_COUPONS. The constructor reuses a
 * cached overview when its available filters include the initial time filter, and otherwise falls
 * back to a presenter for the default tab. Pin changes refresh the active child's categories.
 * Clicking a sport builds a new page description whose data type and required tab depend on
 * whether the sport has event groups and on its default tab.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AzPresenter extends AzAbstractPresenter<ISportsBrowserView>
        implements SportsBrowserPresenter.OnDataUpdatedListener {

    public AzPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription) {
        super(clientContext, initDescription);

        TimeFilter initTimeFilter = mInitDescription.dataDescription.timeFilter;

        // Cached content is used only if it still offers the requested time filter; otherwise the
        // page starts without it.
        BetBrowserOverview betBrowserOverview = mClientContext.getRamCache()
                .getSportsBrowserContent(mInitDescription.dataDescription);

        if (betBrowserOverview != null && betBrowserOverview.getAvailableFilters().contains(initTimeFilter)) {
            // The cached overview is cast to the overview type of the required tab's presenter, so
            // it must match that tab.
            SportsBrowserPresenter presenter = createPresenterByTab((SportsBrowserTabs) initDescription.requiredTab, betBrowserOverview);
            setupDataPresenter(presenter);
        }

        // Registers the active data presenter under its own tab, provided that tab is in the list,
        // so lookups by tab find it.
        for (SportsBrowserTabs tab : getTabsList()) {
            if (mDataPresenter != null && mDataPresenter.getCurrentTab() == tab) {
                mDataPresenters.put(tab, mDataPresenter);
                break;
            }
        }

        // Without a usable cache, a presenter already stored for the default tab is reused, or one
        // is built with no overview, which gives it an empty one.
        if (mDataPresenter == null) {
            SportsBrowserPresenter presenter = mDataPresenters.get(getDefaultTab());
            if (presenter == null) {
                presenter = createPresenterByTab(getDefaultTab(), null);
            }
            setupDataPresenter(presenter);
        }
    }

    @Override
    SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tabId, @Nullable BetBrowserOverview overview) {
        // A null tab falls back to the default tab.
        if (tabId == null) {
            tabId = getDefaultTab();
        }

        // The child keeps the initial page's data but takes its data type from the tab's
        // descriptionType.
        final BetBrowserModel.PageDescription newPageDescription =
                mInitDescription.setDataDescription(
                        mInitDescription.dataDescription
                                .setType(tabId.descriptionType));

        if (tabId == SportsBrowserTabs.AZ_SPORTS) {
            return new AzSportsPresenter(mClientContext, newPageDescription, (AzSportsOverview) overview);
        } else if (tabId == SportsBrowserTabs.AZ_COUPONS) {
            return new AzCouponsPresenter(mClientContext, newPageDescription, (AzCouponsOverview) overview);
        }

        // Any tab other than these two yields null.
        return null;
    }

    @Override
    List<SportsBrowserTabs> getTabsList() {
        return SportsBrowserTabs.AZ_TABS;
    }

    @Override
    public TrackPerformanceData getTrackPerformanceData() {
        // Delegates to the active child, so a data presenter must already be set.
        return mDataPresenter.getTrackPerformanceData();
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        // The required tab wins; AZ_SPORTS is used only when none was given.
        return mInitDescription.requiredTab == null ?
                SportsBrowserTabs.AZ_SPORTS : (SportsBrowserTabs) mInitDescription.requiredTab;
    }

    @Override
    public void createTabs(@Nonnull ISportsBrowserView view) {
        // The first call takes the required tab, and later calls keep the tab already chosen; the
        // second check sets AZ_SPORTS when no tab was required.
        if (mCurrentTab == null) { //init
            mCurrentTab = (SportsBrowserTabs) mInitDescription.requiredTab;
        }

        if (mCurrentTab == null) {
            mCurrentTab = getDefaultTab();
        }

        view.createTabs(SportsBrowserTabs.AZ_TABS, mCurrentTab);

    }

    @Override
    public void createFilters(@Nonnull ISportsBrowserView view) {
        // Offers every TimeFilter constant in declaration order and preselects the initial one;
        // the list is a modifiable copy.
        final List<TimeFilter> timeFilters = new ArrayList<>(Arrays.asList(TimeFilter.values()));
        view.createFilters(timeFilters, mInitDescription.dataDescription.timeFilter);
    }

    public void onSportClicked(ISportsBrowserView view, Category sport, TimeFilter timeFilter) {
        // Always added to the back stack and opened as the next page.
        view.getFullNavigation().openBetBrowser(createSportPageDescription(
                mClientContext, sport.getId(), sport.getName(), sport.getSportId(), timeFilter, true, sport.hasEventGroups()),
                BetBrowserModel.OpeningType.NEXT);
    }

    public static BetBrowserModel.PageDescription createSportPageDescription(IClientContext clientContext, String id, String name,
                                                                             @Nullable String sportId, TimeFilter timeFilter, boolean addToBackStack, boolean hasEventGroups) {
        // Starts from the sport's default tab.
        SportsBrowserTabs requiredTab = SportsBrowserTabs.getDefaultSportTab(Sports.getSport(sportId));
        BetBrowserModel.DataDescription.Type dataDescriptionType;

        // Sports with event groups always open on competitions. Without groups, the outrights data
        // type is chosen only when the default tab is SPORT_OUTRIGHTS; any other default tab keeps
        // the competition data type and stays the required tab.
        if (hasEventGroups) {
            dataDescriptionType = BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION;
            requiredTab = SportsBrowserTabs.SPORT_COMPETITIONS;
        } else {
            dataDescriptionType = requiredTab == SportsBrowserTabs.SPORT_OUTRIGHTS ?
                    BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_OUTRIGHTS :
                    BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION;
        }

        // Every virtual sport gets the same id, whatever id was passed.
        if (Sports.isVirtualSport(sportId)) {
            id = "VIRTUAL_SPORTS";
        }

        BetBrowserModel.DataDescription newDataDescription = new BetBrowserModel.DataDescription(id, name, sportId, timeFilter, dataDescriptionType);

        final BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(
                clientContext,
                newDataDescription,
                requiredTab,
                null,
                0, addToBackStack, false);

        // Stored so that sportHasGroups() on the page description can report it.
        pageDescription.setSportHasGroups(hasEventGroups);
        return pageDescription;

    }

    @Override
    public void onCategoryPinned(Category category) {
        // The base handles the pin first; then the active child rebuilds its categories so the
        // change shows.
        super.onCategoryPinned(category);
        mDataPresenter.updateCategories();
    }

    @Override
    public void onCategoryUnpinned(Category category) {
        super.onCategoryUnpinned(category);
        mDataPresenter.updateCategories();
    }
}
