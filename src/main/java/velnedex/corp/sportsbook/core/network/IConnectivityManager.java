/*
 * Tracks network reachability. Because it extends HttpClient.Listener, it hears every HTTP success
 * and failure, and it passes connection events on to registered RequestConnectionListeners. Those
 * callbacks default to no-ops, so each listener overrides only what it needs.
 */
package velnedex.corp.sportsbook.core.network;

import velnedex.corp.sportsbook.core.network.http.HttpClient;

public interface IConnectivityManager extends HttpClient.Listener {
    interface RequestConnectionListener {
        default void onRequestConnectionError() {}
        default void onRequestConnectionObtained() {}
        default void onRequestForbiddenError() {}
    }
    boolean addRequestConnectionListener(RequestConnectionListener listener);
    boolean removeRequestConnectionListener(RequestConnectionListener listener);
    boolean isConnected();
    void onWebViewRequestError();
    void notifyConnectionObtained();
}
