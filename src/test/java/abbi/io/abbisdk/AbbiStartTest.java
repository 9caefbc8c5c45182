/*
 * Runs the SDK end to end under Robolectric. Each campaign test points the SDK at a local HTTP
 * server and starts it against HostActivity. The server answers the campaigns request with one of
 * the JSON fixtures and records the body of every other request under the same base path. The test
 * waits until the campaign manager knows the expected promotion id, then idles the main looper and
 * checks what is on screen and what was posted. The find and tap helpers stand in for looking at
 * the screen and for a finger. The server, the last query and the posted bodies belong to one test
 * instance, while the SDK's managers are shared by all tests.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abbi.io.abbisdk.bl.promotions.ABPromotionLoader;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The SDK's singletons live on from one test to the next: the order is fixed (by name).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbbiStartTest {

    /**
     * A screen with the button the walkthrough's first step points at.
     */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            Button button = new Button(this);
            // android.R.id.button1 has the entry name button1, which the fixture paths use with
            // the class android.widget.Button and index 0 to find this view.
            button.setId(android.R.id.button1);
            button.setText("Bet");
            // A fixed 300 by 120 size, placed at the FrameLayout's top-left by default, gives tap
            // a real centre near (150, 60) plus the window's offset.
            root.addView(button, new FrameLayout.LayoutParams(300, 120));
            setContentView(root);
        }
    }

    private static final String CAMPAIGNS = "{\"settings\":{\"max_session_happy_moment_imps\":2},\"promotions\":["
            + "{\"id\":7,\"name\":\"Welcome\",\"type\":\"walkthrough\",\"trigger\":\"static\",\"steps\":["
            + "{\"id\":71,\"type\":0,\"content_type\":1,\"display_type\":1,"
            + "\"data\":{\"screen\":\"" + HostActivity.class.getCanonicalName() + "\"},"
            + "\"settings\":{\"element\":{\"element\":{\"activity\":\"" + HostActivity.class.getCanonicalName() + "\","
            + "\"path\":[{\"class\":\"android.widget.Button\",\"id\":\"button1\",\"index\":0}]}}}},"
            + "{\"id\":72,\"type\":0,\"content_type\":1,\"display_type\":1,"
            + "\"data\":{\"screen\":\"" + HostActivity.class.getCanonicalName() + "\"},"
            + "\"settings\":{\"element\":{\"element\":{\"activity\":\"" + HostActivity.class.getCanonicalName() + "\","
            + "\"path\":[{\"class\":\"android.widget.Button\",\"id\":\"button1\",\"index\":0}]}}}}]},"
            + "{\"id\":8,\"name\":\"Cash out\",\"type\":\"shoutout\",\"trigger\":\"happy_moment\",\"groups\":[{\"components\":["
            + "{\"type\":\"text\",\"id\":1,\"text\":\"Cash out any time\"},"
            + "{\"type\":\"button\",\"id\":2,\"text\":\"Got it\",\"action\":\"abbi://never\"}]}]}]}";

    private static final String LAUNCHER_AND_SURVEY = "{\"settings\":{},\"promotions\":["
            + "{\"id\":20,\"type\":\"launcher\",\"trigger\":\"static\",\"groups\":[{\"components\":["
            + "{\"type\":\"button\",\"id\":1,\"text\":\"Rate us\",\"action\":\"abbi://promotion/21\"}]}]},"
            + "{\"id\":21,\"type\":\"survey\",\"trigger\":\"happy_moment\",\"groups\":[{\"components\":["
            + "{\"type\":\"radio\",\"id\":2,\"mandatory\":true,\"options\":[\"Love it\",\"Not for me\"]},"
            + "{\"type\":\"button\",\"id\":3,\"text\":\"Send\",\"action\":\"abbi://submit\"}]}]}]}";

    /**
     * Walkthrough 30: step 301 points at an EditText with the id name edit and sets input_step and
     * advance_on_editor_action, and step 302 points at the button, so moving on shows as index 1.
     */
    private static final String INPUT_STEP = "{\"settings\":{},\"promotions\":["
            + "{\"id\":30,\"name\":\"Stake\",\"type\":\"walkthrough\",\"trigger\":\"static\",\"steps\":["
            + "{\"id\":301,\"type\":0,\"content_type\":1,\"display_type\":1,"
            + "\"data\":{\"screen\":\"" + HostActivity.class.getCanonicalName() + "\"},"
            + "\"settings\":{\"input_step\":true,\"advance_on_editor_action\":true,\"element\":{\"element\":{\"activity\":\"" + HostActivity.class.getCanonicalName() + "\","
            + "\"path\":[{\"class\":\"android.widget.EditText\",\"id\":\"edit\",\"index\":0}]}}}},"
            + "{\"id\":302,\"type\":0,\"content_type\":1,\"display_type\":1,"
            + "\"data\":{\"screen\":\"" + HostActivity.class.getCanonicalName() + "\"},"
            + "\"settings\":{\"element\":{\"element\":{\"activity\":\"" + HostActivity.class.getCanonicalName() + "\","
            + "\"path\":[{\"class\":\"android.widget.Button\",\"id\":\"button1\",\"index\":0}]}}}}]}]}";

    /**
     * The body served for the campaigns request, read by the handler on each request. A test that
     * wants another fixture assigns it before startServer, and JUnit builds a new instance per
     * test, so each test starts with CAMPAIGNS.
     */
    private String campaigns = CAMPAIGNS;
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String lastQuery;
    /**
     * Each body that reaches the catch-all context, one per line; StringBuffer's synchronized
     * methods let the server thread append while the test polls toString.
     */
    private final StringBuffer posted = new StringBuffer();

    /**
     * Binding to port 0 lets the system pick a free port, which is read back from getAddress() for
     * the SDK's base URL and for the proxy URLs the tests set later.
     */
    private void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // campaign loads land here and not in the /guidance/ catch-all.
        server.createContext("/guidance/api/campaigns", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] body = campaigns.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, which is what sendResponseHeaders
            // takes, not the string's char count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Catches every other request under the base path, /guidance/proxy included once a test
        // points the proxy URL there; it records the body and answers with the two-byte body {}.
        server.createContext("/guidance/", exchange -> {
            posted.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        // The base URL ends in /guidance/, so the SDK's request paths fall under the two contexts
        // above.
        ABBI.setSelfHostedUrl("http://localhost:" + server.getAddress().getPort() + "/guidance/");
        // Clears any proxy URL an earlier test in the same run set, before the SDK starts loading.
        ApiClient.setProxyGatewayUrl(null);
    }

    /**
     * Frees the port and the server's threads after each test; tests that never call startServer
     * leave the field null.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls findById every 50 ms, at most 100 times (about 5 s), then idles the main looper so
     * that work the load posted there runs. It returns either way, so a campaign that never
     * arrives shows up as a failing assertion in the caller.
     */
    private void waitForCampaign(long id) throws InterruptedException {
        for (int i = 0; i < 100 && CampaignManager.getInstance().findById(id) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsTheCampaignsAndPlaysTheWalkthroughOnItsScreen() throws Exception {
        startServer();
        // Only created here; start, resume and visible come after ABBI.start, so those lifecycle
        // calls happen with the SDK running.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        ABBI.start("app-key", "secret", RuntimeEnvironment.getApplication());
        controller.start().resume().visible();
        waitForCampaign(7);

        CampaignManager.CampaignStore store = CampaignManager.getInstance().getCampaignStore();
        assertNotNull(store);
        // The campaigns request carries the key passed to start as its app_key query parameter.
        assertTrue(lastQuery.contains("app_key=app-key"));

        // idleFor moves the paused looper's clock 2 s forward and runs the tasks the SDK posted
        // with a delay, among them showing the first step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        WMPromotionObject playing = PromotionManager.getInstance().getLastPromotion();
        assertNotNull(playing);
        assertEquals(7, playing.getPromotionId());
        assertEquals(0, ((PromotionConfig) playing).getCurrentIndex());
        // A started walkthrough leaves the static list, so it is not offered again.
        assertFalse(store.getStaticPromotions().contains(playing));
        // Its step was found on the screen and shown over the activity.
        assertNotNull(controller.get().getFragmentManager()
                .findFragmentByTag(ABPromotionLoader.WALKME_FRAGMENT_PROMOTION_OR_WALKTHROUGH));

        // Set after loading and before the taps, so events the SDK sends through the proxy from
        // here on reach the catch-all context and end up in posted.
        ApiClient.setProxyGatewayUrl("http://localhost:" + server.getAddress().getPort() + "/guidance/proxy");
        // A finger's tap on the target, through the window, advances to the next step; a tap on the
        // last one ends the walkthrough, and the steps' clicks go out with its click.
        tap(controller.get().findViewById(android.R.id.button1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first tap moves the walkthrough from step index 0 to 1; the same button is the
        // target of both steps.
        assertEquals(1, ((PromotionConfig) PromotionManager.getInstance().getLastPromotion()).getCurrentIndex());
        tap(controller.get().findViewById(android.R.id.button1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The event is received on the server's thread, so the test waits up to about 5 s for the
        // step click to arrive.
        for (int i = 0; i < 100 && !posted.toString().contains("step_clk"); i++) {
            Thread.sleep(50);
        }
        // The message argument prints everything that was posted, so a failure shows what did
        // arrive.
        assertTrue(posted.toString(), posted.toString().contains("\"type\":\"step_clk\""));

        // After the walkthrough, 10 s in the app and 1.5 s on a settled screen (the SDK's clock is the
        // wall clock), the next UI change shows the happy-moment popup; its button sends its click
        // and closes it.
        Thread.sleep(10_000);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 s of real time is past the 1.5 s a screen must stay settled.
        Thread.sleep(2_000);
        ((ViewGroup) controller.get().findViewById(android.R.id.button1).getParent()).addView(new TextView(controller.get()));
        // The TextView added just above is the UI change, and 3 s of looper time lets the SDK
        // react to it and show the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Searched from the decor view, so the popup's text is found wherever in the window it is
        // attached.
        View text = find(controller.get().getWindow().getDecorView(), "Cash out any time");
        assertNotNull(text);
        // A tap on the popup's text stays on its card: the screen beneath doesn't get it.
        boolean[] beneath = {false};
        // Any click that falls through to the content view sets the flag.
        controller.get().findViewById(android.R.id.content).setOnClickListener(v -> beneath[0] = true);
        tap(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(beneath[0]);
        // performClick runs the button's click handling directly instead of routing a touch
        // through the window.
        find(controller.get().getWindow().getDecorView(), "Got it").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // isShown turns false once the text or any ancestor is hidden or detached, which is how
        // the test sees that the popup closed.
        assertFalse(text.isShown());
        // In the posted JSON each slash of the action appears as \/, so the Java literal searches
        // for abbi:\/\/never.
        for (int i = 0; i < 100 && !posted.toString().contains("abbi:\\/\\/never"); i++) {
            Thread.sleep(50);
        }
        assertTrue(posted.toString(), posted.toString().contains("abbi:\\/\\/never"));
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given string; a
     * Button counts because it is a subclass. contentEquals compares against any CharSequence,
     * styled text included. It returns null when nothing under the view matches, so a caller that
     * uses the result fails with a NullPointerException.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sends a down and an up at the view's centre to the activity's decor view, like a finger, so
     * whatever is drawn on top in the window gets the touch first. For a 300 by 120 view at screen
     * (0, 75) the point is (150, 135). The up is stamped 50 ms after the down. The view's context
     * must be the Activity or the cast fails.
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = ((Activity) view.getContext()).getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pageElementKeepsItsSearchSettingsWhenSavedAndReadBack() throws Exception {
        // Saves an element whose search asks for any activity, then reads the JSON back to check
        // that the flag survives the round trip.
        JSONObject saved = new PageElement(new JSONObject("{\"id\":\"e1\",\"search\":{\"any_activity\":true}}")).toJson();
        assertTrue(new PageElement(saved).getConfig().matchesAnyActivity());
    }

    /**
     * Launcher fixture: the launcher shows, stays up when the content is replaced, opens the
     * survey, and the chosen answer is posted.
     */
    @Test
    public void surveyOpensFromTheLauncherOverNewContentAndSendsItsAnswer() throws Exception {
        campaigns = LAUNCHER_AND_SURVEY;
        startServer();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        ABBI.start("launcher-key", "secret", RuntimeEnvironment.getApplication());
        controller.start().resume().visible();
        waitForCampaign(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The proxy points at the catch-all once the launcher is up, so the survey's answer is
        // recorded in posted.
        ApiClient.setProxyGatewayUrl("http://localhost:" + server.getAddress().getPort() + "/guidance/proxy");
        // The decor view stays the same across setContentView, which swaps only the content under
        // it, so one reference serves the whole test.
        View decor = controller.get().getWindow().getDecorView();
        assertTrue(find(decor, "Rate us").isShown());

        // The app replaces its content (as after a splash): the launcher stays over the new content.
        controller.get().setContentView(new FrameLayout(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        find(decor, "Rate us").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Love it is option 0, and Send then submits with the mandatory radio filled.
        find(decor, "Love it").performClick();
        find(decor, "Send").performClick();
        for (int i = 0; i < 100 && !posted.toString().contains("survey_21_2_radio"); i++) {
            Thread.sleep(50);
        }
        // The key names promotion 21 and component 2 from the fixture, and the value is the chosen
        // option's index as a string.
        assertTrue(posted.toString(), posted.toString().contains("\"survey_21_2_radio\":\"0\""));
    }

    /**
     * No network is used: the campaign list is handed straight to the campaign manager, and
     * PromotionRules is asked after each recorded answer whether promotion 9 may show.
     */
    @Test
    public void neverAnswerBlocksAPromotionAndMaybeWaitsForItsExpiry() throws Exception {
        // No server answers here; the campaigns are handed over directly.
        ABBI.setSelfHostedUrl("http://localhost:1/guidance/");
        ABBI.start("other-key", "secret", RuntimeEnvironment.getApplication());
        // A single static shoutout with id 9 and no groups, enough for PromotionRules to know it.
        CampaignManager.getInstance().onCampaignsLoaded(new JSONObject(
                "{\"promotions\":[{\"id\":9,\"type\":\"shoutout\",\"trigger\":\"static\"}]}"));
        assertTrue(PromotionRules.getInstance().canPresent(9));

        UserSettings.getInstance().recordAction(9, "abbi://maybe");
        // After a maybe answer, promotion 9 cannot be presented straight away.
        assertFalse(PromotionRules.getInstance().canPresent(9));

        UserSettings.getInstance().recordAction(9, "abbi://never");
        // A never answer keeps it blocked, and id 99, which was never loaded, cannot be presented
        // either.
        assertFalse(PromotionRules.getInstance().canPresent(9));
        assertFalse(PromotionRules.getInstance().canPresent(99));
    }

    /**
     * Input-step fixture: the keyboard's Done action on the target field moves the walkthrough
     * from step 301 to step 302.
     */
    @Test
    public void walkthroughInputStepAdvancesOnTheKeyboardsDone() throws Exception {
        campaigns = INPUT_STEP;
        startServer();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        // Added before ABBI.start and before the activity is shown, so the field is there when
        // step 301 looks for it. Its id android.R.id.edit has the entry name edit from the fixture
        // path, and bottom gravity keeps the 300 by 120 field clear of the button at the top-left.
        EditText stake = new EditText(controller.get());
        stake.setId(android.R.id.edit);
        ((ViewGroup) controller.get().findViewById(android.R.id.button1).getParent()).addView(stake, new FrameLayout.LayoutParams(300, 120, Gravity.BOTTOM));
        ABBI.start("input-key", "secret", RuntimeEnvironment.getApplication());
        controller.start().resume().visible();
        waitForCampaign(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Promotion 30 is playing at step index 0 before Done.
        assertEquals(30, PromotionManager.getInstance().getLastPromotion().getPromotionId());
        assertEquals(0, ((PromotionConfig) PromotionManager.getInstance().getLastPromotion()).getCurrentIndex());

        // The soft keyboard's Done comes without a key event; it ends the input step.
        stake.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ((PromotionConfig) PromotionManager.getInstance().getLastPromotion()).getCurrentIndex());
    }

    /**
     * Checks that after ActivityViewMapper has started and stopped, ViewUtils2.getTouchListener
     * returns the very listener the button had before start.
     */
    @Test
    public void captureMapperGivesTheViewsTheirOwnTouchListenersBack() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        View button = activity.findViewById(android.R.id.button1);
        // A listener that never consumes events; assertSame checks that it is the same instance,
        // not just that some listener is set.
        View.OnTouchListener own = (v, event) -> false;
        button.setOnTouchListener(own);
        ActivityViewMapper mapper = new ActivityViewMapper(activity, R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch, new Point(), null);
        mapper.start();
        mapper.stop();
        assertSame(own, ViewUtils2.getTouchListener(button));
    }

    /** A walk-thru capture over the host screen; its finished steps land in steps[0]. */
    private static WalkThruCaptureOverlay walkThruCapture(ArrayList<?>[] steps) {
        // The SDK starts against a URL no server answers, because these capture tests need no
        // campaigns.
        ABBI.setSelfHostedUrl("http://localhost:1/guidance/");
        ABBI.start("capture-key", "secret", RuntimeEnvironment.getApplication());
        // setup() runs HostActivity through create, start, resume and visible, making it the
        // activity the capture works over.
        Robolectric.buildActivity(HostActivity.class).setup();
        return new WalkThruCaptureOverlay(new CaptureOverlay.CaptureListener() {
            public void onElementCaptured(ClickedElement clickedElement, View view) {}
            // Writes into steps[0] because an anonymous class can change a captured array's
            // contents but cannot reassign the local itself.
            public void onCaptureFinished(ArrayList<WalkthroughElement> capturedViews) { steps[0] = capturedViews; }
            public void onCaptureCancelled() {}
            public void onCaptureComplete() {}
        });
    }

    /**
     * Touching a mapped view during walk-thru capture and then unregistering must leave the button
     * with the listener it had before.
     */
    @Test
    public void walkThruCaptureGivesASelectedViewItsOwnTouchListenerBack() {
        WalkThruCaptureOverlay capture = walkThruCapture(new ArrayList<?>[1]);
        // The current activity is the HostActivity set up inside walkThruCapture.
        View button = ActivityTracker2.getInstance().getCurrentActivity().findViewById(android.R.id.button1);
        View.OnTouchListener own = (v, event) -> false;
        button.setOnTouchListener(own);
        capture.onMappedViewTouch3(button, null, 0, 0, false);
        capture.unregisterForActivityEvents();
        assertSame(own, ViewUtils2.getTouchListener(button));
    }
}
