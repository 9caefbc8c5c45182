package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetLayoutFactoryTest {

    private Activity activity;
    private CtaEvent clicked;
    private final CtaEvent.ClickHandler handler = new CtaEvent.ClickHandler() {
        @Override
        public void onCtaClicked(CtaEvent event) {
            clicked = event;
        }

        @Override
        public void onEvent(long buttonId, String url, long slideId) {
        }
    };

    @Before
    public void setUp() {
        // No server answers here: the SDK only has to be started for the views.
        ABBI.setSelfHostedUrl("http://localhost:1/guidance/");
        ABBI.start("test-key", "test-secret", RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker2.getInstance().setCurrentActivity(activity);
    }

    private static PromotionConfig walkthrough(String components) throws Exception {
        return (PromotionConfig) WMPromotionObject.fromJson(new JSONObject("{\"id\":7,\"type\":\"walkthrough\","
                + "\"steps\":[{\"groups\":[{\"components\":[" + components + "]}]}]}"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheStepAtItsPositionAndItsButtonReportsTheAction() throws Exception {
        PromotionView layout = WidgetLayoutFactory.create(activity,
                walkthrough("{\"type\":\"title\",\"text\":\"Welcome\"},{\"type\":\"button\",\"id\":3,\"text\":\"Next\",\"action\":\"abbi://next\"}"),
                WidgetConfigParser.parse(new JSONObject("{\"position\":\"bottom\"}")), handler);

        assertTrue(layout.wasCreatedSuccessfully());
        assertNotNull(find(layout, "Welcome"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        ((Button) find(layout, "Next")).performClick();
        assertEquals("abbi://next", clicked.getCta());
        assertEquals(3, clicked.getCtaId());
    }

    @Test
    public void aStepWithNothingToShowIsNotCreated() throws Exception {
        PromotionView layout = WidgetLayoutFactory.create(activity, walkthrough("{\"type\":\"unknown\"}"),
                WidgetConfigParser.parse(new JSONObject("{}")), handler);

        assertFalse(layout.wasCreatedSuccessfully());
    }
}
