/*
 * Opens popup windows as an internal browser on the parent fragment's layer instead of as a bare
 * WebView, and hands that browser's WebView back to the page.
 */
package velnedex.corp.sportsbook.client.web;

import android.os.Message;
import android.webkit.WebView;

import velnedex.corp.sportsbook.client.ui.fragment.BrowserFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.core.web.IBrowserView;

public class BaseChromeFragmentClient extends BaseChromeClient {
    private SportsbookAbstractFragment mParentFragment;

    public BaseChromeFragmentClient(SportsbookAbstractFragment fragment) {
        super(fragment);
        mParentFragment = fragment;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The empty URL works because the page fills the new window through the transport message
        // below.
        IBrowserView browserView = mParentFragment.getNavigation().openInternalBrowser("", mParentFragment.getLayer());
        // When no browser opens, the message is not sent and false is returned.
        if (browserView != null) {
            // The cast assumes navigation returns a BrowserFragment; any other IBrowserView type
            // throws ClassCastException here.
            Browser newWebView = ((BrowserFragment) browserView).getWebView();
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
        }
        return browserView != null;
    }
}
