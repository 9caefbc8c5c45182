package velnedex.corp.sportsbook.client.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import zendesk.chat.Chat;
import zendesk.chat.ChatLog;
import zendesk.chat.ChatParticipant;
import zendesk.chat.ChatSessionStatus;
import zendesk.chat.ChatState;
import zendesk.chat.ObservationScope;
import zendesk.chat.Providers;

/**
 * Watches a chat that goes on while the chat screen is closed and counts the agent messages that
 * came after the last one the user saw. It tells its listener when the conversation is running,
 * when the count changes and when the conversation ends. Once cancelled it reports nothing more.
 */
public class UnreadMessageCounterObservation {

    @Nonnull
    private final UnreadMessageCountListener mListener;
    @Nullable
    private final String mLastMessageId;
    private final ObservationScope mObservationScope = new ObservationScope();
    private boolean mIsCancelled;
    private boolean mIsConversationShown;
    private int mUnreadMessageCount;

    /**
     * @param lastMessageId id of the last agent message the user saw; null or empty counts every
     *                      agent message as unread
     */
    public UnreadMessageCounterObservation(@Nonnull UnreadMessageCountListener listener, @Nullable String lastMessageId) {
        mListener = listener;
        mLastMessageId = lastMessageId;
        final Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            providers.chatProvider().observeChatState(mObservationScope, this::onChatStateChanged);
        }
    }

    @Nullable
    public String getLastMessageId() {
        return mLastMessageId;
    }

    void onChatStateChanged(@Nullable ChatState chatState) {
        if (mIsCancelled || chatState == null) {
            return;
        }
        if (chatState.getChatSessionStatus() == ChatSessionStatus.STARTED) {
            final int count = countUnreadMessages(chatState.getChatLogs(), mLastMessageId);
            if (!mIsConversationShown) {
                mIsConversationShown = true;
                mUnreadMessageCount = count;
                mListener.willShowConversation(count);
            } else if (count != mUnreadMessageCount) {
                mUnreadMessageCount = count;
                mListener.unreadMessageCountChanged(count);
            }
        } else if (mIsConversationShown) {
            mIsConversationShown = false;
            mListener.willCloseConversation();
        }
    }

    /**
     * Counts the agent messages after the one with the given id; all of them when that message
     * is not in the log.
     */
    static int countUnreadMessages(@Nullable List<ChatLog> chatLogs, @Nullable String lastMessageId) {
        if (chatLogs == null) {
            return 0;
        }
        int count = 0;
        for (ChatLog log : chatLogs) {
            if (log.getChatParticipant() != ChatParticipant.AGENT) {
                continue;
            }
            if (lastMessageId != null && lastMessageId.equals(log.getId())) {
                // everything up to here has been seen
                count = 0;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Ends the chat itself and stops observing it.
     */
    public void endChat() {
        ZChat.INSTANCE.endChat();
        final boolean wasShown = mIsConversationShown;
        cancel();
        if (wasShown) {
            mListener.willCloseConversation();
        }
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public void cancel() {
        mIsCancelled = true;
        mIsConversationShown = false;
        mObservationScope.cancel();
    }
}
