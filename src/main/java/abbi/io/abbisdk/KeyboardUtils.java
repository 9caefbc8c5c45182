package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches whether the soft keyboard is open over an activity and tells the registered listeners
 * when that changes; also hides the keyboard. A window covered by more than a quarter of its
 * height counts as having the keyboard open.
 */
public class KeyboardUtils {

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean opened);
    }

    private static final Map<KeyboardListener, Watch> watches = new HashMap<>();
    private static int keyboardHeight;

    private static class Watch implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<View> rootRef;
        private final KeyboardListener listener;
        private boolean opened;

        Watch(View root, KeyboardListener listener) {
            this.rootRef = new WeakReference<>(root);
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            View root = rootRef.get();
            if (root == null) {
                return;
            }
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            int covered = height - visible.bottom;
            boolean nowOpened = height > 0 && covered > height / 4;
            if (nowOpened) {
                keyboardHeight = covered;
            }
            if (nowOpened != opened) {
                opened = nowOpened;
                listener.onKeyboardVisibilityChanged(nowOpened);
            }
        }

        void remove() {
            View root = rootRef.get();
            if (root != null) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Starts telling the listener about the keyboard over the activity; registering again moves
     * it to the new activity.
     */
    public static synchronized void registerListener(WeakReference<Activity> activityRef, KeyboardListener listener) {
        Activity activity = activityRef.get();
        if (activity == null || activity.getWindow() == null || listener == null) {
            return;
        }
        unregisterListener(listener);
        View root = activity.getWindow().getDecorView();
        Watch watch = new Watch(root, listener);
        root.getViewTreeObserver().addOnGlobalLayoutListener(watch);
        watches.put(listener, watch);
    }

    public static synchronized void unregisterListener(KeyboardListener listener) {
        Watch watch = watches.remove(listener);
        if (watch != null) {
            watch.remove();
        }
    }

    /**
     * The height the keyboard last covered, in pixels; 0 before it was seen open.
     */
    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
