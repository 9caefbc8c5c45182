package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ConnectionProvider (zendesk.chat, not served here). There is
 * no chat server: connect() opens the local chat session at once.
 */
public class ConnectionProvider {

    private final Observations<ConnectionStatus> mStatus = new Observations<>(ConnectionStatus.DISCONNECTED);

    public void connect() {
        if (mStatus.get() != ConnectionStatus.CONNECTED) {
            mStatus.set(ConnectionStatus.CONNECTING);
            mStatus.set(ConnectionStatus.CONNECTED);
        }
    }

    public void disconnect() {
        if (mStatus.get() != ConnectionStatus.DISCONNECTED) {
            mStatus.set(ConnectionStatus.DISCONNECTED);
        }
    }

    public ConnectionStatus getConnectionStatus() {
        return mStatus.get();
    }

    public void observeConnectionStatus(ObservationScope scope, Observer<ConnectionStatus> observer) {
        mStatus.observe(scope, observer);
    }
}
