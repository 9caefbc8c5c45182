/*
 * Wraps a ten-thread scheduled executor that runs one-off tasks, optionally delayed, and repeating
 * background tasks keyed by task id. schedule() and stop() share a map from id to future, so
 * rescheduling an id cancels the old run and stop can find it. One-off executions are not tracked.
 * The constants are intervals in milliseconds.
 */
package velnedex.corp.sportsbook.core.tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeriodicTasks {
	public static final Logger sLogger = LoggerFactory.getLogger(PeriodicTasks.class);

	static final public long UPDATE_APP_CONFIG_INTERVAL = TimeUnit.SECONDS.toMillis(60);
	static final public long UPDATE_USER_INFO_INTERVAL = TimeUnit.SECONDS.toMillis(30);
	static final public long UPDATE_BALANCE_INTERVAL_FOR_SUCCESSFUL_BP = TimeUnit.SECONDS.toMillis(1);
	static final public long UPDATE_PERSONAL_DATA_INTERVAL = TimeUnit.MINUTES.toMillis(5);
	static final public long UPDATE_IN_PLAY_INTERVAL = TimeUnit.SECONDS.toMillis(30);
	static final public long UPDATE_LOBBY_SPORTS_INTERVAL = TimeUnit.SECONDS.toMillis(30);
	static final public long UPDATE_MY_BETS_INTERVAL = TimeUnit.SECONDS.toMillis(15);
	static final public long UPDATE_FAVOURITE_EVENTS_INTERVAL = TimeUnit.SECONDS.toMillis(30);
	static final public long UPDATE_BET_BROWSER_INTERVAL = TimeUnit.SECONDS.toMillis(10);
	static final public long UPDATE_MEV_INTERVAL = TimeUnit.MINUTES.toMillis(5);
	static final public long UPDATE_VIRTUAL_SPORT_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	static final public long UPDATE_GROUPED_LEAGUES_INTERVAL = TimeUnit.SECONDS.toMillis(30);
	static final public long UPDATE_EVENT_GROUPS_INTERVAL = TimeUnit.SECONDS.toMillis(30);
	static final public long UPDATE_HORSE_RACING_OVERVIEW_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	static final public long UPDATE_TEASER_CONFIG_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	static final public long UPDATE_BONUS_OFFERS_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	static final public long UPDATE_BET_BUILDER_MARKETS = TimeUnit.SECONDS.toMillis(5);
	static final public long UPDATE_VIDEO_CONFIG_INTERVAL = TimeUnit.MINUTES.toMillis(1);

	/**
	 * Only repeating schedules are recorded here, keyed by AbstractBackgroundTask.getId(); access
	 * is guarded by the synchronized methods.
	 */
	private final Map<String, ScheduledFuture<?>> mScheduledFuture = new HashMap<>();

	private final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(10) {
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			if (t != null) {
				sLogger.error("TASK ERROR", t);
			}
		}
	};

	public ScheduledFuture<?> execute(Runnable runnable) {
		// Zero-delay schedule; returns the future so the caller can cancel it.
		return mExecutor.schedule(runnable, 0, TimeUnit.NANOSECONDS);
	}

	public ScheduledFuture<?> execute(Runnable runnable, long delay) {
		return mExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
	}

	public synchronized String schedule(AbstractBackgroundTask<?> task, long delay, long interval) {
		log("Schedule " + task.getId() + ". Delay: " + delay + ", Interval: " + interval);

		// Cancels with interruption, so a run in progress is interrupted before the replacement is
		// scheduled.
		if (mScheduledFuture.containsKey(task.getId())) {
			mScheduledFuture.get(task.getId()).cancel(true);
		}

		// Fixed delay means each next run starts interval ms after the previous one finishes. For
		// example, delay 0 and interval 30000 runs now, then 30 s after each completion.
		ScheduledFuture<?> scheduledFuture = mExecutor.scheduleWithFixedDelay(task, delay, interval, TimeUnit.MILLISECONDS);
		mScheduledFuture.put(task.getId(), scheduledFuture);

		return task.getId();
	}

	public void execute(AbstractBackgroundTask<?> task) {
		// Not tracked, so stop(id) cannot cancel a task started this way.
		mExecutor.execute(task);
	}

	public void execute(AbstractBackgroundTask<?> task, long delay) {
		mExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop(String taskId) {
		log("Stop " + taskId);

		ScheduledFuture<?> scheduledFuture = mScheduledFuture.get(taskId);
		if (scheduledFuture != null) {
			// cancel(true) stops future repeats and interrupts a run in progress.
			scheduledFuture.cancel(true);
			mScheduledFuture.remove(taskId);
		} else {
			// Stopping an unknown or already stopped id only logs.
			log("!!! ERROR can't stop " + taskId + ". There is no scheduledFuture for this task!");
		}
	}

	public synchronized boolean contains(String taskId) {
		// Reports repeating schedules only.
		return mScheduledFuture.containsKey(taskId);
	}

	private void log(String msg) {
		LoggerFactory.getLogger(getClass().getSimpleName()).debug(msg);
	}
}
