/*
 * Reports failed loads to the connectivity manager when the device is offline, can pass HTTP auth
 * requests to a delegate, and can answer favicon requests with an empty PNG response. The network
 * is checked after each request error, and on SDK 21 and lower also after each finished page. The
 * delegate and the favicon flag are set through setters and read on every callback.
 */
package velnedex.corp.sportsbook.client.web;

import android.net.Uri;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;

/**
 * WebViewClient implementation
 */

public class BaseWebViewClient extends WebViewClient {

    /**
     * Optional delegate. When it is unset, auth requests fall back to the default handling.
     */
    private HttpAuthRequestHandler mAuthRequestHandler;
    /**
     * When true, both shouldInterceptRequest overloads short-circuit favicon fetches.
     */
    private boolean useEmptyFavicon; // TODO implement favicon response in more unified way

    public interface HttpAuthRequestHandler {
        void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                       String host, String realm);
    }

    public void setAuthRequestHandler(HttpAuthRequestHandler handler) {
        this.mAuthRequestHandler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (Build.VERSION.SDK_INT <= 21)
            checkNetwork();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        checkNetwork();
    }

    private void checkNetwork() {
        IConnectivityManager connectivityManager = ClientContext.getInstance().getConnectivityManager();
        // The manager is told only when it reports no connection; errors while connected go no
        // further here.
        if( !connectivityManager.isConnected() ) {
            connectivityManager.onWebViewRequestError();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mAuthRequestHandler != null) {
            mAuthRequestHandler.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    public void setUseEmptyFavicon(boolean use) {
        useEmptyFavicon = use;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (useEmptyFavicon) {
            if (url.toLowerCase().contains("/favicon.ico")) {
                return getEmptyFaviconResponse();
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (useEmptyFavicon) {
            // This overload skips main-frame loads and checks the end of the path
            // case-sensitively, so a path ending in "/FAVICON.ICO" passes through here although
            // the string overload would catch it.
            if (!request.isForMainFrame()) {
                Uri url = request.getUrl();
                String path = url.getPath();
                if (path.endsWith("/favicon.ico")) {
                    return getEmptyFaviconResponse();
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    WebResourceResponse getEmptyFaviconResponse() {
        WebResourceResponse response = null;
        try {
            // The response has a PNG MIME type and no encoding or body; if construction throws,
            // null is returned and the WebView loads the request normally.
            response = new WebResourceResponse("image/png", null, null);
        } catch (Exception ignored) {
        }
        return response;
    }
}
