/*
 * Shows the signed-in user's bets as a recycler list under tabs and radio filters, driven by
 * MyBetsPresenter through the IMyBetsView callbacks. The presenter pushes full ListItemData lists
 * to showListItems, which turns each entry into a recycler row and replaces the list. Later
 * partial updates, such as profit/loss figures or event changes, find existing rows and notify
 * them in place. Clicks, time-filter changes and the bottom-scroll threshold go back to the
 * presenter, and most are also reported to UITrackDispatcher. The fragment also hosts a
 * games-history web page, a gateway-maintenance overlay and an optional child fragment in the
 * empty-view container, tracked by noBetsTag.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.CustomTabLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerViewScrollEventDetector;
import velnedex.corp.sportsbook.client.ui.recycler.items.IRecyclerItemMyBetsListener;
import velnedex.corp.sportsbook.client.ui.recycler.items.MyBetsTimeFilterItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemEmptyViewItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMyBet;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMyBetsProfitLoss;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMyBetsSystemRow;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemProgressView;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewMore;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.view.BaseRadioButton;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MyBetItemData;
import velnedex.corp.sportsbook.core.data.MyBetSystemRowItemData;
import velnedex.corp.sportsbook.core.data.MyBetsProfitLossListData;
import velnedex.corp.sportsbook.core.data.MyBetsTimeFilterListData;
import velnedex.corp.sportsbook.core.data.MyBetsViewMoreListItem;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;
import velnedex.corp.sportsbook.core.my_bets.IMyBetsView;
import velnedex.corp.sportsbook.core.my_bets.MyBetsFilters;
import velnedex.corp.sportsbook.core.my_bets.MyBetsPresenter;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Fragment responsible for displaying "My Bets".
 */
public class MyBetsFragment extends HeaderFragment<MyBetsPresenter, IMyBetsView, MyBetsTabs, HeaderFilter> implements IMyBetsView, IRecyclerItemMyBetsListener, RecyclerViewScrollEventDetector.Listener, MyBetsTimeFilterItem.Listener {

    /** When this distance (items count) to the bottom is reached - call pager */
    private static int BOTTOM_THRESHOLD_ITEM_COUNT = 7;

    /**
     * Reports scroll events to onEventDetected with BOTTOM_THRESHOLD_ITEM_COUNT as its item
     * distance. It is attached in onStart and detached in onStop, so paging requests fire only
     * while the fragment is started.
     */
    private final RecyclerViewScrollEventDetector mTresholdListener = new RecyclerViewScrollEventDetector(0, BOTTOM_THRESHOLD_ITEM_COUNT, this);
    /**
     * Tab whose empty view is currently inflated. setEmptyView skips re-inflating when the same
     * tab arrives again, and showListItems reads it to word the empty-list row. It is reset in
     * onDestroyView so a new view hierarchy gets a fresh empty view.
     */
    private MyBetsTabs mEmptyViewTab;
    private GamesHistoryWebPage mGamesHistoryPage;
    private GatewayMaintenancePageView mGatewayMaintenanceView;
    /**
     * Tag of the child fragment added by showMEVView. Non-null means that child counts as
     * displayed, which is how isMEVViewDisplaying answers.
     */
    private String noBetsTag;

    @Nonnull
    @Override
    protected MyBetsPresenter createPresenter(@Nonnull IClientContext context) {
        return new MyBetsPresenter(context, this);
    }

    @Nonnull
    @Override
    public PageType getType() {
        return PageType.MY_BETS;
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeaderTitle(getString(R.string.my_bets));
        setBtnBackVisibility(false);
        mTabLayout.setTabMode(0);
        // The layout may already contain the games-history container. If not, a FrameLayout with
        // the same id is created and added to fill mContainerLayout, so GamesHistoryWebPage always
        // has a host. It starts GONE.
        ViewGroup gamesHistoryLayout = view.findViewById(R.id.my_bets_games_history);
        if (gamesHistoryLayout == null) {
            gamesHistoryLayout = new FrameLayout(getActivity());
            gamesHistoryLayout.setId(R.id.my_bets_games_history);
            mContainerLayout.addView(gamesHistoryLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        gamesHistoryLayout.setVisibility(View.GONE);
        mGamesHistoryPage = new GamesHistoryWebPage(this, gamesHistoryLayout);
        mGatewayMaintenanceView = new GatewayMaintenancePageView(mRootView);
    }

    @Override
    List<View> onCreateHeaderIcons() {
        List<View> headerIcons = new ArrayList<>();

        // The account menu is added only when the brand's UI factory returns one, so the icon list
        // can be empty.
        View accountMenu = Brand.getUiFactory().getAccountMenu(getContext());
        if (accountMenu != null) {
            headerIcons.add(accountMenu);
        }

        return headerIcons;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecycler.getRecyclerView().addOnScrollListener(mTresholdListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mRecycler.getRecyclerView().removeOnScrollListener(mTresholdListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded so the games-history page follows the fragment's
        // lifecycle.
        mGamesHistoryPage.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGamesHistoryPage.onActivityPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing the container and the tab together makes the next setEmptyView call inflate
        // again, even for the tab shown before the view was destroyed.
        mEmptyViewContainer.removeAllViews();
        mEmptyViewTab = null;
        super.onDestroyView();
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab, boolean fromUserInteraction) {
        super.onTabSelected(tab, fromUserInteraction);
        // Runs after the base handling, so the tracked tab is whatever the presenter holds once
        // super has run.
        UITrackDispatcher.IMPL.onMyBetTabClicked(mPresenter.getCurrentTab());
    }

    @Override
    @Nonnull
    protected BaseRadioButton createRadioFilter() {
        return (BaseRadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_my_bets_radio_filter, mFiltersLayout, false);
    }

    @Override
    protected void onFilterSelect(@Nonnull IMyBetsView view, @Nonnull HeaderFilter item) {
        super.onFilterSelect(view, item);
        UITrackDispatcher.IMPL.onMyBetsFilterClicked((MyBetsFilters) item);
    }

    @Override
    protected View getTabItemCustomView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_tab, mTabLayout, false);
        // The width is set only once the root view is attached to a parent. Minimum width is
        // parent width divided by the number of available tabs, minus 8dp. For example, 1080px
        // with 3 tabs at density 3 gives 1080 / 3 - 24 = 336px.
        if (mRootView != null && mRootView.getParent() != null) {
            final int horizontalPaddingDp = 8;
            final int horizontalPaddingPixels = UiTools.getPixelForDp(mRootView.getContext(), horizontalPaddingDp);

            view.setMinimumWidth(((View) (mRootView.getParent())).getWidth() / mPresenter.getAvailableTabs().size() - horizontalPaddingPixels);
        }
        return view;
    }

    @Override
    protected ScrollingHeadersManager initScrollingHeadersManager(View headerLayout, RecyclerView recyclerView) {
        ScrollingHeadersManager scrollingHeadersManager = super.initScrollingHeadersManager(headerLayout, recyclerView);
        if (scrollingHeadersManager != null) {
            // Turns off the base class's header scroll handling for this screen. A null manager is
            // returned unchanged.
            scrollingHeadersManager.setScrollingHandlingEnabled(false);
        }
        return scrollingHeadersManager;
    }

    @Override
    public void onNewArguments(Bundle args) {
        super.onNewArguments(args);
        // The tab comes from the ordinal stored under "key_tab" and defaults to OPEN. An ordinal
        // of 2 selects MyBetsTabs.values()[2]. The tab is switched only when it differs, but
        // presenter state is reset on every call.
        MyBetsTabs selectedTab = MyBetsTabs.values()[args.getInt("key_tab", MyBetsTabs.OPEN.ordinal())];
        if (selectedTab != mPresenter.getCurrentTab()) {
            selectTab(selectedTab);
        }
        mPresenter.resetState();
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Nonnull
    @Override
    Spannable getTabName(MyBetsTabs tab, boolean isTabSelected) {
        // Only MY_DASHBOARD-type tabs are looked up by enum. Other tabs, and tabs with no mapped
        // resource, fall back to the product_sports string.
        Integer resName = tab.getType() == HeaderTab.Type.MY_DASHBOARD ? ResourceIdHolder.resFromEnum(tab) : null;
        return new SpannableString(getString(resName == null ? R.string.product_sports : resName));
    }

    @Override
    int getFilterNameRes(@Nonnull HeaderFilter item) {
        // A filter with no resource mapped for its enum is labelled with product_sports.
        Integer resName = ResourceIdHolder.resFromEnum((MyBetsFilters) item);
        return resName == null ? R.string.product_sports : resName;
    }

    @Override
    public void showListItems(@Nonnull List<ListItemData> items, UpdateAnimation animation) {
        // Builds a new row list in the same order as the data. Each case casts the entry to the
        // data class matching its type, and types not handled by the switch produce no row.
        List<RecyclerItem> result = new ArrayList<>();
        for (ListItemData item : items) {
            switch (item.getType()) {
                case MY_BET_SYSTEM_ROW:
                    result.add(new RecyclerItemMyBetsSystemRow((MyBetSystemRowItemData) item, this));
                    break;
                case MY_BET:
                    result.add(new RecyclerItemMyBet((MyBetItemData) item, this));
                    break;
                case VIEW_MORE:
                    final MyBetsViewMoreListItem listItem = (MyBetsViewMoreListItem) item;
                    result.add(new RecyclerItemViewMore(listItem,
                            view -> mPresenter.onViewMoreLessClicked(listItem.myBetId)));
                    break;
                case MY_BETS_TIME_FILTER:
                    MyBetsTimeFilterListData myBetsTimeFilterItem = (MyBetsTimeFilterListData) item;
                    result.add(new MyBetsTimeFilterItem(myBetsTimeFilterItem.filter, this));
                    break;
                case MY_BETS_PROFIT_LOSS:
                    MyBetsProfitLossListData myBetsProfitLossListData = (MyBetsProfitLossListData) item;
                    result.add(new RecyclerItemMyBetsProfitLoss(myBetsProfitLossListData.betstats));
                    break;
                case PROGRESS:
                    // The progress row is tagged with the page name and gets padding_6 as both its
                    // top and bottom margin.
                    RecyclerItemProgressView progressItem = new RecyclerItemProgressView(PageType.MY_BETS.name());
                    int margin = mRecycler.getRecyclerView().getResources().getDimensionPixelSize(R.dimen.padding_6);
                    progressItem.setMarginTop(margin);
                    progressItem.setMarginBottom(margin);
                    result.add(progressItem);
                    break;
                case EMPTY_VIEW:
                    Context context = mRecycler.getRecyclerView().getContext();
                    // The title and subtitle follow mEmptyViewTab, the tab last passed to
                    // setEmptyView, not the tab in the data.
                    RecyclerItemEmptyViewItem emptyViewItem = new RecyclerItemEmptyViewItem(getEmptyViewTitle(context, mEmptyViewTab), getEmptyViewSubtitle(context, mEmptyViewTab));
                    emptyViewItem.setMarginTop(context.getResources().getDimensionPixelSize(R.dimen.padding_18));
                    result.add(emptyViewItem);
                    break;
            }
        }

        // The whole list is handed to the recycler at once with the presenter's animation.
        mRecycler.updateItems(result, animation);
    }

    @Override
    public void updateProfitLossData(MyBetsStatisticsData data) {
        // Only the first PROFIT_LOSS row is updated and redrawn, and the loop stops there. If no
        // such row exists, the call does nothing.
        List<RecyclerItem> items = mRecycler.getItems();
        for (int i = 0; i < items.size(); i++) {
            RecyclerItem item = items.get(i);
            if (item.getType() == RecyclerItemType.PROFIT_LOSS) {
                ((RecyclerItemMyBetsProfitLoss) item).updateData(data);
                mRecycler.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void setEmptyView(MyBetsTabs tab) {
        // Inflation uses getActivity(), so nothing is built while the fragment is not added. A
        // repeat call for the current tab keeps the existing view.
        if (!isAdded() || tab == mEmptyViewTab) {
            return;
        }

        mEmptyViewTab = tab;
        final View emptyView;
        // OPEN hides its subtitle. CASH_OUT sets title and subtitle and wires the terms link to
        // the presenter. SETTLED, and any other tab through the default label, uses the generic
        // layout with only a title.
        switch (tab) {
            case OPEN:
                emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my_dashboard_open_empty, mEmptyViewContainer, false);
                // the open tab shows no subtitle
                emptyView.findViewById(R.id.my_dashboard_empty_subtitle).setVisibility(View.GONE);
                break;
            case CASH_OUT:
                emptyView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_my_dashboard_empty_cash_out, mEmptyViewContainer, false);
                ((TextView) emptyView.findViewById(R.id.my_dashboard_empty_title)).setText(R.string.my_bets_no_bets_cashout_all);
                ((TextView) emptyView.findViewById(R.id.my_dashboard_empty_subtitle)).setText(getEmptyViewSubtitle(emptyView.getContext(), mEmptyViewTab));
                emptyView.findViewById(R.id.my_dashboard_empty_terms).setOnClickListener(v -> mPresenter.onCashOutTACClicked());
                break;
            default:
            case SETTLED:
                emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my_dashboard_empty, mEmptyViewContainer, false);
                ((TextView) emptyView.findViewById(R.id.my_dashboard_empty_title)).setText(getEmptyViewTitle(emptyView.getContext(), mEmptyViewTab));
                break;
        }
        // Passes the inflated view to the View overload inherited from the base fragment, which
        // installs it.
        setEmptyView(emptyView);
    }

    @Override
    public void showMEVView(@Nonnull BetBrowserModel.PageDescription pageDescription) {
        // A second call while a child is shown is ignored. The tag is built from the page's
        // data-description id, and the page description is passed under "page_description_key" to
        // a child created through the fragment factory and placed in the empty-view container.
        if (!isMEVViewDisplaying()) {
            noBetsTag = "MEVMyBets_" + pageDescription.dataDescription.mId;
            Bundle arguments = new Bundle();
            arguments.putSerializable("page_description_key", pageDescription);
            Fragment fragment = getChildFragmentManager().getFragmentFactory().instantiate(MEVMyBetsFragment.class.getClassLoader(), MEVMyBetsFragment.class.getName());
            fragment.setArguments(arguments);
            getChildFragmentManager().beginTransaction().add(mEmptyViewContainer.getId(), fragment, noBetsTag).commit();
        }
    }

    @Override
    public void removeMEVView() {
        // The tag is cleared only when the child is found. If it is not found, isMEVViewDisplaying
        // keeps returning true. The removal uses commitAllowingStateLoss, so it proceeds even
        // after state has been saved.
        if (isMEVViewDisplaying()) {
            Fragment noBetsFragment = getChildFragmentManager().findFragmentByTag(noBetsTag);
            if (noBetsFragment != null) {
                getChildFragmentManager().beginTransaction().remove(noBetsFragment).commitAllowingStateLoss();
                noBetsTag = null;
            }
        }
    }

    @Override
    public boolean isMEVViewDisplaying() {
        return noBetsTag != null;
    }

    @Override
    public void showGamesHistory() {
        // Showing and hiding the games history means binding and unbinding its presenter.
        mGamesHistoryPage.onBindPresenter();
    }

    @Override
    public void hideGamesHistory() {
        mGamesHistoryPage.onUnbindPresenter();
    }

    /**
     * CASH_OUT and SETTLED get their own titles; every other tab gets the open-bets title.
     */
    private static String getEmptyViewTitle(Context context, MyBetsTabs tab) {
        switch (tab) {
            case CASH_OUT:
                return context.getString(R.string.my_bets_no_bets_cashout_all);
            case SETTLED:
                return context.getString(R.string.my_bets_no_bets_settled_all);
            default:
                return context.getString(R.string.my_bets_no_bets_open_all);
        }
    }

    /**
     * SETTLED has an empty subtitle. This is used both for the empty-list row and for the cash-out
     * layout's subtitle.
     */
    private static String getEmptyViewSubtitle(Context context, MyBetsTabs tab) {
        switch (tab) {
            case CASH_OUT:
                return context.getString(R.string.my_bets_no_bets_cashout_content);
            case SETTLED:
                return "";
            default:
                return context.getString(R.string.my_bets_no_bets_open_content);
        }
    }

    @Nonnull
    @Override
    protected IMyBetsView getIView() {
        return this;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public boolean isOpenAfterSessionExpired() {
        return true;
    }

    @Override
    public void onRecyclerViewBlocked(boolean blocked) {
        // Both blocking callbacks forward to the same recycler method, pausing or resuming data
        // updates.
        mRecycler.onBlockDataUpdates(blocked);
    }

    @Override
    public void onItemClicked(MyBetData item, int itemPosition) {
        mPresenter.onItemClicked(item);
        // The presenter handles the click first, then the bet slip id and row position are
        // tracked.
        UITrackDispatcher.IMPL.onMyBetItemClicked(item.getBetslipId(), itemPosition);
    }

    @Override
    public void onEventNameClicked(MyBetData.SelectionData item) {
        mPresenter.onEventNameClicked(this, item);
        UITrackDispatcher.IMPL.onMyBetsOverviewEventNameClicked(item.getEventId());
    }

    @Override
    public void onMyBetsTimeFilterChanged(MyBetsTimeFilter timeFilter) {
        mPresenter.onTimeFilterChanged(timeFilter, getIView());
        UITrackDispatcher.IMPL.onMyBetTimeFilterSelected(timeFilter);
    }

    @Override
    public void onFreeBetInfoClicked() {
        mPresenter.onFreeBetInfoClicked();
    }

    @Override
    public void onBOGInfoIconClicked() {
        mPresenter.onBOGInfoIconClicked();
    }

    @Override
    public void onCashOutClicked(MyBetData betData) {
        // Tracking happens only when a cash-out object exists and its state is ACTIVE or
        // READY_TO_CASH_OUT, using the full return as text. The presenter is called in every case,
        // including when there is no cash-out.
        MyBetData.CashOut key = betData.getCashOut();
        if (ObjectUtils.notNull(key)) {
            switch (key.getState()) {
                case ACTIVE:
                    UITrackDispatcher.IMPL.onMyBetsOverviewCashOutClicked(betData.getBetslipId(), key.getFullReturn().toString());
                    break;
                case READY_TO_CASH_OUT:
                    UITrackDispatcher.IMPL.onMyBetsOverviewCashOutConfirmClicked(betData.getBetslipId(), key.getFullReturn().toString());
                    break;
            }
        }
        mPresenter.onCashOutClicked(betData);
    }

    @Override
    public void onBlockDataUpdates(boolean block) {
        mRecycler.onBlockDataUpdates(block);
    }

    @Override
    public void onEventDetected(RecyclerViewScrollEventDetector.ScrollEvent event) {
        // Only the bottom-threshold event asks the presenter for more bets; other scroll events
        // are ignored.
        if (event == RecyclerViewScrollEventDetector.ScrollEvent.SCROLL_BOTTOM_THRESHOLD_REACHED) {
            mPresenter.onRecyclerScrollBottomThresholdReached();
        }
    }

    @Override
    public void updateEventItem(Event event) {
        // Every matching row is refreshed for the event.
        for (int i = 0; i < mRecycler.getItems().size(); i++) {
            // Single bets match on their first selection's event id, and system rows on their own
            // selection's event id. Other bet types are not refreshed. Notifying the adapter per
            // index redraws rows without rebuilding the list.
            RecyclerItem item = mRecycler.getItem(i);
            switch (item.getType()) {
                case MY_BET:
                    MyBetData bet = ((RecyclerItemMyBet) item).getData();
                    if (bet.getBetType() == MyBetType.SINGLE) {
                        if (bet.getSelections().get(0).getEventId().equals(event.getId())) {
                            mRecycler.getAdapter().notifyItemChanged(i);
                        }
                    }
                    break;
                case MY_BETS_SYSTEM_ROW:
                    RecyclerItemMyBetsSystemRow row = (RecyclerItemMyBetsSystemRow) item;
                    if (row.getData().selectionData.getEventId().equals(event.getId())) {
                        mRecycler.getAdapter().notifyItemChanged(i);
                    }
                    break;
            }
        }
    }

    /**
     * Removed events cause no change to the list.
     */
    @Override
    public void updateEventRemoved(Event event) {
    }

    @Override
    public void onViewMoreClicked(ViewMoreListItem listItem) {
        mPresenter.onViewMoreLessClicked(listItem.getId());
    }

    @Override
    public void onGatewayMaintenance() {
        // The maintenance overlay is offset by the current header height.
        mGatewayMaintenanceView.showMaintenanceView(mHeaderLayout.getHeight());
    }

    @Override
    public void onGatewayAlive() {
        mGatewayMaintenanceView.hideMaintenanceView();
        // After the overlay is hidden, the presenter is forced to reload, since data may be stale
        // after the outage.
        mPresenter.forceUpdate();
    }

    @Override
    public void hideGatewayMaintenanceView() {
        mGatewayMaintenanceView.hideMaintenanceView();
    }
}
