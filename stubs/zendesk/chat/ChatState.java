package zendesk.chat;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Zendesk chat SDK's ChatState (zendesk.chat, not served here): a snapshot of the
 * current chat.
 */
public class ChatState {

    private final String mChatId;
    private final ChatSessionStatus mChatSessionStatus;
    private final List<ChatLog> mChatLogs;

    ChatState(String chatId, ChatSessionStatus chatSessionStatus, List<ChatLog> chatLogs) {
        mChatId = chatId;
        mChatSessionStatus = chatSessionStatus;
        mChatLogs = Collections.unmodifiableList(chatLogs);
    }

    public String getChatId() {
        return mChatId;
    }

    public ChatSessionStatus getChatSessionStatus() {
        return mChatSessionStatus;
    }

    public List<ChatLog> getChatLogs() {
        return mChatLogs;
    }
}
