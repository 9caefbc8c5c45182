/*
 * Web portal page whose "path" argument picks the PortalPath given to its presenter. When the base
 * class builds the web view delegate, a JavaScript proxy is wrapped around the delegate's portal
 * browser and returned by getWebViewInteraction, and the browser's client, if it has one, is told
 * to use an empty favicon. Until instantiateWebViewDelegate has run, getWebViewInteraction returns
 * null.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.client.web.BaseWebViewClient;
import velnedex.corp.sportsbook.client.web.WebPortalJsProxy;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.web.IWebPortalView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.WebPortalPresenter;

public class WebPortalFragment<P extends WebPortalPresenter<V>, V extends IWebPortalView> extends PortalFragment<P, V> implements IWebPortalView {

    IWebPortalView.IWebViewInteraction mWebViewInteraction;

    @Override
    protected WebViewDelegate<P, V, PortalBrowser> instantiateWebViewDelegate() {
        WebViewDelegate<P, V, PortalBrowser> instance = super.instantiateWebViewDelegate();
        mWebViewInteraction = new WebPortalJsProxy(instance.mWebView);

        BaseWebViewClient webViewClient = instance.mWebView.getWebClient();
        if (webViewClient != null) {
            webViewClient.setUseEmptyFavicon(true);
        }
        return instance;
    }

    @Override
    protected P createPresenter(IClientContext clientContext) {
        String path = getArgument("path");
        PortalPath portalPath = PortalPath.byName(path);
        // The presenter is built with the concrete WebPortalPresenter type and cast to P, so a
        // subclass whose P is a different presenter must override this method.
        return (P) new WebPortalPresenter<>(clientContext, portalPath);
    }

    @Override
    public IWebViewInteraction getWebViewInteraction() {
        return mWebViewInteraction;
    }
}
