package velnedex.corp.sportsbook.white.label;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * What the app stored outlives its process: the decimal odds format chosen in More, Settings is still in
 * force, and alice, who logged in with auto-login ticked, is logged in by herself, when the app is closed and
 * opened again from the launcher (the start's restart step, a new process with the app's stored data and the
 * same stand-in); auto-login goes on after a logout that keeps it (Log out and review login option, No).
 */
public class RestartTest {

    @Test
    public void oddsFormatAndAutoLoginKeptAcrossRestart() throws Exception {
        String out = Launcher.run("tap:Cancel;tap:More;tap:Settings;tap:Decimal;back;tap:More;tap:Login;type:login_username=alice;"
                + "type:login_password=Secret123;tap:login_autologin;tap:login_btn;tap:Home;restart;catch:bonus_offer_button_close;tap:More;"
                + "tap:more_footer_logout;tap:Log out and review login option;tap:No;restart;catch:bonus_offer_button_close;tap:More;"
                + "restart;catch:bonus_offer_button_close;tap:More");
        assertTrue(out, out.contains("== 13-restart ("));
        String restarted = out.substring(out.indexOf("== 13-restart ("));
        assertTrue(restarted, restarted.contains("\"Liverpool\"") && restarted.contains("\"1.45\""));
        // Auto login after the restart, again after a logout that keeps it (No), and after another restart.
        for (String more : new String[]{"== 15-tap:More (", "== 21-tap:More (", "== 24-tap:More ("}) {
            assertTrue(out, out.contains(more));
            String screen = out.substring(out.indexOf(more));
            assertTrue(more + screen, screen.substring(0, screen.indexOf("(screenshot")).contains("\"Hey Alice\""));
        }
        String loggedOut = out.substring(out.indexOf("== 18-tap:No ("));
        assertTrue(loggedOut, loggedOut.substring(0, loggedOut.indexOf("(screenshot")).contains("#button_login"));
    }

    @Test
    public void autoLoginTurnedOffAfterTheAppWasClosedAndOpenedAgainKeepsTheLogin() throws Exception {
        // Back closes the app and a link opens it again in the same process: only the new screen's navigation hears
        // the option change, so Settings (Yes to turning auto login off) keeps alice logged in.
        String out = Launcher.run("tap:Cancel;tap:More;tap:Login;type:login_username=alice;type:login_password=Secret123;tap:login_autologin;"
                + "tap:login_btn;catch:bonus_offer_button_close;tap:Home;back;link:sportsbook://home;catch:bonus_offer_button_close;tap:More;"
                + "tap:Settings;tap:settings_auto_login_switch;tap:Yes;back;tap:More");
        assertTrue(out, out.contains("== 18-tap:More ("));
        String more = out.substring(out.indexOf("== 18-tap:More ("));
        assertTrue(more, more.substring(0, more.indexOf("(screenshot")).contains("\"Hey Alice\""));
    }
}
