package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TooltipTest {

    private View bubbleOver(int targetTop, int targetBottom) {
        // No server answers here: the SDK only has to be started for the views.
        ABBI.setSelfHostedUrl("http://localhost:1/guidance/");
        ABBI.start("test-key", "test-secret", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        int[] origin = new int[2];
        shadowOf(Looper.getMainLooper()).idle();
        root.getLocationOnScreen(origin);
        Tooltip.TooltipView tooltip = Tooltip.create(activity, new Tooltip.TooltipBuilder(101)
                .setTarget(null, Tooltip.TooltipGravity.TOP, 0)
                .setHighlight(new Rect(0, origin[1] + targetTop, 100, origin[1] + targetBottom))
                .setText("Tap here to bet"));
        tooltip.show(root, null);
        shadowOf(Looper.getMainLooper()).idle();
        return tooltip.getChildAt(0);
    }

    @Test
    public void aTopTooltipSitsAboveItsTargetWhenThereIsRoom() {
        View bubble = bubbleOver(300, 350);
        assertTrue(bubble.getBottom() <= 300);
    }

    @Test
    public void aTopTooltipWithNoRoomAboveGoesBelowItsTarget() {
        View bubble = bubbleOver(0, 50);
        assertTrue(bubble.getTop() >= 50);
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }
}
