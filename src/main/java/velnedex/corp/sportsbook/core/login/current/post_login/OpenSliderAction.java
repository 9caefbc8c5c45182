/*
 * Opens a slider game after authorization. Performing the action posts it to the UI thread, where
 * it opens the game by its possibly null id and then reports to the listener that it has finished.
 */
package velnedex.corp.sportsbook.core.login.current.post_login;

import velnedex.corp.sportsbook.core.login.base.post_login.PostAuthorizationAction;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OpenSliderAction extends PostAuthorizationAction implements Runnable {
    private final Navigation mNavigation;
    private final String mGameID;
    public OpenSliderAction(Listener listener, @Nonnull Navigation navigation, @Nullable String gameID) {
        super(listener);
        mNavigation = navigation;
        mGameID = gameID;
    }

    @Override
    protected void performInternal() {
        mNavigation.postUIThread(this);
    }

    @Override
    public void run() {
        mNavigation.openSliderGame(mGameID);
        // Finishing is reported on the UI thread, only after the open call has returned.
        mListener.onActionFinished(this);
    }
}
