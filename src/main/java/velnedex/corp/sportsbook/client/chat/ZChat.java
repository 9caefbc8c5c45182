package velnedex.corp.sportsbook.client.chat;

import android.content.Context;
import android.content.Intent;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.ui.activity.ChatActivity;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import zendesk.chat.Chat;
import zendesk.chat.ChatState;
import zendesk.chat.ObservationScope;
import zendesk.chat.Providers;
import zendesk.chat.VisitorInfo;

/**
 * The app's access to the chat SDK: set up once by the chat tracker, it keeps the last chat state
 * it saw, fills in the visitor and opens and ends the chat.
 */
public enum ZChat {
    INSTANCE;

    /**
     * Extras the chat screen hands back to the main activity, to go on counting unread messages
     * of a running chat.
     */
    public static final String CURRENT_CHAT_ID = "zchat_current_chat_id";
    public static final String LAST_SEEN_MESSAGE_ID = "zchat_last_seen_message_id";

    @Nullable
    private volatile ChatState mLastChatState;
    @Nullable
    private ObservationScope mChatStateObservation;

    public void init(@Nonnull App application, String url, String clientId, String inAppId) {
        Chat.INSTANCE.init(application, clientId, inAppId);
        final Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            if (mChatStateObservation != null) {
                mChatStateObservation.cancel();
            }
            mChatStateObservation = new ObservationScope();
            providers.chatProvider().observeChatState(mChatStateObservation, this::onChatState);
        }
    }

    void onChatState(@Nullable ChatState chatState) {
        if (chatState != null) {
            mLastChatState = chatState;
        }
    }

    /**
     * @return the last chat state the SDK reported, or null before the first one
     */
    @Nullable
    public ChatState getLastChatState() {
        return mLastChatState;
    }

    public void setVisitorInfo(@Nonnull Providers providers, @Nonnull UserInfo userInfo) {
        final VisitorInfo visitorInfo = VisitorInfo.builder()
                .withName(userInfo.getUserName())
                .withEmail(userInfo.getEmail())
                .build();
        providers.profileProvider().setVisitorInfo(visitorInfo);
    }

    public void endChat() {
        final Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            providers.chatProvider().endChat();
        }
        mLastChatState = null;
    }

    /**
     * @return the intent that opens the chat screen from any context
     */
    @Nonnull
    public Intent chatIntent(@Nonnull Context context) {
        final Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
