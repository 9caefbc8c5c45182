/*
 * Routes the update dialog's buttons. Close and the negative button both call remindMeLater
 * through runViewUIAction, while the positive button calls openPlayMarket through runViewAction.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.AppActionPresenter;
import velnedex.corp.sportsbook.core.IClientContext;

public class UpdateDialogPresenter extends AppActionPresenter<IUpdateDialogView>{
    public UpdateDialogPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    public void onCloseCLicked() {
        runViewUIAction(IUpdateDialogView::remindMeLater);
    }

    @Override
    public void onNegativeButtonClick() {
        runViewUIAction(IUpdateDialogView::remindMeLater);
    }

    @Override
    public void onPositiveButtonClick() {
        runViewAction(IUpdateDialogView::openPlayMarket);
    }
}
