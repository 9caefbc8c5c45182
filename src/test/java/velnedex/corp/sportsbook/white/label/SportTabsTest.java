package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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
 * A-Z and a sport's tabs switch back and forth with the stand-in's tab counts, and a sport with
 * event groups (Golf in stubs/server/data.json) opens its league's groups; Virtual Greyhounds shows its race; In-play's
 * header reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class SportTabsTest {

    @Test
    public void sportTabsSwitchBackAndEventGroupsOpen() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            // A-Z's time filters all on screen: 1 hour leaves Football no events, All brings its 3 back
            String screen = LobbyBrowsingTest.run(app, "tap:Cancel;tap:A-Z;tap:1 hour");
            assertTrue(screen, AccaBetTest.onScreen(app.get(), "All") && screen.contains("#recycler_category_name \"Football\"")
                    && !screen.contains("#recycler_category_events_count \"3\""));
            screen = LobbyBrowsingTest.run(app, "tap:All");
            // The filters read on the navy bar, the chosen one apart from the others.
            assertTrue(screen, screen.contains("#recycler_category_events_count \"3\"") && !FreeBetTest.dark(app.get(), "All") && !FreeBetTest.dark(app.get(), "1 hour")
                    && ((TextView) Launcher.find(app.get(), "All")).getCurrentTextColor() != ((TextView) Launcher.find(app.get(), "1 hour")).getCurrentTextColor());
            // Each sport's letters (FB, TN, BK, HR, ...) read whole on their navy square.
            int ground = ((ColorDrawable) ((View) Launcher.find(app.get(), "recycler_category_icon").getParent()).getBackground()).getColor();
            for (int i = 1; i <= 4; i++) {
                assertTrue("sport icon " + i + " cut", WebHelpChatTest.glyphFits(Launcher.find(app.get(), "recycler_category_icon#" + i), ground));
            }
            screen = LobbyBrowsingTest.run(app, "swipe:fragment_recycler=0,-300;tap:Golf;tap:The Open");
            // The groups in a row, on a page of its own background (nothing of the page under it shows through).
            assertTrue(screen, screen.contains("ItemGroupButton \"Top 5 Finish\"") && screen.contains("\"The Open Winner\"")
                    && Launcher.find(app.get(), "event_groups_view>Winner").getTop() == Launcher.find(app.get(), "event_groups_view>Top 5 Finish").getTop()
                    && ((View) Launcher.find(app.get(), "event_groups_root").getParent()).getBackground() != null);
            screen = LobbyBrowsingTest.run(app, "tap:Top 5 Finish");
            assertTrue(screen, screen.contains("\"The Open Top 5 Finish\"") && !screen.contains("#expand_collapse_button_down"));

            screen = LobbyBrowsingTest.run(app, "tap:button_close;back;tap:Coupons;tap:Sports");
            assertTrue(screen, screen.contains("#recycler_category_name \"Football\""));
            screen = LobbyBrowsingTest.run(app, "tap:Football;tap:Coupons;tap:Competitions");
            assertTrue(screen, screen.contains("#recycler_category_name \"La Liga\""));
            screen = LobbyBrowsingTest.run(app, "tap:Outrights;tap:Competitions");
            assertTrue(screen, screen.contains("#recycler_category_name \"La Liga\""));

            screen = LobbyBrowsingTest.run(app, "tap:A-Z;swipe:fragment_recycler=0,-300;tap:Virtual Sports;tap:Virtual Greyhounds*");
            assertTrue(screen, screen.contains("#horse_racing_option_name \"Bit Blaze\""));

            // In-play's header: the filter texts read on the navy bar, the sport chips' labels on their grounds, the
            // chosen sport's chip (Football) drawn apart from the others.
            screen = LobbyBrowsingTest.run(app, "tap:bottom_menu>In-play");
            assertTrue(screen, screen.contains("#in_play_league_filter_button \"Filter leagues\"")
                    && !FreeBetTest.dark(app.get(), "in_play_league_filter_text") && !FreeBetTest.dark(app.get(), "in_play_league_filter_button")
                    && !FreeBetTest.dark(app.get(), "in_play_sports_recycler>Tennis") && FreeBetTest.dark(app.get(), "in_play_sports_recycler>Football")
                    && !screen.contains("#sports_category_item_badge_new"));
        } finally {
            server.stop();
        }
    }
}
