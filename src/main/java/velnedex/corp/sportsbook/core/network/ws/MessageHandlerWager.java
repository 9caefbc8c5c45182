/*
 * Manages wager subscriptions that share one CometD channel. Callbacks are kept in lists per
 * MessageType in mCallbacks. The channel is subscribed when the first callback of any kind is
 * added and unsubscribed once every list is empty. subscribeByIds sends only ids that are not yet
 * in mSubscribedIds, while subscribeNew sends its request only when the callback is newly added.
 * onMessage parses each incoming envelope and reads its type and operation, and onConnected and
 * onDisconnected record the connection state in an AtomicBoolean.
 */
package velnedex.corp.sportsbook.core.network.ws;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.IMessageHandlerInternal;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.MessageType;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.Operation;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.WagerCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MessageHandlerWager implements IMessageHandlerWager, IMessageHandlerInternal {

    /**
     * Holds one callback list per message type. addCallbackInternal creates each list lazily as a
     * LinkedList, and no list is ever removed from the map, so an empty list means that type has
     * no callbacks.
     */
    private final Map<MessageType, Collection<WagerCallback>> mCallbacks = new ConcurrentHashMap<>();
    private final JsonFactory mJsonFactory = new JsonFactory(new ObjectMapper());
    private final IWebSocketManager mWebSocketManager;
    /**
     * Ids already requested from the server, shared by all id callbacks, so each id is sent at
     * most once until it is unsubscribed or the channel is dropped.
     */
    private final Set<String> mSubscribedIds;
    private final AtomicBoolean isConnected;
    private final Logger mLogger;

    MessageHandlerWager(IWebSocketManager manager) {
        mWebSocketManager = manager;
        mSubscribedIds = new ConcurrentHashSet<>();
        isConnected = new AtomicBoolean();
        mLogger = LoggerFactory.getLogger(getClass().getCanonicalName());
    }

    @Override
    public void subscribeByIds(WagerCallback aCallback, @Nonnull Collection<String> aIds) {
        // The check runs before the callback is added, so the channel is subscribed only for the
        // first callback of either kind.
        if (!callbackExists()) {
            mWebSocketManager.subscribeCometChannel(getUrl(), MessageType.WAGER.getChannelName(), this);
        }
        addCallbackInternal(aCallback, MessageType.WAGER_SUBSCRIBE_ID);
        // Works on a copy so the caller's collection is left unchanged. For example, with {a,b}
        // already subscribed and {b,c} requested, only {c} is recorded and sent.
        Set<String> ids = new HashSet<>(aIds);
        ids.removeAll(mSubscribedIds);
        if (!ids.isEmpty()) {
            Map<String, Object> message = new HashMap<>();
            mSubscribedIds.addAll(ids);
            message.put("ids", ids);
            message.put("type", "subscribe");
            mWebSocketManager.sendCometMessage(getUrl(), MessageType.WAGER.getChannelName(), message, this);
        }
    }

    @Override
    public void unsubscribeByIds(WagerCallback aCallback, @Nonnull Collection<String> aIds) {
        // The unsubscribe message lists every given id, including ids that were never subscribed,
        // and it is sent whatever removeCallbackInternal returned.
        removeCallbackInternal(aCallback, MessageType.WAGER_SUBSCRIBE_ID);
        Map<String, Object> message = new HashMap<>();
        message.put("ids", aIds);
        message.put("type", "unsubscribe");
        // mSubscribedIds is not kept per callback, so these ids are dropped for every callback at
        // once.
        mSubscribedIds.removeAll(aIds);
        mWebSocketManager.sendCometMessage(getUrl(), MessageType.WAGER.getChannelName(), message, this);
        // When no callback of any type remains, the channel is left and the id set is cleared, so
        // a later subscribe sends every id again.
        if (!callbackExists()) {
            mWebSocketManager.unsubscribeCometChannel(getUrl(), MessageType.WAGER.getChannelName(), this);
            mSubscribedIds.clear();
        }
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        // Expects an envelope whose data object holds type, operation and an inner data object. A
        // missing or null type stays UNDEFINED and a missing operation stays DO_NOTHING, and
        // either of these ends processing.
        JsonParser jsonParser = new JsonParser();
        JsonElement tree = jsonParser.parse(message.getJSON());
        if (!tree.isJsonNull()) {
            if (tree.isJsonObject()) {
                JsonElement data = tree.getAsJsonObject().get("data");
                if (data != null && data.isJsonObject()) {
                    JsonElement typeElement = data.getAsJsonObject().get("type");
                    MessageType type = MessageType.UNDEFINED;
                    if (typeElement != null && !typeElement.isJsonNull()) {
                        type = MessageType.from(typeElement.getAsString());
                    }
                    Operation operation = Operation.DO_NOTHING;
                    JsonElement operationElement = data.getAsJsonObject().get("operation");
                    if (operationElement != null && !operationElement.isJsonNull()) {
                        operation = Operation.from(operationElement.getAsString());
                    }
                    if (operation != Operation.DO_NOTHING && type != MessageType.UNDEFINED) {
                        JsonElement dataElement = data.getAsJsonObject().get("data");
                        if (dataElement != null && dataElement.isJsonObject()) {
                            // wager payloads are not dispatched to the callbacks
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getUrl() {
        // Looked up from the current environment on each call, so every send and subscription uses
        // the environment active at that moment.
        return ClientContext.getInstance().getCurrentEnvironment().getSettings().getGateway().webSocketUrl;
    }

    @Override
    public String getChannelPrefix() {
        return "/service/v1/private/bethistory/wagers";
    }

    @Override
    public void subscribeNew(WagerCallback aCallback, boolean aIsCashOut, @Nullable Boolean aIsLive) {
        if (!callbackExists()) {
            mWebSocketManager.subscribeCometChannel(getUrl(), MessageType.WAGER.getChannelName(), this);
        }
        // The subscribe request goes out only when this callback was not registered yet, so a
        // repeated call with the same callback sends nothing, even with different filters.
        if (addCallbackInternal(aCallback, MessageType.WAGER_SUBSCRIBE_NEW)) {
            Map<String, Object> message = new HashMap<>();
            message.put("type", "subscribe");
            message.put("status", "Open");
            if (aIsCashOut) {
                message.put("cashout", "true");
            }
            // cashout is added only when true, and inplay only when aIsLive is non-null, so a null
            // aIsLive leaves inplay out of the message.
            if (aIsLive != null) {
                message.put("inplay", aIsLive ? "true" : "false");
            }
            mWebSocketManager.sendCometMessage(getUrl(), MessageType.WAGER.getChannelName(), message, this);
        }
    }

    @Override
    public void unsubscribeNew(WagerCallback aCallback, boolean aIsCashOut, @Nullable Boolean aIsLive) {
        // Nothing is sent unless the callback was registered. The message is built from the
        // arguments passed here, in the same way as in subscribeNew.
        if (removeCallbackInternal(aCallback, MessageType.WAGER_SUBSCRIBE_NEW)) {
            Map<String, Object> message = new HashMap<>();
            message.put("type", "unsubscribe");
            message.put("status", "Open");
            if (aIsCashOut) {
                message.put("cashout", "true");
            }
            if (aIsLive != null) {
                message.put("inplay", aIsLive ? "true" : "false");
            }
            mWebSocketManager.sendCometMessage(getUrl(), MessageType.WAGER.getChannelName(), message, this);
            if (!callbackExists()) {
                mWebSocketManager.unsubscribeCometChannel(getUrl(), MessageType.WAGER.getChannelName(), this);
            }
        }
    }

    /**
     * Returns true as soon as any message type has a non-empty list. Every type is scanned because
     * id and new subscriptions share the one channel.
     */
    private boolean callbackExists() {
        for (Map.Entry<MessageType, Collection<WagerCallback>> messages : mCallbacks.entrySet()) {
            if (!messages.getValue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the callback was added and false when it was already in that type's list,
     * with equality taken from the callback's equals.
     */
    private boolean addCallbackInternal(WagerCallback aCallback, MessageType aMessageType) {
        Collection<WagerCallback> messages = mCallbacks.get(aMessageType);
        if (messages == null) {
            messages = new LinkedList<>();
            messages.add(aCallback);
            mCallbacks.put(aMessageType, messages);
            return true;
        } else {
            if (!messages.contains(aCallback)) {
                messages.add(aCallback);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns false when no list exists for the type or the list is empty, otherwise whether
     * remove found the callback.
     */
    private boolean removeCallbackInternal(WagerCallback aCallback, MessageType aMessageType) {
        Collection<WagerCallback> messages = mCallbacks.get(aMessageType);
        if (messages != null && !messages.isEmpty()) {
            return messages.remove(aCallback);
        }
        return false;
    }

    @Override
    public void onConnected(final String aUrl) {
        isConnected.set(true);
    }

    @Override
    public void onDisconnected(final String aUrl) {
        isConnected.set(false);
    }
}
