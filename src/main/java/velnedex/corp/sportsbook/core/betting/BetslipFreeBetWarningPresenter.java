/*
 * Handles the two buttons of the free-bet warning view: each one closes the view and then reports
 * which button was chosen to the registered Listener.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.view.IBetslipFreeBetWarningView;

public class BetslipFreeBetWarningPresenter extends BasePresenter<IBetslipFreeBetWarningView> {
    private Listener mListener;

    public BetslipFreeBetWarningPresenter(IClientContext context) {
        super(context);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void onYesButtonPressed(IBetslipFreeBetWarningView view) {
        // With no listener set, the press is ignored and the view stays open.
        if (mListener == null) {
            return;
        }
        view.exit();
        mListener.onFinishWithYesButton();
    }

    public void onNoButtonPressed(IBetslipFreeBetWarningView view) {
        if (mListener == null) {
            return;
        }
        view.exit();
        mListener.onFinishWithNoButton();
    }

    public interface Listener {
        void onFinishWithYesButton();
        void onFinishWithNoButton();
    }
}
