package zendesk.chat;

import android.content.Context;

/**
 * Stand-in for the Zendesk chat SDK (zendesk.chat, not served here): providers() is null until
 * init, then one set of providers for the account.
 */
public enum Chat {
    INSTANCE;

    private volatile String mAccountKey;
    private volatile Providers mProviders;

    public synchronized void init(Context context, String accountKey) {
        if (mProviders == null || !accountKey.equals(mAccountKey)) {
            mAccountKey = accountKey;
            mProviders = new Providers();
        }
    }

    public void init(Context context, String accountKey, String applicationId) {
        init(context, accountKey);
    }

    public Providers providers() {
        return mProviders;
    }
}
