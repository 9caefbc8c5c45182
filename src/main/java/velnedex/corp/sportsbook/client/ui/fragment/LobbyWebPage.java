/*
 * Hosts a lobby tab whose content is a web page. The InternalWebPage base supplies the presenter,
 * root view and web view delegate; this subclass places the delegate's WebView in the lobby
 * container and creates a CasinoLobbyWebViewDelegate.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.lobby.virtuals.ILobbySbTechView;
import velnedex.corp.sportsbook.core.lobby.virtuals.LobbyWebPresenter;
import velnedex.corp.sportsbook.core.navigation.Navigation;

public abstract class LobbyWebPage<P extends LobbyWebPresenter> extends InternalWebPage<P, ILobbySbTechView> implements ILobbySbTechView {

    LobbyWebPage(LobbyFragment fragment, ViewGroup view) {
        super(fragment, view);

        // Clearing the container first leaves the delegate's WebView as its only child, at index
        // 0.
        FrameLayout webViewContainer = (FrameLayout) mView.findViewById(R.id.lobby_webview_container);
        webViewContainer.removeAllViews();
        webViewContainer.addView(mWebViewDelegate.getWebView(), 0);
    }

    @Override
    public Navigation getNavigation() {
        return getFullNavigation();
    }

    @Override
    protected PortalWebViewDelegate createWebViewDelegate(AbstractFragment fragment) {
        return new CasinoLobbyWebViewDelegate(fragment, mPresenter, this);
    }

    @Override
    public void onDestroyView() {
    }
}
