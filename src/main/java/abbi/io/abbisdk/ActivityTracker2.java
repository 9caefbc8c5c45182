package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Follows the host app's activities: which one is shown, whether its keyboard is up and how many
 * windows are open. Each resumed activity is handed to the {@link ActivityTracker}, which watches
 * its layout, and a resume counts as a finished screen transition, after which the SDK decides
 * what to show.
 */
public class ActivityTracker2 implements Application.ActivityLifecycleCallbacks, EventBus.BroadcastListener {
    private static ActivityTracker2 instance;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private ActivityTracker tracker;
    private Application application;
    private LoginSession session;
    private final Set<String> sentPowerModeEvents = new HashSet<>();
    private final List<UiChangeListener> uiListeners = new ArrayList<>();
    private int started;

    public static synchronized ActivityTracker2 getInstance() {
        if (instance == null) {
            instance = new ActivityTracker2();
        }
        return instance;
    }

    /**
     * Starts following the app's activities; later calls for the same app do nothing.
     */
    public synchronized void init(Application app) {
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        } else {
            EventBus.getInstance().registerListener(this, "walkme.sdk.UI_CHANGED");
        }
        application = app;
        tracker = new ActivityTracker(app);
        app.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public ConfigStore getConfig() {
        return ConfigStore.getInstance();
    }

    /**
     * The "period" settings object, or null when the server sent none.
     */
    public PeriodConfig getPeriodConfig() {
        JSONObject period = ConfigStore.getInstance().get("period");
        return period == null ? null : new PeriodConfig(period);
    }

    public LoginSession getSession() {
        return session;
    }

    public void setSession(LoginSession session) {
        this.session = session;
    }

    public Set<String> getSentPowerModeEvents() {
        return sentPowerModeEvents;
    }

    /**
     * True when the shown window is covered by more than a quarter of its height, as by a soft
     * keyboard.
     */
    public boolean isKeyboardVisible() {
        Activity activity = currentActivity.get();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }

    /**
     * The number of windows the app has open (an activity plus its dialogs and popups).
     */
    public int getViewRootCount() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            Method names = globalClass.getMethod("getViewRootNames");
            String[] roots = (String[]) names.invoke(global);
            return roots == null ? 0 : roots.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * The listener is told of every UI change of the shown activity.
     */
    public synchronized void register(UiChangeListener listener) {
        if (!uiListeners.contains(listener)) {
            uiListeners.add(listener);
        }
    }

    public void stopTracking() {
        if (tracker != null) {
            tracker.stopTracking2();
        }
    }

    public void startTracking() {
        if (tracker != null && currentActivity.get() != null) {
            tracker.startTracking2(currentActivity.get());
        }
    }

    /**
     * A UI change of the shown activity: the listeners hear of it, and the SDK decides again
     * once the UI has stopped changing.
     */
    @Override
    public void onBroadcast(String action, Bundle data) {
        IdleTimer.getInstance().scheduleDecide();
        List<UiChangeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(uiListeners);
        }
        for (UiChangeListener listener : listeners) {
            listener.onUiChanged();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            sendForeground(true);
        }
    }

    /**
     * The app comes to the foreground (its first activity starts) or leaves it (its last one stops).
     */
    private void sendForeground(boolean foreground) {
        Bundle extras = new Bundle();
        extras.putBoolean("walkme.sdk.IS_APP_FOREGROUND", foreground);
        EventBus.getInstance().send("walkme.sdk.IS_APP_FOREGROUND", extras);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (tracker != null) {
            tracker.onActivityStarting(activity);
        }
        EventTracker.getInstance().track(activity);
        TouchEventDispatcher.getInstance().attach(activity);
        EventBus.getInstance().send("walkme.sdk.BUS_KEY_FINISHED_TRANSITION", null);
        IdleTimer.getInstance().onScreenChanged();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EventBus.getInstance().send("walkme.sdk.ACTIVITY_PAUSED", null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            sendForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (tracker != null) {
            tracker.onActivityEnding(activity);
        }
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
