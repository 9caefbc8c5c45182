package zendesk.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Zendesk chat SDK's ChatProvider (zendesk.chat, not served here). No agent is
 * behind it: the visitor's first message starts a chat, each message is added to the chat's log
 * under the visitor's name, and endChat ends it. getChatState is null before the first chat.
 */
public class ChatProvider {

    private final ProfileProvider mProfileProvider;
    private final Observations<ChatState> mChatState = new Observations<>(null);

    ChatProvider(ProfileProvider profileProvider) {
        mProfileProvider = profileProvider;
    }

    public ChatState getChatState() {
        return mChatState.get();
    }

    public void observeChatState(ObservationScope scope, Observer<ChatState> observer) {
        mChatState.observe(scope, observer);
    }

    public synchronized ChatLog sendMessage(String message) {
        ChatState state = mChatState.get();
        String chatId;
        List<ChatLog> logs = new ArrayList<>();
        if (state == null || state.getChatSessionStatus() != ChatSessionStatus.STARTED) {
            chatId = UUID.randomUUID().toString();
        } else {
            chatId = state.getChatId();
            logs.addAll(state.getChatLogs());
        }
        ChatLog log = new ChatLog(UUID.randomUUID().toString(), ChatParticipant.VISITOR,
                mProfileProvider.getVisitorInfo().getName(), message, System.currentTimeMillis());
        logs.add(log);
        mChatState.set(new ChatState(chatId, ChatSessionStatus.STARTED, logs));
        return log;
    }

    public synchronized void endChat() {
        ChatState state = mChatState.get();
        if (state != null && state.getChatSessionStatus() == ChatSessionStatus.STARTED) {
            mChatState.set(new ChatState(state.getChatId(), ChatSessionStatus.ENDED, state.getChatLogs()));
        }
    }
}
