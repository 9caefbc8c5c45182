package velnedex.corp.sportsbook.white.label;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * A setting outlives the app's process: the decimal odds format chosen in More, Settings is still in
 * force when the app is closed and opened again from the launcher (the start's restart step, a new process
 * with the app's stored data and the same stand-in).
 */
public class RestartTest {

    @Test
    public void oddsFormatKeptAcrossRestart() throws Exception {
        String out = Launcher.run("tap:More;tap:Settings;tap:Decimal;back;tap:Home;restart");
        assertTrue(out, out.contains("== 6-restart ("));
        String restarted = out.substring(out.indexOf("== 6-restart ("));
        assertTrue(restarted, restarted.contains("\"Liverpool\"") && restarted.contains("\"1.45\""));
    }
}
