package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import server.StubServer;
import velnedex.corp.sportsbook.client.ui.activity.ChatActivity;
import zendesk.support.guide.HelpCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: the inapp_auth and fives links, the Fives tile, Help and FAQ's help center, the
 * attribution stand-in receiving af_login, and live chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class WebHelpChatTest {

    static final String PAGE = "http://127.0.0.1:" + Launcher.PORT + "/web/help";

    @Test
    public void linksHelpAttributionAndChat() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            assertTrue(Launcher.screen(app.get()).contains("#sports_category_item_badge_new"));
            Launcher.step(app, "link:sportsbook://fives");
            assertTrue(Launcher.screen(app.get()).contains("#page_title \"Fives\""));

            for (String step : ("back;link:sportsbook://inapp_auth?link=" + PAGE
                    + ";type:login_username=alice;type:login_password=Secret123;tap:login_btn").split(";")) {
                Launcher.step(app, step);
            }
            assertTrue(shadowOf(webView(app.get())).getLastLoadedUrl().startsWith(PAGE + "?token="));
            assertTrue(logged("AppsFlyer", "event af_login {af_customer_user_id=1001} customer=1001"));

            Launcher.step(app, "back");
            Launcher.step(app, "tap:More");
            Intent help = tap(app.get(), "Help and FAQ");
            assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
            Activity helpCenter = Robolectric.buildActivity(HelpCenterActivity.class, help).setup().get();
            assertTrue(shadowOf(webView(helpCenter)).getLastLoadedUrl().startsWith("http://localhost:" + Launcher.PORT + "/zendesk/hc/"));
            Launcher.step(app, "tap:Contact us");
            Intent chat = tap(app.get(), "Live chat");
            Activity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
            View content = chatScreen.findViewById(android.R.id.content);
            ((EditText) find(content, EditText.class)).setText("Hello");
            find(content, Button.class).performClick();
            Launcher.settle(chatScreen);
            assertEquals("Alice Walker: Hello", ((ListView) find(content, ListView.class)).getItemAtPosition(0));
        } finally {
            server.stop();
        }
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view with the text as a user does and returns the activity that starts. */
    private static Intent tap(Activity activity, String text) {
        View view = Launcher.find(activity, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Launcher.settle(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    static WebView webView(Activity activity) {
        return (WebView) find(Launcher.root(activity), WebView.class);
    }

    /** The last shown view of the type. */
    private static View find(View view, Class<?> type) {
        View found = view.isShown() && type.isInstance(view) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), type);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
