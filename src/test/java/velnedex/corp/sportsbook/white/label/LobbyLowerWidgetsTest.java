package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import server.StubServer;
import velnedex.corp.sportsbook.client.ui.fragment.DatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lobby below the fold, against the backend stand-in (stubs/server/data.json): a price boost, the Featured
 * coupon shows prices and switches between a league's outrights, the date picker lists the chosen
 * day's events with prices, and the casino-game tile opens the game for a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class LobbyLowerWidgetsTest {

    /** Scrolls the lobby down, as a finger would, until a view with the text is shown, then by more pixels. */
    private static String scrollTo(ActivityController<? extends Activity> app, String text, int more) {
        for (int i = 0; i < 40 && Launcher.find(app.get(), text) == null; i++) {
            Launcher.find(app.get(), "lobby_sports_recycler").scrollBy(0, 150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Launcher.find(app.get(), "lobby_sports_recycler").scrollBy(0, more);
        Launcher.settle(app.get());
        return Launcher.screen(app.get());
    }

    @Test
    public void featuredCouponDatePickerAndCasinoGame() throws Exception {
        long cityStart = System.currentTimeMillis() + 1560 * 60000L; // e3's startInMinutes in data.json
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            LobbyBrowsingTest.run(app, "tap:Cancel;tap:button_login;type:login_username=alice;type:login_password=Secret123;tap:login_btn;catch:bonus_offer_button_close");
            scrollTo(app, "Blackjack", 150);
            LobbyBrowsingTest.run(app, "tap:Blackjack");
            String url = LobbyBrowsingTest.lastUrl(app.get(), "web_view_container");
            assertTrue(url, url != null && url.contains("/casino/game/blackjack-classic?player=1001"));
            LobbyBrowsingTest.run(app, "tap:button_close");

            String screen = scrollTo(app, "Price Boosts", 150);
            assertTrue(screen, screen.contains("#price_boost_item_title \"Manchester City to win and both teams to score (was 2/1)\""));

            screen = scrollTo(app, "Featured", 450);
            assertTrue(screen, screen.contains("#recycler_event_participant1 \"Sevilla\"") && LobbyBrowsingTest.PRICE.matcher(screen).find()
                    && !FreeBetTest.dark(app.get(), "Weekend Football") && !FreeBetTest.dark(app.get(), "NBA Specials")
                    && Color.luminance(((ColorDrawable) Launcher.find(app.get(), "LobbyCouponTabsView").getBackground()).getColor()) < 0.5f);

            scrollTo(app, "View more", 150);
            LobbyBrowsingTest.run(app, "tap:View more");
            scrollTo(app, "Premier League Winner", 150);
            screen = LobbyBrowsingTest.run(app, "tap:Premier League Winner;tap:Premier League Top Scorer");
            assertTrue(screen, screen.contains("#market_filter_title \"Premier League Top Scorer\"") && screen.contains("\"Erling Haaland\""));

            scrollTo(app, "Date Picker", 150);
            // The day popup given two days keeps them when it follows its anchor again.
            LobbyBrowsingTest.run(app, "tap:›");
            DatePickerPopup popup = (DatePickerPopup) ((FragmentActivity) app.get()).getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof DatePickerPopup).findFirst().get();
            popup.updatePopupContentByAnchorView(Arrays.asList(IDatePickerPopup.Tab.TODAY, IDatePickerPopup.Tab.TOMORROW), IDatePickerPopup.Tab.TODAY);
            popup.setPopupPositionX(1);
            Launcher.settle(app.get());
            assertTrue(Launcher.find(app.get(), "popup_item_title#2") != null && Launcher.find(app.get(), "popup_item_title#3") == null);
            popup.exit();
            Launcher.settle(app.get());
            // The popup lists the days from three before today (#4) to three after, by UTC day: pick Manchester City's.
            LobbyBrowsingTest.run(app, "tap:›;tap:popup_item_title#" + (4 + cityStart / 86400000L - System.currentTimeMillis() / 86400000L));
            screen = scrollTo(app, "Date Picker", 450);
            String list = screen.substring(screen.indexOf("\"Date Picker\""));
            // Late in the day, that day's earlier events come first: scroll on down the picker's list until the card shows.
            for (int i = 0; i < 6 && !list.contains("#recycler_event_participant1 \"Manchester City\""); i++) {
                screen = scrollTo(app, "lobby_sports_recycler", 150);
                list += screen.substring(Math.max(0, screen.indexOf("\"Date Picker\"")));
            }
            assertTrue(list, list.contains("#recycler_event_participant1 \"Manchester City\"")
                    && !list.contains("#recycler_event_participant1 \"Sevilla\"")
                    && LobbyBrowsingTest.PRICE.matcher(list).find());
        } finally {
            server.stop();
        }
    }
}
