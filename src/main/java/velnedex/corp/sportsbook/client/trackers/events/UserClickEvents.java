/*
 * Catalog of user click and selection hooks across the bottom menu, lobby, SEV and MEV views, my
 * bets, statistics, widgets, login and reality check prompts. Every method has an empty default
 * body, so UI code can call any of them on any implementer, and only that implementer's overrides
 * react. Most parameters are plain values such as ids, names, positions and flags, or beans passed
 * through unchanged. The javax.annotation Nonnull and Nullable marks document the contract but are
 * not enforced at runtime.
 */
package velnedex.corp.sportsbook.client.trackers.events;

import android.app.Activity;

import velnedex.corp.sportsbook.client.trackers.data.ItemClickData;
import velnedex.corp.sportsbook.client.ui.fragment.BottomMenuFragment;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsFilters;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface UserClickEvents {
    /**
     * The four bottom menu hooks receive the BottomMenuFragment itself rather than any extracted
     * value.
     */
    default void onMoreClick(BottomMenuFragment fragment) {
    }

    default void onUserMenuLogoutClick() {
    }

    default void onUserMenuBetHistoryClick() {
    }

    default void onUserMenuBonusHistoryClick() {
    }

    default void onUserMenuGameHistoryClick() {
    }

    default void onBottomLobbyClick(BottomMenuFragment fragment) {
    }

    default void onBottomAZClick(BottomMenuFragment fragment) {
    }

    default void onMyBetsClick(BottomMenuFragment fragment) {
    }

    /**
     * Teaser hooks pass the source as a free-form string alongside the PageType; TAC clicks have a
     * separate hook with the same arguments.
     */
    default void onTeaserClick(TeaserData teaserData, String source, PageType pageType) {
    }

    default void onTeaserTACClick(TeaserData teaserData, String source, PageType pageType) {
    }

    default void onEventClick(Event event, PageType pageType) {
    }

    /**
     * Takes a whole ItemClickData so the caller sets only the fields it has; its action defaults
     * to open_sev.
     */
    default void onRecyclerItemClick(ItemClickData data) {
    }

    default void onBetslipBadgeClick(ISportsbookNavigationPage fragment) {
    }

    default void onLobbySportsInPlayItemClick(PageType pageType, int selectedPosition) {
    }

    /**
     * The position argument in list-style hooks like this one is passed as given; nothing here
     * checks it against a list size.
     */
    default void onSportCategoryItemClick(
            PageType pageType,
            int itemPosition,
            SportsCategoryItemData sportsCategoryItemData
    ) {
    }

    default void onSportLobbyItemClicked(PageType pageType, int itemPosition, HomeSportsRibbonLink homeSportsRibbonLink) {
    }

    default void onLobbyTabClick(LobbyTabs tabs) {
    }

    default void onMyBetTabClicked(MyBetsTabs myBetsTabs) {
    }

    default void onSEVCloseButtonClick(Event event) {
    }

    default void onSEVExpandIconClick(Event event, boolean shouldExpand, String source) {
    }

    /**
     * Boolean arguments sit in different positions across hooks: first in onIconPinClick, in the
     * middle in onSEVExpandIconClick and last here. Check the order per signature when calling.
     */
    default void onSEVPinnedUnpinIconClick(SingleEventTrackingData singleEventTrackingData, String source, boolean isPinned) {
    }

    default void onSEVExpandWithSwipe(Event event) {
    }

    default void onSEVCollapseWithSwipe(Event event) {
    }

    default void onMEVPreviewClick(boolean shouldExpand, Event event) {
    }

    default void onMEVPreviewSwipe(Event event, int swipePos) {
    }

    /**
     * filtersList is a single String, not a collection, so any list must be flattened by the
     * caller before this call.
     */
    default void onMEVMarketFilterClick(
            String eventId, String addInfo, int selectedMarketCount, String filterName, String filtersList
    ) {
    }

    default void onCollapseIconClick() {
    }

    default void onCloseButtonClick() {
    }

    default void onMyBetTimeFilterClick() {
    }

    default void onLeagueFilterClick() {
    }

    default void onMyBetItemClicked(String betId, int oddsCount) {
    }

    default void onMyBetTimeFilterSelected(MyBetsTimeFilter filter) {
    }

    default void onTrendingCouponClick(BetBrowserType betBrowserType, Sports sport, String couponId, int couponPosition) {
    }

    default void onIconPinClick(boolean pinned, BetBrowserType betBrowserType, SportsBrowserTabs currentSportsTab) {
    }

    /**
     * betBrowserType is the only argument in this interface marked Nullable, so implementers must
     * accept null here.
     */
    default void onIconFavoriteClick(boolean isFavorite, @Nullable BetBrowserType betBrowserType, SportsBrowserTabs currentSportsTab) {
    }

    default void onAZTimeFilterSelected(TimeFilter filter) {
    }

    default void onAZCategoryItemClick(Category category, int position) {
    }

    /**
     * The opened and closed statistics hooks take identical arguments, so the same page, live flag
     * and source can be reported on both.
     */
    default void onStatisticsOpened(PageType pageType, boolean isLive, String source) {
    }

    default void onStatisticsClosed(PageType pageType, boolean isLive, String source) {
    }

    default void onMyBetsFilterClicked(MyBetsFilters filter) {
    }

    default void onSelectionViewClick() {
    }

    default void onAcceptAndPlaceBetButtonClick() {
    }

    default void onRemoveBetButtonClick() {
    }

    default void onPlaceBetButtonClick() {
    }

    default void onLoginButtonClick(PageType pageType) {
    }

    default void onAccountIconClick(PageType pageType) {
    }

    default void onDepositButtonClicked(PageType pageType) {
    }

    default void onRegistrationButtonClick(PageType pageType) {
    }

    default void onHelpAndFaqClick(Activity activity) {
    }

    /**
     * Cash-out amounts arrive as String, not a number, so any arithmetic needs parsing. The
     * overview and details screens each have separate click and confirm hooks.
     */
    default void onMyBetsOverviewCashOutClicked(String betId, String cashOutAmount) {
    }

    default void onMyBetsOverviewCashOutConfirmClicked(String betId, String cashOutAmount) {
    }

    default void onMyBetsOverviewEventNameClicked(String eventName) {
    }

    default void onMyBetDetailsCashOutClicked(String betId, String cashOutAmount) {
    }

    default void onMyBetDetailsCashOutConfirmClicked(String betId, String cashOutAmount) {
    }

    default void onMyBetDetailsCopyToClipboardClicked(String betId) {
    }

    default void onMyBetDetailsEventNameClicked(String eventName) {
    }

    default void onMyBetDetailsLeagueNameClicked(String leagueName) {
    }

    default void onMyBetDetailsEventWidgetOpened(AbsEventWidgetsPresenter.Type type, String eventName) {
    }

    default void onMyBetDetailsEventWidgetClosed(AbsEventWidgetsPresenter.Type type, String eventName) {
    }

    /**
     * Widget hooks identify the widget by its analytics name string, which is marked Nonnull, plus
     * the item's position.
     */
    default void onNextOffWidgetClicked(@Nonnull String widgetAnalyticsName, int itemPosition) {
    }

    default void onInPlayWidgetClick(@Nonnull String widgetAnalyticsName, @Nonnull Event item, int itemPosition) {
    }

    default void onTabbedWidgetSportClicked(@Nonnull String widgetAnalyticsName, @Nonnull String sportName, int itemPosition) {
    }

    default void onTabbedWidgetLeagueClicked(@Nonnull String widgetAnalyticsName, @Nonnull String leagueName, int itemPosition) {
    }

    default void onTabbedWidgetEventClicked(@Nonnull String widgetAnalyticsName, @Nonnull Event event, int itemPosition) {
    }

    default void onTabbedWidgetTabSelected(@Nonnull String widgetAnalyticsName, String tabName, int itemPosition) {
    }

    default void onOpenStatistics(String eventId) {
    }

    default void onOpenChat() {
    }

    default void onLobbyFivesClick() {
    }

    /**
     * The three reality check hooks carry only a long sessionTime; its unit is not stated in this
     * interface.
     */
    default void onRealityCheckContinueClick(long sessionTime) {
    }

    default void onRealityCheckLogoutClick(long sessionTime) {
    }

    default void onRealityCheckHistoryClick(long sessionTime) {
    }
}
