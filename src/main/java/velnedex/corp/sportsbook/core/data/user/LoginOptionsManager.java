/*
 * Keeps one shared registry of listeners for changes in login options and forwards each change to
 * them. Subscribers register and unregister through the singleton, and notifyOptionChange passes
 * the given mode, which may be null, to each one.
 */
package velnedex.corp.sportsbook.core.data.user;

import velnedex.corp.sportsbook.core.login.Authorization;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

public class LoginOptionsManager {

    private static LoginOptionsManager sLoginManager;
    /**
     * Because this is a HashSet, subscribing the same listener twice stores it once, and callback
     * order is not defined.
     */
    private Set<LoginOptionListener> mLoginOptionListeners = new HashSet<>();

    /**
     * The instance is created lazily on the first call, with no synchronization.
     */
    public static LoginOptionsManager getInstance() {
        if (sLoginManager == null) {
            sLoginManager = new LoginOptionsManager();
        }
        return sLoginManager;
    }

    public void subscribeLoginOptionChange(LoginOptionListener loginOptionListener) {
        mLoginOptionListeners.add(loginOptionListener);
    }


    public void unSubscribeLoginOptionChange(LoginOptionListener loginOptionListener) {
        mLoginOptionListeners.remove(loginOptionListener);
    }

    public void notifyOptionChange(@Nullable Authorization.Mode mode) {

        // The set is iterated directly, so a listener must not subscribe or unsubscribe inside its
        // callback.
        for (LoginOptionListener loginOptionListener : mLoginOptionListeners) {
            loginOptionListener.onLoginOptionDisabled(mode);
        }
    }

    public interface LoginOptionListener {
        void onLoginOptionDisabled(Authorization.Mode mode);
    }
}
