/*
 * Decides which football statistic tabs a view shows, based on the widget names the event reports
 * for full statistics. On binding it takes the requested tab, computes the active tabs and falls
 * back to the first active one if the requested tab is not among them. It then lets the base class
 * load the event, and removes the inactive tabs from the view. Later event changes recompute the
 * tabs only when the in-play state flips.
 */
package velnedex.corp.sportsbook.core.statistic.sport_radar;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.statistic.IFootballStatisticView;
import velnedex.corp.sportsbook.core.statistic.StatisticPresenter;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/*
 * Presenter for football statistic tab. Presents sport radar widgets.
 */
public class SportRadarFootballStatisticPresenter extends StatisticPresenter<IFootballStatisticView, FootballStatisticTabs> {

    /**
     * Every tab in declaration order; used to create the tabs and as the fallback when no tab is
     * active.
     */
    private final List<FootballStatisticTabs> allTabs;
    /**
     * Tabs whose localized name matches one of the event's widget names; refilled by
     * updateActiveTabs.
     */
    private final List<FootballStatisticTabs> activeTabs;

    public static final String REQUIRED_TAB_KEY = "requiredTab";

    public SportRadarFootballStatisticPresenter(IClientContext context) {
        super(context);
        allTabs = Collections.unmodifiableList(Arrays.asList(FootballStatisticTabs.values()));
        activeTabs = new ArrayList<>();
    }

    @Override
    public void createTabs(@Nonnull IFootballStatisticView view) {
        view.createTabs(allTabs, mCurrentTab);
    }

    @Override
    protected FootballStatisticTabs getDefaultTab() {
        // With no active tabs the default is the first declared tab, COMMENTARY.
        List<FootballStatisticTabs> targetList = activeTabs.isEmpty() ? allTabs : activeTabs;
        return targetList.get(0);
    }

    @Override
    protected void onViewBound(@Nonnull IFootballStatisticView view) {
        // The view's requiredTab argument is an ordinal into values() and defaults to 0; for
        // example, 2 selects LINEUP.
        mCurrentTab = FootballStatisticTabs.values()[view.getIntArgument(REQUIRED_TAB_KEY, 0)];
        // The event is fetched here, ahead of the base class's own lookup, because the active tabs
        // must be known before the current tab is checked.
        mEvent = mClientContext.getEventsStorage().getEvent(view.getArgument("eventId"));
        updateActiveTabs();
        if (!activeTabs.isEmpty() && !activeTabs.contains(mCurrentTab)) {
            mCurrentTab = activeTabs.get(0);
        }
        super.onViewBound(view);
        view.setAvailableTabs(activeTabs);
        for (FootballStatisticTabs tab : allTabs) {
            if (!activeTabs.contains(tab)) {
                view.removeTab(tab);
            }
        }
        view.showContent();
    }

    @Override
    public void onTabSelected(@Nonnull IFootballStatisticView view, FootballStatisticTabs tab, boolean initialSelection) {
        super.onTabSelected(view, tab, initialSelection);
        view.showContent();
    }

    @Override
    public void forceUpdate() {

    }

    private void updateActiveTabs() {
        if (mEvent != null) {
            List<StatisticWidgetData> statisticsWidgetsData = mEvent.getStatisticWidgetsData(mClientContext, Event.StatisticType.FULL);
            // A set makes each tab's lookup cheap, and duplicate widget names do not matter.
            Set<String> statisticsWidgetsNames = new HashSet<>();
            for (StatisticWidgetData statisticWidgetData : statisticsWidgetsData) {
                statisticsWidgetsNames.add(statisticWidgetData.widgetName);
            }
            // Matching compares each tab's localized display name with the widget names, so the
            // result depends on the current language's strings matching those names.
            CollectionUtils.filterItems(Arrays.asList(FootballStatisticTabs.values()), activeTabs, tab -> statisticsWidgetsNames.contains(tab.getName(mClientContext)));
        }
    }

    @Override
    public void onEventDataChanged(Event event) {
        runViewUIAction(view -> {
            // XOR is true only when the stored flag and the current state differ. Tabs are
            // therefore recomputed on an in-play transition, not on every data change.
            if (isInPlayEvent ^ mEvent.inPlay()) {
                isInPlayEvent = mEvent.inPlay();
                updateActiveTabs();
                view.setAvailableTabs(activeTabs);
            }
        });
    }

    @Override
    public void onCloseClick(@Nonnull IFootballStatisticView view) {
        super.onCloseClick(view);
        view.resetContent();
    }
}
