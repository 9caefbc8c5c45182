/*
 * Drives a portal browser page for one PortalPath and reacts to login, logout and session expiry.
 * While a view is bound, the presenter is registered with Authorization, and paths that need auth
 * request balance updates on bind and unbind. Loading is gated: for a path that needs auth, the
 * view only shows progress until full authorization arrives, and then refreshOnFullLogin retries
 * the initial load. The URL comes from the superclass, or else from the portal config for the
 * path.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.net.URI;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PortalPresenter<V extends IPortalView> extends WebPresenter<V> implements Authorization.ProlongSessionListener, Authorization.Listener {

    protected static final String APPS_FLYER_PID = "btag";

    /**
     * Set at construction, it decides auth gating, balance updates, the title, the fallback URL
     * and which login events reload the page.
     */
    protected final PortalPath mPortalPath;

    public PortalPresenter(IClientContext clientContext, PortalPath portalPath) {
        super(clientContext);
        mPortalPath = portalPath;
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        // This registration is undone in onViewUnbound; the two must stay paired so that an
        // unbound presenter receives no login callbacks.
        mClientContext.getAuthorization().addListener(this);
        mClientContext.getAuthorization().addProlongSessionListener(this);
        if (mPortalPath.needAuth) {
            mClientContext.getUserDataManager().updateBalance(1000L);
        }
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        mClientContext.getAuthorization().removeListener(this);
        mClientContext.getAuthorization().removeProlongSessionListener(this);
        if (mPortalPath.needAuth) {
            UserDataManager udm = mClientContext.getUserDataManager();
            // Leaving a deposit or withdrawal page starts the repeated forced balance refresh;
            // every other page that needs auth gets the same single update as on bind.
            if (mPortalPath.equals(PortalPath.DEPOSIT_FUNDS)
                    || mPortalPath.equals(PortalPath.WITHDRAWAL)) {
                udm.forceUpdateBalanceEverySecondThreeTimes();
            } else {
                udm.updateBalance(1000L);
            }
        }
    }

    @Override
    protected String provideHardCodedPageTitleFor(String path) {
        // With no portal path, the superclass title is used; otherwise the title is the resource
        // string for the enum value, and the path argument is ignored.
        if (mPortalPath == null) {
            return super.provideHardCodedPageTitleFor(path);
        } else {
            return mClientContext.getResourcesProvider().stringFromEnum(mPortalPath);
        }
    }

    @Override
    protected void tryLoadInitialUrl(@Nonnull V view) {
        // Not yet fully authorized: progress is shown without loading, and a later full login
        // reaches refreshOnFullLogin, which calls this method again.
        if (mPortalPath.needAuth && !mClientContext.getAuthorization().isAuthorizedFully()) {
            view.showProgress();
        } else {
            super.tryLoadInitialUrl(view);
        }
    }

    public PortalPath getPortalPath() {
        return mPortalPath;
    }

    /**
     * A prefix test against the initial URI: with initial /portal/page, the URL /portal/page?tab=2
     * counts as the main page. It is false if either value is null.
     */
    protected boolean isMainPageUrl(final String url) {
        return mInitialURI != null && url != null && url.startsWith(mInitialURI.toString());
    }

    @Override
    public void onFinishLoadURL(@Nonnull V view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);
        // Tracking runs on each finished load, so a reload of the registration or forgot-password
        // page tracks another open.
        if (mPortalPath == PortalPath.REGISTRATION) {
            final TrackDispatcher tracker = TrackDispatcher.IMPL;
            tracker.onOpenRegistration(getTrackPerformanceData());
        } else if (mPortalPath == PortalPath.FORGOT_PASSWORD) {
            final TrackDispatcher tracker = TrackDispatcher.IMPL;
            tracker.onOpenForgotPassword(getTrackPerformanceData());
        }
    }

    /**
     * True only for CASINO, LIVE_CASINO, PROMOTIONS, BETTING_HISTORY and CASINO_HISTORY.
     */
    protected boolean reloadPageOnProlongSession() {
        switch (mPortalPath) {
            case CASINO:
            case LIVE_CASINO:
            case PROMOTIONS:
            case BETTING_HISTORY:
            case CASINO_HISTORY:
                return true;
        }
        return false;
    }

    @Override
    @Nullable
    protected URI createUrl(@Nonnull final V view) {
        final URI uri = super.createUrl(view);
        // If the superclass gives no URI, the portal config builds one for this path with no extra
        // parameters; NONE keeps the null.
        if (uri == null && mPortalPath != PortalPath.NONE) {
            return URI.create(CoreConfig.getInstance().getConfig().getPortalConfig()
                    .createPortalURI(mClientContext, mPortalPath, Collections.emptyMap()));
        }
        return uri;
    }


    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull fullResponse) {
        // The refresh runs through runViewUIAction, which supplies the view; partial logins and
        // login errors trigger nothing here.
        runViewUIAction(view -> refreshOnFullLogin(view, fullResponse));
    }

    @Override
    public void onStartLogin() {

    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial partialResponse) {

    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception exception) {

    }

    @Override
    public void onLogout() {
        // Logout and session expiry share this refresh.
        runViewUIAction(this::refreshOnLogout);
    }

    @Override
    public void onSessionExpired() {
        runViewUIAction(this::refreshOnLogout);
    }

    public void onJavaScriptAction(String data) {
        // default implementation
    }

    protected boolean refreshOnFullLogin(V view, LoginResponseFull loginResponseFull) {
        // After a full login, paths that need auth and PROMOTIONS reload the initial URL, which
        // replaces the progress left by tryLoadInitialUrl. The result tells whether a reload was
        // started.
        if (!mPortalPath.needAuth && mPortalPath != PortalPath.PROMOTIONS) {
            return false;
        }
        tryLoadInitialUrl(view);
        return true;
    }

    protected boolean refreshOnLogout(V view) {
        // Only PROMOTIONS reloads on logout; every other path keeps its current content and
        // returns false.
        switch (mPortalPath) {
            case PROMOTIONS:
                tryLoadInitialUrl(view);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onProlongSessionFinished(@Nonnull LoginResponseFull fullResponseLogin) {

    }

}
