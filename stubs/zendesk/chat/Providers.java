package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's Providers (zendesk.chat, not served here): the chat's
 * connection, chat and visitor profile providers.
 */
public class Providers {

    private final ConnectionProvider mConnectionProvider = new ConnectionProvider();
    private final ProfileProvider mProfileProvider = new ProfileProvider();
    private final ChatProvider mChatProvider = new ChatProvider(mProfileProvider);

    public ConnectionProvider connectionProvider() {
        return mConnectionProvider;
    }

    public ChatProvider chatProvider() {
        return mChatProvider;
    }

    public ProfileProvider profileProvider() {
        return mProfileProvider;
    }
}
