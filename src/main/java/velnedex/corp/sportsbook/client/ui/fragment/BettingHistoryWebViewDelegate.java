/*
 * Keeps one portal browser for the betting history alive across view recreation by storing it in
 * the parent's view cache under a fixed key. Creating the web view checks that cache first and
 * builds a new browser only on a miss. Destroying the view stores the browser back in the cache.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.core.web.BettingHistoryPortalPresenter;
import velnedex.corp.sportsbook.core.web.IBettingHistoryPortalView;

/**
 * Betting history WebViewDelegate
 */
public class BettingHistoryWebViewDelegate extends PortalWebViewDelegate<BettingHistoryPortalPresenter, IBettingHistoryPortalView> {

    public static final String CACHED_WEBVIEW_KEY = "betting_history_webview";

    BettingHistoryWebViewDelegate(SportsbookAbstractFragment fragment, BettingHistoryPortalPresenter clientContext, IBettingHistoryPortalView view) {
        super(fragment, clientContext, view);
    }

    @Override
    protected PortalBrowser instantiateWebView(Context context) {
        PortalBrowser cachedWebView = (PortalBrowser) mParent.getCachedView(CACHED_WEBVIEW_KEY);
        if (cachedWebView != null) {
            // Made visible again because the hidden history fragment sets this same browser
            // invisible.
            cachedWebView.setVisibility(View.VISIBLE);
            return cachedWebView;
        } else {
            return super.instantiateWebView(context);
        }
    }

    @Override
    public void destroyView() {
        ((ViewGroup)mWebView.getParent()).removeView(mWebView);
        mParent.putCachedView(CACHED_WEBVIEW_KEY, mWebView);
    }
}
