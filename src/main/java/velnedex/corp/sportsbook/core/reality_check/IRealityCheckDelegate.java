package velnedex.corp.sportsbook.core.reality_check;

import velnedex.corp.sportsbook.core.data.sbtech.RcpInfo;
import velnedex.corp.sportsbook.core.network.http.RequestException;

/**
 * Delegate for {@link RealityCheckManager} functionality.
 */
public interface IRealityCheckDelegate {
    /**
     * Returns how much time has passed since user started session.
     * <p>Most often that will be a period since login.</p>
     *
     * @return how much time has passed.
     */
    long getElapsedTime();

    /**
     * Gets interval value.
     *
     * @param rcpInfo Reality Check Info object.
     * @return interval value.
     */
    Long getInterval(RcpInfo rcpInfo);

    /**
     * Gets remaining milliseconds till verification screen pop up.
     *
     * @param rcpInfo Reality Check Info object.
     * @return remaining milliseconds.
     */
    Long getMillisecondsLeft(RcpInfo rcpInfo);

    /**
     * Makes a request getting info for a Reality Check Period.
     *
     * @param portalToken user token for authenticating request.
     * @return Reality Check Info object.
     * @throws RequestException in case request failed.
     */
    RcpInfo getRealityCheckIntervalRequest(String portalToken) throws RequestException;

    /**
     * Checks whether RcpInfo object contains valid data.
     *
     * @param rcpInfo Reality Check Info object.
     * @return true - if data is valid, otherwise - false.
     */
    boolean isDataValid(RcpInfo rcpInfo);

    /**
     * Checks if reality check functionality is available for user.
     *
     * @param portalToken user token for identifying.
     * @return true - if reality check is available, otherwise - false.
     */
    boolean isRealityCheckEnabled(String portalToken);

    /**
     * Makes a request that refreshes Reality Check Period.
     *
     * @param portalToken user token for authenticating request.
     * @throws RequestException in case request failed.
     */
    void refreshRealityCheckRequest(String portalToken) throws RequestException;

    /**
     * Saves timers' values.
     *
     * @param rcpInfo Reality Check Info object.
     */
    default void saveTimers(RcpInfo rcpInfo) {
    }

    /**
     * Restores timers' values.
     *
     * @param rcpInfo Reality Check Info object.
     */
    default void restoreTimers(RcpInfo rcpInfo) {
    }

    /**
     * To trigger starting timer.
     *
     * @param startTime start time in milliseconds.
     */
    default void setStartTime(long startTime) {
    }

    /**
     * To trigger starting session elapsed timer.
     *
     * @param startTime startTime in milliseconds.
     */
    default void setElapsedStartTime(long startTime) {
    }
}
