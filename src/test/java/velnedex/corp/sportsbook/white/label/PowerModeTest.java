package velnedex.corp.sportsbook.white.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The guidance SDK's power mode from the start: a shake of the device shows the login dialog, the
 * stand-in's editor (data.json "guidanceEditors") logs in to the power-mode menu, a preview plays
 * walkthrough 501 from its second step, an element captured in the app is saved to the stand-in, a walk-thru
 * is captured and saved, and walkthrough 501 is edited and saved; the bubble, the precise-capture row and popup
 * 502's close show the SDK's images, which the stand-in's asset server draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class PowerModeTest {

    @Test
    public void shakeLogsInThenPreviewsFromAStepAndCaptures() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            Launcher.start();
            // The notifications opt-in closed first: the app's own walkthrough 501 is on screen.
            String login = steps("tap:Cancel;shake");
            // Its buttons drawn in a colour of their own, not the dialog's white.
            assertTrue(login, login.contains("Login with your Tourly credentials") && login.contains("\"LOGIN\"")
                    && ((TextView) Launcher.find(Launcher.top().get(), "LOGIN")).getCurrentTextColor() != Color.WHITE
                    && ((TextView) Launcher.find(Launcher.top().get(), "Cancel")).getCurrentTextColor() != Color.WHITE);
            String menu = steps("type:Email=editor@tourly.example;type:Password=Power123;tap:LOGIN");
            assertTrue(menu, menu.contains("\"Preview Campaign\"") && menu.contains("\"Capture Element\""));

            // The preview menu opens once the preview has started, so it offers the walkthrough's edit.
            String previewMenu = steps("catch:Preview Campaign;tap:Place your first bet");
            assertTrue(previewMenu, previewMenu.contains("\"Edit Walk-Thru\"") && previewMenu.contains("\"Go to Step\""));
            String preview = steps("tap:Go to Step;swipe:numberpicker_input=0,-200;tap:Ok;wait");
            assertTrue(preview, preview.contains("\"Enter a stake and tap Place Bet\"") && !preview.contains("\"Tap a price to add it to your betslip\""));
            // The step tracker lies across the screen from its left edge, as it draws: every cell and the docked button whole.
            View tracker = Launcher.found(Launcher.top().get(), "ProgressTrackerView");
            int[] at = new int[2];
            tracker.getLocationOnScreen(at);
            assertTrue(preview, at[0] == 0 && tracker.getWidth() == tracker.getRootView().getWidth());

            // Popup 502 and launcher 504 previewed over the app's screen, each with the preview menu.
            String popup = steps("tap:abbi_walk_power_mode_main_bubble;tap:Stop Preview;tap:Preview Campaign;tap:Cash out explained;wait");
            assertTrue(popup, popup.contains("\"Take your winnings before the event ends\"") && popup.contains("\"Preview Another Campaign\""));
            // Its close icon is the SDK's image (Xclose.png), drawn from the stand-in's asset server.
            List<View> images = new ArrayList<>();
            for (View window : Launcher.windows(Launcher.top().get())) {
                Launcher.find(window, "ImageView", images);
            }
            assertTrue(popup, images.stream().anyMatch(image -> "close".contentEquals(String.valueOf(image.getContentDescription())) && centre((ImageView) image) != 0));
            String launcher = steps("tap:Preview Another Campaign;tap:Help launcher;wait");
            assertTrue(launcher, launcher.contains("\"Rate us\"") && launcher.contains("\"Preview Another Campaign\""));

            steps("tap:Stop Preview;tap:Capture Element;tap:Football;tap:Save#2;wait");
            assertTrue(server.capturedElements(), server.capturedElements().contains("\"name\":\"Football\""));

            // A walk-thru captured from two tapped elements, finished at the bubble and saved with its two steps.
            String capturing = steps("tap:Capture Walk-Thru;tap:Football");
            // The bubble and the precise-capture row show the SDK's images: the bubble's precise icon, the pressed
            // marker and the confirm button each a placeholder of its own.
            ViewGroup row = (ViewGroup) Launcher.found(Launcher.top().get(), "PreciseCaptureButtons");
            int bubble = centre((ImageView) ((ViewGroup) Launcher.found(Launcher.top().get(), "abbi_walk_power_mode_main_bubble")).getChildAt(0));
            int marker = centre((ImageView) row.getChildAt(0));
            int confirm = centre((ImageView) row.getChildAt(2));
            assertTrue(capturing + bubble + " " + marker + " " + confirm, bubble != 0 && marker != 0 && confirm != 0 && marker != confirm && bubble != marker);
            steps("tap:Top Events;tap:abbi_walk_power_mode_main_bubble;tap:Save#2;wait");
            String saved = server.savedWalkthroughs();
            assertTrue(saved, saved.matches("(?s)\\[\\{\"id\":\"wt1\".*\"artifact_label\":\"Football\".*\"artifact_label\":\"Top Events\".*")
                    && saved.split("artifact_label").length == 3);

            // Walkthrough 501 edited: a step added after its first, the edit panel on the new step, and the edit saved.
            String panel = steps("tap:Preview Campaign;tap:Place your first bet;tap:Edit Walk-Thru;tap:OK;tap:Add step after;tap:Football;wait");
            assertTrue(panel, panel.matches("(?s).*\"Step 2\"\n *TextView \"Walk-Thru:\"\n *TextView \"Place your first bet\"\n *TextView \"Screen:\"\n"
                    + " *TextView \"velnedex.corp.sportsbook.white.label.MainActivity\"\n *TextView \"Step name:\"\n *TextView \"Football\".*"));
            // The step tracker and the bubble still drawn over the new step: the capture style leaves them as they were.
            View drawnTracker = Launcher.found(Launcher.top().get(), "ProgressTrackerView");
            Bitmap cells = Bitmap.createBitmap(drawnTracker.getWidth(), drawnTracker.getHeight(), Bitmap.Config.ARGB_8888);
            drawnTracker.draw(new Canvas(cells));
            assertTrue(panel, cells.getPixel(cells.getWidth() / 2, cells.getHeight() / 2) != 0
                    && Launcher.found(Launcher.top().get(), "abbi_walk_power_mode_main_bubble").getBackground() != null);
            steps("tap:abbi_walk_power_mode_main_bubble;tap:Save all edits;tap:Save#2;wait");
            assertTrue(server.savedWalkthroughs(), server.savedWalkthroughs().contains("{\"id\":\"501\"")
                    && server.savedWalkthroughs().contains("\"name\":\"Football\""));
            // A later preview opens its own menu alone: the saved edit's menu doesn't come back with it.
            String again = steps("tap:Preview Campaign;tap:Place your first bet");
            assertTrue(again, again.contains("\"Go to Step\"") && !again.contains("\"Add step after\""));
        } finally {
            server.stop();
        }
    }

    /** The colour at the centre of the image an ImageView shows, 0 for none. */
    private static int centre(ImageView view) {
        Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String steps(String steps) throws Exception {
        for (String step : steps.split(";")) {
            Launcher.step(Launcher.top(), step);
        }
        return Launcher.screen(Launcher.top().get());
    }
}
