package zendesk.chat;

/**
 * Stand-in for the Zendesk chat SDK's ObservationScope (zendesk.chat, not served here): observers
 * registered under a scope get no more updates once it is cancelled.
 */
public class ObservationScope {

    private volatile boolean mCancelled;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
