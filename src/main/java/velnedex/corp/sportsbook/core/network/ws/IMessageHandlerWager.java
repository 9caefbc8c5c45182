/*
 * Subscribes and unsubscribes wager callbacks either for a given collection of wager ids or for
 * new wagers, the latter passing two extra flags through to the implementation.
 */
package velnedex.corp.sportsbook.core.network.ws;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cometd.bayeux.client.ClientSessionChannel;

interface IMessageHandlerWager extends ClientSessionChannel.MessageListener {

    void subscribeByIds(IMessageHandler.WagerCallback callback, @Nonnull Collection<String> wagerIds);

    void subscribeNew(IMessageHandler.WagerCallback callback, boolean subscribeAppIfFailed, @Nullable Boolean sportsBook);

    void unsubscribeByIds(IMessageHandler.WagerCallback callback, @Nonnull Collection<String> wagerIds);

    void unsubscribeNew(IMessageHandler.WagerCallback callback, boolean unsubscribeApp, @Nullable Boolean sportsBook);
}
