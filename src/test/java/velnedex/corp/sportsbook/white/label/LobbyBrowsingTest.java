package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lobby and browsing against the backend stand-in (stubs/server/data.json): what each page reads
 * from the stand-in's answers shows (prices, Next Off, banners and a banner's coupon, casino tabs, tabs that switch back,
 * event groups, market filters, outright switcher, date picker, casino game, the error popup of a
 * user the casino refuses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class LobbyBrowsingTest {

    static final Pattern PRICE = Pattern.compile("#selection_view_value \"[0-9]+[/.][0-9]+\"");

    static String run(ActivityController<? extends Activity> app, String steps) throws Exception {
        for (String step : steps.split(";")) {
            Launcher.step(app, step);
            // The guidance popup 502 comes mid-screen at a varying moment: closed once it has come, as a user does.
            if (Launcher.find(app.get(), "Got it") != null) {
                Launcher.step(app, "tap:Got it");
            }
        }
        return Launcher.screen(app.get());
    }

    /** The WebViews under the view, in order. */
    private static List<WebView> webViews(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static String lastUrl(Activity activity, String container) {
        List<WebView> views = webViews(Launcher.find(activity, container), new ArrayList<>());
        return views.isEmpty() ? null : shadowOf(views.get(0)).getLastLoadedUrl();
    }

    @Test
    public void lobbyShowsBannersNextOffPricesAndCasinoTabs() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            String screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#sports_promotional_pager"));
            assertTrue(screen, screen.contains("\"Next Off\"") && screen.contains("#event_race_title \""));
            assertTrue(screen, screen.contains("#event_league_name \"Premier League\""));
            assertTrue(screen, screen.contains("\"Blackjack\""));
            // The Sports and Games rows' tiles: each icon drawn whole and apart from its ground, the label light.
            for (String tile : new String[]{"lobby_sports_sport_recycler>Football", "Blackjack"}) {
                ViewGroup cell = (ViewGroup) Launcher.find(app.get(), tile).getParent();
                int ground = ((GradientDrawable) cell.getBackground().getCurrent()).getColor().getDefaultColor();
                assertTrue(tile, WebHelpChatTest.glyphFits(cell.getChildAt(0), ground) && !FreeBetTest.dark(app.get(), tile));
            }
            // Logged out, the four tabs keep their labels whole beside LOG IN and JOIN NOW.
            for (int i = 1; i <= 4; i++) {
                TextView tab = (TextView) Launcher.find(app.get(), "fragment_tab_layout>text1#" + i);
                assertTrue(tab.getText() + " wraps", tab.getLineCount() == 1);
            }
            // The teaser's action link opens its coupon.
            screen = run(app, "tap:Cancel;tap:sports_promotional_image");
            assertTrue(screen, screen.contains("#header_title \"Weekend Football\""));
            // Segment hears the teaser's tap link, not its terms link.
            assertTrue(WebHelpChatTest.logged("SegmentTracker", "Top Banner Tap, Properties{ tap_link => http://localhost:" + Launcher.PORT + "/dl/coupon?couponID=cp1; }"));
            run(app, "tap:⌂");

            // dave's casino games are refused (data.json casinoRefused): the tile brings the error popup
            screen = run(app, "tap:button_login;type:login_username=dave;type:login_password=Dave1234;tap:login_btn;swipe:lobby_sports_recycler=0,-200;tap:Blackjack");
            assertTrue(screen, screen.contains("#title \"Casino unavailable\""));
            run(app, "tap:button_right");

            run(app, "tap:Casino");
            String url = lastUrl(app.get(), "lobby_page_casino");
            assertTrue(url, url != null && url.startsWith("http://localhost:" + Launcher.PORT + "/") && url.contains("casino"));
            run(app, "tap:Live casino");
            url = lastUrl(app.get(), "lobby_page_live_casino");
            assertTrue(url, url != null && url.contains("casino"));

            screen = run(app, "tap:In-play");
            assertTrue(screen, PRICE.matcher(screen).find() && screen.contains("#horse_racing_bet_button \"Bet now\""));
            // the Next race banner's title lies above its description, not on it
            assertTrue(screen, Launcher.find(app.get(), "horse_racing_race_title").getBottom()
                    <= Launcher.find(app.get(), "horse_racing_race_short_descr").getTop());
            screen = run(app, "tap:market_filter_title;tap:Both Teams To Score");
            assertTrue(screen, screen.contains("#market_filter_title \"Both Teams To Score\"") && screen.contains("#market_filter_1 \"Yes\""));
        } finally {
            server.stop();
        }
    }
}
