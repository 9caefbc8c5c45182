package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's Application and launcher Activity reach the lobby, which shows the
 * sports and events the backend stand-in serves (stubs/server/data.json); Crashlytics' collection is switched on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class StartTest {

    @Test
    public void startShowsLobbyWithStandInEvents() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            Activity activity = Launcher.start().get();
            String screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("#lobby_sports_recycler"));
            assertTrue(screen, screen.contains("\"Tennis\""));
            assertTrue(screen, screen.contains("\"Arsenal\"") && screen.contains("\"Chelsea\""));
            assertTrue(screen, screen.contains("\"Liverpool\"") && screen.contains("\"Everton\""));
            // Not a dev-internal build, so crash collection is on.
            assertTrue(WebHelpChatTest.logged("FirebaseCrashlytics", "Crashlytics collection enabled"));
        } finally {
            server.stop();
        }
    }
}
