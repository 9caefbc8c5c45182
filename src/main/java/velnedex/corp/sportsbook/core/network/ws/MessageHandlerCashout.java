/*
 * Receives cash-out push messages over one fixed CometD channel and passes each parsed update to
 * every registered callback. Callbacks are added and removed under the object's lock. Adding the
 * first callback while connected subscribes the channel, and removing the last one while connected
 * unsubscribes it; onConnected subscribes again if any callbacks exist. Each message is parsed on
 * the client context's periodic task executor, and only a CASHOUT/UPDATE message that carries
 * inner data becomes a CashOutPushResponse. The atomic connection flag, set by onConnected and
 * onDisconnected, decides whether addCallback and removeCallback touch the subscription.
 */
package velnedex.corp.sportsbook.core.network.ws;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser.ValueReader;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutPushResponse;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutPushResponse.CashOutStatus;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.CashoutCallback;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.IMessageHandlerInternal;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.MessageType;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler.Operation;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static velnedex.corp.sportsbook.core.data.parser.common.JacksonParser.parseObject;

/**
 * Use this class to subscribe to receive push messages.
 */
public class MessageHandlerCashout implements IMessageHandlerInternal, IMessageHandlerCashout {
	private final Logger mLogger = LoggerFactory.getLogger(getClass().getCanonicalName());
	private final IWebSocketManager mWebSocketManager;
	/**
	 * Null until the first addCallback creates it, and never set back to null. onMessage reads it
	 * on the executor without the lock, so it is a concurrent set.
	 */
	@Nullable
	private Set<CashoutCallback> mCallbacks;
	private final JsonFactory mJsonFactory;
	/**
	 * When false, addCallback and removeCallback leave the subscription alone; onConnected then
	 * subscribes if any callbacks exist.
	 */
	private final AtomicBoolean isConnected;


	public MessageHandlerCashout(IWebSocketManager webSocketManager) {
		mWebSocketManager = webSocketManager;
		mJsonFactory = new JsonFactory(new ObjectMapper());
		isConnected = new AtomicBoolean();
	}

	@Override
	public String getUrl() {
		return mWebSocketManager.getClientContext().getCurrentEnvironment().getSettings().getGateway().webSocketUrl;
	}

	@Override
	public void onConnected(String url) {
		isConnected.set(true);
		// With no callbacks there is nothing to deliver to, so the channel stays unsubscribed
		// until addCallback adds the first one.
		if (CollectionUtils.nullOrEmpty(mCallbacks))
			return;

		mLogger.debug("Started subscribing after connection");
		mWebSocketManager.subscribeCometChannel(getUrl(), getChannelPrefix(), this);
		mLogger.debug("Finished subscribing after connection");
	}

	@Override
	public void onDisconnected(String url) {
		isConnected.set(false);
	}

	@Override
	public void onMessage(ClientSessionChannel channel, Message message) {
		// Parsing and dispatch run as a task on the periodic executor, not on the calling thread.
		// Any exception is logged there and that message is dropped.
		mWebSocketManager.getClientContext().getPeriodicTasks().execute(() -> {
			try {
				mLogger.debug("on cashout data received", message);
				CashOutMessage cashOutMessage = parseCashoutMessage(message.getJSON());
				// Null means the message was not a cash-out update, or no callback was ever added.
				if (cashOutMessage == null || mCallbacks == null) {
					return;
				}
				for (CashoutCallback cashoutCallback : mCallbacks) {
					cashoutCallback.onCashoutMessageReceived(cashOutMessage.type, cashOutMessage.operation, cashOutMessage.cashOutInformation);
				}
			} catch (Exception e) {
				mLogger.error("onMessage()", e);
				e.printStackTrace();
			}
		});
	}

	@Nullable
	private CashOutMessage parseCashoutMessage(String json) throws IOException {
		JsonParser jp = mJsonFactory.createParser(json);
		jp.setCodec(new ObjectMapper());

		// Puts the parser on the envelope's opening token before parseObject reads its fields.
		jp.nextToken(); // START OBJECT
		CashOutMessage messageData = new CashOutMessage();

		// Expected envelope: {"channel":..,"data":{"type":..,"operation":..,"data":{..}}}. The
		// inner payload is buffered as a tree, so it is only parsed once type and operation are
		// known, whatever order the fields arrive in.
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

		// Only a type mapping to CASHOUT together with an operation mapping to UPDATE and a
		// present payload is parsed; for example, an UPDATE of any other type returns null and
		// reaches no callback.
		if (messageData.type == MessageType.CASHOUT && messageData.operation == Operation.UPDATE && messageData.dataNode != null) {
			// traverse gives a fresh parser over the buffered tree, which needs its own codec and
			// first token just like the outer parser.
			final JsonParser dataJsonParser = messageData.dataNode.traverse();
			dataJsonParser.setCodec(new ObjectMapper());
			dataJsonParser.nextToken();
			parseData(messageData, dataJsonParser);

			return messageData;
		} else {
			return null;
		}
	}

	/**
	 * Parse JSON data in to cash out object.
	 *
	 * @param parser the json content
	 */
	private void parseData(CashOutMessage message, JsonParser parser) throws IOException {
		// Fields absent from the payload keep CashOutPushResponse's defaults. Non-boolean values
		// for the two flags become false. getDecimalValue throws on a non-numeric fullReturn, and
		// onMessage then drops the whole message.
		final CashOutPushResponse cashOutPushResponse = new CashOutPushResponse();

		parseObject(parser,
				new ValueReader("betId") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						cashOutPushResponse.betId = jp.getValueAsString();
					}
				},
				new ValueReader("betslipId") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						cashOutPushResponse.betslipId = jp.getValueAsString();
					}
				},
				new ValueReader("cashOutEnabled") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						cashOutPushResponse.cashOutEnabled = jp.getValueAsBoolean(false);
					}
				},
				new ValueReader("partialCashOutEnabled") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						cashOutPushResponse.partialCashOutEnabled = jp.getValueAsBoolean(false);
					}
				},

				new ValueReader("fullReturn") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						cashOutPushResponse.fullReturn = jp.getDecimalValue();
					}
				},
				new ValueReader("cashOutStatus") {
					@Override
					public void parseValue(JsonParser jp) throws IOException {
						cashOutPushResponse.cashOutStatus = CashOutStatus.parseValue(jp.getValueAsString());
					}
				}
		);
		// Assigned only after every field is read, so a parse failure leaves cashOutInformation
		// unset.
		message.cashOutInformation = cashOutPushResponse;
	}

	@Override
	public synchronized void addCallback(CashoutCallback callback) {
		mLogger.debug("addCallback() " + callback.toString());
		if (mCallbacks == null) {
			mCallbacks = new ConcurrentHashSet<>();
		}
		final boolean added = mCallbacks.add(callback);
		if (added && mCallbacks.size() == 1 && isConnected.get()) {
			mLogger.debug("Subcribing on add callback");
			mWebSocketManager.subscribeCometChannel(getUrl(), getChannelPrefix(), this);
		}
	}

	@Override
	public synchronized void removeCallback(CashoutCallback cashoutCallback) {
		mLogger.debug("removeCallback() " + cashoutCallback.toString());
		if (CollectionUtils.nullOrEmpty(mCallbacks)) {
			return;
		}
		mCallbacks.remove(cashoutCallback);
		if (mCallbacks.isEmpty() && isConnected.get()) {
			mLogger.debug("Unsubscribing on remove callback");
			mWebSocketManager.unsubscribeCometChannel(getUrl(), getChannelPrefix(), this);
		}
	}

	@Override
	public String getChannelPrefix() {
		// The one channel used for every cash-out callback, in subscribe, unsubscribe and
		// onConnected alike.
		return "/service/push/v1/cashout";
	}

	/**
	 * Holder filled during parsing. dataNode keeps the raw payload until the type and operation
	 * checks pass.
	 */
	public class CashOutMessage {
		String channel;
		public CashOutPushResponse cashOutInformation;
		MessageType type;
		Operation operation;
		TreeNode dataNode;
	}
}
