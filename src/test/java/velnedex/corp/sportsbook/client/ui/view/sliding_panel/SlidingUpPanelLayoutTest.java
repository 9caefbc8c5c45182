/*
 * Builds a SlidingUpPanelLayout with a main view, a full-size panel, a 100 px header height and
 * bottom gravity, starts it expanded, then asks it to collapse. The test steps the drag by hand,
 * 16 ms of clock at a time, until the state reads COLLAPSED. A listener records each state change,
 * and the first one must be DRAGGING.
 */
package velnedex.corp.sportsbook.client.ui.view.sliding_panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingUpPanelLayoutTest {

    @Test
    public void collapsingSlidesThePanelDownToItsHeaderThroughDragging() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(activity);
        // The first child is the main view and the second, at full size, is the panel.
        layout.addView(new View(layout.getContext()));
        View panel = new View(layout.getContext());
        layout.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setPanelHeight(100);
        layout.setGravity(Gravity.BOTTOM);
        layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        final List<SlidingUpPanelLayout.PanelState> states = new ArrayList<>();
        layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View p, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View p, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                states.add(newState);
            }
        });
        // Attached, so that the drag helper's posted end of settling runs
        activity.setContentView(layout);
        // Idling runs the layout pass, so the height and the slide range below are real.
        ShadowLooper.idleMainLooper();
        final int height = layout.getHeight();
        // Expanded, the panel starts at the top, at 0.
        assertEquals(0, panel.getTop());
        // The slide range is the layout's height less the 100 px header: a 900 px layout gives
        // 800.
        assertEquals(height - 100, layout.getSlideRange());

        layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Each turn moves the clock one 16 ms frame, lets computeScroll continue the settle and
        // idles the looper; 200 turns cap the wait at 3.2 s of clock.
        for (int i = 0; i < 200 && layout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            layout.computeScroll();
            ShadowLooper.idleMainLooper();
        }

        // Collapsed, the panel's top sits at height minus 100, so only its 100 px header shows.
        assertEquals(height - 100, panel.getTop());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, layout.getPanelState());
        // DRAGGING comes first, which shows the panel moved through the drag helper and did not
        // jump straight to COLLAPSED.
        assertEquals(SlidingUpPanelLayout.PanelState.DRAGGING, states.get(0));
    }
}
