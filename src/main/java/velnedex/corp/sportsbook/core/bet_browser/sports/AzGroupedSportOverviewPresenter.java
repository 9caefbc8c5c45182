package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sport overview for sports with grouped competitions. It always builds a competitions tab and a
 * specials tab with no time filters. Its competitions tab is served by
 * AzGroupedCompetitionsPresenter, and clicking a competition there opens the competition's event
 * groups, while the specials tab keeps the parent's behaviour. getAvailableTabs offers the
 * competitions tab when either competitions or outrights have a count.
 */
public class AzGroupedSportOverviewPresenter extends AzSportOverviewPresenter {

    public AzGroupedSportOverviewPresenter(IClientContext context, BetBrowserModel.PageDescription description) {
        super(context, description);
    }

    @Override
    public void onCompetitionClicked(final Category competition, TimeFilter timeFilter) {
        // Only a click on the specials tab goes to the parent; on any other tab, the competition's
        // id is passed to openEventGroups.
        switch (mCurrentTab) {
            case SPORT_SPECIALS:
                super.onCompetitionClicked(competition, timeFilter);
                break;
            default:
                runViewAction(view -> view.getFullNavigation().openEventGroups(competition.getId(), null));
                break;
        }
    }

    @Override
    public void createTabs(@Nonnull ISportsBrowserView view) {
        // Falls back to competitions when no tab is selected yet, and always lists competitions
        // then specials, whatever the counts.
        mCurrentTab = mCurrentTab == null ? SportsBrowserTabs.SPORT_COMPETITIONS : mCurrentTab;
        List<SportsBrowserTabs> items = new ArrayList<>();
        items.add(SportsBrowserTabs.SPORT_COMPETITIONS);
        items.add(SportsBrowserTabs.SPORT_SPECIALS);
        view.createTabs(items, mCurrentTab);
    }

    @Override
    public void createFilters(@Nonnull ISportsBrowserView view) {
        // Creates an empty filter set with no selected filter.
        view.createFilters(Collections.<TimeFilter>emptyList(), null);
    }

    @Override
    List<TimeFilter> getAvailableFilters(BetBrowserOverview overview) {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    SportsBrowserPresenter createPresenterByTab(SportsBrowserTabs tab, @Nullable BetBrowserOverview overview) {
        // A null tab falls back to the default tab before the type check.
        if (tab == null) {
            tab = getDefaultTab();
        }
        if (tab == SportsBrowserTabs.SPORT_COMPETITIONS) {
            // The description type is taken from the tab, and the incoming overview is cast to
            // AzCompetitionOverview for the grouped presenter; other tabs get the parent's
            // presenter.
            final BetBrowserModel.DataDescription newDescription = mInitDescription.dataDescription.setType(tab.descriptionType);
            final BetBrowserModel.PageDescription newPageDescription = mInitDescription.setDataDescription(newDescription);
            return new AzGroupedCompetitionsPresenter(mClientContext, newPageDescription, (AzCompetitionOverview) overview);
        } else {
            return super.createPresenterByTab(tab, overview);
        }
    }

    @Override
    List<SportsBrowserTabs> getAvailableTabs(BetBrowserOverview overview) {
        List<SportsBrowserTabs> tabs = new ArrayList<>();
        // Competitions are offered if either competitions or outrights have a count above 0; for
        // example, 0 competitions and 4 outrights still offer the competitions tab.
        if (overview.countByTab(SportsBrowserTabs.SPORT_COMPETITIONS) > 0 || overview.countByTab(SportsBrowserTabs.SPORT_OUTRIGHTS) > 0) {
            tabs.add(SportsBrowserTabs.SPORT_COMPETITIONS);
        }
        if (overview.countByTab(SportsBrowserTabs.SPORT_SPECIALS) > 0) {
            tabs.add(SportsBrowserTabs.SPORT_SPECIALS);
        }
        return tabs;
    }
}
