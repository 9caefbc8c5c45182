package abbi.io.abbisdk;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Counts the animators of each animation config that are running, so a view is not moved while
 * its entry animation plays.
 */
public class AnimationState {

    private static final Map<AnimationConfig, Integer> running = new IdentityHashMap<>();

    public static synchronized boolean isRunning(AnimationConfig config) {
        Integer count = running.get(config);
        return count != null && count > 0;
    }

    static synchronized void started(AnimationConfig config) {
        Integer count = running.get(config);
        running.put(config, count == null ? 1 : count + 1);
    }

    static synchronized void ended(AnimationConfig config) {
        Integer count = running.get(config);
        if (count == null || count <= 1) {
            running.remove(config);
        } else {
            running.put(config, count - 1);
        }
    }
}
