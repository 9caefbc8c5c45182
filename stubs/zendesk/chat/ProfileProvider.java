package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ProfileProvider (zendesk.chat, not served here): the
 * visitor's details; its name labels the visitor's messages.
 */
public class ProfileProvider {

    private volatile VisitorInfo mVisitorInfo = VisitorInfo.builder().build();

    public void setVisitorInfo(VisitorInfo visitorInfo) {
        mVisitorInfo = visitorInfo;
    }

    public VisitorInfo getVisitorInfo() {
        return mVisitorInfo;
    }
}
