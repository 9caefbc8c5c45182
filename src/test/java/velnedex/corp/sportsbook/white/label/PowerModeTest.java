package velnedex.corp.sportsbook.white.label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The guidance SDK's power mode from the start: a shake of the device shows the login dialog, the
 * stand-in's editor (data.json "guidanceEditors") logs in to the power-mode menu, a preview plays
 * walkthrough 501 from its second step, and an element captured in the app is saved to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class PowerModeTest {

    @Test
    public void shakeLogsInThenPreviewsFromAStepAndCaptures() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            Launcher.start();
            String login = steps("shake");
            assertTrue(login, login.contains("Login with your Tourly credentials") && login.contains("\"LOGIN\""));
            String menu = steps("type:Email=editor@tourly.example;type:Password=Power123;tap:LOGIN");
            assertTrue(menu, menu.contains("\"Preview Campaign\"") && menu.contains("\"Capture Element\""));

            String preview = steps("tap:Preview Campaign;tap:Place your first bet;tap:Go to Step;swipe:numberpicker_input=0,-200;tap:Ok;wait");
            assertTrue(preview, preview.contains("\"Enter a stake and tap Place Bet\"") && !preview.contains("\"Tap a price to add it to your betslip\""));

            steps("tap:abbi_walk_power_mode_main_bubble;tap:Stop Preview;tap:Capture Element;tap:Football;tap:Save#2;wait");
            assertTrue(server.capturedElements(), server.capturedElements().contains("\"name\":\"Football\""));
        } finally {
            server.stop();
        }
    }

    private static String steps(String steps) throws Exception {
        for (String step : steps.split(";")) {
            Launcher.step(Launcher.top(), step);
        }
        return Launcher.screen(Launcher.top().get());
    }
}
