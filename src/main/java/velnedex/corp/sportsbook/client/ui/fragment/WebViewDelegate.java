/*
 * Hosts a browser view for a sportsbook fragment and forwards the fragment's lifecycle, reload,
 * stop, progress and activity-result calls to that view or to its chrome client. The constructor
 * builds the web view from the parent's activity, then builds the chrome client and attaches it to
 * the view. Subclasses choose the concrete browser type through instantiateWebView.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.client.web.BaseChromeClient;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.WebPresenter;

public abstract class WebViewDelegate<P extends WebPresenter, V extends IBrowserView, W extends Browser> {
    @NotNull
    protected final SportsbookAbstractFragment mParent;
    @NotNull
    protected final P mPresenter;
    @NotNull
    protected final V mView;

    @NotNull
    protected final W mWebView;
    @NotNull
    protected final BaseChromeClient mChromeClient;

    WebViewDelegate(@NotNull SportsbookAbstractFragment parent, @NotNull P presenter, @NotNull V view) {
        mParent = parent;
        mPresenter = presenter;
        mView = view;
        // instantiateWebView runs inside this superclass constructor, so an override runs before
        // the subclass's own field initialisers and cannot use them.
        mWebView = instantiateWebView(parent.getActivity());
        mChromeClient = instantiateChromeClient();
        // The chrome client kept in mChromeClient is the one attached here, so onActivityResult
        // reaches the same instance the web view reports to.
        mWebView.setWebChromeClient(mChromeClient);
    }

    @NotNull
    public W getWebView() {
        return mWebView;
    }

    @NotNull
    protected BaseChromeClient instantiateChromeClient() {
        // Overridable hook; it runs after mParent is assigned, so the default client can be bound
        // to the parent fragment.
        return new BaseChromeClient(mParent);
    }

    @NotNull
    protected abstract W instantiateWebView(@NotNull Context context);

    public void destroyView() {
        mWebView.destroy();
    }

    /**
     * Empty hook for subclasses; destroyView is the call that actually destroys the web view.
     */
    public void onDestroyView() {

    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    /**
     * Activity results go to the chrome client, not to the web view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void reload() {
        mWebView.reload();
    }

    public void stopLoad() {
        mWebView.stopLoading();
    }

    public void showProgress() {
        mWebView.showSpinner();
    }

    public void hideProgress() {
        mWebView.hideSpinner();
    }

    public boolean isBrowserResumed() {
        return mWebView.isResumed();
    }
}
