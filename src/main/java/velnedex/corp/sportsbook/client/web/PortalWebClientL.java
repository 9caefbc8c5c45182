/*
 * Adds request-based error handling from Lollipop on. Resource errors and HTTP errors are reported
 * to the tracker and to the presenter, and HTTP errors are also logged in detail. URL overrides
 * that arrive as a request are turned into the string form, so the presenter decides for both
 * callback forms.
 */
package velnedex.corp.sportsbook.client.web;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

class PortalWebClientL extends PortalWebClient {
    
    PortalWebClientL(@Nonnull IBrowserView view, PortalPresenter presenter) {
        super(view, presenter);
    }
    
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Super runs first, which includes BaseWebViewClient's offline check.
        super.onReceivedError(view, request, error);
        
        // WebResourceError's code and description exist only from API M, hence this extra guard in
        // a Lollipop-level class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TrackDispatcher.IMPL.onInAppBrowserError(error.getErrorCode(), error.getDescription().toString());
        }
        
        // The presenter gets the failing URL with a fixed code of -1, while HTTP errors below pass
        // the real status.
        mPresenter.onReceiveError(request.getUrl().toString(), -1);
    }
    
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest httpRequest, WebResourceResponse httpResponse) {
        // Handle a resource http error
        printRequestToLog(httpRequest, httpRequest.getUrl().toString(), "onReceivedHttpError()");
        printErrorToLog(httpResponse, "onReceivedHttpError()");
        
        // HTTP errors go to both the tracker and the presenter with the response status, for
        // example 404.
        TrackDispatcher.IMPL.onInAppBrowserError(httpResponse.getStatusCode(), httpResponse.getReasonPhrase());
        
        mPresenter.onReceiveHttpError(httpRequest.getUrl().toString(), httpResponse.getStatusCode());
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Hands off to the string overload, which asks the presenter.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
    
    void printRequestToLog(WebResourceRequest request, String url, String pref) {
        StringBuilder message = new StringBuilder(".").append(pref).append("request URL= ").append(url);
        message.append(" method=").append(request.getMethod());
        final Map<String, String> headers = request.getRequestHeaders();
        // Null headers are printed as an empty string.
        message.append(" headers=").append(headers == null ? "" : headers.toString());
        
        message.append(" for main frame=").append(request.isForMainFrame());
        message.append(" has gesture=").append(request.hasGesture());
        
        LoggerFactory.getLogger(getClass()).debug(message.toString());
    }
    
    void printErrorToLog(WebResourceResponse httpResponse, String pref) {
        final int statusCode = httpResponse.getStatusCode();
        final String reasonPhrase = httpResponse.getReasonPhrase();
        final Map<String, String> headers = httpResponse.getResponseHeaders();
        final String mimeType = httpResponse.getMimeType();
        final String encoding = httpResponse.getEncoding();
        final String data = "";
        // Builds one line such as ".onReceivedHttpError() error code= 404 reason=Not Found
        // headers=...".
        StringBuilder message = new StringBuilder(".").append(pref).append(" error code= ").append(statusCode);
        message.append(" reason=").append(reasonPhrase);
        message.append(" headers=").append(headers == null ? "" : headers.toString());
        message.append(" mime=").append(mimeType);
        message.append(" encoding=").append(encoding);
        message.append(" data=").append(data);
        
        LoggerFactory.getLogger(getClass()).debug(message.toString());
    }
}
