/*
 * Coordinates the tabbed my-bets screen. It keeps one lazily created tab presenter per tab, binds
 * only the current tab's presenter to the view, and forwards filter, time-filter, scroll and
 * expand clicks to it. On unbind it writes each created tab presenter's scroll positions, filter
 * and time filter, plus the current tab, into the view's integer arguments. createTabPresenter and
 * getDefaultTab read those values back by the same keys. It also listens to user settings so the
 * tab row is rebuilt when cash-out is switched on or off, and it routes navigation clicks to the
 * view's navigation.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.FiltersPresenter;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class MyBetsPresenter extends FiltersPresenter<IMyBetsView, MyBetsTabs, HeaderFilter> implements MyBetsDataManager.CashOutClickListener, UserDataManager.SettingsListener {
    /**
     * Argument keys for saved state. The filter, time-filter and scroll keys are suffixed with a
     * tab's keyName, and the scroll key also with the filter. For example, the settled tab's
     * filter ordinal is stored under "tab_filter" + "settled".
     */
    public static final String TAB_KEY = "key_tab";
    public static final String TAB_FILTER_KEY = "tab_filter";
    public static final String TAB_SCROLL_POSITION_KEY = "tab_scroll";
    public static final String TAB_TIME_FILTER_KEY = "tab_time_filter";

    private final MyBetsDataManager mDataManager;
    /**
     * Filled on demand by getTabPresenter. The EnumMap holds at most one presenter per tab and
     * iterates in enum order when state is saved.
     */
    private Map<MyBetsTabs, MyBetsTabPresenter> mTabPresenters = new EnumMap<>(MyBetsTabs.class);

    protected GatewayMaintenancePresenter mGatewayMaintenancePresenter;

    public MyBetsPresenter(IClientContext clientContext, IMyBetsView view) {
        super(clientContext);
        mDataManager = clientContext.getMyBetsDataManager();
        mGatewayMaintenancePresenter = new GatewayMaintenancePresenter(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IMyBetsView view) {
        super.onViewBound(view);
        mGatewayMaintenancePresenter.bindView(view);

        mClientContext.getUserDataManager().addSettingsListener(this);

        // The current tab's presenter is created if needed and bound to the same view after the
        // settings listener is registered.
        getTabPresenter(mCurrentTab, view).bindView(view);
    }

    @Override
    protected void onViewUnbound(IMyBetsView view) {
        super.onViewUnbound(view);
        mGatewayMaintenancePresenter.unbindView();

        mClientContext.getUserDataManager().removeSettingsListener(this);
        // The visible position is captured before the save loop below, so the current tab's stored
        // value reflects the list as it is now.
        getTabPresenter(mCurrentTab, view).updateScrollPosition(view.findFirstCompletelyVisibleItemPosition());

        // Only presenters that were actually created are saved; arguments for tabs never opened
        // are left as they were.
        for (Map.Entry<MyBetsTabs, MyBetsTabPresenter> entry : mTabPresenters.entrySet()) {
            for (HeaderFilter filter : entry.getValue().getAllFilters()) {
                view.setIntArgument(TAB_SCROLL_POSITION_KEY + entry.getKey().keyName + filter, entry.getValue().currentScrollPositions.get(filter));
            }
            // Enums are stored by ordinal, so reordering MyBetsFilters, MyBetsTimeFilter or
            // MyBetsTabs changes what saved values mean.
            view.setIntArgument(TAB_FILTER_KEY + entry.getKey().keyName, entry.getValue().currentFilter.ordinal());
            view.setIntArgument(TAB_TIME_FILTER_KEY + entry.getKey().keyName, entry.getValue().currentTimeFilter.ordinal());
        }
        view.setIntArgument(TAB_KEY, getCurrentTab().ordinal());
        // The current presenter is unbound last, after its state has been written.
        getTabPresenter(mCurrentTab, view).unbindView();
    }

    /**
     * Reinitialises every created tab presenter to its default filters and scroll positions; tabs
     * not yet created are untouched.
     */
    public void resetState() {
        for (MyBetsTabPresenter tabPresenter : mTabPresenters.values()) {
            tabPresenter.resetState();
        }
    }

    @Override
    public void onTabSelected(@Nonnull IMyBetsView view, MyBetsTabs tab, boolean fromUser) {
        // The previous tab is captured before calling super so that its presenter can be unbound
        // below.
        MyBetsTabs oldTab = mCurrentTab;
        super.onTabSelected(view, tab, fromUser);
        mDataManager.setLastUserTab(tab);

        // Reselecting the same tab keeps its presenter bound; on a switch the old presenter is
        // unbound before the new one binds.
        if (tab != oldTab) {
            getTabPresenter(oldTab, view).unbindView();
            getTabPresenter(tab, view).bindView(view);
        }
    }

    @Override
    public void createFilters(@Nonnull IMyBetsView view) {
    }

    @Override
    public void createTabs(@Nonnull IMyBetsView view) {
        view.createTabs(getAvailableTabs(), mCurrentTab);
    }

    @Override
    protected MyBetsTabs getDefaultTab() {
        // Falls back to OPEN when no view is bound; otherwise restores the saved tab ordinal,
        // defaulting to OPEN. A saved CASH_OUT drops to OPEN when cash-out is unavailable, and
        // that choice is also stored as the last user tab.
        MyBetsTabs defaultTab = MyBetsTabs.OPEN;
        IMyBetsView view = view();
        if (view != null) {
            defaultTab = MyBetsTabs.values()[view.getIntArgument(TAB_KEY, MyBetsTabs.OPEN.ordinal())];
            if (defaultTab == MyBetsTabs.CASH_OUT && !mDataManager.isCashOutAvailable()) {
                defaultTab = MyBetsTabs.OPEN;
                mDataManager.setLastUserTab(defaultTab);
            }
        }
        return defaultTab;
    }

    @Override
    public void onFilterClick(@Nonnull IMyBetsView view, HeaderFilter filter) {
        // Filter clicks go to the current tab's presenter; the cast means any HeaderFilter that is
        // not a MyBetsFilters value throws ClassCastException.
        getTabPresenter(mCurrentTab, view).onFilterClick(view, (MyBetsFilters) filter);
    }

    @Override
    public void forceUpdate() {
        mDataManager.forceUpdate();
    }

    /**
     * Paging is requested only while the settled tab is current, using that tab presenter's data
     * type; other tabs ignore the threshold.
     */
    public void onRecyclerScrollBottomThresholdReached() {
        runViewAction(view -> {
            if (mCurrentTab == MyBetsTabs.SETTLED) {
                mDataManager.loadNextPage(getTabPresenter(mCurrentTab, view).dataType);
            }
        });
    }

    /**
     * Builds the tab order OPEN, CASH_OUT if available, SETTLED, then GAMES_HISTORY if the portal
     * config enables it. For example, with cash-out off and game history on, the list is OPEN,
     * SETTLED, GAMES_HISTORY.
     */
    public List<MyBetsTabs> getAvailableTabs() {
        List<MyBetsTabs> availableTabs = new ArrayList<>();
        availableTabs.add(MyBetsTabs.OPEN);
        if (mDataManager.isCashOutAvailable()) {
            availableTabs.add(MyBetsTabs.CASH_OUT);
        }
        availableTabs.add(MyBetsTabs.SETTLED);
        if (CoreConfig.getInstance().getConfig().getPortalConfig().isGameHistoryTabEnabled()) {
            availableTabs.add(MyBetsTabs.GAMES_HISTORY);
        }
        return availableTabs;
    }

    public void onEventNameClicked(IMyBetsView view, MyBetData.SelectionData selectionData) {
        Event event = selectionData.getEvent();
        // Clicks on a missing or removed event do nothing.
        if (event == null || event.isRemoved()) {
            return;
        }
        view.getNavigation().openSingleEvent(event, Collections.singletonList(event.getId()));
    }

    public void onViewMoreLessClicked(String betslipId) {
        runViewAction(view -> getTabPresenter(mCurrentTab, view).onViewMoreLessClicked(betslipId));
    }

    public void onTimeFilterChanged(MyBetsTimeFilter filter, @Nonnull IMyBetsView view) {
        getTabPresenter(mCurrentTab, view).onTimeFilterChanged(filter, view);
    }

    public void onItemClicked(MyBetData data) {
        // The bet is put into the RAM cache first; navigation passes only its betslip id.
        mClientContext.getRamCache().putMyBet(data);
        runViewAction(view -> view.getNavigation().openMyBetDetails(data.getBetslipId()));
    }

    public void onCashOutTACClicked() {
        runViewAction(view -> view.getNavigation().openPortal(PortalPath.TERMS_CONDITIONS));
    }

    public void onFreeBetInfoClicked() {
        runViewAction(top -> top.getNavigation().openMyBetDetailsInfo(MyBetDetailsInfoData.InfoType.FREE_BET));
    }

    public void onBOGInfoIconClicked() {
        runViewAction(view -> view.getNavigation().openMyBetDetailsInfo(MyBetDetailsInfoData.InfoType.BOG));
    }

    @Override
    public void onCashOutClicked(MyBetData data) {
        mDataManager.getCashoutHandler().onCashoutClicked(data);
    }

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        // Reacts only when the cash-out setting flips. The tab row is rebuilt, and if the cash-out
        // tab was showing and cash-out is now off, OPEN is selected and redrawn from cached data.
        if (oldSettings.isCashOutEnabled() != newSettings.isCashOutEnabled()) {
            runViewAction(view -> {
                createTabs(view);
                if (mCurrentTab == MyBetsTabs.CASH_OUT && !newSettings.isCashOutEnabled()) {
                    view.selectTab(MyBetsTabs.OPEN);
                    getTabPresenter(mCurrentTab, view).showCurrentData();
                }
            });
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings newSettings) {

    }

    /**
     * Returns the cached presenter for the tab, or creates, restores and caches a new one. The
     * view is used only on creation, to read saved arguments.
     */
    private MyBetsTabPresenter getTabPresenter(MyBetsTabs tab, IMyBetsView view) {
        MyBetsTabPresenter presenter = mTabPresenters.get(tab);
        if (presenter == null) {
            presenter = createTabPresenter(tab, view);
            mTabPresenters.put(tab, presenter);
        }
        return presenter;
    }

    private MyBetsTabPresenter createTabPresenter(MyBetsTabs tab, IMyBetsView view) {
        MyBetsTabPresenter presenter;

        // OPEN and any tab not listed here use OpenBetsPresenter.
        switch (tab) {
            case SETTLED:
                presenter = new SettledBetsPresenter(mClientContext, mDataManager, mGatewayMaintenancePresenter);
                break;
            case CASH_OUT:
                presenter = new CashOutBetsPresenter(mClientContext, mDataManager, mGatewayMaintenancePresenter);
                break;
            case GAMES_HISTORY:
                presenter = new GamesHistoryTabPresenter(mClientContext, mDataManager, mGatewayMaintenancePresenter);
                break;
            case OPEN:
            default:
                presenter = new OpenBetsPresenter(mClientContext, mDataManager, mGatewayMaintenancePresenter);
                break;
        }
        // Restores state saved by onViewUnbound. Missing keys fall back to scroll position 0 and
        // to the presenter's own current filter and time filter.
        for (HeaderFilter filter : presenter.getAllFilters()) {
            presenter.updateScrollPosition(filter, view.getIntArgument(TAB_SCROLL_POSITION_KEY + tab.keyName + filter, 0));
        }
        presenter.currentFilter = MyBetsFilters.values()[view.getIntArgument(TAB_FILTER_KEY + tab.keyName, presenter.currentFilter.ordinal())];
        presenter.currentTimeFilter = MyBetsTimeFilter.values()[view.getIntArgument(TAB_TIME_FILTER_KEY + tab.keyName, presenter.currentTimeFilter.ordinal())];

        return presenter;
    }
}
