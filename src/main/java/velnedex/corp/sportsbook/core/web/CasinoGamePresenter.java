/*
 * Shows an in-app casino game in a web view and catches portal links that the game tries to open.
 * History, lobby, home and banking links close the screen; history and banking first open the
 * matching native page. A logout link while partially authorized logs out natively and then lets
 * the web view go on. needReloadCasinoLobby reports whether a home or logout link was hit; once
 * set, the flag stays set for the presenter's life. Progress shows only until the first page
 * finishes, the balance is set to 0 on unbind, and banking pages stay out of the saved history.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;

import java.net.URI;

import javax.annotation.Nonnull;

public class CasinoGamePresenter extends WebPresenter<ICasinoGameView> {

    private static final String PATH_BANKING = "banking";
    private static final String PATH_CASINO = "casino";
    private static final String PATH_CASINO_HISTORY = "-casino-history";
    private static final String PATH_LOGOUT = "logout";
    private static final String PATH_HISTORY = "history";

    /**
     * Set on the first finished load and never cleared, so later navigation inside the game shows
     * no progress.
     */
    private boolean mInitialUrlLoaded;
    private boolean mNeedReloadCasinoLobby;

    public CasinoGamePresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewUnbound(ICasinoGameView view) {
        super.onViewUnbound(view);
        mClientContext.getUserDataManager().updateBalance(0);
    }

    @Override
    public void onStartLoadURL(@Nonnull ICasinoGameView view, @Nonnull String url) {
        super.onStartLoadURL(view, url);
        if (!mInitialUrlLoaded) {
            view.showProgress();
        }
    }

    @Override
    public void onFinishLoadURL(@Nonnull ICasinoGameView view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);
        mInitialUrlLoaded = true;
        view.hideProgress();
    }

    @Override
    public boolean onOverrideURL(@Nonnull ICasinoGameView view, @Nonnull String url) {
        // createURI may return null, which is why the banking and logout checks below test uri
        // first.
        URI uri = createURI(mClientContext, url);

        // The first check that matches wins, so order matters. A casino history link contains
        // "casino", so it would match isLobbyUrl and only close the screen if isMyBetsUrl were not
        // tested first.
        if (isMyBetsUrl(url)) {
            view.getNavigation().openCasinoHistory();
            view.exit();
            return true;
        } else if (isLobbyUrl(url)) {
            view.exit();
            return true;
        } else if (isHomeUrl(url)) {
            mNeedReloadCasinoLobby = true;
            view.exit();
            return true;
        } else if (uri != null && isBankingUrl(uri)) {
            view.getNavigation().openPortal(PortalPath.DEPOSIT_FUNDS);
            view.exit();
            return true;
        } else if (uri != null && uri.getPath().contains(PATH_LOGOUT) && mClientContext.getAuthorization().isAuthorizedPartially()) {
            mClientContext.getAuthorization().manualLogout();
            mNeedReloadCasinoLobby = true;
        }
        return super.onOverrideURL(view, url);
    }

    @Override
    protected boolean requireOpenExternalBrowser(ICasinoGameView view, String url) {
        // Answers false for every url.
        return false;
    }

    @Override
    protected void onSaveLoadedPageToHistory(@Nonnull String url) {
        URI uri = createURI(mClientContext, url);
        // Banking pages, and urls that createURI cannot turn into a URI, are not saved to history.
        if (uri != null && !isBankingUrl(uri)) {
            super.onSaveLoadedPageToHistory(url);
        }
    }

    private static boolean isLobbyUrl(String url) {
        // The static helpers read the ClientContext singleton rather than mClientContext. A url
        // counts as lobby when it starts with the portal base url and contains "casino" anywhere.
        return url.startsWith(ClientContext.getInstance().getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl) && url.contains(PATH_CASINO);
    }

    private static boolean isHomeUrl(String url) {
        return url.startsWith(ClientContext.getInstance().getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl)
                && url.contains(CoreConfig.getInstance().getConfig().getPortalConfig().getPortalHomeRedirectPattern());
    }

    private static boolean isMyBetsUrl(String url) {
        ClientContext clientContext = ClientContext.getInstance();
        // Matches portal urls that end in "history" or that contain the build's portal path prefix
        // followed by "-casino-history".
        return url.startsWith(clientContext.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl)
                && (url.endsWith(PATH_HISTORY) || url.contains(clientContext.getBuildInfo().mPortalPathPrefix + PATH_CASINO_HISTORY));
    }

    private static boolean isBankingUrl(URI uri) {
        // The prefix test uses the whole URI string, but "banking" is searched only in the path,
        // so a query that contains it does not match.
        return uri.toString().startsWith(ClientContext.getInstance().getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl)
                && uri.getPath().contains(PATH_BANKING);
    }

    public boolean needReloadCasinoLobby() {
        return mNeedReloadCasinoLobby;
    }

}
