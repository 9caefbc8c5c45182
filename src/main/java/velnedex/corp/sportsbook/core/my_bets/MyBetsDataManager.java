/*
 * Keeps in-memory caches of the user's bets, per data type and time filter, and of betting
 * statistics, per time filter, and fills them from background tasks run on the client context's
 * periodic scheduler. One registered client at a time supplies the data type, the time filter and
 * which polls are enabled. registerClient starts periodic bet and statistics polls, while
 * loadPage, loadNextPage and loadStatistics run one-shot requests. Successful results are merged
 * into the cache, their events are subscribed for live changes through the events presenter, and
 * they are passed to the cash-out handler and then to the single listener. Logout or session
 * expiry clears the caches, and a change of the default in-play time filter restarts polling.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.StageListener;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Also receives authorization and settings callbacks, but only logout, session expiry and the
 * default in-play filter change have an effect.
 */
public class MyBetsDataManager implements Authorization.Listener, UserDataManager.SettingsListener {

    private static final String LOG_NAME = "MyBets";
    /**
     * Page size sent only for SETTLED requests; NOT_SETTLED requests send no count.
     */
    private static final int ITEMS_COUNT_PER_PAGE = 20;

    /**
     * Outer map is concurrent and keyed by data type; each inner EnumMap keyed by time filter is
     * created lazily in setData.
     */
    private final Map<MyBetsTask.DataType, Map<MyBetsTimeFilter, MyBetsData>> mData = new ConcurrentHashMap<>();
    /**
     * Keyed by time filter only, so statistics loaded for different data types share one slot per
     * filter.
     */
    private final Map<MyBetsTimeFilter, MyBetsStatisticsData> mStatsData = new ConcurrentHashMap<>();
    private MyBetsTabs mLastUserTab = MyBetsTabs.OPEN;
    @Nullable
    private Client mClient;
    @Nullable
    private Listener mListener;
    /**
     * The two periodic tasks are kept so stopUpdates can cancel them; the three one-shot tasks
     * clear their own field in their callbacks.
     */
    private MyBetsTask mCurrentUpdateTask;
    private MyBetsTask mLoadNextPageTask;
    private MyBetsTask mLoadPageTask;
    private MyBetsStatisticsTask mLoadStatisticsTask;
    private MyBetsStatisticsTask mCurrentUpdateStatisticsTask;
    private final IClientContext mClientContext;
    @Nonnull
    private final CashoutHandler mCashoutHandler;
    @Nonnull
    private EventsDataUpdatePresenter mEventsUpdatePresenter;

    public interface CashOutClickListener {
        void onCashOutClicked(MyBetData data);
    }

    /**
     * Queried each time polling starts, so its answers decide which periodic tasks run and with
     * which type and filter.
     */
    interface Client {
        StageListener getStageListener();

        IEventDataView getEventDataView();

        GatewayMaintenancePresenter getGatewayMaintenancePresenter();

        MyBetsTask.DataType getDataType();

        MyBetsTimeFilter getTimeFilter();

        boolean isStatisticsUpdateEnabled();

        boolean isDataUpdateEnabled();
    }

    /**
     * Receives bet lists, statistics, live event changes and cash-out changes through the
     * inherited interface.
     */
    interface Listener extends CashoutChangesListener {
        void onDataUpdated(MyBetsTask.DataType type, MyBetsTimeFilter filter, @Nullable MyBetsStatisticsData data);

        void onDataUpdated(MyBetsTask.DataType type, MyBetsData data);

        void onDataUpdated(IMessageHandler.Operation operation, Event event);

        void onStartLoadNextPage();
    }

    interface CashoutChangesListener {
        void onCashoutDataChanged(MyBetData.CashOut cashOut);

        void onCashoutProcessEnded(MyBetData data);
    }

    /**
     * The presenter subclass reads mListener at the moment of each change, so it follows listener
     * swaps without being rebuilt.
     */
    public MyBetsDataManager(IClientContext clientContext) {
        mClientContext = clientContext;
        mCashoutHandler = new CashoutHandler(clientContext);
        mEventsUpdatePresenter = new EventsDataUpdatePresenter(clientContext, LOG_NAME) {
            @Override
            protected void onEventChanges(IMessageHandler.Operation operation, Event event) {
                if (mListener != null) {
                    mListener.onDataUpdated(operation, event);
                }
            }
        };
    }

    /**
     * Unregistering first stops the old client's tasks and detaches its listener, so results meant
     * for it cannot reach the new one; polling then starts with no initial delay.
     */
    void registerClient(@Nonnull Client client, @Nonnull Listener listener) {
        unregisterClient();
        mClient = client;
        IEventDataView eventDataView = client.getEventDataView();
        // Without a view the presenter stays unbound, but subscriptions are still sent from
        // subscribeEventUpdates.
        if (eventDataView != null) {
            mEventsUpdatePresenter.bindView(eventDataView);
        }
        addListener(listener);
        startUpdates(client.getDataType(), client.getTimeFilter(), 0L);
    }

    /**
     * removeListener must run before the listener field is nulled, because it removes the current
     * listener from the cash-out handler; stopUpdates(true) also cancels one-shot page and
     * statistics loads.
     */
    void unregisterClient() {
        mEventsUpdatePresenter.unbindView();
        removeListener();
        stopUpdates(true);
        mClient = null;
    }

    /**
     * Does nothing without a client; otherwise replaces the periodic tasks unless both polls are
     * enabled and already running for this data type.
     */
    private void startUpdates(MyBetsTask.DataType type, MyBetsTimeFilter filter, long initDelay) {
        if (mClient == null) {
            return;
        }
        boolean dataUpdateEnabled = mClient.isDataUpdateEnabled();
        boolean statisticsUpdateEnabled = mClient.isStatisticsUpdateEnabled();
        // The shortcut compares only the data type, not the filter, so callers wanting a new
        // filter stop the tasks first, as forceUpdate does; when either poll is disabled the
        // shortcut never applies and tasks are rebuilt every call.
        if (dataUpdateEnabled && mCurrentUpdateTask != null && mCurrentUpdateTask.getDataType() == type && statisticsUpdateEnabled && mCurrentUpdateStatisticsTask != null) {
            return;
        }
        // Passing false keeps any one-shot page or statistics loads running.
        stopUpdates(false);
        if (dataUpdateEnabled) {
            mCurrentUpdateTask = createUpdateTask(type, mClient.getStageListener(), filter);
            // First run after initDelay, then repeated every UPDATE_MY_BETS_INTERVAL.
            mClientContext.getPeriodicTasks().schedule(mCurrentUpdateTask, initDelay, PeriodicTasks.UPDATE_MY_BETS_INTERVAL);
        }
        if (statisticsUpdateEnabled) {
            mCurrentUpdateStatisticsTask = createUpdateStatisticsTask(type, filter);
            mClientContext.getPeriodicTasks().schedule(mCurrentUpdateStatisticsTask, initDelay, PeriodicTasks.UPDATE_MY_BETS_INTERVAL);
        }
    }

    /**
     * Periodic tasks are always cancelled; one-shot load tasks only when stopLoadTasks is true.
     */
    private void stopUpdates(boolean stopLoadTasks) {
        if (mCurrentUpdateTask != null) {
            stopTask(mCurrentUpdateTask);
            mCurrentUpdateTask = null;
        }
        if (mCurrentUpdateStatisticsTask != null) {
            stopTask(mCurrentUpdateStatisticsTask);
            mCurrentUpdateStatisticsTask = null;
        }
        if (stopLoadTasks) {
            if (mLoadPageTask != null) {
                stopTask(mLoadPageTask);
                mLoadPageTask = null;
            }
            if (mLoadNextPageTask != null) {
                stopTask(mLoadNextPageTask);
                mLoadNextPageTask = null;
            }
            if (mLoadStatisticsTask != null) {
                stopTask(mLoadStatisticsTask);
                mLoadStatisticsTask = null;
            }
        }
    }

    /**
     * The listener is detached first so a result arriving after cancellation is not delivered; the
     * task is then removed from the scheduler by id and stopped.
     */
    private void stopTask(AbstractBackgroundTask task) {
        task.setListener(null);
        mClientContext.getPeriodicTasks().stop(task.getId());
        task.stop();
    }

    /**
     * Applies the changed bet to every cached list of every type and filter; the listener gets one
     * call for each list where updateMyBet reports a change.
     */
    void updateMyBetItem(MyBetData updatedMyBet) {
        for (MyBetsTask.DataType type : mData.keySet()) {
            Map<MyBetsTimeFilter, MyBetsData> dataMap = mData.get(type);
            for (MyBetsTimeFilter filter : dataMap.keySet()) {
                MyBetsData betsData = dataMap.get(filter);
                if (betsData.updateMyBet(updatedMyBet) && mListener != null) {
                    mListener.onDataUpdated(type, betsData);
                }
            }
        }
    }

    /**
     * Stopping first defeats the shortcut in startUpdates, so new tasks pick up the client's
     * current type and filter.
     */
    void forceUpdate() {
        if (mClient != null) {
            stopUpdates(false);
            startUpdates(mClient.getDataType(), mClient.getTimeFilter(), 0L);
        }
    }

    /**
     * A running page load is cancelled and replaced; if no client is registered, nothing new is
     * started after the cancel.
     */
    void loadPage(MyBetsTask.DataType type) {
        if (isPageLoading()) {
            // stop the previous request if it is running, will start new one
            stopTask(mLoadPageTask);
            mLoadPageTask = null;
        }
        if (mClient == null) {
            return;
        }
        mLoadPageTask = createLoadPageTask(type, mClient.getStageListener(), mClient.getTimeFilter());
        mClientContext.getPeriodicTasks().execute(mLoadPageTask);
    }

    /**
     * Needs a cached first page with a next cursor, and is ignored while another next-page load
     * runs; the listener is told only after the task is queued.
     */
    void loadNextPage(MyBetsTask.DataType type) {
        if (mClient == null) {
            return;
        }
        MyBetsData betsData = getData(type, mClient.getTimeFilter());
        if (betsData == null || betsData.getNext() == null || isNextPageLoading()) {
            return;
        }
        mLoadNextPageTask = createLoadNextPageTask(type, mClient.getTimeFilter(), betsData.getNext());
        mClientContext.getPeriodicTasks().execute(mLoadNextPageTask);
        if (mListener != null) {
            mListener.onStartLoadNextPage();
        }
    }

    /**
     * No running check, so a second call overwrites the reference to an earlier statistics load
     * without stopping it.
     */
    void loadStatistics(MyBetsTask.DataType type) {
        if (mClient == null) {
            return;
        }
        mLoadStatisticsTask = createLoadStatisticsTask(type, mClient.getTimeFilter());
        mClientContext.getPeriodicTasks().execute(mLoadStatisticsTask);
    }

    /**
     * For SETTLED the request starts at the newest cached settlement date, or at the filter window
     * start when nothing is cached; NOT_SETTLED sends no start date and no count.
     */
    private MyBetsTask createUpdateTask(MyBetsTask.DataType dataType, StageListener stageListener, MyBetsTimeFilter timeFilter) {
        String dataCount = getDataCountPerPage(dataType);
        MyBetsData myBetsData = getData(dataType, timeFilter);
        String fromDate = getFromDate(dataType, timeFilter, myBetsData);
        return (MyBetsTask) new MyBetsTask(mClientContext, stageListener, dataType, fromDate, null, dataCount)
                .setListener(new AbstractBackgroundTask.Listener<MyBetsResponse>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MyBetsResponse result) {
                        MyBetsData dataCache = getData(dataType, timeFilter);
                        MyBetsData dataResponse = result.getData();
                        boolean isUpdated = false;
                        // A NOT_SETTLED response replaces the cache as is, while a SETTLED
                        // response only holds bets newer than fromDate and gets the cached bets
                        // merged in; if the cache had 20 bets and the merged response has 23,
                        // isUpdated becomes true.
                        if (dataCache != null && dataType != MyBetsTask.DataType.NOT_SETTLED) {
                            dataResponse.update(mClientContext, dataCache);
                            if (dataResponse.size() > dataCache.size()) {
                                isUpdated = true;
                            }
                        }
                        // setData also carries bets that are in a cash-out process over from the
                        // old lists.
                        setData(dataType, timeFilter, dataResponse);
                        subscribeEventUpdates(dataType, dataResponse);
                        mCashoutHandler.onDataUpdated(dataType,dataResponse);
                        if (mListener != null) {
                            mListener.onDataUpdated(dataType, dataResponse);
                        }
                        // Moves the task's start date to the newest cached settlement, so later
                        // polls ask only for bets settled since then; this happens when the task
                        // had no start date or when new bets arrived.
                        if (mCurrentUpdateTask != null && mCurrentUpdateTask.getFromDate() == null || isUpdated) {
                            mCurrentUpdateTask.setFromDate(getFromDate(dataType, timeFilter, getData(dataType, timeFilter)));
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                        // With nothing cached, a failed poll still hands the listener an empty
                        // list instead of leaving it without data.
                        if (getData(dataType, timeFilter) == null && mListener != null) {
                            mListener.onDataUpdated(dataType, new MyBetsData());
                        }
                        if (mClient != null) {
                            // Every poll failure is passed to the maintenance presenter when a
                            // client is registered.
                            mClient.getGatewayMaintenancePresenter().checkTaskException(exception);
                        }
                    }
                });
    }

    /**
     * Uses the filter window start rather than the latest settlement and the server's next cursor;
     * no stage listener is passed.
     */
    private MyBetsTask createLoadNextPageTask(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter, String next) {
        String dataCount = getDataCountPerPage(dataType);
        String fromDate = getFromDate(timeFilter);
        return (MyBetsTask) new MyBetsTask(mClientContext, null, dataType, fromDate, next, dataCount)
                .setListener(new AbstractBackgroundTask.Listener<MyBetsResponse>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MyBetsResponse myBetsResponse) {
                        // Cleared first so isNextPageLoading turns false and another page can be
                        // requested.
                        mLoadNextPageTask = null;
                        MyBetsData betsData = getData(dataType, timeFilter);
                        // The new page is merged into the cached object in place; when nothing is
                        // cached the response is passed on but not stored in mData.
                        if (betsData != null) {
                            betsData.update(mClientContext, myBetsResponse.getData());
                        }
                        if (betsData == null) {
                            betsData = myBetsResponse.getData();
                        }
                        subscribeEventUpdates(dataType, betsData);
                        mCashoutHandler.onDataUpdated(dataType,betsData);
                        if (mListener != null) {
                            mListener.onDataUpdated(dataType, betsData);
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        mLoadNextPageTask = null;
                    }
                });
    }

    /**
     * Builds the first-page request used by loadPage, with the same count rule as the periodic
     * poll.
     */
    private MyBetsTask createLoadPageTask(MyBetsTask.DataType dataType, StageListener stageListener, MyBetsTimeFilter timeFilter) {
        String dataCount = getDataCountPerPage(dataType);
        String fromDate = getFromDate(timeFilter); // need to get the page (first request) from the time filter
        return (MyBetsTask) new MyBetsTask(mClientContext, stageListener, dataType, fromDate, null, dataCount)
                .setListener(new AbstractBackgroundTask.Listener<MyBetsResponse>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MyBetsResponse myBetsResponse) {
                        // Cleared first so isPageLoading turns false.
                        mLoadPageTask = null;
                        MyBetsData betsData = getData(dataType, timeFilter);
                        if (betsData != null) {
                            betsData.update(mClientContext, myBetsResponse.getData());
                        }
                        if (betsData == null) {
                            betsData = myBetsResponse.getData();
                        }
                        // Unlike the next-page path, the merged result is stored, including
                        // cash-out carry-over in setData.
                        setData(dataType, timeFilter, betsData);
                        subscribeEventUpdates(dataType, betsData);
                        mCashoutHandler.onDataUpdated(dataType,betsData);
                        if (mListener != null) {
                            mListener.onDataUpdated(dataType, betsData);
                        }
                        // Polling restarts with its first run one interval away, since the page
                        // was just fetched, and its start date is now taken from the fresh cache.
                        stopUpdates(false);
                        startUpdates(dataType, timeFilter, PeriodicTasks.UPDATE_MY_BETS_INTERVAL);
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        mLoadPageTask = null;
                        if (mClient != null) {
                            mClient.getGatewayMaintenancePresenter().checkTaskException(e);
                        }
                    }
                });
    }

    /**
     * Requests statistics from the filter window start up to now; for NOT_SETTLED the end date is
     * null.
     */
    private MyBetsStatisticsTask createLoadStatisticsTask(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter) {
        String fromDate = getFromDate(timeFilter);
        String toDate = getToDate(dataType);
        return (MyBetsStatisticsTask) new MyBetsStatisticsTask(mClientContext, fromDate, toDate)
                .setListener(new AbstractBackgroundTask.Listener<MyBetsStatisticsData>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MyBetsStatisticsData result) {
                        mLoadStatisticsTask = null;
                        // Stored under the filter only, overwriting any earlier statistics for
                        // that filter.
                        mStatsData.put(timeFilter, result);
                        if (mListener != null) {
                            mListener.onDataUpdated(dataType, timeFilter, result);
                        }
                        if (mCurrentUpdateStatisticsTask != null) {
                            // After each result the periodic statistics task's end date moves to
                            // the present, while its start date stays as computed at creation.
                            mCurrentUpdateStatisticsTask.setToDate(getToDate(dataType));
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                        mLoadStatisticsTask = null;
                    }
                });
    }

    /**
     * Same request as createLoadStatisticsTask but kept on the periodic schedule; failures are
     * ignored and the task keeps running.
     */
    private MyBetsStatisticsTask createUpdateStatisticsTask(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter) {
        String fromDate = getFromDate(timeFilter);
        String toDate = getToDate(dataType);
        return (MyBetsStatisticsTask) new MyBetsStatisticsTask(mClientContext, fromDate, toDate)
                .setListener(new AbstractBackgroundTask.Listener<MyBetsStatisticsData>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull MyBetsStatisticsData result) {
                        mStatsData.put(timeFilter, result);
                        if (mListener != null) {
                            mListener.onDataUpdated(dataType, timeFilter, result);
                        }
                        if (mCurrentUpdateStatisticsTask != null) {
                            mCurrentUpdateStatisticsTask.setToDate(getToDate(dataType));
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                    }
                });
    }

    /**
     * Collects every event of every bet keyed by event id, so an event shared by several bets is
     * subscribed once; the unsubscribe map is always passed empty.
     */
    private void subscribeEventUpdates(MyBetsTask.DataType dataType, MyBetsData betsData) {
        Map<String, Event> subscribeMap = new HashMap<>();
        Map<String, List<Market>> unsubscribeMap = new HashMap<>();
        betsData.iterate(object ->
                CollectionUtils.iterate(object.getEvents(), event -> subscribeMap.put(event.getId(), event))
        );
        mEventsUpdatePresenter.updateData(subscribeMap.values(), unsubscribeMap);
    }

    private void unsubscribeEventUpdates() {
        mEventsUpdatePresenter.unsubscribeAll();
    }

    /**
     * Sets the cash-out on every cached bet with the same betslip id in every list; the listener
     * is called once for each matching bet in each list.
     */
    void onCashoutMessageReceived(IMessageHandler.MessageType messageType, IMessageHandler.Operation operation, MyBetData.CashOut cashout) {
        for (MyBetsTask.DataType type : mData.keySet()) {
            for (MyBetsData betsData : mData.get(type).values()) {
                betsData.iterate(object -> {
                    if (object.getBetslipId().equals(cashout.getBetslipId())) {
                        object.setCashOut(cashout);
                        if (mListener != null) {
                            mListener.onDataUpdated(type, betsData);
                        }
                    }
                });
            }
        }
    }

    @Nonnull
    public CashoutHandler getCashoutHandler() {
        return mCashoutHandler;
    }

    @Nullable
    public MyBetsStatisticsData getStatsData(MyBetsTimeFilter timeFilter) {
        return mStatsData.get(timeFilter);
    }

    @Nullable
    MyBetsData getData(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter) {
        Map<MyBetsTimeFilter, MyBetsData> dataMap = mData.get(dataType);
        return dataMap != null ? dataMap.get(timeFilter) : null;
    }

    /**
     * Replaces the list for this type and filter, keeping bets whose cash-out is still in
     * progress. Each cached list of the type, under every filter, is scanned for such bets. When
     * the new list has the same betslip, that new item is registered as processing and the cached
     * copy is remembered. When it is missing and the list belongs to this filter, the cached copy
     * is put back at its old position, so a bet being cashed out at position 3 stays at position
     * 3.
     */
    private void setData(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter, MyBetsData betsData) {
        Map<MyBetsTimeFilter, MyBetsData> dataMap = mData.get(dataType);
        if (dataMap == null) {
            // The inner map is an EnumMap, which is not concurrent, unlike the outer map.
            dataMap = new EnumMap<>(MyBetsTimeFilter.class);
            mData.put(dataType, dataMap);
        }
        Set<MyBetData> processingBets = new HashSet<>();
        for (Map.Entry<MyBetsTimeFilter, MyBetsData> filterBetsDataEntry : dataMap.entrySet()) {
            Map <MyBetData, Integer> processingBetsWithPosition = new HashMap<>();
            filterBetsDataEntry.getValue().iterate(object -> {
                if (!mCashoutHandler.hasProcessingData(object.getBetslipId())) {
                    return;
                }
                if (betsData.doIfFound(cache -> object.getBetslipId().equals(cache.getBetslipId()), cache -> {
                    mCashoutHandler.putNewProcessingData(cache);
                    processingBets.add(object);
                })) {
                    return;
                }
                if (filterBetsDataEntry.getKey() == timeFilter) {
                    processingBetsWithPosition.put(object, filterBetsDataEntry.getValue().findPositionById(object.getBetslipId()));
                }
            });
            for (Map.Entry<MyBetData, Integer> cashoutItem : processingBetsWithPosition.entrySet()) {
                betsData.putItemByPosition(cashoutItem.getKey(), cashoutItem.getValue());
            }
        }
        // Runs after all filters are scanned and writes the remembered cached copies into the new
        // list through updateMyBet.
        for (MyBetData data : processingBets) {
            betsData.updateMyBet(data);
        }
        dataMap.put(timeFilter, betsData);
    }

    /**
     * A finished task still held in the field counts as not loading.
     */
    boolean isNextPageLoading() {
        return mLoadNextPageTask != null && mLoadNextPageTask.isRunning();
    }

    boolean isPageLoading() {
        return mLoadPageTask != null && mLoadPageTask.isRunning();
    }

    /**
     * Registering with the cash-out handler as well sends cash-out changes to the same listener.
     */
    private void addListener(Listener listener) {
        mCashoutHandler.addListener(listener);
        mListener = listener;
    }

    private void removeListener() {
        mCashoutHandler.removeListener(mListener);
        mListener = null;
    }

    /**
     * Login steps need no action here; cached data is only dropped on logout or session expiry.
     */
    @Override
    public void onStartLogin() {

    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception e) {

    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial result) {

    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull result) {

    }

    /**
     * Clears caches only; tasks keep running and refill the caches on their next success.
     */
    @Override
    public void onLogout() {
        clearData();
    }

    @Override
    public void onSessionExpired() {
        clearData();
    }

    /**
     * Only a change of the default in-play time filter restarts polling; other settings changes
     * are ignored.
     */
    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        if (!oldSettings.getDefaultInPlayTimeFilter().equals(newSettings.getDefaultInPlayTimeFilter())) {
            forceUpdate();
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {

    }

    /**
     * Also clears the cash-out handler's state; event subscriptions and running tasks are left
     * untouched.
     */
    private void clearData() {
        mData.clear();
        mStatsData.clear();
        mCashoutHandler.clear();
    }

    /**
     * Held in memory only and starts as OPEN.
     */
    public MyBetsTabs getLastUserTab() {
        return mLastUserTab;
    }

    public void setLastUserTab(MyBetsTabs mLastUserTab) {
        this.mLastUserTab = mLastUserTab;
    }

    /**
     * False when no app config is loaded; otherwise the cash-out feature toggle, the user's
     * cash-out setting and at least partial authorization must all be true.
     */
    public boolean isCashOutAvailable() {
        AppConfig appConfig = mClientContext.getAppConfigManager().getAppConfig();
        return appConfig != null
                && appConfig.featureToggles.cashout
                && mClientContext.getUserDataManager().getSettings().isCashOutEnabled()
                && mClientContext.getAuthorization().isAuthorizedPartially();
    }

    /**
     * OPEN and CASH_OUT map to NOT_SETTLED; every other tab maps to SETTLED.
     */
    static MyBetsTask.DataType getDataType(MyBetsTabs tabs) {
        switch (tabs) {
            case OPEN:
            case CASH_OUT:
                return MyBetsTask.DataType.NOT_SETTLED;
            default:
                return MyBetsTask.DataType.SETTLED;
        }
    }

    /**
     * "20" for SETTLED; null for any other type, so no page size is sent.
     */
    @Nullable
    static String getDataCountPerPage(MyBetsTask.DataType dataType) {
        return dataType == MyBetsTask.DataType.SETTLED ? String.valueOf(ITEMS_COUNT_PER_PAGE) : null;
    }

    /**
     * Formats now minus periodMs in UTC with the millisecond pattern; a period of 86,400,000 ms
     * gives a time 24 hours ago, and a period of zero or less gives null. A new SimpleDateFormat
     * is made per call because instances are not thread-safe.
     */
    static String getFromDate(MyBetsTimeFilter timeFilter) {
        if (timeFilter.periodMs > 0L) {
            DateFormat dateFormat = new SimpleDateFormat(Formatter.DATE_FORMAT_WITH_MS, Formatter.DEFAULT_LOCALE);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(new Date(System.currentTimeMillis() - timeFilter.periodMs));
        } else {
            return null;
        }
    }

    /**
     * For SETTLED, uses the newest cached settlement date when a bet is cached, otherwise the
     * filter window start; NOT_SETTLED always gives null.
     */
    static String getFromDate(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter, MyBetsData betsData) {
        if (dataType == MyBetsTask.DataType.SETTLED) {
            if (betsData != null) {
                MyBetData latestData = betsData.getLatestData();
                if (latestData != null) {
                    DateFormat dateFormat = new SimpleDateFormat(Formatter.DATE_FORMAT_WITH_MS, Formatter.DEFAULT_LOCALE);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return dateFormat.format(new Date(latestData.getSettlementDate()));
                }
            }
            return getFromDate(timeFilter);
        } else {
            return null;
        }
    }

    /**
     * The current time in UTC for SETTLED, null for other types.
     */
    static String getToDate(MyBetsTask.DataType dataType) {
        if (dataType == MyBetsTask.DataType.SETTLED) {
            DateFormat dateFormat = new SimpleDateFormat(Formatter.DATE_FORMAT_WITH_MS, Formatter.DEFAULT_LOCALE);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(new Date());
        } else {
            return null;
        }
    }
}
