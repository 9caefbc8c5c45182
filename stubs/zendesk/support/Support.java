package zendesk.support;

import java.util.Locale;

import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk support SDK (zendesk.support, not served here): ties the help center
 * to an initialised Zendesk and keeps the help center's locale.
 */
public enum Support {
    INSTANCE;

    private volatile Zendesk mZendesk;
    private volatile Locale mHelpCenterLocale;

    public void init(Zendesk zendesk) {
        mZendesk = zendesk;
    }

    public void setHelpCenterLocaleOverride(Locale locale) {
        mHelpCenterLocale = locale;
    }

    public Zendesk getZendesk() {
        return mZendesk;
    }

    public Locale getHelpCenterLocale() {
        return mHelpCenterLocale != null ? mHelpCenterLocale : Locale.getDefault();
    }
}
