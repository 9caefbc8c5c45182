package velnedex.corp.sportsbook.white.label;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * What the app stored outlives its process: the decimal odds format chosen in More, Settings is still in
 * force, and alice, who logged in with auto-login ticked, is logged in by herself, when the app is closed and
 * opened again from the launcher (the start's restart step, a new process with the app's stored data and the
 * same stand-in).
 */
public class RestartTest {

    @Test
    public void oddsFormatAndAutoLoginKeptAcrossRestart() throws Exception {
        String out = Launcher.run("tap:Cancel;tap:More;tap:Settings;tap:Decimal;back;tap:More;tap:Login;type:login_username=alice;"
                + "type:login_password=Secret123;tap:login_autologin;tap:login_btn;tap:Home;restart;tap:More");
        assertTrue(out, out.contains("== 13-restart ("));
        String restarted = out.substring(out.indexOf("== 13-restart ("));
        assertTrue(restarted, restarted.contains("\"Liverpool\"") && restarted.contains("\"1.45\""));
        assertTrue(restarted, restarted.substring(restarted.indexOf("== 14-tap:More (")).contains("\"Hey Alice\""));
    }
}
