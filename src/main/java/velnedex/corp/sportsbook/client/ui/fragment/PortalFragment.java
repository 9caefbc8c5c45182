/*
 * Hosts a portal web page inside a browser fragment, with behaviour set by the presenter's portal
 * path. The deposit path gets its own web view delegate, and every other path gets the general
 * portal delegate. Visiting the registration page is reported to the tracker. Rotation follows a
 * page argument, and clearCache empties the web view's cache.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.IPortalView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

public abstract class PortalFragment<P extends PortalPresenter<V>, V extends IPortalView> extends BrowserFragment<P, V, PortalBrowser> implements IPortalView {
    public static final String EMBEDDED_IN_CONTAINER = "embedded_in_container";

    @Override
    protected WebViewDelegate<P, V, PortalBrowser> instantiateWebViewDelegate() {
        // Called before mWebViewDelegate is used in onViewCreated, so the presenter's portal path
        // must already be known.
        switch (mPresenter.getPortalPath()) {
            case DEPOSIT_FUNDS:
                return new DepositWebViewDelegate<>(this, mPresenter, getIView());
            default:
                return new PortalWebViewDelegate<>(this, mPresenter, getIView());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getPortalPath() == PortalPath.REGISTRATION) {
            TrackDispatcher.IMPL.onRegistrationPageVisit();
        }

        // When the page sits inside a container, the web view is given no extra rendering layer.
        if(getBoolArgument(EMBEDDED_IN_CONTAINER, false)){
            mWebViewDelegate.mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public boolean requireActivityRotation() {
        // When arguments are present, the landscape flag decides and a missing flag means no
        // rotation; the parent class decides only when there are no arguments.
        Bundle pageArguments = getArguments();
        if (pageArguments != null) {
            if (pageArguments.containsKey("req_landscape_orientation")) {
                return pageArguments.getBoolean("req_landscape_orientation");
            } else {
                return false;
            }
        }
        return super.requireActivityRotation();
    }

    @Override
    public PortalPath getPortalPath() {
        return mPresenter.getPortalPath();
    }

    @Override
    public boolean isLoginRequired() {
        return mPresenter.getPortalPath().needAuth;
    }

    /**
     * A page that needs login is reopened after the session expires.
     */
    @Override
    public boolean isOpenAfterSessionExpired() {
        return isLoginRequired();
    }

    @Override protected V getIView() { return (V) this; }

    @Override
    public PageType getType() {
        return PageType.PORTAL_BROWSER;
    }

    @Override
    public void clearCache() {
        // Passing true clears the web view's disk cache as well as its memory cache.
        mWebViewDelegate.mWebView.clearCache(true);
    }
}
