package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Two picks from two events open the full betslip (not the quick bet): in its checkable mode (the
 * header's check box) one unticked asks for at least 2 picks; ticked again and the mode left, its
 * Multiple tab stakes the double with the betslip keyboard, the summary shows it placed and My bets
 * (Open) lists it with all its filters on screen; four singles added by a link show with Place bet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class AccaBetTest {

    @Test
    public void twoPicksPlaceADouble() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            String del = ";tap:keyboard_back_spc_button";
            for (String step : ("tap:Cancel;tap:Liverpool;tap:sev_multi_item_0;back;tap:button_close;tap:Real Madrid;tap:sev_multi_item_0"
                    + ";tap:betslip_badge;tap:check_box_id;tap:checkable_item").split(";")) {
                Launcher.step(app, step);
            }
            String unticked = Launcher.screen(app.get());
            assertTrue(unticked, unticked.contains("#betslip_general_error_text \"Add at least 2 selections\"") && !unticked.contains("\"Try again\""));
            assertTrue(unticked, onScreen(app.get(), "betslip_remove_all_button") && onScreen(app.get(), "header_icon_betslip_settings"));
            // In checkable mode each row's box shows its tick whole, the ticked one light on its fill, the unticked one none, and the odds stay on screen.
            TextView off = (TextView) Launcher.find(app.get(), "checkable_item>check_box_id");
            TextView on = (TextView) Launcher.find(app.get(), "checkable_item>check_box_id#2");
            assertTrue(unticked, onScreen(app.get(), "checkable_item>check_box_id") && onScreen(app.get(), "checkable_item>check_box_id#2")
                    && tickWhole(on) && tickWhole((TextView) Launcher.find(app.get(), "check_box_id")) && Color.luminance(on.getCurrentTextColor()) > 0.5f
                    && off.getCurrentTextColor() != on.getCurrentTextColor() && Color.alpha(off.getCurrentTextColor()) == 0
                    && onScreen(app.get(), "recycler_betslip_odds") && onScreen(app.get(), "recycler_betslip_odds#2"));

            for (String step : ("tap:checkable_item;tap:check_box_id;tap:main_stake_layout_edit" + del + del + del + del + del
                    + ";tap:5;tap:keyboard_done_button").split(";")) {
                Launcher.step(app, step);
            }
            LargeDoubleTest.steps(app, "tap:button_place_bet;type:login_username=alice;type:login_password=Secret123;tap:login_btn;tap:button_place_bet");
            String summary = Launcher.screen(app.get());
            // 5.00 at 1.45 x 2.40 (data.json)
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("\"Double (2)\"")
                    && summary.contains("\"£17.40\"") && !summary.contains("#pick_item_stake_value") && !summary.contains("#favorite_button"));

            // alice's bonus offer, held back at the betslip, is closed once it has come.
            for (String step : "catch:Close;catch:bonus_offer_button_close;tap:button_close;tap:My bets".split(";")) {
                Launcher.step(app, step);
            }
            String myBets = Launcher.screen(app.get());
            assertTrue(myBets, myBets.contains("#my_bet_selection_name \"Double (2)\"")
                    && myBets.contains("#my_bet_stake_value \"£5.00\"") && myBets.contains("#my_bet_return_value \"£17.40\""));
            assertTrue(myBets, onScreen(app.get(), "Pre-match") && onScreen(app.get(), "All"));

            Launcher.step(app, "link:sportsbook://addtobetslip?selectionIds=s1,s8,s13,s16&betType=single");
            Launcher.step(app, "wait");
            String betslip = Launcher.screen(app.get());
            assertTrue(betslip, onScreen(app.get(), "recycler_betslip_selection#4") && onScreen(app.get(), "button_place_bet")
                    && onScreen(app.get(), "betslip_footer_stake_label") && onScreen(app.get(), "betslip_footer_stake_container>BaseTextView#2"));
            // System's six rows with a stake typed: Place bet stays on screen and the total keeps its text's height, also back on Single.
            LargeDoubleTest.steps(app, "tap:System;tap:betslip_system_item_input#2;tap:2;tap:keyboard_done_button;wait");
            assertTrue(Launcher.screen(app.get()), onScreen(app.get(), "button_place_bet") && onScreen(app.get(), "betslip_system_item_input#2"));
            LargeDoubleTest.steps(app, "tap:Single");
            View total = Launcher.find(app.get(), "betslip_footer_stake_container>BaseTextView#2");
            assertTrue(Launcher.screen(app.get()), total.getHeight() >= Launcher.find(app.get(), "betslip_footer_stake_label").getHeight());

            // A link naming one selection twice adds it like any other link.
            String twice = LobbyBrowsingTest.run(app, "link:sportsbook://addtobetslip?selectionIds=s1,s1&betType=single;wait");
            assertTrue(twice, !twice.contains("\"Link not available\"") && onScreen(app.get(), "button_place_bet"));
        } finally {
            server.stop();
        }
    }

    /** The check box's tick lies whole inside the box (the header's box is the first check_box_id). */
    static boolean tickWhole(TextView box) {
        Rect tick = new Rect();
        box.getPaint().getTextBounds(box.getText().toString(), 0, box.length(), tick);
        return box.getBaseline() + tick.top >= 0 && box.getBaseline() + tick.bottom <= box.getHeight() && tick.width() <= box.getWidth();
    }

    /** The view is shown whole on the screen, where a finger can reach it. */
    static boolean onScreen(Activity activity, String key) {
        View view = Launcher.find(activity, key);
        Rect shown = new Rect();
        return view != null && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }
}
