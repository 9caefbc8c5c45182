package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * alice's free bet is offered in the betslip, chosen and placed, and shows in the summary and My
 * bets; then an event's statistics page opens with its tabs and the lobby's video button plays the
 * stand-in's stream with the scoreboard (Arsenal 3-1; no keyboard digit the tests tap).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class FreeBetTest {

    @Test
    public void freeBetThenVideoAndStatistics() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            LargeDoubleTest.steps(app, "tap:Cancel;tap:Liverpool;tap:sev_multi_item_0;tap:bottom_betslip_title;tap:button_place_bet;type:login_username=alice"
                    + ";type:login_password=Secret123;tap:login_btn");
            String offered = Launcher.screen(app.get());
            assertTrue(offered, offered.contains("#freebet_description \"Free bet available\""));
            LargeDoubleTest.steps(app, "tap:freebet_container");
            assertTrue(Launcher.screen(app.get()), AccaBetTest.onScreen(app.get(), "GBP5.00 - Free Bet Welcome") && AccaBetTest.onScreen(app.get(), "date")
                    && dark(app.get(), "GBP5.00 - Free Bet Welcome") && dark(app.get(), "date") && dark(app.get(), "Cancel"));
            LargeDoubleTest.steps(app, "tap:GBP5.00 - Free Bet Welcome;tap:button_place_bet;wait");
            String summary = Launcher.screen(app.get());
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("#pick_item_free_bet \"Free bet\""));
            LargeDoubleTest.steps(app, "catch:Close;tap:scoreboard_btn_more;wait");
            String statistics = Launcher.screen(app.get());
            assertTrue(statistics, statistics.contains("TabView \"Form\"") && statistics.contains("TabView \"League table\"")
                    && statistics.contains("visualization_widget_n.html: Form, match e2>"));
            LargeDoubleTest.steps(app, "tap:League table");
            statistics = Launcher.screen(app.get());
            assertTrue(statistics, statistics.contains("visualization_widget_n.html: League table, match e2>"));
            LargeDoubleTest.steps(app, "tap:close_button;tap:button_close;tap:My bets");
            String myBets = Launcher.screen(app.get());
            assertTrue(myBets, myBets.contains("#my_bet_freebet_stake_value \"£5.00\"") && myBets.contains("#my_bet_freebet_stake_badge \"Free bet\"")
                    && myBets.contains("#my_bet_freebet_stake_info \"Info\""));

            LargeDoubleTest.steps(app, "tap:Home;tap:recycler_event_video_button_click_area;wait");
            String video = Launcher.screen(app.get());
            String uri = shadowOf((VideoView) Launcher.find(app.get(), "video_view")).getVideoURIString();
            assertTrue(video + uri, uri.contains("e1") && video.contains("#viz_scoreboard_participant \"Arsenal\"")
                    && video.contains("#viz_scoreboard_score \"3\""));
        } finally {
            server.stop();
        }
    }

    /** The text is drawn dark, readable on the popup's light page. */
    static boolean dark(Activity activity, String key) {
        return Color.luminance(((TextView) Launcher.find(activity, key)).getCurrentTextColor()) < 0.5f;
    }
}
