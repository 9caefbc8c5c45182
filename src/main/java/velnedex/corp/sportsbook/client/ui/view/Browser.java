/*
 * An in-app browser built on BaseWebView. It enables JavaScript and DOM storage, fixes text
 * scaling, installs a chrome client tied to the hosting activity, and sends URL navigation through
 * the app's WebPresenter. It also manages the soft keyboard, hiding it when the view stops being
 * visible or the device leaves portrait. On every visibility change it fades itself in or out.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.client.web.BaseChromeClient;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.net.URI;

public class Browser extends BaseWebView {

    public Browser(Context context) {
        super(context);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Browser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Multiple windows are supported, yet scripts may not open them automatically.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUserAgentString(ClientContext.getInstance().getClientUtils().getWebUserAgent());

        // Pins text at 100% so the system font scale does not resize page text.
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setTextZoom(100);

        setWebChromeClient(new BaseChromeClient((Activity)context));

    }

    /**
     * Touch-down and touch-up pull focus back if the view has lost it. Returning false still lets
     * the WebView handle the touch itself.
     */
    protected void initFixesForKeyboard() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);
        //Prevent unfocus WebView
        setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Posting with zero delay defers the hide until after the current event. With no handler the
     * view is not attached, and nothing is done.
     */
    protected void hideKeyboard() {
        Handler handler = getHandler();
        if(handler != null) {
            handler.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }, 0);
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new BrowserWebViewClient(this);
    }

    /**
     * Every visibility change starts a one-second alpha fade. Becoming invisible or gone also
     * hides the keyboard.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Animator animator;
        if (visibility != View.VISIBLE) {
            animator = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f);
            hideKeyboard();
        }
        else {
            animator = ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f);
        }
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            hideKeyboard();
        }
    }

    /**
     * Reporting itself as a text editor lets the input method connect to the WebView.
     */
    @Override
    public boolean onCheckIsTextEditor () {
        return true;
    }

    public static class BrowserWebViewClient extends BaseWebView.WebViewClientWithSpinner {

        public BrowserWebViewClient(BaseWebView webView) {
            super(webView);
        }

        /**
         * Navigation decisions go to WebPresenter, together with a handler that returns false for
         * every URI and a redirect callback that opens the URL externally. The presenter's boolean
         * becomes the override result.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Navigation navigation = Core.getInstance().getNavigation();
            return WebPresenter.handleOverrideUrlLoading(ClientContext.getInstance(), navigation,
                                                  url,
                                                  uri -> false,
                                                  this::openRedirectInExternalBrowser);
        }

        /**
         * Passes the URI string to navigation, then returns true to mark the redirect as handled.
         */
        protected boolean openRedirectInExternalBrowser(URI uri) {
            Core.getInstance().getNavigation().openExternalBrowser(uri.toString());
            return true;
        }
    }
}
