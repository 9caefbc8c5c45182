package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;
import zendesk.support.guide.HelpCenterActivity;

import static org.junit.Assert.assertTrue;

/**
 * From the start: the inapp_auth and fives links (a page's title in the header, a missing page's dialog), the Fives tile, Help and FAQ's help center, the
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
            Launcher.step(app, "tap:Cancel");
            Launcher.step(app, "link:sportsbook://fives");
            assertTrue(Launcher.screen(app.get()).contains("#page_title \"Fives\""));

            for (String step : ("back;link:sportsbook://inapp_auth?link=" + PAGE
                    + ";type:login_username=alice;type:login_password=Secret123;tap:login_btn").split(";")) {
                Launcher.step(app, step);
            }
            assertTrue(Launcher.screen(app.get()).contains("<" + PAGE + "?token="));
            assertTrue(Launcher.screen(app.get()).contains("#page_title \"Help\""));
            assertTrue(logged("AppsFlyer", "event af_login {af_customer_user_id=1001} customer=1001"));

            // A page that answers 404 brings the page-not-found dialog.
            for (String step : ("back;link:sportsbook://inapp_auth?link=http://127.0.0.1:" + Launcher.PORT + "/missing").split(";")) {
                Launcher.step(app, step);
            }
            assertTrue(Launcher.screen(app.get()).contains("\"Page not found\""));

            for (String step : "tap:Go back;tap:bonus_offer_button_close;tap:More;tap:Help and FAQ".split(";")) {
                Launcher.step(app, step);
            }
            assertTrue(Launcher.top().get() instanceof HelpCenterActivity);
            assertTrue(Launcher.screen(Launcher.top().get()).contains("<http://localhost:" + Launcher.PORT + "/zendesk/hc/en-gb>"));

            for (String step : "back;back;tap:Contact us;tap:Live chat;type:zui_input_text=Hello;tap:Send".split(";")) {
                Launcher.step(app, step);
            }
            String chat = Launcher.screen(Launcher.top().get());
            assertTrue(chat, chat.contains("\"Alice Walker: Hello\""));

            // Back from the chat, its reopen button beside the close button draws a glyph that reads whole on the light page, and reopens the chat.
            LobbyBrowsingTest.run(app, "back");
            View reopen = Launcher.find(app.get(), "counter_chat_btn");
            assertTrue(Launcher.find(app.get(), "close_chat_btn") != null && reopen != null && glyphFits(reopen, Color.WHITE));
            LobbyBrowsingTest.run(app, "tap:counter_chat_btn");
            chat = Launcher.screen(Launcher.top().get());
            assertTrue(chat, chat.contains("\"Alice Walker: Hello\""));

            // A logout ends the chat: the next user's chat starts empty.
            LobbyBrowsingTest.run(app, "back;tap:more_footer_logout;wait;tap:Contact us;tap:Live chat");
            chat = Launcher.screen(Launcher.top().get());
            assertTrue(chat, chat.contains("#zui_input_text") && !chat.contains("Hello"));
        } finally {
            server.stop();
        }
    }

    /**
     * The view drawn over its ground has a glyph (pixels far lighter or darker than the ground), none of it in its
     * first or last column (cut there).
     */
    static boolean glyphFits(View view, int ground) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ground);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Math.abs(Color.luminance(bitmap.getPixel(x, y)) - Color.luminance(ground)) > 0.4f) {
                    if (x == 0 || x == bitmap.getWidth() - 1) {
                        return false;
                    }
                    ink++;
                }
            }
        }
        return ink > 20;
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
