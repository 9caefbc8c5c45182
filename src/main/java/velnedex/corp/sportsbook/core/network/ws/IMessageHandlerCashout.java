/*
 * Registers and removes listeners for cashout push responses.
 */
package velnedex.corp.sportsbook.core.network.ws;

interface IMessageHandlerCashout {

    @SuppressWarnings("UnusedReturnValue")
    void addCallback(IMessageHandler.CashoutCallback callback);

    void removeCallback(IMessageHandler.CashoutCallback callback);
}
