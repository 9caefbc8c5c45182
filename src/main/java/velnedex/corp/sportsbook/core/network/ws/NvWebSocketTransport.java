/*
 * Implements a CometD client transport over a single nv-websocket-client socket, sending each
 * batch of Bayeux messages as one JSON text frame. send connects or reconnects the socket on
 * demand, registers each outgoing message in WebSocketListener with a scheduled expiry task, and
 * then writes the frame. Replies are matched to their request by message id and passed to the
 * listener that sent it, while non-reply messages go to the listener stored when the socket was
 * created. The transport's monitor guards the socket, scheduler and exchanges across callers,
 * socket callbacks and expiry tasks.
 */
package velnedex.corp.sportsbook.core.network.ws;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import velnedex.corp.sportsbook.core.Strings;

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

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.client.transport.HttpClientTransport;
import org.cometd.client.transport.TransportListener;
import org.slf4j.LoggerFactory;

class NvWebSocketTransport extends HttpClientTransport {
    private static final String NAME = "websocket";
    /**
     * Base network delay of 60000 ms. A /meta/connect adds the server's advised timeout, so an
     * advice of 30000 gives 90000 ms before its expiry task fires.
     */
    private static final long MAX_NETWORK_DELAY = TimeUnit.SECONDS.toMillis(60);
    private final WebSocketFactory mFactory = new WebSocketFactory();
    private ScheduledExecutorService mScheduler;
    private WebSocket mCurrentSocket;
    private WebSocketListener mCurrentSocketListener;
    private boolean isShutdownScheduler;

    NvWebSocketTransport(String url, Map<String, Object> options, boolean withProxy) {
        super(NAME, url, options);
        // The proxy is applied only when withProxy is set and both the http.proxyHost and
        // http.proxyPort system properties are non-empty. A non-numeric port makes
        // Integer.parseInt throw from the constructor.
        String proxyPort = System.getProperty("http.proxyPort");
        String proxyHost = System.getProperty("http.proxyHost");
        if (withProxy && !Strings.isNullOrEmpty(proxyHost) && !Strings.isNullOrEmpty(proxyPort)) {
            mFactory.getProxySettings().setHost(proxyHost);
            mFactory.getProxySettings().setPort(Integer.parseInt(proxyPort));
        }
    }

    @Override
    public synchronized void init() {
        super.init();
        log("Initing transport");
        // isShutdownScheduler records that this transport created the scheduler, so
        // shutdownScheduler shuts it down once and a later init creates a fresh one.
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
        if (mCurrentSocket != null) {
            // Sends close code 1002, then releases the scheduler through shutdownScheduler.
            mCurrentSocket.disconnect(1002, "Aborting");
        }
        shutdownScheduler();
    }

    @Override
    public synchronized boolean accept(String version) {
        return true;
    }

    @Override
    public synchronized void send(TransportListener listener, List<Message.Mutable> messageList) {
        // connect runs first so that registerMessages sees the current socket. If the socket is
        // still null, registerMessages fails the whole batch with an "Aborted" IOException and the
        // early return skips sending.
        Message.Mutable[] messages = messageList.toArray(new Message.Mutable[0]);
        log("Trying to send message");
        connect(listener, messages);
        mCurrentSocketListener.registerMessages(listener, messages);
        if (mCurrentSocket == null) {
            return;
        }
        // onSending is reported only for a batch that is actually written. generateJSON is
        // inherited from the CometD base transport.
        listener.onSending(messageList);
        mCurrentSocket.sendText(generateJSON(messageList));
    }

    private synchronized void connect(TransportListener listener, Message.Mutable... messages) {
        // A socket is created only when none exists. An existing one is rebuilt only when it is
        // CLOSED and is otherwise reused as it is.
        if (mCurrentSocket == null) {
            log("Socket is null, trying to create new one");
            try {
                // This listener is kept for later recreated sockets. Its broadcast delivery and
                // errors raised by the socket itself use the listener and messages from this first call.
                mCurrentSocketListener = new WebSocketListener(listener, messages);
                mCurrentSocket = mFactory.createSocket(getURL());
                mCurrentSocket.addListener(mCurrentSocketListener);
                mCurrentSocket.addExtension("permessage-deflate");
                mCurrentSocket.connect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WebSocketException e) {
                // Connection failures go through onError, which reports the messages that are not
                // registered; none are at this point, since registerMessages runs after connect.
                mCurrentSocketListener.onError(mCurrentSocket, e);
            }
        } else {
            try {
                if (mCurrentSocket.getState() == WebSocketState.CLOSED) {
                    // recreate builds a new socket with the old one's settings, and
                    // mCurrentSocketListener goes on receiving its events.
                    mCurrentSocket = mCurrentSocket.recreate();
                    mCurrentSocket.connect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WebSocketException e) {
                // This overload fails the listener and messages of the current call instead of the
                // ones captured when the socket was created.
                mCurrentSocketListener.onError(mCurrentSocket, e, listener, messages);
            }
        }
    }

    @Override
    public synchronized void terminate() {
        log("Terminating transport, trying to close socket");
        if (mCurrentSocket != null) {
            // super.terminate runs last, after the socket is closed and the scheduler is released.
            mCurrentSocket.disconnect(1002, "Terminated");
        }
        shutdownScheduler();
        super.terminate();
    }

    private synchronized void shutdownScheduler() {
        // The flag turns repeated abort or terminate calls into no-ops once the scheduler is gone.
        if (isShutdownScheduler) {
            log("Shutting down scheduler");
            isShutdownScheduler = false;
            mScheduler.shutdownNow();
            mScheduler = null;
        }
    }

    /**
     * One outstanding request: the message awaiting a reply, the listener to notify, and the
     * expiry task to cancel when the reply arrives.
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

    private class WebSocketListener extends WebSocketAdapter {
        /**
         * Pending requests keyed by message id. Registering an id that is already pending throws
         * IllegalStateException.
         */
        private final Map<String, WebSocketExchange> exchanges = new ConcurrentHashMap<>();
        private final TransportListener listener;
        private final Message.Mutable[] messages;
        /**
         * Last advice from a successful /meta/connect reply that carried a timeout, reused for
         * later connects that bring no advice of their own.
         */
        private volatile Map<String, Object> advice;
        /**
         * isConnected is true while a /meta/connect awaits its reply, and isDisconnected turns
         * true once a /meta/disconnect reply is deregistered.
         */
        private volatile boolean isConnected;
        private volatile boolean isDisconnected;

        WebSocketListener(TransportListener listener, Message.Mutable... messages) {
            this.listener = listener;
            this.messages = messages;
        }

        @Override
        public void onTextMessage(WebSocket websocket, String message) {
            log("Got a message, working on it");
            try {
                // A parse failure fails every pending exchange, not just the request this frame
                // answered.
                onMessages(parseMessages(message));
            } catch (ParseException x) {
                log("Failed to parse a message");
                failMessages(x);
            }
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            log("NVVVV onDisconnected entered");
            synchronized (NvWebSocketTransport.this) {
                // Only the current socket is cleared, so a late close event from an older socket
                // does not drop a recreated one.
                if (websocket == mCurrentSocket) {
                    mCurrentSocket = null;
                }
                failMessages(new EOFException("Connection closed by " + (closedByServer ? "server" : "client")));
            }
        }

        @Override
        public void onError(WebSocket websocket, WebSocketException cause) {
            onError(websocket, cause, listener, messages);
        }

        void onError(WebSocket websocket, WebSocketException cause, TransportListener listener, Message.Mutable... messages) {
            synchronized (NvWebSocketTransport.this) {
                log("WebSocket error, cause: " + cause.getMessage());
                // Messages still pending are left to failMessages below, so none is failed twice.
                List<Message.Mutable> uncovered = new ArrayList<>();
                for (Message.Mutable message : messages) {
                    // With the socket null every message is reported here, and the failMessages
                    // call below is skipped because it runs only while a socket exists.
                    if (mCurrentSocket == null || message.getId() == null || !exchanges.containsKey(message.getId())) {
                        uncovered.add(message);
                    }
                }
                listener.onFailure(cause, uncovered);
                if (mCurrentSocket != null) {
                    // Closes with code 1000 and a zero close delay, then drops the socket so that
                    // the next send builds a new one.
                    mCurrentSocket.disconnect(1000, null, 0);
                    failMessages(new EOFException("Connection closed 1002 " + cause.getMessage()));
                    mCurrentSocket = null;
                }
            }
        }

        private void onMessages(List<Message.Mutable> messages) {
            synchronized (NvWebSocketTransport.this) {
                for (Message.Mutable message : messages) {
                    // Meta messages and publish replies answer a request and go to the sender's
                    // listener; every other message is a broadcast for the listener captured at
                    // creation.
                    if (message.isMeta() || message.isPublishReply()) {
                        if (Channel.META_CONNECT.equals(message.getChannel())) {
                            // The stored advice is replaced only by a successful /meta/connect
                            // reply whose advice has a timeout.
                            if (message.isSuccessful()) {
                                Map<String, Object> advice = message.getAdvice();
                                if (advice != null) {
                                    if (advice.get(Message.TIMEOUT_FIELD) != null) {
                                        this.advice = advice;
                                    }
                                }
                            }
                        }

                        WebSocketExchange exchange = deregisterMessage(message);
                        if (exchange != null) {
                            exchange.listener.onMessages(Collections.singletonList(message));
                        } else {
                            log("Could not find request for reply {" + message + "}");
                        }

                        // After a /meta/disconnect reply, with no /meta/connect pending, the
                        // socket is closed with code 1000.
                        if (isDisconnected && !isConnected) {
                            mCurrentSocket.disconnect(1000, "Gracefully close socket");
                        }
                    } else {
                        listener.onMessages(Collections.singletonList(message));
                    }
                }
            }

        }

        private WebSocketExchange deregisterMessage(Message message) {
            synchronized (NvWebSocketTransport.this) {
                WebSocketExchange exchange = exchanges.remove(message.getId());
                // Any /meta/connect reply clears isConnected, whether or not its exchange was
                // found, and a /meta/disconnect reply sets isDisconnected.
                if (Channel.META_CONNECT.equals(message.getChannel())) {
                    isConnected = false;
                } else if (Channel.META_DISCONNECT.equals(message.getChannel())) {
                    isDisconnected = true;
                }
                log("Deregistering {" + exchange + "} for message {" + message + "}");
                if (exchange != null) {
                    // cancel(false) stops the expiry task without interrupting it if it is already
                    // running.
                    exchange.task.cancel(false);
                }
                return exchange;
            }
        }

        void registerMessages(TransportListener listener, Message.Mutable... messages) {
            synchronized (NvWebSocketTransport.this) {
                if (mCurrentSocket != null) {
                    for (Message.Mutable message : messages) {
                        // Each message starts from the base delay, and only /meta/connect adds the
                        // advised timeout, taken from its own advice or else from the stored one.
                        // A numeric string also works, so "30000" adds 30000 ms, but a non-numeric
                        // string throws NumberFormatException.
                        long maxNetworkDelay_ = getMaxNetworkDelay();
                        if (Channel.META_CONNECT.equals(message.getChannel())) {
                            Map<String, Object> advice = message.getAdvice();
                            if (advice == null) {
                                advice = this.advice;
                            }
                            if (advice != null) {
                                Object timeout = advice.get(Message.TIMEOUT_FIELD);
                                if (timeout instanceof Number) {
                                    int timeout_ = ((Number) timeout).intValue();
                                    maxNetworkDelay_ += timeout_;
                                } else if (timeout != null) {
                                    int timeout_ = Integer.parseInt(timeout.toString());
                                    maxNetworkDelay_ += timeout_;
                                }
                            }
                            isConnected = true;
                        }

                        // If no reply arrives in time, the whole socket is closed with code 1001,
                        // not just this request.
                        ScheduledFuture<?> task = mScheduler.schedule(() -> {
                            synchronized (NvWebSocketTransport.this) {
                                if (mCurrentSocket != null) {
                                    log("Closing socket, cause it expired");
                                    mCurrentSocket.disconnect(1001, "Expired");
                                }
                            }
                        }, maxNetworkDelay_, TimeUnit.MILLISECONDS);

                        WebSocketExchange exchange = new WebSocketExchange(message, listener, task);
                        log("Registering {" + exchange + "}");
                        if (exchanges.put(message.getId(), exchange) != null) {
                            throw new IllegalStateException();
                        }
                    }
                } else {
                    // Without a socket the whole batch fails at once and nothing is registered.
                    listener.onFailure(new IOException("Aborted"), Arrays.asList(messages));
                }
            }

        }

        private void failMessages(Throwable cause) {
            synchronized (NvWebSocketTransport.this) {
                // Iterates over a snapshot because deregisterMessage removes entries during the
                // loop. The identity check keeps an exchange already taken by a reply from being
                // failed again.
                List<WebSocketExchange> exchanges = new ArrayList<>(this.exchanges.values());
                for (WebSocketExchange exchange : exchanges) {
                    Message.Mutable message = exchange.message;
                    if (deregisterMessage(message) == exchange) {
                        exchange.listener.onFailure(cause, Collections.singletonList(message));
                    }
                }
            }

        }
    }

    private void log(final String aMessage) {
        // Logs at debug level under this class's canonical name, fetching the logger on every
        // call.
        LoggerFactory.getLogger(getClass().getCanonicalName()).debug(aMessage);
    }
}
