/*
 * Broadcasts app tracking events to every registered listener, using one enum instance, IMPL, that
 * implements all ten event interfaces itself. subscribe sorts the given listeners into ten sets,
 * one per event interface, by asking TrackDispatcherListener.filterBy for the listeners matching
 * each interface class. Each event method captures its arguments in a lambda and hands it to the
 * process helper for the matching set. That helper runs CollectionUtils.iterate over the set
 * inside safetyDispatch. The ten sets are the only state, filled by subscribe and read by every
 * dispatch. The static trackTabSelected helpers turn a HeaderTab.Type into the matching typed
 * onTabSelected overload.
 */
package velnedex.corp.sportsbook.core.tracker;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.TabsPresenter;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzAbstractPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.RenewSessionMode;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.tracker.events.ActionEvents;
import velnedex.corp.sportsbook.core.tracker.events.AppConfigEvents;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;
import velnedex.corp.sportsbook.core.tracker.events.BetPlacementEvents;
import velnedex.corp.sportsbook.core.tracker.events.CashoutEvents;
import velnedex.corp.sportsbook.core.tracker.events.FivesEvents;
import velnedex.corp.sportsbook.core.tracker.events.NavigationEvents;
import velnedex.corp.sportsbook.core.tracker.events.PortalEvents;
import velnedex.corp.sportsbook.core.tracker.events.ScreenEvents;
import velnedex.corp.sportsbook.core.tracker.events.VideoEvents;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

/**
 * An enum with one constant gives a single instance, built when the enum class is initialized.
 * Because it implements every event interface, IMPL can be passed wherever a NavigationEvents,
 * ScreenEvents or other listener type is expected, and every call made on it is fanned out to the
 * subscribed listeners of that type.
 */
public enum TrackDispatcher implements ITrackDispatcher, NavigationEvents, ActionEvents, PortalEvents,
                                       BetPlacementEvents, AuthorizationEvents, AppConfigEvents,
                                       ScreenEvents, VideoEvents, CashoutEvents, FivesEvents    {
    /**
     * IMPL is the only constant. The static trackTabSelected helpers route through it, and all ten
     * listener sets below belong to it.
     */
    IMPL;


    /**
     * One set per event interface, each read by exactly one process helper. A HashSet holds a
     * listener at most once by equals and hashCode, so subscribing the same listener twice still
     * delivers each event to it once. Delivery order among listeners follows HashSet iteration
     * order, not the order of subscribe calls.
     */
    private final Set<NavigationEvents> mNavigationEvents    = new HashSet<>();
    private final Set<ActionEvents> mActionEvents            = new HashSet<>();
    private final Set<PortalEvents> mPortalEvents            = new HashSet<>();
    /**
     * The bet placement set receives the betslip, placement and confirmation events from the
     * BetPlacement region below.
     */
    private final Set<BetPlacementEvents> mBetPlacementEvents= new HashSet<>();
    private final Set<AuthorizationEvents> mAuthorizationEvents = new HashSet<>();
    private final Set<AppConfigEvents> mAppConfigEvents      = new HashSet<>();
    private final Set<VideoEvents> mVideoEvents              = new HashSet<>();
    /**
     * Besides the ScreenEvents region, the screen set also receives onOpenMyBets,
     * onOpenMyBetDetails and onOpenFives, which are declared inside the cashout region.
     */
    private final Set<ScreenEvents> mScreenEvents            = new HashSet<>();
    private final Set<CashoutEvents> mCashoutEvents          = new HashSet<>();
    /**
     * Read only by processFivesEvents, which only onOpenFivesFromDeepLink calls; onOpenFives goes
     * to the screen set instead.
     */
    private final Set<FivesEvents> mFivesEvents              = new HashSet<>();


    /**
     * Each of the ten lines asks filterBy for the listeners that match one interface class and
     * adds them to that class's set. The sets are filled independently, so a listener that matches
     * several interfaces lands in several sets and receives every kind of event it matches. Sets
     * only grow here; calling with no arguments passes an empty array.
     */
    @Override
    public void subscribe(TrackDispatcherListener ... listeners) {
        mNavigationEvents.addAll(TrackDispatcherListener.filterBy(listeners, NavigationEvents.class));
        mActionEvents.addAll(TrackDispatcherListener.filterBy(listeners, ActionEvents.class));
        mPortalEvents.addAll(TrackDispatcherListener.filterBy(listeners, PortalEvents.class));
        mBetPlacementEvents.addAll(TrackDispatcherListener.filterBy(listeners, BetPlacementEvents.class));
        mAuthorizationEvents.addAll(TrackDispatcherListener.filterBy(listeners, AuthorizationEvents.class));
        mAppConfigEvents.addAll(TrackDispatcherListener.filterBy(listeners, AppConfigEvents.class));
        mVideoEvents.addAll(TrackDispatcherListener.filterBy(listeners, VideoEvents.class));
        mScreenEvents.addAll(TrackDispatcherListener.filterBy(listeners, ScreenEvents.class));
        mCashoutEvents.addAll(TrackDispatcherListener.filterBy(listeners, CashoutEvents.class));
        mFivesEvents.addAll(TrackDispatcherListener.filterBy(listeners, FivesEvents.class));
    }

    public void trackWebPageOpen(@Nullable PortalPath mPath, boolean mIsOfflineMode) {

    }

    /**
     * Forwards with a null Event. Of the five handled tab types only the SPORTS branch uses the
     * event, so SPORTS listeners then receive null for it.
     */
    public static void trackTabSelected(TabsPresenter tabsPresenter, HeaderTab.Type tabType, HeaderTab tab, boolean byUser)  {
        trackTabSelected(tabsPresenter, tabType, tab, byUser, null);
    }
    
    /**
     * Chooses the typed onTabSelected overload from tabType. Each branch casts tab, and for SPORTS
     * also tabsPresenter, to the class that matches the type, so a mismatched pair throws
     * ClassCastException. Example: LOBBY with a LobbyTabs tab calls IMPL.onTabSelected(LobbyTabs,
     * byUser), which reaches every NavigationEvents listener. Types not listed in the switch send
     * no event.
     */
    public static void trackTabSelected(TabsPresenter tabsPresenter, HeaderTab.Type tabType, HeaderTab tab, boolean byUser, Event event) {
        // A switch on a null enum throws NullPointerException, so a null tabType is skipped here
        // and sends no event.
        if (tabType != null) {
            switch (tabType) {
                case FOOTBALL_STATISTIC:
                    IMPL.onTabSelected((FootballStatisticTabs) tab, byUser);
                    break;
                case MY_DASHBOARD:
                    IMPL.onTabSelected((MyBetsTabs) tab, byUser);
                    break;
                case HORSE_RACING:
                    IMPL.onTabSelected((AnimalRacingTabs) tab, byUser);
                    break;
                case LOBBY:
                    IMPL.onTabSelected((LobbyTabs) tab, byUser);
                    break;
                case SPORTS:
                    // SPORTS is the only branch that passes tabsPresenter and event on; the other
                    // branches drop both.
                    IMPL.onTabSelected((AzAbstractPresenter) tabsPresenter, (SportsBrowserTabs) tab, byUser, event);
                    break;
            }
        }
    }

// region NavigationEvents Support
    @Override
    public void onTabSelected(AzAbstractPresenter tabsPresenter, SportsBrowserTabs tab, boolean byUser, Event event) {
        // Each navigation method captures its arguments in a lambda. processNavigationEvent runs
        // that lambda once per listener in mNavigationEvents and passes the arguments unchanged,
        // including nulls.
        processNavigationEvent(listener -> listener.onTabSelected(tabsPresenter, tab, byUser, event));
    }

    @Override
    public void onTabSelected(MyBetsTabs tab, boolean byUser) {
        // Java picks among these onTabSelected overloads by the static type of tab at compile
        // time, which is why trackTabSelected casts tab before calling.
        processNavigationEvent(listener -> listener.onTabSelected(tab, byUser));
    }

    @Override
    public void onTabSelected(FootballStatisticTabs tab, boolean byUser) {
        processNavigationEvent(listener -> listener.onTabSelected(tab, byUser));
    }

    @Override
    public void onTabSelected(LobbyTabs tab, boolean byUser) {
        processNavigationEvent(listener -> listener.onTabSelected(tab, byUser));
    }

    @Override
    public void onTabSelected(AnimalRacingTabs tab, boolean byUser) {
        processNavigationEvent(listener -> listener.onTabSelected(tab, byUser));
    }

    @Override
    public void onPageAttached(ISportsbookNavigationPage page) {
        // onPageAttached, onPageDetached and onUserLeavesPage each pass the same page object to
        // every navigation listener.
        processNavigationEvent(listener -> listener.onPageAttached(page));
    }

    @Override
    public void onPageDetached(ISportsbookNavigationPage page) {
        processNavigationEvent(listener -> listener.onPageDetached(page));
    }

    @Override
    public void onUserLeavesPage(ISportsbookNavigationPage page) {
        processNavigationEvent(listener -> listener.onUserLeavesPage(page));
    }

    @Override
    public void onWebBrowserOpened(String url) {
        // The url string is forwarded as given; nothing here checks or parses it.
        processNavigationEvent(listener -> listener.onWebBrowserOpened(url));
    }
    
// endregion

// region ActionEvents Support

    @Override
    public void onInPlayPageUpdate(int index) {
        // Action events follow the same pattern against mActionEvents. The index is forwarded
        // without any range check.
        processActionEvent(listener -> listener.onInPlayPageUpdate(index));
    }

    @Override
    public void onRegulationFooterAction(String label, PageType pageType) {
        processActionEvent(listener -> listener.onRegulationFooterAction(label, pageType));
    }

    @Override
    public void onToggleSEV(Event event, boolean open, PageType pageType) {
        // The event, the open flag and the pageType reach each action listener unchanged.
        processActionEvent(listener -> listener.onToggleSEV(event, open, pageType));
    }

    @Override
    public void onSEVMarketGroupClick(Event event, List<MarketGroup> marketGroups, String selectedMarketGroup) {
        // The marketGroups list is passed by reference, so every listener sees the same list
        // instance.
        processActionEvent(listener -> listener.onSEVMarketGroupClick(event, marketGroups, selectedMarketGroup));
    }

    @Override
    public void onFirstLaunch() {
        // A method reference with no arguments fits the one-argument CollectionUtils.Runnable,
        // because the listener becomes the receiver of onFirstLaunch.
        processActionEvent(ActionEvents::onFirstLaunch);
    }

    @Override
    public void onDeepLinkAction() {
        processActionEvent(ActionEvents::onDeepLinkAction);
    }

    @Override
    public void onTimeFilterClick(@Nullable TimeFilter timeFilter, @Nullable BetBrowserType betBrowserType, SportsBrowserTabs selectedTab, @Nullable Event event) {
        // timeFilter, betBrowserType and event are marked nullable and are passed through as they
        // are, so listeners must cope with null in each of them.
        processActionEvent(listener -> listener.onTimeFilterClick(timeFilter, betBrowserType, selectedTab, event));
    }

    @Override
    public void onNotificationOptionsClick(boolean enabled) {
        // The enabled flag is forwarded as is.
        processActionEvent(listener -> listener.onNotificationOptionsClick(enabled));
    }

// endregion


// region Portal Events Support
    @Override
    public void onRegistrationPageVisit() {
        // Portal events go to mPortalEvents. Events without arguments use method references, and
        // events with arguments use capturing lambdas.
        processPortalEvent(PortalEvents::onRegistrationPageVisit);
    }

    @Override
    public void onRegistrationComplete(long userId) {
        // userId is forwarded as a long with no check.
        processPortalEvent(listener -> listener.onRegistrationComplete(userId));
    }

    @Override
    public void onRegistrationFailed(int errorCode, String error) {
        // errorCode and error reach each portal listener unchanged; nothing here maps or formats
        // them.
        processPortalEvent(listener -> listener.onRegistrationFailed(errorCode, error));
    }

    @Override
    public void onRegistrationStepChanged(String stepName) {
        processPortalEvent(listener -> listener.onRegistrationStepChanged(stepName));
    }

    @Override
    public void onRegistrationDeposit() {
        processPortalEvent(PortalEvents::onRegistrationDeposit);
    }

    @Override
    public void onDepositComplete() {
        processPortalEvent(PortalEvents::onDepositComplete);
    }

    @Override
    public void onInAppBrowserError(int errorCode, String error) {
        // Same forwarding as onRegistrationFailed, but for in-app browser errors.
        processPortalEvent(listener -> listener.onInAppBrowserError(errorCode, error));
    }

// endregion

// region Video Events Support
    @Override
    public void onVideoStart(Event event, AbsEventWidgetsPresenter.Type streamType,  EventWidgetsPresenter.UIElement element) {
        // All nine video methods go to mVideoEvents. onVideoStart and onVideoStop carry a
        // UIElement, while minimize, maximize, fullscreen, pin, unpin and view-markets carry a
        // UIAction.
        processVideoEvent(listener -> listener.onVideoStart(event, streamType, element));
    }

    @Override
    public void onVideoStop(Event event, AbsEventWidgetsPresenter.Type streamType, int position, EventWidgetsPresenter.UIElement element) {
        // onVideoStop is the only video event that carries a position; it is forwarded as given.
        processVideoEvent(listener -> listener.onVideoStop(event, streamType, position, element));
    }

    @Override
    public void onVideoMinimize(Event event, AbsEventWidgetsPresenter.Type streamType, EventWidgetsPresenter.UIAction element) {
        processVideoEvent(listener -> listener.onVideoMinimize(event, streamType, element));
    }

    @Override
    public void onVideoMaximize(Event event, AbsEventWidgetsPresenter.Type streamType, EventWidgetsPresenter.UIAction element) {
        processVideoEvent(listener -> listener.onVideoMaximize(event, streamType, element));
    }

    @Override
    public void onVideoFullscreen(Event event, AbsEventWidgetsPresenter.Type streamType, EventWidgetsPresenter.UIAction element) {
        processVideoEvent(listener -> listener.onVideoFullscreen(event, streamType, element));
    }

    @Override
    public void onVideoPin(Event event, AbsEventWidgetsPresenter.Type streamType, EventWidgetsPresenter.UIAction element) {
        processVideoEvent(listener -> listener.onVideoPin(event, streamType, element));
    }

    @Override
    public void onVideoUnpin(Event event, AbsEventWidgetsPresenter.Type streamType, EventWidgetsPresenter.UIAction element) {
        processVideoEvent(listener -> listener.onVideoUnpin(event, streamType, element));
    }

    @Override
    public void onVideoViewMarkets(Event event, AbsEventWidgetsPresenter.Type streamType, EventWidgetsPresenter.UIAction element) {
        processVideoEvent(listener -> listener.onVideoViewMarkets(event, streamType, element));
    }

    @Override
    public void onVideoError(String errorMessage, Event event) {
        // In onVideoError the message comes first and the event second, unlike the other video
        // methods, and there is no stream type.
        processVideoEvent(listener -> listener.onVideoError(errorMessage, event));
    }

// endregion

// region BetPlacement Events Support

    @Override
    public void onPlacedBetResult(Stake stake) {
        // Two onPlacedBetResult overloads exist. Java chooses between them by argument types: a
        // single Stake here, or the full requests and summary variant below.
        processBetPlacementEvent(listener -> listener.onPlacedBetResult(stake));
    }

    @Override
    public void onPlacedBetResult(Collection<BetPlacementRequest> requests, BetslipState state, BetPlacementSummaryData summary, long totalTimeMs) {
        // totalTimeMs is forwarded as is, with no unit conversion; requests, state and summary are
        // passed by reference.
        processBetPlacementEvent(listener -> listener.onPlacedBetResult(requests, state, summary, totalTimeMs));
    }

    @Override
    public void onPlacedBetRejected(Collection<BetPlacementRequest> requests, List<BetPlacementRequest.Response.Error> errors, long totalTimeMs) {
        // The errors list and the requests collection are the same instances for every listener.
        processBetPlacementEvent(listener -> listener.onPlacedBetRejected(requests, errors, totalTimeMs));
    }


    @Override
    public void onBetAdded(Bet[] bets, BetPlacementMode mode, BetslipState state, int addedBestOddsBetsCount) {
        // The bets array is passed by reference, so a listener that changes its elements changes
        // them for listeners called after it.
        processBetPlacementEvent(listener -> listener.onBetAdded(bets, mode, state, addedBestOddsBetsCount));
    }

    @Override
    public void onBetRemoved(Bet[] bets, BetPlacementMode mode, BetslipState state, int remainingBetCount) {
        // remainingBetCount is forwarded as given; it is not derived from bets here.
        processBetPlacementEvent(listener -> listener.onBetRemoved(bets, mode, state, remainingBetCount));
    }

    public void onBetSlipButtonCloseClick(BetPlacementMode mode, BetslipState state) {
        // This method takes (mode, state) and hands them to listeners in (state, mode) order.
        processBetPlacementEvent(listener -> listener.onBetSlipButtonCloseClick(state, mode));
    }

    @Override
    public void onBetSlipClose(@Nonnegative int viewPagerPosition) {
        // @Nonnegative is a marker only; nothing in this method checks viewPagerPosition before
        // forwarding it.
        processBetPlacementEvent(listener -> listener.onBetSlipClose(viewPagerPosition));
    }

    @Override
    public void onBetSlipOpen(@Nonnull BetPlacementMode mode) {
        // mode is marked @Nonnull but is forwarded without a check.
        processBetPlacementEvent(listener -> listener.onBetSlipOpen(mode));
    }

    @Override
    public void onPlacedBetClicked(BetslipState state, BetPlacementMode mode, Collection<Bet> bets) {
        processBetPlacementEvent(listener -> listener.onPlacedBetClicked(state, mode, bets));
    }
    
    @Override
    public void onBetSlipRemoveAllClick(BetPlacementMode mode, int betsCount) {
        // betsCount is forwarded as given and is not compared with any betslip content.
        processBetPlacementEvent(listener -> listener.onBetSlipRemoveAllClick(mode, betsCount));
    }

    @Override
    public void onBetSlipCheckedModeClick(boolean quickBets, BetPlacementMode mode) {
        // The quickBets flag and the mode are passed through unchanged.
        processBetPlacementEvent(listener -> listener.onBetSlipCheckedModeClick(quickBets, mode));
    }

    @Override
    public void onBetSlipSettingsClick(BetslipState state, BetPlacementMode mode) {
        processBetPlacementEvent(listener -> listener.onBetSlipSettingsClick(state, mode));
    }

    @Override
    public void onBetSlipTabClick(BetPlacementMode mode) {
        processBetPlacementEvent(listener -> listener.onBetSlipTabClick(mode));
    }

    @Override
    public void onBetSlipMainStakeClick(Stake stake, BetPlacementMode mode) {
        // onBetSlipMainStakeClick passes stake and mode; onBetSlipBetStakeClick below also passes
        // the BetType.
        processBetPlacementEvent(listener -> listener.onBetSlipMainStakeClick(stake, mode));
    }

    @Override
    public void onBetSlipBetStakeClick(Stake stake, BetPlacementMode mode, BetType type) {
        processBetPlacementEvent(listener -> listener.onBetSlipBetStakeClick(stake, mode, type));
    }


    @Override
    public void onEmptyBetSlipOpen() {
        // The empty-betslip and confirmation events without arguments use method references on
        // BetPlacementEvents.
        processBetPlacementEvent(BetPlacementEvents::onEmptyBetSlipOpen);
    }

    @Override
    public void onBetslipCollapsedWithSwipe(PageType pageType) {
        processBetPlacementEvent(listener -> listener.onBetslipCollapsedWithSwipe(pageType));
    }

    @Override
    public void onBetConfirmationButtonCloseClick() {
        processBetPlacementEvent(BetPlacementEvents::onBetConfirmationButtonCloseClick);
    }

    @Override
    public void onBetConfirmationMyDashboardClick() {
        processBetPlacementEvent(BetPlacementEvents::onBetConfirmationMyDashboardClick);
    }

    @Override
    public void onBetConfirmationRetainPlacedBetClick(boolean retain) {
        // The retain flag is forwarded as is to each bet placement listener.
        processBetPlacementEvent(listener -> listener.onBetConfirmationRetainPlacedBetClick(retain));
    }

    @Override
    public void onBetConfirmationCollapsedWithSwipe() {
        processBetPlacementEvent(BetPlacementEvents::onBetConfirmationCollapsedWithSwipe);
    }

    @Override
    public void onErrorMaxNetWinningBreached(BetPlacementMode mode, Stake stake, Odds odds, Collection<Bet> bets, PageType pageType) {
        // All five values are forwarded together, so listeners get the mode, stake, odds, bets and
        // page behind the breach in one call.
        processBetPlacementEvent(listener -> listener.onErrorMaxNetWinningBreached(mode, stake, odds, bets, pageType));
    }

// endregion

    // region Authorization Events Support

    @Override
    public void onLogout() {
        // Authorization events go to mAuthorizationEvents. Logout, session expiry, start of login
        // and a missed one-time token carry no data.
        processAuthorizationEvent(AuthorizationEvents::onLogout);
    }

    @Override
    public void onSessionExpired() {
        processAuthorizationEvent(AuthorizationEvents::onSessionExpired);
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception exception) {
        // The exception is handed to listeners as a value; this method neither rethrows nor
        // inspects it.
        processAuthorizationEvent(listener -> listener.onFinishLoginWithError(mode, data, errorType, exception));
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial responsePartial) {
        // The partial and full success variants differ only in the response type passed on with
        // the mode.
        processAuthorizationEvent(listener -> listener.onFinishPartialLoginWithSuccess(mode, responsePartial));
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull responseFull) {
        processAuthorizationEvent(listener -> listener.onFinishFullLoginWithSuccess(mode, responseFull));
    }

    @Override
    public void onStartLogin() {
        processAuthorizationEvent(AuthorizationEvents::onStartLogin);
    }

    @Override
    public void onPersonalDataUpdated(PersonalData personalData) {
        // The personalData object is passed by reference to every authorization listener.
        processAuthorizationEvent(listener -> listener.onPersonalDataUpdated(personalData));
    }

    @Override
    public void onGetTokenBySiteID(String token, String userName, String identifier) {
        // This method and the login-step methods after it share the (token, userName, identifier)
        // shape and forward all three strings unchanged to every authorization listener.
        processAuthorizationEvent(listener -> listener.onGetTokenBySiteID(token, userName, identifier));
    }

    @Override
    public void onSbTechPlatformLogin(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onSbTechPlatformLogin(token, userName, identifier));
    }

    @Override
    public void onJwtTokenLogin(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onJwtTokenLogin(token, userName, identifier));
    }

    @Override
    public void onGWAuth(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onGWAuth(token, userName, identifier));
    }

    @Override
    public void onCAPTCHA(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onCAPTCHA(token, userName, identifier));
    }

    @Override
    public void onLoginTwoStep(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onLoginTwoStep(token, userName, identifier));
    }

    @Override
    public void onRenewToken(RenewSessionMode mode, String token, String userName, String identifier) {
        // onRenewToken is the only token event that puts a RenewSessionMode before the three
        // strings.
        processAuthorizationEvent(listener -> listener.onRenewToken(mode, token, userName, identifier));
    }

    @Override
    public void onStoredPasswordLogin(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onStoredPasswordLogin(token, userName,identifier));
    }

    @Override
    public void onOneTimeTokenLogin(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onOneTimeTokenLogin(token, userName, identifier));
    }

    @Override
    public void onOneTimeTokenMissed() {
        // A method reference is used because this event carries no data.
        processAuthorizationEvent(AuthorizationEvents::onOneTimeTokenMissed);
    }

    @Override
    public void onPlatformLogin(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onPlatformLogin(token, userName, identifier));
    }

    @Override
    public void onPlatformFinalize(String token, String userName, String identifier) {
        processAuthorizationEvent(listener -> listener.onPlatformFinalize(token, userName, identifier));
    }

    @Override
    public void onPortalUserInfo(String token, String userName, String identifier) {
        // onPortalUserInfo is the last of the token-carrying events and keeps the same argument
        // order.
        processAuthorizationEvent(listener -> listener.onPortalUserInfo(token, userName, identifier));
    }


    // endregion

// region AppConfig Events Support

    @Override
    public void onAppConfigUpdate(AppConfig oldAppConfig, AppConfig actualAppConfig) {
        // Both the old and the actual config are forwarded, so listeners can compare them; no
        // comparison is done here.
        processAppConfigEvent(listener -> listener.onAppConfigUpdate(oldAppConfig, actualAppConfig));
    }

    @Override
    public void onFeatureToggleChanges(AppConfig oldAppConfig, AppConfig actualAppConfig) {
        // onFeatureToggleChanges uses the same two-config shape and sends it to the same
        // mAppConfigEvents set.
        processAppConfigEvent(listener -> listener.onFeatureToggleChanges(oldAppConfig, actualAppConfig));
    }


// endregion

// region ScreenEvents Support

    @Override
    public void onOpenAZCoupons(TrackPerformanceData mTrackPerformanceData) {
        // Every screen event carries a TrackPerformanceData. The same instance reaches each screen
        // listener in turn.
        processScreenEvent(listener -> listener.onOpenAZCoupons(mTrackPerformanceData));
    }

    @Override
    public void onOpenAZSports(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenAZSports(mTrackPerformanceData));
    }

    @Override
    public void onOpenSportCompetitions(TrackPerformanceData mTrackPerformanceData, String sportId) {
        // The sport-level screen events add a sportId string, forwarded without validation.
        processScreenEvent(listener -> listener.onOpenSportCompetitions(mTrackPerformanceData, sportId));
    }

    @Override
    public void onOpenSportGroupedCompetitions(TrackPerformanceData mTrackPerformanceData, String sportId) {
        processScreenEvent(listener -> listener.onOpenSportGroupedCompetitions(mTrackPerformanceData, sportId));
    }

    @Override
    public void onOpenSportCoupons(TrackPerformanceData mTrackPerformanceData, String sportId) {
        processScreenEvent(listener -> listener.onOpenSportCoupons(mTrackPerformanceData, sportId));
    }

    @Override
    public void onOpenSportOutrights(TrackPerformanceData mTrackPerformanceData, String sportId) {
        processScreenEvent(listener -> listener.onOpenSportOutrights(mTrackPerformanceData, sportId));
    }

    @Override
    public void onOpenSportSpecials(TrackPerformanceData mTrackPerformanceData, String sportId) {
        processScreenEvent(listener -> listener.onOpenSportSpecials(mTrackPerformanceData, sportId));
    }

    @Override
    public void onOpenSportGroupedSpecials(TrackPerformanceData mTrackPerformanceData, String sportId) {
        processScreenEvent(listener -> listener.onOpenSportGroupedSpecials(mTrackPerformanceData, sportId));
    }

    @Override
    public void onOpenCouponOverview(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenCouponOverview(mTrackPerformanceData));
    }

    @Override
    public void onOpenLeagueMatches(TrackPerformanceData mTrackPerformanceData, String leagueId) {
        // The league-level screen events add a leagueId string.
        processScreenEvent(listener -> listener.onOpenLeagueMatches(mTrackPerformanceData, leagueId));
    }

    @Override
    public void onOpenLeagueOutrights(TrackPerformanceData mTrackPerformanceData, String leagueId) {
        processScreenEvent(listener -> listener.onOpenLeagueOutrights(mTrackPerformanceData, leagueId));
    }

    @Override
    public void onOpenLeagueSpecials(TrackPerformanceData mTrackPerformanceData, String leagueId) {
        processScreenEvent(listener -> listener.onOpenLeagueSpecials(mTrackPerformanceData, leagueId));
    }

    @Override
    public void onOpenSevH2h(TrackPerformanceData mTrackPerformanceData, String eventId) {
        // The single-event screen events add an eventId string.
        processScreenEvent(listener -> listener.onOpenSevH2h(mTrackPerformanceData, eventId));
    }

    @Override
    public void onOpenSevGroup(TrackPerformanceData mTrackPerformanceData, String eventId) {
        processScreenEvent(listener -> listener.onOpenSevGroup(mTrackPerformanceData, eventId));
    }

    @Override
    public void onOpenSevHorseRacing(TrackPerformanceData mTrackPerformanceData, String eventId) {
        processScreenEvent(listener -> listener.onOpenSevHorseRacing(mTrackPerformanceData, eventId));
    }

    @Override
    public void onOpenHorseRacingHome(TrackPerformanceData mTrackPerformanceData) {
        // Horse racing, virtual sport and home screen events carry only the performance data.
        processScreenEvent(listener -> listener.onOpenHorseRacingHome(mTrackPerformanceData));
    }

    @Override
    public void onOpenHorseRacingMeetings(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenHorseRacingMeetings(mTrackPerformanceData));
    }

    @Override
    public void onOpenHorseRacingFutureRacing(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenHorseRacingFutureRacing(mTrackPerformanceData));
    }

    @Override
    public void onOpenVirtualFootball(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenVirtualFootball(mTrackPerformanceData));
    }

    @Override
    public void onOpenVirtualBasketball(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenVirtualBasketball(mTrackPerformanceData));
    }

    @Override
    public void onOpenVirtualHorseRacing(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenVirtualHorseRacing(mTrackPerformanceData));
    }

    @Override
    public void onOpenVirtualGreyhounds(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenVirtualGreyhounds(mTrackPerformanceData));
    }

    @Override
    public void onOpenSettings(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenSettings(mTrackPerformanceData));
    }

    @Override
    public void onOpenMore(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenMore(mTrackPerformanceData));
    }

    @Override
    public void onOpenBetslip(@Nonnull BetslipState betslipState, TrackPerformanceData mTrackPerformanceData) {
        // betslipState comes first and is marked @Nonnull, but it is forwarded without a check.
        processScreenEvent(listener -> listener.onOpenBetslip(betslipState, mTrackPerformanceData));
    }


    @Override
    public void onOpenHomeCasino(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenHomeCasino(mTrackPerformanceData));
    }

    @Override
    public void onOpenHomePromotions(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenHomePromotions(mTrackPerformanceData));
    }

    @Override
    public void onOpenHomeSports(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenHomeSports(mTrackPerformanceData));
    }

    @Override
    public void onOpenLogin(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenLogin(mTrackPerformanceData));
    }

    @Override
    public void onOpenRegistration(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenRegistration(mTrackPerformanceData));
    }

    @Override
    public void onOpenForgotPassword(TrackPerformanceData mTrackPerformanceData) {
        processScreenEvent(listener -> listener.onOpenForgotPassword(mTrackPerformanceData));
    }

    @Override
    public void onOpenInPlaySection(TrackPerformanceData mTrackPerformanceData, String section) {
        // section is forwarded as given next to the performance data.
        processScreenEvent(listener -> listener.onOpenInPlaySection(mTrackPerformanceData, section));
    }

// endregion

// region CashoutEvents Support

    @Override
    public void onCashedOut(String offerId, BigDecimal returnAmount) {
        // Only the two cashout methods use mCashoutEvents. offerId and returnAmount go through
        // unchanged.
        processCashoutEvent(listener -> listener.onCashedOut(offerId, returnAmount));
    }

    @Override
    public void onCashoutRejected(String offerId, BigDecimal returnAmount, String errorCode, String msg) {
        // errorCode and msg are strings, forwarded together with the offer and amount.
        processCashoutEvent(listener -> listener.onCashoutRejected(offerId, returnAmount, errorCode, msg));
    }

    @Override
    public void onOpenMyBets(TrackPerformanceData trackPerformanceData, MyBetsTabs betsTabs) {
        // Despite sitting in the cashout region, this event goes to screen listeners through
        // processScreenEvent.
        processScreenEvent(listener -> listener.onOpenMyBets(trackPerformanceData, betsTabs));
    }

    @Override
    public void onOpenMyBetDetails(TrackPerformanceData trackPerformanceData, String betId) {
        // betId is forwarded to screen listeners together with the performance data.
        processScreenEvent(listener -> listener.onOpenMyBetDetails(trackPerformanceData, betId));
    }

    @Override
    public void onOpenFives(TrackPerformanceData mTrackPerformanceData) {
        // onOpenFives is a screen event and does not reach mFivesEvents.
        processScreenEvent(listener -> listener.onOpenFives(mTrackPerformanceData));
    }

    @Override
    public void onOpenFivesFromDeepLink() {
        // The only call that reaches mFivesEvents, through processFivesEvents.
        processFivesEvents(FivesEvents::onOpenFivesFromDeepLink);
    }

// endregion

// region Process Support

    private void processNavigationEvent(@NotNull CollectionUtils.Runnable<NavigationEvents> runnable) {
        // Each process helper reads exactly one set. It wraps CollectionUtils.iterate over that
        // set and the given runnable in a lambda for safetyDispatch, so the iteration happens when
        // safetyDispatch runs that lambda.
        safetyDispatch(() -> CollectionUtils.iterate(mNavigationEvents, runnable));
    }

    private void processActionEvent(@NotNull CollectionUtils.Runnable<ActionEvents> runnable) {
        safetyDispatch(() -> CollectionUtils.iterate(mActionEvents, runnable));
    }

    private void processPortalEvent(@NotNull CollectionUtils.Runnable<PortalEvents> runnable) {
        safetyDispatch(() -> CollectionUtils.iterate(mPortalEvents, runnable));
    }

    private void processBetPlacementEvent(@NotNull CollectionUtils.Runnable<BetPlacementEvents> runnable) {
        // Shared by every method in the BetPlacement region, including onBetSlipButtonCloseClick.
        safetyDispatch(() -> CollectionUtils.iterate(mBetPlacementEvents, runnable));
    }

    private void processAuthorizationEvent(@NotNull CollectionUtils.Runnable<AuthorizationEvents> runnable) {
        safetyDispatch(() -> CollectionUtils.iterate(mAuthorizationEvents, runnable));
    }

    private void processAppConfigEvent(@NotNull CollectionUtils.Runnable<AppConfigEvents> runnable) {
        safetyDispatch(() -> CollectionUtils.iterate(mAppConfigEvents, runnable));
    }

    private void processVideoEvent(@NotNull CollectionUtils.Runnable<VideoEvents> runnable) {
        safetyDispatch(() -> CollectionUtils.iterate(mVideoEvents, runnable));
    }

    private void processScreenEvent(@NotNull CollectionUtils.Runnable<ScreenEvents> runnable) {
        // Used by the ScreenEvents region and also by onOpenMyBets, onOpenMyBetDetails and
        // onOpenFives.
        safetyDispatch(() -> CollectionUtils.iterate(mScreenEvents, runnable));
    }

    private void processCashoutEvent(@NotNull CollectionUtils.Runnable<CashoutEvents> runnable) {
        safetyDispatch(() -> CollectionUtils.iterate(mCashoutEvents, runnable));
    }

    private void processFivesEvents(@NotNull CollectionUtils.Runnable<FivesEvents> runnable) {
        // The tenth helper: the ten helpers map one-to-one onto the ten sets filled in subscribe.
        safetyDispatch(() -> CollectionUtils.iterate(mFivesEvents, runnable));
    }

// endregion
}
