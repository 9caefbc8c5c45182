/*
 * Lazily created, process-wide holder of the keyboard listener set and of one optional close
 * callback. KeyboardPresenter takes the set by reference through getListeners, so a listener added
 * here or through any presenter reaches all of them. forceCloseKeyboard forwards to the close
 * callback if one is set, and does nothing otherwise.
 */
package velnedex.corp.sportsbook.core.keyboard;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

public class KeyboardManager {
    private static KeyboardManager mInstance;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and notification order is not
     * defined.
     */
    private Set<KeyboardListener> mListeners = new HashSet<>();
    @Nullable
    private KeyboardCloseListener mKeyboardCloseListener;

    public static KeyboardManager getInstance() {
        if (mInstance == null) {
            mInstance = new KeyboardManager();
        }

        return mInstance;
    }

    public void addKeyboardListener(KeyboardListener listener) {
        mListeners.add(listener);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the live set, not a copy; changes made through it affect every presenter that holds
     * it.
     */
    public Set<KeyboardListener> getListeners() {
        return mListeners;
    }

    /**
     * Only one close listener is kept; a later call replaces the earlier one.
     */
    public void setKeyboardCloseListener(KeyboardCloseListener listener) {
        mKeyboardCloseListener = listener;
    }

    public void removeKeyboardCloseListener() {
        mKeyboardCloseListener = null;
    }

    public void forceCloseKeyboard() {
        if (mKeyboardCloseListener != null) {
            mKeyboardCloseListener.closeKeyboard();
        }
    }

    public interface KeyboardCloseListener {
        void closeKeyboard();
    }
}
