package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's VisitorInfo (zendesk.chat, not served here): the visitor's
 * name, email and phone number shown to agents.
 */
public class VisitorInfo {

    private final String mName;
    private final String mEmail;
    private final String mPhoneNumber;

    private VisitorInfo(Builder builder) {
        mName = builder.mName;
        mEmail = builder.mEmail;
        mPhoneNumber = builder.mPhoneNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public static class Builder {
        private String mName;
        private String mEmail;
        private String mPhoneNumber;

        public Builder withName(String name) {
            mName = name;
            return this;
        }

        public Builder withEmail(String email) {
            mEmail = email;
            return this;
        }

        public Builder withPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
