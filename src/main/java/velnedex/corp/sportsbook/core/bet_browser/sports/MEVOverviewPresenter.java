/*
 * Runs the MEV overview screen by handing tab creation, filter creation, tab selection, filter
 * clicks and league market filter changes to one data presenter, an MEVPresenter built in the
 * constructor. While a view is bound, app config updates triggered by statistic section changes
 * make that presenter refresh its categories. Settings updates refresh the recycler view. The tabs
 * offered come from the overview's per-tab counts.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IRecyclerView;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.data.user.ISettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MEVOverviewPresenter extends AzAbstractPresenter<ISportsBrowserView>
        implements AppConfigManager.Listener, SportsBrowserPresenter.OnDataUpdatedListener {

    public MEVOverviewPresenter(IClientContext cc, BetBrowserModel.PageDescription pd) {
        super(cc, pd);
        // Set first so the handler passed into the MEV presenter built below already carries the
        // MEV bet source.
        mEventCallbacksHandler.setBetSource(BetSource.MEV);
        setupDataPresenter(createPresenterByTab(SportsBrowserTabs.MEV_MATCHES, null));
        // Passing false stops the data presenter from skipping its instant update when a view is
        // bound.
        mDataPresenter.setSkipInstantUpdateOnViewBound(false);
    }

    @Override
    public void createTabs(@Nonnull ISportsBrowserView bv) {
        mDataPresenter.createTabs(bv);
    }

    @Override
    public void createFilters(@Nonnull ISportsBrowserView bv) {
        mDataPresenter.createFilters(bv);
    }

    @Override
    public void onTabSelected(@Nonnull ISportsBrowserView bv, SportsBrowserTabs tab, boolean fromUI) {
        mDataPresenter.onTabSelected(bv, tab, fromUI);
    }

    @Override
    protected void onViewBound(@Nonnull ISportsBrowserView v) {
        super.onViewBound(v);
        // Registered on bind and removed on unbind, so config updates reach the data presenter
        // only while a view is attached.
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onStatisticSectionChanges(), false);
    }

    @Override
    protected void onViewUnbound(ISportsBrowserView v) {
        super.onViewUnbound(v);
        mClientContext.getAppConfigManager().removeConfigListener(this);
    }

    @Override
    SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tab, @Nullable BetBrowserOverview overview) {
        // Both arguments are ignored, so every call builds a new MEVPresenter sharing this
        // presenter's event callbacks handler.
        return new MEVPresenter(mClientContext, mInitDescription, null, getEventCallbacksHandler());
    }

    @Nullable
    @Override
    public SportsBrowserTabs getCurrentTab() {
        // The cast assumes the data presenter only tracks SportsBrowserTabs values.
        return (SportsBrowserTabs) mDataPresenter.getCurrentTab();
    }

    @Override
    public void onFilterClick(@Nonnull ISportsBrowserView bv, TimeFilter fromFilter) {
        mDataPresenter.onFilterClicked(bv, fromFilter);
    }

    @Override
    List<SportsBrowserTabs> getAvailableTabs(BetBrowserOverview overview) {
        // MEV specials for a sport with groups show no tabs at all, whatever the counts are.
        if (mInitDescription.dataDescription.type == BetBrowserModel.DataDescription.Type.MEV_SPECIALS &&
                mInitDescription.sportHasGroups()) {
            return Collections.emptyList();
        }

        // Keeps the MEV_TABS order and drops tabs with nothing to show; for counts of 3 and 0,
        // only the first tab is kept. The overview must be non-null here.
        List<SportsBrowserTabs> tabs = new ArrayList<>(getTabsList().size());
        for (SportsBrowserTabs entry : getTabsList()) {
            if (overview.countByTab(entry) > 0) {
                tabs.add(entry);
            }
        }
        return tabs;
    }

    @Override
    List<SportsBrowserTabs> getTabsList() {
        return SportsBrowserTabs.MEV_TABS;
    }

    public void onLeagueMarketFilterChanged(String leagueId, MarketFilter marketFilter) {
        mDataPresenter.onLeagueMarketFilterSelected(leagueId, marketFilter);
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldAppConfig, @Nonnull AppConfig newAppConfig) {
        mDataPresenter.updateCategories();
    }

    @Override
    public void onSettingsUpdated(@Nullable ISettings oldSettings, ISettings newSettings) {
        super.onSettingsUpdated(oldSettings, newSettings);
        // Runs after the base handling so the rows redraw with the new settings.
        runViewUIAction(IRecyclerView::refreshRecyclerView);
    }

}
