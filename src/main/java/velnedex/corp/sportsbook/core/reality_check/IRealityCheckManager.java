package velnedex.corp.sportsbook.core.reality_check;

import velnedex.corp.sportsbook.core.login.Authorization;

import javax.annotation.Nullable;

/**
 * Extends Authorization.Listener so that login, logout and session expiry start and stop the
 * reality check.
 */
public interface IRealityCheckManager extends Authorization.Listener {
    /**
     * Gets current state of the reality check
     */
    RealityCheckManager.RealityCheckState getState();

    /**
     * Checks if session exceeded interval. That means 0 seconds is left till next reality check.
     */
    boolean hasExceeded();

    /**
     * Restarts current interval of the reality check
     */
    void restart(RealityCheckManager.Listener realityCheckListener);

    /**
     * Refreshes current interval of the reality check
     */
    void refresh();

    /**
     * Closes reality check pop up.
     */
    void closeRealityCheckPopUp();

    /**
     * Temporarily stops current interval.
     */
    void pause();

    /**
     * Resumes session interval after it was paused.
     */
    void resume();

    /**
     * Gets reality check interval in milliseconds
     */
    long getRealityCheckInterval();

    /**
     * Gets elapsed time since beginning of the session. (Most often since login)
     */
    long getElapsedTime();

    /**
     * Gets time of the login, or null if user is not logged in.
     */
    @Nullable
    Long getLoginTime();
}
