/*
 * Drives the page for one sporting event. It holds the event, the market groups shown as tabs, and
 * a flat list of rows built for the selected group, and pushes them to the bound view. Data
 * arrives from onEventInitiallyLoaded and from the socket callbacks in EventMessagesCallback, and
 * both paths rebuild mDataList through updateMarketsWithMarketGroups before the view is refreshed.
 * Listeners for the betslip, bet builder, authorization, favourites, settings, video config and
 * app config are added in onViewBound and removed in onViewUnbound. Per-group expanded markets and
 * scroll positions survive rebuilds, and requests made before the event loads are queued until it
 * does.
 */
package velnedex.corp.sportsbook.core.single_event;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.betting.IBetBuilderBadgePresenter;
import velnedex.corp.sportsbook.core.betting.IBetBuilderModel;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.betting.IRequestYourBetListener;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.data.video.VideoConfigData;
import velnedex.corp.sportsbook.core.data.video.VideoConfigManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;
import velnedex.corp.sportsbook.core.single_event.data.list.SevMarketHeaderListData;
import velnedex.corp.sportsbook.core.single_event.data.list.SingleEventDataBuilder;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * Implements the settings, app config, video config and widget change callbacks itself, so it
 * registers this instance directly with those sources instead of using inner listener objects.
 */
public class SingleEventPagePresenter extends SingleEventBasePagePresenter<ISingleEventPageView> implements UserDataManager.SettingsListener,
        AppConfigManager.Listener, VideoConfigManager.Listener, AbsEventWidgetsPresenter.OnChangeListener, IBetBuilderBadgePresenter {

    /**
     * The tab strip needs at least this many groups left after empty groups are removed; below
     * this, updateMarketGroupsView sends an empty list and updateMarketGroups forces the "-1"
     * group.
     */
    private static final int MIN_MARKETS_GROUPS_TO_SHOW = 3;
    /**
     * The event also needs at least this many markets for tabs to show; with 10 markets and 5
     * groups, the tabs are still hidden.
     */
    private static final int MIN_MARKETS_TO_SHOW_MARKET_GROUPS = 11;
    /**
     * The extra "-10" group is only considered when the group list already has at least this many
     * entries.
     */
    private static final int MIN_MARKETS_GROUP_TO_ADD_PINNED_GROUP = 3;

    /**
     * Set by onEventInitiallyLoaded and cleared by resetEventLoaded; it gates subscription, the
     * bet builder "page opened" call, and whether binding renders data or the empty view.
     */
    private boolean isEventLoaded;
    /**
     * Shown state of the statistics widget; the STATS button flips it, and opening a visualization
     * or video widget turns it off first.
     */
    private boolean mStatisticsExpanded;
    /**
     * Derived from the unlocked market headers on each rebuild and fed to the expand/collapse-all
     * button.
     */
    private boolean mAllMarketsExpanded;
    /**
     * Selected group id, null until updateMarketGroups first runs; after that run it is "-1"
     * whenever the tabs are hidden.
     */
    private String mCurrentMarketGroupId;
    /**
     * First fully visible row saved on unbind; updateEventData scrolls back to it once and then
     * resets it to zero.
     */
    private int mScrollPosition;
    /**
     * Market count from the previous updateMarketGroups call, compared with the new count to
     * detect crossing MIN_MARKETS_TO_SHOW_MARKET_GROUPS.
     */
    private int mMarketsCount;
    private List<MarketGroup> mMarketGroups = Collections.emptyList();
    /**
     * True while the groups are hidden; passed to SingleEventDataBuilder, and a change in its
     * value clears all stored expanded states and scroll positions.
     */
    private boolean mExpandMarketsByDefault = false;
    /**
     * Rows handed to the view; each rebuild assigns a new list, so view actions read whichever
     * list was built last.
     */
    private List<ListItemData> mDataList = Collections.emptyList();
    /**
     * Widget type last opened from this page, either by a panel button or by a widget type change
     * for this event.
     */
    private AbsEventWidgetsPresenter.Type mManuallyOpenedWidgetType;

    /**
     * Repaints the current rows without rebuilding them when the betslip pick count changes or
     * odds are refreshed.
     */
    private final IBetslipObservable.Listener mBetslipListener = new IBetslipObservable.SimpleListener() {
        @Override
        public void onNumberChanged(IBetslipPicks betslip, int selections, int diff) {
            runViewAction(view -> view.updateMarkets(mDataList, null, false));
        }

        @Override
        public void onOddsUpdatedOnDemand() {
            super.onOddsUpdatedOnDemand();
            runViewUIAction(view -> view.updateMarkets(mDataList, null, false));
        }
    };

    /**
     * Market ids expanded by group id, filled by user toggles, switchToMarketGroup and ADD market
     * messages; the builder reads it, and writers lock on the presenter.
     */
    private HashMap<String, Set<String>> sectionExpandedStates = new HashMap<>();
    /**
     * Handed to SingleEventDataBuilder with sectionExpandedStates and always cleared together with
     * it here.
     */
    private Set<String> sectionDefaultExpandedStates = new HashSet<>();
    /**
     * Work queued while mEvent is null; executePostActions runs it after the initial load.
     */
    private List<Runnable> mPostActions = new ArrayList<>();
    /**
     * First fully visible row per group id, stored when the user leaves a group and restored when
     * it is selected again.
     */
    private Map<String, Integer> mScrollPositions = new HashMap<>();

    /**
     * Keeps the bet builder badge and progress in step with the builder's picks, and opens the
     * limit dialog when the builder is full.
     */
    private final IBetslipObservable.Listener mBetBuilderListener = new IBetslipObservable.SimpleListener() {
        @Override
        public void onNumberChanged(IBetslipPicks betslip, int selections, int diff) {
            runViewAction(view -> {
                updateBetBuilderBadge(view);
                //show progress while there are picks, otherwise refresh the markets
                if (selections > 0) {
                    view.setBetBuilderProgressVisibility(true);
                } else {
                    view.setBetBuilderProgressVisibility(false);
                    // The rows are rebuilt before updateMarkets so the view is given the freshly
                    // built list.
                    updateMarketsWithMarketGroups(mEvent);
                    view.updateMarkets(mDataList, null, false);
                }
            });
        }

        @Override
        public void onBetslipUpdated() {
            super.onBetslipUpdated();
            // Rebuilds and repaints only while the bet builder group is selected; other groups are
            // left as they are.
            if (isBetBuilderMarketGroup()) {
                updateMarketsWithMarketGroups(mEvent);
                runViewUIAction(view -> {
                    updateBetBuilderBadge(view);
                    view.updateMarkets(mDataList, null, false);
                });
            }
        }

        @Override
        public void onAttemptToAddWithMaxSize() {
            super.onAttemptToAddWithMaxSize();
            runViewUIAction(view -> view.getNavigation().openBetBuilderMaxReachedDialog());
        }
    };

    /**
     * Rebuilds groups and rows after a partial login, because group contents are resolved through
     * the user data manager; a logout or expired session closes this event's video widget.
     */
    private final Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {
        @Override
        public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponse) {
            super.onFinishPartialLoginWithSuccess(mode, loginResponse);
            if (mEvent != null) {
                updateMarketsWithMarketGroups(mEvent);
                runViewUIAction(view -> {
                    updateMarketGroupsView(mEvent, view, false);
                    view.updateMarkets(mDataList, null, false);
                });
            }
        }

        @Override
        public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType error, Exception exception) {
            super.onFinishLoginWithError(mode, inputData, error, exception);
        }

        @Override
        public void onLogout() {
            super.onLogout();
            closeWidgetByType(AbsEventWidgetsPresenter.Type.VIDEO);
        }

        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            closeWidgetByType(AbsEventWidgetsPresenter.Type.VIDEO);
        }
    };

    /**
     * Favourite markets decide whether the "-10" group is added, so a change rebuilds the groups
     * and rows and animates the tab update.
     */
    private final IFavourites.Listener mFavouritesListener = new IFavourites.SimpleListener() {
        @Override
        public void onFavouriteMarketsChanged() {
            super.onFavouriteMarketsChanged();
            if (mEvent != null) {
                updateMarketsWithMarketGroups(mEvent);
                runViewUIAction(view -> {
                    updateMarketGroupsView(mEvent, view, true);
                    view.updateMarkets(mDataList, null, false);
                });
            }
        }
    };

    /**
     * Hides the bet builder progress when a request-your-bet response arrives, whatever its data.
     */
    private IRequestYourBetListener mRequestYourBetListener = (data, dataKey) -> runViewUIAction(view -> view.setBetBuilderProgressVisibility(false));

    /**
     * Field initializers run after the super constructor, so mClientContext must already be set by
     * SingleEventBasePagePresenter.
     */
    private final IBetBuilderModel mBetBuilder = mClientContext.getBetBuilder();

    /**
     * The event may be null here; the page counts as loaded only after onEventInitiallyLoaded.
     */
    public SingleEventPagePresenter(IClientContext context, String eventId, @Nullable Event event) {
        super(context, eventId, event);
    }

    /**
     * Returns the id of the first group after stepping past up to two leading groups. Example: for
     * ids [-10, -1, 5], the first test matches "-10" and moves to "-1", the second matches "-1"
     * and moves to "5", so "5" is returned. An empty list gives null.
     */
    private static String getDefaultMarketGroupId(List<MarketGroup> marketGroups) {
        if (marketGroups.isEmpty()) {
            return null;
        }
        // skip the "-1" and "-10" groups at the start of the list
        MarketGroup marketGroup = marketGroups.get(0);
        final boolean doHaveWAGMarketGroup = marketGroups.size() > 1 && marketGroup.getId().equals("-1") || marketGroup.getId().equals("-10");
        if (doHaveWAGMarketGroup) {
            marketGroup = marketGroups.get(1);
        }
        final boolean doHaveBBMarketGroup = marketGroups.size() > 2 && marketGroup.getId().equals("-1") || marketGroup.getId().equals("-10");
        if (doHaveBBMarketGroup) {
            marketGroup = marketGroups.get(2);
        }
        return marketGroup.getId();
    }

    @Override
    protected void onSelectedStateChanged(boolean isSelected) {
        super.onSelectedStateChanged(isSelected);
        if (!isSelected) {
            mBetBuilder.onSingleEventPageClosed();
        } else {
            if (isEventLoaded) {
                mBetBuilder.onSingleEventPageOpened(mEventId, isBetBuilderMarketGroup());
            }
        }
    }

    @Override
    protected void performSubscription() {
        if (isEventLoaded) {
            super.performSubscription();
        }
    }

    @Override
    BaseEventMessagesCallback createCallbackHandler() {
        return new EventMessagesCallback(this, getClass().getName());
    }

    @Override
    protected void onViewBound(@Nonnull ISingleEventPageView view) {
        super.onViewBound(view);
        subscribeBetslip();
        subscribeBetBuilder();
        mClientContext.getAuthorization().addListener(mAuthorizationListener);
        mClientContext.getVideoConfigManager().addVideoConfigListener(this);
        mClientContext.getUserDataManager().addSettingsListener(this);
        mClientContext.getUserDataManager().addFavoritesListener(mFavouritesListener);
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onStatisticSectionChanges(), false);
        // Registers with the event widget page only if navigation already has one; onPageAttached
        // covers a page that is attached later.
        performEventWidgetPageSubscription(true);
        view.setScoreboardLoadingViewVisibility(!isEventLoaded, mEvent);
        view.setBetBuilderProgressVisibility(false);
        view.setSwipeOffset(0, 0.0f);
        if (isEventLoaded) {
            updateEventData(view, true);
        } else {
            showEmptyView(view);
        }
    }

    private void subscribeBetslip() {
        mClientContext.getBetslip().addListener(mBetslipListener);
    }

    private void unSubscribeBetslip() {
        mClientContext.getBetslip().removeListener(mBetslipListener);
    }

    /**
     * Both bet builder listeners are added and removed as a pair in unSubscribeBetBuilder.
     */
    private void subscribeBetBuilder() {
        mBetBuilder.addListener(mBetBuilderListener);
        mBetBuilder.addRequestYourBetListener(mRequestYourBetListener);
    }

    private void unSubscribeBetBuilder() {
        mBetBuilder.removeListener(mBetBuilderListener);
        mBetBuilder.removeRequestYourBetListener(mRequestYourBetListener);
    }

    /**
     * Assumes the event has loaded, since mEvent is dereferenced directly.
     */
    public void onBetBuilderPressed(ISingleEventPageView view) {
        view.openBetBuilderGlobally(mEvent.getId());
    }

    /**
     * The badge shows only when the bet builder group is selected and the builder holds this
     * event. While getOddsData is null, the badge is flagged as loading and no trend is passed.
     */
    public void updateBetBuilderBadge(ISingleEventPageView view) {
        final boolean isShowBetBuilderBadge = isBetBuilderMarketGroup() && mBetBuilder.hasEvent(mEventId);
        if (isShowBetBuilderBadge) {
            view.showBetBuilderBadge();
            final String bestComboOddsString = oddsString(mBetBuilder, mBetBuilder.size());
            final String title = Formatter.formatBetBuilderPicksCount(mBetBuilder.size());
            view.updateBetBuilderBadge(mBetBuilder.getOddsData() == null, title, bestComboOddsString, mBetBuilder.getOddsData() == null ? null : mBetBuilder.getOddsData().trend());
        } else {
            view.hideBetBuilderBadge();
        }
    }

    @Override
    protected void onViewUnbound(ISingleEventPageView view) {
        super.onViewUnbound(view);
        unSubscribeBetslip();
        unSubscribeBetBuilder();
        mBetBuilder.onSingleEventPageClosed();
        mClientContext.getAuthorization().removeListener(mAuthorizationListener);
        mClientContext.getUserDataManager().removeSettingsListener(this);
        mClientContext.getUserDataManager().removeFavoritesListener(mFavouritesListener);
        mClientContext.getVideoConfigManager().removeVideoConfigListener(this);
        mClientContext.getAppConfigManager().removeConfigListener(this);
        performEventWidgetPageSubscription(false);
        mScrollPosition = view.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Runs through the view's navigation and does nothing when no event widget page exists.
     */
    private void performEventWidgetPageSubscription(boolean subscribe) {
        runViewAction(view -> {
            IEventWidgetsView eventWidgetsView = view.getNavigation().getEventWidgetPage();
            if (eventWidgetsView != null) {
                if (subscribe) {
                    eventWidgetsView.addEventChangeListener(SingleEventPagePresenter.this);
                } else {
                    eventWidgetsView.removeEventChangeListener(SingleEventPagePresenter.this);
                }
            }
        });
    }

    /**
     * Drops the event and its stored subscription, so the next bind shows the empty view.
     */
    void resetEvent() {
        mEvent = null;
        resetEventLoaded();
    }

    /**
     * Removes the event from storage only while it counts as loaded, so a second reset does not
     * remove it again.
     */
    void resetEventLoaded() {
        if (isEventLoaded) {
            mClientContext.getEventsStorage().removeSubscribedEvent(mEventId);
        }
        isEventLoaded = false;
    }

    @Nullable
    public AbsEventWidgetsPresenter.Type getManuallyOpenedWidgetType() {
        return mManuallyOpenedWidgetType;
    }

    public void clearManuallyOpenedWidgetType() {
        mManuallyOpenedWidgetType = null;
    }

    /**
     * Delegates with the bet builder group not forced.
     */
    public void onEventInitiallyLoaded(Event event) {
        onEventInitiallyLoaded(event, false);
    }

    /**
     * State and rows are built before the view action so it renders fresh data. Inside the action,
     * the bet builder is told the page opened before queued actions run, and those actions then
     * see the loaded event. Passing true selects the YOURBET group when the event has one.
     */
    public void onEventInitiallyLoaded(Event event, boolean isBetBuilderPostAction) {
        mEvent = event;
        isEventLoaded = true;
        updateMarketsWithMarketGroups(event, isBetBuilderPostAction);
        mClientContext.getEventsStorage().putSubscribedEvent(event);
        runViewLockedAction("onEventInitiallyLoaded_" + event.getId(), ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
            view.onEventInitiallyLoaded(event);
            view.setScoreboardLoadingViewVisibility(false, event);
            updateEventData(view, false);
            mBetBuilder.onSingleEventPageOpened(event.getId(), isBetBuilderMarketGroup());
            executePostActions();
        });
    }

    /**
     * Draws tabs, rows, the expand button, the event fields and notes. The statistics widget stays
     * visible only if the event has stats media and the user expanded it. A saved scroll position
     * is applied once.
     */
    private void updateEventData(@Nonnull ISingleEventPageView view, boolean animation) {
        updateMarketGroupsView(mEvent, view, animation);
        view.updateMarkets(mDataList, null, false);
        view.updateExpandCollapseButton(mAllMarketsExpanded);
        updateEventFields(mEventId, mEvent, view);
        if (mEvent != null && mEvent.findStatsMedia(mClientContext) != null) {
            view.updateStatisticsWidgetVisibility(mStatisticsExpanded);
        } else {
            view.updateStatisticsWidgetVisibility(false);
        }
        view.updateNotes((mEvent == null || mEvent.isRemoved()) ? null : mEvent.getNotes());
        if (mScrollPosition > 0) {
            view.scrollToPosition(mScrollPosition, 0);
            mScrollPosition = 0;
        }
    }

    /**
     * Blanks every section, with the footer listener detached and the bet builder badge hidden,
     * for use before the event loads.
     */
    public void showEmptyView(ISingleEventPageView view) {
        view.detachFooterListener();
        view.updateMarketGroups(mEventId, Collections.emptyList(), null, false);
        view.updateMarkets(Collections.emptyList(), null, true);
        updateEventFields(mEventId, null, view);
        view.updateStatisticsWidget(null);
        view.hideBetBuilderBadge();
        view.updateStatisticsWidgetVisibility(false);
    }

    /**
     * FT is shown for an event that was removed but not finished. The button panel is hidden when
     * there is no event or it is removed or finished. The empty page uses the bet builder style
     * only while that group is selected on a live event.
     */
    void updateEventFields(String eventId, @Nullable Event event, ISingleEventPageView view) {
        final boolean isEventRemoved = event != null && event.isRemoved();
        final boolean isEventFinished = event != null && event.isFinished();
        view.setFtVisibility(isEventRemoved && !isEventFinished);
        view.updateStatisticsWidget(event == null ? null : event.getStatisticWidgetsData(mClientContext, Event.StatisticType.SMALL));
        if (event == null || isEventRemoved || event.findStatsMedia(mClientContext) == null) {
            view.updateStatisticsWidgetVisibility(false);
        }
        if (event == null || isEventRemoved || isEventFinished) {
            view.setButtonsPanelVisibility(false);
        } else {
            view.setButtonsPanelVisibility(true);
            updatePanelButtons(event, view);
        }
        view.updateNotes((mEvent == null || mEvent.isRemoved()) ? null : mEvent.getNotes());
        ISingleEventPageView.EmptyPageType emptyPageType = isBetBuilderMarketGroup() && !isEventFinished && !isEventRemoved ? ISingleEventPageView.EmptyPageType.BET_BUILDER : ISingleEventPageView.EmptyPageType.DEFAULT;
        view.updateEmptyPageType(emptyPageType);
    }

    /**
     * Virtual sports lose the STATS, VISUALIZATION and VIDEO buttons; PINNING does not check this.
     */
    private boolean isPanelButtonsAvailable(String sportId) {
        return !Sports.isVirtualSport(sportId);
    }

    /**
     * Each button resolves to REMOVED, DEFAULT, SELECTED or DISABLED. Example for VIDEO: on a
     * non-virtual event with video and no video or web widget open, a network time of 900 against
     * a start time of 1000 gives DISABLED, and 1100 gives DEFAULT.
     */
    public void updatePanelButtons(@Nonnull Event event, @Nonnull ISingleEventPageView view) {
        IEventWidgetsView eventWidgetPage = view.getNavigation().getEventWidgetPage();
        view.updatePanelButton(ISingleEventPageView.PanelButtonType.STATS,
                isPanelButtonsAvailable(event.getSportId()) && event.findStatsMedia(mClientContext) != null
                        ? mStatisticsExpanded ? ISingleEventPageView.PanelButtonState.SELECTED
                        : ISingleEventPageView.PanelButtonState.DEFAULT : ISingleEventPageView.PanelButtonState.REMOVED);
        // PINNING is offered only when the feature flag is on and the event has current markets;
        // it is never SELECTED.
        view.updatePanelButton(ISingleEventPageView.PanelButtonType.PINNING,
                CoreConfig.getInstance().getConfig().getFeatureConfig().isPinningEnabled()
                        && !event.getCurrentMarkets().isEmpty() ? ISingleEventPageView.PanelButtonState.DEFAULT
                        : ISingleEventPageView.PanelButtonState.REMOVED);
        view.updatePanelButton(ISingleEventPageView.PanelButtonType.VISUALIZATION,
                isPanelButtonsAvailable(event.getSportId()) && event.isVisAvailable() ?
                        (SingleEventPresenter.isEventWidgetOpened(eventWidgetPage, event.getId(), AbsEventWidgetsPresenter.Type.VISUALIZATION)
                                ? ISingleEventPageView.PanelButtonState.SELECTED : ISingleEventPageView.PanelButtonState.DEFAULT)
                        : ISingleEventPageView.PanelButtonState.REMOVED);
        view.updatePanelButton(ISingleEventPageView.PanelButtonType.VIDEO,
                isPanelButtonsAvailable(event.getSportId()) && event.isVideoAvailable()
                        ? (!SingleEventPresenter.isEventWidgetOpened(eventWidgetPage, event.getId(), AbsEventWidgetsPresenter.Type.VIDEO) &&
                        !SingleEventPresenter.isEventWidgetOpened(eventWidgetPage, event.getId(), AbsEventWidgetsPresenter.Type.WEB_CONTENT)
                        ? (mClientContext.getNetworkTime().getTime() < event.getStartTime() ?
                        ISingleEventPageView.PanelButtonState.DISABLED : ISingleEventPageView.PanelButtonState.DEFAULT) :
                        ISingleEventPageView.PanelButtonState.SELECTED) : ISingleEventPageView.PanelButtonState.REMOVED);
    }

    /**
     * Sends an empty tab list when there are too few groups, no event, or too few markets, e.g. 5
     * groups but 8 markets. The badge is refreshed afterwards because it depends on the selected
     * group.
     */
    void updateMarketGroupsView(@Nullable Event event, ISingleEventPageView view, boolean isAnimationEnabled) {
        List<MarketGroup> list = getMarketGroups();
        if (list.size() < MIN_MARKETS_GROUPS_TO_SHOW || event == null || event.getMarketsCount() < MIN_MARKETS_TO_SHOW_MARKET_GROUPS) {
            list = Collections.emptyList();
        }
        view.updateMarketGroups(mEventId, list, mCurrentMarketGroupId, isAnimationEnabled);
        view.attachFooterListener(isBetBuilderMarketGroup());
        updateBetBuilderBadge(view);
    }

    /**
     * Passes the current bet builder state so a selected bet builder group stays selected through
     * the rebuild.
     */
    synchronized void updateMarketsWithMarketGroups(@Nullable Event event) {
        updateMarketsWithMarketGroups(event, isBetBuilderMarketGroup());
    }

    /**
     * On a null, marketless or removed event, clears rows, groups and count and leaves the
     * selected group id unchanged.
     */
    synchronized void updateMarketsWithMarketGroups(@Nullable Event event, boolean isBetBuilderMarketGroup) {
        if (event == null || event.getMarkets() == null || event.getMarkets().isEmpty()
                || event.isRemoved()) {
            //clear list of items if there is no event, it has no markets or it is removed
            mDataList = Collections.emptyList();
            mMarketGroups = Collections.emptyList();
            mMarketsCount = 0;
            return;
        }

        // Must run first because it can change mCurrentMarketGroupId, which the market lookup and
        // the builder below use.
        updateMarketGroups(event, isBetBuilderMarketGroup);

        List<Market> marketsForMarketGroup = MarketGroup.getMarketsForMarketGroup(mClientContext.getUserDataManager(), event, mCurrentMarketGroupId);

        mDataList = SingleEventDataBuilder.build(mClientContext, marketsForMarketGroup, event, sectionExpandedStates, sectionDefaultExpandedStates,
                mCurrentMarketGroupId, mExpandMarketsByDefault);

        // Locked headers are ignored. Mixed states give false, all expanded gives true, all
        // collapsed gives false, and no unlocked headers keeps the previous value.
        boolean expanded = false;
        boolean collapsed = false;
        for (ListItemData listItemData : mDataList) {
            if (listItemData.getType() == ListItemData.Type.SEV_MARKET_HEADER &&
                    !((SevMarketHeaderListData) listItemData).isLocked()) {
                if (((SevMarketHeaderListData) listItemData).isExpanded()) {
                    expanded = true;
                } else {
                    collapsed = true;
                }
            }
        }
        if (expanded && collapsed) {
            mAllMarketsExpanded = false;
        } else if (expanded) {
            mAllMarketsExpanded = true;
        } else if (collapsed) {
            mAllMarketsExpanded = false;
        }
    }

    /**
     * Recomputes the groups and settles the selected group in steps: default on crossing a
     * threshold, add "-10", fall back if the selection is gone, force "-1" when hidden, and prefer
     * YOURBET when asked.
     */
    private synchronized void updateMarketGroups(Event event, boolean isBetBuilderMarketGroup) {
        List<MarketGroup> currentMarketGroups = mMarketGroups;
        int currentMarketsCount = mMarketsCount;
        mMarketGroups = new ArrayList<>(event.getMarketGroups());
        mMarketsCount = event.getMarketsCount();
        MarketGroup.removeEmptyMarketGroups(mMarketGroups, event.getMarkets());

        // Detects the tabs becoming visible. Example: previously 2 groups, now 4 triggers a reset
        // to the default group; staying at 4 keeps the user's choice.
        final boolean manyMarketsGroups = currentMarketGroups != null && currentMarketGroups.size() < MIN_MARKETS_GROUPS_TO_SHOW &&
                mMarketGroups.size() >= MIN_MARKETS_GROUPS_TO_SHOW;
        final boolean manyMarketsAvailable = currentMarketsCount < MIN_MARKETS_TO_SHOW_MARKET_GROUPS &&
                mMarketsCount >= MIN_MARKETS_TO_SHOW_MARKET_GROUPS;
        if (manyMarketsGroups || manyMarketsAvailable) {
            mCurrentMarketGroupId = getDefaultMarketGroupId(mMarketGroups);
        }

        // Adds "-10" at the front once, when favourite current markets belong to at least two
        // different group id lists. Example: favourites in groups [1] and [2] add it, while all
        // favourites in [1] do not.
        if (mMarketGroups.size() >= MIN_MARKETS_GROUP_TO_ADD_PINNED_GROUP) {
            final IFavourites favourites = mClientContext.getUserDataManager().getFavourites();
            Market lastFavouriteMarket = null;
            for (Market market : event.getCurrentMarkets()) {
                if (favourites.isFavouriteMarket(market.getType(), event.getSportId())) {
                    if (lastFavouriteMarket != null && !market.getMarketGroupIds().equals(lastFavouriteMarket.getMarketGroupIds())) {
                        mMarketGroups.add(0, new MarketGroup("-10"));
                        break;
                    }
                    lastFavouriteMarket = market;
                }
            }
        }
        // A selection that no longer matches any group falls back to the default, as does a null
        // selection.
        if (mCurrentMarketGroupId != null) {
            boolean flag = false;
            for (MarketGroup group : mMarketGroups) {
                if (group.getId().equals(mCurrentMarketGroupId)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                mCurrentMarketGroupId = getDefaultMarketGroupId(mMarketGroups);
            }
        } else {
            mCurrentMarketGroupId = getDefaultMarketGroupId(mMarketGroups);

        }
        boolean oldFlagExpand = mExpandMarketsByDefault;
        // Uses the group count after any "-10" insertion, but the raw market count from the event.
        mExpandMarketsByDefault = isNeedToHideMarketGroups(mMarketGroups.size(), event.getMarketsCount());
        // Together these conditions set "-1" whenever either threshold fails, e.g. 2 groups or 10
        // markets.
        if ((!"-1".equals(mCurrentMarketGroupId) && mMarketGroups.size() < MIN_MARKETS_GROUPS_TO_SHOW)
                || event.getMarketsCount() < MIN_MARKETS_TO_SHOW_MARKET_GROUPS) {
            mCurrentMarketGroupId = "-1";
        }
        // The YOURBET group wins over every earlier choice when requested and present.
        if (isBetBuilderMarketGroup) {
            MarketGroup betBuilderGroup = getBetBuilderMarketGroup(mMarketGroups);
            if (betBuilderGroup != null) {
                mCurrentMarketGroupId = betBuilderGroup.getId();
            }
        }
        // When the default-expand rule flips, stored states made under the old rule are dropped so
        // the builder starts from nothing.
        if (oldFlagExpand != mExpandMarketsByDefault) {
            sectionExpandedStates.clear();
            sectionDefaultExpandedStates.clear();
            mScrollPositions.clear();
        }
    }

    /**
     * First group of type YOURBET, or null.
     */
    @Nullable
    private MarketGroup getBetBuilderMarketGroup(List<MarketGroup> marketGroups) {
        return CollectionUtils.findItem(marketGroups, input -> input.getType() == MarketGroup.Type.YOURBET);
    }

    /**
     * Copies under the presenter lock so callers can iterate without holding it.
     */
    private synchronized List<MarketGroup> getMarketGroups() {
        return new ArrayList<>(mMarketGroups);
    }

    @Override
    public void onPageAttached(final ISportsbookNavigation navigation, final ISportsbookNavigationPage page) {
        switch (page.getType()) {
            case EVENT_WIDGETS:
                page.addLayoutReadyListener(() -> {
                    IEventWidgetsView eventWidgetsView = (IEventWidgetsView) page;
                    eventWidgetsView.addEventChangeListener(SingleEventPagePresenter.this);
                });
                navigation.postUIThread(() -> runViewAction(view -> {
                    if (mEvent != null) {
                        updatePanelButtons(mEvent, view);
                    }
                }));
                break;
            case BET_BUILDER_CHANGE_SELECTION:
                mBetBuilder.onChangeSelectionPageOpened();
                break;
        }
    }

    @Override
    public void onEventWidgetClosed() {
        if (mEvent != null) {
            runViewAction(view -> updatePanelButtons(mEvent, view));
        }
    }

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        if ((mEvent != null && oldSettings == null)
                || (oldSettings != null && oldSettings.getOddsFormat() != newSettings.getOddsFormat())) {
            updateMarketsWithMarketGroups(mEvent);
            runViewUIAction(view -> view.updateMarkets(mDataList, null, true));
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {
    }

    @Override
    public void onEventWidgetTypeChanged(String previousTag, AbsEventWidgetsPresenter.Type previousType, AbsEventWidgetsPresenter.Type currentType) {
        if (mEvent != null && mEvent.getId().equals(previousTag)) {
            mManuallyOpenedWidgetType = currentType;
            runViewAction(view -> updatePanelButtons(mEvent, view));
        }
    }

    @Override
    public void onEventWidgetChanged(String previousTag, String eventId) {
        if (mEvent != null) {
            runViewAction(view -> updatePanelButtons(mEvent, view));
        }
    }

    void resetPageState() {

    }

    /**
     * Calls made before the event loads are queued and replayed by executePostActions.
     */
    public void switchToBetBuilder(String[] ids, @Nullable String oddsStr) {
        if (mEvent != null) {
            openBetBuilderWithSelections(ids, oddsStr);
        } else {
            mPostActions.add(() -> openBetBuilderWithSelections(ids, oddsStr));
        }
    }

    /**
     * Does nothing if the event has no YOURBET group. Otherwise it selects that group, replaces
     * the picks, and sets the combo stake. Example: "abc" fails to parse and keeps INVALID_STAKE,
     * and "0.5" against a minimum of 1 is not above it, so the settings default stake is used. The
     * builder is opened only if the id count is within maxNumber.
     */
    private void openBetBuilderWithSelections(String[] ids, String oddsStr) {
        MarketGroup betBuilderMarketGroup = mEvent.findMarketGroup(input -> input.getType() == MarketGroup.Type.YOURBET);
        if (betBuilderMarketGroup != null) {
            if (!isBetBuilderMarketGroup()) {
                onMarketGroupChecked(betBuilderMarketGroup.getId());
            }
            if (ids != null) {
                addSelectionsToBetBuilder(ids);
                BigDecimal stakeParsed = Constants.INVALID_STAKE;
                if (oddsStr != null) {
                    try {
                        stakeParsed = new BigDecimal(oddsStr);
                    } catch (NumberFormatException e) {
                        //NaN
                    }
                }
                if (stakeParsed.compareTo(mBetBuilder.stakeMinimalSingle()) <= 0) {
                    stakeParsed = mClientContext.getUserDataManager().getSettings().getDefaultStake();
                }
                mBetBuilder.setStakeCombo(new Stake(stakeParsed, false));
            }
            if (ids == null || ids.length <= mBetBuilder.maxNumber()) {
                runViewAction(view -> view.openBetBuilderGlobally(getEvent().getId()));
            }
        }
    }

    /**
     * Clears the builder, then walks markets and their selections and adds each matching id. An id
     * leaves the list only when the add succeeds, and the walk stops once every id is matched; ids
     * that match nothing are ignored.
     */
    private void addSelectionsToBetBuilder(String[] ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        List<String> idsList = new ArrayList<>(Arrays.asList(ids));
        mBetBuilder.clear();
        for (Market market : mEvent.getMarkets()) {
            if (idsList.size() == 0) {
                break;
            }
            for (Selection selection : market.getSelections()) {
                if (idsList.size() == 0) {
                    break;
                }
                Iterator<String> iterator = idsList.iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    if (selection.getId().equals(id)) {
                        if (mBetBuilder.add(mEvent, market, selection, id)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * When only a selection id is given, the market holding it is found and used. That market is
     * marked expanded in the target group before the group is selected. Nothing happens if the
     * group is missing, and the work is queued if the event has not loaded.
     */
    public void switchToMarketGroup(String selectMarketGroupId, @Nullable String selectMarketId,
                                    @Nullable String selectSelectionIdInMarket) {
        Runnable runnable = () -> {
            String toggledMarketId = selectMarketId;
            if (mEvent != null) {
                MarketGroup marketGroup = mEvent.findMarketGroup(input -> input.getId().equals(selectMarketGroupId));
                if (marketGroup != null) {
                    if (toggledMarketId == null && selectSelectionIdInMarket != null) {
                        List<Market> currentMarkets = mEvent.getMarkets();
                        if (currentMarkets != null) {
                            for (Market market : currentMarkets) {
                                Selection existing = CollectionUtils.findItem(market.getSelectionsList(), input -> {
                                    return input.getId().equals(selectSelectionIdInMarket);
                                });
                                if (existing != null) {
                                    toggledMarketId = market.getId();
                                    break;
                                }
                            }
                        }
                    }

                    // Locks the presenter like the other writers of sectionExpandedStates.
                    synchronized (SingleEventPagePresenter.this) {
                        Set<String> expandedMarkets = CollectionUtils.computeIfAbsent(sectionExpandedStates, selectMarketGroupId,
                                s -> new HashSet<>());
                        expandedMarkets.add(toggledMarketId);
                    }
                    selectMarketGroup(marketGroup.getId(), toggledMarketId);
                }
            }
        };
        if (mEvent == null) {
            mPostActions.add(runnable);
        } else {
            runnable.run();
        }
    }

    public Event getEvent() {
        return mEvent;
    }

    /**
     * Falls back to the COMMENTARY tab when the view has no selected widget data.
     */
    public void onMoreClicked(ISingleEventPageView view) {
        FootballStatisticTabs footballStatisticTabs = view.getSelectedWidgetData() == null ?
                FootballStatisticTabs.COMMENTARY : view.getSelectedWidgetData().tab;
        view.getNavigation().openFootballStatistic(mEvent, footballStatisticTabs, PageType.SINGLE_EVENT);
    }

    /**
     * Flips the header first, then records its id under the current group, so the rebuild keeps
     * the new state. The view scrolls to the market only when it was expanded.
     */
    public void onExpandIconClicked(SevMarketHeaderListData item) {
        item.setExpanded(!item.isExpanded());
        synchronized (this) {
            Set<String> expandedMarkets = CollectionUtils.computeIfAbsent(sectionExpandedStates, mCurrentMarketGroupId, s -> new HashSet<>());
            if (item.isExpanded()) {
                expandedMarkets.add(item.getId());
            } else {
                expandedMarkets.remove(item.getId());
            }
        }
        updateMarketsWithMarketGroups(mEvent);
        runViewAction(view -> {
            view.updateMarkets(mDataList, null, true);
            view.updateExpandCollapseButton(mAllMarketsExpanded);
            if (item.isExpanded() && item.getMarket() != null) {
                view.smoothScrollToExpandedMarket(item.getMarket().getId());
            }
        });
    }

    /**
     * Applies the state to every market of the current group. The rebuild then recomputes
     * mAllMarketsExpanded, and marketId is passed to updateMarkets.
     */
    public void onExpandCollapseAllClicked(boolean expanded, String marketId) {
        synchronized (this) {
            Set<String> expandedMarkets = CollectionUtils.computeIfAbsent(sectionExpandedStates, mCurrentMarketGroupId, s -> new HashSet<>());
            for (Market market : MarketGroup.getMarketsForMarketGroup(mClientContext.getUserDataManager(), mEvent, mCurrentMarketGroupId)) {
                if (expanded) {
                    expandedMarkets.add(market.getId());
                } else {
                    expandedMarkets.remove(market.getId());
                }
            }
        }
        updateMarketsWithMarketGroups(mEvent);
        runViewAction(view -> {
            view.updateMarkets(mDataList, marketId, true);
            view.updateExpandCollapseButton(mAllMarketsExpanded);
        });
    }

    /**
     * Every button press ends with a full recompute of the panel buttons.
     */
    public void onPanelButtonClicked(ISingleEventPageView.PanelButtonType buttonType) {
        switch (buttonType) {
            case STATS:
                toggleStatsButton();
                break;
            case PINNING:
                onPinMarketsClicked();
                break;
            case VISUALIZATION:
                onVisualizationButtonClicked();
                break;
            case VIDEO:
                onVideoButtonClicked();
                break;
        }
        runViewAction(view -> updatePanelButtons(mEvent, view));
    }

    private void toggleStatsButton() {
        mStatisticsExpanded = !mStatisticsExpanded;
        runViewAction(view -> view.updateStatisticsWidgetVisibility(mStatisticsExpanded));
    }

    /**
     * The tracking category comes from the first category with both a country code and a name,
     * joined as "code - name". Without a partial login, the login page is opened with post-login
     * data naming the pinning page. That data carries the event, group, sport and Gson-serialized
     * tracking data.
     */
    private void onPinMarketsClicked() {
        String category = null;
        for (Category cat : mEvent.getCategories()) {
            if (!Strings.isNullOrEmpty(cat.getCountryCode()) && !Strings.isNullOrEmpty(cat.getName())) {
                category = cat.getCountryCode() + " - " + cat.getName();
                break;
            }
        }
        final SingleEventTrackingData trackingData = new SingleEventTrackingData(mEvent.inPlay(), category, mEvent.getName(), -1);
        runViewAction(view -> {
            final String marketGroupId = mCurrentMarketGroupId;
            if (mClientContext.getAuthorization().isAuthorizedPartially()) {
                view.getNavigation().openMarketsPinningPage(mEventId, mEvent.getSportId(), marketGroupId, trackingData);
            } else {
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("eventId", mEventId);
                dataMap.put("market_group_id", marketGroupId);
                dataMap.put("sportID", mEvent.getSportId());
                // The tracking data is serialized to JSON because the post-login map only holds
                // strings.
                dataMap.put("tracker_data_key", new Gson().toJson(trackingData));
                view.getNavigation().openLogin(new PostLoginData[]{new PostLoginData(PageType.MARKETS_PINNING, dataMap)});
            }
        });
    }

    /**
     * Acts as a toggle: an open visualization for this event is hidden; otherwise statistics are
     * collapsed and the widget is opened.
     */
    private void onVisualizationButtonClicked() {
        runViewAction(view -> {
            IEventWidgetsView eventWidgetsView = view.getNavigation().getEventWidgetPage();
            if (SingleEventPresenter.isEventWidgetOpened(eventWidgetsView, mEventId, AbsEventWidgetsPresenter.Type.VISUALIZATION)) {
                eventWidgetsView.hideWidgetView(EventWidgetsPresenter.UIElement.SEV);
            } else {
                if (mStatisticsExpanded) {
                    toggleStatsButton();
                }
                mManuallyOpenedWidgetType = AbsEventWidgetsPresenter.Type.VISUALIZATION;
                view.getNavigation().openEventWidgetsView(mEvent, AbsEventWidgetsPresenter.Type.VISUALIZATION,
                        EventWidgetsPresenter.UIElement.SEV, true, PageType.SINGLE_EVENT);
            }
        });
    }

    /**
     * Same toggle as visualization, but the widget type comes from the event's video content type,
     * which is also recorded as manually opened.
     */
    private void onVideoButtonClicked() {
        runViewAction(view -> {
            IEventWidgetsView eventWidgetsView = view.getNavigation().getEventWidgetPage();
            if (SingleEventPresenter.isEventWidgetOpened(eventWidgetsView, mEventId, AbsEventWidgetsPresenter.Type.VIDEO)) {
                eventWidgetsView.hideWidgetView(EventWidgetsPresenter.UIElement.SEV);
            } else {
                if (mStatisticsExpanded) {
                    toggleStatsButton();
                }
                AbsEventWidgetsPresenter.Type type = mEvent.getVideoContentType();
                mManuallyOpenedWidgetType = type;
                view.getNavigation().openEventWidgetsView(mEvent, type, EventWidgetsPresenter.UIElement.SEV,
                        true, PageType.SINGLE_EVENT);
            }
        });
    }

    /**
     * Hides the widget only if it is open for this event with the given type.
     */
    private void closeWidgetByType(final AbsEventWidgetsPresenter.Type type) {
        runViewUIAction(view -> {
            IEventWidgetsView eventWidgetsView = view.getNavigation().getEventWidgetPage();
            if (SingleEventPresenter.isEventWidgetOpened(eventWidgetsView, mEventId, type)) {
                eventWidgetsView.hideWidgetView(EventWidgetsPresenter.UIElement.SEV);
            }
        });
    }

    /**
     * Picks go to the bet builder while its group is selected and to the betslip otherwise; only
     * the clicked row is refreshed.
     */
    public void onSelectionItemClicked(SevGridSelectionCell listItem, int listAdapterPosition) {
        if (listItem.getSelection() != null && mEvent != null) {
            runViewAction(view -> {
                if (isBetBuilderMarketGroup()) {
                    mBetBuilder.toggleSelection(mEvent, listItem.getMarket(), listItem.getSelection());
                } else {
                    mClientContext.getBetslip().toggleSelection(mEvent, listItem.getMarket(), listItem.getSelection(), BetSource.SEV);
                }
                view.updateMarketsRecyclerItem(listAdapterPosition);
            });
        }
    }

    /**
     * False while no event is loaded.
     */
    public boolean isBetBuilderMarketGroup() {
        return mEvent != null && SingleEventDataBuilder.isBetBuilderMarketGroup(mEvent, mCurrentMarketGroupId);
    }

    /**
     * The new group's saved position is read before the view action, and the old group's position
     * is stored inside it. Tracking runs after the view work is posted.
     */
    private void selectMarketGroup(String newMarketGroupId, @Nullable String selectMarketId) {
        final String currentMarketGroupId = mCurrentMarketGroupId;
        mCurrentMarketGroupId = newMarketGroupId;
        updateMarketsWithMarketGroups(mEvent);
        Integer scrollPosition = mScrollPositions.get(mCurrentMarketGroupId);
        runViewAction(view -> {
            updateMarketGroupsView(mEvent, view, false);
            view.updateMarkets(mDataList, selectMarketId, true);
            view.updateExpandCollapseButton(mAllMarketsExpanded);
            mScrollPositions.put(currentMarketGroupId, view.findFirstCompletelyVisibleItemPosition());
            view.scrollToPosition(scrollPosition == null ? 0 : scrollPosition, 0);
            mBetBuilder.onMarketGroupChanged(mEventId, isBetBuilderMarketGroup());
            ISingleEventPageView.EmptyPageType emptyPageType = isBetBuilderMarketGroup() ? ISingleEventPageView.EmptyPageType.BET_BUILDER
                    : ISingleEventPageView.EmptyPageType.DEFAULT;
            view.updateEmptyPageType(emptyPageType);
        });
        TrackDispatcher.IMPL.onSEVMarketGroupClick(mEvent, getMarketGroups(), mCurrentMarketGroupId);
    }

    public void onMarketGroupChecked(String marketGroupId) {
        selectMarketGroup(marketGroupId, null);
    }

    /**
     * Example: 4 groups with 10 markets returns true because the market count is below 11.
     */
    private static boolean isNeedToHideMarketGroups(int marketGroupCount, int marketCount) {
        return marketGroupCount < MIN_MARKETS_GROUPS_TO_SHOW || marketCount < MIN_MARKETS_TO_SHOW_MARKET_GROUPS;
    }

    public void onRegulatoryLinkClicked(final String url) {
        runViewAction(view -> {
            view.getNavigation().openExternalBrowser(url);
        });
    }

    /**
     * Runs the queued actions in the order they were added, then empties the queue.
     */
    void executePostActions() {
        for (Runnable runnable : mPostActions) {
            runnable.run();
        }
        mPostActions.clear();
    }

    /**
     * A video config change can change video availability, so the panel buttons are recomputed.
     */
    @Override
    public void onVideoConfigUpdate(HashMap<String, VideoConfigData> newConfig) {
        if (mEvent != null) {
            runViewUIAction(view -> updatePanelButtons(mEvent, view));
        }
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig) {
        runViewUIAction(view -> {
            if (mEvent != null) {
                updatePanelButtons(mEvent, view);
                if (!newConfig.features.statisticsSection.sportsList.contains(mEvent.getSportId())) {
                    view.updateStatisticsWidgetVisibility(false);
                }
            }
        });
    }

    /**
     * An inner class, so its handlers assign the outer mEvent and rebuild the outer rows.
     */
    private class EventMessagesCallback extends BaseEventMessagesCallback<SingleEventPagePresenter> {

        EventMessagesCallback(SingleEventPagePresenter presenter, String name) {
            super(presenter, name);
        }

        @Override
        protected void handleScoreboardMessage(IMessageHandler.Operation operation, Scoreboard scoreboard, Event event) {
            if (operation == IMessageHandler.Operation.REMOVE) {
                return;
            }
            super.handleScoreboardMessage(operation, scoreboard, event);
            mEvent = event;
            runViewLockedAction("onScoreboardUpdated_" + event, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                if (event.isFinished() != scoreboard.isFinished()) {
                    updateMarketsWithMarketGroups(event);
                    updateMarketGroupsView(event, view, false);
                    view.updateMarkets(mDataList, null, false);
                    view.updateExpandCollapseButton(mAllMarketsExpanded);
                }
            });
        }

        @Override
        protected synchronized void handleMarketMessage(IMessageHandler.MessageType messageType, IMessageHandler.Operation operation,
                                                        List<Market> updatedMarkets, Event event) {
            super.handleMarketMessage(messageType, operation, updatedMarkets, event);
            synchronized (SingleEventPagePresenter.this) {
                handleExpandedStatesForMarketsMessage(operation, updatedMarkets);
                updateMarketsWithMarketGroups(event);
            }
            runViewLockedAction("onMarketsUpdated_" + mEventId + "_" + System.nanoTime(), ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                view.setScoreboardLoadingViewVisibility(false, event);
                view.updateMarkets(mDataList, null, false);
                view.updateExpandCollapseButton(mAllMarketsExpanded);
                updateMarketGroupsView(event, view, false);
            });
        }

        /**
         * On ADD, each new market is marked expanded in each of its groups that already has stored
         * state, if the groups are hidden or that group is not collapsed by default. On REMOVE, an
         * empty list wipes all state; otherwise the removed ids are dropped from every group.
         */
        private void handleExpandedStatesForMarketsMessage(IMessageHandler.Operation operation, List<Market> updatedMarkets) {
            switch (operation) {
                case ADD:
                    for (Market market : updatedMarkets) {
                        Set<String> currentGroups = sectionExpandedStates.keySet();
                        boolean isNeedToCollapseAll = isNeedToHideMarketGroups(mEvent.getMarketGroups().size(), mEvent.getMarketsCount());
                        for (String id : market.getMarketGroupIds()) {
                            boolean collapseAllMarketsByDefault = MarketGroup.isMarketsCollapsedByDefault(id);
                            if (currentGroups.contains(id) && (isNeedToCollapseAll || !collapseAllMarketsByDefault)) {
                                Set<String> expandedMarkets = sectionExpandedStates.get(id);
                                expandedMarkets.add(market.getId());
                            }
                        }
                    }
                    break;
                case REMOVE:
                    if (updatedMarkets.isEmpty()) {
                        sectionExpandedStates.clear();
                        sectionDefaultExpandedStates.clear();
                        mScrollPositions.clear();
                    } else {
                        for (Market market : updatedMarkets) {
                            for (String id : sectionExpandedStates.keySet()) {
                                Set<String> expandedMarkets = sectionExpandedStates.get(id);
                                expandedMarkets.remove(market.getId());
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        protected void handleEventMessage(IMessageHandler.Operation operation, Event updatedEvent, Event event) {
            super.handleEventMessage(operation, updatedEvent, event);
            mEvent = event;
            updateMarketsWithMarketGroups(event);
            runViewLockedAction("onEventUpdated_" + mEventId, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                updateEventFields(mEventId, mEvent, view);
                updateMarketGroupsView(mEvent, view, false);
                view.setScoreboardLoadingViewVisibility(false, mEvent);
                view.updateMarkets(mDataList, null, false);
                view.updateExpandCollapseButton(mAllMarketsExpanded);
            });
        }
    }

}
