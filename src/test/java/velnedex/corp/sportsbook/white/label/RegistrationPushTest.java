package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.segment.analytics.android.integrations.appsflyer.AppsflyerIntegration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import firebase.AppFirebaseMessagingService;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: Join now's registration page, whose form and message log the new user in; a
 * push whose notification opens its deep link; conversion data whose deep link opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class RegistrationPushTest {

    @Test
    public void registrationPushAndConversionLinks() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            Launcher.step(app, "tap:Join now");
            // The page's form, as the web view posts it; its cookie and script message, as the web view passes them on.
            WebView page = WebHelpChatTest.webView(app.get());
            String url = shadowOf(page).getLastLoadedUrl();
            HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write("username=carol&password=Carol123&firstName=Carol&lastName=Stone&email=carol%40example.test".getBytes(StandardCharsets.UTF_8));
            }
            CookieManager.getInstance().setCookie(url, post.getHeaderField("Set-Cookie"));
            Matcher message = Pattern.compile("Android\\.call\\('([^']*)'\\)").matcher(WebHelpChatTest.read(post.getInputStream()));
            assertTrue(message.find());
            Object bridge = shadowOf(page).getJavascriptInterface("Android");
            java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class);
            call.setAccessible(true);
            call.invoke(bridge, message.group(1));
            Launcher.settle(app.get());
            Launcher.step(app, "tap:More");
            assertTrue(Launcher.screen(app.get()).contains("Carol"));

            Launcher.step(app, "tap:Home");
            Context context = app.get().getApplicationContext();
            Robolectric.buildService(AppFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-1")).create().startCommand(0, 1);
            assertTrue(WebHelpChatTest.logged("XtremePush", "fcm token fcm-1") && WebHelpChatTest.logged("AppsFlyer", "uninstall token fcm-1"));
            Robolectric.buildService(AppFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .putExtra("xp_push_id", "p1").putExtra("xp_title", "Boost").putExtra("xp_text", "Odds boosted")
                    .putExtra("xp_deeplink", "sportsbook://inapp_auth?link=" + WebHelpChatTest.PAGE)).create().startCommand(0, 1);
            List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertEquals("Boost", shadowOf(shown.get(0)).getContentTitle());
            app.newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent());
            Launcher.settle(app.get());
            assertTrue(shadowOf(WebHelpChatTest.webView(app.get())).getLastLoadedUrl().startsWith(WebHelpChatTest.PAGE + "?token="));

            Launcher.step(app, "back");
            Map<String, String> conversion = new HashMap<>();
            conversion.put("af_status", "Non-organic");
            conversion.put("media_source", "partner");
            conversion.put("is_first_launch", "true");
            conversion.put("af_dp", "sportsbook://fives");
            AppsflyerIntegration.cld.display(conversion);
            Launcher.settle(app.get());
            assertTrue(Launcher.screen(app.get()).contains("#page_title \"Fives\""));
        } finally {
            server.stop();
        }
    }
}
