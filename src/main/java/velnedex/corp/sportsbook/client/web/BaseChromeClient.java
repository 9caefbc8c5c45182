/*
 * Answers a page's file-chooser requests with a camera capture and opens popup windows in a new
 * browser view. A chooser request stores the page's callback and hands control to CameraUtil. The
 * camera listener later delivers the captured file's URI, or null on failure, and then clears the
 * stored callback. The host must forward activity results through onActivityResult while a
 * callback is pending. Closing a window exits the owning fragment, but only when the client was
 * built for a fragment.
 */
package velnedex.corp.sportsbook.client.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.client.util.CameraUtil;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.web.IBrowserView;

import javax.annotation.Nullable;

public class BaseChromeClient extends WebChromeClient {
    /**
     * Callback of the chooser in progress, or null when no request is waiting; a new request first
     * answers the old one with null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    protected final Activity mActivity;
    @Nullable
    protected final SportsbookAbstractFragment mFragment;

    private CameraUtil mCameraUtil;
    private CameraUtil.Listener mCameraListener = new CameraUtil.SimpleListener() {
        @Override
        public void onImageCaptureSuccess(Uri file) {
            // Sends a one-element array holding the captured file, then drops the callback so that
            // a later result cannot answer it a second time.
            mFilePathCallback.onReceiveValue(new Uri[] {file});
            mFilePathCallback = null;
        }

        @Override
        public void onImageCaptureFail() {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    };

    public BaseChromeClient(Activity activity) {
        mActivity = activity;
        mFragment = null;
        mCameraUtil = new CameraUtil(activity, mCameraListener);
    }

    public BaseChromeClient(SportsbookAbstractFragment fragment) {
        mActivity = fragment.getActivity();
        mFragment = fragment;
        mCameraUtil = new CameraUtil(fragment, mCameraListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are passed to the camera helper only while a chooser is waiting; otherwise they
        // are ignored.
        if (mFilePathCallback != null) {
            mCameraUtil.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored inside the lambda given to showCamera, and showCamera's boolean
        // tells the WebView whether this client took the request.
        return mCameraUtil.showCamera(true, () -> {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
        });
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup gets a PortalBrowser whose WebViewClient comes from createNewWindowWebClient,
        // so a subclass can swap that client.
        BaseWebView newWebView = new PortalBrowser(view.getContext()) {
            @Override
            protected WebViewClient createWebViewClient() {
                return createNewWindowWebClient(this);
            }
        };
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // Sending the message hands the new WebView to the page that asked for it; returning true
        // reports that a window was made.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (mFragment != null) {
            mFragment.exit();
        }
    }

    protected WebViewClient createNewWindowWebClient(BaseWebView view) {
        return new WindowWebClient(view);
    }

    public static class WindowWebClient extends Browser.BrowserWebViewClient {

        public WindowWebClient(BaseWebView Browser) {
            super(Browser);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL the browser client does not take over is opened through navigation in a
            // separate browser; true is returned either way, so the popup never loads a URL
            // itself.
            if (!super.shouldOverrideUrlLoading(view, url)) {
                openBrowserOnRedirect(url);
            }
            return true;
        }

        @Nullable
        protected IBrowserView openBrowserOnRedirect(String url) {
            return Core.getInstance().getNavigation().openBrowser(url);
        }
    }
}
