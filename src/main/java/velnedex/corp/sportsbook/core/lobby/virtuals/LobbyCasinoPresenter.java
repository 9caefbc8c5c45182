/*
 * Shows a casino lobby as a portal web page and opens any link that leaves the portal hosts as a
 * casino game page through navigation. While a view is bound it listens to navigation. When a game
 * page closes and asks for a lobby reload, it reloads the browser and sets the inherited flag so
 * that the next finished session prolong reloads again. When the login page closes, it runs a game
 * opening that was held back because login was showing. Load start and finish show and hide
 * progress, and every finished load reports a home-casino tracking event.
 */
package velnedex.corp.sportsbook.core.lobby.virtuals;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.ICasinoGameView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.net.URI;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class LobbyCasinoPresenter extends LobbyWebPresenter implements ISportsbookNavigation.Listener {

    /**
     * Held-back game opening, stored when a game is requested while the login page is open, then
     * run and cleared when that page detaches; a second request before that replaces the first.
     */
    private BasePresenter.ViewActionRunnable<ILobbySbTechView> mOpenCasinoGameAfterLoginAction;

    public LobbyCasinoPresenter(IClientContext context, PortalPath path) {
        super(context, path);
    }

    @Override
    protected void onViewBound(@Nonnull final ILobbySbTechView view) {
        super.onViewBound(view);
        // Attach and detach events reach onPageAttached and onPageDetached only while this
        // registration lasts.
        view.getNavigation().addNavigationListener(this);
    }

    @Override
    protected void onViewUnbound(ILobbySbTechView view) {
        // The no-argument super call removes the connectivity listener in LobbyWebPresenter; this
        // override then drops the navigation listener added in onViewBound.
        super.onViewUnbound();
        view.getNavigation().removeNavigationListener(this);
    }

    @Override
    public boolean onOverrideURL(@Nonnull final ILobbySbTechView view, @Nonnull final String stringURL) {
        final URI uri = WebPresenter.createURI(mClientContext, stringURL);

        // When the deep-link check succeeds, the method returns true and skips the host check and
        // the base handling; the lambda passed always yields false.
        if (WebPresenter.checkDeepLinkUrlLoading(view.getNavigation(), uri, uri1 -> false)) return true;

        // A parsed URI whose host is not a portal host becomes a casino game page. A null URI
        // skips this branch and falls through to the base handling.
        if (uri != null && !CoreConfig.getInstance().getConfig().getPortalConfig().isPortalUrl(mClientContext, uri.getHost())) {
            tryOpenCasinoGame(view, uri.toString());
            return true;
        }
        return super.onOverrideURL(view, stringURL);
    }

    @Override
    protected boolean requireOpenExternalBrowser(final ILobbySbTechView view, final String stringURL) {
        // Links that the base would send to an external browser open as a casino game page
        // instead, and the method reports true.
        tryOpenCasinoGame(view, stringURL);
        return true;
    }

    private void tryOpenCasinoGame(final ILobbySbTechView view, String stringURL) {
        // While login is showing, opening the game is postponed until onPageDetached sees the
        // login page close.
        if (view.getNavigation().isPageOpened(PageType.LOGIN)) {
            // The lambda captures the URL string, so the game opened later uses the same link.
            mOpenCasinoGameAfterLoginAction = lobbyView -> lobbyView.getNavigation().openCasinoGame(stringURL);
        } else {
            view.getNavigation().openCasinoGame(stringURL);
        }
    }

    @Override
    public void onStartLoadURL(@Nonnull ILobbySbTechView view, @Nonnull String url) {
        super.onStartLoadURL(view, url);
        view.showProgress();
    }

    @Override
    public void onFinishLoadURL(@Nonnull final ILobbySbTechView view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);
        view.hideProgress();
        TrackDispatcher.IMPL.onOpenHomeCasino(getTrackPerformanceData());
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, final ISportsbookNavigationPage page) {
        if (page.getType() == PageType.CASINO_GAME) {
            // The cast assumes every page of type CASINO_GAME implements ICasinoGameView; any
            // other page would throw ClassCastException.
            final boolean reloadCasinoLobby = ((ICasinoGameView) page).needReloadCasinoLobby();
            if (reloadCasinoLobby) {
                runViewAction(IBrowserView::reload);
                // Reloads now and flags one more reload for when the next session prolong
                // finishes.
                mReloadPageOnSessionProlong = true;
            }
        } else if (page.getType() == PageType.LOGIN && mOpenCasinoGameAfterLoginAction != null) {
            // Runs the stored opening as a locked view action at navigation priority, then clears
            // it so it runs only once.
            runViewLockedAction("openCasinoGameAction", ISportsbookView.ACTION_PRIORITY_NAVIGATION, mOpenCasinoGameAfterLoginAction);
            mOpenCasinoGameAfterLoginAction = null;
        }
    }

    /**
     * Attach events need no handling here.
     */
    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) { }
}
