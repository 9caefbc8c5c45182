package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;
import velnedex.corp.sportsbook.client.slidergame.SliderGameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slider game from the lobby: logged in, the handle dragged open starts the game's casino
 * session and the engine's stand-in shows the game with the user's balance; its play changes the
 * balance, which More then shows; its cashier, help and history actions reach the presenter, which
 * opens the deposit portal, the game's help and the history with the casino token; back closes the
 * slider; the game's picker starts blackjack, which is played too. A user whose KYC is unverified
 * gets the error inside the slider instead.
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
            ActivityController<? extends Activity> app = Launcher.start();
            steps(app, "tap:More;tap:Login;type:login_username=alice;type:login_password=Secret123;tap:login_btn;tap:Cancel;tap:Home;tap:bonus_offer_button_close");
            steps(app, "swipe:slider_handler_view=-300,0");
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
            assertTrue(screen, screen.contains("<http://localhost:8990/sbtech/portal/en/vb-roulette-casino-help"));
            steps(app, "back;tap:History");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("<http://localhost:8990/slidergames/history?historyMode=true&provider=2004&user=ey"));
            // The game's picker: blackjack, the other game the app sent, started and played.
            steps(app, "back;tap:blackjack;tap:Play");
            screen = Launcher.screen(app.get());
            assertTrue(screen, screen.contains("TextView \"blackjack\""));
            assertEquals(BigDecimal.ONE.setScale(2), after.subtract(balance(screen)).abs());
            after = balance(screen);
            steps(app, "back");
            assertFalse(opened(app));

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
        } finally {
            server.stop();
        }
    }

    /**
     * The steps, each followed by a frame drawn as a device draws them (the pager's animated
     * scroll moves on as it is drawn), and the main looper run on a little.
     */
    private static void steps(ActivityController<? extends Activity> app, String steps) throws Exception {
        for (String step : steps.split(";")) {
            Launcher.step(app, step);
            View root = Launcher.root(app.get());
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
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
