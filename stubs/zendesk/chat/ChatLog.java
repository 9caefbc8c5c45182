package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ChatLog (zendesk.chat, not served here): one message of a
 * chat.
 */
public class ChatLog {

    private final String mId;
    private final ChatParticipant mChatParticipant;
    private final String mDisplayName;
    private final String mMessage;
    private final long mCreatedTimestamp;

    ChatLog(String id, ChatParticipant chatParticipant, String displayName, String message, long createdTimestamp) {
        mId = id;
        mChatParticipant = chatParticipant;
        mDisplayName = displayName;
        mMessage = message;
        mCreatedTimestamp = createdTimestamp;
    }

    public String getId() {
        return mId;
    }

    public ChatParticipant getChatParticipant() {
        return mChatParticipant;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }
}
