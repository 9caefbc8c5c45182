/*
 * Hosts a web page in a Browser view wrapped in a FrameLayout inside a ScrollView, so native
 * scrolling drives the page instead of the web view's own scrolling. The page talks to native code
 * through a JavaScript bridge named "Android", whose call method hands each message to
 * FivesPresenter. The IFivesView methods here resize the web view, scroll the container, forward
 * track events and report the visible height. mScrollView is only assigned in
 * initContentContainerLayout, so scrollTo and getWebContentHeight depend on that having run first.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.client.web.AbstractWebViewClient;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.FivesPresenter;
import velnedex.corp.sportsbook.core.web.IFivesView;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FivesFragment extends BrowserFragment<FivesPresenter, IFivesView, Browser> implements IFivesView {
    private ScrollView mScrollView;
    private Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Builds the Browser for this fragment and is itself the object the page reaches as the
     * JavaScript bridge.
     */
    private class FivesWebDelegate extends WebViewDelegate<FivesPresenter, FivesFragment, Browser> {
        FivesWebDelegate(FivesFragment _fragmentView, FivesPresenter _presenter, FivesFragment _pageView) {
            super(_fragmentView, _presenter, _pageView);
        }

        @Override
        protected Browser instantiateWebView(Context _context) {
            Browser webview = new Browser(_context);
            webview.setWebViewClient(new AbstractWebViewClient<>(FivesFragment.this, mPresenter));
            // The page reaches this delegate as window.Android; only methods annotated with
            // @JavascriptInterface, such as call, are visible to it.
            webview.addJavascriptInterface(this, "Android");
            webview.getSettings().setAppCacheEnabled(false);
            // LOAD_NO_CACHE makes every load go to the network rather than reusing cached copies.
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Applies only on API levels up to Marshmallow (23).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                webview.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            return webview;
        }

        /**
         * WebView runs bridge methods on its own background thread, not the UI thread, so the
         * presenter receives messages off the main thread.
         */
        @JavascriptInterface
        public void call(String _message) {
            mLogger.debug("Fives.onMessageReceived: " + _message);
            mPresenter.onMessageReceived(_message);
        }
    }

    @Override
    protected FivesPresenter createPresenter(IClientContext _context) {
        return new FivesPresenter(_context);
    }

    @Override
    protected void initContentContainerLayout(ViewGroup _contentContainer) {
        // Clears earlier children so that a repeated call does not stack a second scroll view.
        mContentContainer.removeAllViews();

        // The frame sits between the scroll view and the web view, because a ScrollView hosts a
        // single direct child.
        final FrameLayout webContentFrame = new FrameLayout(_contentContainer.getContext());
        webContentFrame.addView(getWebView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mScrollView = new ScrollView(_contentContainer.getContext());
        mScrollView.addView(webContentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContentContainer.addView(mScrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fives));
    }

    @Override
    public PageType getType() {
        return PageType.FIVES;
    }

    @Override
    public void resize(final int _height) {
        // Posting queues the layout change on the UI thread, so this works when called from the
        // bridge thread and after the web view is attached.
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getWebView().getLayoutParams();
                // The height arrives in dp and is scaled to pixels, for example 300 at density 2.0
                // gives 600 px; the cast drops any fraction.
                params.height = (int) (_height * getResources().getDisplayMetrics().density);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                getWebView().requestLayout();
            }
        });
    }

    @Override
    protected WebViewDelegate instantiateWebViewDelegate() {
        return new FivesWebDelegate(this, mPresenter, this);
    }

    @Override
    public IFivesView getIView() {
        return this;
    }

    @Override
    public void scrollTo(int _scrollY) {
        // Posted so the scroll happens on the UI thread after pending layout passes; x always
        // stays at 0.
        mScrollView.post(() -> mScrollView.scrollTo(0, _scrollY));
    }

    @Override
    public void onTrackEventReceived(@Nonnull String _event) {
        // Any event other than the two handled strings is ignored.
        switch (_event) {
            case "opt-in":
                UITrackDispatcher.IMPL.onOptedIn();
                break;
            case "player-revealed":
                UITrackDispatcher.IMPL.onPlayerRevealed();
                break;
        }
    }

    @Override
    public int getWebContentHeight() {
        // Converts the scroll view's pixel height back to dp, the unit resize accepts; the cast
        // truncates the fraction.
        return (int) UiTools.getDpForPixel(mScrollView.getContext(), mScrollView.getHeight());
    }
}
