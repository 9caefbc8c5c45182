package velnedex.corp.sportsbook.white.label;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox, so the steps go across as a system property.
        System.setProperty("launcher.steps", String.join(";", args));
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The manifest's Application, with the permissions it asks for granted as a device grants them at install. */
    public static class Installed extends SportsbookApplication {
        @Override
        public void onCreate() {
            try {
                String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                shadowOf(this).grantPermissions(permissions);
            } catch (PackageManager.NameNotFoundException e) {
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
            StubServer server = StubServer.start(PORT);
            try {
                String[] steps = System.getProperty("launcher.steps", "").split(";");
                steps = steps.length == 1 && steps[0].isEmpty() ? new String[0] : steps;
                ActivityController<? extends Activity> app = launch();
                show(app.get(), "launch");
                settle(app.get());
                show(app.get(), "start");
                for (int i = 0; i < steps.length; i++) {
                    step(app, steps[i]);
                    show(app.get(), (i + 1) + "-" + steps[i]);
                }
            } finally {
                server.stop();
            }
        }
    }

    /** Starts the manifest's launcher activity and lets it settle. */
    static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launch();
        settle(controller.get());
        return controller;
    }

    /** Starts the manifest's launcher activity as the device's launcher does, up to its first frame. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup();
    }

    static void step(ActivityController<? extends Activity> controller, String step) {
        Activity activity = controller.get();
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
        } else if (step.startsWith("swipe:")) {
            String[] by = arg.substring(arg.lastIndexOf('=') + 1).split(",");
            touch(found(activity, arg.substring(0, arg.lastIndexOf('='))), Float.parseFloat(by[0]), Float.parseFloat(by[1]), 10);
        } else if (step.startsWith("type:")) {
            View view = found(activity, arg.substring(0, arg.indexOf('=')));
            ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("link:")) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
        } else if (!step.equals("wait")) {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(activity);
        // Another activity the step started (the host does not start it): named only.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            System.out.println("(started " + started.getComponent().getClassName() + ")");
        }
    }

    /**
     * Runs the main looper, its clock going forward as a device's would, until the screen has not
     * changed for a while and background work has had time to come back.
     */
    static void settle(Activity activity) {
        String last = null;
        for (int same = 0, round = 0; same < 12 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            String now = screen(activity);
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The activity's window, then the windows shown over it (dialogs, popups), topmost last. */
    static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(root(activity));
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window != root(activity) && window.isShown()) {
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
        if (id != null || hasText) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (hasText) {
                out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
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
     * The n-th shown view ({@code key#n}, the first without) whose id name or text is the given one, or whose
     * text starts with it ({@code key*}), in the topmost window that has one.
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
        if (view.getId() > 0 && key.equals(name(view)) || key.equals(text)
                || text != null && key.endsWith("*") && text.startsWith(key.substring(0, key.length() - 1))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), key, found);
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
     * A finger put on the view's centre, moved by dx,dy in the given number of moves with the main looper
     * running between them, and lifted: touch events dispatched through the root of the view's window.
     */
    static void touch(View view, float dx, float dy, int moves) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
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

    private static int toastsShown;

    static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(screen(activity));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("(toast \"" + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text") + "\")");
        }
        View root = root(activity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
