/*
 * Extends the Zendesk messaging screen. It wires the toolbar, passes the fully signed-in user's
 * info to Chat, and keeps reconnecting the chat while the screen is resumed. Going back always
 * launches the app's main activity, carrying the id of any started chat and of the last agent
 * message. The connection observation is created in onResume and cancelled in onPause, so status
 * callbacks are only received between those two calls.
 */
package velnedex.corp.sportsbook.client.ui.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.chat.ZChat;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import zendesk.chat.Chat;
import zendesk.chat.ChatLog;
import zendesk.chat.ChatParticipant;
import zendesk.chat.ChatSessionStatus;
import zendesk.chat.ChatState;
import zendesk.chat.ConnectionProvider;
import zendesk.chat.ConnectionStatus;
import zendesk.chat.ObservationScope;
import zendesk.chat.Providers;
import zendesk.messaging.MessagingActivity;

public class ChatActivity extends MessagingActivity {
    /**
     * Holds the connection status subscription; a new scope is created on each resume and
     * cancelled on pause, and it stays null if Chat providers were unavailable.
     */
    private ObservationScope connectionObservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.zui_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar may be missing from the layout, so the listener is set only when it is
        // found; its navigation icon runs the same custom back handling as the system back button.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }

        // Visitor info is sent only when Chat providers exist, a user data manager is present,
        // authorization is full and user info is loaded; if any check fails, the chat runs without
        // it.
        Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            UserDataManager userDataManager = ClientContext.getInstance().getUserDataManager();
            if (userDataManager != null) {
                if (ClientContext
                        .getInstance()
                        .getAuthorization()
                        .isAuthorizedFully()) {
                    UserInfo userInfo = userDataManager.getUserInfo();
                    if (userInfo != null) {
                        ZChat.INSTANCE.setVisitorInfo(providers, userInfo);                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            connectionObservation = new ObservationScope();
            ConnectionProvider connectionProvider = providers.connectionProvider();
            // Each DISCONNECTED status schedules a connect call 100 ms later through a new
            // Handler; converting milliseconds to milliseconds leaves the value at 100.
            connectionProvider.observeConnectionStatus(connectionObservation, (status) -> {
                if (status == ConnectionStatus.DISCONNECTED) {
                    Handler handler = new Handler();
                    handler.postDelayed(connectionProvider::connect,
                            TimeUnit.MILLISECONDS.toMillis(100));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        View focused = this.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on pause only when some view holds focus.
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }

        if (connectionObservation != null) {
            connectionObservation.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced entirely: super is never called, and the main
        // activity is started explicitly.
        Intent homeIntent = new Intent(this, ((App) getApplication()).getMainActivityClass());
        String currentChatId = null;
        String lastMessageId = null;

        Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            ChatState chatState = providers.chatProvider().getChatState();
            if (chatState == null) {
                // When the provider has no current state, the last chat state cached by ZChat is
                // used instead.
                chatState = ZChat.INSTANCE.getLastChatState();
            }
            if (chatState != null) {
                // Ids are taken only for a STARTED session; otherwise both stay null.
                if (chatState.getChatSessionStatus() == ChatSessionStatus.STARTED) {
                    currentChatId = chatState.getChatId();
                    lastMessageId = lastAgentMessageId(chatState.getChatLogs());
                }
            }
        }

        // Both extras are always added, holding null when no chat is running.
        homeIntent.putExtra(ZChat.CURRENT_CHAT_ID, currentChatId);
        homeIntent.putExtra(ZChat.LAST_SEEN_MESSAGE_ID, lastMessageId);
        startActivity(homeIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        // Finishing after the transition lets the scene animation play before this activity
        // closes.
        finishAfterTransition();
    }

    @Nonnull
    private String lastAgentMessageId(@Nonnull List<ChatLog> chatLogs) {
        // Returns an empty string, not null, when there are no logs or no agent entries. Otherwise
        // it takes the last element of the agent-only filtered list as the latest agent message.
        String messageId = "";
        if (chatLogs.isEmpty()) {
            return messageId;
        }

        List<ChatLog> agentMessaged = new ArrayList<>();
        CollectionUtils.filterItems(chatLogs, agentMessaged, log -> log.getChatParticipant() == ChatParticipant.AGENT);
        if (!agentMessaged.isEmpty()) {
            ChatLog lastAgentMessage = agentMessaged.get(agentMessaged.size() - 1);
            messageId = lastAgentMessage.getId();
        }
        return messageId;
    }
}
