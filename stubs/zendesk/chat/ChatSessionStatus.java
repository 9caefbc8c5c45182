package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ChatSessionStatus (zendesk.chat, not served here).
 */
public enum ChatSessionStatus {
    STARTED, ENDED
}
