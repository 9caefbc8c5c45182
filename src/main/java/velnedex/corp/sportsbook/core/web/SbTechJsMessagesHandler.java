/*
 * Turns JSON messages posted by the SbTech portal page into app actions: logout and session
 * expiry, the reality-check dialog, opening native login, and finishing registration.
 * onJavaScriptAction reads the action name from "a" and the payload from "d", then dispatches to
 * handlers that act through the presenter's view actions. Registration completes in one of two
 * ways. Without platform39Support, the handler polls the portal cookie for a one-time login token.
 * With it, a timeout task is scheduled and later cancelled by a LoginAfterSuccessfulRegistration
 * message. mRegistrationInterrupted and mInterruptRegistrationTask are shared by both paths, so
 * whichever of timeout or success runs first decides the outcome.
 */
package velnedex.corp.sportsbook.core.web;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SbTechJsMessagesHandler<V extends ISbTechPortalView> {

    protected final Logger mLogger = LoggerFactory.getLogger(getClass());

    private static final String ACTION_LOGIN_PAGE_OPENED = "loginPageOpened";
    public static final String ACTION_LOGOUT = "LOGOUT";
    public static final String ACTION_REFRESH_SESSION = "REFRESH_SESSION";
    public static final String ACTION_GET_STATUS = "GET_STATUS";
    private static final String ACTION_REGISTRATION_COMPLETE = "registerAfterSuccessSubmit";
    private static final String ACTION_LOGOUT_CALLBACK_HANDLER = "logoutCallbackHandler";
    private static final String ACTION_SESSION_EXPIRED = "sessionExpired";
    private static final String ACTION_LOGIN_AFTER_REGISTRATION = "LoginAfterSuccessfulRegistration";
    private static final String ACTION_REALITY_CHECK_INTERVAL_UPDATED = "realityCheckIntervalUpdated";
    private static final String ACTION_REALLITY_CHECK_DIALOG_CLOSED = "reallityCheckDialogClosed";
    private static final String ACTION_REALLITY_CHECK_LOGOUT = "reallityCheckLogout";

    /**
     * Set to true only by interruptRegistrationProcess and never reset here. Once set, any later
     * registration success is ignored. It is volatile because it is written and read from posted
     * view actions as well as from the thread delivering JS messages.
     */
    private volatile boolean mRegistrationInterrupted;
    /**
     * Holds the timeout task posted for platform39Support registration, so that a successful login
     * can cancel the same instance with cancelUIThreadAction.
     */
    private Runnable mInterruptRegistrationTask;
    protected final SbTechPortalPresenter<V> mPresenter;
    protected final IClientContext mClientContext;

    public SbTechJsMessagesHandler(IClientContext clientContext, SbTechPortalPresenter<V> presenter) {
        mClientContext = clientContext;
        mPresenter = presenter;
    }

    /**
     * A message that fails to parse, or has no "a" field, throws inside the try and is dropped
     * silently. The stack trace is printed only in non-prod builds.
     */
    public void onJavaScriptAction(String message) {
        try {
            mLogger.debug("onJavaScriptAction: " + message);
            // A parser built on an ObjectMapper codec is needed, because readValueAsTree requires
            // a codec to build the JsonNode tree.
            JsonFactory f = new JsonFactory(new ObjectMapper());
            JsonParser jp = f.createParser(message);
            JsonNode root = jp.readValueAsTree();
            JsonNode nodeAction = root.get("a");
            // Action names unknown to the switch are ignored.
            switch (nodeAction.asText()) {
                case ACTION_REGISTRATION_COMPLETE:
                    if (!mClientContext.getAppConfigManager().getAppConfig().features.registration.platform39Support) {
                        handleRegistrationCompleteAction(root.get("d").asLong());
                    } else { //A handler method for new registration - start
                        // Captures this handler so the scheduled lambda can call the private
                        // interruptRegistrationProcess later.
                        final SbTechJsMessagesHandler handler = this;
                        mInterruptRegistrationTask = () -> handler.interruptRegistrationProcess();
                        // The config value is in seconds. For example, 30 becomes 30000 ms before
                        // the registration is treated as failed.
                        long waitingPeriod = TimeUnit.SECONDS.toMillis(mClientContext.getAppConfigManager().getAppConfig().features.registration.waitingPeriod);
                        mPresenter.runViewAction(view -> view.postUIThread(mInterruptRegistrationTask, waitingPeriod));
                    }
                    break;
                case ACTION_LOGIN_AFTER_REGISTRATION:
                    // The "d" payload is "token,playerId". For example, "abc,42" yields playerId
                    // 42 and token "abc". The message is ignored if the timeout has already fired.
                    if (!mRegistrationInterrupted && mClientContext.getAppConfigManager().getAppConfig().features.registration.platform39Support)  {
                        String[] rawData = root.get("d").asText().split(",");
                        handleRegistrationAfterLoginAction(new RegistrationResultData(Long.parseLong(rawData[1]), rawData[0]));
                        } //A handler method for new registration - end
                    break;
                case ACTION_LOGIN_PAGE_OPENED:
                    handleLoginPageOpenedAction(root);
                    break;
                case ACTION_REALLITY_CHECK_DIALOG_CLOSED:
                    handleRealityCheckDialogClosed();
                    break;
                case ACTION_REALITY_CHECK_INTERVAL_UPDATED:
                    handleRealityCheckIntervalUpdated(root.has("d") ? root.get("d").asText() : "");
                    break;
                case ACTION_LOGOUT_CALLBACK_HANDLER:
                case ACTION_SESSION_EXPIRED:
                    LoggerFactory.getLogger("SessionHandling").debug("onJavaScriptAction " + message);
                    // Only a partially authorized session reacts to a portal logout or expiry.
                    // Otherwise the message is only logged.
                    if (mClientContext.getAuthorization().isAuthorizedPartially()) {
                        onLogoutCallbackReceived(nodeAction.asText());
                    }
                    break;
                case ACTION_REALLITY_CHECK_LOGOUT:
                    LoggerFactory.getLogger("SessionHandling").debug("onJavaScriptAction " + message);
                    // The check runs inside the UI action, so the authorization state is read at
                    // the moment the logout would happen.
                    mPresenter.runViewUIAction(view -> {
                        if (mClientContext.getAuthorization().isAuthorizedPartially()) {
                            mClientContext.getAuthorization().logout();
                        }
                    });
                    break;
            }

        } catch (Exception e) {
            if (!mClientContext.getBuildInfo().isProd) {
                e.printStackTrace();
            }
        }
    }

    private void handleRealityCheckIntervalUpdated(String data) {
        mPresenter.runViewUIAction(view -> {
            if (mPresenter.getPortalPath() == PortalPath.REALITY_CHECK) {
                view.showRealityCheckDialog();
            }
        });
    }

    protected void handleRealityCheckDialogClosed() {
        mPresenter.onRealityCheckCloseMessage();
    }

    /**
     * Resets the flag first, so that sessionExpired, or a logout from any other page, always
     * leaves it false. Only logoutCallbackHandler on the self-exclusion or cool-off pages sets it,
     * before the presenter starts the session prolong.
     */
    protected void onLogoutCallbackReceived(String callbackAction) {
        mPresenter.setPreventLoginRequestOnSessionExpiration(false);
        if (ACTION_LOGOUT_CALLBACK_HANDLER.equals(callbackAction)) {
            switch (mPresenter.getPortalPath()) {
                case SELF_EXCLUSION:
                case ACCOUNT_COOL_OFF:
                    mPresenter.setPreventLoginRequestOnSessionExpiration(true);
                    break;
            }
        }
        mPresenter.onLogoutMessageReceived();
    }

    /**
     * Blocks the calling thread, polling the portal cookie every 200 ms until the waiting period
     * ends. For example, 10 s gives about 50 polls. If a token is found, it is removed from the
     * cookie, all cookies are cleared, and the cleaned cookie is written back under the portal
     * base URL before login proceeds. If the period passes without a token, registration is
     * interrupted on the UI thread.
     */
    protected void handleRegistrationCompleteAction(final long playerId) {
        final long startTime = System.currentTimeMillis();
        long waitingPeriod = TimeUnit.SECONDS.toMillis(mClientContext.getAppConfigManager().getAppConfig().features.registration.waitingPeriod);
        while (System.currentTimeMillis() - startTime < waitingPeriod) {
            final String sbTechBaseUrl = mClientContext.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl;
            String cookieSbTechString = mClientContext.getCookieManager().getCookie(sbTechBaseUrl);
            String oneTimeToken = findOneTimeLoginToken(cookieSbTechString);
            if (oneTimeToken != null) {
                String cleanCookieSbTechString = removeOneTimeLoginToken(cookieSbTechString);
                mClientContext.getCookieManager().clearCookies();
                mClientContext.getCookieManager().setCookie(sbTechBaseUrl, cleanCookieSbTechString);
                handleRegistrationAfterLoginAction(new RegistrationResultData(playerId, oneTimeToken));
                return;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mPresenter.runViewUIAction(view -> interruptRegistrationProcess());
    }


    /**
     * Takes the text after the first '=' of the first ';'-separated entry naming
     * OneTimeApiLoginToken, cut at the first ','. For example, "x=1; OneTimeApiLoginToken=abc,9"
     * yields "abc". Returns null when no entry matches.
     */
    @Nullable
    private static String findOneTimeLoginToken(String cookieSbTechString) {
        String[] cookies = cookieSbTechString.split(";");
        for (String elem : cookies) {
            if (elem.contains("OneTimeApiLoginToken")) {
                String segment = elem.split("=")[1];
                return segment.split(",")[0];
            }
        }
        return null;
    }

    /**
     * Rebuilds the cookie string without any entry containing OneTimeApiLoginToken, appending ';'
     * after each kept entry and leaving its spacing as is. For example, "x=1;
     * OneTimeApiLoginToken=t; y=2" becomes "x=1; y=2;".
     */
    @Nullable
    private static String removeOneTimeLoginToken(String cookieSbTechString) {
        List<String> cookies = new ArrayList<String>(Arrays.asList(cookieSbTechString.split(";")));
        StringBuilder cleanCookieSb = new StringBuilder();
        for (int i = 0; i < cookies.size(); i++) {
            if (!cookies.get(i).contains("OneTimeApiLoginToken")) {
                cleanCookieSb.append(cookies.get(i));
                cleanCookieSb.append(";");
            }
        }
        return cleanCookieSb.toString();
    }

    /**
     * Runs on the UI thread and re-checks the interrupt flag there, so a timeout that wins the
     * race prevents success navigation. The order matters: post-login data is read from the view's
     * arguments before exit, then the success-login screen opens, and the pending timeout task is
     * cancelled last.
     */
    protected void handleRegistrationAfterLoginAction(RegistrationResultData result) {
        mPresenter.runViewUIAction(view -> {
            if (mRegistrationInterrupted) {
                return;
            }
            TrackDispatcher.IMPL.onRegistrationComplete(result.playerId);
            mClientContext.getLocalStorage().writeRegistrationBonusCode("");
            String json = view.getArgument("post_login_data");
            // The "post_login_data" argument is a JSON array of PostLoginData. If it is absent,
            // null is passed on.
            PostLoginData[] dataArray = json != null ? new Gson().fromJson(json, PostLoginData[].class) : null;
            view.exit();
            view.getNavigation().openSuccessRegistrationLogin(result, dataArray);
            view.cancelUIThreadAction(mInterruptRegistrationTask);
        });
    }

    /**
     * nodeData is not read. The native login screen opens only when the user is not already fully
     * authorized.
     */
    protected void handleLoginPageOpenedAction(JsonNode nodeData) {
        if (!mClientContext.getAuthorization().isAuthorizedFully()) {
            mPresenter.runViewUIAction(view -> view.getNavigation().openLogin(true));
        }
    }

    /**
     * Marks registration as failed, tracks the missed token, then opens the failed-login screen in
     * REGISTRATION mode with empty input data and closes this view.
     */
    private void interruptRegistrationProcess() {
        mRegistrationInterrupted = true;
        TrackDispatcher.IMPL.onOneTimeTokenMissed();
        mPresenter.runViewAction(view -> {
            AuthorizationInputData inputData = new AuthorizationInputData();
            view.getNavigation().openFailedLogin(Authorization.Mode.REGISTRATION, inputData, AuthorizationErrors.ErrorType.REGISTRATION_LOGIN_FAIL, new AuthorizationErrors.RegistrationLoginException());
            view.exit();
        });
    }

    /**
     * The casino-history page gets its own update call. Every other portal path gets the general
     * after-login update with the raw user info and JWT.
     */
    protected void updateUserData(V view, @Nonnull UserInfo userInfo, @Nonnull String jwtToken) {
        switch(mPresenter.getPortalPath()) {
            case CASINO_HISTORY:
                view.getWebViewInteraction().updateCasinoHistoryAfterLogin(userInfo.getRawUserInfo(), jwtToken);
                break;
            default:
                view.getWebViewInteraction().updateWebAfterLogin(userInfo.getRawUserInfo(), jwtToken);
        }
    }

}
