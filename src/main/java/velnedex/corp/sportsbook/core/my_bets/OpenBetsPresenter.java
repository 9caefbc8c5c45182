/*
 * Presents the open-bets tab. While a view is bound, it keeps cash-out socket updates subscribed
 * and listens for settings changes, toggling that subscription when the cash-out setting flips.
 * Bets are split into in-play and pre-match using the user's default in-play time filter as a
 * threshold, and the header offers only the filters that match some bet. When the list is empty, a
 * background task loads the first of the user's leagues and, if it has events and is neither
 * animal racing nor virtual, shows an MEV view.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

class OpenBetsPresenter extends MyBetsTabPresenter implements UserDataManager.SettingsListener {
    /**
     * The lambda reads currentFilter each time it runs, not when the field is created, so
     * filterBets always applies the filter selected at the moment of filtering.
     */
    CollectionUtils.Predicate<MyBetData> filterPredicate = myBetData -> filterBetData(myBetData, currentFilter);

    OpenBetsPresenter(IClientContext clientContext, MyBetsDataManager dataManager, GatewayMaintenancePresenter disabledServicesPresenter) {
        super(clientContext, dataManager, disabledServicesPresenter);
    }

    @Override
    protected void onViewBound(@Nonnull IMyBetsView view) {
        super.onViewBound(view);
        // Paired with the unsubscribe in onViewUnbound; the settings listener added next only
        // changes this subscription when the cash-out setting changes later.
        dataManager.getCashoutHandler().subscribeSocketUpdates();
        mClientContext.getUserDataManager().addSettingsListener(this);
    }

    @Override
    protected void onViewUnbound(IMyBetsView view) {
        super.onViewUnbound(view);
        dataManager.getCashoutHandler().unsubscribeSocketUpdates();
        mClientContext.getUserDataManager().removeSettingsListener(this);
        // Clears any MEV view that onDisplayEmptyList may have shown while this view was bound.
        view.removeMEVView();
    }

    @Override
    MyBetsTabs getTab() {
        return MyBetsTabs.OPEN;
    }

    @Override
    List<HeaderFilter> createFilters() {
        // The order added here is the header order: IN_PLAY, PRE_MATCH, then ALL.
        List<HeaderFilter> list = new ArrayList<>();
        list.add(MyBetsFilters.IN_PLAY);
        list.add(MyBetsFilters.PRE_MATCH);
        list.add(MyBetsFilters.ALL);
        return list;
    }

    @Override
    protected void onDisplayEmptyList(final List<ListItemData> listItems) {
        IMyBetsView view = view();
        // Does nothing when there is no view or an MEV view is already showing, so a repeated
        // empty-list display starts no new preload task.
        if (view != null && !view.isMEVViewDisplaying()) {

            // Reads personal data from the ClientContext singleton; with no personal data or no
            // leagues, no MEV view is requested.
            PersonalData personalData = ClientContext.getInstance().getUserDataManager().getPersonalData();
            if (personalData != null) {
                // only the first league is used
                for (String categoryId : personalData.getLeagues()) {

                    new NoBetsPreloadTask(mClientContext, categoryId).setListener(new AbstractBackgroundTask.Listener<Category>() {
                        @Override
                        public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Category category) {
                            Sports sports = category.getSport();
                            // Animal racing and virtual sports are skipped silently: nothing is
                            // shown and any existing MEV view is left as it is.
                            if (!sports.isAnimalRacing && !Sports.isVirtualSport(sports.id)) {
                                SportsBrowserTabs sportsBrowserTabs = SportsBrowserTabs.getDefaultSportTab(sports);
                                // Chooses MEV_OUTRIGHTS when the sport's default tab is
                                // SPORT_OUTRIGHTS and MEV_MATCHES otherwise, always with
                                // TimeFilter.ALL.
                                BetBrowserModel.DataDescription mevDescription = new BetBrowserModel.DataDescription(categoryId, null, sports.id, TimeFilter.ALL,
                                        sportsBrowserTabs == SportsBrowserTabs.SPORT_OUTRIGHTS ? BetBrowserModel.DataDescription.Type.MEV_OUTRIGHTS : BetBrowserModel.DataDescription.Type.MEV_MATCHES);
                                final BetBrowserModel.PageDescription mevOpenBetsPageDescription = new BetBrowserModel.PageDescription(ClientContext.getInstance(), mevDescription);
                                runViewUIAction(mevView -> mevView.showMEVView(mevOpenBetsPageDescription));
                            }
                        }

                        @Override
                        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                            // A failed preload removes the MEV view, so a card from an earlier
                            // success does not stay on screen.
                            runViewUIAction(IMyBetsView::removeMEVView);
                        }
                    }).start();
                    // Stops after starting the task for the first league, so at most one preload
                    // runs per call.
                    break;
                }
            }
        }
    }

    @Override
    List<HeaderFilter> getAvailableFilters(MyBetsData data) {
        List<HeaderFilter> list = new ArrayList<>();

        Collection<MyBetData> inPlayEvents = data.filter(new ArrayList<>(), betData -> filterBetData(betData, MyBetsFilters.IN_PLAY));
        if (!inPlayEvents.isEmpty()) {
            list.add(MyBetsFilters.IN_PLAY);
        }
        Collection<MyBetData> preMatchEvents = data.filter(new ArrayList<>(), betData -> filterBetData(betData, MyBetsFilters.PRE_MATCH));
        if (!preMatchEvents.isEmpty()) {
            list.add(MyBetsFilters.PRE_MATCH);
        }

        if (!list.isEmpty()) {
            list.add(MyBetsFilters.ALL);
        }
        return list;
    }

    @Override
    Collection<MyBetData> filterBets(MyBetsData betsData) {
        return betsData.filter(new ArrayList<>(), filterPredicate);
    }

    boolean filterBetData(MyBetData bet, MyBetsFilters filter) {
        // Settings are read on every call, so a changed default takes effect at the next
        // filtering. A 30-minute setting gives a threshold of 1800000 ms, which is passed to both
        // event checks.
        long hideInPlayThresholdMs = TimeUnit.MINUTES.toMillis(mClientContext.getUserDataManager().getSettings().getDefaultInPlayTimeFilter().minutes);
        switch (filter) {
            case IN_PLAY:
                return bet.hasInPlayEvents(hideInPlayThresholdMs);
            case PRE_MATCH:
                return bet.hasPreMatchEvents(hideInPlayThresholdMs);
        }
        // Any other filter, ALL included, accepts every bet.
        return true;
    }

    @Override
    public void onCashoutDataChanged(MyBetData.CashOut data) {
        // Redraws the cached data for the current type and time filter without animation; if
        // nothing is cached, the cash-out change is not shown.
        MyBetsData betsData = dataManager.getData(dataType, getTimeFilter());
        if (betsData != null) {
            runOnUIThread(view -> showData(view, betsData, UpdateAnimation.NONE));
        }
    }

    @Override
    public void onCashoutProcessEnded(MyBetData betData) {
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {
    }

    @Override
    public void onSettingsUpdated(ISettings curSettings, ISettings newSettings) {
        // Acts only when the cash-out enabled flag actually changes; equal values leave the
        // subscription as it is.
        if (curSettings.isCashOutEnabled() != newSettings.isCashOutEnabled()) {
            if (newSettings.isCashOutEnabled()) {
                dataManager.getCashoutHandler().subscribeSocketUpdates();
            } else {
                dataManager.getCashoutHandler().unsubscribeSocketUpdates();
            }
        }
    }

    @Override
    public boolean isDataUpdateEnabled() {
        return true;
    }

    @Override
    public boolean isStatisticsUpdateEnabled() {
        // Open bets take data updates but not statistics, unlike the settled tab, which enables
        // both.
        return false;
    }

    /**
     * This task is used in the logic of displaying MEV cards in empty list
     */
    private static class NoBetsPreloadTask extends AbstractBackgroundTask<Category> {
        private final String categoryId;

        public NoBetsPreloadTask(@Nonnull IClientContext context, String id) {
            super(context);
            categoryId = id;
        }

        @Override
        protected Category requestData() throws Exception {
            // Uses the first returned category and yields null when the list is null or empty.
            List<Category> deepLinkCategories = mContext.getGateway().getDeepLinkCategory(categoryId);
            Category category = CollectionUtils.nullOrEmpty(deepLinkCategories) ? null : deepLinkCategories.get(0);

            // Also yields null when the category has zero regular, live and outright events.
            return category == null || (category.getEventsCount() == 0 && category.getLiveEventsCount() == 0 && category.getOutrightEventsCount() == 0) ? null : category;
        }

        @Override
        public String getId() {
            // The task id includes the category id, so preloads for different leagues get
            // different ids.
            return "NoBetsTask_" + categoryId;
        }
    }
}
