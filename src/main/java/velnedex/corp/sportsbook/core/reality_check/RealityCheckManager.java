/*
 * Runs the reality-check cycle for a logged-in user. A full login stores the token and login time,
 * then a background task fetches period info. On success it either schedules a one-shot TimerTask
 * for the remaining milliseconds or marks the session EXCEEDED and notifies the listener. When the
 * timer fires, the info is fetched again and the timer is rescheduled or the exceed is reported.
 * Navigation events stop the cycle while a casino game page is open and restart it afterwards;
 * pause and resume, config changes and logout stop or rerun it. mState, mRcpInfo and mPortalToken
 * are shared by all these callbacks.
 */
package velnedex.corp.sportsbook.core.reality_check;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.data.sbtech.RcpInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.web.IPortalView;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RealityCheckManager implements IRealityCheckManager {

    /**
     * Delay in ms before the cycle restarts after the reality-check portal page is detached.
     */
    private static int PORTAL_REALITY_CHECK_INTERVAL_DELAY = 5 * 1000;
    /**
     * Remaining times at or below 1000 ms are treated as already exceeded; e.g. 800 ms left calls
     * notifySessionExceeded instead of scheduling a timer.
     */
    private static int SESSION_EXCEEDED_THRESHOLD = 1 * 1000;
    /**
     * A fetched interval equal to this value leaves the default listener scheduling nothing.
     */
    private static int REALITY_CHECK_INTERVAL_NONE = 0;

    public interface Listener {
        /**
         *
         * @param realityCheckState - state of current reality check interval.
         */
        void onRealityCheckStateChanged(RealityCheckState realityCheckState);
    }

    public enum RealityCheckState {
        /** Reality check is not available */
        NONE,
        /** Reality check is in progress */
        IN_PROGRESS,
        /** User has exceeded reality check interval */
        EXCEEDED
    }

    /**
     * One Timer thread runs both the interval TimerTask and the delayed restart. cancelTimer
     * cancels only mTimerTask, so a queued restart survives it.
     */
    private Timer mTimer = new Timer();
    /**
     * A java.util.TimerTask can be scheduled only once, so scheduleTimer builds a fresh one
     * through initTimerTask each time.
     */
    private TimerTask mTimerTask;
    private Listener mRealityCheckListener;
    /**
     * Last period info from the default listener or a timer refetch; null before the first
     * success.
     */
    @Nullable
    private RcpInfo mRcpInfo;
    private RealityCheckState mState = RealityCheckState.NONE;
    private AbstractBackgroundTask<RcpInfo> mRcIntervalTask;
    private AbstractBackgroundTask<Boolean> mRcRefreshTask;
    private AbstractBackgroundTask.Listener<RcpInfo> mRcIntervalListener;
    private AppConfigManager.Listener mAppConfigListener;
    @Nullable
    private String mPortalToken;
    /**
     * Registered on full login and removed in handleLogout, so it reacts only while a user is
     * logged in.
     */
    private ISportsbookNavigation.Listener mNavigationListener = new ISportsbookNavigation.Listener() {

        @Override
        public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            if (page.getType() == PageType.CASINO_GAME) {
                stop();
            }
        }

        @Override
        public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            if (page.getType() == PageType.CASINO_GAME) {
                // Leaving a casino game restarts checking with a reset start time, since attaching
                // one stopped it.
                start(mClientContext.getSessionReminder().getRealityCheckListener(), true);
            } else if (page instanceof IPortalView && ((IPortalView) page).getPortalPath() == PortalPath.REALITY_CHECK) {
                stop();
                // The restart is queued on mTimer, so no extra thread is created per close.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        restart(mClientContext.getSessionReminder().getRealityCheckListener());
                    }
                }, PORTAL_REALITY_CHECK_INTERVAL_DELAY);
            }
        }
    };

    private IClientContext mClientContext;
    private RealityCheckDelegate mDelegate;

    public RealityCheckManager(IClientContext clientContext, RealityCheckDelegate delegate) {
        mClientContext = clientContext;
        mDelegate = delegate;

        mRcIntervalListener = new AbstractBackgroundTask.Listener<RcpInfo>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull RcpInfo rcpInfo) {
                mRcpInfo = rcpInfo;
                // Info is stored even when invalid or its interval is 0, but then no timer is set;
                // e.g. 30000 ms left schedules the timer for 30000 ms.
                if (mDelegate.isDataValid(mRcpInfo) && mRcpInfo.mInterval != REALITY_CHECK_INTERVAL_NONE) {
                    long millisecondsLeft = mDelegate.getMillisecondsLeft(mRcpInfo);
                    if (millisecondsLeft > SESSION_EXCEEDED_THRESHOLD) {
                        scheduleTimer(millisecondsLeft);
                    } else {
                        notifySessionExceeded();
                    }
                }
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {

            }
        };

        // The timer task, interval task and refresh task must all exist before any start or
        // cancel, because cancel touches all three.
        initTimerTask();
        initIntervalTask();
        initRefreshTask();

        // Only active between resume, which registers it, and pause, which removes it.
        mAppConfigListener = new AppConfigManager.Listener() {
            @Override
            public void onAppConfigUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig) {
                // A disabled feature resets state and stops everything. If enabled and the
                // reality-check config section changed, the interval is refetched with a reset
                // start time. Nothing happens when oldConfig is null.
                if (!isRealityCheckEnabled()) {
                    mState = RealityCheckState.NONE;
                    stop();
                } else if (oldConfig != null && !oldConfig.features.realityCheck.equals(newConfig.features.realityCheck)) {
                    startIntervalTask(true);
                }
            }
        };
    }

    private void initIntervalTask() {
        mRcIntervalTask = new AbstractBackgroundTask<RcpInfo>(mClientContext) {
            @Override
            protected RcpInfo requestData() throws Exception {
                // mPortalToken is read when the task runs, so the token set at login is the one
                // sent.
                return mDelegate.getRealityCheckIntervalRequest(mPortalToken);
            }
        };
    }

    private void initRefreshTask() {
        mRcRefreshTask = new AbstractBackgroundTask<Boolean>(mClientContext) {
            @Override
            protected Boolean requestData() throws Exception {
                mDelegate.refreshRealityCheckRequest(mPortalToken);
                // The refresh has no payload; returning true lets the success listener run.
                return true;
            }
        };
    }

    private void initTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Replaces the interval task's listener with this one-off listener, which stays
                // set until startIntervalTask sets another. Invalid info schedules nothing, which
                // ends the cycle. Only info above the threshold is stored and rescheduled.
                mRcIntervalTask.setListener(new AbstractBackgroundTask.Listener<RcpInfo>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull RcpInfo rcpInfo) {
                        if (mDelegate.isDataValid(rcpInfo)) {
                            if (mDelegate.getMillisecondsLeft(rcpInfo) > SESSION_EXCEEDED_THRESHOLD) {
                                mRcpInfo = rcpInfo;
                                scheduleTimer(mDelegate.getMillisecondsLeft(mRcpInfo));
                            } else {
                                notifySessionExceeded();
                            }
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                    }
                }).start();
            }
        };
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull response) {
        // The token must be set before start, because isRealityCheckEnabled reads it.
        mPortalToken = response.getUserInfo().getJwtToken();
        long currentTimeMillis = System.currentTimeMillis();
        mDelegate.setLoginTime(currentTimeMillis);
        // The same timestamp feeds both the login time and the elapsed-time start.
        mDelegate.setElapsedStartTime(currentTimeMillis);
        start(mClientContext.getSessionReminder().getRealityCheckListener(), true);
        mClientContext.getNavigation().addNavigationListener(mNavigationListener);
    }

    @Override
    public void onLogout() {
        handleLogout();
    }

    @Override
    public void onSessionExpired() {
        handleLogout();
    }

    private void handleLogout() {
        // Clearing the token makes isRealityCheckEnabled false, so later start, refresh and resume
        // calls return early until the next login.
        mPortalToken = null;
        mState = RealityCheckState.NONE;
        stop();
        mClientContext.getNavigation().removeNavigationListener(mNavigationListener);
    }

    @Override
    public void onStartLogin() {
        //DO NOTHING
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception exception) {
        //DO NOTHING
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial response) {
        //DO NOTHING
    }

    /**
     * Starts reality check.
     * <p>First, it starts a Task that fetches reality check interval,
     * then it starts a Timer that will notify reality check listener when session reaches that interval.</p>
     *
     * @param changeListener  - Listener that will be notified when interval timer finishes.
     * @param resetStartTime - if true - resets timer to use for checking interval
     */
    public void start(Listener changeListener, boolean resetStartTime) {
        // When disabled, the previous listener is kept and no fetch starts.
        if (!isRealityCheckEnabled()) {
            return;
        }
        mRealityCheckListener = changeListener;
        startIntervalTask(resetStartTime);
    }

    /**
     * Cancels the timer and the task Stops current interval.
     */
    public void stop() {
        // Clearing the listener means a later EXCEEDED transition is recorded in mState but not
        // reported.
        mRealityCheckListener = null;
        mState = RealityCheckState.NONE;
        cancel();
        closeRealityCheckPopUp();
    }

    @Override
    public void closeRealityCheckPopUp() {
        // Posted to the UI thread because stop can run on the Timer thread, e.g. from the delayed
        // restart.
        mClientContext.getNavigation().postUIThread(new Runnable() {
            @Override
            public void run() {
                mClientContext.getNavigation().closePage(PageType.REALITY_CHECK);
            }
        });
    }

    /**
     * Restarts reality check.
     */
    @Override
    public void restart(Listener changeListener) {
        // Stopping first cancels any pending timer and tasks and resets the state, so start begins
        // from NONE with a new listener.
        stop();
        start(changeListener, true);
    }

    @Override
    public void refresh() {
        if (!isRealityCheckEnabled()) {
            return;
        }
        // On success the interval is refetched with a reset start time; a failure is ignored and
        // the state stays IN_PROGRESS.
        startRefreshTask();
    }

    @Override
    public void resume() {
        // Added before the enablement check, so config changes are observed even while checking is
        // disabled.
        mClientContext.getAppConfigManager().addConfigListener(mAppConfigListener, AppConfigUpdateTrigger.onAnyChanges(), false);

        if (!isRealityCheckEnabled()) {
            return;
        }
        // Timers are restored before the decision. An EXCEEDED session is not refetched, and
        // resetStartTime false keeps the earlier start time.
        mDelegate.restoreTimers(mRcpInfo);

        if (!hasExceeded()) {
            startIntervalTask(false);
        }
    }

    @Override
    public void pause() {
        // Pause cancels the timer and tasks but keeps mState and the listener, so resume can
        // continue the same period.
        mClientContext.getAppConfigManager().removeConfigListener(mAppConfigListener);
        if (isRealityCheckEnabled()) {
            mDelegate.saveTimers(mRcpInfo);
        }
        cancel();
    }

    @Override
    public RealityCheckState getState() {
        return mState;
    }

    @Override
    public boolean hasExceeded() {
        return mState == RealityCheckState.EXCEEDED;
    }

    @Override
    public long getRealityCheckInterval() {
        // Returns 0 when no valid info has been received yet.
        return mDelegate.getInterval(mRcpInfo);
    }

    @Override
    public long getElapsedTime() {
        return mDelegate.getElapsedTime();
    }

    @Override
    @Nullable
    public Long getLoginTime() {
        return mDelegate.getLoginTime();
    }

    private boolean isRealityCheckEnabled() {
        return mDelegate.isRealityCheckEnabled(mPortalToken);
    }

    /**
     * Starts a task that fetches reality check interval.
     */
    private void startIntervalTask(boolean resetStartTime) {
        startIntervalTask(mRcIntervalListener, resetStartTime);
    }

    /**
     * Starts a task that fetches reality check interval.
     */
    private void startIntervalTask(@Nullable AbstractBackgroundTask.Listener<RcpInfo> listener, boolean resetStartTime) {
        // A task whose last result is CANCELLED, as after cancel(), is replaced by a fresh
        // instance; the listener is set afterwards, so the new instance still gets it.
        if (mRcIntervalTask.getResultType() == AbstractBackgroundTask.ResultType.CANCELLED) {
            initIntervalTask();
        }
        mRcIntervalTask.setListener(listener).start();
        // State becomes IN_PROGRESS as soon as the fetch starts, whether or not it later succeeds.
        mState = RealityCheckState.IN_PROGRESS;
        if(resetStartTime) {
            mDelegate.setStartTime(System.currentTimeMillis());
        }
    }

    private void startRefreshTask() {
        if (mRcRefreshTask.getResultType() == AbstractBackgroundTask.ResultType.CANCELLED) {
            initRefreshTask();
        }
        mRcRefreshTask.setListener(new AbstractBackgroundTask.Listener<Boolean>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Boolean result) {
                startIntervalTask(true);
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {

            }
        }).start();
        mState = RealityCheckState.IN_PROGRESS;
    }

    private void cancelTimer() {
        mTimerTask.cancel();
        // purge removes the cancelled task from the Timer queue.
        mTimer.purge();
    }

    /**
     * Cancels a timer and a task.
     */
    private void cancel() {
        cancelTimer();
        mRcIntervalTask.stop();
        mRcRefreshTask.stop();
    }

    /**
     * Notifies subscribed listener that user has exceeded current Reality Check interval.
     */
    private void notifySessionExceeded() {
        // Only the first transition notifies; repeated exceeds are ignored until stop or a new
        // fetch changes the state.
        if (mState == RealityCheckState.EXCEEDED)
            return;
        mState = RealityCheckState.EXCEEDED;
        // The state becomes EXCEEDED even when there is no listener or the feature is disabled;
        // only the notification is skipped.
        if (mRealityCheckListener == null || !isRealityCheckEnabled())
            return;
        mRealityCheckListener.onRealityCheckStateChanged(mState);
    }

    /**
     * Starts a timer that will notify listener that user has exceeded current Reality Check interval.
     *
     * @param milliseconds - interval that timer will wait before notifying.
     */
    private void scheduleTimer(long milliseconds) {
        // Any earlier pending timer is cancelled first, so only one interval timer is ever queued.
        cancelTimer();
        initTimerTask();
        mTimer.schedule(mTimerTask, milliseconds);
    }
}
