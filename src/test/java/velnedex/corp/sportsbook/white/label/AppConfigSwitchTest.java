package velnedex.corp.sportsbook.white.label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/** The start's -Dapp.config switch turns the stand-in's maintenance on: the app shows the maintenance dialog with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class AppConfigSwitchTest {

    @Test
    public void maintenanceSwitchShowsMaintenanceDialog() throws Exception {
        System.setProperty("app.config", "features.maintenance.enable=true,features.maintenance.message=Back soon");
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            String screen = Launcher.screen(Launcher.start().get());
            assertTrue(screen, screen.contains("#app_use_prevention_dialog_title \"Maintenance\"")
                    && screen.contains("#app_use_prevention_dialog_text \"Back soon\""));
        } finally {
            server.stop();
            System.clearProperty("app.config");
        }
    }
}
