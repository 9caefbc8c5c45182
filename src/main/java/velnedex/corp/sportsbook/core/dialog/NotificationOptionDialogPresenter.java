/*
 * Handles the notification options dialog, where closing counts as declining. Declining stores the
 * current app version code, tracks false and triggers the view's decline. Accepting stores an
 * accepted flag, tracks true and triggers the view's accept.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.AppActionPresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

public class NotificationOptionDialogPresenter extends AppActionPresenter<INotificationOptionDialogView> {


    public NotificationOptionDialogPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    public void onCloseCLicked() {
        onNegativeButtonClick();
    }

    @Override
    public void onNegativeButtonClick() {
        // Only the version code is written on decline; the accepted flag is not changed on this
        // path.
        mClientContext.getLocalStorage().writeNotificationOptionsAppVersion(mClientContext.getBuildInfo().mApplicationVersionCode);
        TrackDispatcher.IMPL.onNotificationOptionsClick(false);
        runViewUIAction(INotificationOptionDialogView::decline);
    }

    @Override
    public void onPositiveButtonClick() {
        mClientContext.getLocalStorage().writeNotificationOptionsAccepted(true);
        TrackDispatcher.IMPL.onNotificationOptionsClick(true);
        runViewAction(INotificationOptionDialogView::accept);
    }
}
