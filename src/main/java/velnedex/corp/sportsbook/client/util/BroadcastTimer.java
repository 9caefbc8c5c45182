package velnedex.corp.sportsbook.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one HandlerTimer among many tasks. The timer runs only while at least one task is
 * registered.
 */
public class BroadcastTimer {

    private HandlerTimer mTimer;
    private List<Runnable> mTasks;

    public BroadcastTimer(int interval) {
        mTimer = new HandlerTimer(interval, () -> {
            // A copy of the list is iterated, so a task that adds or removes tasks while
            // running neither throws ConcurrentModificationException nor skips another task.
            for (Runnable task : new ArrayList<>(mTasks)) {
                if (mTasks.contains(task)) {
                    task.run();
                }
            }
            // Stops the timer if the tasks removed every task during this tick.
            checkTimerState();
        });
        mTasks = new ArrayList<>();
    }

    public void addTimerTask(Runnable task) {
        // Tasks are matched with equals; adding an equal task again is ignored.
        if (!mTasks.contains(task)) {
            mTasks.add(task);
            checkTimerState();
        }
    }

    public void removeTimerTask(Runnable task) {
        if (mTasks.contains(task)) {
            mTasks.remove(task);
            checkTimerState();
        }
    }

    private void checkTimerState() {
        if (mTasks.isEmpty() && mTimer.isStarted()) {
            mTimer.stop();
        } else if (!mTasks.isEmpty() && !mTimer.isStarted()) {
            // start(true) runs the first tick with zero delay.
            mTimer.start(true);
        }
    }
}
