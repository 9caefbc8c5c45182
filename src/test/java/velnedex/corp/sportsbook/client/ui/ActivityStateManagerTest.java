/*
 * Checks that rotation is refused with no requester, allowed once a requester named video is
 * added, refused again while a stopper named slider is present, and refused after both are
 * removed.
 */
package velnedex.corp.sportsbook.client.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActivityStateManagerTest {

    @Test
    public void rotationNeedsARequesterAndNoStopper() {
        final ActivityStateManager manager = new ActivityStateManager();
        assertFalse(manager.isRotationAllowed());

        manager.addRotationRequester(null, "video");
        assertTrue(manager.isRotationAllowed());

        manager.addRotationStopper(null, "slider");
        assertFalse(manager.isRotationAllowed());

        manager.removeRotationStopper(null, "slider");
        manager.removeRotationRequester(null, "video");
        assertFalse(manager.isRotationAllowed());
    }
}
