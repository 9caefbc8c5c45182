/*
 * Collects UI updates from any thread and delivers them in batches to a bound view. bindView
 * starts a Timer that runs executePendingActions at once and then every updatePeriod milliseconds.
 * Each run takes all queued actions under the lock, clears the queue, and posts one UI action that
 * runs them in the order they were added. unbiundView cancels the task and timer and drops the
 * view.
 */
package velnedex.corp.sportsbook.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffers pending UI actions and periodically posts them to the bound view.
 *
 * - All callbacks which should be done are put into a buffer;
 * - A callback whose ID is already pending is not added again.
 */
public class CallbacksBuffer<V extends ISportsbookView> {
    private final Logger mLogger;
    private final long mInterval;
    private final List<PendingUIAction> mPendingActions = new ArrayList<>();
    private V mView;
    private Timer mTimer;
    private TimerTask mCheckPendingActionsTask;

    /**
     * Identity is the id alone, so two actions with the same id count as duplicates whatever their
     * run code does.
     */
    public static abstract class PendingUIAction<V extends ISportsbookView> {
        public final String id;

        public PendingUIAction(String id) {
            this.id = id;
        }

        protected abstract void run(V view);

        @Override
        public boolean equals(Object o) {
            if (o instanceof PendingUIAction) {
                return ((PendingUIAction) o).id.equals(id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    public CallbacksBuffer(long updatePeriod, String logTag) {
        mInterval = updatePeriod;
        mLogger = LoggerFactory.getLogger(getClass().getSimpleName() + "_" + logTag);
    }

    public void bindView(V view) {
        mView = view;
        mTimer = new Timer();
        mCheckPendingActionsTask = new TimerTask() {
            @Override
            public void run() {
                executePendingActions();
            }
        };
        mTimer.schedule(mCheckPendingActionsTask, 0, mInterval);
    }

    public void unbiundView(V view) {
        if (mCheckPendingActionsTask != null) {
            mCheckPendingActionsTask.cancel();
            mCheckPendingActionsTask = null;
            mTimer.cancel();
        }
        mView = null;
    }

    public synchronized void addPendingAction(PendingUIAction<V> action) {
        // An action whose id is already queued is skipped, so the first one queued wins until the
        // next drain.
        if (!mPendingActions.contains(action)) {
            mLogger.debug("Added pending action: " + action.id);
            mPendingActions.add(action);
        }
    }

    private synchronized void executePendingActions() {
        if (mPendingActions.isEmpty()) {
            return;
        }

        // Copying and then clearing lets new actions queue while this batch waits for the UI
        // thread.
        final List<PendingUIAction> pendingActionsCopy = new LinkedList<>(mPendingActions);
        mPendingActions.clear();
        final V view = mView;
        // With no bound view the batch has still been cleared, so its actions are lost.
        if (view != null) {
            // Each batch is posted with update priority, under an id built from the current time
            // in milliseconds.
            view.postUIAction("CallbacksBuffer_" + System.currentTimeMillis(), ISportsbookView.ACTION_PRIORITY_UPDATE, () -> {
                for (PendingUIAction action :  pendingActionsCopy) {
                    mLogger.debug("Executing pending action: " + action.id);
                    action.run(view);
                }
            });
        }
    }
}
