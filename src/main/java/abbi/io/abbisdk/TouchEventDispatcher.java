/*
 * Keeps one process-wide list of listeners and puts a wrapper in front of an activity window's
 * Window.Callback, so that each touch reaches the listeners before the wrapped callback and each
 * focus change reaches them after it. attach installs the wrapper, and the wrapper forwards every
 * other callback unchanged. Dispatch loops run over a copy of the list taken under the lock, so
 * listeners can be added or removed, even from inside a listener, while events are being
 * delivered.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every touch of the shown activity's window to the registered listeners before the app
 * gets it, and tells them when the app's window is shown or hidden. It sits in front of the
 * window's callback while the activity is resumed.
 */
public class TouchEventDispatcher {

    public interface TouchListener {
        void onTouchEvent(MotionEvent event);

        /**
         * Receives the window's focus flag: true when it gains focus, false when it loses it.
         */
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot create two
     * dispatchers.
     */
    private static TouchEventDispatcher instance;
    /**
     * Guarded by this object's lock, and holds no nulls and no duplicates because addListener
     * filters them out.
     */
    private final List<TouchListener> listeners = new ArrayList<>();

    public static synchronized TouchEventDispatcher getInstance() {
        if (instance == null) {
            instance = new TouchEventDispatcher();
        }
        return instance;
    }

    /**
     * A null listener, or one equal to one already registered, is ignored, so registering twice
     * still gives one call per event.
     */
    public synchronized void addListener(TouchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added, or null, leaves the list unchanged.
     */
    public synchronized void removeListener(TouchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Copying under the lock lets the dispatch loops run without holding it and without a
     * ConcurrentModificationException when a listener adds or removes listeners. Such changes take
     * effect from the next event.
     */
    private synchronized List<TouchListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /**
     * Each listener's Exception is logged and skipped, so one failing listener neither stops the
     * others nor keeps the touch from reaching the app.
     */
    void dispatchTouch(MotionEvent event) {
        for (TouchListener listener : snapshot()) {
            try {
                listener.onTouchEvent(event);
            } catch (Exception e) {
                Logger2.error("touch listener failed: %s", e.getMessage());
            }
        }
    }

    /**
     * Uses the same copy-and-loop as dispatchTouch, with the window's focus flag as the value.
     */
    void dispatchVisibility(boolean visible) {
        for (TouchListener listener : snapshot()) {
            listener.onVisibilityChanged(visible);
        }
    }

    /**
     * Puts the dispatcher in front of the activity window's callback (once per window).
     */
    public void attach(Activity activity) {
        Window window = activity.getWindow();
        // A window whose callback is already a wrapper is left alone, so a second attach does not
        // stack wrappers that would report each touch twice.
        if (window == null || window.getCallback() instanceof WindowCallback) {
            return;
        }
        // The callback set before this call becomes the delegate, so it keeps receiving every
        // call.
        window.setCallback(new WindowCallback(window.getCallback()));
    }

    /**
     * Passes everything to the window's own callback; touches go to the listeners first.
     */
    private class WindowCallback implements Window.Callback {
        /**
         * The callback that was in place when attach ran. Every override passes its call on to it.
         */
        private final Window.Callback delegate;

        WindowCallback(Window.Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Listeners see the touch before the app handles it, and nothing they do changes the
            // result returned to the window.
            dispatchTouch(event);
            // The delegate's answer tells the window whether the app consumed the touch.
            return delegate.dispatchTouchEvent(event);
        }

        /**
         * From here on, apart from onWindowFocusChanged, each method only forwards and returns the
         * delegate's result, so the window behaves as if it were unwrapped.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return delegate.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return delegate.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return delegate.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return delegate.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return delegate.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return delegate.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return delegate.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return delegate.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return delegate.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            delegate.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            delegate.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // The app handles the focus change first, and only then are the listeners told.
            delegate.onWindowFocusChanged(hasFocus);
            dispatchVisibility(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            delegate.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            delegate.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            delegate.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return delegate.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return delegate.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return delegate.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return delegate.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            delegate.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            delegate.onActionModeFinished(mode);
        }
    }
}
