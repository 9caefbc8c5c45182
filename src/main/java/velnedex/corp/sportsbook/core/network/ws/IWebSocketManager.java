/*
 * Facade over two kinds of socket, both addressed by URL: regular WebSocket connections that send
 * text messages, and CometD channels with handshake, subscribe, publish and listener calls. It
 * also exposes the shared message handler and the client context, whose task executor and storages
 * the CometD layer reads.
 */
package velnedex.corp.sportsbook.core.network.ws;

import velnedex.corp.sportsbook.core.IClientContext;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cometd.bayeux.client.ClientSessionChannel;

public interface IWebSocketManager {

    /**
     * The values equal the standard WebSocket close codes 1000 normal closure, 1001 going away and
     * 1002 protocol error.
     */
    @SuppressWarnings("unused")
    int WS_CODE_CLOSED_CAUSE_ABORTED = 1002;
    int WS_CODE_CLOSED_CAUSE_EXPIRED = 1001;
    int WS_CODE_SUCCESSFULLY_CLOSED = 1000;

    /**
     * Feed timings in milliseconds: 1,000 reconnect delay, 15,000 ping timeout, 30,000 ping
     * interval.
     */
    long FEEDOUT_RECONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1);
    long FEEDOUT_PING_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    long FEEDOUT_PING_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);

    void addChannelListener(@Nonnull String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener);

    void handshakeRegularSocket(@Nonnull String url, @Nullable WebSocketListener listener);

    boolean disconnectRegularSocket(@Nonnull String url, @Nullable WebSocketListener listener);

    boolean sendRegularMessage(String url, String msg);

    void removeChannelListener(@Nonnull String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener);

    void sendCometMessage(@Nonnull String url, @Nonnull String channelId, Object data, ClientSessionChannel.MessageListener listener);

    void subscribeCometChannel(@Nonnull String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener);

    void unsubscribeCometChannel(@Nonnull String url, @Nonnull String channelId, ClientSessionChannel.MessageListener listener);

    void connectComet(@Nonnull String url, ClientSessionChannel.MessageListener listener);

    void disconnectComet(@Nonnull String url, @Nullable ClientSessionChannel.MessageListener listener);

    IMessageHandler getMessageHandler();

    IClientContext getClientContext();
}
