/*
 * Composite that owns one sub-handler per channel prefix, for events, wagers and cashout, and
 * forwards each call to the matching one. Incoming messages are routed by channel id prefix,
 * connection changes by the sub-handler's URL, and typed API calls by casting the fixed map entry.
 * The map is filled once in the constructor and only read afterwards.
 */
package velnedex.corp.sportsbook.core.network.ws;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

final class MessageHandler implements IMessageHandler {

    /**
     * Keyed by channel prefix; the casts below rely on each key holding its specific handler type.
     */
    private final Map<String, IMessageHandlerInternal> mHandlers = new HashMap<>();

    MessageHandler(IWebSocketManager manager) {
        mHandlers.put(CHANNEL_PREFIX_EVENT, new MessageHandlerEvent(manager));
        mHandlers.put(CHANNEL_PREFIX_WAGERS, new MessageHandlerWager(manager));
        mHandlers.put(CHANNEL_PREFIX_CASHOUT, new MessageHandlerCashout(manager));
    }

    @Override
    public synchronized void addEventCallback(EventCallback callback, Set<MessageType> messageType, final String url, final String... ids) {
        IMessageHandlerInternal handler = mHandlers.get(CHANNEL_PREFIX_EVENT);
        for (MessageType type : messageType) {
            ((MessageHandlerEvent) handler).addCallback(callback, type, url, ids);
        }
    }

    @Override
    public synchronized void removeEventCallback(EventCallback callback, Set<MessageType> messageType, final String url, final String... ids) {
        IMessageHandlerInternal handler = mHandlers.get(CHANNEL_PREFIX_EVENT);
        for (MessageType type : messageType) {
            ((MessageHandlerEvent) handler).removeCallback(callback, type, url, ids);
        }
    }

    @Override
    public void subscribeByIds(WagerCallback callback, @Nonnull Collection<String> wagerIds) {
        ((MessageHandlerWager) mHandlers.get(CHANNEL_PREFIX_WAGERS)).subscribeByIds(callback, wagerIds);
    }

    @Override
    public void unsubscribeByIds(WagerCallback callback, @Nonnull Collection<String> wagerIds) {
        ((MessageHandlerWager) mHandlers.get(CHANNEL_PREFIX_WAGERS)).unsubscribeByIds(callback, wagerIds);
    }

    @Override
    public void subscribeNew(WagerCallback callback, boolean subscribeAppIfFailed, @Nullable Boolean sportsBook) {
        ((MessageHandlerWager) mHandlers.get(CHANNEL_PREFIX_WAGERS)).subscribeNew(callback, subscribeAppIfFailed, sportsBook);
    }

    @Override
    public void unsubscribeNew(WagerCallback callback, boolean unsubscribeApp, @Nullable Boolean sportsBook) {
        ((MessageHandlerWager) mHandlers.get(CHANNEL_PREFIX_WAGERS)).unsubscribeNew(callback, unsubscribeApp, sportsBook);
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        // No key is a prefix of another, so at most one sub-handler gets a message; channels under
        // CHANNEL_PREFIX_WAGER match no key and reach none.
        for (IMessageHandlerInternal handler : mHandlers.values()) {
            if (channel.getId().startsWith(handler.getChannelPrefix())) {
                handler.onMessage(channel, message);
            }
        }
    }

    @Override
    public synchronized void onConnected(String url) {
        for (IMessageHandlerInternal handler : mHandlers.values()) {
            if (url.equals(handler.getUrl())) {
                handler.onConnected(url);
            }
        }
    }

    @Override
    public synchronized void onDisconnected(String url) {
        for (IMessageHandlerInternal handler : mHandlers.values()) {
            if (url.equals(handler.getUrl())) {
                handler.onDisconnected(url);
            }
        }
    }

    /**
     * Forwards to the cashout sub-handler.
     */
    @Override
    public void addCallback(CashoutCallback callback) {
        ((MessageHandlerCashout) mHandlers.get(CHANNEL_PREFIX_CASHOUT)).addCallback(callback);
    }

    @Override
    public void removeCallback(CashoutCallback callback) {
        ((MessageHandlerCashout) mHandlers.get(CHANNEL_PREFIX_CASHOUT)).removeCallback(callback);
    }
}
