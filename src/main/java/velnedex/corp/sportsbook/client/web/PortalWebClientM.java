/*
 * Adds a debug log of each request error's code, URL and description after the Lollipop-level
 * handling has run.
 */
package velnedex.corp.sportsbook.client.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

class PortalWebClientM extends PortalWebClientL {
    
    PortalWebClientM(@Nonnull IBrowserView view, @Nonnull PortalPresenter presenter) {
        super(view, presenter);
    }
    
    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
        // Super runs first, so tracking and the presenter call happen before this log line.
        super.onReceivedError(view, request, error);
        
        LoggerFactory.getLogger(getClass()).debug(".onReceivedError() errorCode: " + error.getErrorCode() + ", failingUrl=" + request.getUrl() + ", descr=" + error.getDescription());
    }
}
