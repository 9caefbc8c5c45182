/*
 * Links an embedded web page with the native app through JSON messages. onMessageReceived ignores
 * any message whose "a" is not "nativeCallback" or that has no object "d" with an action. It
 * passes getToken, login, resize, scrollTo, tracking and howToPlay to handlers, which answer
 * through injected JavaScript or native navigation. A token goes out only for a fully authorized,
 * KYC-verified user; otherwise the page gets a getToken message with no payload. While bound, the
 * presenter listens to authorization so that a successful full login runs the login step again.
 */
package velnedex.corp.sportsbook.core.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class FivesPresenter extends WebPresenter<IFivesView> implements Authorization.Listener {

    private Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    public FivesPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    private void onGetTokenReceived() {
        sendToken();
    }

    /**
     * Three outcomes: not fully authorized opens native login set to return to this page;
     * authorized but unverified shows the KYC error popup through a named locked view action at
     * navigation priority, posted with a delay of 100; verified sends the token.
     */
    private void onLoginReceived() {
        if (mClientContext.getAuthorization().isAuthorizedFully()) {
            if (isUserVerified()) sendToken();
            else runOnUIThread(view -> runViewLockedAction("openErrorPopupOfFives",
                                                           ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                                                           v -> v.getNavigation()
                                                                 .openErrorPopup(ErrorPopupPresenter.ErrorType.KYC_UNVERIFIED)),
                               100);
        } else {
            runViewUIAction(view -> view.getNavigation()
                                        .openLogin(true, new PostLoginData(PageType.FIVES)));
        }
    }

    /**
     * Resizes the view to the page's reported height, then posts params, the whole incoming
     * message as JSON text, back to the parent window.
     */
    private void onResizeReceived(int height, String params) {
        runViewAction(view -> {
            view.resize(height);
            view.evaluateJavascript("window.parent.postMessage(JSON.stringify(" + params + "));");
        });
    }

    private void onScrollToReceived(int position) {
        runViewUIAction(view -> view.scrollTo(position));
    }

    /**
     * Any missing link yields a null session id: not fully authorized, not verified, no
     * authorization data, or no gateway data. In that case the page receives getToken without a
     * payload.
     */
    private void sendToken() {
        Authorization authorization = mClientContext.getAuthorization();
        String sessionId = null;
        if (authorization.isAuthorizedFully() && isUserVerified()) {
            AuthorizationData data = authorization.getAuthorizationData();
            if (data != null) {
                GatewayLoginResponse gatewayLoginResponse = data.getGatewayData();
                if (gatewayLoginResponse != null) {
                    sessionId = gatewayLoginResponse.getSessionId();
                }
            }
        }
        sendToken(sessionId);
    }

    /**
     * Returns false unless the user is fully authorized and authorization data exists; the result
     * then comes from the KYC flag.
     */
    private boolean isUserVerified() {
        Authorization authorization = mClientContext.getAuthorization();
        if (authorization.isAuthorizedFully()) {
            AuthorizationData authorizationData = authorization.getAuthorizationData();
            if (authorizationData != null) return authorizationData.isKycFullyVerified();
        }
        return false;
    }

    private void sendToken(String token) {
        // Posts the session token (if any) to the parent frame.
        String token_send = "window.parent.postMessage({ action: \"getToken\"" + (token != null ? ", payload: { token: \"" + token + "\"}" : "") + "}, new URL(window.location.href).origin);";
        runViewUIAction(view -> view.evaluateJavascript(token_send));
        // The log line records only whether a token was present, never its value.
        mLogger.debug("FivesFragment: getToken sent " + (token != null ? "with token" : "without token"));
    }

    @Override
    protected void onViewBound(@Nonnull IFivesView view) {
        super.onViewBound(view);
        mClientContext.getAuthorization().addListener(this);
    }

    @Override
    protected void onViewUnbound(IFivesView view) {
        super.onViewUnbound(view);
        mClientContext.getAuthorization().removeListener(this);
    }

    @Override
    protected void updateTitle(@Nonnull IFivesView view, @Nonnull String title) {
    }

    @Override
    public void onFinishLoadURL(@Nonnull IFivesView view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);
        // Fires on every finished load, not only the first.
        TrackDispatcher.IMPL.onOpenFives(getTrackPerformanceData());
    }

    public void onMessageReceived(@Nullable String message) {
        try {
            JsonNode data = new ObjectMapper().readTree(message);
            // path() gives an empty text for a missing field, so a message without "a" simply
            // returns here, as an empty action does below.
            String callbackType = data.path("a").asText();
            if (!"nativeCallback".equals(callbackType)) {
                return;
            }
            JsonNode callbackNode = data.get("d");
            if (!(callbackNode instanceof ObjectNode)) {
                return;
            }
            ObjectNode callbackData = (ObjectNode) callbackNode;
            String action = callbackData.path("action").asText();
            if (Strings.isNullOrEmpty(action)) {
                return;
            }
            // Actions not listed here are ignored with no log.
            switch (action) {
                case "getToken":
                    onGetTokenReceived();
                    break;
                case "login":
                    onLoginReceived();
                    break;
                case "resize":
                    // The page's scrollHeight is read now and used for the resize. On the UI
                    // thread, both d.scrollHeight and payload.scrollHeight are then replaced with
                    // the web view's content height before the whole message is echoed. For
                    // example, a page value of 500 resizes the view to 500, while the echoed JSON
                    // carries the native content height.
                    ObjectNode payload = (ObjectNode) callbackData.get("payload");
                    int scrollHeight = payload.get("scrollHeight").asInt();
                    runViewUIAction(view -> {
                        IntNode intNode = new IntNode(view.getWebContentHeight());
                        callbackData.set("scrollHeight", intNode);
                        payload.set("scrollHeight", intNode);
                        onResizeReceived(scrollHeight, data.toString());
                    });
                    break;
                case "scrollTo":
                    JsonNode scrollToPayload = callbackData.get("payload");
                    // asInt gives 0 when position is not numeric.
                    int position = scrollToPayload.get("position").asInt();
                    onScrollToReceived(position);
                    break;
                case "tracking":
                    JsonNode trackingPayload = callbackData.get("payload");
                    String eventType = trackingPayload.get("type").asText();
                    onTrackingReceived(eventType);
                    break;
                case "howToPlay":
                    // Opens the configured help url in a full-screen browser layer.
                    runViewUIAction(view -> view.getNavigation().openBrowser(CoreConfig.getInstance().getConfig().getPortalConfig().getFivesHelpUrl(), PageType.Layer.FULLSCREEN));
                    break;
            }
        } catch (IOException e) {
            LoggerFactory.getLogger(getClass().getSimpleName())
                         .error(e.getMessage(), e);
        }
    }

    private void onTrackingReceived(String eventType) {
        runViewAction(view -> view.onTrackEventReceived(eventType));
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData authorizationInputData, AuthorizationErrors.ErrorType errorType, Exception e) {
        // do nothing.
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginResponsePartial) {

    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponse) {
        // Any full login while bound runs the login step, so the page gets its token, or the KYC
        // popup if the user is unverified.
        onLoginReceived();
    }

    @Override
    public void onStartLogin() {
        // do nothing.
    }

    @Override
    public void onLogout() {
        // do nothing.
    }

    @Override
    public void onSessionExpired() {
        // do nothing.
    }
}
