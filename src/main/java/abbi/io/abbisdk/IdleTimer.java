package abbi.io.abbisdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Decides when the SDK looks for a campaign to show: shortly after each screen change, once the
 * screen has settled. It also keeps the session's counts that limit how many campaigns of each
 * trigger type are shown (see {@link DecideData}).
 */
public class IdleTimer {
    /**
     * Seconds a user must have spent in the app before a happy-moment campaign may show.
     */
    public static final long MIN_TIME_IN_APP = 10;
    /**
     * Wait after a screen change before deciding, in milliseconds.
     */
    private static final long DECIDE_DELAY = 500;

    private static IdleTimer instance;
    private final TaskExecutor executor = new TaskExecutor();
    private final DecideData decideData = new DecideData();
    private final Runnable decideTask = new Runnable() {
        @Override
        public void run() {
            PromotionManager.getInstance().decideAsync();
        }
    };
    private boolean bypassAlgo;

    /**
     * What decide() knows about the session: impressions by trigger type, each promotion's count
     * of impressions, and when the screen last changed and the keyboard last closed (seconds).
     */
    public static class DecideData {
        private long staticCount;
        private long happyMomentCount;
        private final Map<Long, Integer> impressionPositions = new HashMap<>();
        private long lastTransitionTime;
        private long keyboardDismissedTime;

        public synchronized long getStaticCount() {
            return staticCount;
        }

        public synchronized long getHappyMomentCount() {
            return happyMomentCount;
        }

        public synchronized Map<Long, Integer> getImpressionPositions() {
            return impressionPositions;
        }

        public synchronized long getLastTransitionTime() {
            return lastTransitionTime;
        }

        public synchronized long getKeyboardDismissedTime() {
            return keyboardDismissedTime;
        }

        synchronized void record(long promotionId, PromotionTypes.Trigger trigger) {
            if (trigger == PromotionTypes.Trigger.STATIC) {
                staticCount++;
            } else if (trigger == PromotionTypes.Trigger.HAPPY_MOMENT) {
                happyMomentCount++;
            }
            Integer position = impressionPositions.get(promotionId);
            impressionPositions.put(promotionId, position == null ? 1 : position + 1);
        }

        synchronized void onTransition(long now, boolean keyboardVisible) {
            lastTransitionTime = now;
            if (!keyboardVisible) {
                keyboardDismissedTime = now;
            }
        }
    }

    public static synchronized IdleTimer getInstance() {
        if (instance == null) {
            instance = new IdleTimer();
        }
        return instance;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public DecideData getDecideData() {
        return decideData;
    }

    /**
     * Counts a shown promotion against the session's limits.
     */
    public void recordTrigger(long promotionId, PromotionTypes.Trigger trigger) {
        decideData.record(promotionId, trigger);
    }

    /**
     * When set, happy-moment campaigns skip the time-in-app wait (used by previews).
     */
    public boolean shouldBypassAlgo() {
        return bypassAlgo;
    }

    /**
     * Records the screen change and decides again a little later; a newer change moves the
     * decision.
     */
    public void onScreenChanged() {
        decideData.onTransition(ViewUtils2.currentTimeSeconds(), ActivityTracker2.getInstance().isKeyboardVisible());
        scheduleDecide();
    }

    public void scheduleDecide() {
        executor.cancel(decideTask);
        executor.executeDelayed(decideTask, DECIDE_DELAY);
    }
}
