/*
 * Runs the sign-in lifecycle as a state machine held in mState. A login first runs a partial-login
 * background task; once the response carries a gateway session id, it chains an additional-login
 * task that completes full login and then schedules periodic session prolongation through the
 * client's periodic task runner. Failures go through AuthorizationErrors: a TAC_INTERCEPTOR error
 * opens the terms-and-conditions page, and any other error ends in onLoginFailed and, in some
 * paths, in logoutInternal. Every transition is reported to registered listeners and mostly to
 * TrackDispatcher. As an HTTP listener, the class also ends the session when gateway requests fail
 * with known session-timeout codes.
 */
package velnedex.corp.sportsbook.core.login;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.PostAuthorizationAction;
import velnedex.corp.sportsbook.core.login.base.post_login.RegistrationCompletePostLoginAction;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.Tuple;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;
import velnedex.corp.sportsbook.core.web.RegistrationResultData;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * Also implements HttpClient.Listener so that a gateway error on any request can force session
 * expiration.
 */
public class AuthorizationImpl implements Authorization, HttpClient.Listener
{

    private final IClientContext                                            mClient;
    /**
     * Moves LOGGED_OUT to LOGIN_IN_PROGRESS when a partial task starts, then to LOGGED_IN_PARTIAL
     * once a session id exists, then to LOGGED_IN_FULL after the additional task. Failures and
     * logouts return it to LOGGED_OUT.
     */
    private Authorization.State                                             mState                              = Authorization.State.LOGGED_OUT;
    /**
     * Null while logged out. It is built from the partial response and enriched on full login.
     * Each successful prolong replaces it whole. The request methods and the prolong task read it.
     */
    private AuthorizationData                                               mAuthorizationData;
    private AuthorizationApiDelegate                                        mApiDelegate;
    /**
     * Id returned by the periodic task scheduler. It is null whenever no prolong schedule exists,
     * and it is needed to stop that schedule.
     */
    private String                                                          mProlongSessionTaskId;

    /**
     * Holds actions that run once per login, either after partial or after full login depending on
     * mPerformPostLoginActionsOnFullLogin.
     */
    private AuthorizationUtils.PostActionsManagerImpl                       mPostLoginActionsManager            = new AuthorizationUtils.PostActionsManagerImpl();
    /* package */ boolean                                                   mPerformPostLoginActionsOnFullLogin;
    private boolean                                                         isFirstLogin;

    /**
     * Only the most recent additional-login task is kept, so that a new partial login or a logout
     * can detach and stop it.
     */
    private AbstractBackgroundTask<LoginResponseFull>                       mAdditionalLoginTask;

    /**
     * Set inside the prolong task's requestData and cleared in its callbacks, while prolongSession
     * reads it on the calling side. Volatile makes those writes visible across threads.
     */
    private volatile boolean                                                isProlongSessionTaskRunning         = false;

    /**
     * Copy-on-write lists let a listener add or remove itself while a notify loop is iterating,
     * without a ConcurrentModificationException.
     */
    private List<Authorization.Listener>                                    mListeners                          = new CopyOnWriteArrayList<>();
    private List<Authorization.ProlongSessionListener>                      mProlongListeners                   = new CopyOnWriteArrayList<>();

    public AuthorizationImpl(IClientContext clientContext) {
        mClient = clientContext;
        // Default delegate built from the client context; setApiDelegate may replace it
        // afterwards.
        mApiDelegate = new AuthorizationApiDelegate(mClient);
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public Authorization.Mode getCurrentLoginMode() {
        // Picks the mode by priority: enabled auto-login wins, then a stored encrypted fingerprint
        // password with an enrolled fingerprint, else MANUAL. For example, a saved password with
        // no enrolled fingerprint yields MANUAL.
        Authorization.Mode mode;

        if (mClient.getAutoLogin().isEnabled()) {
            mode = Authorization.Mode.AUTOLOGIN;
        } else if (mClient.getFingerprintIdentifier().readEncryptedPassword() != null) {
            if (mClient.getFingerprintIdentifier().hasEnrolledFingerprint()) {
                mode = Authorization.Mode.FINGERPRINT;
            } else {
                mode = Authorization.Mode.MANUAL;
            }
        }else{
            mode = Authorization.Mode.MANUAL;
        }

        return mode;
    }

    @Override
    public boolean isAuthorizedPartially() {
        // A full login also counts as partial. LOGIN_IN_PROGRESS counts as neither.
        return mState == State.LOGGED_IN_PARTIAL || mState == State.LOGGED_IN_FULL;
    }

    @Override
    public boolean isAuthorizedFully() {
        return mState == State.LOGGED_IN_FULL;
    }

    @Nullable
    @Override
    public AuthorizationData getAuthorizationData() {
        return mAuthorizationData;
    }

    @Override
    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    @Override
    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    private void setState(State state) {
        mState = state;
    }

    private void setAuthorizationData(@Nullable AuthorizationData authorizationData) {
        mAuthorizationData = authorizationData;
    }

    @Override
    public Authorization.PostActionsManager getPostLoginManager() {
        return mPostLoginActionsManager;
    }

    @Override
    public void setPostLoginActions(Queue<PostAuthorizationAction> postLoginActions, boolean performPostLoginActionsOnFullLogin) {
        // Replaces the manager's queued actions; the flag decides whether they run after partial
        // or after full login.
        mPostLoginActionsManager.setActions(postLoginActions);
        mPerformPostLoginActionsOnFullLogin = performPostLoginActionsOnFullLogin;
    }

    @Override
    public void setApiDelegate(AuthorizationApiDelegate delegate) {
        mApiDelegate = delegate;
    }

    public void onUiCreated() {
        mApiDelegate.onUiCreated();
    }

    @Override
    public void login(final AuthorizationInputData inputData) {
        // Typed-in credentials always use MANUAL. On full success this makes the auto-login
        // checkbox decide whether the storable password is saved or cleared.
        final Authorization.Mode mode = Authorization.Mode.MANUAL;

        startPartialLoginTask(mode, inputData, new AbstractBackgroundTask<LoginResponsePartial>(mClient) {
            @Override
            protected LoginResponsePartial requestData() throws Exception {
                return mApiDelegate.login(inputData);
            }
        });
    }

    @Override
    public void loginWithStorablePassword(final Authorization.Mode mode, final AuthorizationInputData inputData) {
        // The caller's mode is passed through. On a partial failure, AUTOLOGIN additionally
        // triggers a non-forced logout.
        startPartialLoginTask(mode, inputData, new AbstractBackgroundTask<LoginResponsePartial>(mClient) {
            @Override
            protected LoginResponsePartial requestData() throws Exception {
                return mApiDelegate.loginWithStorablePassword(mode, inputData);
            }
        });
    }

    @Override
    public void loginAcceptTAC(final Authorization.Mode mode, final AuthorizationInputData inputData, final String tacToken) {
        // Skips the partial step and runs the additional task directly. It combines the current
        // authorization data, which may be null, with the token carried by the interceptor error.
        startAdditionalLoginTask(mode, inputData, new AbstractBackgroundTask<LoginResponseFull>(mClient) {
            @Override
            protected LoginResponseFull requestData() throws Exception {
                return mApiDelegate.loginAcceptTAC(mode, inputData, mAuthorizationData, tacToken);
            }
        });
    }

    @Override
    public void registrationLogin(final RegistrationResultData resultData) {
        final Authorization.Mode mode = Authorization.Mode.REGISTRATION;
        // Empty input, since registration has no typed credentials; the REGISTRATION branch of
        // full success never reads it.
        final AuthorizationInputData inputData = new AuthorizationInputData();

        startPartialLoginTask(mode, inputData, new AbstractBackgroundTask<LoginResponsePartial>(mClient) {
            @Override
            protected LoginResponsePartial requestData() throws Exception {
                return mApiDelegate.registrationLogin(resultData);
            }
        });
    }

    @Override
    public void registrationLogin(final LoginResponsePartial partialLoginResponse) {
        // force action 'RegistrationComplete' to be executed right after successful registration
        Queue<PostAuthorizationAction> actions = new LinkedList<>();
        // This single action replaces any earlier queue, and the true flag defers it until full
        // login succeeds.
        actions.add(new RegistrationCompletePostLoginAction(mClient, mClient.getNavigation()));
        setPostLoginActions(actions, true);

        final Authorization.Mode mode = Authorization.Mode.REGISTRATION;
        final AuthorizationInputData inputData = new AuthorizationInputData();

        // The partial response is already available, so partial success is applied directly. State
        // goes straight to LOGGED_IN_PARTIAL, without LOGIN_IN_PROGRESS or an onStartLogin
        // notification.
        onPartialLoginSuccess(mode, partialLoginResponse);

        startAdditionalLoginTask(mode, inputData, new AbstractBackgroundTask<LoginResponseFull>(mClient) {
            @Override
            protected LoginResponseFull requestData() throws Exception {
                return mApiDelegate.performAdditionalLogin(mode, partialLoginResponse);
            }
        });
    }

    private void startPartialLoginTask(final Authorization.Mode mode, final AuthorizationInputData inputData, AbstractBackgroundTask<LoginResponsePartial> taskToStart) {
        // A second partial login while one is in progress is dropped silently, and no listener
        // hears about it.
        if (mState == State.LOGIN_IN_PROGRESS) {
            return;
        }

        // An additional task still running from an earlier login is stopped so that its callbacks
        // cannot overwrite this login's state.
        tryStopAdditionalLoginTask();

        taskToStart.setListener(new AbstractBackgroundTask.Listener<LoginResponsePartial>()
        {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull final LoginResponsePartial loginResponse) {
                // A response without a gateway session id is treated as a failure. A wrapped
                // IllegalStateException goes straight to onLoginFailed, which skips the cookie
                // clearing done by onLoginTaskException.
                if (loginResponse.getGatewayLoginResponse().getSessionId() != null) {
                    onPartialLoginSuccess(mode, loginResponse);

                    startAdditionalLoginTask(mode, inputData, new AbstractBackgroundTask<LoginResponseFull>(mClient) {
                        @Override
                        protected LoginResponseFull requestData() throws Exception {
                            return mApiDelegate.performAdditionalLogin(mode, loginResponse);
                        }
                    });
                } else {
                    Tuple.AB errorData = AuthorizationErrors.generateAuthorizationError(new IllegalStateException("Session token is null on response"));
                    onLoginFailed(mode, inputData, (AuthorizationErrors.ErrorType) errorData.a, (Exception) errorData.b);
                }
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                Tuple.AB errorData =  AuthorizationErrors.generateAuthorizationError(e);
                // An interceptor error is not a failure here. The terms page is opened, and mState
                // stays LOGIN_IN_PROGRESS until the user accepts or declines.
                if (errorData.a == AuthorizationErrors.ErrorType.TAC_INTERCEPTOR) {
                    handleTACInterceptor(mode, inputData, (AuthorizationErrors.TACInterceptorException) errorData.b);
                } else {
                    onLoginTaskException(mode, inputData, (AuthorizationErrors.ErrorType) errorData.a, (Exception) errorData.b);
                    // Only AUTOLOGIN also runs logoutInternal, which clears authorization data and
                    // stops prolong updates. Other modes end as LOGGED_OUT through onLoginFailed.
                    if (mode == Mode.AUTOLOGIN) {
                        logoutInternal(false);
                    }
                }
            }
        });

        // The state is set before the task starts, so a re-entrant call already sees
        // LOGIN_IN_PROGRESS and returns.
        setState(State.LOGIN_IN_PROGRESS);

        notifyLoginInProgress();

        taskToStart.start();
    }

    private void onPartialLoginSuccess(Authorization.Mode mode, LoginResponsePartial loginResponse) {
        setState(State.LOGGED_IN_PARTIAL);
        // Data is built from the partial response here; updateAdditionalData later adds the
        // full-login fields.
        setAuthorizationData(mApiDelegate.instantiateAuthorizationData(loginResponse));

        notifyPartialLoginSuccess(mode, loginResponse);

        // Once any session id exists, the captcha timestamp is reset to 0 and the first-login flag
        // is cleared in both storage and memory.
        mClient.getLocalStorage().writeCaptchaTimestamp(0L);
        mClient.getLocalStorage().writeFirstLogin(false);
        setFirstLogin(false);

        // Actions run at this point unless they were deferred to full login.
        if(!mPerformPostLoginActionsOnFullLogin) {
            mPostLoginActionsManager.run();
        }
    }

    private void startAdditionalLoginTask(final Authorization.Mode mode, final AuthorizationInputData inputData, AbstractBackgroundTask<LoginResponseFull> taskToStart) {
        // Stored before starting so that tryStopAdditionalLoginTask and the listener can reach it.
        mAdditionalLoginTask = taskToStart;

        mAdditionalLoginTask.setListener(new AbstractBackgroundTask.Listener<LoginResponseFull>()
        {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull LoginResponseFull loginResponse) {
                // Data is null when full login arrives without a prior partial step, for example
                // after accepting terms when the partial step ended in the interceptor. The full
                // response is then used for the partial step, which compiles only because it is a
                // LoginResponsePartial subtype.
                if(mAuthorizationData == null) {
                    onPartialLoginSuccess(mode, loginResponse);
                    mAuthorizationData = mApiDelegate.instantiateAuthorizationData(loginResponse);
                }

                // The state becomes LOGGED_IN_FULL before the additional fields are merged and
                // before listeners are notified.
                setState(State.LOGGED_IN_FULL);
                mAuthorizationData.updateAdditionalData(loginResponse);

                switch (mode) {
                    case MANUAL:
                        // On every manual full login, the new-user-agent flag is set. The storable
                        // password is saved only when auto-login was checked; otherwise it is
                        // cleared, which also drops a password saved earlier.
                        mClient.getLocalStorage().writeLoginNewUserAgent(true);
                        if (inputData.isAutoLoginChecked()) {
                            String password = mAuthorizationData.getStorablePassword();
                            mClient.getAutoLogin().savePassword(password);
                        }

                        if (!inputData.isAutoLoginChecked()) {
                            mClient.getAutoLogin().clearPassword();
                        }
                        break;
                    case REGISTRATION:
                        // Earlier fingerprint and auto-login passwords are cleared, and the login
                        // name from the response becomes the remembered username. Other modes
                        // change no stored credentials.
                        clearPreviousCredentialsOnRegistrationLogin();
                        mClient.getLocalStorage().writeRememberUsername(true);
                        mClient.getLocalStorage().writeLastUsername(loginResponse.getUserInfo().getLoginName());
                        break;
                }

                mApiDelegate.renewGuestJWTTokenAsync();

                // The user id is stored as a decimal string.
                mClient.getLocalStorage().writeLastUserId(String.valueOf(mAuthorizationData.getUserId()));

                notifyFullLoginSuccess(mode, loginResponse);

                // startNow is false, so the first prolong request, sent in ON_DEMAND mode, fires
                // one full period later.
                startProlongSessionUpdates(false, RenewSessionMode.ON_DEMAND);

                if(mPerformPostLoginActionsOnFullLogin) {
                    mPostLoginActionsManager.run();
                }
                // Cleared unconditionally, so a later login runs its actions after the partial
                // step unless told otherwise.
                mPerformPostLoginActionsOnFullLogin = false;
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                // Failure at the full stage comes after partial state and data were already set. A
                // non-forced logout therefore follows the error, so listeners get
                // onFinishLoginWithError and then onLogout.
                Tuple.AB errorData = AuthorizationErrors.generateAuthorizationError(e);
                if (errorData.a == AuthorizationErrors.ErrorType.TAC_INTERCEPTOR) {
                    handleTACInterceptor(mode, inputData, (AuthorizationErrors.TACInterceptorException) errorData.b);
                } else {
                    onLoginTaskException(mode, inputData, (AuthorizationErrors.ErrorType) errorData.a, (Exception) errorData.b);
                    logoutInternal(false);
                }
            }
        }).start();
    }

    /**
     * Used both after a successful registration login and after a failed one.
     */
    private void clearPreviousCredentialsOnRegistrationLogin() {
        mClient.getLocalStorage().writeRememberUsername(false);
        mClient.getFingerprintIdentifier().clearPassword();
        mClient.getAutoLogin().clearPassword();
    }

    private void onLoginTaskException(Authorization.Mode mode, final AuthorizationInputData errorInputData, final AuthorizationErrors.ErrorType errorType, final Exception errorException) {
        // Cookies are cleared for every error type except TAC_INTERCEPTOR.
        if (!isLoginInterceptor(errorType)) {
            mClient.getCookieManager().clearCookies();
        }
        // Registration failures are always reported as REGISTRATION_LOGIN_FAIL. For example,
        // INVALID_CAPTCHA in REGISTRATION mode still reaches listeners as REGISTRATION_LOGIN_FAIL.
        AuthorizationErrors.ErrorType errorTypeNew = (mode == Authorization.Mode.REGISTRATION) ? AuthorizationErrors.ErrorType.REGISTRATION_LOGIN_FAIL : errorType;
        onLoginFailed(mode, errorInputData, errorTypeNew, errorException);
        mPerformPostLoginActionsOnFullLogin = false;
    }

    /**
     * Reached from a partial response without a session id, from onLoginTaskException and from a
     * terms decline. It sets LOGGED_OUT but does not clear authorization data or stop tasks.
     */
    final void onLoginFailed(Authorization.Mode mode, final AuthorizationInputData inputData, final AuthorizationErrors.ErrorType errorType, final Exception errorException) {
        if(mode == Authorization.Mode.MANUAL) {
            // After a manual failure, the stored fingerprint password is removed.
            mClient.getFingerprintIdentifier().clearPassword();
        }

        if (mode == Authorization.Mode.REGISTRATION) {
            clearPreviousCredentialsOnRegistrationLogin();
        }

        setState(State.LOGGED_OUT);

        notifyLoginFail(mode, inputData, errorType, errorException);

        // Guest token renewal is skipped for CAPTCHA_REQUIRED, INVALID_CAPTCHA and
        // ACCOUNT_TEMP_LOCKED; every other error type renews it.
        if (errorType != AuthorizationErrors.ErrorType.CAPTCHA_REQUIRED && errorType != AuthorizationErrors.ErrorType.INVALID_CAPTCHA && errorType != AuthorizationErrors.ErrorType.ACCOUNT_TEMP_LOCKED) {
            mApiDelegate.renewGuestJWTTokenAsync();
        }

        final ISportsbookNavigation navigation = mClient.getNavigation();
        if(navigation != null) {
            ISportsBookLoginView loginPage = (ISportsBookLoginView) navigation.getPage(PageType.LOGIN);
            // The failed-login screen is posted as a UI action only when no login page exists or
            // the existing one is closing, so it never stacks on an open login page.
            if(loginPage == null || loginPage.isClosing()) {
                navigation.postUIAction("onLoginFailed::openFailedLogin", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                        () -> navigation.openFailedLogin(mode, inputData, errorType, errorException));
            }
        }
    }

    // cookies are kept when the TAC interceptor is shown
    private boolean isLoginInterceptor(AuthorizationErrors.ErrorType errorType) {
        return errorType == AuthorizationErrors.ErrorType.TAC_INTERCEPTOR;
    }

    /**
     * Clears cookies, then posts a UI action that opens the terms interceptor. Accepting resumes
     * login through loginAcceptTAC with the error's token. If navigation or the page is null,
     * nothing else happens and the state stays as it was.
     */
    private void handleTACInterceptor(final Authorization.Mode mode, final AuthorizationInputData inputData, final AuthorizationErrors.TACInterceptorException error) {
        mClient.getCookieManager().clearCookies();

        final ISportsbookNavigation navigation = mClient.getNavigation();
        if(navigation != null) {
            navigation.postUIAction("handleTACInterceptor", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                ITermsAndConditionsView termsPage = navigation.openTermsAndConditionsInterceptor();
                if (termsPage != null) {
                    termsPage.addListener(new ITermsAndConditionsView.Listener() {
                        @Override
                        public void onTacAccepted() {
                            loginAcceptTAC(mode, inputData, error.token);
                        }

                        @Override
                        public void onTacDeclined() {
                            // A decline reports TAC_DECLINED, logs out without force and drops any
                            // deferred post-login actions.
                            onLoginFailed(mode, inputData, AuthorizationErrors.ErrorType.TAC_DECLINED, error);
                            logoutInternal(false);
                            mPerformPostLoginActionsOnFullLogin = false;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void tryProlongSessionOnRestoringFromBackground() {
        // Prolongs only when data exists and has not expired. Otherwise expiration is forced even
        // if the user was never logged in, which still notifies onSessionExpired and tracks a
        // logout.
        if(mAuthorizationData != null && !mAuthorizationData.isExpired(mClient)) {
            prolongSession(RenewSessionMode.START_APP);
        }else {
            performSessionExpiration();
        }
    }

    private void prolongSession(RenewSessionMode mode) {
        // Ignored while a prolong request is in flight. Otherwise the existing schedule is
        // replaced by one that fires immediately.
        if(isProlongSessionTaskRunning) {
            return;
        }

        stopProlongSessionUpdates();
        startProlongSessionUpdates(true, mode);
    }

    @Override
    public void prolongSession() {
        prolongSession(RenewSessionMode.ON_DEMAND);
    }

    @Override
    public void stopProlongSessionUpdates() {
        if (mProlongSessionTaskId != null) {
            mClient.getPeriodicTasks().stop(mProlongSessionTaskId);
            mProlongSessionTaskId = null;
        }
        // Cleared even when no schedule existed, so a later prolongSession call is never blocked
        // by a stale flag.
        isProlongSessionTaskRunning = false;
    }

    private void startProlongSessionUpdates(boolean startNow, RenewSessionMode mode) {

        // Session update period falls back to 1 minute when the setting is not positive.
        int sessionUpdate = mClient.getCurrentEnvironment().getSettings().getRenewTokenInterval();
        // Minutes are converted to milliseconds. A setting of 5 gives 300000 ms; 0 or a negative
        // value falls back to 60000 ms.
        final long sessionUpdatePeriod = TimeUnit.MINUTES.toMillis(sessionUpdate > 0 ? sessionUpdate : 1);
        // An immediate start uses delay 0; otherwise the first run waits one full period.
        long delay = startNow ? 0 : sessionUpdatePeriod;

        // only the first request uses the given mode, later ones are periodic
        final AtomicBoolean isFirstRequestUsed = new AtomicBoolean(true);

        // The same task instance is rerun on every period; the AtomicBoolean above lets its first
        // run alone use the given mode.
        AbstractBackgroundTask<LoginResponseFull> prolongSessionTask = new AbstractBackgroundTask<LoginResponseFull>(mClient) {
            @Override
            protected LoginResponseFull requestData() throws Exception {
                // Set at the start of each run and cleared in both callbacks, bracketing the
                // network request for prolongSession's guard.
                isProlongSessionTaskRunning = true;
                RenewSessionMode modeToUse;
                if(isFirstRequestUsed.get()) {
                    modeToUse = mode;
                    isFirstRequestUsed.compareAndSet(true, false);
                } else {
                    modeToUse = RenewSessionMode.PERIODIC;
                }
                return mApiDelegate.performProlongSession(modeToUse, mAuthorizationData);
            }
        }.setListener(new AbstractBackgroundTask.Listener<LoginResponseFull>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull LoginResponseFull gateway) {
                // A result that arrives after the user stopped being fully logged in, such as
                // after a logout during the request, is discarded.
                if(AuthorizationImpl.this.isAuthorizedFully()) {
                    onProlongSessionFinished(gateway);
                }
                isProlongSessionTaskRunning = false;
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                isProlongSessionTaskRunning = false;
                // Only a REQUEST_ERROR whose RequestException has CONNECTION_ERROR spares the
                // session. Any other failure expires it, but only when navigation is available.
                boolean isNetworkException = resultType == AbstractBackgroundTask.ResultType.REQUEST_ERROR
                        && ((RequestException) e).resultType == RequestException.ResultType.CONNECTION_ERROR;
                if(!isNetworkException) { //connection errors do not expire the session
                    if(mClient.getNavigation() != null) {
                        LoggerFactory.getLogger("SessionHandling").debug("startProlongSessionUpdates.onTaskException " + e.getClass() + " " + e.getMessage());
                        performSessionExpiration();
                    }
                }
            }
        });

        // Runs after the delay and then repeats every period; the returned id is what
        // stopProlongSessionUpdates uses.
        mProlongSessionTaskId = mClient.getPeriodicTasks().schedule(prolongSessionTask, delay, sessionUpdatePeriod);
    }

    /**
     * The new data replaces the old object whole rather than patching it. Prolong listeners
     * receive the raw response.
     */
    private void onProlongSessionFinished(@Nonnull LoginResponseFull authorizationGateway) {

        // create new AuthorizationData from new LoginResponseFull
        AuthorizationData newAuthorizationData = mApiDelegate.instantiateAuthorizationData(authorizationGateway);
        // accept additional fields
        newAuthorizationData.updateAdditionalData(authorizationGateway);

        setAuthorizationData(newAuthorizationData);

        notifyProlongSessionFinished(authorizationGateway);
    }

    @Override
    public String requestCaptchaImage() throws RequestException {
        return mApiDelegate.requestCaptchaImage();
    }

    @Override
    public UserInfo requestUserInfo() throws RequestException {
        // Passes the current data, which is null while logged out; what the delegate does with
        // null is up to it.
        return mApiDelegate.requestUserInfo(mAuthorizationData);
    }

    @Override
    public Balance requestBalance() throws RequestException {
        return mApiDelegate.requestBalance(mAuthorizationData);
    }

    @Override
    public KycDataResponse requestKycStatus() throws RequestException {
        return mApiDelegate.requestKycStatus(mAuthorizationData);
    }

    @Override
    public void manualLogout() {
        // FINGERPRINT and AUTOLOGIN open a logout popup instead of logging out. MANUAL and any
        // other mode log out at once.
        Authorization.Mode mode = mClient.getAuthorization().getCurrentLoginMode();
        switch (mode) {
            case FINGERPRINT:
            case AUTOLOGIN:
                mClient.getNavigation().openLogOutPopUp(mode);
                break;
            case MANUAL:
            default:
                logout();
                break;
        }
    }

    @Override
    public void logout() {
        // Tracked here rather than in logoutInternal, because failure paths call logoutInternal
        // without tracking a logout.
        TrackDispatcher.IMPL.onLogout();
        logoutInternal(false);
    }

    private void performSessionExpiration() {
        // Same as logout except forced, so listeners get onSessionExpired instead of onLogout.
        TrackDispatcher.IMPL.onLogout();
        logoutInternal(true);
    }

    /* package */ final void logoutInternal(boolean forced) {
        // Captured before clearing so that server logout requests can still use the old session
        // after local state is reset.
        AuthorizationData data = mAuthorizationData;

        // The state is set first, and the data is cleared only after notification. Listeners
        // therefore see LOGGED_OUT yet can still read the old authorization data.
        setState(State.LOGGED_OUT);
        tryStopAdditionalLoginTask();

        if (forced) {
            notifySessionTimeout();
        } else {
            notifyLogoutSuccess();
        }

        setAuthorizationData(null);
        stopProlongSessionUpdates();

        // Server logout runs only when data existed. Logging out while already logged out still
        // notifies listeners but sends nothing.
        if(data != null) {
            performLogoutRequests(data);
        }
    }

    private void tryStopAdditionalLoginTask() {
        // Only a running task is stopped. Its listener is detached first so that no callback fires
        // after stop.
        if(mAdditionalLoginTask != null && mAdditionalLoginTask.isRunning()) {
            mAdditionalLoginTask.setListener(null);
            mAdditionalLoginTask.stop();
            mAdditionalLoginTask = null;
        }
    }

    private void performLogoutRequests(final AuthorizationData loginData) {
        new AbstractBackgroundTask<Boolean>(mClient) {
            @Override
            protected Boolean requestData() {
                // Runs in a background task; cookies are cleared only after the delegate's logout
                // requests return.
                mApiDelegate.performLogoutRequests(loginData);
                mClient.getCookieManager().clearCookies();
                return true;
            }
        }.start();
    }

    @Override
    public void onHttpRequestSuccess(HttpResponse response) {
    }

    @Override
    public void onHttpRequestError(RequestException e) {
        //check that request is Gateway and there is gateway session timeout error
        if (e.resultType == RequestException.ResultType.RESPONSE_ERROR) {
            ResponseError responseError = (ResponseError) e.exception;
            if (e.response.url.contains(mClient.getCurrentEnvironment().getSettings().getGateway().baseUrl) && responseError != null && AuthorizationErrors.GATEWAY_SESSION_TIMEOUT_ERRORS.contains(responseError.getErrorCode()) && isAuthorizedFully()) {
                LoggerFactory.getLogger("SessionHandling").debug("onHttpRequestError " + e.getClass() + " " + e.getMessage());
                performSessionExpiration();
            }
        }
    }

    @Override
    public void addListener(Authorization.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Authorization.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void addProlongSessionListener(Authorization.ProlongSessionListener listener) {
        mProlongListeners.add(listener);
    }

    @Override
    public void removeProlongSessionListener(Authorization.ProlongSessionListener listener) {
        mProlongListeners.remove(listener);
    }

    /**
     * Only prolong listeners hear this; TrackDispatcher is not called for prolongs.
     */
    private void notifyProlongSessionFinished(@Nonnull final LoginResponseFull authorizationGateway) {
        for (Authorization.ProlongSessionListener listener : mProlongListeners) {
            listener.onProlongSessionFinished(authorizationGateway);
        }
    }

    /**
     * Listeners are notified before the tracker in each notify method that also tracks.
     */
    private void notifyLoginInProgress() {
        for(Authorization.Listener listener : mListeners) {
            listener.onStartLogin();
        }
        TrackDispatcher.IMPL.onStartLogin();
    }

    private void notifyPartialLoginSuccess(final Authorization.Mode mode, @Nonnull final LoginResponsePartial loginResponse) {
        for(Authorization.Listener listener : mListeners) {
            listener.onFinishPartialLoginWithSuccess(mode, loginResponse);
        }
        TrackDispatcher.IMPL.onFinishPartialLoginWithSuccess(mode, loginResponse);
    }

    private void notifyFullLoginSuccess(final Authorization.Mode mode, @Nonnull final LoginResponseFull loginResponse) {
        for(Authorization.Listener listener : mListeners) {
            listener.onFinishFullLoginWithSuccess(mode, loginResponse);
        }
        TrackDispatcher.IMPL.onFinishFullLoginWithSuccess(mode, loginResponse);
    }

    private void notifyLoginFail(final Authorization.Mode mode, final AuthorizationInputData inputData, final AuthorizationErrors.ErrorType errorType, Exception errorException) {
        for(Authorization.Listener listener : mListeners) {
            listener.onFinishLoginWithError(mode, inputData, errorType, errorException);
        }

        TrackDispatcher.IMPL.onFinishLoginWithError(mode, inputData, errorType, errorException);
    }

    /**
     * Calls no tracker; logout and performSessionExpiration track the logout themselves.
     */
    private void notifyLogoutSuccess() {
        for(Authorization.Listener listener : mListeners) {
            listener.onLogout();
        }
    }

    /**
     * Tracks expiry after notifying listeners, on top of the onLogout already tracked by
     * performSessionExpiration.
     */
    private void notifySessionTimeout() {
        for(Authorization.Listener listener : mListeners) {
            listener.onSessionExpired();
        }

        TrackDispatcher.IMPL.onSessionExpired();
    }
}
