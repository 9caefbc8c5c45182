/*
 * Web view delegate for portal pages that connects page JavaScript to the presenter. The
 * constructor registers a bridge object under the name "Android", so page scripts can call
 * Android.call with a JSON action string that goes to the presenter. The web view uses the portal
 * web client built from this delegate's view and presenter. The bridge is removed when the view is
 * destroyed.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.client.web.PortalWebClient;
import velnedex.corp.sportsbook.core.web.IPortalView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

public class PortalWebViewDelegate<P extends PortalPresenter, V extends IPortalView> extends WebViewDelegate<P, V, PortalBrowser> {

    private final static String JAVASCRIPT_CALLBACK_NAME = "Android";
    
    public PortalWebViewDelegate(SportsbookAbstractFragment fragment, P presenter, V view) {
        super(fragment, presenter, view);
        JavaScriptActionHandler javaScriptActionHandler = new JavaScriptActionHandler();
        // Runs after the parent constructor, which is where mWebView is expected to be created
        // through instantiateWebView.
        mWebView.addJavascriptInterface(javaScriptActionHandler, JAVASCRIPT_CALLBACK_NAME);
    }

    @Override
    protected PortalBrowser instantiateWebView(Context context) {
        return new PortalBrowser(context) {
            @Override
            protected WebViewClient createWebViewClient() {
                return PortalWebClient.create(PortalWebViewDelegate.this.mView, PortalWebViewDelegate.this.mPresenter);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // The bridge is removed before the parent's teardown, while the web view is still there.
        mWebView.removeJavascriptInterface(JAVASCRIPT_CALLBACK_NAME);
        super.onDestroyView();
    }

    private class JavaScriptActionHandler {

        /**
         * The annotation exposes this method to page scripts; WebView runs such calls off the main
         * thread.
         */
        @JavascriptInterface
        public void call(String jsonAction) {
            mPresenter.onJavaScriptAction(jsonAction);
        }

    }

}
