package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the Application and launcher Activity that the manifest names under Robolectric (the
 * host), against the backend stand-in, as a device would. Prints the visible screen and writes a PNG
 * after the start and after each step given on the command line (separated by ';'):
 * the README's start section names them.
 */
public final class Launcher {

    static final int PORT = 8990;

    public static void main(String[] args) throws Exception {
        if (System.getProperty("launcher.data") == null) {
            System.exit(world(String.join(";", args), ProcessBuilder.Redirect.INHERIT));
        }
        // An app process: Robolectric loads this class again in its sandbox, so the steps go across as a system property.
        System.setProperty("launcher.steps", String.join(";", args));
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device's world: the backend stand-in on this machine, and the app's process (a JVM of its own), started
     * again, with the app's data dir, when it ends to be restarted. Returns the last process's status.
     */
    static int world(String steps, ProcessBuilder.Redirect output) throws Exception {
        StubServer server = StubServer.start(PORT);
        // The device's network: an app process takes it away and gives it back through here.
        HttpServer network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        network.createContext("/", exchange -> {
            try {
                server.network("up".equals(exchange.getRequestURI().getQuery()));
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        network.start();
        try {
            Path data = Files.createTempDirectory("launcher");
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
            ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-D")).forEach(command::add);
            command.addAll(List.of("-Dlauncher.data=" + data, "-Dlauncher.network=http://127.0.0.1:" + network.getAddress().getPort() + "/",
                    "-cp", System.getProperty("java.class.path"), Launcher.class.getName(), steps));
            int status;
            for (String first = "0"; ; first = Files.readString(data.resolve("next"))) {
                Files.deleteIfExists(data.resolve("next"));
                command.add(command.size() - 2, "-Dlauncher.first=" + first);
                status = new ProcessBuilder(command).redirectOutput(output).redirectErrorStream(true).start().waitFor();
                command.remove(command.size() - 3);
                // An app process that ended to be started again left the step to go on from.
                if (!Files.exists(data.resolve("next"))) {
                    return status;
                }
            }
        } finally {
            network.stop(0);
            server.stop();
        }
    }

    /** Runs the start's steps, restarts included, as {@link #main} does, and returns what it printed. */
    static String run(String steps) throws Exception {
        File output = File.createTempFile("launcher", ".txt");
        world(steps, ProcessBuilder.Redirect.appendTo(output));
        return Files.readString(output.toPath());
    }

    /**
     * The manifest's Application, installed as a debug build with the permissions it asks for granted as a device
     * grants them at install, and with what the app stored before a restart in its data dir.
     */
    public static class Installed extends SportsbookApplication {
        @Override
        public void onCreate() {
            try {
                String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                shadowOf(this).grantPermissions(permissions);
                // The device's accelerometer.
                shadowOf(getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
                // Installed as a debug build, so that the app's log is on (the flag's only use in the app).
                getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
                if (System.getProperty("launcher.data") != null) {
                    // The app's data dir is kept on this machine's disk across the app's processes, as a device keeps it.
                    Path kept = Files.createDirectories(Path.of(System.getProperty("launcher.data"), "data"));
                    Files.delete(getDataDir().toPath());
                    Files.createSymbolicLink(getDataDir().toPath(), kept);
                }
            } catch (PackageManager.NameNotFoundException | IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = Installed.class, qualifiers = "w400dp-h800dp")
    public static class Host {
        @Test
        public void run() throws Exception {
            String[] steps = System.getProperty("launcher.steps", "").split(";");
            steps = steps.length == 1 && steps[0].isEmpty() ? new String[0] : steps;
            int first = Integer.getInteger("launcher.first", 0);
            show(launch().get(), first == 0 ? "launch" : first + "-" + steps[first - 1] + "-launch");
            settle(top().get());
            follow();
            if (first == 0) {
                token();
            }
            show(top().get(), first == 0 ? "start" : first + "-" + steps[first - 1]);
            Runtime.getRuntime().addShutdownHook(new Thread(Launcher::exited));
            for (int i = first; i < steps.length; i++) {
                current = i;
                if (steps[i].equals("restart")) {
                    close(i + 1);
                    return;
                }
                step(top(), steps[i]);
                show(top().get(), (i + 1) + "-" + steps[i]);
            }
        }
    }

    /** The activities shown, the top one last: the device's back stack. */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Starts the manifest's launcher activity and lets it settle; the messaging service gets its first token. */
    static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launch();
        settle(controller.get());
        follow();
        token();
        return controller;
    }

    /** Starts the manifest's launcher activity as the device's launcher does, up to its first frame. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        stack.clear();
        stack.add(Robolectric.buildActivity(type, launch).setup());
        return top();
    }

    /** The step being run in this app process. */
    static int current;

    /**
     * The app ended its own process (Runtime.exit) after asking for its launcher activity: as the device does, the
     * launcher activity starts again in a new process, with the app's data, before the next step.
     */
    static void exited() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(application).peekNextStartedActivity();
        if (intent != null && application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()).getComponent().equals(intent.getComponent())) {
            try {
                save(current + 1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Closes the app as a user does (it goes to the background and its process ends), keeping its data dir for the next start. */
    static void close(int next) throws IOException {
        if (!top().get().isDestroyed()) { // not already closed by the app (its last activity finished)
            top().pause().stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
        save(next);
    }

    /** Lets the app's pending writes reach its data dir, kept for the next start, which begins at step {@code next}. */
    static void save(int next) throws IOException {
        QueuedWork.waitToFinish();
        Files.writeString(Path.of(System.getProperty("launcher.data"), "next"), String.valueOf(next));
    }

    /** Steps act on the top activity of the stack; {@code controller} is kept for the callers that name the launcher activity. */
    static void step(ActivityController<? extends Activity> controller, String step) throws Exception {
        ActivityController<? extends Activity> top = stack.isEmpty() ? controller : top();
        Activity activity = top.get();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View view = found(activity, arg);
            if (view.getGlobalVisibleRect(new Rect())) {
                touch(view, 0, 0, 0);
            } else {
                // Not on screen, so no finger reaches it: clicked, as the host did before it had fingers.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                System.out.println("(off screen, clicked: " + arg + ")");
                view.performClick();
            }
        } else if (step.startsWith("catch:")) {
            // A touch first (catch:<touched>=<view>), then the app's time goes on, a task of its main looper at a time
            // (up to a minute), until the view shows a fingertip's room (48 dp square) or the whole of it; the finger lands while it does.
            if (arg.contains("=")) {
                touch(found(activity, arg.substring(0, arg.indexOf('='))), 0, 0, 0);
                arg = arg.substring(arg.indexOf('=') + 1);
            }
            View view = find(activity, arg);
            Rect shown = new Rect();
            int tip = (int) (48 * activity.getResources().getDisplayMetrics().density);
            // The minute ends by the app's clock or by this machine's, whichever comes first (an idle looper moves no clock).
            for (long end = SystemClock.uptimeMillis() + 60_000, wall = System.currentTimeMillis() + 60_000; view == null || !view.getGlobalVisibleRect(shown)
                    || (shown.width() < tip || shown.height() < tip) && (shown.width() < view.getWidth() || shown.height() < view.getHeight());
                    view = find(activity, arg)) {
                if (SystemClock.uptimeMillis() >= end || System.currentTimeMillis() >= wall) {
                    throw new IllegalStateException("catch: " + arg + " never came in a minute");
                }
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            touch(view, 0, 0, 0);
        } else if (step.startsWith("swipe:")) {
            String[] by = arg.substring(arg.lastIndexOf('=') + 1).split(",");
            touch(found(activity, arg.substring(0, arg.lastIndexOf('='))), Float.parseFloat(by[0]), Float.parseFloat(by[1]), 10);
        } else if (step.startsWith("type:")) {
            View view = found(activity, arg.substring(0, arg.indexOf('=')));
            ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("back")) {
            back(activity);
        } else if (step.startsWith("link:")) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
        } else if (step.startsWith("form:")) {
            submit(activity, arg);
        } else if (step.startsWith("js:")) {
            script(activity, arg.substring(0, arg.indexOf('.')), arg.substring(arg.indexOf('.') + 1));
        } else if (step.equals("background")) {
            top.pause().stop();
        } else if (step.equals("foreground")) {
            top.restart().resume();
        } else if (step.equals("offline") || step.equals("online")) {
            network(step.equals("online"));
        } else if (step.startsWith("push:")) {
            Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            for (String pair : arg.split(",")) {
                message.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            service(message);
        } else if (step.equals("shake")) {
            // The accelerometer reads the device swung hard one way and back (about 3 g), under gravity.
            SensorManager sensors = activity.getSystemService(SensorManager.class);
            for (float x : new float[] {30f, -30f, 30f, -30f}) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {x, SensorManager.GRAVITY_EARTH, 0f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            }
        } else if (step.equals("notification")) {
            List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
            posted.get(posted.size() - 1).contentIntent.send();
        } else if (!step.equals("wait")) {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(activity);
        follow();
    }

    /** Starts the activities the app asked for and finishes those it closed, as the device does, until the stack is still. */
    static void follow() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        for (boolean moved = true; moved; ) {
            Intent intent = shadowOf(application).getNextStartedActivity();
            moved = intent != null || stack.size() > 1 && top().get().isFinishing();
            if (intent != null) {
                open(intent);
            } else if (stack.size() == 1 && top().get().isFinishing() && !top().get().isDestroyed()) {
                top().pause().stop().destroy();
                System.out.println("(" + top().get().getClass().getSimpleName() + " finished, the app's last activity: the device's home screen shows)");
            } else if (moved) {
                ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                gone.pause();
                top().restart().resume().windowFocusChanged(true); // its window has the focus again
                gone.stop().destroy();
            }
            if (moved) {
                settle(top().get());
            }
        }
    }

    /**
     * An activity in the app's package is built on top of the stack (or, for a singleTask or singleTop one already
     * there, brought up with the intent, to the front from the background; after the app closed, started anew);
     * any other is another app's, named only.
     */
    static void open(Intent intent) throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        ActivityInfo info = intent.resolveActivityInfo(application.getPackageManager(), 0);
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : info != null ? new ComponentName(info.packageName, info.name) : null;
        if (component == null || !component.getPackageName().equals(application.getPackageName())) {
            System.out.println("(opened " + intent.getAction() + " " + intent.getDataString() + ")");
            return;
        }
        String type = component.getClassName();
        if (top().get().isDestroyed()) { // the app closed (its last activity finished): the device starts the activity anew
            stack.clear();
            stack.add(Robolectric.buildActivity(Class.forName(type).asSubclass(Activity.class), intent).setup());
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(type) && info != null
                    && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1)) {
                while (stack.size() > i + 2) {
                    stack.remove(stack.size() - 1).destroy();
                }
                if (i < stack.size() - 1) {
                    ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1).pause();
                    top().restart().newIntent(intent).resume();
                    gone.stop().destroy();
                } else if (top().get().isResumed()) {
                    top().newIntent(intent);
                } else { // in the background: brought to the front with the intent
                    top().restart().newIntent(intent).resume();
                }
                return;
            }
        }
        ActivityController<? extends Activity> below = top();
        below.pause();
        stack.add(Robolectric.buildActivity(Class.forName(type).asSubclass(Activity.class), intent).setup());
        below.stop();
    }

    /** As FCM does: the manifest's messaging service is started with the intent (a message, or a new token). */
    static void service(Intent intent) throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = application.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(application.getPackageName()), 0);
        Class<? extends Service> type = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
    }

    /** The token FCM gives the app's first start. */
    static void token() throws ClassNotFoundException {
        service(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, UUID.randomUUID().toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the device's network away or gives it back: ConnectivityManager reports it with its broadcast, and
     * the stand-in (when the start runs it) can or cannot be reached.
     */
    static void network(boolean up) throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = application.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (System.getProperty("launcher.network") != null) {
            new URL(System.getProperty("launcher.network") + "?" + (up ? "up" : "down")).openStream().close();
        }
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The user fills in and sends the form of the page a shown WebView has loaded, as its browser does: the fields
     * posted to the form's action (the page itself when it names none) with the page's cookies, and the cookies the
     * answer sets kept in the app's CookieManager. Prints the answer's title and the calls its script would make.
     */
    static void submit(Activity activity, String fields) throws IOException {
        for (WebView view : webViews(activity)) {
            String page = view.isShown() ? shadowOf(view).getLastLoadedUrl() : null;
            if (page == null || page.isEmpty()) {
                continue;
            }
            Matcher action;
            try (InputStream in = new URL(page).openStream()) {
                action = Pattern.compile("(?is)<form[^>]*?action=\"([^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            URL target = new URL(new URL(page), action.find() ? action.group(1) : page);
            StringBuilder body = new StringBuilder();
            for (String pair : fields.split(",")) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
            HttpURLConnection post = (HttpURLConnection) target.openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (CookieManager.getInstance().getCookie(target.toString()) != null) {
                post.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(target.toString()));
            }
            try (OutputStream out = post.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = post.getResponseCode() < 400 ? post.getInputStream() : post.getErrorStream();
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String cookie : post.getHeaderFields().getOrDefault("Set-Cookie", List.of())) {
                CookieManager.getInstance().setCookie(target.toString(), cookie);
            }
            Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(answer);
            System.out.println("(form sent to " + target + ": " + post.getResponseCode() + (title.find() ? " \"" + title.group(1).trim() + "\"" : "") + ")");
            for (Matcher script = Pattern.compile("(?is)<script>(.*?)</script>").matcher(answer); script.find(); ) {
                System.out.println("(page script: " + script.group(1).trim() + ")");
            }
            return;
        }
        throw new IllegalArgumentException("no shown WebView has a page");
    }

    /** Calls, as the page's script would, a method of the JavaScript interface the app registered on a shown WebView. */
    static void script(Activity activity, String name, String call) throws ReflectiveOperationException {
        String method = call.contains("=") ? call.substring(0, call.indexOf('=')) : call;
        for (WebView view : webViews(activity)) {
            Object bridge = view.isShown() ? shadowOf(view).getJavascriptInterface(name) : null;
            if (bridge != null) {
                Method target = call.contains("=") ? bridge.getClass().getMethod(method, String.class) : bridge.getClass().getMethod(method);
                target.setAccessible(true);
                target.invoke(bridge, call.contains("=") ? new Object[]{call.substring(call.indexOf('=') + 1)} : new Object[0]);
                return;
            }
        }
        throw new IllegalArgumentException("no shown WebView has a JavaScript interface " + name);
    }

    /** The WebViews of the activity's windows, shown or not. */
    static List<WebView> webViews(Activity activity) {
        List<WebView> found = new ArrayList<>();
        for (View window : windows(activity)) {
            webViews(window, found);
        }
        return found;
    }

    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The device's WebView where the host's does less: the loaded page's title, and a page loaded from data. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        String title;
        /** The page last loaded from data (null after a URL): its base URL and the text it shows. */
        String data;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            data = url.startsWith("javascript:") ? data : null;
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String mime, String encoding, String history) {
            this.data = base + ": " + data.replaceAll("(?is)<(script|style|title)>.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            super.loadDataWithBaseURL(base, data, mime, encoding, history);
        }

        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }

        /** The page shown, as the dump names it. */
        String page() {
            return data != null ? data : getLastLoadedUrl();
        }
    }

    private static final Map<WebView, String> loaded = new WeakHashMap<>();

    /**
     * Each WebView's new page, loaded as a device does: the app's clients hear it start and finish, with its title,
     * and an answer from 400 up.
     */
    static void load(Activity activity) {
        for (WebView view : webViews(activity)) {
            Page page = Shadow.extract(view);
            String url = page.data != null ? page.getLastLoadDataWithBaseURL().historyUrl : page.getLastLoadedUrl();
            if (url == null || url.isEmpty() || url.startsWith("javascript:") || page.page().equals(loaded.put(view, page.page()))) {
                continue;
            }
            WebViewClient client = page.getWebViewClient();
            WebChromeClient chrome = page.getWebChromeClient();
            String html = page.data != null ? page.getLastLoadDataWithBaseURL().data : "";
            WebResourceResponse error = null;
            try {
                HttpURLConnection connection = page.data != null ? null : (HttpURLConnection) new URL(url).openConnection();
                if (connection != null && connection.getResponseCode() >= 400) {
                    error = new WebResourceResponse("text/html", "UTF-8", connection.getResponseCode(), connection.getResponseMessage(), Map.of(), null);
                }
                try (InputStream in = connection == null ? null : error == null ? connection.getInputStream() : connection.getErrorStream()) {
                    html = in == null ? html : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("(page not loaded: " + url + ": " + e + ")");
            }
            Matcher found = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
            page.title = found.find() ? found.group(1).trim() : null;
            if (client != null) {
                client.onPageStarted(view, url, null);
            }
            if (client != null && error != null) {
                System.out.println("(page answered " + error.getStatusCode() + ": " + url + ")");
                client.onReceivedHttpError(view, new WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse(url); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return Map.of(); }
                }, error);
            }
            if (chrome != null) {
                chrome.onProgressChanged(view, 100);
                chrome.onReceivedTitle(view, view.getTitle());
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
        }
    }

    /**
     * Runs the main looper, its clock going forward as a device's would and its windows drawn (a scroll or
     * slide animated on drawing moves on), until the screen has not changed for a while and background work
     * has had time to come back.
     */
    static void settle(Activity activity) {
        String last = null;
        for (int same = 0, round = 0; same < 12 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (View window : windows(activity)) {
                window.draw(new Canvas(frame(window)));
            }
            load(activity);
            String now = screen(activity);
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            try {
                // a busy machine gives background work more time, as a slower device would need
                Thread.sleep((long) (100 * Math.max(1, ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage()
                        / Runtime.getRuntime().availableProcessors())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static final Map<View, Bitmap> frames = new WeakHashMap<>();

    /** The bitmap a window is drawn into, as big as the window. */
    private static Bitmap frame(View window) {
        Bitmap frame = frames.get(window);
        if (frame == null || frame.getWidth() != Math.max(1, window.getWidth()) || frame.getHeight() != Math.max(1, window.getHeight())) {
            frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            frames.put(window, frame);
        }
        return frame;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The activity's window, then the windows shown over it (dialogs, popups), topmost last. */
    static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(root(activity));
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = window.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (window != root(activity) && window.isShown() && (owner == activity
                    || !(owner instanceof Activity) && stack.stream().noneMatch(shown -> root(shown.get()) == window))) {
                windows.add(window);
            }
        }
        return windows;
    }

    /** The shown views of every window, one a line: kind, id and text. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (View window : windows(activity)) {
            describe(window, "", out);
        }
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? name(view) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        boolean hasText = text != null && text.length() > 0;
        if (id != null || hasText || view instanceof WebView) {
            Class<?> kind = view.getClass().isAnonymousClass() ? view.getClass().getSuperclass() : view.getClass();
            out.append(indent).append(kind.getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (hasText) {
                out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (view instanceof WebView && ((Page) Shadow.extract(view)).page() != null) {
                out.append(" <").append(((Page) Shadow.extract(view)).page()).append('>');
            }
            if (view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null) {
                out.append(" <").append(shadowOf((VideoView) view).getVideoURIString()).append('>');
            }
            out.append('\n');
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent, out);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The n-th shown view ({@code key#n}, the first without) whose id name, text or kind (class name) is the given
     * one, or whose text starts with it ({@code key*}), in the topmost window that has one; {@code outer>key}: one
     * inside a view named outer.
     */
    static View find(Activity activity, String key) {
        int n = 1;
        if (key.matches(".*#\\d+")) {
            n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            key = key.substring(0, key.lastIndexOf('#'));
        }
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(windows.get(i), key, found);
            if (!found.isEmpty()) {
                return found.size() >= n ? found.get(n - 1) : null;
            }
        }
        return null;
    }

    static void find(View view, String key, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
            text = ((EditText) view).getHint().toString(); // an empty field shows its hint
        }
        String outer = key.contains(">") ? key.substring(0, key.indexOf('>')) : key;
        boolean named = view.getId() > 0 && outer.equals(name(view)) || outer.equals(text) || outer.equals(view.getClass().getSimpleName())
                || text != null && outer.endsWith("*") && text.startsWith(outer.substring(0, outer.length() - 1));
        if (named && outer.equals(key)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), named && !outer.equals(key) ? key.substring(outer.length() + 1) : key, found);
            }
        }
    }

    static View found(Activity activity, String key) {
        View view = find(activity, key);
        if (view == null) {
            throw new IllegalArgumentException("no such view: " + key);
        }
        return view;
    }

    /**
     * A finger put on the centre of the view's shown part, moved by dx,dy in the given number of moves with the
     * main looper running between them, and lifted: touch events dispatched, as the device's input does, through the
     * root of the topmost window that takes touches at that point of the screen (one over the view's covers it).
     */
    static void touch(View view, float dx, float dy, int moves) {
        Activity activity = top().get();
        View root = view.getRootView();
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        Rect at = placed(activity, root);
        float x = at.left + shown.exactCenterX();
        float y = at.top + shown.exactCenterY();
        // A window takes the touch where it lies, or anywhere when it is focusable and touch-modal (a dialog's).
        for (View window : windows(activity)) {
            int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
            Rect over = placed(activity, window);
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0 || over.contains((int) x, (int) y))) {
                root = window;
                at = over;
            }
        }
        if (root != view.getRootView()) {
            System.out.println("(a window over it covers " + label(view) + ": the touch goes to that window, " + label(root) + ")");
        }
        x -= at.left;
        y -= at.top;
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= moves; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves);
        }
        touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The back key pressed and released, sent as the device sends it to the focused window: the topmost that takes keys. */
    static void back(Activity activity) {
        View focused = root(activity);
        for (View window : windows(activity)) {
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = window;
            }
        }
        if (focused != root(activity)) {
            System.out.println("(back: to the window over the activity, " + label(focused) + ")");
        }
        long down = SystemClock.uptimeMillis();
        focused.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        focused.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** Where the device's window manager places a window: the activity's over the screen, one over it by its gravity and offsets. */
    static Rect placed(Activity activity, View window) {
        Rect at = new Rect(0, 0, window.getWidth(), window.getHeight());
        if (window != root(activity)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, root(activity).getWidth(), root(activity).getHeight()), params.x, params.y, at);
        }
        return at;
    }

    /** A view as the dump names it, a window by its first line with a text in words. */
    static String label(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        String[] lines = out.toString().split("\n");
        return Arrays.stream(lines).filter(line -> line.matches(".*\"[^\"]*\\p{L}.*")).findFirst().orElse(lines[0]).trim();
    }

    private static int toastsShown;
    private static int notificationsShown;

    static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(screen(activity));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("(toast \"" + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text") + "\")");
        }
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        for (; notificationsShown < posted.size(); notificationsShown++) {
            Bundle extras = posted.get(notificationsShown).extras;
            System.out.println("(notification \"" + extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + extras.getCharSequence(Notification.EXTRA_TEXT) + "\")");
        }
        View root = root(activity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The windows over the activity's (dialogs, popups) too, placed as the device's window manager places them
        // (by their gravity and offsets), dimming what is behind them as they ask.
        for (View window : windows(activity)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect at = placed(activity, window);
            if (window != root && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
