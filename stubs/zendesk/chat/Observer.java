package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's Observer (zendesk.chat, not served here).
 */
public interface Observer<T> {
    void update(T value);
}
