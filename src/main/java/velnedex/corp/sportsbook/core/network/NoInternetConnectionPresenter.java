/*
 * Drives the no-internet dialog. Both the negative button and closing the dialog re-check
 * connectivity through the client context's connectivity manager, which is told the connection is
 * back only when isConnected returns true.
 */
package velnedex.corp.sportsbook.core.network;

import velnedex.corp.sportsbook.core.AppActionPresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public class NoInternetConnectionPresenter extends AppActionPresenter<ISportsbookNavigationPage> {

    public NoInternetConnectionPresenter(IClientContext context) {
        super(context);
    }

    @Override
    public void onPositiveButtonClick() {}

    @Override
    public void onNegativeButtonClick() {
        // While offline the dialog stays open; once connected, the connection listeners are
        // notified first and then the view is asked to exit.
        if (!checkNetwork()) return;

        runViewUIAction(ISportsbookView::exit);
    }
    @Override
    public void onCloseCLicked() {
        super.onCloseCLicked();
        checkNetwork();
    }

    private boolean checkNetwork() {
        IConnectivityManager connectivityManager = mClientContext.getConnectivityManager();
        if (connectivityManager.isConnected()) {
            connectivityManager.notifyConnectionObtained();
            return true;
        }
        return false;
    }
}
