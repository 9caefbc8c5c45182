package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports window focus changes of an activity (its window losing focus to the keyboard, a dialog
 * or another app) to registered listeners. The activity is held weakly.
 */
public class FocusManager {

    public interface FocusListener {
        void onFocusChange(boolean hasFocus);
    }

    private static final Map<FocusListener, Registration> registrations = new HashMap<>();

    private static class Registration implements ViewTreeObserver.OnWindowFocusChangeListener {
        private final WeakReference<View> decorRef;
        private final FocusListener listener;

        Registration(View decor, FocusListener listener) {
            this.decorRef = new WeakReference<>(decor);
            this.listener = listener;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            listener.onFocusChange(hasFocus);
        }
    }

    /**
     * Registering the same listener again moves it to the given activity. Nothing is registered
     * when the activity is gone.
     */
    public static synchronized void register(WeakReference<Activity> activityRef, FocusListener listener) {
        unregister(listener);
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || listener == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Registration registration = new Registration(decor, listener);
        decor.getViewTreeObserver().addOnWindowFocusChangeListener(registration);
        registrations.put(listener, registration);
    }

    public static synchronized void unregister(FocusListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            View decor = registration.decorRef.get();
            if (decor != null) {
                decor.getViewTreeObserver().removeOnWindowFocusChangeListener(registration);
            }
        }
    }
}
