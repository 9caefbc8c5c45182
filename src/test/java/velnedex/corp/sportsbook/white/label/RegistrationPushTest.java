package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.segment.analytics.android.integrations.appsflyer.AppsflyerIntegration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: Join now's registration page, whose form and message log the new user in; the
 * FCM token reaching the push and attribution SDKs; a push whose notification opens its deep link;
 * conversion data whose deep link opens; a push's notification with the app in the background and after it closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class, qualifiers = "w400dp-h800dp")
public class RegistrationPushTest {

    @Test
    public void registrationPushAndConversionLinks() throws Exception {
        StubServer server = StubServer.start(Launcher.PORT);
        try {
            ActivityController<? extends Activity> app = Launcher.start();
            Launcher.step(app, "tap:Allow"); // the first start's question: notifications allowed
            Launcher.step(app, "tap:Join now");
            Launcher.step(app, "form:username=ivy,password=Ivy12345,firstName=Ivy");
            Launcher.step(app, "js:Android.call={\"a\":\"registerAfterSuccessSubmit\",\"d\":1008}");
            Launcher.step(app, "tap:More");
            assertTrue(Launcher.screen(app.get()).contains("#more_header_username \"Hey Ivy\""));

            String token = null;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XtremePush")) {
                token = item.msg.startsWith("fcm token ") ? item.msg.substring("fcm token ".length()) : token;
            }
            assertTrue(token != null && WebHelpChatTest.logged("AppsFlyer", "uninstall token " + token));
            Launcher.step(app, "tap:Home");
            Launcher.step(app, "push:xp_push_id=p1,xp_title=Boost,xp_text=Odds boosted,xp_deeplink=sportsbook://inapp_auth?link=" + WebHelpChatTest.PAGE);
            List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals("Boost", shadowOf(shown.get(0)).getContentTitle());
            Launcher.step(app, "notification");
            assertTrue(Launcher.screen(app.get()).contains("<" + WebHelpChatTest.PAGE + "?token="));

            Launcher.step(app, "back");
            Map<String, String> conversion = new HashMap<>();
            conversion.put("af_status", "Non-organic");
            conversion.put("media_source", "partner");
            conversion.put("is_first_launch", "true");
            conversion.put("af_dp", "sportsbook://fives");
            AppsflyerIntegration.cld.display(conversion);
            Launcher.settle(app.get());
            assertTrue(Launcher.screen(app.get()).contains("#page_title \"Fives\""));

            // A push's notification brings the app from the background to its event; after the app has closed, it starts the app.
            String push = "push:xp_push_id=p2,xp_title=Derby,xp_text=Kick-off soon,xp_deeplink=sportsbook://event?eventID=e3";
            String event = LobbyBrowsingTest.run(app, "background;" + push + ";notification");
            assertTrue(event, event.contains("#participant_1 \"Manchester City\"") && event.contains("#sev_header_title \"Match Result\""));
            LobbyBrowsingTest.run(app, "back;back;" + push);
            Launcher.step(app, "notification");
            String started = Launcher.screen(Launcher.top().get());
            assertTrue(started, !app.get().equals(Launcher.top().get()) && started.contains("#lobby_sports_recycler"));
        } finally {
            server.stop();
        }
    }
}
