package zendesk.messaging;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import zendesk.chat.Chat;
import zendesk.chat.ChatLog;
import zendesk.chat.ChatSessionStatus;
import zendesk.chat.ChatState;
import zendesk.chat.ObservationScope;
import zendesk.chat.Providers;

/**
 * Stand-in for the Zendesk messaging SDK's chat screen (zendesk.messaging, not served here): a
 * toolbar (id "zui_toolbar" from the app's resources, as the SDK's layout has it), the current
 * chat's messages, and a text field (id "zui_input_text") with a send button that hands the text to the chat provider.
 * The list follows the chat state while the screen is in the foreground.
 */
public class MessagingActivity extends AppCompatActivity {

    private ArrayAdapter<String> mMessages;
    private ObservationScope mChatObservation;

    /**
     * Unlike the Zendesk messaging SDK, which starts its chat screen through
     * MessagingActivity.builder() with chat engines, this stub has no builder and talks to Chat's
     * providers directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        int toolbarId = getResources().getIdentifier("zui_toolbar", "id", getPackageName());
        toolbar.setId(toolbarId != 0 ? toolbarId : View.generateViewId());
        // The title is fixed here, whereas the SDK's builder lets the app set it with
        // withToolbarTitle.
        toolbar.setTitle("Chat");
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMessages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(this);
        list.setAdapter(mMessages);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(this);
        final EditText input = new EditText(this);
        input.setHint("Type a message");
        int inputId = getResources().getIdentifier("zui_input_text", "id", getPackageName());
        input.setId(inputId != 0 ? inputId : View.generateViewId());
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            Providers providers = Chat.INSTANCE.providers();
            String text = input.getText().toString().trim();
            if (providers != null && !text.isEmpty()) {
                providers.chatProvider().sendMessage(text);
                input.setText("");
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Providers providers = Chat.INSTANCE.providers();
        if (providers != null) {
            mChatObservation = new ObservationScope();
            providers.chatProvider().observeChatState(mChatObservation, state -> runOnUiThread(() -> showChat(state)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mChatObservation != null) {
            mChatObservation.cancel();
            mChatObservation = null;
        }
    }

    private void showChat(ChatState state) {
        List<String> lines = new ArrayList<>();
        // An ended chat (as at logout) is not the current one: its messages are not listed.
        for (ChatLog log : state.getChatSessionStatus() == ChatSessionStatus.STARTED ? state.getChatLogs() : new ArrayList<ChatLog>()) {
            String name = log.getDisplayName() != null ? log.getDisplayName() : log.getChatParticipant().name();
            lines.add(name + ": " + log.getMessage());
        }
        mMessages.clear();
        mMessages.addAll(lines);
    }
}
