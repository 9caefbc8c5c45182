/*
 * Process-wide singleton that decides when WebViews may run, tied to the started activity and the
 * authorization state. onActivityStarted registers for logout, session-expiry and session-prolong
 * callbacks and allows updates; onActivityStopped undoes both. Views report resume and pause, and
 * these reports keep a set of resumed views. The shared timers resume when the set gains its first
 * member and pause when it loses its last. setWebViewUpdatesAllowed applies a changed flag to
 * every view in the set on the UI thread.
 */
package velnedex.corp.sportsbook.client.web;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewManager implements Authorization.ProlongSessionListener {

    private static WebViewManager sInstance;

    public static synchronized WebViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewManager();
        }
        return sInstance;
    }

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    private final Authorization mAuthorization = ClientContext.getInstance().getAuthorization();
    private final Set<BaseWebView> mResumedWebViews = new HashSet<>();
    /**
     * Logout or session expiry allow updates again, which resumes views that were left paused.
     */
    private final Authorization.Listener mLoginListener = new Authorization.SimpleListener() {
        @Override
        public void onLogout() {
            super.onLogout();
            setWebViewUpdatesAllowed(true);
        }

        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            setWebViewUpdatesAllowed(true);
        }
    };

    private FragmentActivity mActivity;
    /**
     * Starts false, so a view resumed before any activity has started only shows a spinner.
     */
    private AtomicBoolean mWebViewUpdatesAllowed = new AtomicBoolean(false);

    private WebViewManager() {
    }

    public void onActivityStarted(FragmentActivity activity) {
        mActivity = activity;
        mAuthorization.addListener(mLoginListener);
        mAuthorization.addProlongSessionListener(this);
        // Set directly rather than through setWebViewUpdatesAllowed, so views already in the set
        // are not resumed here.
        mWebViewUpdatesAllowed.set(true);
    }

    public void onActivityStopped() {
        mActivity = null;
        mAuthorization.removeListener(mLoginListener);
        mAuthorization.removeProlongSessionListener(this);
        mWebViewUpdatesAllowed.set(false);
    }

    public void onWebViewResumed(final BaseWebView webView) {
        // The view is recorded even when updates are not allowed, so a later switch to allowed
        // resumes it. The spinner also shows when the view was already in the set.
        if (mResumedWebViews.add(webView) && mWebViewUpdatesAllowed.get())
        {
            if(mResumedWebViews.size() == 1) {
                mLogger.debug("onWebViewResumed :: resumeTimers");
                webView.resumeTimers();
            }
            mLogger.debug("onWebViewResumed(). Count = " + mResumedWebViews.size());
            webView.resume();
        }
        else
        {
            webView.showSpinner();
        }
    }

    public void onWebViewPaused(final BaseWebView webView) {
        // The view is paused even if it was never in the set; the shared timers pause only when
        // this removal empties the set.
        if (mResumedWebViews.remove(webView) && mResumedWebViews.isEmpty()) {
            mLogger.debug("onWebViewPaused :: pauseTimers");
            webView.pauseTimers();
        }
        mLogger.debug("onWebViewPaused(). Count = " + mResumedWebViews.size());
        webView.pause();
    }

    public void setWebViewUpdatesAllowed(final boolean isAllowed) {
        // Returns early when the flag is unchanged, so repeated listener calls do nothing.
        if (mWebViewUpdatesAllowed.get() == isAllowed) {
            return;
        }

        mWebViewUpdatesAllowed.set(isAllowed);
        final FragmentActivity activity = mActivity;
        // With no started activity only the flag changes, and the views in the set are left as
        // they are.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                mLogger.debug("setWebViewUpdatesAllowed() " + isAllowed + " " + mResumedWebViews.size());
                for (BaseWebView webView : mResumedWebViews)
                {
                    if (isAllowed) {
                        webView.hideSpinner();
                        webView.resumeTimers();
                        webView.resume();
                    } else {
                        webView.pauseTimers();
                        webView.pause();
                    }
                }
            });
        }
    }

    @Override
    public void onProlongSessionFinished(@Nonnull LoginResponseFull loginResponse) {
        setWebViewUpdatesAllowed(true);
    }
}
