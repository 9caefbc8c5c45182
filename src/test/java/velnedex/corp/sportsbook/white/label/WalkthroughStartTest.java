package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import abbi.io.abbisdk.HighlightShape;
import abbi.io.abbisdk.SpotlightDrawable;
import abbi.io.abbisdk.WidgetConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The start: the Application's WalkMeTracker starts the guidance SDK through ABBI when MainActivity is
 * created; the SDK loads the stand-in's campaigns (stubs/server/data.json) and shows the walkthrough's
 * first step over the lobby, once the view it points at is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class WalkthroughStartTest {

    @Test
    public void startShowsStandInWalkthroughOverLobby() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            Activity activity = app.get();
            String screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("#lobby_sports_top_event_recycler"));
            assertTrue(screen, screen.contains("\"Tap a price to add it to your betslip\""));

            // The step dims the screen around its target (the step group's custom background).
            assertTrue(screen, spotlight(Launcher.root(activity)));
            // Moved to a new rect, a spotlight keeps its style's padding: the hole takes it in too.
            SpotlightDrawable moved = new SpotlightDrawable(new HighlightShape(activity, null), new WidgetConfig(new JSONObject("{\"spotlight_padding\":20}")));
            moved.setSpotlightRect(new RectF(100, 100, 200, 200));
            Bitmap drawn = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
            moved.draw(new Canvas(drawn));
            assertTrue(Integer.toHexString(drawn.getPixel(90, 150)), drawn.getPixel(90, 150) == 0 && drawn.getPixel(50, 150) != 0);

            // A finger's tap on a price under the step shows step 2 (the lobby scrolled up first: its prices are below the fold).
            // The tooltip follows Top Events up: it stays just under its prices.
            Launcher.step(app, "tap:Cancel");
            Launcher.step(app, "swipe:lobby_sports_recycler=0,-200");
            View topEvents = Launcher.found(activity, "lobby_sports_top_event_recycler");
            int gap = top(Launcher.found(activity, "Tap a price to add it to your betslip")) - top(topEvents) - topEvents.getHeight();
            assertTrue("tooltip " + gap + " px under Top Events", gap > 0 && gap < 60);
            Launcher.step(app, "tap:9/20");
            screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("\"Enter a stake and tap Place Bet\""));
            // Its bubble lies in the bottom bar beside the Betslip tab, off the betslip's keyboard and To return above the bar.
            View tip = Launcher.found(activity, "Enter a stake and tap Place Bet");
            int[] at = new int[2];
            int[] tab = new int[2];
            tip.getLocationOnScreen(at);
            Launcher.found(activity, "bottom_betslip_title").getLocationOnScreen(tab);
            assertTrue(screen, at[1] >= top(Launcher.found(activity, "bottom_menu")) && at[0] + tip.getWidth() < tab[0]);

            // Finished at the Betslip; popup 502's See my bets opens the app's link sportsbook://mybets: My bets, after login.
            for (String step : "tap:bottom_betslip_title;back;catch:See my bets;type:login_username=bobby;type:login_password=Bob12345;tap:login_btn".split(";")) {
                Launcher.step(app, step);
            }
            screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("#header_title \"My bets\"") && screen.contains("#my_dashboard_empty_title \"No open bets\""));
            // His empty Cash out tab's terms link opens the terms page.
            for (String step : "tap:Cash out;tap:my_dashboard_empty_terms".split(";")) {
                Launcher.step(app, step);
            }
            screen = Launcher.screen(activity);
            assertTrue(screen, screen.contains("#my_dashboard_empty_terms \"Terms and conditions\"") && screen.contains("#page_title \"Terms and conditions\""));
            // The survey's Write a review opens the stand-in's page in the browser.
            PrintStream out = System.out;
            ByteArrayOutputStream opened = new ByteArrayOutputStream();
            try {
                Launcher.step(app, "tap:Home");
                Launcher.step(app, "tap:Rate us");
                System.setOut(new PrintStream(opened, true));
                Launcher.step(app, "tap:Write a review");
            } finally {
                System.setOut(out);
            }
            assertTrue(opened.toString(), opened.toString().contains("(opened android.intent.action.VIEW http://127.0.0.1:" + Launcher.PORT + "/web/review)"));

            // The walkthrough stays done after the survey the Rate us launcher links to.
            for (String step : "tap:Rate us;tap:Love it;tap:Send;wait".split(";")) {
                Launcher.step(app, step);
            }
            screen = Launcher.screen(activity);
            assertTrue(screen, !screen.contains("How do you like betting with us?") && !screen.contains("\"Tap a price to add it to your betslip\""));
        } finally {
            server.stop();
        }
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private static boolean spotlight(View view) {
        if (view.getBackground() instanceof SpotlightDrawable) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spotlight(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
