/*
 * Relays WebView navigation callbacks to a presenter and logs most other WebView events at debug
 * level. Page start, page finish, resource loads and URL overrides go to the presenter, with the
 * stored view passed along where the presenter takes one. The other callbacks log and then defer
 * to BaseWebViewClient or the WebViewClient defaults. SSL errors are cancelled at once when the
 * build info marks a production build; otherwise a dialog lets the user proceed or cancel, and
 * cancelling also tells the presenter. The view and presenter are fixed at construction and shared
 * by every callback.
 */
package velnedex.corp.sportsbook.client.web;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.io.ByteArrayInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebViewClient implementation.
 *
 * @param <V> view type
 * @param <P> presenter type that provides the view callback
 */
public class AbstractWebViewClient<V extends IBrowserView, P extends WebPresenter<V>> extends BaseWebViewClient {

    static final Logger sLogger = LoggerFactory.getLogger(AbstractWebViewClient.class);

    /**
     * A zero-length text/plain body, created once when the class loads and shared by all
     * instances.
     */
    static final WebResourceResponse EMPTY_RESPONSE = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[]{}));
    /**
     * Presentation view.
     */
    final V mView;
    /**
     * Presenter.
     */
    final P mPresenter;

    /**
     * Constructor.
     *
     * @param view      presentation view
     * @param presenter presenter class
     */
    public AbstractWebViewClient(V view, P presenter) {
        // Both references are stored as given; a null presenter would make the first page callback
        // throw.
        mView = view;
        mPresenter = presenter;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        sLogger.debug(".onPageStarted() url: " + url);
        // Super is not called, so nothing from the parent classes runs when a page starts.
        mPresenter.onStartLoadURL(mView, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Super runs first, so BaseWebViewClient's network check (SDK 21 and lower) happens before
        // the presenter hears that the page finished.
        super.onPageFinished(view, url);
        sLogger.debug(".onPageFinished() url: " + url);
        mPresenter.onFinishLoadURL(mView, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        sLogger.debug(".onLoadResource() url: " + url);
        mPresenter.onLoadResource(url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // called in API version >= 23
        sLogger.debug(".onPageCommitVisible() url: " + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        sLogger.debug(".shouldOverrideUrlLoading URL= " + url);
        // The presenter's answer is returned unchanged: true stops the WebView from loading the
        // URL itself, false lets it load.
        return mPresenter.onOverrideURL(mView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        sLogger.debug(".shouldInterceptRequest URL= " + request.getUrl());
        // Only adds logging; passing the request to super keeps BaseWebViewClient's favicon
        // interception in effect.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only logs here; BaseWebViewClient's network check is attached to the request-based
        // overload, not to this one.
        sLogger.debug(".onReceivedError() errorCode: " + errorCode + ", failingUrl=" + failingUrl + ", desc=" + description);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        sLogger.debug(".onFormResubmission(). Resend message: " + resend + ", not-resend message: " + dontResend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        sLogger.debug(".doUpdateVisitedHistory() url=" + url + ", reloaded = " + isReload);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        sLogger.debug(".onTooManyRedirects()");
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        sLogger.debug(".onReceivedSslError() error=" + error);
        // In a production build the load is cancelled with no dialog, so the user is never offered
        // the choice to proceed.
        if (ClientContext.getInstance().getBuildInfo().isProd) {
            handler.cancel();
            return;
        }
        final Context context = view.getContext();
        // The dialog is built from the WebView's own context, so that context must be able to show
        // a dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        String message;
        // Maps the primary error to a readable line; for example SSL_EXPIRED gives "The
        // certificate has expired.", and any code not listed falls back to a line naming the
        // failing URL.
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            default:
                message = "An error occurs during loading URL: \n".concat(error.getUrl());
                break;
        }
        SslCertificate cert = error.getCertificate();
        // Validity dates are added only when the error carries a certificate.
        if (cert != null) {
            message = message.concat("\n").concat(" Valid not before: ").concat(cert.getValidNotBeforeDate().toString());
            message = message.concat("\n").concat(" Valid not after: ").concat(cert.getValidNotAfterDate().toString());
            message = message.concat("\n");
        }
        // Every variant ends with the same question, so the OK and Cancel buttons read correctly.
        message = message.concat("\n ").concat("Do you want to continue anyway?");
        // One listener serves both buttons and branches on the button index the dialog passes in.
        DialogInterface.OnClickListener listener = (dialogInterface, btnIndex) -> {
            switch (btnIndex) {
                case DialogInterface.BUTTON_POSITIVE:
                    handler.proceed();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // WebViewClient's default also cancels; the explicit cancel follows, and then
                    // the presenter is told that the user declined.
                    super.onReceivedSslError(view, handler, error);
                    handler.cancel();
                    mPresenter.onSSLErrorMessageDialogCancelClicked(mView);
                    break;
            }
        };
        alertDialog.setTitle("SSL Certificate Error");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
        // show() returns at once; the load waits on the handler until one of the buttons calls
        // proceed or cancel.
        alertDialog.show();
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
        sLogger.debug(".onReceivedClientCertRequest() request=" + request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        sLogger.debug(".onReceivedHttpAuthRequest() handler=" + handler + ", host=" + host + ", realm=" + realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        sLogger.debug(".onUnhandledKeyEvent: Characters" + event.getCharacters());
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        sLogger.debug(".onScaleChanged() Old = " + oldScale + ", new " + newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        sLogger.debug(".onReceivedLoginRequest()");
    }
}
