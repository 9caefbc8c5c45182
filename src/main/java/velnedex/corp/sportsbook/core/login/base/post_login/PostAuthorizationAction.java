/*
 * Base for steps that run after authorization. perform reports the start to the listener and then
 * runs the subclass's performInternal, which must itself call onActionFinished when its work is
 * done.
 */
package velnedex.corp.sportsbook.core.login.base.post_login;

public abstract class PostAuthorizationAction {

    public interface Listener {

        void onActionStarted(PostAuthorizationAction action);

        void onActionFinished(PostAuthorizationAction action);
    }

    protected final Listener mListener;

    protected PostAuthorizationAction(Listener listener) {
        mListener = listener;
    }

    public void perform() {
        mListener.onActionStarted(this);
        performInternal();
    }

    protected abstract void performInternal();
}
