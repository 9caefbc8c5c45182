package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ConnectionStatus (zendesk.chat, not served here).
 */
public enum ConnectionStatus {
    CONNECTING, CONNECTED, DISCONNECTED
}
