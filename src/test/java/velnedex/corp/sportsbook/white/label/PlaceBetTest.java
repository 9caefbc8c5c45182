package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;
import velnedex.corp.sportsbook.client.ui.view.keyboard.BetslipKeyboardView;

import static org.junit.Assert.assertTrue;

/**
 * The app's core purpose, as a user does it: open an event from the lobby, add a selection, stake
 * it with the betslip keyboard, log in when asked, place the bet; the summary shows it, the balance
 * drops and My bets (Open) lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class PlaceBetTest {

    @Test
    public void placedBetTakesStakeAndShowsInMyBets() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            LargeDoubleTest.steps(app, "tap:Cancel;tap:Liverpool;tap:sev_multi_item_0");
            String quickBet = Launcher.screen(app.get());
            assertTrue(quickBet, AccaBetTest.onScreen(app.get(), "betslip_footer_stake_label") && AccaBetTest.onScreen(app.get(), "betslip_footer_stake_value")
                    && !quickBet.contains("#betslip_quick_total_stake_value"));
            for (String step : ("tap:betslip_footer_stake_value"
                    + ";tap:keyboard_back_spc_button;tap:betslip_container>5;tap:betslip_container>2;tap:keyboard_back_spc_button").split(";")) {
                Launcher.step(app, step);
            }
            // The backspace deletes the last digit typed.
            assertTrue(Launcher.screen(app.get()), Launcher.screen(app.get()).contains("#betslip_footer_stake_value \"5\""));
            // The walkthrough's tooltip points at the Betslip: a tap there ends it.
            for (String step : ("tap:keyboard_done_button;tap:bottom_betslip_title;tap:button_place_bet;type:login_username=alice;type:login_password=Secret123;tap:login_btn"
                    + ";tap:button_place_bet").split(";")) {
                Launcher.step(app, step);
            }
            String summary = Launcher.screen(app.get());
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("\"£7.25\""));

            // The switch's label keeps the placed selection in the betslip at Close; alice's bonus offer, held back at the betslip, is closed once it has come.
            for (String step : "tap:Keep selections in betslip;catch:Close;catch:bonus_offer_button_close;tap:button_close;tap:More".split(";")) {
                Launcher.step(app, step);
            }
            String more = Launcher.screen(app.get());
            // alice's balance (data.json) less the 5.00 stake
            assertTrue(more, more.matches("(?s).*#more_balance_value \"\\s*£116\\.00\".*") && more.contains("#bottom_betslip_count \"1\""));

            Launcher.step(app, "tap:My bets");
            String myBets = Launcher.screen(app.get());
            assertTrue(myBets, myBets.contains("#my_bet_selection_name \"Liverpool\"") && myBets.contains("#my_bet_stake_value \"£5.00\"")
                    && !myBets.contains("#my_bets_settled_result"));

            // A keyboard slid closed, then opened at once, is back in place.
            BetslipKeyboardView keyboard = new BetslipKeyboardView(app.get());
            ((ViewGroup) app.get().findViewById(android.R.id.content)).addView(keyboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            keyboard.close(300, null);
            Launcher.settle(app.get());
            keyboard.open(0, null);
            assertTrue(keyboard.getTranslationY() + "", keyboard.getTranslationY() == 0);
        } finally {
            server.stop();
        }
    }
}
