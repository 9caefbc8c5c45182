/*
 * Adapts a portal web view to the ISbTechPortalView contract so a presenter can drive it.
 * Subclasses supply the presenter and a PortalWebViewDelegate. Most view calls (loading, progress,
 * history, lifecycle) are forwarded to that delegate or to its WebView. Construction creates the
 * presenter first, then the delegate, then a JavaScript interaction proxy over the delegate's
 * WebView. The owner binds the presenter with onBindPresenter, forwards activity resume and pause,
 * and tears down with onDestroy.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.web.SbTechWebJsProxy;
import velnedex.corp.sportsbook.core.navigation.ChildNavigationPage;
import velnedex.corp.sportsbook.core.web.IPortalView;
import velnedex.corp.sportsbook.core.web.ISbTechPortalView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nonnull;

public abstract class InternalWebPage <P extends PortalPresenter<V>, V extends IPortalView> extends ChildNavigationPage implements ISbTechPortalView {
    /**
     * As a field initializer this runs before the constructor body and before any subclass field
     * is assigned, so createPresenter overrides must not read subclass instance state.
     */
    protected final P                           mPresenter = createPresenter();
    protected final PortalWebViewDelegate<P, V> mWebViewDelegate;
    protected final View                        mView;
    private final ISbTechPortalView.IWebViewInteraction mInteractionProxy;

    protected InternalWebPage(AbstractFragment fragment, ViewGroup view) {
        super(fragment);
        mView = view;
        mWebViewDelegate = createWebViewDelegate(fragment);
        // Must come after createWebViewDelegate, because the proxy wraps the delegate's WebView;
        // showRealityCheckDialog and getWebViewInteraction both go through this proxy.
        mInteractionProxy = new SbTechWebJsProxy(mWebViewDelegate.mWebView);
    }

    protected abstract P createPresenter();

    protected abstract PortalWebViewDelegate<P, V> createWebViewDelegate(AbstractFragment fragment);

    protected V getIView() {
        // The cast is unchecked, so the compiler does not verify it; it relies on the concrete
        // subclass itself being a V.
        return (V) this;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setBackButtonVisibility(boolean visible) {
    }

    @Override
    public void showRealityCheckDialog() {
        getWebViewInteraction().showRealityCheckDialog();
    }

    @Override
    public void onLogoutCallbackReceived() {
    }

    @Override
    public void forceUpdate() {
        // Reloads the WebView directly, whereas reload goes through the delegate.
        mWebViewDelegate.getWebView().reload();
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public void showProgress() {
        mWebViewDelegate.showProgress();
    }

    @Override
    public void hideProgress() {
        mWebViewDelegate.hideProgress();
    }

    @Override
    public void goTo(@Nonnull URI url, Map<String, String> extra_headers) {
        mWebViewDelegate.getWebView().loadUrl(url.toString(), extra_headers);
    }

    @Override
    public PortalPath getPortalPath() {
        return mPresenter.getPortalPath();
    }

    @Override
    public void reload() {
        mWebViewDelegate.reload();
    }

    @Override
    public void stopLoad() {
        mWebViewDelegate.stopLoad();
    }

    @Override
    public boolean isBrowserResumed() {
        return mWebViewDelegate.isBrowserResumed();
    }

    @Override
    public boolean canGoBack() {
        return mWebViewDelegate.getWebView().canGoBack();
    }

    @Override
    public void goBack() {
        mWebViewDelegate.getWebView().goBack();
    }

    @Override
    public ISbTechPortalView.IWebViewInteraction getWebViewInteraction() {
        return mInteractionProxy;
    }

    public void setVisibility(boolean isVisible) {
        // Hides both the page container and its WebView; GONE also drops them from layout, so
        // hidden pages take no space.
        mView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mWebViewDelegate.getWebView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void onBindPresenter() {
        // Repeated calls bind only once; unbindView below has no matching guard.
        if (!mPresenter.isViewBound()) {
            mPresenter.bindView(getIView());
        }
    }

    public void onUnbindPresenter() {
        mPresenter.unbindView();
    }

    public void onActivityResume() {
        mWebViewDelegate.onResume();
    }

    public void onActivityPause() {
        mWebViewDelegate.onPause();
    }

    /**
     * Package-private teardown that hands view destruction to the delegate.
     */
    void onDestroy() {
        mWebViewDelegate.destroyView();
    }
}
