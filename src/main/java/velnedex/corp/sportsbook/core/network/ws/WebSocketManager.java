/*
 * Provides one shared entry point for two kinds of socket connection: plain websocket calls are
 * forwarded to a RegularWsManager and CometD calls (handshake, channel subscription, channel
 * listeners, publishing) to a CometWsManager, both created once with the facade. Callers get the
 * facade through getInstance and address each connection by its URL. Outgoing CometD messages are
 * handed to a task executor instead of being sent directly, and the message handler and client
 * context are exposed for the collaborators.
 */
package velnedex.corp.sportsbook.core.network.ws;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cometd.bayeux.client.ClientSessionChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketManager implements IWebSocketManager {

    /**
     * Created lazily by the first getInstance call and never cleared here, so every caller shares
     * one pair of socket managers.
     */
    private static IWebSocketManager instance;

    private Logger mLogger = LoggerFactory.getLogger(getClass());

    private final IClientContext mContext;
    private final RegularWsManager mWsManager;
    /**
     * The CometD manager is given this facade, so it can reach the context and other facade
     * methods.
     */
    private final CometWsManager mCometDManager;

    private WebSocketManager(IClientContext context) {
        mContext = context;
        mWsManager = new RegularWsManager();
        mCometDManager = new CometWsManager(this);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; the context
     * passed on later calls is ignored and the first one is kept.
     */
    public synchronized static IWebSocketManager getInstance(IClientContext context) {
        if (instance == null) {
            instance = new WebSocketManager(context);
        }
        return instance;
    }

    @Override
    public void handshakeRegularSocket(@Nonnull String ws_url, @Nullable WebSocketListener listener) {
        mWsManager.handshake(ws_url, listener);
    }

    @Override
    public boolean disconnectRegularSocket(@Nonnull String ws_url, @Nullable WebSocketListener listener) {
        // Unlike the CometD disconnect, the plain socket disconnect reports a boolean result from
        // the underlying manager.
        return mWsManager.disconnect(ws_url, listener);
    }

    @Override
    public boolean sendRegularMessage(String ws_url, String msg) {
        return mWsManager.sendMessage(ws_url, msg);
    }

    @Override
    public void connectComet(@Nonnull String ws_url, ClientSessionChannel.MessageListener subscribeListener) {
        mCometDManager.handshake(ws_url, subscribeListener);
    }

    @Override
    public void disconnectComet(@Nonnull String ws_url, @Nullable ClientSessionChannel.MessageListener channelListener) {
        mCometDManager.disconnect(ws_url, channelListener);
    }

    @Override
    public void subscribeCometChannel(@Nonnull String ws_url, @Nonnull String channelName, ClientSessionChannel.MessageListener channelListener) {
        mLogger.debug("subscribeCometChannel " + ws_url+ " channel: "+channelName);
        mCometDManager.subscribeChannel(ws_url, channelName, channelListener);
    }

    @Override
    public void unsubscribeCometChannel(@Nonnull String ws_url, @Nonnull String channelName, ClientSessionChannel.MessageListener channelListener) {
        mLogger.debug("unsubscribeCometChannel " + ws_url+ " channel: "+channelName);
        mCometDManager.unsubscribeChannel(ws_url, channelName, channelListener);
    }

    @Override
    public void addChannelListener(@Nonnull String ws_url, @Nonnull String channelName, ClientSessionChannel.MessageListener channelListener) {
        mCometDManager.addChannelListener(ws_url, channelName, channelListener);
    }

    @Override
    public void removeChannelListener(@Nonnull String ws_url, @Nonnull String channelName, ClientSessionChannel.MessageListener channelListener) {
        mCometDManager.removeChannelListener(ws_url, channelName, channelListener);
    }

    @Override
    public void sendCometMessage(@Nonnull String ws_url, @Nonnull String channelName, Object msg, ClientSessionChannel.MessageListener msgListener) {
        // The send is passed to the periodic-tasks executor of the global ClientContext instance,
        // not one taken from mContext, and runs wherever that executor runs its tasks; msgListener
        // is forwarded unchanged.
        ClientContext.getInstance().getPeriodicTasks().execute(() -> {
            mCometDManager.sendMessage(ws_url, channelName, msg, msgListener);
        });

    }

    @Override
    public IMessageHandler getMessageHandler() {
        // The handler is owned by the CometD manager, so it belongs to the CometD side and not to
        // the plain sockets.
        return mCometDManager.getSevMessageHandler();
    }

    @Override
    public IClientContext getClientContext() {
        return mContext;
    }
}
