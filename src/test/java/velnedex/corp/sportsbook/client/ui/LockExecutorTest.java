/*
 * LockExecutor holds back any action whose priority is no higher than the held lock's and runs the
 * queued actions in submission order on unlock, while an action of higher priority runs at once.
 */
package velnedex.corp.sportsbook.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockExecutorTest {

    @Test
    public void actionsWaitForTheLockAndRunInOrderWhenItIsReleased() {
        final LockExecutor executor = new LockExecutor();
        final List<String> ran = new ArrayList<>();
        // A lock of priority 2, high enough to hold actions of priority 2 and 1.
        final LockExecutor.LockAction transition = new LockExecutor.LockAction("transition", 2);

        executor.lock(transition);
        executor.executeAction("open", 2, () -> ran.add("open"));
        executor.executeAction("update", 1, () -> ran.add("update"));
        // While the lock is held, priority 2 counts as locked and neither action has run.
        assertTrue(executor.isLocked(2));
        assertTrue(ran.isEmpty());

        executor.unlock(transition);
        // After unlock nothing is locked, even at priority 1, and the queued actions ran in the
        // order they were submitted.
        assertFalse(executor.isLocked(1));
        assertEquals(Arrays.asList("open", "update"), ran);
    }

    @Test
    public void lowerPriorityLockDoesNotHoldNavigation() {
        final LockExecutor executor = new LockExecutor();
        final List<String> ran = new ArrayList<>();
        final LockExecutor.LockAction update = new LockExecutor.LockAction("update", 1);

        executor.lock(update);
        // Priority 2 is above the update lock's 1, so open runs immediately.
        executor.executeAction("open", 2, () -> ran.add("open"));
        // Priority 1 matches the lock's, so refresh waits until unlock.
        executor.executeAction("refresh", 1, () -> ran.add("refresh"));
        assertEquals(Arrays.asList("open"), ran);

        executor.unlock(update);
        assertEquals(Arrays.asList("open", "refresh"), ran);
    }
}
