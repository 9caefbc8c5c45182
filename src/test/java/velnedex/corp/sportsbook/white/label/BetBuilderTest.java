package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The bet builder from the addtobetbuilder deep link: two picks priced through yourbet, one
 * changed, the bet placed, a refused one showing the failure page, and a third pick refused by the max-reached
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class BetBuilderTest {

    @Test
    public void betBuilderPricedChangedPlacedAndRefused() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            LargeDoubleTest.steps(app, "tap:Cancel;link:sportsbook://addtobetbuilder?eventID=e2&selectionIds=s8,s11;wait");
            String built = Launcher.screen(app.get());
            // 1.45 x 1.90 less the stand-in's 10% margin, in decimal or fractional odds
            assertTrue(built, built.contains("#recycler_bet_builder_selection \"Liverpool\"")
                    && built.matches("(?s).*Bet builder 2 @ (2\\.48|1\\.48/1)\".*") && !FreeBetTest.dark(app.get(), "layer_3_container>bet_builder_title"));

            // The walkthrough's tooltip covers the second pick: the first is changed, to Draw. The change page lists
            // the market's selections over the event page's own; closing it applies the choice.
            LargeDoubleTest.steps(app, "tap:recycler_bet_builder_selection;wait");
            assertTrue(Launcher.screen(app.get()), !FreeBetTest.dark(app.get(), "bet_builder_change_selection_recycler>selection_view_value"));
            LargeDoubleTest.steps(app, "tap:sev_multi_item_1#3;tap:button_close#2;wait");
            String changed = Launcher.screen(app.get());
            assertTrue(changed, changed.contains("#recycler_bet_builder_selection \"Draw\"")
                    && changed.matches("(?s).*Bet builder 2 @ (7\\.70|6\\.7/1)\".*"));

            // The walkthrough's second tooltip lies over Place bet: its target, the Betslip label, ends it.
            LargeDoubleTest.steps(app, "tap:button_place_bet;type:login_username=frank;type:login_password=Frank123;tap:login_btn"
                    + ";tap:bottom_betslip_title;back;tap:button_place_bet;wait");
            String placed = Launcher.screen(app.get());
            assertTrue(placed, placed.contains("\"Successful bets\"") && placed.contains("#summary_unit_stake_value \"£77.00\"")
                    && Color.luminance(((ColorDrawable) Launcher.find(app.get(), "bet_placement_summary_container").getBackground()).getColor()) > 0.5f);

            LargeDoubleTest.steps(app, "catch:Close;link:sportsbook://addtobetbuilder?eventID=e2&selectionIds=s8,s11&stake=600;wait"
                    + ";tap:button_place_bet;wait");
            String refused = Launcher.screen(app.get());
            assertTrue(refused, refused.contains("#fail_betting_title \"Your bet was not placed\"")
                    && refused.contains("\"Back to bet builder\"") && refused.contains("\"The stake is above the maximum allowed for this bet.\""));

            // With the stand-in's cap of two picks, a third eligible price (a third market of Arsenal v Chelsea)
            // opens the max-reached dialog.
            LargeDoubleTest.steps(app, "catch:Back to bet builder;link:sportsbook://addtobetbuilder?eventID=e1&selectionIds=s1,s4;wait"
                    + ";catch:Yes;wait");
            String full = Launcher.screen(app.get());
            assertTrue(full, full.contains("\"Maximum number of bet builder selections reached\""));
        } finally {
            server.stop();
        }
    }
}
