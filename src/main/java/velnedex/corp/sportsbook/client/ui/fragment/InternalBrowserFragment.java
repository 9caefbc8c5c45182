/*
 * Web page fragment backed by a plain WebPresenter, whose delegate builds a Browser with a custom
 * web view client. The client answers false to openRedirectInExternalBrowser for every destination
 * URI, overriding the base client's choice for redirects.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.net.URI;

public class InternalBrowserFragment extends BrowserFragment<WebPresenter<IBrowserView>, IBrowserView, Browser> {

  @Override
  protected WebViewDelegate<WebPresenter<IBrowserView>, IBrowserView, Browser> instantiateWebViewDelegate() {
    return new WebViewDelegate<WebPresenter<IBrowserView>, IBrowserView, Browser>(this, mPresenter, this) {
      @Override
      protected Browser instantiateWebView(Context context) {
        return new Browser(context) {
          @Override
          protected WebViewClient createWebViewClient() {
            return new BrowserWebViewClient(this) {

              @Override
              protected boolean openRedirectInExternalBrowser(URI destinationUri) {
                return false;
              }

            };
          }
        };
      }
    };
  }

  @Override
  protected WebPresenter<IBrowserView> createPresenter(IClientContext clientContext) {
    return new WebPresenter<>(clientContext);
  }

  @Override
  protected IBrowserView getIView() {
    return this;
  }
}
