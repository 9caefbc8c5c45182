/*
 * Tracks the cash-out state of each open bet and drives a two-click cash-out. The first click arms
 * the bet, the second sends the gateway request, and PENDING answers are polled until the result
 * is SUCCEEDED or FAILED. State changes come from refreshed not-settled bet lists and websocket
 * pushes, which are checked against the last record per bet id, and from gateway task results.
 * READY_TO_CASH_OUT, SUCCEEDED and FAILED are temporary: each starts a 5-second timer that returns
 * the bet to ACTIVE, SUSPENDED or no state and, after an outcome, finalizes the flow. While a
 * betslip is processing, pushes for it are dropped.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutPushResponse;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutRequest;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jetty.util.ConcurrentHashSet;

public class CashoutHandler implements MyBetsDataManager.Listener, IMessageHandler.CashoutCallback {

    @Nonnull
    private final IClientContext mContext;

    /**
     * One 5-second timer per bet id for the temporary states. A timer removes its own entry when
     * it fires, and clear() removes them all.
     */
    @Nonnull
    private final Map<String, Timer> mStateTimers = new ConcurrentHashMap<>();

    /**
     * Latest known record per bet id. checkState replaces the entry whenever a list or push brings
     * a new object, so timers and updateCashOutState always act on the newest one.
     */
    @Nonnull
    private final Map<String, MyBetData.CashOut> mAllCashOutData = new ConcurrentHashMap<>();

    /**
     * Bets in a cash-out flow, keyed by betslip id. An entry here makes onCashoutMessageReceived
     * drop pushes for that betslip.
     */
    @Nonnull
    private final Map<String, MyBetData> mCashOutProcessingData = new ConcurrentHashMap<>();

    @Nonnull
    private final Set<MyBetsDataManager.CashoutChangesListener> mListeners = new ConcurrentHashSet<>();

    /**
     * Socket subscription count. The push callback is added when the count goes from 0 to 1 and
     * removed when it goes from 1 to 0.
     */
    private int mPushSubscribeCount = 0;

    CashoutHandler(@Nonnull IClientContext context) {
        this.mContext = context;
    }

    /**
     * From ACTIVE the bet becomes READY_TO_CASH_OUT, which starts the 5-second timer and marks the
     * betslip as processing. A second click within that window moves it to IN_PROGRESS; setState
     * cancels the pending revert, and the request is sent. Clicks in other states, or with no
     * cash-out data or state, do nothing.
     */
    void onCashoutClicked(@Nonnull MyBetData betData) {
        MyBetData.CashOut cashOut = betData.getCashOut();
        if (ObjectUtils.notNull(cashOut)) {
            MyBetData.CashOutStatus state = cashOut.getState();
            if (ObjectUtils.notNull(state)) {
                switch (state) {
                    case ACTIVE:
                        setState(cashOut, MyBetData.CashOutStatus.READY_TO_CASH_OUT);
                        mCashOutProcessingData.put(betData.getBetslipId(), betData);
                        notifyListeners(cashOut);
                        break;
                    case READY_TO_CASH_OUT:
                        setState(cashOut, MyBetData.CashOutStatus.IN_PROGRESS);
                        startCashoutTask(cashOut);
                        notifyListeners(cashOut);
                        break;
                }
            }

        }
    }

    void checkState(@Nonnull MyBetData betData) {
        checkState(betData.getCashOut());
    }

    /**
     * An open stored record passes its state to the new one; otherwise the state follows the
     * enabled flag. Closed records keep their own state. In every case the new object becomes the
     * stored record.
     */
    private void checkState(@Nullable MyBetData.CashOut cashOut) {
        if (!ObjectUtils.notNull(cashOut)) {
            return;
        }

        String betId = cashOut.getBetId();
        if (!cashOut.isClosed()) {
            MyBetData.CashOut currentCashOut = mAllCashOutData.get(betId);
            if (ObjectUtils.notNull(currentCashOut) && !currentCashOut.isClosed()) {
                // Check by active cashout
                checkByCurrentState(cashOut, currentCashOut);
            } else {
                // Check by cashout flag
                if (cashOut.isEnabled()) {
                    setState(cashOut, MyBetData.CashOutStatus.ACTIVE);
                } else {
                    setState(cashOut, MyBetData.CashOutStatus.SUSPENDED);
                }
            }
        }
        mAllCashOutData.put(betId, cashOut);
    }

    /**
     * ACTIVE and READY_TO_CASH_OUT carry over unless the new data says SUSPENDED, so a suspension
     * ends an armed click. Request and outcome states always carry over; for example, stored
     * IN_PROGRESS with incoming SUSPENDED stays IN_PROGRESS.
     */
    private void checkByCurrentState(@Nonnull MyBetData.CashOut betData,
                                     @Nonnull MyBetData.CashOut cashout) {
        MyBetData.CashOutStatus stateType = cashout.getState();
        if (stateType == null) {
            return;
        }

        switch (stateType) {
            case ACTIVE:
            case READY_TO_CASH_OUT:
                if (betData.getState() != MyBetData.CashOutStatus.SUSPENDED) {
                    setState(betData, stateType);
                }
                break;
            case IN_PROGRESS:
            case PENDING:
            case SUCCEEDED:
            case FAILED:
                setState(betData, cashout.getState());
                break;
        }
    }

    boolean addListener(@Nullable MyBetsDataManager.CashoutChangesListener listener) {
        if (ObjectUtils.notNull(listener)) {
            return mListeners.add(listener);
        }
        return false;
    }

    boolean removeListener(MyBetsDataManager.CashoutChangesListener listener) {
        if (ObjectUtils.notNull(listener)) {
            return mListeners.remove(listener);
        }
        return false;
    }

    /**
     * Cancels all pending timers and forgets records and processing flows; listeners and the
     * subscription count are kept.
     */
    void clear() {
        CollectionUtils.iterate(mStateTimers.values(), Timer::cancel);
        mStateTimers.clear();
        mAllCashOutData.clear();
        mCashOutProcessingData.clear();
    }

    @Nullable
    private MyBetData.CashOutStatus defineStatus(CashOutPushResponse response) {
        if (response.cashOutEnabled) {
            return MyBetData.CashOutStatus.ACTIVE;
        }

        if (response.cashOutStatus == null) {
            return null;
        }

        switch (response.cashOutStatus) {
            case SUSPENDED:
                return MyBetData.CashOutStatus.SUSPENDED;
            case ENABLED:
                return MyBetData.CashOutStatus.ACTIVE;
        }
        return null;
    }

    /**
     * Writes to the stored record, which after a refresh is a different object from the one a
     * request started with. Unknown bet ids are skipped.
     */
    private void updateCashOutState(@Nonnull MyBetData.CashOut cashOut, @Nonnull MyBetData.CashOutStatus state) {
        MyBetData.CashOut currentCashOut = mAllCashOutData.get(cashOut.getBetId());
        if (currentCashOut != null) {
            setState(currentCashOut, state);
        }
    }

    /**
     * Returns early when the state is unchanged. Leaving a non-terminal state cancels its timer.
     * Entering READY_TO_CASH_OUT, SUCCEEDED or FAILED starts a new timer. Timers of SUCCEEDED and
     * FAILED are not cancelled here, so a later change does not stop an outcome's finalization.
     */
    private void setState(@Nonnull MyBetData.CashOut cashOut, @Nullable MyBetData.CashOutStatus state) {
        if (cashOut.getState() == state) {
            return;
        }

        String betId = cashOut.getBetId();

        if (cashOut.getState() != null && cashOut.getState() != MyBetData.CashOutStatus.SUCCEEDED && cashOut.getState() != MyBetData.CashOutStatus.FAILED) {
            clearTimer(betId);
        }

        cashOut.setState(state);

        if (ObjectUtils.notNull(state)) {
            switch (state) {
                case READY_TO_CASH_OUT:
                case SUCCEEDED:
                case FAILED:
                    startStateTimer(betId);
                    break;
            }
        }
    }

    /**
     * Only cancels the timer; its map entry stays until the next timer for the bet id overwrites
     * it or clear() runs.
     */
    private void clearTimer(@Nonnull String betId) {
        Timer timer = mStateTimers.get(betId);
        if (ObjectUtils.notNull(timer)) {
            timer.cancel();
        }
    }

    /**
     * Each timer runs once, 5 seconds later, on its own Timer thread, and reads whatever record is
     * stored for the bet id at that moment.
     */
    private void startStateTimer(@Nonnull String betId) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mStateTimers.remove(betId);

                MyBetData.CashOut cashOut = mAllCashOutData.get(betId);
                if (!ObjectUtils.notNull(cashOut)) {
                    return;
                }
                MyBetData.CashOutStatus previousState = cashOut.getState();

                // A succeeded cash-out drops its state. Any other state returns to ACTIVE or
                // SUSPENDED by the enabled flag, except that a disabled record with no state stays
                // stateless.
                if (previousState == MyBetData.CashOutStatus.SUCCEEDED) {
                    setState(cashOut, null);
                } else {
                    // Leaving a temporary state other than FAILED ends the click flow, so pushes
                    // for this betslip are accepted again.
                    if (cashOut.isEnabled()) {
                        setState(cashOut, MyBetData.CashOutStatus.ACTIVE);
                        if (previousState != MyBetData.CashOutStatus.FAILED) {
                            mCashOutProcessingData.remove(cashOut.getBetslipId());
                        }
                    } else if (previousState != null) {
                        setState(cashOut, MyBetData.CashOutStatus.SUSPENDED);
                        if (previousState != MyBetData.CashOutStatus.FAILED) {
                            mCashOutProcessingData.remove(cashOut.getBetslipId());
                        }
                    }
                }

                // An expired READY_TO_CASH_OUT only notifies listeners. After SUCCEEDED, FAILED or
                // no state, the processing bet takes the new state and the flow is finalized.
                // Example: a FAILED, enabled bet becomes ACTIVE, its processing copy is set to
                // ACTIVE, and finalizeCashoutProcess then removes the betslip.
                if (previousState != MyBetData.CashOutStatus.SUCCEEDED && previousState != MyBetData.CashOutStatus.FAILED && previousState != null) {
                    notifyListeners(cashOut);
                } else {
                    MyBetData betData = mCashOutProcessingData.get(cashOut.getBetslipId());
                    if (betData != null) {
                        MyBetData.CashOut processingCashOut = betData.getCashOut();
                        if (processingCashOut != null) {
                            processingCashOut.setState(cashOut.getState());
                        }
                        finalizeCashoutProcess(betData);
                    }
                }
            }
        }, TimeUnit.SECONDS.toMillis(5));
        mStateTimers.put(betId, timer);
    }

    /**
     * On PENDING the stored record takes the response status, and polling starts with the returned
     * reference. SUCCEEDED, FAILED and exceptions go through the shared listener.
     */
    private void startCashoutTask(@Nonnull MyBetData.CashOut cashout) {
        mContext.getGateway().cashout(cashout, null, "cashout")
                .setListener(new CashoutTaskListener(cashout) {
                    @Override
                    void onPendingReceived(MyBetData.CashOut cashout, CashOutRequest.Response response) {
                        updateCashOutState(cashout, response.status);
                        startCashoutStatusTask(response, cashout);
                    }
                }).start();
    }

    /**
     * Polls with the reference from the first PENDING answer, starting after that answer's delay.
     * Each further PENDING reschedules the same task after its own delay, until
     * MAX_PROCESS_PENDING_STATUS_DURATION has passed since polling began; after that no poll is
     * scheduled.
     */
    private void startCashoutStatusTask(@Nonnull CashOutRequest.Response lastResponse,
                                        MyBetData.CashOut cashout) {
        long timeStamp = System.currentTimeMillis();
        AbstractBackgroundTask task = mContext.getGateway().cashout(cashout, lastResponse.ref, "cashoutstatus");
        task.setListener(new CashoutTaskListener(cashout) {
            @Override
            void onPendingReceived(MyBetData.CashOut cashout, CashOutRequest.Response response) {
                if (timeStamp + Constants.MAX_PROCESS_PENDING_STATUS_DURATION > System.currentTimeMillis()) {
                    mContext.getPeriodicTasks().execute(task, response.delay);
                }
            }
        });
        mContext.getPeriodicTasks().execute(task, lastResponse.delay);
    }

    private void notifyListeners(MyBetData.CashOut betData) {
        CollectionUtils.iterate(mListeners, listener -> listener.onCashoutDataChanged(betData));
    }

    /**
     * Removing the processing entry first lets pushes for the betslip through again before the
     * list item and cache are updated.
     */
    private void finalizeCashoutProcess(MyBetData betData) {
        mCashOutProcessingData.remove(betData.getBetslipId());
        mContext.getMyBetsDataManager().updateMyBetItem(betData);
        mContext.getRamCache().putMyBet(betData);
        CollectionUtils.iterate(mListeners, listener -> listener.onCashoutProcessEnded(betData));
    }

    /**
     * The key is a betslip id, as stored by onCashoutClicked and putNewProcessingData.
     */
    public boolean hasProcessingData(@Nonnull String betId) {
        return mCashOutProcessingData.containsKey(betId);
    }

    /**
     * The entry leaves only when a state timer ends the flow or clear() runs.
     */
    public void putNewProcessingData(MyBetData betData) {
        mCashOutProcessingData.put(betData.getBetslipId(), betData);
    }

    @Override
    public void onDataUpdated(MyBetsTask.DataType dataType, MyBetsData data) {
        // Only not-settled lists are checked, so refreshed bet objects keep any ongoing cash-out
        // state.
        if (dataType == MyBetsTask.DataType.NOT_SETTLED) {
            data.iterate(this::checkState);
        }
    }

    @Override
    public void onCashoutMessageReceived(IMessageHandler.MessageType messageType,
                                         IMessageHandler.Operation operation,
                                         CashOutPushResponse response) {
        MyBetData.CashOutStatus status = defineStatus(response);
        MyBetData.CashOut cashOut = new MyBetData.CashOut(response, status);

        // Pushes for a betslip in a flow are dropped so they cannot overwrite its temporary state.
        if (hasProcessingData(cashOut.getBetslipId())) {
            return;
        }

        checkState(cashOut);
        mAllCashOutData.put(cashOut.getBetId(), cashOut);
        mContext.getMyBetsDataManager().onCashoutMessageReceived(messageType, operation, cashOut);
        notifyListeners(cashOut);
    }

    public void subscribeSocketUpdates() {
        // The && short-circuits, so the count grows only while cash out is available. Example: two
        // subscribes give count 2 and one addCallback, and the second unsubscribe removes it.
        if (mContext.getMyBetsDataManager().isCashOutAvailable() && ++mPushSubscribeCount == 1) {
            mContext.getPeriodicTasks().execute(() -> mContext.getWebSocketManager()
                    .getMessageHandler().addCallback(this));
        }
    }

    public void unsubscribeSocketUpdates() {
        boolean wasRegistered = mPushSubscribeCount > 0;
        // The count is clamped at zero, so an extra unsubscribe removes nothing.
        if (--mPushSubscribeCount < 0) {
            mPushSubscribeCount = 0;
        }
        if (wasRegistered && mPushSubscribeCount == 0) {
            mContext.getPeriodicTasks().execute(() -> mContext.getWebSocketManager()
                    .getMessageHandler().removeCallback(this));
        }
    }

    /**
     * These callbacks are no-ops; only not-settled list updates and cash-out pushes are acted on.
     */
    @Override
    public void onCashoutDataChanged(MyBetData.CashOut betData) {

    }

    @Override
    public void onCashoutProcessEnded(MyBetData betData) {

    }

    @Override
    public void onDataUpdated(MyBetsTask.DataType dataType, MyBetsTimeFilter timeFilter, MyBetsStatisticsData myBetsStatisticsData) {
    }

    @Override
    public void onDataUpdated(IMessageHandler.Operation operation, Event updatedEvent) {

    }

    @Override
    public void onStartLoadNextPage() {

    }

    /**
     * Handles results for the record a request was started with; subclasses decide what a PENDING
     * answer does.
     */
    private abstract class CashoutTaskListener implements AbstractBackgroundTask.Listener<CashOutRequest.Response> {
        private final MyBetData.CashOut cashout;

        public CashoutTaskListener(MyBetData.CashOut cashout) {
            this.cashout = cashout;
        }

        @Override
        public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType result, @Nonnull CashOutRequest.Response response) {
            // SUCCEEDED and FAILED are written to both the stored and the bound record. When these
            // are the same object, the second setState returns early. Other statuses are ignored.
            switch (response.status) {
                case PENDING:
                    onPendingReceived(cashout, response);
                    break;
                case SUCCEEDED:
                    updateCashOutState(cashout, MyBetData.CashOutStatus.SUCCEEDED);
                    setState(cashout, MyBetData.CashOutStatus.SUCCEEDED);
                    notifyListeners(cashout);
                    mContext.getUserDataManager().forceUpdateBalanceEverySecondThreeTimes();

                    TrackDispatcher.IMPL.onCashedOut(cashout.getBetslipId(), response.cashOutAmount);
                    break;
                case FAILED:
                    updateCashOutState(cashout, MyBetData.CashOutStatus.FAILED);
                    setState(cashout, MyBetData.CashOutStatus.FAILED);
                    notifyListeners(cashout);

                    // A rejection is tracked only when the response carries an error.
                    if (response.error != null) {
                        TrackDispatcher.IMPL.onCashoutRejected(cashout.getBetslipId(),
                                cashout.getFullReturn(),
                                response.error.type,
                                response.error.message);
                    }
                    break;
            }
        }

        abstract void onPendingReceived(MyBetData.CashOut cashout, CashOutRequest.Response response);

        @Override
        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType result, @Nonnull Exception e) {
            // Any exception is treated as a FAILED answer, with the same timer and finalization.
            updateCashOutState(cashout, MyBetData.CashOutStatus.FAILED);
            setState(cashout, MyBetData.CashOutStatus.FAILED);
            notifyListeners(cashout);
            trackCashoutRejected(e);
        }

        private void trackCashoutRejected(@Nonnull Exception e) {
            // Only HTTP errors (with their status code) and response errors wrapping a
            // ResponseError (with its code and message) are tracked.
            if (e instanceof RequestException) {
                RequestException requestException = (RequestException) e;
                if (requestException.resultType == RequestException.ResultType.HTTP_ERROR) {
                    HttpResponse response = requestException.response;
                    TrackDispatcher.IMPL.onCashoutRejected(cashout.getBetslipId(), cashout.getFullReturn(), String.valueOf(response.status), "Invalid status code: " + response.status);
                } else if (requestException.resultType == RequestException.ResultType.RESPONSE_ERROR) {
                    Exception exception = requestException.exception;
                    if (exception instanceof ResponseError) {
                        TrackDispatcher dispatcher = TrackDispatcher.IMPL;
                        String betslipId = cashout.getBetslipId();
                        BigDecimal fullReturn = cashout.getFullReturn();
                        ResponseError responseError = (ResponseError) exception;
                        dispatcher.onCashoutRejected(betslipId, fullReturn, String.valueOf(responseError.getErrorCode()), responseError.getErrorMessage());
                    }
                }
            }
        }
    }
}
