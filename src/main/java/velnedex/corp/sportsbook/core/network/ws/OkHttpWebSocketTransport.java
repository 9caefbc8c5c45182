/*
 * Implements a CometD client transport that carries Bayeux messages over one lazily opened OkHttp
 * WebSocket. Each send opens the socket if none is set, registers each outgoing message as a
 * pending exchange keyed by its id with a scheduled expiry, and then writes the batch as JSON.
 * Replies that come back are parsed and matched by id to their exchange, then handed to the
 * listener that sent them; other messages go to the listener that opened the socket. Closing or
 * failure of the socket fails the pending exchanges and clears the socket, so the next send opens
 * a new one. Expiry tasks run on the scheduler that init creates, so init has to run before send.
 */
package velnedex.corp.sportsbook.core.network.ws;

import java.io.EOFException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.client.transport.HttpClientTransport;
import org.cometd.client.transport.TransportListener;
import org.slf4j.LoggerFactory;

class OkHttpWebSocketTransport extends HttpClientTransport {
    /**
     * Name handed to the CometD superclass as this transport's identity.
     */
    private static final String NAME = "websocket";
    /**
     * Base expiry for each registered message, 60 000 ms; init also installs it as the max network
     * delay.
     */
    private static final long MAX_NETWORK_DELAY = TimeUnit.SECONDS.toMillis(60);
    private final WebSocket.Factory mFactory;
    /**
     * Socket in use; it is null until the first send and again after close or failure, which makes
     * the next send open a fresh one.
     */
    private WebSocket mCurrentSocket;
    private ScheduledExecutorService mScheduler;
    /**
     * Listener of the socket that connect opened most recently; send registers outgoing messages
     * on it.
     */
    private WebSocketListener mCurrentSocketListener;
    /**
     * True only while this transport holds a scheduler it created and has not yet shut down, so
     * shutdownScheduler acts once.
     */
    private boolean isShutdownScheduler;

    OkHttpWebSocketTransport(String url, WebSocket.Factory factory, Map<String, Object> options) {
        super(NAME, url, options);
        this.mFactory = factory;
    }

    @Override
    public synchronized void init() {
        super.init();
        log("Initing transport");
        // A scheduler left from an earlier init is reused rather than replaced.
        if (mScheduler == null) {
            log("Creating scheduler");
            mScheduler = Executors.newSingleThreadScheduledExecutor();
            isShutdownScheduler = true;
        }
        setMaxNetworkDelay(MAX_NETWORK_DELAY);
    }

    @Override
    public synchronized void abort() {
        log("Aborting transport, trying to close socket");
        if (this.mCurrentSocket != null) {
            // The close is asynchronous; pending exchanges are failed when onClosed reports it.
            this.mCurrentSocket.close(1002, "Aborting");
        }
        // shutdownNow also drops every expiry task still waiting.
        shutdownScheduler();
    }

    @Override
    public synchronized boolean accept(String version) {
        // Any Bayeux version is accepted.
        return true;
    }

    @Override
    public synchronized void send(TransportListener listener, List<Message.Mutable> messageList) {
        Message.Mutable[] messages = messageList.toArray(new Message.Mutable[0]);
        log("Trying to send message");
        // Opens a socket if none is set; the messages passed here are the ones onFailure later
        // reports to this listener.
        connect(listener, messages);
        // Registration comes before the write so that a fast reply finds its exchange; if no
        // socket is set, registration fails the batch with an IOException instead.
        this.mCurrentSocketListener.registerMessages(listener, messages);
        listener.onSending(messageList);

        // The whole batch goes out as one JSON text frame.
        mCurrentSocket.send(generateJSON(messageList));
    }

    private synchronized void connect(TransportListener listener, Message.Mutable... messages) {
        if (mCurrentSocket == null) {
            log("Socket is null, trying to create new one");

            Request request = new Request.Builder().url(getURL()).build();
            // The new listener keeps this first listener and batch for failure reports and for
            // routing messages that are not replies.
            WebSocketListener wsListener = new WebSocketListener(listener, messages);
            mCurrentSocketListener = wsListener;
            mCurrentSocket = mFactory.newWebSocket(request, wsListener);
        } else {
            log("Socket is not null, no need to creating new one");
        }
    }

    @Override
    public synchronized void terminate() {
        log("Terminating transport, trying to close socket");
        if (this.mCurrentSocket != null) {
            this.mCurrentSocket.close(1002, "Terminated");
        }
        shutdownScheduler();
        // Superclass termination runs last, after the close is requested and the scheduler is
        // stopped.
        super.terminate();
    }

    private synchronized void shutdownScheduler() {
        // The flag makes a second call, for example terminate after abort, do nothing.
        if (isShutdownScheduler) {
            log("Shutting down scheduler");
            isShutdownScheduler = false;
            this.mScheduler.shutdownNow();
            mScheduler = null;
        }
    }

    private void log(String s) {
        LoggerFactory.getLogger(getClass().getCanonicalName()).debug(s);
    }

    /**
     * Pairs a sent message with the listener that sent it and the task that expires it;
     * deregistration cancels that task.
     */
    private static class WebSocketExchange {
        private final Message.Mutable message;
        private final TransportListener listener;
        private final ScheduledFuture<?> task;

        WebSocketExchange(Message.Mutable message, TransportListener listener, ScheduledFuture<?> task) {
            this.message = message;
            this.listener = listener;
            this.task = task;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " " + message;
        }
    }

    private class WebSocketListener extends okhttp3.WebSocketListener {
        /**
         * Pending exchanges keyed by message id; registerMessages adds entries and
         * deregisterMessage removes them.
         */
        private final Map<String, WebSocketExchange> exchanges = new ConcurrentHashMap<>();
        private final TransportListener listener;
        private final Message.Mutable[] messages;
        /**
         * True from registering a /meta/connect until a /meta/connect reply is deregistered.
         */
        private volatile boolean isConnected;
        /**
         * Set once a /meta/disconnect reply is deregistered; nothing on this listener clears it.
         */
        private volatile boolean isDisconnected;
        /**
         * Advice from the last successful /meta/connect reply that carried a timeout, used for
         * connects sent without advice.
         */
        private volatile Map<String, Object> advice;

        WebSocketListener(TransportListener listener, Message.Mutable... messages) {
            this.listener = listener;
            this.messages = messages;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log("Got a message, working on it");
            try {
                // Parsing happens outside the monitor; only the dispatch of the parsed list takes
                // it.
                onMessages(parseMessages(text));
            } catch (ParseException x) {
                log("Failed to parse a message");
                // One unparsable frame fails every pending exchange, not just one.
                failMessages(x);
            }

        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are decoded as UTF-8 and handled like text.
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int i, String s) {
            synchronized (OkHttpWebSocketTransport.this) {
                // Nothing is cleaned up here; pending exchanges are failed when onClosed follows.
                log("WebSocket is closing, cause: " + s + "(" + i + ")");
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int i, String s) {
            synchronized (OkHttpWebSocketTransport.this) {
                log("WebSocket closed, cause: " + s + "(" + i + ")");
                // Clearing the socket lets the next send open a new one.
                mCurrentSocket = null;
                failMessages(new EOFException("Connection closed " + i + " " + s));
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, @Nullable Response response) {
            synchronized (OkHttpWebSocketTransport.this) {
                log("WebSocket got a failure, cause: " + throwable.getMessage());
                // The listener that opened the socket is always told, about those of its messages
                // that the pending exchanges below do not cover. Pending exchanges are failed
                // only on the first failure, while a socket is still set.
                List<Message.Mutable> uncovered = new ArrayList<>();
                for (Message.Mutable message : messages) {
                    if (mCurrentSocket == null || message.getId() == null || !exchanges.containsKey(message.getId())) {
                        uncovered.add(message);
                    }
                }
                listener.onFailure(throwable, uncovered);
                if (mCurrentSocket != null) {
                    // cancel drops the connection at once, discarding frames that are still
                    // queued.
                    mCurrentSocket.cancel();
                    failMessages(new EOFException("Connection closed " + 1002 + " " + throwable.getMessage()));
                    mCurrentSocket = null;
                }
            }
        }

        private void onMessages(List<Message.Mutable> messages) {
            synchronized (OkHttpWebSocketTransport.this) {
                for (Message.Mutable message : messages) {
                    // Meta replies and publish acknowledgements answer a request and are routed by
                    // id; anything else is server-pushed data for the listener that opened the
                    // socket.
                    if (message.isMeta() || message.isPublishReply()) {
                        if (Channel.META_CONNECT.equals(message.getChannel()) && message.isSuccessful()) {
                            Map<String, Object> advice = message.getAdvice();
                            // Cache the policy the server gave us to send subsequent heartbeats.
                            if (advice != null && advice.get(Message.TIMEOUT_FIELD) != null) {
                                this.advice = advice;
                            }
                        }

                        // Removing the exchange also cancels its expiry and updates the connect
                        // and disconnect flags.
                        WebSocketExchange exchange = deregisterMessage(message);
                        if (exchange != null) {
                            TransportListener listener = exchange.listener;
                            Message.Mutable reply = message;
                            listener.onMessages(Collections.singletonList(reply));
                        } else {
                            // We received a message that we could not match to a request.
                            log("Could not find request for reply {" + message + "}");
                        }

                        // After a /meta/disconnect reply, the socket is closed normally once no
                        // /meta/connect is outstanding, for example when the disconnect reply
                        // arrives after the last connect reply was deregistered.
                        if (isDisconnected && !isConnected) {
                            mCurrentSocket.close(1000, "Gracefully close socket");
                        }
                    } else {
                        this.listener.onMessages(Collections.singletonList(message));
                    }
                }
            }
        }

        private WebSocketExchange deregisterMessage(Message message) {
            synchronized (OkHttpWebSocketTransport.this) {
                // A reply with an unknown id removes nothing and yields null.
                WebSocketExchange exchange = exchanges.remove(message.getId());
                if (Channel.META_CONNECT.equals(message.getChannel())) {
                    isConnected = false;
                } else if (Channel.META_DISCONNECT.equals(message.getChannel())) {
                    isDisconnected = true;
                }
                log("Deregistering {" + exchange + "} for message {" + message + "}");
                if (exchange != null) {
                    // false lets an expiry that is already running finish instead of interrupting
                    // it.
                    exchange.task.cancel(false);
                }
                return exchange;
            }
        }

        void registerMessages(TransportListener listener, Message.Mutable... messages) {
            synchronized (OkHttpWebSocketTransport.this) {
                if (mCurrentSocket != null) {
                    for (Message.Mutable message : messages) {
                        // Each message starts from the transport's max network delay, 60 000 ms
                        // after init.
                        long expirationDelay = getMaxNetworkDelay();
                        boolean metaConnect = Channel.META_CONNECT.equals(message.getChannel());

                        if (metaConnect) {
                            // Decide when this message expires.
                            Map<String, Object> advice = message.getAdvice();
                            // A message's own advice takes precedence over the cached one.
                            if (advice == null) {
                                advice = this.advice;
                            }
                            if (advice != null) {
                                Object timeout = advice.get(Message.TIMEOUT_FIELD);
                                // For example, a timeout of 30000 gives 60 000 + 30 000 = 90 000
                                // ms before this connect expires.
                                if (timeout instanceof Number) {
                                    expirationDelay += ((Number) timeout).intValue();
                                } else if (timeout != null) {
                                    expirationDelay += Integer.parseInt(timeout.toString());
                                }
                            }
                            // Marks a connect as outstanding until its reply is deregistered.
                            isConnected = true;
                        }

                        // Expiry closes the socket with 1001; onClosed then fails whatever is
                        // still pending, including this message if no reply came.
                        ScheduledFuture<?> task = mScheduler.schedule(() -> {
                            synchronized (OkHttpWebSocketTransport.this) {
                                if (mCurrentSocket != null) {
                                    log("Closing socket, cause it expired");
                                    mCurrentSocket.close(1001, "Expired");
                                }
                            }
                        }, expirationDelay, TimeUnit.MILLISECONDS);
                        WebSocketExchange exchange = new WebSocketExchange(message, listener, task);
                        log("Registering {" + exchange + "}");
                        // A second pending message with the same id makes registration throw.
                        if (exchanges.put(message.getId(), exchange) != null) {
                            throw new IllegalStateException();
                        }
                    }
                } else {
                    // Fail these messages.
                    listener.onFailure(new IOException("Aborted"), Arrays.asList(messages));
                }
            }
        }

        private void failMessages(Throwable x) {
            synchronized (OkHttpWebSocketTransport.this) {
                // The values are copied because deregisterMessage removes entries from the map
                // during the loop.
                List<WebSocketExchange> exchanges = new ArrayList<>(this.exchanges.values());
                for (WebSocketExchange exchange : exchanges) {
                    Message.Mutable message = exchange.message;
                    // The identity check fails an exchange only if it is still the one registered
                    // under its id, so each one is reported at most once.
                    if (deregisterMessage(message) == exchange) {
                        exchange.listener.onFailure(x, Collections.singletonList(message));
                    }
                }
            }
        }
    }
}
