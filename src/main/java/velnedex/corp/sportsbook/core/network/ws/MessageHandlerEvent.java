/*
 * Receives event push messages over CometD channels and sends each parsed Event to the callbacks
 * registered for the exact channel it came on. Callbacks are kept by event id, then by channel
 * name from MessageType.getChannelName. The first callback on a channel subscribes it while
 * connected, removing the last one unsubscribes it, and onConnected subscribes every channel that
 * still has callbacks. Each message is parsed on the periodic task executor. The type is refined
 * from the channel suffix, and the payload becomes a single Event: the first of "events", or for
 * next race the first event under the first category's first child's first child. Parse and
 * dispatch times are logged separately through TimeMeasurer.
 */
package velnedex.corp.sportsbook.core.network.ws;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser.ValueReader;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.EventCallback;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.IMessageHandlerInternal;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.MessageType;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.Operation;
import velnedex.corp.sportsbook.core.util.TimeMeasurer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static velnedex.corp.sportsbook.core.data.parser.common.JacksonParser.parseObject;

/**
 * Use this class to subscribe to receive push messages.
 */
final class MessageHandlerEvent implements IMessageHandlerInternal {
	/**
	 * Outer key is the event id as given to addCallback; inner key is the full channel name.
	 * Emptied inner maps and sets are never removed, so containsCallback and onConnected skip
	 * empty entries.
	 */
	private final Map<String, Map<String, Collection<EventCallback>>> mCallbacks;
	private final IWebSocketManager mWebSocketManager;
	private final JsonFactory mJsonFactory;
	private final AtomicBoolean isConnected;
	private final Logger mLogger = LoggerFactory.getLogger(getClass().getCanonicalName());

	MessageHandlerEvent(IWebSocketManager webSocketManager) {
		mCallbacks = new ConcurrentHashMap<>();
		mJsonFactory = new JsonFactory(new ObjectMapper());
		mWebSocketManager = webSocketManager;
		isConnected = new AtomicBoolean();
	}

	/**
	 * Subscribe to comet channel to receive push messages about event.
	 *
	 * @param callback    callback.
	 * @param messageType type of required message.
	 * @param eventId     event identifier.
	 * @param params      optional market group id and market id; an empty string is used for any
	 *                    that is not passed.
	 */
	synchronized void addCallback(EventCallback callback,
			MessageType messageType,
			String eventId,
			String... params) {
		mLogger.debug("addCallback() " + messageType + " " + eventId);
		Map<String, Collection<EventCallback>> callbackMap;
		// Example: params ("7") gives marketGroupId "7" and marketId ""; no params gives "" for
		// both. A third or later param is ignored.
		final String marketGroupId = params.length > 0 ? params[0] : "";
		final String marketId = params.length > 1 ? params[1] : "";

		// removeCallback builds the same key the same way. Dispatch looks callbacks up by the
		// channel string in the message, so this name must match that string exactly.
		final String channelName = messageType.getChannelName(eventId, marketGroupId, marketId);
		callbackMap = mCallbacks.get(eventId);
		if (callbackMap == null) {
			callbackMap = new ConcurrentHashMap<>();
			mCallbacks.put(eventId, callbackMap);
		}
		Collection<EventCallback> dataCallbacks = callbackMap.get(channelName);
		final boolean containsDataCallbacks = dataCallbacks != null;
		if (!containsDataCallbacks) {
			// Copy-on-write, so executor tasks can iterate a snapshot while callbacks are added or
			// removed.
			dataCallbacks = new CopyOnWriteArraySet<>();
		}
		final boolean added = dataCallbacks.add(callback);
		if (!containsDataCallbacks) {
			// The new set goes into the map only after the callback is in it, so the map never
			// gets a fresh empty set from this call.
			callbackMap.put(channelName, dataCallbacks);
		}

		// Subscribes only on the change from zero to one callback while connected. An empty set
		// left by removeCallback also counts, so adding to it subscribes again.
		if (added && dataCallbacks.size() == 1 && isConnected.get()) {
			mLogger.debug("Subcribing on add callback");
			mWebSocketManager.subscribeCometChannel(getUrl(), channelName, this);
		}
	}

	/**
	 * Unsubscribe from comet channel.
	 *
	 * @param callback    callback.
	 * @param messageType type of required message.
	 * @param eventId     event identifier.
	 * @param params      optional market group id and market id; an empty string is used for any
	 *                    that is not passed.
	 */
	synchronized void removeCallback(EventCallback callback,
			MessageType messageType,
			String eventId,
			String... params) {
		mLogger.debug("removeCallback() " + messageType + " " + eventId);
		final String marketGroupId = params.length > 0 ? params[0] : "";
		final String marketId = params.length > 1 ? params[1] : "";
		final String channelName = messageType.getChannelName(eventId, marketGroupId, marketId);
		final Map<String, Collection<EventCallback>> callbackMap = mCallbacks.get(eventId);
		// An unknown event or channel makes removal a no-op.
		if (callbackMap == null || callbackMap.isEmpty()) {
			return;
		}
		final Collection<EventCallback> dataCallbacks = callbackMap.get(channelName);
		if (dataCallbacks == null || dataCallbacks.isEmpty()) {
			return;
		}
		dataCallbacks.remove(callback);
		// The empty set stays in the map. While disconnected no unsubscribe is sent, and
		// onConnected skips empty sets.
		if (dataCallbacks.isEmpty() && isConnected.get()) {
			mLogger.debug("Unsubscribing on remove callback");
			mWebSocketManager.unsubscribeCometChannel(getUrl(), channelName, this);
		}
	}

	@Override
	public void onMessage(ClientSessionChannel channel, Message message) {
		// Runs on the periodic executor. Any exception, including a parse failure, is logged and
		// the message is dropped.
		mWebSocketManager.getClientContext().getPeriodicTasks().execute(() -> {
			try {
				parseSevMessage(message.getJSON());
			} catch (Exception e) {
				mLogger.error("onMessage()", e);
				e.printStackTrace();
			}
		});
	}

	@Override
	public String getUrl() {
		return mWebSocketManager.getClientContext().getCurrentEnvironment().getSettings().getGateway().webSocketUrl;
	}

	private void parseSevMessage(String json) throws IOException {
		final TimeMeasurer measurer = new TimeMeasurer();
		measurer.start();
		JsonParser jp = mJsonFactory.createParser(json);
		jp.setCodec(new ObjectMapper());

		jp.nextToken(); // START OBJECT
		EventMessage messageData = new EventMessage();


		parseObject(jp,
				new ValueReader("channel") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						messageData.channel = jp.getValueAsString();
					}
				},
				new ValueReader("data") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						parseObject(jp,
								new ValueReader("type") {
									@Override
									public void parseValue(JsonParser jp) throws IOException {
										messageData.type = MessageType.from(jp.getValueAsString());
									}
								},
								new ValueReader("operation") {
									@Override
									public void parseValue(JsonParser jp) throws IOException {
										messageData.operation = Operation.from(jp.getValueAsString());
									}
								},
								new ValueReader("data") {
									@Override
									public void parseValue(JsonParser jp) throws IOException {
										messageData.dataNode = jp.readValueAsTree();
									}
								}
						);
					}
				}
		);

		// MARKET and MARKETS are told apart by the channel alone: a channel ending in "markets"
		// gives MARKETS, and any other gives MARKET.
		if (messageData.type == MessageType.MARKET || messageData.type == MessageType.MARKETS) {
			messageData.type = messageData.channel.endsWith("markets") ? MessageType.MARKETS : MessageType.MARKET;
		}
		// An initial EVENT message on a channel ending in "fulldetails" is passed to callbacks as
		// FULL_DETAILS.
		if (messageData.type == MessageType.EVENT && messageData.operation == Operation.INITIAL && messageData.channel.endsWith("fulldetails")) {
			messageData.type = MessageType.FULL_DETAILS;
		}

		// Without a payload, event stays null: nothing is dispatched, but both timings are still
		// logged.
		if (messageData.dataNode != null) {
			final JsonParser dataJsonParser = messageData.dataNode.traverse();
			dataJsonParser.setCodec(new ObjectMapper());
			dataJsonParser.nextToken();

			// A next-race payload holds a category tree; every other type is read as an "events"
			// array.
			if (messageData.type == MessageType.NEXT_RACE) {
				parseNextRace(messageData, dataJsonParser);
			} else {
				parseEventData(messageData, dataJsonParser);
			}
		}

		measurer.stop("[MEASURE] Parse message " + messageData.type + " " + messageData.operation);

		// Restarted so the second measurement covers only callback dispatch.
		measurer.start();


		// Run callback
		if (messageData.event != null) {
			// Next-race callbacks must be registered with eventId "next_race" to be found; the
			// others are found by the parsed event's own id.
			final String eventId;
			if (messageData.type == MessageType.NEXT_RACE) {
				// Next race callbacks are registered under a fixed key.
				eventId = "next_race";
			} else {
				eventId = messageData.event.getId();
			}
			// The check first avoids a null map or set. Because entries are never removed from the
			// maps, the chained get below returns the set that was just checked.
			if (containsCallback(eventId, messageData.channel)) {
				for (EventCallback callback : mCallbacks.get(eventId).get(messageData.channel)) {
					callback.onEventMessageReceived(messageData.type, messageData.operation, messageData.event);
				}
			}
		}
		measurer.stop("[MEASURE] Handle message " + messageData.type + " " + messageData.operation);
	}

	private void parseEventData(EventMessage messageData, JsonParser jp) throws IOException {
		parseObject(jp, new ValueReader("events") {
			@Override
			public void parseValue(JsonParser jp) throws IOException {
				List<Event> events = new ArrayList<>();
				// Reads array elements until END_ARRAY, each parsed by Event.parse. Example: [A,
				// B] parses both, but only A is dispatched; an empty array dispatches nothing.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					events.add(parseEvent(jp));
				}
				// Set parsed event in the message.
				messageData.event = events.isEmpty() ? null : events.get(0);
			}
		});
	}

	private Event parseEvent(JsonParser jp) throws IOException {
		return Event.parse(mWebSocketManager.getClientContext(), jp);
	}

	/**
	 * Parse next race JSON data in to event object.
	 *
	 * @param parser the json content
	 */
	private void parseNextRace(EventMessage message, JsonParser parser) throws IOException {
		final List<Category> categories = new ArrayList<>();

		parseObject(parser,
				new ValueReader("categories") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							categories.add(Category.parse(mWebSocketManager.getClientContext(), jp));
						}
					}
				}
		);

		// Walks categories[0] → children[0] → children[0] → events[0]. An empty list at any level
		// makes event null, so nothing is dispatched.
		final Category subCategory = categories.isEmpty() || categories.get(0).getChildren().isEmpty() ? null : categories.get(0).getChildren().get(0);
		final Category nextRaceEventCategory = subCategory == null || subCategory.getChildren().isEmpty() ? null : subCategory.getChildren().get(0);
		message.event = nextRaceEventCategory == null || nextRaceEventCategory.getEvents().isEmpty() ? null : nextRaceEventCategory.getEvents().get(0);
	}

	private boolean containsCallback(String eventId, String channelName) {
		final Map<String, Collection<EventCallback>> map = mCallbacks.get(eventId);
		if (map == null || map.isEmpty()) {
			return false;
		}
		// Check by channel name.
		final Collection<EventCallback> dataCallbacks = map.get(channelName);

		// True only when the event has a map and that map holds a non-empty set for the channel.
		return dataCallbacks != null && !dataCallbacks.isEmpty();
	}

	@Override
	public synchronized void onConnected(String url) {
		isConnected.set(true);
		mLogger.debug("Started subscribing after connection");
		for (Map.Entry<String, Map<String, Collection<EventCallback>>> dataCallbackMap : mCallbacks.entrySet()) {
			final Map<String, Collection<EventCallback>> callbacks = dataCallbackMap.getValue();
			if (callbacks == null || callbacks.isEmpty()) {
				continue;
			}
			for (Map.Entry<String, Collection<EventCallback>> dataCallbacks : callbacks.entrySet()) {
				final Collection<EventCallback> value = dataCallbacks.getValue();
				if (value == null || value.isEmpty()) {
					continue;
				}
				mLogger.debug("Subscribe " + dataCallbacks.getKey());
				mWebSocketManager.subscribeCometChannel(getUrl(), dataCallbacks.getKey(), this);
			}
		}
		mLogger.debug("Finished subscribing after connection");
	}

	@Override
	public synchronized void onDisconnected(String url) {
		isConnected.set(false);
	}

	@Override
	public String getChannelPrefix() {
		return "/push/event/v1/";
	}

	/**
	 * Holder for one message. type may be rewritten after parsing; event stays null unless a
	 * payload yields one.
	 */
	private static class EventMessage {
		MessageType type;
		Operation operation;
		String channel;
		TreeNode dataNode;
		Event event;
	}
}
