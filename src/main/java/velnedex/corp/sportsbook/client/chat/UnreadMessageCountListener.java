package velnedex.corp.sportsbook.client.chat;

/**
 * Told by an UnreadMessageCounterObservation how a chat conversation that runs in the background
 * goes on.
 */
public interface UnreadMessageCountListener {

    /**
     * The observed conversation is running; it has the given number of agent messages the user
     * has not seen.
     */
    void willShowConversation(int unreadMessageCount);

    /**
     * The observed conversation has ended.
     */
    void willCloseConversation();

    void unreadMessageCountChanged(int count);
}
