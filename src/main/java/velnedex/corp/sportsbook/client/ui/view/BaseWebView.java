/*
 * A WebView that paints a centred loading spinner over its page and reports page start, finish and
 * error events to a replaceable listener. Every constructor funnels into init, which reads the
 * spinner colour and size from XML attributes with resource defaults, builds the spinner drawable
 * and installs the spinner-aware client. That client shows the spinner when a page starts and
 * hides it when the page finishes, forwarding each event to the listener. Lifecycle onResume and
 * onPause are routed to the shared WebViewManager, while resume() and pause() drive the WebView
 * itself and track whether it is resumed.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.drawable.SpinnerDrawable;
import velnedex.corp.sportsbook.client.web.BaseWebViewClient;
import velnedex.corp.sportsbook.client.web.WebViewManager;

import javax.annotation.Nullable;

public class BaseWebView extends WebView {

    protected int defaultSpinnerColor;
    protected int defaultSpinnerSize;

    protected int spinnerColor;
    protected int spinnerSize;

    protected WebViewManager mWebViewManager;
    private SpinnerDrawable spinnerDrawable;
    private BaseWebViewClient mWebClient;
    private OnPageLoadingListener mListener;

    private boolean isResumed;

    public BaseWebView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. The defaults must be loaded before obtainStyledAttributes, because it
     * falls back to them. The spinner can only be built once its colour and size are known.
     * initWebView runs last and calls the overridable createWebViewClient, so a subclass installs
     * its own client from this point.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        mWebViewManager = WebViewManager.getInstance();
        defaultSpinnerColor = ContextCompat.getColor(context, R.color.web_view_default_spinner_color);
        defaultSpinnerSize = context.getResources().getDimensionPixelSize(R.dimen.web_view_default_spinner_size);
        obtainStyledAttributes(context, attrs);

        this.spinnerDrawable = new SpinnerDrawable(this, spinnerColor, spinnerSize, spinnerSize);
        initWebView();
    }

    /**
     * Does not call the superclass; the platform resume runs only in resume(), which also sets
     * isResumed.
     */
    @Override
    public void onResume() {
        mWebViewManager.onWebViewResumed(this);
    }

    /**
     * Does not call the superclass; the platform pause runs only in pause(), which also clears
     * isResumed.
     */
    @Override
    public void onPause() {
        mWebViewManager.onWebViewPaused(this);
    }

    public void resume() {
        super.onResume();
        isResumed = true;
    }

    public void pause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Each attribute missing from the XML, or every one when attrs is null, takes the default read
     * in init.
     */
    protected void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseWebView);

        spinnerColor = a.getColor(R.styleable.BaseWebView_spinnerColor, defaultSpinnerColor);
        spinnerSize = a.getDimensionPixelSize(R.styleable.BaseWebView_spinnerSize, defaultSpinnerSize);

        a.recycle();
    }

    protected void initWebView() {
        // Starts with a no-op listener so the client callbacks never need a null check.
        mListener = new OnPageLoadingListener.Impl();
        setWebViewClient(createWebViewClient());
        getSettings().setLoadWithOverviewMode(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Only a BaseWebViewClient is remembered for getWebClient. Installing any other client leaves
     * the previously stored one in place.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        if (client instanceof BaseWebViewClient) {
            mWebClient = (BaseWebViewClient) client;
        }
    }

    public BaseWebViewClient getWebClient() {
        return mWebClient;
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClientWithSpinner(this);
    }

    /**
     * Null restores the no-op listener instead of being stored, so mListener stays non-null.
     */
    public void setPageLoadListener(@Nullable OnPageLoadingListener listener) {
        if (listener == null) {
            mListener = new OnPageLoadingListener.Impl();
        }
        else {
            mListener = listener;
        }
    }

    /**
     * Redraws the whole view whenever a drawable asks, so changes to the spinner, which is painted
     * inside onDraw, reach the screen.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The spinner is painted after the page content so it sits on top.
        super.onDraw(canvas);
        drawSpinner(canvas);
    }

    protected void drawSpinner(Canvas canvas) {
        if (this.spinnerDrawable != null) {
            this.spinnerDrawable.draw(canvas, getSpinnerDx(), getSpinnerDy());
        }
    }

    /**
     * Centres horizontally: a 1080 px wide view and a 96 px spinner give (1080 - 96) / 2 = 492.
     */
    public int getSpinnerDx() {
        return (getWidth() - spinnerDrawable.getWidth()) / 2;
    }

    /**
     * Same centring vertically, using integer division, so an odd leftover loses half a pixel.
     */
    public int getSpinnerDy() {
        return (getHeight() - spinnerDrawable.getHeight()) / 2;
    }


    public void hideSpinner() {
        this.spinnerDrawable.hideSpinner();
    }

    public void showSpinner() {
        this.spinnerDrawable.showSpinnerWithDelay();
    }

    public boolean isResumed() {
        return isResumed;
    }

    public interface OnPageLoadingListener {
        void onPageStarted(WebView view, String url);
        void onPageFinished(WebView view, String url);
        void onErrorOccurred(WebView view, int errorCode);

        /**
         * No-op listener used whenever no other listener is set.
         */
        class Impl implements OnPageLoadingListener {
            public void onPageStarted(WebView view, String url) {
                //Do nothing
            }
            public void onPageFinished(WebView view, String url) {
                //Do nothing
            }

            public void onErrorOccurred(WebView view, int errorCode) {
                //Do nothing
            }
        }
    }

    public static class WebViewClientWithSpinner extends BaseWebViewClient {

        private final BaseWebView mWebView;

        public WebViewClientWithSpinner(BaseWebView webView) {
            mWebView = webView;
        }

        /**
         * The spinner is shown before the base client runs, and the listener is told last.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mWebView.showSpinner();
            super.onPageStarted(view, url, favicon);
            mWebView.mListener.onPageStarted(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.hideSpinner();
            super.onPageFinished(view, url);
            mWebView.mListener.onPageFinished(view, url);
        }

        /**
         * WebResourceError.getErrorCode exists only from API 23, so older versions report the
         * fixed code 400 instead.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mWebView.mListener.onErrorOccurred(view, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                    error.getErrorCode() : 400);
        }

        /**
         * Reports the HTTP status, for example 404, through the same listener callback used for
         * load errors.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            mWebView.mListener.onErrorOccurred(view, errorResponse.getStatusCode());
        }
    }
}
