package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the Zendesk core SDK (zendesk.core, not served here): holds the Zendesk URL and app
 * ids given at init and the current user's identity, for the support stand-in to use.
 */
public enum Zendesk {
    INSTANCE;

    private volatile String mZendeskUrl;
    private volatile String mApplicationId;
    private volatile String mOauthClientId;
    private volatile Identity mIdentity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        mZendeskUrl = zendeskUrl;
        mApplicationId = applicationId;
        mOauthClientId = oauthClientId;
    }

    public boolean isInitialized() {
        return mZendeskUrl != null;
    }

    public String getZendeskUrl() {
        return mZendeskUrl;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }
}
