/*
 * Lets callers register an event callback for a set of message types on one URL and optional ids,
 * and remove it again.
 */
package velnedex.corp.sportsbook.core.network.ws;

import java.util.Set;

import org.cometd.bayeux.client.ClientSessionChannel;

interface IMessageHandlerEvent extends ClientSessionChannel.MessageListener {

    void addEventCallback(IMessageHandler.EventCallback callback, Set<IMessageHandler.MessageType> messageTypes, final String url, final String... ids);

    @SuppressWarnings("SameParameterValue")
    void removeEventCallback(IMessageHandler.EventCallback callback, Set<IMessageHandler.MessageType> messageTypes, final String url, final String... ids);
}
