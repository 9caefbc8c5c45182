package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/** bobby, whose odds are fractional, places a £2 single: the summary shows its odds (9/20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class FractionalSummaryTest {

    /**
     * One tap on the keypad's back-space key; five in a row clear the stake field before the 2 is
     * typed.
     */
    private static final String DELETE = ";tap:keyboard_back_spc_button";

    @Test
    public void fractionalSingleSummaryShowsOdds() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            // The first Cancel dismisses the first start's notification question that covers the
            // app.
            LargeDoubleTest.steps(app, "tap:Cancel;tap:selection_item_0;tap:bottom_betslip_title;tap:button_place_bet;type:login_username=bobby"
                    + ";type:login_password=Bob12345;tap:login_btn;wait;tap:betslip_footer_stake_value" + DELETE + DELETE + DELETE + DELETE + DELETE
                    + ";tap:2;tap:keyboard_done_button");
            // The walkthrough's tooltip points at the Betslip: a tap there ends it.
            LargeDoubleTest.steps(app, "tap:bottom_betslip_title;tap:button_place_bet;wait");
            String summary = Launcher.screen(app.get());
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("\"9/20\"")
                    && summary.contains("#pick_item_stake_value \"£2.00\""));
        } finally {
            // Runs even when an assertion fails, so the port is free for the next test class.
            server.stop();
        }
    }
}
