/*
 * Draws a RoundedButtonEx with a title, a bottom title and an icon into a 300 by 100 bitmap and
 * checks that the icon's text baseline lies strictly between 20 and 100, inside the button's
 * height.
 */
package velnedex.corp.sportsbook.client.ui.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velnedex.corp.sportsbook.white.label.Launcher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class)
public class RoundedButtonExTest {

    @Test
    public void iconBesideATopTitleIsDrawnInsideTheButtonWhenABottomTitleShows() {
        RoundedButtonEx button = new RoundedButtonEx(RuntimeEnvironment.getApplication(), null);
        // Laid out before drawing, so the button has its 300 by 100 bounds to draw within.
        button.layout(0, 0, 300, 100);
        button.setTitle("Cashed out");
        button.setBottomTitle("To return");
        button.setIcon("x");
        // -1 stays in place, and fails the assertion, if the icon is never drawn through the
        // overload captured below.
        final float[] iconBaseline = {-1};
        // The Canvas subclass overrides only drawText(String, float, float, Paint) and records the
        // y the icon text x is drawn at; other draw calls go to the bitmap as usual.
        button.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("x")) {
                    iconBaseline[0] = y;
                }
            }
        });
        assertTrue("icon baseline " + iconBaseline[0], iconBaseline[0] > 20 && iconBaseline[0] < 100);
    }
}
