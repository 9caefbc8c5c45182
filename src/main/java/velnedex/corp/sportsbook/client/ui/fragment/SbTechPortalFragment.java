/*
 * Portal fragment that opens the PortalPath named by the "path" argument and drives its web view
 * through an SbTech JavaScript proxy. The proxy wraps the delegate's web view once the base view
 * setup is done. Reality-check requests are passed on through that proxy, and a logout callback
 * turns off web view updates globally through WebViewManager.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.web.SbTechWebJsProxy;
import velnedex.corp.sportsbook.client.web.WebViewManager;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.web.ISbTechPortalView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.SbTechPortalPresenter;

import javax.annotation.Nonnull;

public class SbTechPortalFragment<P extends SbTechPortalPresenter<V>, V extends ISbTechPortalView> extends PortalFragment<P, V> implements ISbTechPortalView {

    private IWebViewInteraction mInteractionProxy;

    @Override
    protected P createPresenter(@Nonnull IClientContext c) {
        PortalPath path = PortalPath.byName(getArgument("path"));
        // The cast is unchecked, so a subclass that needs a more specific presenter type must
        // override this method.
        return (P) new SbTechPortalPresenter(c, path);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built after super.onViewCreated because it needs the delegate's web view;
        // getWebViewInteraction returns null until this runs.
        mInteractionProxy = new SbTechWebJsProxy(mWebViewDelegate.mWebView);
    }

    @Override
    public IWebViewInteraction getWebViewInteraction() {
        return mInteractionProxy;
    }

    @Override
    public void onLogoutCallbackReceived() {
        // After logout, web view updates are disabled through the WebViewManager singleton, not
        // only for this fragment.
        WebViewManager.getInstance().setWebViewUpdatesAllowed(false);
    }

    @Override
    public void showRealityCheckDialog() {
        getWebViewInteraction().showRealityCheckDialog();
    }

    @Override
    public boolean isOpenAfterSessionExpired() {
        // Reopens after session expiry only when the page needs a login and the presenter does not
        // suppress the login request on expiry.
        return isLoginRequired() && !mPresenter.isPreventLoginRequestOnSessionExpiration();
    }
}
