/*
 * Base presenter for portal pages shown in the lobby, built on the SbTech portal presenter. While
 * a view is bound, it listens for connectivity and loads the URL again when a connection is
 * obtained. A logout message sets a flag, so the next finished session prolong reloads the browser
 * once.
 */
package velnedex.corp.sportsbook.core.lobby.virtuals;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.SbTechPortalPresenter;

import javax.annotation.Nonnull;

public class LobbyWebPresenter extends SbTechPortalPresenter<ILobbySbTechView> implements IConnectivityManager.RequestConnectionListener {

    /**
     * Set by logout messages and by the casino subclass; read and cleared in
     * onProlongSessionFinished, so each setting causes at most one reload.
     */
    boolean mReloadPageOnSessionProlong;

    /**
     * Package-private, so only classes in this package, such as the lobby subclasses, can
     * construct it.
     */
    LobbyWebPresenter(IClientContext context, PortalPath path) {
        super(context, path);
    }

    @Override
    protected void onViewBound(@Nonnull final ILobbySbTechView view) {
        super.onViewBound(view);
        mClientContext.getConnectivityManager().addRequestConnectionListener(this);
    }

    @Override
    protected void tryLoadInitialUrl(@Nonnull ILobbySbTechView view) {
        // The initial load simply loads the portal URL on the bound view.
        loadUrl(view);
    }

    @Override
    protected void onViewUnbound() {
        // Only removes the connectivity listener added in onViewBound; no super call is made.
        mClientContext.getConnectivityManager().removeRequestConnectionListener(this);
    }

    @Override
    public void onLogoutMessageReceived() {
        super.onLogoutMessageReceived();
        mReloadPageOnSessionProlong = true;
    }

    @Override
    public void onProlongSessionFinished(@Nonnull final LoginResponseFull responseData) {
        super.onProlongSessionFinished(responseData);
        if (mReloadPageOnSessionProlong) {
            // The flag is cleared before the reload, so later prolongs without a new logout do not
            // reload again.
            mReloadPageOnSessionProlong = false;
            runViewUIAction(IBrowserView::reload);
        }
    }

    @Override
    public void onRequestConnectionObtained() {
        // Loads the portal URL again on the view once connectivity reports a connection.
        runViewAction(this::loadUrl);
    }
}
