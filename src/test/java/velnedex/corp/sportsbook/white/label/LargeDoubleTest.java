package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * A double staked from the bottom menu's Betslip label over the maximum is refused and set to the
 * maximum, £500, which returns more than £1,000 and is placed. The betslip's tabs, its picks' remove
 * icons, the stake being typed, the keyboard's Done and the refused stake read on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class LargeDoubleTest {

    private static final String DELETE = ";tap:keyboard_back_spc_button";

    /** The steps, with the guidance popup 502 closed whenever it has come (LobbyBrowsingTest.run). */
    static void steps(ActivityController<? extends Activity> app, String steps) throws Exception {
        LobbyBrowsingTest.run(app, steps);
    }

    /** The colour shown at a point of the view (fractions of its width and height) in its window. */
    static int drawn(Activity activity, String key, float x, float y) {
        View view = Launcher.find(activity, key);
        View root = Launcher.root(activity);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return screen.getPixel(at[0] + Math.min(view.getWidth() - 1, (int) (view.getWidth() * x)),
                at[1] + Math.min(view.getHeight() - 1, (int) (view.getHeight() * y)));
    }

    /** The view's text reads on the ground shown at that point of it (a contrast of at least 4.5). */
    static boolean reads(Activity activity, String key, float x, float y) {
        int ground = drawn(activity, key, x, y);
        int text = ((TextView) Launcher.find(activity, key)).getCurrentTextColor();
        float a = Color.alpha(text) / 255f;
        float shown = Color.luminance(Color.rgb(Math.round(Color.red(text) * a + Color.red(ground) * (1 - a)),
                Math.round(Color.green(text) * a + Color.green(ground) * (1 - a)), Math.round(Color.blue(text) * a + Color.blue(ground) * (1 - a))));
        float under = Color.luminance(ground);
        return (Math.max(shown, under) + 0.05f) / (Math.min(shown, under) + 0.05f) >= 4.5f;
    }

    @Test
    public void largeDoubleFromTheBetslipLabel() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            steps(app, "tap:Cancel;tap:Liverpool;tap:sev_multi_item_0;back;tap:button_close;tap:Real Madrid;tap:sev_multi_item_0;tap:bottom_betslip_title"
                    + ";tap:main_stake_layout_edit" + DELETE + DELETE + DELETE + DELETE + DELETE
                    + ";tap:6;tap:0;tap:0");
            // the unselected tab on the navy strip, the remove icon's bottom edge, the typed stake on its focus mark, Done on its key
            assertTrue(Launcher.screen(app.get()), reads(app.get(), "Single", 0f, 0f) && reads(app.get(), "Multiple", 0f, 0f)
                    && Color.luminance(drawn(app.get(), "binBody", 0.5f, 1f)) < 0.5f
                    && reads(app.get(), "main_stake_layout_edit", 0.9f, 0.6f) && reads(app.get(), "keyboard_done_button", 0.5f, 0.9f));
            steps(app, "tap:keyboard_done_button");
            steps(app, "tap:button_place_bet;type:login_username=frank;type:login_password=Frank123;tap:login_btn;tap:button_place_bet");
            String refused = Launcher.screen(app.get());
            assertTrue(refused, refused.contains("\"The stake is above the maximum allowed for this bet.\""));
            steps(app, "tap:betslip_button");
            String maximum = Launcher.screen(app.get());
            assertTrue(maximum, maximum.contains("#main_stake_layout_edit \"£500.00\"") && reads(app.get(), "main_stake_layout_edit", 0.9f, 0.6f));
            steps(app, "tap:button_place_bet");
            String summary = Launcher.screen(app.get());
            // 500.00 at 1.45 x 2.40 (data.json)
            assertTrue(summary, summary.contains("\"Successful bet\"") && summary.contains("\"Double (2)\"")
                    && summary.contains("\"£1,740.00\""));
        } finally {
            server.stop();
        }
    }
}
