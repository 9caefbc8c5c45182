package velnedex.corp.sportsbook.client.ui;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Serialises UI actions against running transitions. While a lock of some priority is held,
 * actions of that priority or lower are queued and run, in posting order, once no such lock is
 * held any more. Entered on the main thread only.
 */
public class LockExecutor {

    private static final Logger sLogger = LoggerFactory.getLogger(LockExecutor.class);

    private static LockExecutor sInstance;

    /**
     * A named lock of a priority (see ISportsbookView.ACTION_PRIORITY_*). Each instance is
     * locked and unlocked once; two instances with the same name are two locks.
     */
    public static class LockAction {
        private final String mName;
        private final int mType;

        public LockAction(@Nonnull String name, int type) {
            mName = name;
            mType = type;
        }

        public int getType() {
            return mType;
        }

        @Override
        public String toString() {
            return mName + "(" + mType + ")";
        }
    }

    private static class PendingAction {
        final String mName;
        final int mType;
        final Runnable mAction;

        PendingAction(String name, int type, Runnable action) {
            mName = name;
            mType = type;
            mAction = action;
        }
    }

    private final List<LockAction> mLocks = new ArrayList<>();
    private final LinkedList<PendingAction> mPendingActions = new LinkedList<>();

    public static synchronized LockExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new LockExecutor();
        }
        return sInstance;
    }

    public void lock(@Nonnull LockAction action) {
        sLogger.debug("lock: {}", action);
        mLocks.add(action);
    }

    public void unlock(@Nonnull LockAction action) {
        sLogger.debug("unlock: {}", action);
        if (mLocks.remove(action)) {
            runPendingActions();
        }
    }

    /**
     * @return true while a lock of the given priority or a higher one is held
     */
    public boolean isLocked(int type) {
        for (LockAction lock : mLocks) {
            if (lock.getType() >= type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the action now, or queues it until the locks that block its priority are released.
     */
    public void executeAction(@Nonnull String name, int type, @Nonnull Runnable action) {
        if (isLocked(type) || !mPendingActions.isEmpty()) {
            sLogger.debug("queued: {}({})", name, type);
            mPendingActions.add(new PendingAction(name, type, action));
            runPendingActions();
        } else {
            action.run();
        }
    }

    private void runPendingActions() {
        // An action may lock again; the ones behind it then stay queued for the next unlock.
        Iterator<PendingAction> it = mPendingActions.iterator();
        while (it.hasNext()) {
            PendingAction pending = it.next();
            if (isLocked(pending.mType)) {
                return;
            }
            it.remove();
            sLogger.debug("run queued: {}({})", pending.mName, pending.mType);
            pending.mAction.run();
            // The action may have changed the queue; start again from its head.
            it = mPendingActions.iterator();
        }
    }
}
