/*
 * Wraps one CouponOverviewPresenter and forwards tabs, filters, tab selection, filter clicks,
 * league market filters and tracking data to it. The constructor marks the shared event callbacks
 * handler with the COUPON bet source before building the child, which receives that handler. While
 * a view is bound, it listens for app config changes and has the child refresh its categories on
 * each one.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.betting.BetSource;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CouponOverviewMainPresenter extends AzAbstractPresenter<ISportsBrowserView> implements AppConfigManager.Listener, SportsBrowserPresenter.OnDataUpdatedListener {
    public CouponOverviewMainPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription) {
        super(clientContext, initDescription);
        // Set before the child is built, because the child is given this same handler.
        mEventCallbacksHandler.setBetSource(BetSource.COUPON);
        setupDataPresenter(createPresenterByTab(null, null));
        // Set to false so the child does not skip its immediate update when a view binds.
        mDataPresenter.setSkipInstantUpdateOnViewBound(false);
    }

    @Override
    public void createTabs(@Nonnull ISportsBrowserView view) {
        mDataPresenter.createTabs(view);
    }

    @Override
    public void createFilters(@Nonnull ISportsBrowserView view) {
        mDataPresenter.createFilters(view);
    }

    @Override
    protected void onViewBound(@Nonnull ISportsBrowserView view) {
        super.onViewBound(view);
        // Registered on bind and removed on unbind, so config updates reach the child only while a
        // view is bound; the trigger limits them to statistic section changes.
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onStatisticSectionChanges(), false);
    }

    @Override
    protected void onViewUnbound(ISportsBrowserView view) {
        super.onViewUnbound(view);
        mClientContext.getAppConfigManager().removeConfigListener(this);
    }

    @Override
    public void onTabSelected(@Nonnull ISportsBrowserView view, SportsBrowserTabs tab, boolean isClickedByUser) {
        mDataPresenter.onTabSelected(view, tab, isClickedByUser);
    }

    @Override
    List<SportsBrowserTabs> getTabsList() {
        // Returns no tabs of its own; tab creation and selection are left to the child.
        return Collections.emptyList();
    }

    @Override
    SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tab, @Nullable BetBrowserOverview overview) {
        CouponOverviewPresenter presenter;
        presenter = new CouponOverviewPresenter(mClientContext, mInitDescription, mEventCallbacksHandler, (CouponsOverview) overview);
        return presenter;
    }

    @Override
    public TrackPerformanceData getTrackPerformanceData() {
        return mDataPresenter.getTrackPerformanceData();
    }

    @Nullable
    @Override
    public SportsBrowserTabs getCurrentTab() {
        return (SportsBrowserTabs) mDataPresenter.getCurrentTab();
    }

    @Override
    public void onFilterClick(@Nonnull ISportsBrowserView view, TimeFilter timeFilter) {
        mDataPresenter.onFilterClicked(view, timeFilter);
    }

    public void onLeagueMarketFilterChanged(String leagueId, MarketFilter filter) {
        mDataPresenter.onLeagueMarketFilterSelected(leagueId, filter);
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig before, @Nonnull AppConfig after) {
        mDataPresenter.updateCategories();
    }

}
