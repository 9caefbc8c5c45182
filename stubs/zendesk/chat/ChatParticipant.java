package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ChatParticipant (zendesk.chat, not served here): who wrote
 * a chat log entry.
 */
public enum ChatParticipant {
    VISITOR, AGENT, SYSTEM
}
