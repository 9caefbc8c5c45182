package velnedex.corp.sportsbook.white.label;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.velnedex.slidergamelib.CocosConnector;

import server.StubServer;
import velnedex.corp.sportsbook.client.slidergame.SliderGameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The slider game from the lobby: logged in, the bounce promotion tapped while it shows opens the
 * slider; the handle dragged open starts the game's casino
 * session and the engine's stand-in shows the game with the user's balance; its play changes the
 * balance, which More then shows; its cashier, help and history actions reach the presenter, which
 * opens the deposit portal, the game's help and the history with the casino token; back closes the
 * slider; the game's picker starts blackjack, which is played too. A user whose KYC is unverified
 * gets the error inside the slider instead, and the KYC error in the betslip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class SliderGameTest {

    private static final Pattern BALANCE = Pattern.compile("\"(\\d+\\.\\d\\d) GBP\"");

    @Test
    public void sliderGamePlaysAndAnswersHostActions() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            List<String> sent = new ArrayList<>();
            CocosConnector.addListener(sent::add);
            ActivityController<? extends Activity> app = Launcher.start();
            steps(app, "tap:Cancel;tap:More;tap:Login;type:login_username=alice;type:login_password=Secret123;tap:login_btn");
            long login = System.currentTimeMillis();
            // Popup 502 closed once it has come, as a user does: its close icon would take the promotion's tap.
            steps(app, "catch:bonus_offer_button_close;tap:Home;catch:Got it");
            // The bounce promotion: 2 s after a touch once 30 s have passed since login (by the app's clock, this
            // machine's), shown for about 2 s; a tap on it while it shows opens the slider.
            Thread.sleep(Math.max(0, login + 30_000 - System.currentTimeMillis()));
            steps(app, "catch:In-Play=SliderPromotionView>ImageView");
            assertTrue(opened(app));
            steps(app, "back;swipe:slider_handler_view=-300,0");
            String screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("\"euroroulette\"") && opened(app));
            BigDecimal before = balance(screen);

            steps(app, "tap:Play");
            BigDecimal after = balance(Launcher.screen(app.get()));
            assertEquals(BigDecimal.ONE.setScale(2), before.subtract(after).abs());

            steps(app, "tap:Cashier");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("<http://localhost:8990/sbtech/portal/en/vb-banking"));
            steps(app, "tap:button_close;tap:Help");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("<http://localhost:8990/sbtech/portal/en/vb-roulette-casino-help")
                    && screen.contains("#page_title \"Euro Roulette help\""));
            steps(app, "back;tap:History");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("<http://localhost:8990/slidergames/history?historyMode=true&provider=2004&user=ey"));
            // The game's picker: blackjack, the other game the app sent, started and played.
            steps(app, "back;tap:blackjack;tap:Play");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("TextView \"blackjack\""));
            assertEquals(BigDecimal.ONE.setScale(2), after.subtract(balance(screen)).abs());
            after = balance(screen);
            sent.clear();
            steps(app, "back");
            assertFalse(opened(app));
            assertTrue(sent.toString(), sent.toString().contains("\"Visible\":\"Hide\""));

            steps(app, "tap:More");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("£" + after.toPlainString()));

            // alice's bonus offer card over More is closed first, and the guidance popup 502 whenever it has come (at a UI
            // change after 10 s in the app).
            for (String shown : new String[]{"Got it", "bonus_offer_button_close", "Got it"}) {
                if (Launcher.find(app.get(), shown) != null) {
                    steps(app, "tap:" + shown);
                }
            }
            steps(app, "tap:Logout;tap:Login;type:login_username=grace;type:login_password=Grace123;tap:login_btn;tap:Home");
            steps(app, "swipe:slider_handler_view=-300,0");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("\"Account not verified\"") && !screen.contains("\"Play\""));

            // Her user info says she may not bet, so a price picked brings the betslip's KYC error.
            steps(app, "back;tap:Liverpool;tap:sev_multi_item_0");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("#betslip_general_error_text \"Betting is disabled until your account is verified\""));
        } finally {
            server.stop();
        }
    }

    static void steps(ActivityController<? extends Activity> app, String steps) throws Exception {
        for (String step : steps.split(";")) {
            Launcher.step(app, step);
        }
    }

    private static boolean opened(ActivityController<? extends Activity> app) {
        return ((SliderGameActivity<?>) app.get()).isSliderGameOpened();
    }

    private static BigDecimal balance(String screen) {
        Matcher m = BALANCE.matcher(screen);
        assertTrue(screen, m.find());
        return new BigDecimal(m.group(1));
    }
}
