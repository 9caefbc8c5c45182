/*
 * Drives a sports browser screen whose content is split into header tabs, each served by its own
 * SportsBrowserPresenter that is created on first selection and cached per tab. The active
 * presenter receives the bound view, time filter changes, pin mode and category collapse, and
 * reports back through dataUpdated, which recomputes the visible tabs and filters from the
 * overview's counters. On a tab switch the old presenter is unbound and detached before the new
 * one is set up, and the selected time filter is carried across. Clicks on events, coupons and
 * quick links build new page descriptions and open them through the view's navigation.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.QuickLink;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.BetContentPresenter;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base functionality for any browser that can contain other items(beside betboxes)
 */
public abstract class AzAbstractPresenter<V extends ISportsBrowserView>
        extends BetContentPresenter<V, SportsBrowserTabs, TimeFilter> implements SportsBrowserPresenter.OnDataUpdatedListener {

    /**
     * Presenter of the selected tab; null until a tab presenter is set up, or when the tab factory
     * returns none.
     */
    SportsBrowserPresenter mDataPresenter;
    /**
     * Description the screen was opened with; its data type is rewritten on each tab change and
     * the whole value is replaced by resetDescription.
     */
    BetBrowserModel.PageDescription mInitDescription;

    /**
     * Cache of presenters per tab, so revisiting a tab reuses the presenter already built for it.
     */
    final Map<SportsBrowserTabs, SportsBrowserPresenter> mDataPresenters;


    AzAbstractPresenter(IClientContext clientContext, @Nonnull BetBrowserModel.PageDescription description) {
        super(clientContext, description);
        mInitDescription = description;
        mDataPresenters = new EnumMap<>(SportsBrowserTabs.class);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        // Expects a data presenter to be set before the view binds, since it is used here without
        // a null check.
        mDataPresenter.bindView(view);
        mDataPresenter.setGatewayMaintenancePresenter(mGatewayMaintenancePresenter);

        view.setHeaderTitle(mInitDescription.dataDescription.mName);
        // Id "0" marks the root page: it gets the default header and no back button; any other id
        // keeps its name as the title.
        if (mInitDescription.dataDescription.mId.equals("0"))
            view.showDefaultHeader();
        else
            view.setHeaderTitle(mInitDescription.dataDescription.mName);

        view.setBtnBackVisibility(!mInitDescription.dataDescription.mId.equals("0"));

        // Tabs stay hidden until dataUpdated, run here with the presenter's current overview,
        // finds tabs to show for a valid overview.
        view.showProgress();
        view.setTabsVisibility(false);
        dataUpdated(mDataPresenter.getCurrentOverview());
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        if (mDataPresenter != null)
            mDataPresenter.unbindView();
    }


    @Override
    public void onSettingsUpdated(@Nullable ISettings oldSettings, ISettings newSettings) {
        // Does nothing when the default time filter did not change; with no old settings the new
        // default is applied, as long as the current overview offers header filters.
        if (oldSettings != null && oldSettings.getDefaultTimeFilter() == newSettings.getDefaultTimeFilter()) {
            return;
        }

        List<TimeFilter> filters = mDataPresenter.getAvailableHeaderFilters(mDataPresenter.getCurrentOverview());
        if (!filters.isEmpty()) {
            mDataPresenter.changeTimeFilter(newSettings.getDefaultTimeFilter());
        }
    }

    void setupDataPresenter(SportsBrowserPresenter dataPresenter) {
        // Remembers the previous presenter's time filter so that a newly selected tab keeps
        // showing the same filter.
        TimeFilter oldFilter = null;
        if (mDataPresenter != null) {
            oldFilter = mDataPresenter.getCurrentPageDescription().dataDescription.timeFilter;
        }

        mDataPresenter = dataPresenter;

        if (mDataPresenter != null) {
            // When the new tab's filter differs, its cached overview is invalidated first, so
            // dataUpdated does not rebuild the tab list from counts gathered under the other
            // filter.
            if (oldFilter != null && mDataPresenter.getCurrentPageDescription().dataDescription.timeFilter != oldFilter) {
                mDataPresenter.getCurrentOverview().invalidate();
                mDataPresenter.changeTimeFilter(oldFilter);
            }
            mDataPresenter.setListener(this);
            mDataPresenter.setGatewayMaintenancePresenter(mGatewayMaintenancePresenter);
        }
    }


    @Nullable
    public BetBrowserType getType() {
        return mDataPresenter == null ? null : mDataPresenter.getType();
    }

    @Override
    @Nullable
    public SportsBrowserTabs getCurrentTab() {
        return mCurrentTab;
    }

    @Override
    public void onFilterClick(@Nonnull ISportsBrowserView view, TimeFilter filter) {
        mDataPresenter.changeTimeFilter(filter);
    }

    @Override
    public BetBrowserModel.PageDescription getCurrentPageDescription() {
        // Falls back to the initial description before any tab presenter exists.
        return mDataPresenter == null ? mInitDescription : mDataPresenter.getCurrentPageDescription();
    }

    @Override
    public void setCurrentPageDescription(BetBrowserModel.PageDescription description) {
        // Only forwards the description to the view's arguments; nothing is stored here.
        runViewAction(view -> view.updateDescriptionArguments(description));
    }

    @Override
    public void onShortEventClicked(Event event) {
        // Events from grouped sports open their league's event groups instead of a selection page.
        if (event.isFromGroupedSport()) {
            runViewAction(iSportsBrowserView -> iSportsBrowserView.getFullNavigation().openEventGroups(
                    event.getCategory(Category.Type.LEAGUE).getId(),
                    event.getId()));
            return;
        }

        BetBrowserModel.DataDescription.Type type = BetBrowserModel.DataDescription.Type.OUTRIGHT_SELECTIONS;
        TimeFilter timeFilter = getCurrentPageDescription().dataDescription.timeFilter;

        // The MEV specials tab opens specials selections; every other tab opens outright
        // selections, and both keep the current time filter.
        if (mCurrentTab == SportsBrowserTabs.MEV_SPECIALS) {
            type = BetBrowserModel.DataDescription.Type.SPECIALS_SELECTIONS;
        }
        BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription(event.getId(),
                event.getName(),
                event.getSportId(),
                timeFilter,
                type);
        BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, description)
                .setFromAZ(mInitDescription.isFromAZ());
        pageDescription.setSportHasGroups(mInitDescription.sportHasGroups());
        // The opened page does not send the user back to the A-Z index when it turns out empty.
        pageDescription.setBackToAzIfEmpty(false);
        runViewAction(iSportsBrowserView -> iSportsBrowserView.getFullNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT));
    }

    public void updateHeader(V view) {
        if (mDataPresenter != null)
            mDataPresenter.updateHeader(view);
    }

    public void onStatisticButtonPressed() {
        if (mDataPresenter != null)
            mDataPresenter.onStatisticButtonPressed();
    }

    @Override
    public void onTabSelected(@Nonnull V view, SportsBrowserTabs tab, boolean analytic) {
        super.onTabSelected(view, tab, analytic);

        // The old presenter is unbound and its listener cleared first, so it stops updating the
        // view before the new tab's presenter takes over.
        switchToDefaultMode(view);
        if (mDataPresenter != null) {
            mDataPresenter.unbindView();
            mDataPresenter.setListener(null);
        }
        // A presenter is created lazily; a null from the factory is not cached, so creation is
        // retried on the next selection and mDataPresenter is null in the meantime.
        if (mDataPresenters.get(tab) == null) {
            SportsBrowserPresenter spp = createPresenterByTab(tab, null);
            if (spp != null)
                mDataPresenters.put(tab, spp);
        }

        setupDataPresenter(mDataPresenters.get(tab));

        if (mDataPresenter != null) {
            mDataPresenter.bindView(view);
            // The page description's type follows the selected tab, and navigation receives the
            // updated copy as the A-Z description.
            mInitDescription = mInitDescription.setDataDescription(mInitDescription.dataDescription.setType(tab.descriptionType));
            view.getFullNavigation().updateAzDescription(mInitDescription);
        }

        view.onTabSelected(tab);
    }

    public boolean onActivityBackPressed() {
        // The view always returns to default mode first, whatever the outcome.
        runViewAction(view -> switchToDefaultMode(view));
        // Back goes to the A-Z sports index and consumes the press only for a non-root page opened
        // from A-Z that allows this, whose presenter is empty and whose browser type asks for it;
        // otherwise false lets the caller handle back.
        if (!"0".equals(getCurrentPageDescription().dataDescription.mId) && mDataPresenter != null && mDataPresenter.isEmpty()
                && mDataPresenter.getType().backToIndexIfEmpty && getCurrentPageDescription().isFromAZ() && getCurrentPageDescription().isBackToAzIfEmpty()) {
            mClientContext.getNavigation().openAZSports(true);
            return true;
        }
        return false;
    }

    @Override
    public void trackOnTimeFilterClick(TimeFilter filter) {
        TrackDispatcher.IMPL.onTimeFilterClick(filter, getType(), getCurrentTab(), null);
    }

    public void onSwipeBack() {
        // Navigates back and ignores the result passed to the callback.
        runViewAction(v -> v.getFullNavigation().navigateBack(aBoolean -> {
            //do nothing
        }));
    }

    public void resetDescription(BetBrowserModel.PageDescription description) {
        mInitDescription = description;
        // Selects the first tab whose description type matches the new description and restores
        // its scroll position; with no match, no tab is selected.
        for (SportsBrowserTabs s : SportsBrowserTabs.values())
            if (s.descriptionType == description.dataDescription.type) {
                runViewAction(view -> {
                    view.selectTab(s, true);
                    view.scrollToPosition(description.getScrollPosition(), 0);
                });
                break;
            }
    }

    @Override
    public void forceUpdate() {
        if (mDataPresenter != null)
            mDataPresenter.forceUpdate();
    }

    public void onCategoryCollapse(CategoryHeaderListItemData.CategoryType type, boolean isCollapsed) {
        if (mDataPresenter != null) {
            mDataPresenter.collapseCategory(type, isCollapsed);
        }
    }

    public void onPinIconClicked() {
        onPinButtonPressed();
    }

    public void updateExpandedState(Set<String> expandedEvents) {
        mEventCallbacksHandler.updateSwitchExpandedState(expandedEvents);
    }

    @Override
    public void onPinButtonPressed() {
        // Pinning needs at least partial authorization; without it the login screen opens instead.
        if (!mClientContext.getAuthorization().isAuthorizedPartially()) {
            runViewAction((view) -> {
                view.getNavigation().openLogin();
            });
            return;
        }
        if (!mDataPresenter.hasCategories()) {
            return;
        }

        // Before entering pin mode every category type is expanded.
        if (!isPinnedMode()) {
            for (CategoryHeaderListItemData.CategoryType c: CategoryHeaderListItemData.CategoryType.values()) {
                onCategoryCollapse(c, false);
            }
        }
        // The base class handles the press; the resulting pin state is then mirrored to the data
        // presenter.
        super.onPinButtonPressed();
        if (mDataPresenter != null) {
            mDataPresenter.setPinModeActivated(isPinnedMode());
        }
    }

    @Override
    protected void setMode(@Nonnull Mode mode) {
        // Every mode change is mirrored to the data presenter's pin flag.
        super.setMode(mode);
        if (mDataPresenter != null) {
            mDataPresenter.setPinModeActivated(isPinnedMode());
        }
    }

    abstract List<SportsBrowserTabs> getTabsList();

    /**
     * Keeps the subclass tab order and drops tabs with no items; for example tabs [A, B, C] with
     * counts A=3, B=0 and C missing give [A].
     */
    List<SportsBrowserTabs> getAvailableTabs(BetBrowserOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();
        for (SportsBrowserTabs tab : getTabsList()) {
            if (overview.countByTab(tab) > 0) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    List<TimeFilter> getAvailableFilters(BetBrowserOverview overview) {
        return overview.getAvailableFilters();
    }

    @Override
    public void dataUpdated(BetBrowserOverview overview) {
        // Both lists are computed from the overview before the view action runs.
        List<SportsBrowserTabs> tabs = getAvailableTabs(overview);
        List<TimeFilter> filters = getAvailableFilters(overview);

        runViewAction((iSportsBrowserView -> {
            // An invalid overview leaves the current tabs and their visibility untouched, while
            // the filters are refreshed regardless.
            if (overview.isValid()) {
                iSportsBrowserView.setAvailableTabs(tabs);
                iSportsBrowserView.setTabsVisibility(!tabs.isEmpty());
            }

            iSportsBrowserView.setAvailableFilters(filters);
            iSportsBrowserView.setFiltersVisibility(!filters.isEmpty());

            // shouldSwitchToAnotherTab is true only when the tab list is non-empty, so the first
            // available tab exists here.
            if (shouldSwitchToAnotherTab(overview)) {
                iSportsBrowserView.selectTab(tabs.get(0), true);
            }
        }));
    }

    public boolean shouldSwitchToAnotherTab(BetBrowserOverview overview) {
        List<SportsBrowserTabs> tabs = getAvailableTabs(overview);
        // Switches when the current tab, possibly null, has no items and another tab does, unless
        // the page was opened from a deep link.
        return
            !tabs.contains(getCurrentTab()) &&
            !tabs.isEmpty() &&
            !overview.getDescription().fromDeepLink;
    }

    public void onCouponClicked(@Nonnull final ISportsBrowserView view, Coupon coupon, TimeFilter filter) {
        // Coupon pages carry no sport id and keep the A-Z origin flag of the initial description.
        BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription(coupon.getId(), coupon.getName(), null,
                filter, BetBrowserModel.DataDescription.Type.COUPON_EVENTS);
        BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, description, null, null, 0, mInitDescription.isFromAZ(),false);
        view.getFullNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT);
    }

    public void onQuickLinkClicked(ISportsBrowserView view, QuickLink quickLink, TimeFilter filter) {
        // the "-100" link opens in-play instead of a coupon page
        if ("-100".equals(quickLink.getId())) {
            // Root id "0" becomes null so in-play opens without a sport; pages not opened from A-Z
            // go to the in-play sports list instead.
            String id = mInitDescription.dataDescription.mId;
            if ("0".equals(id))
                id = null;

            if (mInitDescription.isFromAZ())
                view.getFullNavigation().openInPlay(id);
            else
                view.getFullNavigation().openInPlaySports();
        } else {
            // Any other quick link opens a coupon page for its id within the current sport, using
            // the filter passed in.
            BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription(quickLink.getId(), quickLink.getTitle(), mInitDescription.dataDescription.sportId,
                    filter, BetBrowserModel.DataDescription.Type.COUPON_EVENTS);
            BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, description, null, null, 0, mInitDescription.isFromAZ(),false);

            view.getFullNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT);
        }
    }

    /**
     * May return null; onTabSelected passes no overview and handles a null result.
     */
    abstract SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tab, @Nullable BetBrowserOverview overview);
}
