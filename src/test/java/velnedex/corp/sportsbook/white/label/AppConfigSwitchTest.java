package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/** The start's -Dapp.config switch turns the stand-in's maintenance on: the app shows the maintenance dialog with its message,
 * which takes the taps and the back key (which closes the app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class AppConfigSwitchTest {

    @Test
    public void maintenanceSwitchShowsMaintenanceDialog() throws Exception {
        System.setProperty("app.config", "features.maintenance.enable=true,features.maintenance.message=Back soon");
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            String screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#app_use_prevention_dialog_title \"Maintenance\"")
                    && screen.contains("#app_use_prevention_dialog_text \"Back soon\""));
            // The dialog covers the app: a tap on More reaches the dialog, not More; back closes the app.
            Launcher.step(app, "tap:More");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("\"Back soon\"") && !screen.contains("#more_header_username"));
            Launcher.step(app, "back");
            assertTrue(app.get().isDestroyed());
        } finally {
            server.stop();
            System.clearProperty("app.config");
        }
    }
}
