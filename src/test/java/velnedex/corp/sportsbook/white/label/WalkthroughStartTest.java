package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The start: the Application's WalkMeTracker starts the guidance SDK through ABBI when MainActivity is
 * created; the SDK loads the stand-in's campaigns (stubs/server/data.json) and shows the walkthrough's
 * first step over the lobby, once the view it points at is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class WalkthroughStartTest {

    @Test
    public void startShowsStandInWalkthroughOverLobby() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            Activity activity = app.get();
            String screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("#lobby_sports_top_event_recycler"));
            assertTrue(screen, screen.contains("\"Tap a price to add it to your betslip\""));

            // A finger's tap on a price under the step shows step 2 (the lobby scrolled up first: its prices are below the fold).
            Launcher.step(app, "swipe:lobby_sports_recycler=0,-200");
            Launcher.step(app, "tap:9/20");
            screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("\"Enter a stake and tap Place Bet\""));
        } finally {
            server.stop();
        }
    }
}
