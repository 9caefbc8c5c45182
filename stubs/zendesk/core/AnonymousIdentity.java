package zendesk.core;

/**
 * Stand-in for the Zendesk core SDK's AnonymousIdentity (zendesk.core, not served here): a user
 * known at most by name and email.
 */
public class AnonymousIdentity implements Identity {

    private final String mName;
    private final String mEmail;

    public AnonymousIdentity() {
        this(null, null);
    }

    private AnonymousIdentity(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public static class Builder {
        private String mName;
        private String mEmail;

        public Builder withNameIdentifier(String name) {
            mName = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            mEmail = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(mName, mEmail);
        }
    }
}
