package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * A double returning more than £1,000, staked from the bottom menu's Betslip label, is priced and
 * placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class LargeDoubleTest {

    private static final String DELETE = ";tap:keyboard_back_spc_button";

    /** The steps, with the guidance popup 502 closed whenever it has come (LobbyBrowsingTest.run). */
    static void steps(ActivityController<? extends Activity> app, String steps) throws Exception {
        LobbyBrowsingTest.run(app, steps);
    }

    /** The Rate us launcher lies over the keyboard's backspace: the survey a tap there opens lies over Place bet, answered as a user would. */
    static void answerSurvey(ActivityController<? extends Activity> app) throws Exception {
        if (Launcher.find(app.get(), "Send") != null) {
            steps(app, "tap:Love it;tap:Send");
        }
    }

    @Test
    public void largeDoubleFromTheBetslipLabel() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            steps(app, "tap:Cancel;tap:Liverpool;tap:sev_multi_item_0;back;tap:button_close;tap:Real Madrid;tap:sev_multi_item_0;tap:bottom_betslip_title"
                    + ";tap:main_stake_layout_edit" + DELETE + DELETE + DELETE + DELETE + DELETE
                    + ";tap:5;tap:0;tap:0;tap:keyboard_done_button");
            answerSurvey(app);
            steps(app, "tap:button_place_bet;type:login_username=frank;type:login_password=Frank123;tap:login_btn;tap:button_place_bet");
            String summary = Launcher.screen(app.get());
            // 500.00 at 1.45 x 2.40 (data.json)
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("\"Double (2)\"")
                    && summary.contains("\"£1,740.00\""));
        } finally {
            server.stop();
        }
    }
}
