/*
 * Keeps one shared OkHttp WebSocket per URL and fans its frames out to the application listeners
 * registered for that URL. handshake opens a socket or joins an existing one, disconnect drops a
 * listener and closes the socket once none remain, and sendMessage writes text to the socket of a
 * URL. Each socket created gets its own RegularWebSocketListener, which on open puts a CONNECTED
 * wrapper in the map, pings the server on a fixed delay and closes the socket when a ping is not
 * echoed in time. Abnormal closes and failures schedule a later handshake with no new listener,
 * which reopens the socket only if listeners remain. Map updates run under the manager's monitor.
 */
package velnedex.corp.sportsbook.core.network.ws;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import velnedex.corp.sportsbook.core.Strings;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RegularWsManager
{
    /**
     * Wrapper per URL; after onOpen the entry holds the live socket, before that the wrapper built
     * in handshake.
     */
    private final Map<String, WebSocketWrapper> mSocketsMap = new ConcurrentHashMap<>();
    /**
     * One client shared by every socket this manager opens.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    synchronized void handshake(@Nonnull String url, WebSocketListener webSocketListener) {
        mLogger.debug("websocket handshaking {} listener: {}", url, webSocketListener);
        WebSocketWrapper socketWrapper = mSocketsMap.get(url);

        boolean isNotExist = (socketWrapper == null);

        // A new socket is made when the URL is unknown, or when its socket is disconnected and at
        // least one listener, existing or new, still wants it. Otherwise the listener joins the
        // existing socket.
        if (isNotExist || (socketWrapper.state == WebSocketWrapper.State.DISCONNECTED
                && (socketWrapper.getListenersCount() + (webSocketListener == null ? 0 : 1) > 0))) {
            mLogger.debug("websocket handshaking creating request");
            Request request = new Request.Builder().url(url).build();
            mLogger.debug("websocket handshaking connecting");
            // The callback gets this call's listener, which onOpen adds to the new wrapper; a
            // reconnect passes null.
            WebSocket socket = mClient.newWebSocket(request, new RegularWebSocketListener(url, webSocketListener));

            // For a known URL the old wrapper stays in the map and keeps its listeners until
            // onOpen copies them into a fresh wrapper.
            if (isNotExist) {
                mLogger.debug("websocket handshaking not exist, creating new...");
                socketWrapper = new WebSocketWrapper(socket);
                mSocketsMap.put(url, socketWrapper);
            }
            mLogger.debug("websocket handshaking set state CONNECTING");
            // onOpen closes the new socket only when it finds the entry DISCONNECTED, so
            // CONNECTING lets it install the socket.
            socketWrapper.setState(WebSocketWrapper.State.CONNECTING);
        }
        // Runs on every path, so a listener joining an open or connecting socket is only added to
        // the set; null is ignored.
        socketWrapper.addListener(webSocketListener);

    }

    synchronized boolean disconnect(@Nonnull String url, @Nullable WebSocketListener listener) {
        mLogger.debug("websocket disconnecting: {}. Listener: {}", url, listener);
        WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);
        if (webSocketWrapper != null) {
            // With null nothing is removed, so the socket is closed only if it already had no
            // listeners.
            webSocketWrapper.removeListener(listener);
            if (webSocketWrapper.getListenersCount() == 0) {
                //Close connection when no any listener
                mLogger.debug("websocket listeners count is 0. Closing connection");
                // Marking DISCONNECTED before the close lets a handshake still in flight close its
                // socket in onOpen, and lets a later handshake with a listener open a new socket.
                webSocketWrapper.setState(WebSocketWrapper.State.DISCONNECTED);
                // Returns OkHttp's result, true only if this call started the graceful close.
                return webSocketWrapper.close(1000, "Gracefully closing WebSocket");
            }
        }
        mLogger.debug("websocket is NULL");

        // Reached when the URL is unknown or listeners remain.
        return false;
    }

    synchronized boolean sendMessage(String wsUrl, String message) {
        // The map's wrappers implement WebSocket, so the send goes to the wrapped socket; an
        // unknown URL yields false.
        WebSocket webSocket = mSocketsMap.get(wsUrl);

        return webSocket != null && webSocket.send(message);
    }

    /**
     * Delegates each WebSocket call to one socket and iterates over the listeners subscribed to
     * it.
     */
    private static class WebSocketWrapper implements Iterable<WebSocketListener>, WebSocket {
        private final WebSocket socket;
        /**
         * A concurrent set, so callbacks can iterate it while listeners are added or removed.
         */
        private final Set<WebSocketListener> listeners;
        /**
         * Starts DISCONNECTED; handshake sets CONNECTING and the callbacks set CONNECTED or
         * DISCONNECTED.
         */
        private volatile State state;

        WebSocketWrapper(WebSocket webSocket) {
            this.socket = webSocket;
            this.listeners = new ConcurrentHashSet<>();
            this.state = State.DISCONNECTED;
        }

        void addListener(WebSocketListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        void removeListener(WebSocketListener listener) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }

        int getListenersCount() {
            return listeners.size();
        }

        @Nonnull
        @Override
        public Iterator<WebSocketListener> iterator() {
            return listeners.iterator();
        }

        @Override
        public Request request() {
            return socket.request();
        }

        @Override
        public long queueSize() {
            return socket.queueSize();
        }

        @Override
        public boolean send(@Nonnull String text) {
            return socket.send(text);
        }

        @Override
        public boolean send(@Nonnull ByteString bytes) {
            return socket.send(bytes);
        }

        @Override
        public boolean close(int code, @Nullable String reason) {
            return socket.close(code, reason);
        }

        @Override
        public void cancel() {
            socket.cancel();
        }

        void setState(State state) {
            this.state = state;
        }

        enum State {
            CONNECTING, CONNECTED, DISCONNECTED
        }
    }

    /**
     * Callbacks for one socket of one URL; it owns a single-thread executor that runs the pings,
     * their timeouts and the delayed reconnect.
     */
    private class RegularWebSocketListener extends okhttp3.WebSocketListener implements Runnable {
        private final String url;
        private final WebSocketListener listener;
        private final ScheduledThreadPoolExecutor scheduledExecutor;
        /**
         * Timeout of the ping in flight, cancelled by a matching echo or by reconnect.
         */
        private volatile ScheduledFuture scheduledFuturePing;
        /**
         * Timestamp of the last ping sent, compared with the data of an echoed ping.
         */
        private volatile String pingTimestamp;

        RegularWebSocketListener(String url, WebSocketListener listener) {
            this.url = url;
            this.listener = listener;
            scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        }

        @Override
        public void onOpen(@Nonnull WebSocket webSocket, Response response) {
            synchronized (RegularWsManager.this) {
                mLogger.debug("websocket handshaked socket: {}. Listener: {}", url, listener);
                WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);
                // disconnect ran while this socket was opening, so the socket is closed instead of
                // installed.
                if (webSocketWrapper != null && webSocketWrapper.state == WebSocketWrapper.State.DISCONNECTED) {
                    webSocket.close(1000, "Closing, cause disconnect required");
                    return;
                }

                // A fresh wrapper around the socket that opened replaces the one made in
                // handshake, which may wrap an earlier socket.
                WebSocketWrapper newWrapper = new WebSocketWrapper(webSocket);
                newWrapper.setState(WebSocketWrapper.State.CONNECTED);

                if (listener != null) {
                    newWrapper.addListener(listener);
                }

                // Listeners gathered on the old wrapper carry over, so a reconnect keeps its
                // subscribers.
                if (webSocketWrapper != null) {
                    for (WebSocketListener wsListener : webSocketWrapper) {
                        newWrapper.addListener(wsListener);
                    }
                }
                mSocketsMap.put(url, newWrapper);

                // The first ping goes out at once, then FEEDOUT_PING_INTERVAL_MS after each run
                // finishes.
                scheduledExecutor.scheduleWithFixedDelay(this,
                        0,
                        IWebSocketManager.FEEDOUT_PING_INTERVAL_MS,
                        TimeUnit.MILLISECONDS);

                // onOpen reaches every listener, including those carried over from before a
                // reconnect.
                for (WebSocketListener wsListener : newWrapper) {
                    wsListener.onOpen(url);
                }
            }
        }

        @Override
        public void onMessage(@Nonnull WebSocket webSocket, String text) {
            try {
                // Empty frames are dropped.
                if (Strings.isNullOrEmpty(text)) {
                    return;
                }
                mLogger.debug("Feedout message got: " + text);
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(text);

                if (element == null || element.isJsonNull()) {
                    return;
                }

                // A frame that is not a JSON object makes getAsJsonObject throw, and the catch
                // below prints and ignores it.
                JsonElement fnElement = element.getAsJsonObject().get("fn");

                // Frames without fn are data for subscribers, fn ping frames are echoes of this
                // listener's pings, and other fn values are dropped.
                if (fnElement == null || fnElement.isJsonNull()) {
                    WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);

                    for (WebSocketListener wsListener : webSocketWrapper) {
                        wsListener.onMessage(element);
                    }
                } else if ("ping".equals(fnElement.getAsString())) {
                    JsonElement dataElement = element.getAsJsonObject().get("data");
                    if (dataElement != null && !dataElement.isJsonNull()) {
                        String pingDataTimestamp = dataElement.getAsString();
                        // An echo must carry the last ping's data, for example ping data 12345
                        // matched by echo data 12345, to cancel its timeout.
                        if (pingDataTimestamp.equals(pingTimestamp)) {
                            scheduledFuturePing.cancel(true);
                            pingTimestamp = null;
                        } else {
                            // A stale or foreign timestamp is treated as expiry.
                            webSocket.close(1001, "Expired");
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onMessage(@Nonnull WebSocket webSocket, ByteString bytes) {
            // Binary frames are decoded as UTF-8 and handled like text.
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onClosing(@Nonnull WebSocket webSocket, int code, String reason) {
            synchronized (RegularWsManager.this) {
                mLogger.debug("websocket closing {} cause {}", url, code);
                WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);
                // Marking DISCONNECTED lets a later handshake reopen the socket.
                webSocketWrapper.setState(WebSocketWrapper.State.DISCONNECTED);
                for (WebSocketListener wsListener : webSocketWrapper) {
                    wsListener.onClosing(code, reason);
                }

                // 1000 is the code disconnect sends, so only other codes, such as 1001 from a ping
                // timeout, lead to a reconnect.
                if (code != 1000) {
                    // Not a normal closure.
                    reconnect();
                }
            }
        }

        @Override
        public void onClosed(@Nonnull WebSocket webSocket, int code, String reason) {
            synchronized (RegularWsManager.this) {
                mLogger.debug("websocket closed {} cause {}", url, code);
                WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);
                webSocketWrapper.setState(WebSocketWrapper.State.DISCONNECTED);
                for (WebSocketListener wsListener : webSocketWrapper) {
                    wsListener.onClosed(code, reason);
                }
                // shutdown stops the periodic ping; a reconnect already scheduled still runs,
                // since ScheduledThreadPoolExecutor keeps delayed tasks after shutdown by default.
                scheduledExecutor.shutdown();
            }
        }

        @Override
        public void onFailure(@Nonnull WebSocket webSocket, Throwable throwable, @Nullable Response response) {
            synchronized (RegularWsManager.this) {
                WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);
                webSocketWrapper.setState(WebSocketWrapper.State.DISCONNECTED);
                for (WebSocketListener wsListener : webSocketWrapper) {
                    wsListener.onFailure(throwable);
                }

                String cause = throwable.getMessage() != null ?
                        throwable.getMessage() : throwable.getClass().getSimpleName();
                // WebSocket close reasons are limited to 123 UTF-8 bytes. The 14-character prefix
                // plus at most 100 UTF-8 bytes of cause stays under that.
                while (cause.getBytes(StandardCharsets.UTF_8).length > 100) {
                    // Trimming removes one character per step, so a 150-byte ASCII cause ends at
                    // exactly 100 bytes.
                    cause = cause.substring(0, cause.length() - 1);
                }
                mLogger.debug("websocket failure {} cause {}", url, cause);

                webSocket.close(1001, "Closed cause: " + cause);

                reconnect();
            }
        }

        @Override
        public void run() {
            // Each run sends one ping and arms a timeout of FEEDOUT_PING_TIMEOUT_MS for it.
            final WebSocketWrapper webSocketWrapper = mSocketsMap.get(url);
            String timestamp = String.valueOf(System.currentTimeMillis());

            if (webSocketWrapper != null) {
                ScheduledFuture timeout = scheduledExecutor.schedule(() -> {
                    mLogger.debug("websocket trying to close socket cause it expired");
                    // close returns false when a close is already under way or done; onClosing is
                    // then called directly so that its reconnect for code 1001 still happens.
                    if (!webSocketWrapper.socket.close(1001, "Expired")) {
                        mLogger.debug("websocket socket already closed! Trying to reconnect...");
                        onClosing(webSocketWrapper.socket, 1001, "Expired");
                    }
                }, IWebSocketManager.FEEDOUT_PING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // Stored so that a matching echo or reconnect can cancel it; each run overwrites
                // the previous one.
                scheduledFuturePing = timeout;
                pingTimestamp = timestamp;
                if (!webSocketWrapper.socket.send("fn=ping&data=" + timestamp)) {
                    // OkHttp refused the frame, so no echo can come and the timeout is dropped.
                    timeout.cancel(true);
                }
            }
        }

        private void reconnect() {
            mLogger.debug("websocket reconnecting");
            if(scheduledFuturePing != null) {
                scheduledFuturePing.cancel(true);
            }

            // The shutdown check makes one listener instance schedule at most one handshake.
            if(!scheduledExecutor.isShutdown()) {
                scheduledExecutor.schedule(() -> {
                    // A null listener adds nobody, so handshake reopens only if the wrapper is
                    // DISCONNECTED and still has listeners.
                    handshake(url, null);
                }, IWebSocketManager.FEEDOUT_RECONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // Shutdown ends this socket's periodic pings; the delayed handshake above still
                // runs, and the new socket gets its own executor.
                scheduledExecutor.shutdown();
            }
        }
    }
}
