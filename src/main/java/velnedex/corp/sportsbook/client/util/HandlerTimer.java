/*
 * Runs a task again and again on a Handler, by default one on the main thread, at a fixed delay.
 * start schedules the first tick, each tick posts the task and schedules the next tick with the
 * current interval, and stop removes the pending tick. mIsStarted records whether the timer is
 * running.
 */
package velnedex.corp.sportsbook.client.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerTimer {

    /**
     * The task is posted as its own message and the next tick is scheduled at once, so intervals
     * count from tick to tick, not from the end of the task.
     */
    private final Runnable mInternalTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!skipTimerTick()) {
                mHandler.post(mTimerTask);
            }
            scheduleNextTimerTask(mTimerInterval);
        }
    };

    private final Handler mHandler;
    private final Runnable mTimerTask;
    private int mTimerInterval;
    private boolean mIsStarted;

    public HandlerTimer(Handler handler, int interval, Runnable task) {
        mHandler = handler;
        mTimerInterval = interval;
        mTimerTask = task;
    }

    public HandlerTimer(int interval, Runnable task) {
        this(new Handler(Looper.getMainLooper()), interval, task);
    }

    private void scheduleNextTimerTask(int delay) {
        mHandler.postDelayed(mInternalTimerTask, delay);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Restarts only when the value changes and the timer is running; a stopped timer uses the new
     * interval at its next start.
     */
    public void setInterval(int intervalMs, boolean immediate) {
        if (mTimerInterval != intervalMs) {
            mTimerInterval = intervalMs;
            if (mIsStarted) {
                stop();
                start(immediate);
            }
        }
    }

    public int getInterval() {
        return mTimerInterval;
    }

    /**
     * Pending ticks are not removed here, so call stop first when the timer may already be
     * running, as reset and setInterval do.
     */
    public void start(boolean immediate) {
        mIsStarted = true;
        scheduleNextTimerTask(immediate ? 0 : mTimerInterval);
    }

    public void reset(boolean callImmediate) {
        stop();
        start(callImmediate);
    }

    public void stop() {
        mIsStarted = false;
        // Removes every pending tick. A timer task already posted by a tick may still run once.
        mHandler.removeCallbacks(mInternalTimerTask);
    }

    /**
     * Always false here, so every tick posts the task.
     */
    private boolean skipTimerTick() {
        return false;
    }
}
