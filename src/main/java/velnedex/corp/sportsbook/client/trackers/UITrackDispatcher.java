/*
 * Forwards tracking calls to registered listeners, kept apart in six categories: activity
 * lifecycle, fragment lifecycle, slider games, user clicks, system events and Fives events.
 * Listeners come in through subscribe, which uses TrackDispatcherListener.filterBy to sort them
 * into one set per category. After that, every event method wraps its listener call in a lambda
 * and passes it to the process helper for its category. Each helper then runs
 * CollectionUtils.iterate over its set inside safetyDispatch. The six sets on the single enum
 * constant are the only shared state, so listeners only see events that fire after their subscribe
 * call.
 */
package velnedex.corp.sportsbook.client.trackers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.trackers.data.ItemClickData;
import velnedex.corp.sportsbook.client.trackers.events.ActivityLifecycleEvents;
import velnedex.corp.sportsbook.client.trackers.events.FragmentsLifecycleEvents;
import velnedex.corp.sportsbook.client.trackers.events.SliderGameEvents;
import velnedex.corp.sportsbook.client.trackers.events.SystemEvents;
import velnedex.corp.sportsbook.client.trackers.events.UserClickEvents;
import velnedex.corp.sportsbook.client.ui.fragment.AbstractFragment;
import velnedex.corp.sportsbook.client.ui.fragment.AbstractLoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetPlacementSummaryFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetslipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BottomMenuFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BrowserFragment;
import velnedex.corp.sportsbook.client.ui.fragment.CasinoGameFragment;
import velnedex.corp.sportsbook.client.ui.fragment.EmptyBetSlipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.InPlayFragment;
import velnedex.corp.sportsbook.client.ui.fragment.InPlayLeagueFilterFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LobbyFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MoreFragment;
import velnedex.corp.sportsbook.client.ui.fragment.QuickBetFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SettingsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.fragment.UserMenuFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBQuickBetslipSummaryFragment;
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
import velnedex.corp.sportsbook.core.tracker.ITrackDispatcher;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcherListener;
import velnedex.corp.sportsbook.core.tracker.events.FivesEvents;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This enum singleton implements the dispatcher contract and every event interface it fans out. A
 * caller can therefore hold it as a listener of any one of these kinds, while each call is relayed
 * to the subscribers of that kind and not handled here.
 */
public enum UITrackDispatcher
    implements ITrackDispatcher, ActivityLifecycleEvents, FragmentsLifecycleEvents, UserClickEvents,
        SliderGameEvents, SystemEvents, FivesEvents {

  /**
   * IMPL is the only constant. The JVM creates it once, when the enum is initialized, so every
   * caller works on the same six listener sets.
   */
  IMPL;

  /**
   * A set holds each listener added through subscribe once, because HashSet drops an element equal
   * to one already present; subscribing the same object twice does not double its events. HashSet
   * keeps no insertion order, so nothing in this enum fixes the order in which listeners of one
   * category are reached.
   */
  private final Set<ActivityLifecycleEvents> mActivityLifecycleEvents;
  /**
   * Feeds every fragment callback: all onFragmentBecomeActive and onFragmentBecomeInActive
   * overloads, plus resume, pause and view-created.
   */
  private final Set<FragmentsLifecycleEvents> mFragmentsLifecycleEvents;
  /**
   * onTokenRefresh is the only method here that reads this set.
   */
  private final Set<SystemEvents> mSystemEvents;
  /**
   * Read by the four slider methods: closed, opened, game loaded and button touch.
   */
  private final Set<SliderGameEvents> mSliderGameEvents;
  /**
   * Serves far more methods than any other set. Some of them are not clicks, such as
   * onHelpAndFaqClick, onOpenChat, onStatisticsOpened and Closed, and the widget opened and closed
   * calls, but they are routed here all the same.
   */
  private final Set<UserClickEvents> mUserClickEvents;
  /**
   * Only onOptedIn and onPlayerRevealed dispatch through this set.
   */
  private final Set<FivesEvents> mFivesEvents;

  /**
   * Runs once for IMPL. The fields are final, so the set objects are never replaced; only their
   * contents grow, through subscribe, and nothing in this enum removes an entry.
   */
  UITrackDispatcher() {
    mActivityLifecycleEvents = new HashSet<>();
    mFragmentsLifecycleEvents = new HashSet<>();
    mSystemEvents = new HashSet<>();
    mSliderGameEvents = new HashSet<>();
    mUserClickEvents = new HashSet<>();
    mFivesEvents = new HashSet<>();
  }

  /**
   * Each of the six lines asks filterBy for the listeners in the varargs array that match one
   * interface and adds them to that interface's set. A listener that implements several interfaces
   * can end up in several sets, if filterBy returns it for each, and then receives events of every
   * such kind. A later call adds to earlier registrations and does not replace them.
   */
  @Override
  public void subscribe(TrackDispatcherListener... pDispatcherListeners) {
    //@formatter:off
    mActivityLifecycleEvents.addAll(TrackDispatcherListener.filterBy(pDispatcherListeners, ActivityLifecycleEvents.class));
    mFragmentsLifecycleEvents.addAll(TrackDispatcherListener.filterBy(pDispatcherListeners, FragmentsLifecycleEvents.class));
    mSliderGameEvents.addAll(TrackDispatcherListener.filterBy(pDispatcherListeners, SliderGameEvents.class));
    mUserClickEvents.addAll(TrackDispatcherListener.filterBy(pDispatcherListeners, UserClickEvents.class));
    mSystemEvents.addAll(TrackDispatcherListener.filterBy(pDispatcherListeners, SystemEvents.class));
    // The order of these addAll lines has no effect on delivery, because each category is
    // dispatched from its own set.
    mFivesEvents.addAll(TrackDispatcherListener.filterBy(pDispatcherListeners, FivesEvents.class));
    //@formatter:on
  }

  /**
   * Each activity callback captures its arguments in a lambda. The same Activity and Bundle
   * references are handed to every listener, with no copy made here.
   */
  @Override
  public void onActivityCreated(final Activity pActivity, final Bundle pSavedInstanceState) {
      processActivityLifecycleEvent(listener -> listener.onActivityCreated(pActivity, pSavedInstanceState));
  }

  @Override
  public void onActivityStarted(final Activity pActivity) {
    processActivityLifecycleEvent(listener -> listener.onActivityStarted(pActivity));
  }

  @Override
  public void onActivityResumed(final Activity pActivity) {
    processActivityLifecycleEvent(listener -> listener.onActivityResumed(pActivity));
  }

  @Override
  public void onActivityPaused(final Activity pActivity) {
    processActivityLifecycleEvent(listener -> listener.onActivityPaused(pActivity));
  }

  @Override
  public void onActivityStopped(final Activity pActivity) {
    processActivityLifecycleEvent(listener -> listener.onActivityStopped(pActivity));
  }

  @Override
  public void onActivitySaveInstanceState(final Activity pActivity, final Bundle pOutState) {
    // pOutState is forwarded by reference. Anything a listener writes into it therefore lands in
    // the bundle the caller passed in.
    processActivityLifecycleEvent(listener -> listener.onActivitySaveInstanceState(pActivity, pOutState));
  }

  @Override
  public void onActivityDestroyed(final Activity pActivity) {
    processActivityLifecycleEvent(listener -> listener.onActivityDestroyed(pActivity));
  }

  /**
   * The onFragmentBecomeActive overload that runs is chosen by the declared type of the argument
   * at the call site, not by its runtime class. Inside each lambda, pFragment has that same
   * declared type, so the listener also receives the matching overload. A fragment held in a
   * variable of a broader type reaches the broader overload on both sides.
   */
  @Override
  public void onFragmentBecomeActive(final SportsbookAbstractFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

    /**
     * Same forwarding as the general overload; only the declared fragment type differs, which
     * selects the listener overload of the same type.
     */
    @Override
    public void onFragmentBecomeActive(final UserMenuFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

    @Override
    public void onFragmentBecomeActive(final SingleEventFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

  @Override
  public void onFragmentBecomeActive(final SettingsFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

  @Override
  public void onFragmentBecomeActive(final MoreFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

  @Override
  public void onFragmentBecomeActive(final LobbyFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

  @Override
  public void onFragmentBecomeActive(final InPlayLeagueFilterFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

  @Override
  public void onFragmentBecomeActive(final CasinoGameFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

  @Override
  public void onFragmentBecomeActive(final InPlayFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

  @Override
  public void onFragmentBecomeActive(final AbstractLoginFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
  }

    /**
     * The bet-placement and betslip overloads below follow the same pattern: one lambda per type,
     * so each listener overload is reached only from its own dispatcher overload.
     */
    @Override
    public void onFragmentBecomeActive(final BetPlacementSummaryFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

    @Override
    public void onFragmentBecomeActive(final VBQuickBetslipSummaryFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

    @Override
    public void onFragmentBecomeActive(final EmptyBetSlipFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

    @Override
    public void onFragmentBecomeActive(final BetslipFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

    @Override
    public void onFragmentBecomeActive(final QuickBetFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(pFragment));
    }

  /**
   * There are fewer inactive overloads than active ones. As with the active calls, the declared
   * type of pFragment decides which listener overload runs.
   */
  @Override
  public void onFragmentBecomeInActive(final AbstractFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeInActive(pFragment));
  }

  @Override
  public void onFragmentBecomeInActive(final AbstractLoginFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeInActive(pFragment));
  }

  @Override
  public void onFragmentBecomeInActive(final BrowserFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeInActive(pFragment));
  }

    @Override
    public void onFragmentBecomeInActive(final SportsbookAbstractFragment pFragment) {
        processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeInActive(pFragment));
    }

  /**
   * This three-argument form carries the browser type and tab together with the fragment.
   * Listeners receive it as a separate call from the one-argument overloads, so one fragment
   * activation can be reported in either shape, depending on the caller.
   */
  @Override
  public void onFragmentBecomeActive(final AbstractFragment fragment,
      final BetBrowserType pBetBrowserType,
      final SportsBrowserTabs pSportsBrowserTabs) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentBecomeActive(fragment, pBetBrowserType, pSportsBrowserTabs));
  }

  /**
   * Resume and pause accept any AbstractFragment, so these two have a single overload each, with
   * no per-type variants.
   */
  @Override
  public void onFragmentResume(final AbstractFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentResume(pFragment));
  }

  @Override
  public void onFragmentPause(final AbstractFragment pFragment) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentPause(pFragment));
  }

  /**
   * The view-created hook exists here only for MoreFragment. The view and the bundle pass through
   * unchanged.
   */
  @Override
  public void onFragmentViewCreated(final MoreFragment fragment, final View v, final Bundle savedInstanceState) {
    processFragmentLifecycleEvent(listener -> listener.onFragmentViewCreated(fragment, v, savedInstanceState));
  }

  /**
   * javax.annotation.Nonnull has no runtime effect. This method does not check gameName and
   * forwards whatever it receives.
   */
  @Override
    public void onSliderClosed(@Nonnull final String gameName) {
        processSliderGamesEvent(listener -> listener.onSliderClosed(gameName));
    }

    @Override
    public void onSliderOpened(@Nonnull final String gameName) {
        processSliderGamesEvent(listener -> listener.onSliderOpened(gameName));
    }

    @Override
    public void onSliderGameLoaded(@Nonnull final String gameName) {
        processSliderGamesEvent(listener -> listener.onSliderGameLoaded(gameName));
    }

    /**
     * A method reference fits CollectionUtils.Runnable<SliderGameEvents> here because the listener
     * method takes no arguments beyond its receiver.
     */
    @Override
  public void onSliderButtonTouch() {
    processSliderGamesEvent(SliderGameEvents::onSliderButtonTouch);
  }

  /**
   * pBetBrowserType is marked Nullable and is passed on as is, so a null reaches every user-click
   * listener, which must accept it.
   */
  @Override
  public void onIconFavoriteClick(boolean isFavoriteAdded, @Nullable final BetBrowserType pBetBrowserType,
      final SportsBrowserTabs pSportsBrowserTabs) {
    processUserClickEvent(listener -> listener.onIconFavoriteClick(isFavoriteAdded, pBetBrowserType, pSportsBrowserTabs));
  }

  @Override
  public void onBetslipBadgeClick(final ISportsbookNavigationPage pPageType) {
    processUserClickEvent(listener -> listener.onBetslipBadgeClick(pPageType));
  }

  /**
   * Each bottom-menu click passes the live BottomMenuFragment reference that reported it, so
   * listeners can read its current state.
   */
  @Override
  public void onBottomLobbyClick(final BottomMenuFragment pCurrentInstance) {
    processUserClickEvent(listener -> listener.onBottomLobbyClick(pCurrentInstance));
  }

  @Override
  public void onBottomAZClick(final BottomMenuFragment pCurrentInstance) {
    processUserClickEvent(listener -> listener.onBottomAZClick(pCurrentInstance));
  }

  @Override
  public void onMyBetsClick(final BottomMenuFragment pCurrentInstance) {
    processUserClickEvent(listener -> listener.onMyBetsClick(pCurrentInstance));
  }

  @Override
  public void onMoreClick(final BottomMenuFragment pCurrentInstance) {
    processUserClickEvent(listener -> listener.onMoreClick(pCurrentInstance));
  }

  /**
   * Parameterless clicks such as this one use method references. Each one calls the same-named
   * method on every user-click listener.
   */
  @Override
  public void onLeagueFilterClick() {
    processUserClickEvent((UserClickEvents::onLeagueFilterClick));
  }

  /**
   * pPosition is forwarded untouched. No range check happens here, so listeners get whatever index
   * the caller computed.
   */
  @Override
  public void onLobbySportsInPlayItemClick(final PageType pPageType, final int pPosition) {
    processUserClickEvent((listener -> listener.onLobbySportsInPlayItemClick(pPageType, pPosition)));
  }

  @Override
  public void onSportCategoryItemClick(final PageType pPageType, final int pPosition,
      final SportsCategoryItemData pSportsCategoryItemData) {
    processUserClickEvent((listener -> listener.onSportCategoryItemClick(pPageType, pPosition, pSportsCategoryItemData)));
  }

  @Override
  public void onSportLobbyItemClicked(final PageType pPageType, final int pPosition,
      final HomeSportsRibbonLink pHomeSportsRibbonLink) {
    processUserClickEvent((listener -> listener.onSportLobbyItemClicked(pPageType, pPosition, pHomeSportsRibbonLink)));
  }

  @Override
  public void onLobbyFivesClick() {
    processUserClickEvent((UserClickEvents::onLobbyFivesClick));
  }

  @Override
  public void onAccountIconClick(final PageType pPageType) {
    processUserClickEvent((listener -> listener.onAccountIconClick(pPageType)));
  }

  @Override
  public void onLoginButtonClick(final PageType pPageType) {
    processUserClickEvent((listener -> listener.onLoginButtonClick(pPageType)));
  }

  @Override
  public void onRegistrationButtonClick(final PageType pPageType) {
    processUserClickEvent((listener -> listener.onRegistrationButtonClick(pPageType)));
  }

  /**
   * The teaser and teaser terms calls share the same three arguments. Only the listener method
   * invoked tells them apart.
   */
  @Override
  public void onTeaserClick(final TeaserData pTeaserData, final String pAlias, final PageType pPageType) {
    processUserClickEvent((listener -> listener.onTeaserClick(pTeaserData, pAlias, pPageType)));
  }

  @Override
  public void onTeaserTACClick(final TeaserData pTeaserData, final String pAlias, final PageType pPageType) {
    processUserClickEvent((listener -> listener.onTeaserTACClick(pTeaserData, pAlias, pPageType)));
  }

  @Override
  public void onSelectionViewClick() {
    processUserClickEvent(UserClickEvents::onSelectionViewClick);
  }

  @Override
  public void onRemoveBetButtonClick() {
    processUserClickEvent(UserClickEvents::onRemoveBetButtonClick);
  }

  @Override
  public void onAcceptAndPlaceBetButtonClick() {
    processUserClickEvent(UserClickEvents::onAcceptAndPlaceBetButtonClick);
  }

  @Override
  public void onPlaceBetButtonClick() {
    processUserClickEvent(UserClickEvents::onPlaceBetButtonClick);
  }

  @Override
  public void onCollapseIconClick() {
    processUserClickEvent(UserClickEvents::onCollapseIconClick);
  }

  /**
   * pPosition is a plain int parameter, not final, but it is never reassigned, so the lambda may
   * still capture it.
   */
  @Override
  public void onTrendingCouponClick(final BetBrowserType pBetBrowserType,
      final Sports pSports, final String pCouponName, int pPosition) {
    processUserClickEvent(listener -> listener.onTrendingCouponClick(pBetBrowserType, pSports, pCouponName, pPosition));
  }

  @Override
  public void onIconPinClick(final boolean pIsPinned, final BetBrowserType pBetBrowserType, final SportsBrowserTabs pSportsBrowserTabs) {
    processUserClickEvent(listener -> listener.onIconPinClick(pIsPinned, pBetBrowserType, pSportsBrowserTabs));
  }

  @Override
  public void onCloseButtonClick() {
    processUserClickEvent(UserClickEvents::onCloseButtonClick);
  }

  @Override
  public void onUserMenuLogoutClick() {
    processUserClickEvent(UserClickEvents::onUserMenuLogoutClick);
  }

  @Override
  public void onUserMenuGameHistoryClick() {
    processUserClickEvent(UserClickEvents::onUserMenuGameHistoryClick);
  }

  @Override
  public void onUserMenuBonusHistoryClick() {
    processUserClickEvent(UserClickEvents::onUserMenuBonusHistoryClick);
  }

  @Override
  public void onUserMenuBetHistoryClick() {
    processUserClickEvent(UserClickEvents::onUserMenuBetHistoryClick);
  }

  @Override
  public void onAZCategoryItemClick(final Category pCategory, final int pPosition) {
    processUserClickEvent(listener -> listener.onAZCategoryItemClick(pCategory, pPosition));
  }

  /**
   * All five market-filter values are forwarded without conversion. pEndTime and pContentType stay
   * strings, so nothing is parsed or validated at this point.
   */
  @Override
  public void onMEVMarketFilterClick(final String pEventId, final String pMarketId, final int pDuration, final String pEndTime,
      final String pContentType) {
    processUserClickEvent(listener -> listener.onMEVMarketFilterClick(pEventId, pMarketId, pDuration, pEndTime, pContentType));
  }

  @Override
  public void onMEVPreviewClick(final boolean pIsClickForExpand, final Event pEvent) {
      processUserClickEvent(listener -> listener.onMEVPreviewClick(pIsClickForExpand, pEvent));
  }

  @Override
  public void onMEVPreviewSwipe(final Event pEvent, final int pOldIndex) {
      processUserClickEvent(listener -> listener.onMEVPreviewSwipe(pEvent, pOldIndex));
  }

  @Override
  public void onEventClick(final Event pEvent, final PageType pPageType) {
      processUserClickEvent(listener -> listener.onEventClick(pEvent, pPageType));
  }

  /**
   * The widget type arrives as a string. Listeners decide what each type means; this method only
   * relays it with the event and position.
   */
  @Override
  public void onInPlayWidgetClick(@Nonnull final String type, @Nonnull final Event event, final int position) {
      processUserClickEvent(listener -> listener.onInPlayWidgetClick(type, event, position));
  }

  @Override
  public void onNextOffWidgetClicked(@Nonnull final String type, final int position) {
      processUserClickEvent(listener -> listener.onNextOffWidgetClicked(type, position));
  }

  /**
   * The tabbed-widget calls below all send the widget type as their first argument, so listeners
   * can group them by widget.
   */
  @Override
  public void onTabbedWidgetTabSelected(@Nonnull final String widgetType, final String tabName, final int position) {
      processUserClickEvent(listener -> listener.onTabbedWidgetTabSelected(widgetType, tabName, position));
  }

  @Override
  public void onTabbedWidgetLeagueClicked(@Nonnull final String widgetType, @Nonnull final String leagueName,
                                          final int position) {
    processUserClickEvent(listener -> listener.onTabbedWidgetLeagueClicked(widgetType, leagueName, position));
  }

  @Override
  public void onTabbedWidgetSportClicked(@Nonnull final String widgetType, @Nonnull final String sportName,
                                         final int position) {
    processUserClickEvent(listener -> listener.onTabbedWidgetSportClicked(widgetType, sportName, position));
  }

  @Override
  public void onTabbedWidgetEventClicked(@Nonnull final String widgetType, @Nonnull final Event event,
                                         final int position) {
    processUserClickEvent(listener -> listener.onTabbedWidgetEventClicked(widgetType, event, position));
  }

  @Override
  public void onDepositButtonClicked(final PageType pPageType) {
    processUserClickEvent(listener -> listener.onDepositButtonClicked(pPageType));
  }

  @Override
  public void onRecyclerItemClick(final ItemClickData pItemClickData) {
    processUserClickEvent(listener -> listener.onRecyclerItemClick(pItemClickData));
  }

  @Override
  public void onSEVPinnedUnpinIconClick(final SingleEventTrackingData pSingleEventTrackingData, final String pId,
      final boolean pIsPinned) {
    processUserClickEvent(listener -> listener.onSEVPinnedUnpinIconClick(pSingleEventTrackingData, pId, pIsPinned));
  }

  @Override
  public void onSEVCloseButtonClick(final Event pEvent) {
    processUserClickEvent(listener -> listener.onSEVCloseButtonClick(pEvent));
  }

  @Override
  public void onSEVCollapseWithSwipe(final Event pEvent) {
    processUserClickEvent(listener -> listener.onSEVCollapseWithSwipe(pEvent));
  }

  @Override
  public void onSEVExpandWithSwipe(final Event pEvent) {
    processUserClickEvent(listener -> listener.onSEVExpandWithSwipe(pEvent));
  }

  @Override
  public void onSEVExpandIconClick(final Event pEvent, final boolean pIsForExpand, final String pSource) {
    processUserClickEvent(listener -> listener.onSEVExpandIconClick(pEvent, pIsForExpand, pSource));
  }

  /**
   * The only entry into the system-event set. The token string goes unchanged to every system
   * listener.
   */
  @Override
  public void onTokenRefresh(final String pToken) {
    processSystemEvent(listener -> listener.onTokenRefresh(pToken));
  }

  /**
   * Although it carries an Activity, this call goes through the user-click set, not the
   * activity-lifecycle set.
   */
  @Override
  public void onHelpAndFaqClick(final Activity activity) {
    processUserClickEvent(listener -> listener.onHelpAndFaqClick(activity));
  }

  @Override
  public void onOpenChat() {
    processUserClickEvent(UserClickEvents::onOpenChat);
  }

  @Override
  public void onLobbyTabClick(final LobbyTabs pLobbyTab) {
    processUserClickEvent(listener -> listener.onLobbyTabClick(pLobbyTab));
  }

  @Override
  public void onOpenStatistics(final String pResourceId) {
    processUserClickEvent(listener -> listener.onOpenStatistics(pResourceId));
  }

  /**
   * pTimeSpent is forwarded as a raw long. The three reality-check calls differ only in which
   * listener method they invoke.
   */
  @Override
  public void onRealityCheckContinueClick(final long pTimeSpent) {
    processUserClickEvent(listener -> listener.onRealityCheckContinueClick(pTimeSpent));
  }

  @Override
  public void onRealityCheckLogoutClick(final long pTimeSpent) {
    processUserClickEvent(listener -> listener.onRealityCheckLogoutClick(pTimeSpent));
  }

  @Override
  public void onRealityCheckHistoryClick(final long pTimeSpent) {
    processUserClickEvent(listener -> listener.onRealityCheckHistoryClick(pTimeSpent));
  }

  /**
   * Opening and closing statistics are reported through the user-click set, with the page type,
   * live flag and event id passed straight through.
   */
  @Override
  public void onStatisticsOpened(final PageType pType, final boolean pLive, final String pEventId) {
      processUserClickEvent(listener -> listener.onStatisticsOpened(pType, pLive, pEventId));
  }

  @Override
  public void onStatisticsClosed(final PageType pType, final boolean pLive, final String pEventId) {
      processUserClickEvent(listener -> listener.onStatisticsClosed(pType, pLive, pEventId));
  }

  @Override
  public void onAZTimeFilterSelected(final TimeFilter pTimeFilter) {
    processUserClickEvent(listener -> listener.onAZTimeFilterSelected(pTimeFilter));
  }

  @Override
  public void onMyBetTabClicked(final MyBetsTabs pMyBetsTabs) {
    processUserClickEvent(listener -> listener.onMyBetTabClicked(pMyBetsTabs));
  }

  @Override
  public void onMyBetTimeFilterClick() {
    processUserClickEvent(UserClickEvents::onMyBetTimeFilterClick);
  }

  @Override
  public void onMyBetTimeFilterSelected(final MyBetsTimeFilter pMyBetsTimeFilter) {
    processUserClickEvent(listener -> listener.onMyBetTimeFilterSelected(pMyBetsTimeFilter));
  }

  @Override
  public void onMyBetsOverviewEventNameClicked(final String pBetId) {
    processUserClickEvent(listener -> listener.onMyBetsOverviewEventNameClicked(pBetId));
  }

  @Override
  public void onMyBetDetailsEventNameClicked(final String pBetId) {
    processUserClickEvent(listener -> listener.onMyBetDetailsEventNameClicked(pBetId));
  }

  @Override
  public void onMyBetDetailsLeagueNameClicked(final String pLeagueName) {
    processUserClickEvent(listener -> listener.onMyBetDetailsLeagueNameClicked(pLeagueName));
  }

  @Override
  public void onMyBetsFilterClicked(final MyBetsFilters pFilter) {
      processUserClickEvent(listener -> listener.onMyBetsFilterClicked(pFilter));
  }

  /**
   * Cash-out values travel as strings. The overview and details variants, and their confirm steps,
   * are separate listener calls with the same two arguments.
   */
  @Override
  public void onMyBetsOverviewCashOutClicked(final String pBetId, final String pCashOutValue) {
      processUserClickEvent(listener -> listener.onMyBetsOverviewCashOutClicked(pBetId, pCashOutValue));
  }

  @Override
  public void onMyBetsOverviewCashOutConfirmClicked(final String pBetId, final String pCashOutValue) {
      processUserClickEvent(listener -> listener.onMyBetsOverviewCashOutConfirmClicked(pBetId, pCashOutValue));
  }

  @Override
  public void onMyBetDetailsCashOutClicked(final String pBetId, final String pCashOutValue) {
      processUserClickEvent(listener -> listener.onMyBetDetailsCashOutClicked(pBetId, pCashOutValue));
  }

  @Override
  public void onMyBetDetailsCashOutConfirmClicked(final String pBetId, final String pCashOutValue) {
      processUserClickEvent(listener -> listener.onMyBetDetailsCashOutConfirmClicked(pBetId, pCashOutValue));
  }

  @Override
  public void onMyBetItemClicked(final String pBetId, final int pPosition) {
      processUserClickEvent(listener -> listener.onMyBetItemClicked(pBetId, pPosition));
  }

  @Override
  public void onMyBetDetailsCopyToClipboardClicked(final String pBetId) {
      processUserClickEvent(listener -> listener.onMyBetDetailsCopyToClipboardClicked(pBetId));
  }

  /**
   * The widget type is the nested Type enum of AbsEventWidgetsPresenter. The opened and closed
   * calls pass it along with the bet id.
   */
  @Override
  public void onMyBetDetailsEventWidgetOpened(final AbsEventWidgetsPresenter.Type pType, final String pBetId) {
      processUserClickEvent(listener -> listener.onMyBetDetailsEventWidgetOpened(pType, pBetId));
  }

  @Override
  public void onMyBetDetailsEventWidgetClosed(final AbsEventWidgetsPresenter.Type pType, final String pBetId) {
      processUserClickEvent(listener -> listener.onMyBetDetailsEventWidgetClosed(pType, pBetId));
  }

  /**
   * Fives events bypass the user-click set and reach only listeners subscribed as FivesEvents.
   */
  @Override
  public void onOptedIn() {
    processFivesEvent(FivesEvents::onOptedIn);
  }

  @Override
  public void onPlayerRevealed() {
    processFivesEvent(FivesEvents::onPlayerRevealed);
  }

  /**
   * Each helper wraps the iteration over its category set in a lambda and passes it to
   * safetyDispatch. This enum does not declare safetyDispatch, so it comes from one of the
   * implemented interfaces. The helper alone decides which set is read, so a new event method has
   * to call the helper for the interface it implements, or that interface's listeners never see
   * the event.
   */
  private void processActivityLifecycleEvent(final CollectionUtils.Runnable<ActivityLifecycleEvents> pRunnable) {
    safetyDispatch(() -> CollectionUtils.iterate(mActivityLifecycleEvents, pRunnable));
  }

  private void processFragmentLifecycleEvent(final CollectionUtils.Runnable<FragmentsLifecycleEvents> pRunnable) {
    safetyDispatch(() -> CollectionUtils.iterate(mFragmentsLifecycleEvents, pRunnable));
  }

  private void processSystemEvent(final CollectionUtils.Runnable<SystemEvents> pRunnable) {
    safetyDispatch(() -> CollectionUtils.iterate(mSystemEvents, pRunnable));
  }

  private void processSliderGamesEvent(final CollectionUtils.Runnable<SliderGameEvents> pRunnable) {
    safetyDispatch(() -> CollectionUtils.iterate(mSliderGameEvents, pRunnable));
  }

  /**
   * The busiest helper: most event methods in this enum end here with a user-click lambda.
   */
  private void processUserClickEvent(final CollectionUtils.Runnable<UserClickEvents> pRunnable) {
    safetyDispatch(() -> CollectionUtils.iterate(mUserClickEvents, pRunnable));
  }

  /**
   * Used only by the two Fives methods above.
   */
  private void processFivesEvent(final CollectionUtils.Runnable<FivesEvents> pRunnable) {
    safetyDispatch(() -> CollectionUtils.iterate(mFivesEvents, pRunnable));
  }

}
