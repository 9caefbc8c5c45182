/*
 * Drives a sport page that shows one of four child presenters (competitions, coupons, outrights or
 * specials) under the sport tabs. The child is chosen from the page description and, when
 * possible, built on an overview already in the RAM cache. On construction, init reuses the cached
 * overview only if its type needs no time filter or the cache lists the requested filter. It
 * stores that child under its tab, and otherwise falls back to the default tab's presenter.
 * Clicking a competition opens a new bet browser page whose data type depends on the current tab.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AzSportOverviewPresenter extends AzAbstractPresenter<ISportsBrowserView> {

    public AzSportOverviewPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription) {
        super(clientContext, initDescription);
        // Runs after the super constructor, so mClientContext and mInitDescription are already
        // assigned when init reads them.
        init(clientContext, initDescription);
    }

    protected void init(IClientContext clientContext, BetBrowserModel.PageDescription initDescription) {
        BetBrowserModel.DataDescription dataDescription = initDescription.dataDescription;
        TimeFilter timeFilter = dataDescription.timeFilter;
        BetBrowserOverview betBrowserOverview = mClientContext.getRamCache().getSportsBrowserContent(dataDescription);
        if (betBrowserOverview != null) {
            // Coupon and competition overviews depend on the time filter, so a cached one is
            // reused only if it lists the requested filter; every other type is used whatever the
            // filter.
            boolean filterNeeded = dataDescription.type == BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COUPON
                                   || dataDescription.type == BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION;
            if (!filterNeeded || betBrowserOverview.getAvailableFilters().contains(timeFilter)) {
                // Handing over the cached overview lets the child show data without waiting for a
                // fetch; a null requiredTab becomes the default tab inside createPresenterByTab.
                SportsBrowserPresenter sportsBrowserPresenter = createPresenterByTab((SportsBrowserTabs) initDescription.requiredTab, betBrowserOverview);
                setupDataPresenter(sportsBrowserPresenter);
            }
        }

        // Registers the current child under its tab; if that tab is not in the sport tab list,
        // nothing is stored.
        for (SportsBrowserTabs value : getTabsList()) {
            // If the current presenter matches the tab, store it in the map.
            if (mDataPresenter != null && mDataPresenter.getCurrentTab() == value) {
                mDataPresenters.put(value, mDataPresenter);
                break;
            }
        }

        // If mDataPresenter is absent, take the presenter of the default tab from the map,
        // or create a default one if there is none.
        if (mDataPresenter == null) {
            // Prefers an already stored presenter for the default tab; otherwise a new one is
            // built with no overview and has to load its own data.
            SportsBrowserPresenter presenter = mDataPresenters.get(getDefaultTab());

            if (presenter != null) {
                setupDataPresenter(presenter);
            } else {
                setupDataPresenter(createPresenterByTab(getDefaultTab(), null));
            }
        }
    }

    @Override
    public void createTabs(@Nonnull ISportsBrowserView view) {
        // Fixes the current tab to the default on the first call, so the view always gets a tab to
        // select.
        mCurrentTab = (mCurrentTab == null) ? getDefaultTab() : mCurrentTab;
        view.createTabs(SportsBrowserTabs.SPORT_TABS, mCurrentTab);
    }

    @Override
    public void createFilters(@Nonnull ISportsBrowserView view) {
        BetBrowserModel.DataDescription dataDescription = mInitDescription.dataDescription;
        // Offers every TimeFilter value, copied into a mutable list, with the page's filter
        // preselected; the overview's available filters are not consulted.
        view.createFilters(new ArrayList<>(Arrays.asList(TimeFilter.values())), dataDescription.timeFilter);
    }

    @Nullable
    @Override
    SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tab, @Nullable BetBrowserOverview overview) {
        if (tab == null) {
            tab = getDefaultTab();
        }
        BetBrowserModel.DataDescription.Type descriptionType = tab.descriptionType;
        // Puts the tab's descriptionType into the page description, so each child is built with
        // the data type its tab declares.
        BetBrowserModel.DataDescription dataDescription = mInitDescription.dataDescription.setType(descriptionType);
        BetBrowserModel.PageDescription initDescription = mInitDescription.setDataDescription(dataDescription);

        SportsBrowserPresenter presenter;
        // The overview is cast to the tab's own overview class, so a cached overview must match
        // the tab; a null overview casts without error, and any tab other than these four yields
        // null.
        if (tab == SportsBrowserTabs.SPORT_COMPETITIONS) {
            presenter = new AzCompetitionPresenter(mClientContext, initDescription, (AzCompetitionOverview) overview);
        } else if (tab == SportsBrowserTabs.SPORT_COUPONS) {
            presenter = new AzCouponsForSportPresenter(mClientContext, initDescription, (AzCouponsOverview) overview);
        } else if (tab == SportsBrowserTabs.SPORT_OUTRIGHTS) {
            presenter = new AzOutrightsPresenter(mClientContext, initDescription, (AzOutrightsOverview) overview);
        } else if (tab == SportsBrowserTabs.SPORT_SPECIALS) {
            presenter = new AzSpecialsPresenter(mClientContext, initDescription, (AzSpecialsOverview) overview);
        } else {
            presenter = null;
        }
        return presenter;
    }

    @Override
    List<SportsBrowserTabs> getTabsList() {
        return SportsBrowserTabs.SPORT_TABS;
    }

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        // With no required tab in the page description, the page opens on competitions.
        if (mInitDescription.requiredTab == null) {
            return SportsBrowserTabs.SPORT_COMPETITIONS;
        } else {
            return (SportsBrowserTabs) mInitDescription.requiredTab;
        }
    }

    @Override
    public void onCategoryPinned(Category category) {
        super.onCategoryPinned(category);
        // The base class handles the pin first, then the child rebuilds its category list so the
        // pinned state shows at once.
        mDataPresenter.updateCategories();
    }

    @Override
    public void onCategoryUnpinned(Category category) {
        super.onCategoryUnpinned(category);
        mDataPresenter.updateCategories();
    }

    public void onCompetitionClicked(Category category, TimeFilter filter) {
        BetBrowserModel.DataDescription.Type rotationType;
        // Picks the data type of the next page from the current tab. For competitions or any other
        // tab, the sport's default tab decides: when it is outrights the page opens MEV_OUTRIGHTS,
        // otherwise MEV_MATCHES.
        switch (mCurrentTab) {
            case SPORT_OUTRIGHTS:
                rotationType = BetBrowserModel.DataDescription.Type.MEV_OUTRIGHTS;
                break;
            case SPORT_SPECIALS:
                rotationType = BetBrowserModel.DataDescription.Type.MEV_SPECIALS;
                break;
            case SPORT_COUPONS:
                rotationType = BetBrowserModel.DataDescription.Type.COUPON_EVENTS;
                break;
            default:
                SportsBrowserTabs defaultTab = SportsBrowserTabs.getDefaultSportTab(category.getSport());
                rotationType = (defaultTab == SportsBrowserTabs.SPORT_OUTRIGHTS) ? BetBrowserModel.DataDescription.Type.MEV_OUTRIGHTS : BetBrowserModel.DataDescription.Type.MEV_MATCHES;
                break;
        }
        BetBrowserModel.DataDescription rotationDescription = new BetBrowserModel.DataDescription(category.getId(), category.getName(), category.getSportId(), filter, rotationType);

        // The new page carries over this page's A–Z origin flag.
        BetBrowserModel.PageDescription rotationInitDescription = new BetBrowserModel.PageDescription(mClientContext, rotationDescription, null, null, 0, mInitDescription.isFromAZ(), false);
        // The new page is marked as grouped if either the clicked category or the current sport
        // has event groups.
        rotationInitDescription.setSportHasGroups(category.hasEventGroups() || mInitDescription.sportHasGroups());

        // Navigation goes through runViewAction and opens the page as the NEXT step.
        runViewAction(view -> view.getFullNavigation().openBetBrowser(rotationInitDescription, BetBrowserModel.OpeningType.NEXT));
    }
}
