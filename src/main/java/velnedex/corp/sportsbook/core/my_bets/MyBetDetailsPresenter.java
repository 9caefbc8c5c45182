/*
 * Drives the detail screen for one bet. On binding it shows any cached copy of the bet at once,
 * then schedules a repeating background fetch whose results replace the held bet, go back into the
 * cache and redraw the screen. The held bet in mBetData is shared by the fetch callback, the
 * cash-out listener callbacks, the settings listener and the view-more toggle, and each redraw
 * rebuilds the whole list from it. The listener, the cash-out subscription and the periodic task
 * are set up on bind and must be released on unbind; cash-out updates are subscribed while the
 * held bet is open.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.DataDescription;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.PageDescription;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.MyBetsCallbacksHandler;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.data.CashOutListItemData;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MyBetDetailItemData;
import velnedex.corp.sportsbook.core.data.MyBetDetailSystemTableItemData;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;
import velnedex.corp.sportsbook.core.data.MyBetDetailsSettledLegsData;
import velnedex.corp.sportsbook.core.data.MyBetItemData;
import velnedex.corp.sportsbook.core.data.MyBetRaceParticipantData;
import velnedex.corp.sportsbook.core.data.MyBetSystemRowItemData;
import velnedex.corp.sportsbook.core.data.MyBetsViewMoreListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class MyBetDetailsPresenter extends BasePresenter<IMyBetDetailsView> implements AbstractBackgroundTask.Listener<MyBetData>, MyBetsDataManager.CashoutChangesListener, UserDataManager.SettingsListener {

    /**
     * Argument key for the betslip id. It is read when the view binds and compared again in
     * onCashoutProcessEnded.
     */
    public static final String PARAM_BETSLIP_ID = "param_betslip_id";

    /**
     * Number of race result rows shown while collapsed; a longer list also gets a view-more item.
     */
    private static final int RACE_RESULT_COLLAPSED_COUNT = 6;


    private MyBetsCallbacksHandler mCallbacksHandler;
    private EventsDataUpdatePresenter mEventsUpdatePresenter;
    /**
     * Latest known bet. It is null until the cache or the first fetch provides one, and every
     * redraw reads it.
     */
    private MyBetData mBetData;
    /**
     * Kept so that stopUpdates can detach the presenter and stop this same task by its id.
     */
    private AbstractBackgroundTask<MyBetData> mUpdateTask;
    /**
     * When true, race results are shown past the collapsed count; the single flag applies to every
     * selection.
     */
    private boolean mRaceResultsExpanded;

    public MyBetDetailsPresenter(IClientContext clientContext) {
        super(clientContext);
        mCallbacksHandler = new MyBetsCallbacksHandler(clientContext);
        mEventsUpdatePresenter = new EventsDataUpdatePresenter(mClientContext, "MyBetDetails");
    }

    @Override
    protected void onViewBound(@Nonnull IMyBetDetailsView view) {
        super.onViewBound(view);
        mCallbacksHandler.bindView(view);
        mEventsUpdatePresenter.bindView(view);
        mClientContext.getUserDataManager().addSettingsListener(this);

        String betSlipId = view.getArgument(PARAM_BETSLIP_ID);

        // A cache hit lets the screen render before the network answers, and it starts timing the
        // HANDLE phase.
        mBetData = mClientContext.getRamCache().getMyBet(betSlipId);
        if (mBetData != null) {
            getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
            updateUI(view, mBetData, UpdateAnimation.NONE);
            subscribeUpdates(mBetData);
            // Cash-out applies only to open bets. onViewUnbound unsubscribes under the same open
            // check.
            if (mBetData.getSettlementStatus() == MyBetSettlementStatus.OPEN) {
                mClientContext.getMyBetsDataManager().getCashoutHandler().checkState(mBetData);
                subscribeForCashout();
            }
        }

        // Scheduled even on a cache miss; the zero initial delay makes the first fetch fill the
        // screen.
        startUpdates(betSlipId);
    }

    @Override
    protected void onViewUnbound(IMyBetDetailsView view) {
        super.onViewUnbound(view);
        mCallbacksHandler.unbindView();
        mEventsUpdatePresenter.unbindView();
        mClientContext.getUserDataManager().removeSettingsListener(this);

        // Uses the current mBetData status, which updateCashoutSubscription keeps in step with the
        // subscription as the status changes.
        if (mBetData != null && mBetData.getSettlementStatus() == MyBetSettlementStatus.OPEN){
            unsubscribeForCashout();
        }
        stopUpdates();
    }

    /**
     * The anonymous task captures the betslip id, so every run refetches the same bet.
     */
    private void startUpdates(final String betlsipId) {
        mUpdateTask = new AbstractBackgroundTask<MyBetData>(mClientContext) {
            @Override
            protected MyBetData requestData() throws Exception {
                return mClientContext.getGateway().getMyBet(betlsipId, getTrackPerformanceData());
            }
        }.setListener(this);
        mClientContext.getPeriodicTasks().schedule(mUpdateTask, 0, PeriodicTasks.UPDATE_MY_BETS_INTERVAL);
    }

    private void stopUpdates() {
        // Clears the listener before stopping, so the task's results no longer reach this
        // presenter.
        if (mUpdateTask != null) {
            mUpdateTask.setListener(null);
            mClientContext.getPeriodicTasks().stop(mUpdateTask.getId());
        }
    }

    /**
     * Hands the bet's events to the events update presenter, keyed by id, so a repeated id keeps
     * the last event. The markets map is passed empty.
     */
    private void subscribeUpdates(MyBetData betData) {
        Map<String, Event> events = new HashMap<>();
        HashMap<String, List<Market>> marketsForEventIds = new HashMap<>();

        CollectionUtils.iterate(betData.getEvents(), event -> {
            events.put(event.getId(), event);
        });

        mEventsUpdatePresenter.updateData(events.values(), marketsForEventIds);
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MyBetData result) {
        // While a cash-out for this betslip is being processed, the fresh result goes to the
        // cash-out handler instead and nothing else here runs.
        if (mClientContext.getMyBetsDataManager().getCashoutHandler().hasProcessingData(result.getBetslipId())){
            mClientContext.getMyBetsDataManager().getCashoutHandler().putNewProcessingData(result);
            return;
        }
        // Must run before mBetData is replaced, because it compares the old status with the new
        // one.
        updateCashoutSubscription(result);
        // On the first fetch there is no earlier bet, so merging is skipped.
        if (mBetData != null) {
            result.mergeEvents(mClientContext, mBetData);
        }
        mBetData = result;

        if (mBetData.getSettlementStatus() == MyBetSettlementStatus.OPEN){
            mClientContext.getMyBetsDataManager().getCashoutHandler().checkState(mBetData);
        }

        // Refreshing the cache lets a later bind show this version first.
        mClientContext.getRamCache().putMyBet(mBetData);
        subscribeUpdates(mBetData);
        runViewLockedAction("MyBetDetails.Update", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
            updateUI(view, mBetData, UpdateAnimation.NONE);
        });
    }

    @Override
    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
        // noop;
    }

    /**
     * Old status open and new not open unsubscribes. Old bet missing or not open, with the new one
     * open, subscribes. Every other case leaves the subscription unchanged; for example, open to
     * settled unsubscribes once.
     */
    private void updateCashoutSubscription(@Nonnull MyBetData newBetData){
        if (mBetData != null && mBetData.getSettlementStatus() == MyBetSettlementStatus.OPEN){
            if (newBetData.getSettlementStatus() != MyBetSettlementStatus.OPEN){
                unsubscribeForCashout();
            }
        } else {
            if (newBetData.getSettlementStatus() == MyBetSettlementStatus.OPEN){
                subscribeForCashout();
            }
        }
    }



    /**
     * Rebuilds the title, the summary header and the full list each time. It also sends the
     * open-details tracking event on every redraw, including the periodic ones.
     */
    private void updateUI(IMyBetDetailsView view, MyBetData betData, UpdateAnimation updateAnimation) {
        view.updateTitle(betData.generateTitle(mClientContext));
        view.updateSummaryHeader(betData, MyBetDetailsSummaryRowData.build(betData, mClientContext));

        List<ListItemData> items = new ArrayList<>();
        fillItems(betData, items);

        view.showListItems(items, updateAnimation);

        TrackDispatcher.IMPL.onOpenMyBetDetails(getTrackPerformanceData(), betData.getBetslipId());
    }

    /**
     * Items are added in this order: cash-out row, settled-legs count, selection rows, info rows
     * and then the system table.
     */
    private void fillItems(MyBetData betData, List<ListItemData> items) {
        // Main data
        if (betData.cashOutAvailable()) {
            // The cash-out row needs availability both on the bet and in the bets data manager.
            if (mClientContext.getMyBetsDataManager().isCashOutAvailable()) {
                items.add(new CashOutListItemData(new MyBetItemData(betData, false, true)));
            }
        }
        // For example, an open five-leg multiple with two settled legs adds a row built from 2 and
        // 5. Singles never get this row.
        if (betData.getSettlementStatus() == MyBetSettlementStatus.OPEN && betData.getBetType() != MyBetType.SINGLE){
            int settledCount = betData.countSettledSelections();
            if (settledCount > 0) {
                items.add(new MyBetDetailsSettledLegsData(settledCount, betData.getSelections().size()));
            }
        }
        fillSelectionItems(betData, items);

        //Info items
        if (betData.getFreeBetAmount().compareTo(BigDecimal.ZERO) != 0) {
            items.add(new MyBetDetailsInfoData(MyBetDetailsInfoData.InfoType.FREE_BET));
        }
        if (betData.hasBOG()) {
            items.add(new MyBetDetailsInfoData(MyBetDetailsInfoData.InfoType.BOG));
        }
        if (betData.hasRule4Deduction()) {
            items.add(new MyBetDetailsInfoData(MyBetDetailsInfoData.InfoType.RULE_4_DEDUCTION));
        }
        if (betData.hasDeadHeat()) {
            items.add(new MyBetDetailsInfoData(MyBetDetailsInfoData.InfoType.DEAD_HEAT));
        }

        if (betData.getBetType() == MyBetType.SYSTEM) {
            items.add(new MyBetDetailSystemTableItemData(mClientContext, betData));
        }
    }

    /**
     * A race-cast bet gets one detail row and the race results of its first selection only. A
     * YOURBET gets one detail row plus a row per selection, with the first flagged. Any other bet
     * gets a detail row for each selection, each followed by its race results.
     */
    private void fillSelectionItems(MyBetData betData, List<ListItemData> items) {
        if (betData.getBetType().isRaceCast()) {
            items.add(new MyBetDetailItemData(betData, 0));
            fillRaceResults(betData, 0, items);
        } else if (betData.getBetType() == MyBetType.YOURBET) {
            items.add(new MyBetDetailItemData(betData, 0));
            for (int selectionIndex = 0; selectionIndex < betData.getSelections().size(); selectionIndex++) {
                items.add(new MyBetSystemRowItemData(betData, selectionIndex, false, selectionIndex == 0));
            }
        } else {
            for (int selectionIndex = 0; selectionIndex < betData.getSelections().size(); selectionIndex++) {
                items.add(new MyBetDetailItemData(betData, selectionIndex));
                fillRaceResults(betData, selectionIndex, items);
            }
        }
    }

    /**
     * While collapsed, the loop stops when the index reaches RACE_RESULT_COLLAPSED_COUNT. With 9
     * results it shows indices 0 to 5 and then a view-more item; expanded, it shows all 9 and
     * keeps the view-more item in its expanded state. Exactly 6 results end the loop normally and
     * add no view-more item.
     */
    private void fillRaceResults(MyBetData betData, int selectionIndex, List<ListItemData> items) {
        MyBetData.SelectionData selection = betData.getSelections().get(selectionIndex);

        if (selection.isRaceResultsAvailable()) {
            boolean isCollapsed = selection.getRaceResultData().size() > RACE_RESULT_COLLAPSED_COUNT;

            for (int itemIndex = 0; itemIndex < selection.getRaceResultData().size()
                    && (itemIndex != RACE_RESULT_COLLAPSED_COUNT || mRaceResultsExpanded); itemIndex++) {
                MyBetData.RaceResultData item = selection.getRaceResultData().get(itemIndex);
                // The first participant row is flagged so the view can treat it as the start of
                // the block.
                items.add(new MyBetRaceParticipantData(betData.getBetslipId(), item.getPosition(), item.getParticipant(), itemIndex == 0));
            }

            if (isCollapsed) {
                items.add(new MyBetsViewMoreListItem(betData.getBetslipId(), mRaceResultsExpanded));
            }
        }
    }

    /**
     * The listener is registered before socket updates are requested.
     */
    private void subscribeForCashout(){
        mClientContext.getMyBetsDataManager().getCashoutHandler().addListener(this);
        mClientContext.getMyBetsDataManager().getCashoutHandler().subscribeSocketUpdates();
    }

    private void unsubscribeForCashout(){
        mClientContext.getMyBetsDataManager().getCashoutHandler().removeListener(this);
        mClientContext.getMyBetsDataManager().getCashoutHandler().unsubscribeSocketUpdates();
    }

    public void toggleVideoButton(Event event) {
        mCallbacksHandler.onVideoIconClicked(event, EventWidgetsPresenter.UIElement.STREAM, PageType.MY_BET_DETAILS);
    }

    public boolean isVideoOpened(String marketId) {
        return mCallbacksHandler.isWidgetOpened(AbsEventWidgetsPresenter.Type.VIDEO, marketId);
    }

    public void toggleVizButton(Event event) {
        mCallbacksHandler.onVizIconClicked(event, EventWidgetsPresenter.UIElement.STREAM, PageType.MY_BET_DETAILS);
    }

    public boolean isVizOpened(String marketId) {
        return mCallbacksHandler.isWidgetOpened(AbsEventWidgetsPresenter.Type.VISUALIZATION, marketId);
    }

    public void onInfoIconClicked(MyBetDetailsInfoData.InfoType infoType) {
        runViewAction(view -> view.getNavigation().openMyBetDetailsInfo(infoType));
    }

    public void onEventNameClicked(Event event) {
        runViewAction(view -> view.getNavigation().openSingleEvent(event, Collections.singletonList(event.getId())));
    }

    /**
     * Grouped-sport events open the event groups page. Other events open the bet browser with the
     * user's default time filter. Virtual sports use the competition overview under the fixed id
     * "VIRTUAL_SPORTS", with a section for the league and the event id. Otherwise the sport's
     * default tab picks outrights or matches.
     */
    public void onLeagueNameClicked(MyBetData.SelectionData selection) {
        final Event event = selection.getEvent();
        if (event != null && event.isFromGroupedSport()) {
            runViewAction(view -> view.getFullNavigation().openEventGroups(selection.getLeagueId(), selection.getEventId()));
        } else {
            ISettings settings = mClientContext.getUserDataManager().getSettings();
            TimeFilter filter = settings.getDefaultTimeFilter();

            boolean isVirtualSport = Sports.isVirtualSport(selection.getSportId());
            DataDescription.Type type;
            final SportsBrowserTabs tab = SportsBrowserTabs.getDefaultSportTab(Sports.getSport(selection.getSportId()));
            if (isVirtualSport) {
                type = DataDescription.Type.SPORT_OVERVIEW_COMPETITION;
            } else if (tab == SportsBrowserTabs.SPORT_OUTRIGHTS) {
                type = DataDescription.Type.MEV_OUTRIGHTS;
            } else {
                type = DataDescription.Type.MEV_MATCHES;
            }

            DataDescription description = new DataDescription(isVirtualSport ? "VIRTUAL_SPORTS" : selection.getLeagueId(), selection.getLeagueName(), selection.getSportId(), filter, type);
            PageDescription pageDescription = new PageDescription(mClientContext,
                    description,
                    isVirtualSport ? new VirtualSportsOverview.Section(selection.getLeagueId()) : null,
                    isVirtualSport ? selection.getEventId() : null,
                    0,
                    false,
                    false);

            runViewAction(view -> view.getFullNavigation().openBetBrowser(pageDescription, BetBrowserModel.OpeningType.NEXT));
        }
    }

    /**
     * Flips the shared expand flag and redraws with the default animation so the rows animate in
     * or out.
     */
    public void onRaceResultsViewMoreClicked() {
        mRaceResultsExpanded = !mRaceResultsExpanded;
        runViewAction(view -> updateUI(view, mBetData, UpdateAnimation.DEFAULT));
    }

    public void onCashOutClicked(MyBetData data){
        mClientContext.getMyBetsDataManager().getCashoutHandler().onCashoutClicked(data);
    }

    @Override
    public void onCashoutDataChanged(MyBetData.CashOut cashOut) {
        // Applied only when the held bet already has a cash-out with the same betslip id; changes
        // for other bets are ignored.
        MyBetData.CashOut oldCashOut = mBetData.getCashOut();
        if (oldCashOut != null && oldCashOut.getBetslipId().equals(cashOut.getBetslipId())) {
            mBetData.setCashOut(cashOut);
            runViewUIAction(view -> {
                updateUI(view, mBetData, UpdateAnimation.NONE);
            });
        }
    }

    @Override
    public void onCashoutProcessEnded(MyBetData myBetData) {
        // The view's betslip argument, not mBetData, decides whether the finished process belongs
        // to this screen.
        runViewAction(view -> {
            String betslipId = view.getArgument(PARAM_BETSLIP_ID);
            if (betslipId != null && ObjectUtils.equals(betslipId, myBetData.getBetslipId())) {
                // don't run update if betslip is not fit
                updateCashoutSubscription(myBetData);
                mBetData = myBetData;
                runViewLockedAction("MyBetDetails.Update", ISportsbookView.ACTION_PRIORITY_UPDATE, lockedView -> {
                    updateUI(lockedView, mBetData, UpdateAnimation.NONE);
                });
            }
        });
    }

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        if (oldSettings.isCashOutEnabled() != newSettings.isCashOutEnabled()) {
            if (newSettings.isCashOutEnabled()) {
                if (mBetData != null && mBetData.getSettlementStatus() == MyBetSettlementStatus.OPEN) {
                    subscribeForCashout();
                }
            } else {
                unsubscribeForCashout();
            }
            if (mBetData != null) {
                runViewAction(view -> updateUI(view, mBetData, UpdateAnimation.NONE));
            }
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings oldSettings) {

    }
}
