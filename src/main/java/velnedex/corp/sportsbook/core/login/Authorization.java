/*
 * Declares the login session contract: four session states, the mode a login was started in, and
 * listener hooks for login start, full or partial success, error, logout and session expiry.
 * Callers start logins through several entry points (plain input, terms acceptance, stored
 * password, registration results) and keep the session alive with prolong calls, whose outcome
 * reaches ProlongSessionListener. They also fetch KYC, user, balance and captcha data through
 * request methods that throw RequestException. A queue of post-login actions can be set, and
 * getPostLoginManager returns a Runnable that also listens to those actions.
 */
package velnedex.corp.sportsbook.core.login;

import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.PostAuthorizationAction;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.web.RegistrationResultData;

import java.util.Queue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Authorization {

    //enumerations
    enum State{
        /**
         * Full and partial login match the two success callbacks and their separate response
         * types.
         */
        LOGGED_IN_FULL,
        LOGGED_IN_PARTIAL,
        LOGGED_OUT,
        LOGIN_IN_PROGRESS
    }

    /**
     * How a login was started; it is passed back in each login callback, so listeners can tell
     * manual, registration, fingerprint and auto logins apart.
     */
    enum Mode{
        MANUAL,
        REGISTRATION,
        FINGERPRINT,
        AUTOLOGIN;
    }

    //interfaces
    interface ProlongSessionListener{
        /**
         * Receives the full login response when a prolong finishes; LobbyWebPresenter uses it to
         * reload after a logout message.
         */
        void onProlongSessionFinished(@Nonnull LoginResponseFull responseData);
    }

    interface Listener{
        void onStartLogin();
        void onFinishFullLoginWithSuccess(Mode loginMode, @Nonnull LoginResponseFull responseData);
        void onFinishPartialLoginWithSuccess(Mode loginMode, @Nonnull LoginResponsePartial responseData);
        /**
         * The error callback carries the mode, the original input, a categorized error type and
         * the exception.
         */
        void onFinishLoginWithError(Mode loginMode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception exception);
        void onLogout();
        void onSessionExpired();
    }

    /**
     * Empty implementation of every Listener method, so subclasses override only the callbacks
     * they need.
     */
    class SimpleListener implements Listener{
        @Override
        public void onStartLogin() { }

        @Override
        public void onFinishFullLoginWithSuccess(Mode loginMode, @Nonnull LoginResponseFull responseData) { }

        @Override
        public void onFinishPartialLoginWithSuccess(Mode loginMode, @Nonnull LoginResponsePartial responseData) { }

        @Override
        public void onFinishLoginWithError(Mode loginMode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception exception) { }

        @Override
        public void onLogout() { }
        @Override
        public void onSessionExpired() {}
    }

    /**
     * Runnable that also listens to post-authorization actions; isEmpty reports whether it holds
     * none.
     */
    interface PostActionsManager extends Runnable, PostAuthorizationAction.Listener {
        boolean isEmpty();
    }

    //main api
    @Nonnull
    State getState();
    boolean isAuthorizedPartially();
    boolean isAuthorizedFully();
    boolean isFirstLogin();
    Mode getCurrentLoginMode();
    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    AuthorizationData getAuthorizationData();
    PostActionsManager getPostLoginManager();

    void login(AuthorizationInputData inputData);
    /**
     * Login that also accepts the terms and conditions identified by the given id, in the given
     * mode.
     */
    void loginAcceptTAC(Mode mode, AuthorizationInputData inputData, String termsAndConditionsId);
    void loginWithStorablePassword(Mode loginMode, AuthorizationInputData inputData);
    /**
     * Starts a login from registration output, given either as a partial login response here or as
     * a registration result in the overload below.
     */
    void registrationLogin(LoginResponsePartial responseData);
    void registrationLogin(RegistrationResultData resultData);

    void setFirstLogin(boolean isFirstLogin);

    void logout();
    void manualLogout();

    /**
     * Tries to prolong the session when the app is restored from background.
     */
    void tryProlongSessionOnRestoringFromBackground();

    /**
     * Stops any session prolong calls.
     */
    void stopProlongSessionUpdates();

    void prolongSession();

    void addProlongSessionListener(final ProlongSessionListener listener);
    void removeProlongSessionListener(final ProlongSessionListener listener);

    void addListener(Authorization.Listener listener);
    void removeListener(Authorization.Listener listener);

    void setApiDelegate(AuthorizationApiDelegate apiDelegate);

    //requests
    KycDataResponse   requestKycStatus() throws RequestException;
    /**
     * Like requestKycStatus above, these requests report failure by throwing RequestException.
     */
    UserInfo          requestUserInfo() throws RequestException;
    Balance           requestBalance() throws RequestException;
    String            requestCaptchaImage() throws RequestException;

    //post-login action
    void setPostLoginActions(Queue<PostAuthorizationAction> actions, boolean replace);
}
