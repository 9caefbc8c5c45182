/*
 * Reports network state from the system connectivity service and turns HTTP and web-view request
 * failures into callbacks on registered listeners. A request error is classed either as connection
 * loss or as a 403 forbidden response. Listeners can be added and removed at any time.
 */
package velnedex.corp.sportsbook.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ConnectivityManagerImpl implements IConnectivityManager {
    private final ConnectivityManager mManager;
    /**
     * Copy-on-write list: each loop iterates over a snapshot, so a listener may add or remove
     * listeners while it is being notified.
     */
    private final List<RequestConnectionListener> mNetworkRequestErrorListeners = new CopyOnWriteArrayList<>();

    ConnectivityManagerImpl(Context context) {
        mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isConnected() {
        NetworkInfo activeNetwork = mManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onHttpRequestError(RequestException e) {
        // A connection error is reported only while the device is also offline; a CONNECTION_ERROR
        // while connected falls to the else branch and is checked for status 403 instead. Errors
        // flagged to ignore handling notify nobody.
        if (e.resultType == RequestException.ResultType.CONNECTION_ERROR && !isConnected() && !e.isIgnoreErrorHandling()) {
            for (RequestConnectionListener listener : mNetworkRequestErrorListeners) {
                listener.onRequestConnectionError();
            }
        } else {
            if (e.response.status == 403 && !e.isIgnoreErrorHandling()) {
                for (RequestConnectionListener listener : mNetworkRequestErrorListeners) {
                    listener.onRequestForbiddenError();
                }
            }
        }
    }

    @Override
    public void onHttpRequestSuccess(HttpResponse response) {

    }

    @Override
    public void onWebViewRequestError() {
        // Web-view failures skip the checks above and always report a connection error.
        for (RequestConnectionListener listener : mNetworkRequestErrorListeners) {
            listener.onRequestConnectionError();
        }
    }

    @Override
    public boolean addRequestConnectionListener(RequestConnectionListener listener) {
        return mNetworkRequestErrorListeners.add(listener);
    }

    @Override
    public boolean removeRequestConnectionListener(RequestConnectionListener listener) {
        return mNetworkRequestErrorListeners.remove(listener);
    }

    @Override
    public void notifyConnectionObtained() {
        CollectionUtils.iterate(mNetworkRequestErrorListeners, RequestConnectionListener::onRequestConnectionObtained);
    }
}
