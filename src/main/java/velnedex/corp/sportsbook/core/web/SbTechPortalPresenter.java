/*
 * Presenter for SbTech portal web pages. It keeps the page in step with the native login state and
 * delegates JS bridge messages to a configurable SbTechJsMessagesHandler. After binding, on each
 * page load, after full login and after session prolong, it pushes user info and the platform JWT
 * into the page through the handler. It also adds page-specific query parameters when building the
 * URL. It holds two flags shared with the handler: whether login should be suppressed when the
 * session expires, and whether to reload the page once the session is prolonged.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SbTechPortalPresenter<V extends ISbTechPortalView> extends PortalPresenter<V> {

    private final SbTechJsMessagesHandler<V> mJsMessagesHandler;
    private boolean mPreventLoginRequestOnSessionExpiration;
    private boolean mReloadPageOnSessionProlong;

    public SbTechPortalPresenter(IClientContext clientContext, PortalPath portalPath) {
        super(clientContext, portalPath);

        // The handler comes from the brand's portal config and receives this presenter, so brands
        // can swap handler subclasses.
        mJsMessagesHandler = CoreConfig.getInstance().getConfig().getPortalConfig().createSbTechJsMessagesHandler(clientContext, this);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);

        // Each new binding starts with login requests allowed, until the handler sees a logout
        // from self-exclusion or cool-off.
        mPreventLoginRequestOnSessionExpiration = false;
        if (mPortalPath == PortalPath.REGISTRATION) {
            // The registration page starts without earlier cookies, such as a leftover
            // OneTimeApiLoginToken that the handler scans for after registration.
            mClientContext.getCookieManager().clearCookies();
        }

        UserInfo userInfo = mClientContext.getUserDataManager().getUserInfo();
        AuthorizationData authData = mClientContext.getAuthorization().getAuthorizationData();
        // User data is pushed only when user info, authorization data and its platform token are
        // all present.
        if (userInfo != null && authData != null && authData.getSbTechPlatformToken() != null) {
            mJsMessagesHandler.updateUserData(view, userInfo, authData.getSbTechPlatformToken());
        }
    }

    public boolean isPreventLoginRequestOnSessionExpiration() {
        return mPreventLoginRequestOnSessionExpiration;
    }

    @Override
    public void onFinishLoadURL(@Nonnull V view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);

        UserInfo userInfo = mClientContext.getUserDataManager().getUserInfo();
        AuthorizationData authData = mClientContext.getAuthorization().getAuthorizationData();

        if (userInfo != null && authData != null && authData.getSbTechPlatformToken() != null) {
            mJsMessagesHandler.updateUserData(view, userInfo, authData.getSbTechPlatformToken());

            // Also hands the page the reality-check login time, but only for logged-in users with
            // a recorded login time.
            if(mClientContext.getRealityCheckManager().getLoginTime()!=null){
                view.getWebViewInteraction().updateRealityCheckTimeBenchmark(mClientContext.getRealityCheckManager().getLoginTime());
            }
        }
        // These two pages have user-info updates stopped on every load, even after the logged-in
        // update above.
        if (mPortalPath == PortalPath.TERMS_CONDITIONS || mPortalPath == PortalPath.REGISTRATION) {
            view.getWebViewInteraction().stopUserInfoUpdates();
        }
    }

    @Override
    public void onJavaScriptAction(String action) {
        mJsMessagesHandler.onJavaScriptAction(action);
    }

    @Nullable
    @Override
    protected URI createUrl(@Nonnull V view) {
        URI uri = super.createUrl(view);
        if (uri == null) {
            return null;
        }
        // Paths not listed here keep the URL from the base class unchanged.
        switch (mPortalPath) {
            case REGISTRATION:
                String pid = mClientContext.getLocalStorage().readPID();
                // The stored PID is sent as "btag" unless it is empty or the literal text "null"
                // in any case.
                if (!Strings.isNullOrEmpty(pid) && !pid.equalsIgnoreCase("null")) {
                    Map<String, String> query = new HashMap<>();
                    query.put("btag", pid);
                    uri = appendQuery(uri, query);
                }
                break;
            case PROMOTIONS:
                String promoId = view.getArgument("promotionID");
                if (promoId != null) {
                    Map<String, String> query = new HashMap<>();
                    query.put("promo", promoId);
                    uri = appendQuery(uri, query);
                    // The argument is removed after use, so later URL builds for this view do not
                    // repeat the promotion.
                    view.removeArgument("promotionID");
                }
                break;

            case IN_APP_WITH_AUTH:
                String link = view.getArgument("link");
                if (link != null) {
                    // The "link" argument replaces the base URL entirely. If it is missing or does
                    // not parse, the base URL is kept. Without authorization data, the query stays
                    // empty and no token is added.
                    URI baseUri = WebPresenter.createURI(mClientContext, link);
                    if (baseUri != null) {
                        Map<String, String> query = new HashMap<>();
                        AuthorizationData authData = mClientContext.getAuthorization().getAuthorizationData();
                        if (authData != null) {
                            query.put("token", authData.getSbTechPlatformToken());
                        }
                        uri = appendQuery(baseUri, query);
                    }
                }
                break;
        }
        return uri;
    }

    @Override
    public void onStartLogin() {
        runViewUIAction(view -> view.getWebViewInteraction().stopUserInfoUpdates());
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception error) {
        runViewUIAction(view -> view.getWebViewInteraction().restartUserInfoUpdates());
    }

    @Override
    protected boolean refreshOnFullLogin(V view, LoginResponseFull loginResponseFull) {
        boolean updated = super.refreshOnFullLogin(view, loginResponseFull);
        if (updated == false) {
            mJsMessagesHandler.updateUserData(view, loginResponseFull.getUserInfo(), loginResponseFull.getSbTechPlatformJwtToken());
            view.getWebViewInteraction().restartUserInfoUpdates();
        }
        return true;
    }

    @Override
    protected boolean refreshOnLogout(V view) {
        boolean updated = super.refreshOnLogout(view);
        if (updated == false) {
            view.getWebViewInteraction().updateWebAfterLogout();
        }
        return true;
    }


    @Override
    public void onProlongSessionFinished(@Nonnull LoginResponseFull loginResponseFull) {
        runViewUIAction(view -> {
            mJsMessagesHandler.updateUserData(view, loginResponseFull.getUserInfo(), loginResponseFull.getSbTechPlatformJwtToken());
            view.getWebViewInteraction().restartUserInfoUpdates();

            // The flag is cleared before reloading, so each logout message causes at most one
            // reload.
            if (mReloadPageOnSessionProlong) {
                mReloadPageOnSessionProlong = false;
                view.reload();
            }
        });
    }

    public void setPreventLoginRequestOnSessionExpiration(boolean prevent) {
        mPreventLoginRequestOnSessionExpiration = prevent;
    }

    public void onRealityCheckCloseMessage() {
        if (getPortalPath() == PortalPath.REALITY_CHECK) {
            runViewUIAction(ISportsbookView::exit);
        }
    }

    /**
     * The session is prolonged only if it is still partially authorized when the UI action runs.
     * The reload flag comes from reloadPageOnProlongSession and is read by
     * onProlongSessionFinished.
     */
    public void onLogoutMessageReceived() {
        runViewUIAction(view -> {
            if(mClientContext.getAuthorization().isAuthorizedPartially()){
                mClientContext.getAuthorization().prolongSession();
                view.onLogoutCallbackReceived();
            }
        });
        mReloadPageOnSessionProlong = reloadPageOnProlongSession();
    }

    @Override
    public boolean runViewAction(BasePresenter.ViewActionRunnable<V> runnable) {
        return super.runViewAction(runnable);
    }

    @Override
    public boolean runViewUIAction(BasePresenter.ViewActionRunnable<V> runnable) {
        return super.runViewUIAction(runnable);
    }
}
