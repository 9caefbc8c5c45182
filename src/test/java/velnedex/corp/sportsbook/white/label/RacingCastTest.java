package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Racing against the backend stand-in (stubs/server/data.json): a straight forecast and a straight tricast
 * picked on a race's tabs and placed, another time on the race card opening its race, a race already run showing its result,
 * and a greyhound race without streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class RacingCastTest {

    @Test
    public void forecastAndTricastPlacedAndRunRaceShowsResult() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            LobbyBrowsingTest.run(app, "tap:Cancel;tap:button_login;type:login_username=frank;type:login_password=Frank123;tap:login_btn"
                    + ";tap:Horse Racing;tap:View full market");
            // The grid's cells beside each runner, under their header, a fingertip (48 dp) each, the third runner's Any
            // clear of the slider's handle; the button with its word.
            String screen = LobbyBrowsingTest.run(app, "tap:Forecast;tap:item_0#1;tap:item_1#2");
            Rect cell = new Rect(), runner = new Rect(), any = new Rect(), handle = new Rect();
            int tip = (int) (48 * app.get().getResources().getDisplayMetrics().density);
            assertTrue(screen, screen.contains("\"1st\"") && screen.contains("#forecast_add_to_betslip_btn \"Add to betslip\"")
                    && Launcher.find(app.get(), "item_1#2").getGlobalVisibleRect(cell) && Launcher.find(app.get(), "horse_racing_market_results>Northern Star").getGlobalVisibleRect(runner)
                    && cell.width() >= tip && cell.height() >= tip && cell.left >= runner.right && cell.top <= runner.centerY() && runner.centerY() <= cell.bottom
                    && Launcher.find(app.get(), "item_all#3").getGlobalVisibleRect(any) && Launcher.find(app.get(), "slider_handler_view").getGlobalVisibleRect(handle) && !Rect.intersects(any, handle));
            screen = LobbyBrowsingTest.run(app, "tap:forecast_add_to_betslip_btn;tap:button_place_bet;wait");
            assertTrue(screen, screen.contains("\"Successful bet\"") && screen.contains("\"Straight forecast\""));

            // The tricast's header row holds an item_2.
            LobbyBrowsingTest.run(app, "catch:Close");
            screen = LobbyBrowsingTest.run(app, "tap:Tricast;tap:item_0#1;tap:item_1#2;tap:item_2#4;tap:forecast_add_to_betslip_btn;tap:button_place_bet;wait");
            assertTrue(screen, screen.contains("\"Successful bet\"") && screen.contains("\"Straight tricast\""));

            // Another time on the card opens its race (r2, Listed), its button checked.
            screen = LobbyBrowsingTest.run(app, "catch:Close;tap:racing_events_carousel>HorseRacingTimeRadioButton#3");
            assertTrue(screen, screen.contains("#horse_racing_summary_track_short_desc_container \"Listed\"")
                    && ((RadioButton) Launcher.find(app.get(), "racing_events_carousel>HorseRacingTimeRadioButton#3")).isChecked());

            screen = LobbyBrowsingTest.run(app, "link:sportsbook://event?eventID=r0;wait");
            // The heading's light text on its dark band.
            assertTrue(screen, screen.contains("\"Full result\"") && !FreeBetTest.dark(app.get(), "Full result")
                    && Color.luminance(((ColorDrawable) Launcher.find(app.get(), "Full result").getBackground()).getColor()) < 0.5f
                    && screen.contains("#horse_racing_option_name \"Tidal Wave\"")
                    && screen.indexOf("#horse_racing_option_name \"Tidal Wave\"") < screen.indexOf("#horse_racing_option_name \"Morning Glory\""));

            // Greyhound race g1's card: its video icon opens the video page, whose stream answer says the race has none.
            LobbyBrowsingTest.run(app, "tap:A-Z;swipe:Basketball=0,-300;tap:Greyhounds;tap:race_summary_video_icon;catch:No stream available");
            assertTrue(Launcher.screen(app.get()), AccaBetTest.onScreen(app.get(), "No stream available"));
        } finally {
            server.stop();
        }
    }
}
