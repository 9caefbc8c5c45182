/*
 * Keeps one CometD client per URL and drives connect and disconnect against a per-client intent
 * flag, so the most recently requested state wins even when calls overlap. handshake and
 * disconnect each record the wanted state first, do the work only if they win that client's lock,
 * and after releasing it re-check the intent and call the opposite operation if it changed
 * meanwhile. Connection and disconnection outcomes go to the shared message handler through the
 * client context's periodic task executor. Subscriptions, listeners and publishes use the same
 * per-URL client, whose two send-side extensions add a session token to cashout subscriptions and
 * an event version to event subscriptions.
 */
package velnedex.corp.sportsbook.core.network.ws;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.login.AuthorizationData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CometWsManager {


    /**
     * Upper bound for how long a handshake or disconnect blocks the caller waiting for the target
     * state: one minute, 60,000 ms.
     */
    private static final long COMETD_WAITING_ACTION_MS = TimeUnit.MINUTES.toMillis(1);

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Keyed by URL; a concurrent map because getBayeuxClient relies on putIfAbsent when callers
     * race.
     */
    private final Map<String, BayeuxClientV2> mClientSessions;
    private final IWebSocketManager mWebSocketManager;
    private final IMessageHandler mMessageHandler;

    CometWsManager(IWebSocketManager socketManager) {
        mWebSocketManager = socketManager;
        mClientSessions = new ConcurrentHashMap<>();
        // Built with the same socket manager, so the handler and this class share one client
        // context.
        mMessageHandler = new MessageHandler(socketManager);
    }

    /**
     * Blocks the calling thread for up to COMETD_WAITING_ACTION_MS; a given listener sees the
     * handshake reply before the handler's onConnected runs.
     */
    void handshake(@Nonnull final String url, @Nullable final ClientSessionChannel.MessageListener listener) {
        mLogger.debug("Trying handshake");
        BayeuxClientV2 client = getBayeuxClient(url);

        // Set before trying the lock, so a disconnect currently holding it sees the new intent in
        // its finally block and starts the handshake itself.
        client.setIntent(true);
        // tryLock rather than lock: a second caller returns at once instead of queueing, and the
        // holder's intent check covers its request.
        if (client.lock.tryLock()) {
            try {
                if (!client.isConnected()) {
                    client.handshake((channel, message) -> {
                        mLogger.debug("Handshaked. Status: " + message.isSuccessful());
                        if (null != listener) {
                            listener.onMessage(channel, message);
                        }
                        // onConnected is moved to the periodic task executor so handler work does
                        // not run on the CometD callback thread.
                        mWebSocketManager.getClientContext().getPeriodicTasks().execute(() -> {
                            mMessageHandler.onConnected(url);
                        });
                    });
                    client.waitFor(COMETD_WAITING_ACTION_MS, BayeuxClient.State.CONNECTED);
                    if (client.isConnected()) {
                        mLogger.debug("Connected");
                    } else {
                        // If CONNECTED was not reached within the timeout, the client is aborted
                        // and left unconnected, so the intent check below starts another
                        // handshake.
                        client.abort();
                    }
                }
            } finally {
                // Released before the intent check so the follow-up handshake or disconnect below,
                // and calls from other threads, can take the lock.
                client.lock.unlock();
                mLogger.debug("Checking need connection flag");
                // A disconnect call made while the lock was held clears the intent; then this
                // disconnects instead, otherwise an unconnected client is handshaken again.
                if (client.needConnection()) {
                    if (!client.isConnected()) {
                        mLogger.debug("Connection failed. Trying reconnect...");
                        handshake(url, listener);
                    }
                    mLogger.debug("Connection successful");
                } else {
                    mLogger.debug("Connection doesn't needed, so disconnecting");
                    disconnect(url, null);
                }
            }
        } else {
            mLogger.debug("handshaking failed -> busy");
        }
    }

    /**
     * Mirror of handshake for the disconnected state; it waits up to one minute but, unlike
     * handshake, does nothing extra on timeout.
     */
    void disconnect(String url, @Nullable final ClientSessionChannel.MessageListener listener) {
        mLogger.debug("Trying to disconnect");
        BayeuxClientV2 client = getBayeuxClient(url);
        // Cleared before locking so a handshake in progress disconnects once it finishes.
        client.setIntent(false);
        if (client.lock.tryLock()) {
            try {
                if (!client.isDisconnected()) {
                    client.disconnect((channel, message) -> {
                        mLogger.debug("Disconnected msg arrived");
                        if (null != listener) {
                            listener.onMessage(channel, message);
                        }
                        mWebSocketManager.getClientContext().getPeriodicTasks().execute(() -> {
                            mMessageHandler.onDisconnected(url);
                        });
                    });
                    client.waitFor(COMETD_WAITING_ACTION_MS, BayeuxClient.State.DISCONNECTED);
                    mLogger.debug("Disconnected");
                }
            } finally {
                client.lock.unlock();
                mLogger.debug("Checking need connection flag");
                // A handshake requested during this disconnect sets the intent back to true, so
                // the connection is reopened here, with no listener.
                if (client.needConnection()) {
                    mLogger.debug("Connection needed, so handshaking");
                    handshake(url, null);
                } else {
                    mLogger.debug("Disconnection needed");
                }
            }
        } else {
            mLogger.debug("disconnecting failed -> busy");
        }
    }

    /**
     * A null listener is ignored, and before the handshake the call is skipped silently, so the
     * subscription must be made again once connected.
     */
    void subscribeChannel(String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener) {
        if (null == listener)
            return;
        ClientSession client = getBayeuxClient(url);
        if (client.isHandshook()) {
            // The same listener is passed twice, receiving both the channel's messages and the
            // subscribe reply.
            client.getChannel(channelId).subscribe(listener, listener);
            mLogger.debug("subscribe on " + channelId);
        }
    }

    @SuppressWarnings("JavadocReference")
    void addChannelListener(String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener) {
        // Only adds a local listener, with no server subscription; creates the client for the URL
        // if needed and works before any handshake.
        getBayeuxClient(url).getChannel(channelId).addListener(listener);
    }

    @SuppressWarnings("JavadocReference")
    void removeChannelListener(String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener) {
        getBayeuxClient(url).getChannel(channelId).removeListener(listener);
    }

    void unsubscribeChannel(String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener) {
        if (null == listener)
            return;
        ClientSession client = getBayeuxClient(url);
        if (client.isHandshook()) {
            client.getChannel(channelId).unsubscribe(listener);
            mLogger.debug("unsubscribe of " + channelId);
        }
    }

    /**
     * Unlike the other methods this never creates a client: an unknown URL or a released channel
     * means the data is not published.
     */
    void sendMessage(String url, String channelId, Object data, ClientSessionChannel.MessageListener listener) {
        BayeuxClient client = mClientSessions.get(url);
        if (client == null) {
            return;
        }
        ClientSessionChannel channel = client.getChannel(channelId);

        if (channel != null && !channel.isReleased()) {
            channel.publish(data, listener);
        }
    }

    IMessageHandler getSevMessageHandler() {
        return mMessageHandler;
    }

    /**
     * On a race, putIfAbsent keeps the first stored client and the other new instance is
     * discarded, so every caller gets the same client per URL.
     */
    @Nonnull
    private BayeuxClientV2 getBayeuxClient(String url) {
        BayeuxClientV2 client = mClientSessions.get(url);
        if (client == null) {
            IClientContext context = mWebSocketManager.getClientContext();
            client = new BayeuxClientV2(context, url, new NvWebSocketTransport(url, null, true));
            BayeuxClientV2 existing = mClientSessions.putIfAbsent(url, client);
            if (existing != null) {
                client = existing;
            }
        }

        return client;
    }

    /**
     * Adds the intent flag and lock used by handshake and disconnect, plus two extensions that
     * read from the client context.
     */
    private static class BayeuxClientV2 extends BayeuxClient {

        private final IClientContext mContext;
        private final String url;
        /**
         * True means a connection is wanted; starts false until handshake or disconnect sets it.
         */
        private final AtomicBoolean connectionIntent;
        private final ReentrantLock lock;

        BayeuxClientV2(IClientContext context, String url, NvWebSocketTransport transport) {
            super(url, transport);
            mContext = context;
            addExtension(new SessionTokenExtension());
            addExtension(new EventVersionsExtension());
            this.url = url;
            connectionIntent = new AtomicBoolean();
            lock = new ReentrantLock();
        }

        void setIntent(boolean intent) {
            connectionIntent.set(intent);
        }

        boolean needConnection() {
            return connectionIntent.get();
        }

        public String getUrl() {
            return url;
        }

        /**
         * Acts when the meta message's subscription string is a prefix of the cashout channel, for
         * example "/service/push/v1/cashout" itself, and adds the session id as ext
         * authentication.sessionToken when authorization data exists; returning true lets every
         * message continue.
         */
        class SessionTokenExtension extends ClientSession.Extension.Adapter {

            @Override
            public boolean sendMeta(ClientSession session, Message.Mutable message) {
                Object subscription = message.get("subscription");
                if (subscription instanceof String && IMessageHandler.MessageType.CASHOUT.getChannelName().startsWith((String) subscription)) {
                    Map<String, Object> ext = message.getExt(true);
                    AuthorizationData authorizationData = mContext.getAuthorization().getAuthorizationData();
                    if (authorizationData != null) {
                        Map<String, Object> auth = new HashMap<>();
                        auth.put("sessionToken", authorizationData.getGatewayData().getSessionId());

                        ext.put("authentication", auth);
                    }
                }

                return true;
            }
        }


        /**
         * For /meta/subscribe on event channels, adds the lowest response version stored for that
         * event as ext "version", so the server can send changes since it.
         */
        class EventVersionsExtension extends ClientSession.Extension.Adapter {

            @Override
            public boolean sendMeta(final ClientSession session, final Message.Mutable message) {
                if (message.getChannel().equals("/meta/subscribe")) {
                    Object subscription = message.get("subscription");
                    if (null != subscription) {
                        // Example: "/push/event/v1/123/details" splits into "" and "123/details",
                        // giving event id "123"; a non-event subscription yields one part and is
                        // skipped.
                        String[] subOpts = subscription.toString().split(IMessageHandler.CHANNEL_PREFIX_EVENT);
                        if (subOpts.length > 1) {
                            String subDest = subOpts[1];
                            String eventId = subDest.split("/")[0];
                            Event event = mContext.getEventsStorage().getSubscribedEventWithLowestResponseVersion(eventId);
                            // No version is sent for unknown events, a response version of 0 or
                            // below, or selection channels.
                            if (event != null && event.getResponseVersion() > 0) {
                                if (!subDest.contains(IMessageHandler.CHANNEL_PATH_SELECTION)) {
                                    // For animal racing, markets and details channels get a
                                    // version only when "markets/" is followed by text:
                                    // "123/markets/456" splits into two parts and gets it, while
                                    // "123/markets" and "123/details" stay whole and do not.
                                    if (event.getSport().isAnimalRacing && (subDest.contains(IMessageHandler.CHANNEL_PATH_MARKETS) || subDest.contains(IMessageHandler.CHANNEL_PATH_DETAILS))) {
                                        String[] splitSubscription = subDest.split("markets/");
                                        if (splitSubscription.length > 1) {
                                            message.getExt(true).put("version", String.valueOf(event.getResponseVersion()));
                                        }
                                    } else {
                                        message.getExt(true).put("version", String.valueOf(event.getResponseVersion()));
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

        }
    }

}
