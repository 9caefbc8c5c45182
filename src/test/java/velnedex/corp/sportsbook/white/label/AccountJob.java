package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Account and My bets jobs as a user does them from the start, against the stand-in's users
 * (data.json): alice, carol (terms to accept), dave (deposits and withdrawals restricted, an open
 * bet) and erin (a reality check every few seconds). One start a class: the app's trackers allow one
 * Application a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
abstract class AccountJob {

    StubServer server;
    ActivityController<? extends Activity> app;

    @Before
    public void start() throws Exception {
        server = StubServer.start(Launcher.PORT);
        app = Launcher.start();
        Launcher.step(app, "tap:Cancel"); // the first start's question about notifications, over the app
    }

    @After
    public void stop() {
        server.stop();
    }

    String steps(String steps) throws Exception {
        for (String step : steps.split(";")) {
            Launcher.step(app, step);
            // The guidance popup 502 comes mid-screen at a varying moment (over the bonus offer's Accept on a busy machine):
            // closed once it has come, as a user does.
            if (Launcher.find(app.get(), "Got it") != null) {
                Launcher.step(app, "tap:Got it");
            }
        }
        return Launcher.screen(app.get());
    }

    /** Lets the app run, as a device left alone does, until the screen shows the text. */
    String waitFor(String text) throws InterruptedException {
        String screen = "";
        for (int round = 0; round < 300 && !screen.contains(text); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
            screen = Launcher.screen(app.get());
        }
        return screen;
    }
}
