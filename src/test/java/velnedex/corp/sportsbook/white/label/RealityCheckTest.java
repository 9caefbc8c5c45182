/*
 * Builds on AccountJob, whose steps and waitFor drive the app and return its screen text. It logs
 * erin in, waits for the popup, then tries each of its two buttons in turn.
 */
package velnedex.corp.sportsbook.white.label;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reality check popup with its times, taking the taps meant for the page beneath; Continue, then Log out. */
public class RealityCheckTest extends AccountJob {

    @Test
    public void realityCheckShowsItsTimesThenContinueAndLogOutWork() throws Exception {
        steps("tap:button_login;type:login_username=erin;type:login_password=Erin1234;tap:login_btn");
        String check = waitFor("\"Reality check\"");
        // The elapsed time is matched as any hh:mm:ss with two digits each, since it depends on
        // how long the wait took.
        assertTrue(check, check.matches("(?s).*#description \"You have been playing for \\d\\d:\\d\\d:\\d\\d\\.\\s+Your reality check is set to every 1 minutes\\.\".*")
                && check.contains("#button_left \"Continue\"") && check.contains("#button_right \"Log out\""));
        String continued = steps("tap:☺;tap:button_left");
        assertFalse(continued, continued.contains("\"Reality check\"") || continued.contains("#more_footer_logout"));

        // The popup is set to come every minute, so the test waits for it again before pressing
        // Log out.
        waitFor("\"Reality check\"");
        String loggedOut = steps("tap:button_right;tap:More");
        assertTrue(loggedOut, !loggedOut.contains("\"Reality check\"") && loggedOut.contains("#button_login"));
    }
}
