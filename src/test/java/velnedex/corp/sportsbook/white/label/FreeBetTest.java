package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
 * bets; then an event's statistics page opens with its tabs and Arsenal v Chelsea's video button plays
 * the stand-in's stream with its title, scoreboard (Arsenal 3-1; no keyboard digit the tests tap) and
 * controls on screen, one of each, where before the login it asked for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class FreeBetTest {

    @Test
    public void freeBetThenVideoAndStatistics() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            // As a guest the video page asks for a login, its message and Login on screen, closed by its close control.
            LargeDoubleTest.steps(app, "tap:Cancel;tap:Arsenal;tap:single_event_video_button;wait");
            assertTrue(Launcher.screen(app.get()), AccaBetTest.onScreen(app.get(), "Please log in to watch") && AccaBetTest.onScreen(app.get(), "event_widget_login_button")
                    && AccaBetTest.onScreen(app.get(), "event_control_close") && Launcher.find(app.get(), "Vis") == null);
            // Its Login opens the login page.
            LargeDoubleTest.steps(app, "tap:event_widget_login_button");
            assertTrue(Launcher.screen(app.get()), AccaBetTest.onScreen(app.get(), "login_username"));
            LargeDoubleTest.steps(app, "back;tap:event_control_close;tap:button_close;tap:Liverpool;tap:sev_multi_item_0;tap:bottom_betslip_title;tap:button_place_bet;type:login_username=alice"
                    + ";type:login_password=Secret123;tap:login_btn");
            String offered = Launcher.screen(app.get());
            assertTrue(offered, offered.contains("#freebet_description \"Free bet available\""));
            LargeDoubleTest.steps(app, "tap:freebet_container");
            assertTrue(Launcher.screen(app.get()), AccaBetTest.onScreen(app.get(), "GBP5.00 - Free Bet Welcome") && AccaBetTest.onScreen(app.get(), "date")
                    && dark(app.get(), "GBP5.00 - Free Bet Welcome") && dark(app.get(), "date") && dark(app.get(), "Cancel"));
            LargeDoubleTest.steps(app, "tap:GBP5.00 - Free Bet Welcome");
            // The chosen free-bet stake reads dark in its white box.
            assertTrue(Launcher.screen(app.get()), Launcher.screen(app.get()).contains("#betslip_footer_stake_value \"£5.00\"") && dark(app.get(), "betslip_footer_stake_value"));
            LargeDoubleTest.steps(app, "tap:button_place_bet;wait");
            String summary = Launcher.screen(app.get());
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("#pick_item_free_bet \"Free bet\""));
            // alice's bonus offer, held back at the betslip, comes at the app's next poll (within a minute): closed once it has come.
            LargeDoubleTest.steps(app, "catch:Close;catch:bonus_offer_button_close;tap:scoreboard_btn_more;wait");
            String statistics = Launcher.screen(app.get());
            assertTrue(statistics, statistics.contains("TabView \"Form\"") && statistics.contains("TabView \"League table\"")
                    && statistics.contains("visualization_widget_n.html: Form, match e2>") && !dark(app.get(), "header_content>participant_1")
                    && Color.luminance(((ColorDrawable) Launcher.find(app.get(), "header_content").getBackground()).getColor()) < 0.5f);
            LargeDoubleTest.steps(app, "tap:League table");
            statistics = Launcher.screen(app.get());
            assertTrue(statistics, statistics.contains("visualization_widget_n.html: League table, match e2>"));
            LargeDoubleTest.steps(app, "tap:close_button;tap:button_close;tap:My bets");
            String myBets = Launcher.screen(app.get());
            assertTrue(myBets, myBets.contains("#my_bet_freebet_stake_value \"£5.00\"") && myBets.contains("#my_bet_freebet_stake_badge \"Free bet\"")
                    && myBets.contains("#my_bet_freebet_stake_info \"Info\""));

            LargeDoubleTest.steps(app, "tap:Home;tap:Arsenal;tap:single_event_video_button;wait");
            String video = Launcher.screen(app.get());
            String uri = shadowOf((VideoView) Launcher.find(app.get(), "video_view")).getVideoURIString();
            assertTrue(video + uri, uri.contains("e1") && AccaBetTest.onScreen(app.get(), "Arsenal vs Chelsea")
                    && AccaBetTest.onScreen(app.get(), "event_control_close"));
            // One of each control: the minimized and web-content panels' buttons stay hidden with their panels.
            assertTrue(video, AccaBetTest.onScreen(app.get(), "event_control_sound") && AccaBetTest.onScreen(app.get(), "event_control_full_screen")
                    && AccaBetTest.onScreen(app.get(), "event_control_pin") && AccaBetTest.onScreen(app.get(), "event_control_minimize") && Launcher.find(app.get(), "Pin#2") == null
                    && Launcher.find(app.get(), "event_minimized_close") == null && Launcher.find(app.get(), "event_control_close_horizontal") == null
                    && Launcher.find(app.get(), "event_control_close_vertical") == null);
            // Minimized, the scoreboard and its period lie inside the strip.
            LargeDoubleTest.steps(app, "tap:event_control_minimize;wait");
            String strip = Launcher.screen(app.get());
            int[] time = new int[2], widget = new int[2];
            Launcher.find(app.get(), "viz_time_view").getLocationOnScreen(time);
            Launcher.find(app.get(), "video_view_container").getLocationOnScreen(widget);
            assertTrue(strip, strip.contains("#viz_scoreboard_participant \"Arsenal\"") && strip.contains("#viz_scoreboard_score \"3\"")
                    && AccaBetTest.onScreen(app.get(), "viz_scoreboard_container") && time[1] + Launcher.find(app.get(), "viz_time_view").getHeight()
                    <= widget[1] + Launcher.find(app.get(), "video_view_container").getHeight());
            LargeDoubleTest.steps(app, "tap:event_minimized_close");
            assertTrue(Launcher.screen(app.get()), Launcher.find(app.get(), "video_view") == null);
        } finally {
            server.stop();
        }
    }

    /** The text is drawn dark, readable on the popup's light page. */
    static boolean dark(Activity activity, String key) {
        return Color.luminance(((TextView) Launcher.find(activity, key)).getCurrentTextColor()) < 0.5f;
    }
}
