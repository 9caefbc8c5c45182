/*
 * Starts the stub server on the launcher's port, launches the app and reads its rendered screen
 * text before and after a scripted walk through More and Settings, checking the lobby's odds
 * labels. The server is stopped in the finally block, so it stops even when an assertion fails.
 */
package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * More, Settings: choosing the decimal odds format turns the lobby's fractional odds of the
 * stand-in's events (Liverpool 1.45) into decimal ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class OddsFormatSettingTest {

    @Test
    public void decimalOddsFormatShowsInLobby() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            String screen = Launcher.screen(app.get());
            // Screen text quotes each label, so matching "9/20" with its quotes finds a whole odds
            // label. The fractional form must show here for the later absence check to mean
            // anything.
            assertTrue(screen, screen.contains("\"9/20\""));
            // back leaves Settings and Home returns to the lobby, whose odds are then read.
            for (String step : new String[]{"tap:Cancel", "tap:More", "tap:Settings", "tap:Decimal", "back", "tap:Home"}) {
                Launcher.step(app, step);
            }
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#lobby_sports_recycler"));
            assertTrue(screen, screen.contains("\"1.45\""));
            // 9/20 and 1.45 are the same price: 9 ÷ 20 = 0.45, plus the returned stake of 1, gives
            // 1.45.
            assertFalse(screen, screen.contains("\"9/20\""));
        } finally {
            server.stop();
        }
    }
}
