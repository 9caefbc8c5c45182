/*
 * Drives a login screen that runs in one of five modes: a manual form, a fingerprint prompt, a
 * fingerprint prompt at startup, a fingerprint confirmation after a manual login, or a login from
 * registration data. The constructor picks the mode from view arguments and the current
 * authorization state. Each view bind then shows the matching sub-view and may start fingerprint
 * identification, auto-login or registration login. Before a login it hands the authorization
 * object a queue of post-login actions: a close action first, then one page-opening action per
 * entry of the JSON post-login data. Authorization, fingerprint and navigation callbacks update
 * the form, and a result that arrives while no view is bound is kept as one pending action and
 * replayed on the next bind. A failed login's type and mode stay set until the user edits an input
 * or retries, and clearing them also erases any stored password for that mode.
 */
package velnedex.corp.sportsbook.core.login.base;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IPresenter;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView.IFingerprintView;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView.IManualLoginView;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.CloseLoginAction;
import velnedex.corp.sportsbook.core.login.base.post_login.ClosePortalPageAction;
import velnedex.corp.sportsbook.core.login.base.post_login.PostAuthorizationAction;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.login.base.post_login.RegistrationCompletePostLoginAction;
import velnedex.corp.sportsbook.core.login.base.post_login.SportsBookOpenPageAction;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.RegistrationResultData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;

/**
 * Generic over the login view type; subclasses can change post-login queues by overriding
 * generatePostLoginActions.
 */
public abstract class AbstractLoginPresenter<V extends ISportsBookLoginView> extends BasePresenter<V> implements IPresenter<V>, FingerprintIdentifier.Listener, Authorization.Listener, ISportsbookNavigation.Listener {

    /**
     * Masked text put into the password field after a failed autologin or fingerprint login, in
     * place of the stored password.
     */
    private static final String FAKE_PASSWORD = "********";
    /**
     * Freshness limit for the stored captcha timestamp, 20 minutes or 1,200,000 ms; a captcha
     * requested more recently than this is fetched again on first bind.
     */
    private static final long CAPTCHA_ALIVE_TIME = TimeUnit.MINUTES.toMillis(20);

    /**
     * Used with {@link ISportsbookView#getBoolArgument(String, boolean)} method
     */
    public final static String WAIT_FULL_LOGIN = "wait_full_login";

    /**
     * Used with {@link ISportsbookView#getArgument(String)} method
     */
    public final static String POST_LOGIN_DATA = "post_login_data";

    /**
     * Used with {@link ISportsbookView#getIntArgument(String, int)} method
     */
    public final static String FAILED_AUTHORIZATION_ERROR_TYPE = "failed_login_error_type";

    /**
     * Used with {@link ISportsbookView#getIntArgument(String, int)} method
     */
    public final static String FAILED_AUTHORIZATION_MODE = "failed_login_mode";

    /**
     * Used with {@link ISportsbookView#getSerializable(String)} method
     */
    public final static String FAILED_AUTHORIZATION_ERROR = "failed_login_error";

    /**
     * Used with {@link ISportsbookView#getSerializable(String)} method
     */
    public final static String FAILED_AUTHORIZATION_INPUT_DATA = "failed_login_input_data";

    /**
     * Used with {@link ISportsbookView#getBoolArgument(String, boolean)} method
     */
    public final static String FINGERPRINT_STARTUP = "fingerprint_startup";

    /**
     * Used with {@link ISportsbookView#getSerializable(String)} method
     */
    public final static String REGISTRATION_SUCCESS_DATA_KEY = "registration_success_data_id";

    /**
     * Holds username, password, captcha and toggle states; replaced as a whole by the input data
     * returned with a failed login or passed in the view arguments.
     */
    private AuthorizationInputData mLoginInputData = new AuthorizationInputData();

    private final FingerprintIdentifier mFingerprint;

    /**
     * Set together with mFailedLoginMode; non-null means the form shows a failed-login state,
     * which tryResetErrorState or the next login click clears by nulling both.
     */
    private AuthorizationErrors.ErrorType mFailedLoginErrorType;
    private Authorization.Mode mFailedLoginMode;
    /**
     * Set when the user turns the fingerprint toggle on with no fingerprint enrolled and is sent
     * to system settings; from then on each bind refreshes the toggle with the enrollment state.
     */
    private boolean updateFingerprintCheckboxOnResume;

    /**
     * Starts as MANUAL; the constructor may pick REGISTRATION or a fingerprint mode, fingerprint
     * failures drop back to MANUAL, and closeOnSuccessLogin may switch to
     * FINGERPRINT_CONFIRMATION.
     */
    protected Mode mMode = Mode.MANUAL;

    /**
     * True from a login click or the in-progress setup until an error callback; onViewBound checks
     * it so the in-progress setup is not repeated.
     */
    private boolean mLoginInProgress;
    /**
     * Marks a login that was already running, or an auto-login started, when the view was bound; a
     * partial manual success then stores the username even with every toggle off.
     */
    private boolean mLoginInProgressWhenOpened;
    /**
     * Holds at most one deferred view action; a newer one overwrites the older, and onViewBound
     * runs it once and clears it.
     */
    private ViewActionRunnable<V> mLoginResponseViewAction;
    private RegistrationResultData mRegistrationResultData;
    /**
     * False until the end of the first onViewBound; steps that fill the form are skipped on
     * rebinds, so values already on the form are not refilled.
     */
    private boolean wasViewBound;
    /**
     * Set by closeOnSuccessLogin when it will exit without fingerprint confirmation; makes
     * isClosing true, so onFinishLoginWithError ignores later errors.
     */
    private boolean isClosing;
    /**
     * Passed to setPostLoginActions with every queue; when true, onViewBound also treats a partial
     * login as still in progress.
     */
    private boolean mWaitFullLogin;
    /**
     * Parsed from the POST_LOGIN_DATA JSON argument; each entry becomes a page-opening post-login
     * action.
     */
    private PostLoginData[] mPostLoginData;

    public AbstractLoginPresenter(IClientContext clientContext, V view) {
        super(clientContext);
        mFingerprint = clientContext.getFingerprintIdentifier();

        mWaitFullLogin = view.getBoolArgument(WAIT_FULL_LOGIN, false);

        // Any error-type ordinal other than the default -1 marks an earlier failed attempt, which
        // stops the fingerprint mode from being chosen below.
        boolean failedAuth = view.getIntArgument(FAILED_AUTHORIZATION_ERROR_TYPE, -1) != -1;

        Serializable registrationSuccessData = view.getSerializable(REGISTRATION_SUCCESS_DATA_KEY);
        // Registration data switches to REGISTRATION only when it carries a token; when the data
        // is present but has no token, the mode stays MANUAL and the fingerprint branch is skipped
        // too.
        if (registrationSuccessData != null) {
            RegistrationResultData resultData = (RegistrationResultData) registrationSuccessData;
            if (resultData.token != null) {
                mRegistrationResultData = resultData;
                mMode = Mode.REGISTRATION;
            }
        } else if (clientContext.getAuthorization().getCurrentLoginMode() == Authorization.Mode.FINGERPRINT && !failedAuth) {
            // Fingerprint modes need a crypto object; it is built synchronously here with false,
            // and when none results the screen stays MANUAL.
            mFingerprint.initCryptoObject(false);
            if (mFingerprint.hasCryptoObject(false)) {
                mMode = view.getBoolArgument(FINGERPRINT_STARTUP, false) ? Mode.FINGERPRINT_STARTUP : Mode.FINGERPRINT;
            }
        }
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);

        // The authorization listener is removed only in onViewDestroyed, so results still arrive
        // while the view is unbound; those are kept in mLoginResponseViewAction.
        mClientContext.getAuthorization().addListener(this);
        view.getNavigation().addNavigationListener(this);

        // Replays a login result, such as an error state or a success exit, that came while no
        // view was bound; nulling it ensures it runs once.
        if (mLoginResponseViewAction != null) {
            mLoginResponseViewAction.run(view);
            mLoginResponseViewAction = null;
        }

        // Both argument reads run on every bind and before the mode switch, which depends on the
        // failed-login mode and post-login data they set.
        readPostLoginDataArgs(view.getArgument(POST_LOGIN_DATA));
        readFailedLoginArguments(view);

        mLoginInputData.setRememberUsernameChecked(mClientContext.getLocalStorage().rememberUsername());
        switch (mMode) {
            case MANUAL: {
                //initialize fingerprint in background
                if (mFailedLoginMode == null || mFailedLoginMode != Authorization.Mode.FINGERPRINT) {
                    mClientContext.getPeriodicTasks().execute(() -> mFingerprint.initCryptoObject(true));
                }
                // The argument is true only on the first bind.
                IManualLoginView manualLoginView = view.showManualLoginView(!wasViewBound);
                if (!wasViewBound) {
                    long captchaTimestamp = mClientContext.getLocalStorage().readCaptchaTimestamp();
                    // Example: a timestamp written 5 minutes ago gives 300,000 ms, below
                    // 1,200,000, so a new captcha is requested; a timestamp of zero or less means
                    // none was stored.
                    if (captchaTimestamp > 0 && (System.currentTimeMillis() - captchaTimestamp) < CAPTCHA_ALIVE_TIME) {
                        refreshCaptchaAsync();
                    }
                    manualLoginView.updateFingerprintToggle(mFingerprint.isEnabled(), false);
                    manualLoginView.updateAutoLoginToggle(CoreConfig.getInstance().getConfig().getFeatureConfig().isAutologinEnabled(), false);
                    manualLoginView.setRememberUsernameChecked(mLoginInputData.isRememberUsernameChecked());
                    // The stored last username is only prefilled when remember-username is stored
                    // as on.
                    if (mLoginInputData.isRememberUsernameChecked()) {
                        manualLoginView.setUsername(mClientContext.getLocalStorage().readLastUsername());
                    }
                }
                break;
            }

            case FINGERPRINT:
            case FINGERPRINT_STARTUP:
                if (!wasViewBound) {
                    view.showFingerprintView(mMode == Mode.FINGERPRINT_STARTUP ? IFingerprintView.Type.STARTUP : IFingerprintView.Type.DEFAULT, true);
                }
                break;

            case FINGERPRINT_CONFIRMATION:
                // Shows the manual form with the fingerprint prompt over it and re-initialises the
                // crypto object on a background task.
                mClientContext.getPeriodicTasks().execute(() -> mFingerprint.initCryptoObject(true));
                view.showManualLoginView(!wasViewBound);
                view.showFingerprintView(IFingerprintView.Type.DEFAULT, !wasViewBound);
                break;

            case REGISTRATION:
                // Registration login starts only when no partial login exists and none is in
                // progress, so a rebind during or after it does not start a second one; the queue
                // holds close, registration-complete, then the post-login pages.
                if (!mClientContext.getAuthorization().isAuthorizedPartially() && mClientContext.getAuthorization().getState() != Authorization.State.LOGIN_IN_PROGRESS) {
                    Queue<PostAuthorizationAction> postLoginActions = new LinkedList<>();
                    postLoginActions.add(new CloseLoginAction(mClientContext.getAuthorization().getPostLoginManager(), view));
                    postLoginActions.add(new RegistrationCompletePostLoginAction(mClientContext, view.getNavigation()));
                    generatePostLoginActions(mClientContext, view, postLoginActions, mClientContext.getAuthorization().getPostLoginManager(), mPostLoginData);
                    mClientContext.getAuthorization().setPostLoginActions(postLoginActions, mWaitFullLogin);
                    mClientContext.getAuthorization().registrationLogin(mRegistrationResultData);
                }
                break;
        }

        // Identification restarts on every bind in fingerprint modes because onViewUnbound stops
        // it; the second argument is true only for confirmation.
        if (mMode == Mode.FINGERPRINT || mMode == Mode.FINGERPRINT_STARTUP || mMode == Mode.FINGERPRINT_CONFIRMATION) {
            mFingerprint.startIdentify(this, mMode == Mode.FINGERPRINT_CONFIRMATION);
        }

        if (updateFingerprintCheckboxOnResume) {
            view.runManualLoginViewAction(v -> v.updateFingerprintToggle(true, mFingerprint.hasEnrolledFingerprint()));
        }

        // On first bind with a failed-login argument, the error state is applied; for wrong
        // credentials, invalid user id or captcha-required errors the stored password for the
        // failed mode is also cleared at once.
        if (!wasViewBound &&  mFailedLoginErrorType != null) {
            Exception loginError = (Exception) view.getSerializable(FAILED_AUTHORIZATION_ERROR);
            view.runManualLoginViewAction(v -> {
                applyLoginErrorState(v, mFailedLoginMode, mFailedLoginErrorType, loginError);
                if (needResetErrorState(mFailedLoginErrorType)) {
                    tryResetErrorState(v);
                }
            });
        }

        // automatically trying to login if there is no failed auth attempt and user is logged out
        if (mFailedLoginErrorType == null && mClientContext.getAuthorization().getState() == Authorization.State.LOGGED_OUT && mClientContext.getAutoLogin().isEnabled() && !wasViewBound) {
            // Auto-login sets wait-full-login before queuing actions, so the queue built in
            // onLoginInProgress is handed over with it set to true.
            mWaitFullLogin = true;
            onLoginInProgress(view);
            mClientContext.getAutoLogin().tryAutoLogin();
        }

        //login may already be in progress when the view is bound; with mWaitFullLogin a partial login still counts as in progress
        boolean loginInProgress = mClientContext.getAuthorization().getState() == Authorization.State.LOGIN_IN_PROGRESS ||
                mWaitFullLogin && mClientContext.getAuthorization().getState() == Authorization.State.LOGGED_IN_PARTIAL;

        // Skips the setup when a click or onStartLogin has already marked the login as in
        // progress.
        if (!isLoginInProgress() && loginInProgress) {
            onLoginInProgress(view);
        }

        wasViewBound = true;
    }

    /**
     * Puts the screen into the in-progress state for a login it did not start and queues the same
     * close and page actions as a click, so the screen closes when that login ends; the username
     * is reloaded from storage because the form may be empty.
     */
    private void onLoginInProgress(@Nonnull V view) {
        mLoginInProgressWhenOpened = true;

        mLoginInputData.setUsername(mClientContext.getLocalStorage().readLastUsername());

        view.runManualLoginViewAction(IManualLoginView::showInProgressLoginButton);
        applyLoginInProgressState();

        Queue<PostAuthorizationAction> postLoginActions = new LinkedList<>();
        postLoginActions.add(new CloseLoginAction(mClientContext.getAuthorization().getPostLoginManager(), view));
        generatePostLoginActions(mClientContext, view, postLoginActions, mClientContext.getAuthorization().getPostLoginManager(), mPostLoginData);
        mClientContext.getAuthorization().setPostLoginActions(postLoginActions, mWaitFullLogin);
    }

    /**
     * Restores failed-login state from view arguments written as enum ordinals, -1 meaning none;
     * the ordinals must index the current enum order. The mode defaults to MANUAL's ordinal, and
     * the input data is replaced by the serialized copy, so the arguments must carry that copy
     * with the error type.
     */
    private void readFailedLoginArguments(ISportsBookLoginView view) {
        int errorTypeOrdinal = view.getIntArgument(FAILED_AUTHORIZATION_ERROR_TYPE, -1);
        if (errorTypeOrdinal == -1) {
            return;
        }
        mFailedLoginErrorType = AuthorizationErrors.ErrorType.values()[errorTypeOrdinal];
        mFailedLoginMode = Authorization.Mode.values()[view.getIntArgument(FAILED_AUTHORIZATION_MODE, Authorization.Mode.MANUAL.ordinal())];
        mLoginInputData = (AuthorizationInputData) view.getSerializable(FAILED_AUTHORIZATION_INPUT_DATA);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);

        // Only the navigation listener is removed here; the authorization listener stays until
        // onViewDestroyed.
        view.getNavigation().removeNavigationListener(this);

        // Pairs with the startIdentify call in onViewBound, which restarts identification on the
        // next bind.
        switch (mMode) {
            case FINGERPRINT:
            case FINGERPRINT_STARTUP:
            case FINGERPRINT_CONFIRMATION:
                mFingerprint.stopIdentify();
                break;
        }
    }

    /**
     * After this, authorization results no longer reach this presenter.
     */
    public void onViewDestroyed() {
        mClientContext.getAuthorization().removeListener(this);
    }

    /**
     * Parses the JSON array only if nothing was parsed yet, or if the earlier parse gave an empty
     * array and the new text is not literally "[]"; otherwise the first non-empty data is kept
     * across rebinds. A null argument changes nothing.
     */
    public void readPostLoginDataArgs(String postLoginDataArgs) {
        if (postLoginDataArgs != null) {
            if (mPostLoginData == null) {
                mPostLoginData = new Gson().fromJson(postLoginDataArgs, PostLoginData[].class);
            } else if (mPostLoginData.length == 0 && !postLoginDataArgs.equals("[]")) {
                mPostLoginData = new Gson().fromJson(postLoginDataArgs, PostLoginData[].class);
            }
        }
    }

    public Mode getCurrentMode() {
        return mMode;
    }

    public boolean isLoginInProgress() {
        return mLoginInProgress;
    }

    @Override
    public boolean isClosing() {
        // True while the base presenter closes or once closeOnSuccessLogin has chosen a plain
        // exit.
        return super.isClosing() || isClosing;
    }

    /**
     * Restores the manual form after a failed login. Manual mode and wrong-credential or
     * invalid-user errors clear the password and enable the eye button; other cases keep the
     * password with the eye button disabled, and autologin or fingerprint failures show the masked
     * text. Example: a fingerprint login failing with a captcha error shows "********" plus the
     * captcha.
     */
    private void applyLoginErrorState(IManualLoginView loginView, Authorization.Mode mode, AuthorizationErrors.ErrorType errorType, Exception error) {
        loginView.setProgressVisibility(false);
        loginView.clearCaptcha();
        loginView.setLoginFieldsEnabled(true, mode == Authorization.Mode.AUTOLOGIN);
        loginView.setUsername(mLoginInputData.getUsername());

        if (mode == Authorization.Mode.MANUAL || errorType == ErrorType.WRONG_CREDENTIALS || errorType == ErrorType.INVALID_USER_ID) {
            mLoginInputData.setPassword(""); //clear password
            loginView.setEyeButtonEnabled(true);
            loginView.clearPassword();
        } else {
            loginView.setEyeButtonEnabled(false);

            //we preserve password for any error except wrong password (in this case we should allow user to edit password)
            loginView.setPassword(mLoginInputData.getPassword());
            if (mode == Authorization.Mode.AUTOLOGIN || mode == Authorization.Mode.FINGERPRINT) {
                loginView.setPassword(FAKE_PASSWORD);
            }
        }

        // The autologin toggle is shown checked when the failed mode was autologin or the user had
        // checked it.
        loginView.updateAutoLoginToggle(CoreConfig.getInstance().getConfig().getFeatureConfig().isAutologinEnabled(), mode == Authorization.Mode.AUTOLOGIN || mLoginInputData.isAutoLoginChecked());

        // The fingerprint toggle is only ever set on here, never off, when the failed mode was
        // fingerprint or the user had checked it.
        if (mode == Authorization.Mode.FINGERPRINT || mLoginInputData.isFingerprintChecked()) {
            loginView.updateFingerprintToggle(true, true);
        }

        loginView.setRememberUsernameChecked(mLoginInputData.isRememberUsernameChecked());

        // These three error types require the error to be a CaptchaException, whose image is shown
        // above the error.
        if (errorType == ErrorType.CAPTCHA_REQUIRED || errorType == ErrorType.INVALID_CAPTCHA || errorType == ErrorType.ACCOUNT_TEMP_LOCKED) {
            loginView.showCaptcha(((AuthorizationErrors.CaptchaException)error).getCaptchaImage());
        }
        loginView.showError(errorType, error);

        loginView.updateLoginButtonState();
    }

    /**
     * Copies the form values into the input data, queues close and page actions, then logs in.
     * While a failed autologin or fingerprint state is still set, the retry goes through
     * loginWithStorablePassword in that mode; the failed state is cleared afterwards.
     */
    public void onLoginButtonClicked(String username, String password, String captcha, boolean isRememberUsernameChecked, boolean isFingerprintToggleChecked, boolean isAutoLoginToggleChecked) {
        runViewAction(v -> {
            mLoginInProgress = true;
            mLoginInputData.setUsername(username);
            mLoginInputData.setPassword(password);
            mLoginInputData.setCaptcha(captcha);
            mLoginInputData.setRememberUsernameChecked(isRememberUsernameChecked);
            mLoginInputData.setFingerprintChecked(isFingerprintToggleChecked);
            mLoginInputData.setAutoLoginChecked(isAutoLoginToggleChecked);

            Queue<PostAuthorizationAction> postLoginActions = new LinkedList<>();
            // The close action heads the queue, ahead of the page actions from post-login data.
            postLoginActions.add(new CloseLoginAction(mClientContext.getAuthorization().getPostLoginManager(), view()));

            generatePostLoginActions(mClientContext, v, postLoginActions,
                    mClientContext.getAuthorization().getPostLoginManager(), mPostLoginData);
            mClientContext.getAuthorization().setPostLoginActions(postLoginActions, mWaitFullLogin);

            if (mFailedLoginErrorType != null) {
                switch (mFailedLoginMode) {
                    case AUTOLOGIN:
                    case FINGERPRINT:
                        mClientContext.getAuthorization().loginWithStorablePassword(mFailedLoginMode, mLoginInputData);
                        break;
                    default:
                        mClientContext.getAuthorization().login(mLoginInputData);
                        break;
                }

                v.runManualLoginViewAction(v1 -> v1.setEyeButtonEnabled(true));

                mFailedLoginErrorType = null;
                mFailedLoginMode = null;
            } else {
                mClientContext.getAuthorization().login(mLoginInputData);
            }
        });
    }

    public void onSignUpClicked() {
        // Passes the post-login data to registration, so the same pages can follow a login from
        // there.
        runViewAction(v -> v.getNavigation().openRegistration(mPostLoginData));
    }

    public void onForgottenDetailsClicked() {
        runViewAction(v -> v.getNavigation().openPortal(PortalPath.FORGOT_PASSWORD));
    }

    public void onRefreshCaptchaClicked() {
        refreshCaptchaAsync();
    }

    /**
     * Shows captcha progress, fetches a new image on a background task, then updates the form
     * through runViewUIAction; on RequestException only the progress is hidden and the old captcha
     * stays.
     */
    private void refreshCaptchaAsync() {
        runViewAction(v -> v.runManualLoginViewAction(loginView -> loginView.updateCaptchaProgress(true)));
        mClientContext.getPeriodicTasks().execute(() -> {
            try {
                String newCaptcha = mClientContext.getAuthorization().requestCaptchaImage();
                runViewUIAction(v -> v.runManualLoginViewAction(loginView -> {
                    loginView.updateCaptchaProgress(false);
                    loginView.showCaptcha(newCaptcha);
                }));
            } catch (RequestException e) {
                runViewUIAction(v -> v.runManualLoginViewAction(loginView -> loginView.updateCaptchaProgress(false)));
            }
        });

    }

    /**
     * Any toggle change clears a shown failed-login state; turning it on with no fingerprint
     * enrolled also opens system settings and flags a refresh for the next bind.
     */
    public void onFingerprintToggleChecked(IManualLoginView loginView, boolean isChecked) {
        tryResetErrorState(loginView);

        if (isChecked && !mFingerprint.hasEnrolledFingerprint()) {
        	updateFingerprintCheckboxOnResume = true;
        	mFingerprint.openFingerprintSettings();
        }
    }

    public void onAutologinToggleChecked(IManualLoginView loginView, boolean isChecked) {
        tryResetErrorState(loginView);
    }

    public void onUsernameInputChanges(IManualLoginView loginView) {
        tryResetErrorState(loginView);
    }

    public void onPasswordInputFocused(IManualLoginView loginView) {
        tryResetErrorState(loginView);
    }

    /**
     * Clears a failed-login state: autologin failures erase the autologin password, fingerprint
     * failures erase the fingerprint password and rebuild the crypto object, and all clear the
     * field. With no failed state it does nothing, so each input handler can call it.
     */
    private void tryResetErrorState(IManualLoginView loginView) {
        if (mFailedLoginErrorType != null) {
            switch (mFailedLoginMode) {
                case AUTOLOGIN:
                    mClientContext.getAutoLogin().clearPassword();
                    break;
                case FINGERPRINT:
                    mFingerprint.clearPassword();
                    mClientContext.getPeriodicTasks().execute(() -> mFingerprint.initCryptoObject(true));
                    break;
            }
            loginView.clearPassword();
            loginView.setEyeButtonEnabled(true);

            mFailedLoginErrorType = null;
            mFailedLoginMode = null;
        }
    }

    /**
     * The errors after which the failed state, and with it any stored password, is cleared right
     * after the error is shown.
     */
    private static boolean needResetErrorState(ErrorType errorType) {
        return errorType == ErrorType.WRONG_CREDENTIALS ||
                errorType == ErrorType.INVALID_USER_ID ||
                errorType == ErrorType.CAPTCHA_REQUIRED;
    }

    @Override
    public void onFingerprintAuthenticationSuccess(@Nullable Cipher cryptoObj) {
        // In login modes the cipher decrypts the stored password and logs in with the stored
        // username; in confirmation mode the current login's storable password is saved with the
        // cipher, then the screen exits whether or not it was saved.
        runViewAction(v -> {
            switch (mMode) {
                case FINGERPRINT:
                case FINGERPRINT_STARTUP:
                    String decryptedPassword = mFingerprint.readDecryptedPassword(cryptoObj);
                    // A password that cannot be read is handled like an authentication error: the
                    // screen falls back to the manual form.
                    if (decryptedPassword == null) {
                        handleFingerprintError(null, null);
                    } else {
                        mLoginInputData.setUsername(mClientContext.getLocalStorage().readLastUsername());
                        mLoginInputData.setStorablePassword(decryptedPassword);
                        mLoginInputData.setFingerprintChecked(true);

                        Queue<PostAuthorizationAction> postLoginActions = new LinkedList<>();
                        postLoginActions.add(new CloseLoginAction(mClientContext.getAuthorization().getPostLoginManager(), view()));
                        generatePostLoginActions(mClientContext, v, postLoginActions,
                                mClientContext.getAuthorization().getPostLoginManager(), mPostLoginData);
                        mClientContext.getAuthorization().setPostLoginActions(postLoginActions, mWaitFullLogin);

                        mClientContext.getAuthorization().loginWithStorablePassword(Authorization.Mode.FINGERPRINT, mLoginInputData);
                    }
                    break;

                case FINGERPRINT_CONFIRMATION:
                    AuthorizationData authorizationData = mClientContext.getAuthorization().getAuthorizationData();
                    if (authorizationData != null && authorizationData.getStorablePassword() != null && cryptoObj != null) {
                        mFingerprint.savePassword(cryptoObj, authorizationData.getStorablePassword());
                    }
                    runViewAction(ISportsbookView::exit);
                    break;
            }
        });
    }

    @Override
    public void onFingerprintAuthenticationError(int errMsgId) {
        // Login modes fall back to the manual form; confirmation exits without saving a password.
        switch (mMode) {
            case FINGERPRINT:
            case FINGERPRINT_STARTUP:
                handleFingerprintError(null, null);
                break;

            case FINGERPRINT_CONFIRMATION:
                runViewAction(ISportsbookView::exit);
                break;
        }
    }

    @Override
    public void onFingerprintAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Shows the help text as an error in the fingerprint view.
        runViewAction(v -> v.runFingerprintLoginViewAction(fingerLoginView -> fingerLoginView.showError(helpString.toString())));
    }

    @Override
    public void onFingerprintAuthenticationFailed() {
        // A null message makes the fingerprint view show its default error text.
        runViewAction(v -> v.runFingerprintLoginViewAction(fingerLoginView -> fingerLoginView.showError(null)));
    }

    /**
     * Leaves the fingerprint modes: the stored password is cleared, the crypto object rebuilt in
     * the background, the fingerprint view hidden with the type of the old mode, copied before
     * mMode becomes MANUAL, and the manual form shown. Both callers pass null for both arguments,
     * so no error is shown from here.
     */
    private void handleFingerprintError(@Nullable ErrorType errorType, @Nullable Exception error) {
        mFingerprint.clearPassword();
        mClientContext.getPeriodicTasks().execute(() -> mFingerprint.initCryptoObject(true));

        Mode modeCopy = mMode;
        mMode = Mode.MANUAL;

        runViewAction(v -> {
            v.hideFingerprintView(modeCopy == Mode.FINGERPRINT_STARTUP ? IFingerprintView.Type.STARTUP : IFingerprintView.Type.DEFAULT, true, null);

            IManualLoginView loginView = v.showManualLoginView(false);

            boolean rememberUsername = mClientContext.getLocalStorage().rememberUsername();
            loginView.setRememberUsernameChecked(rememberUsername);
            if (rememberUsername) {
                loginView.setUsername(mClientContext.getLocalStorage().readLastUsername());
            }

            if (errorType != null && error != null) {
                loginView.showError(errorType, error);
                if (errorType == ErrorType.CAPTCHA_REQUIRED || errorType == ErrorType.INVALID_CAPTCHA || errorType == ErrorType.ACCOUNT_TEMP_LOCKED) {
                    loginView.showCaptcha(((AuthorizationErrors.CaptchaException)error).getCaptchaImage());
                }
            }
        });
    }

    public void onFingerprintCancelClicked() {
        // Cancel in login modes drops the stored password; the startup view exits through the
        // callback passed to hideFingerprintView, other modes exit at once.
        switch (mMode) {
            case FINGERPRINT:
            case FINGERPRINT_STARTUP:
                mFingerprint.clearPassword();
                mClientContext.getPeriodicTasks().execute(() -> mFingerprint.initCryptoObject(true));
                break;
        }

        if (mMode == Mode.FINGERPRINT_STARTUP) {
            runViewAction(v -> v.hideFingerprintView(IFingerprintView.Type.STARTUP, true, v::exit));
        } else {
            runViewAction(ISportsbookView::exit);
        }
    }

    @Override
    public void onStartLogin() {
        // Queues close and page actions only when the post-login manager is empty, so a queue
        // already set by a click is not replaced.
        runViewAction(v -> {
            if (mClientContext.getAuthorization().getPostLoginManager().isEmpty()) {
                Queue<PostAuthorizationAction> postLoginActions = new LinkedList<>();
                postLoginActions.add(new CloseLoginAction(mClientContext.getAuthorization().getPostLoginManager(), v));
                generatePostLoginActions(mClientContext, v, postLoginActions,
                        mClientContext.getAuthorization().getPostLoginManager(), mPostLoginData);
                mClientContext.getAuthorization().setPostLoginActions(postLoginActions, mWaitFullLogin);
            }

            applyLoginInProgressState();
        });
    }

    /**
     * Marks the login as in progress and shows mode-specific progress: fingerprint startup
     * progress, or the activated login button for registration. The manual form then disables its
     * fields, shows progress, scrolls to the top and hides the keyboard.
     */
    private void applyLoginInProgressState() {
        mLoginInProgress = true;

        runViewAction(v -> {
            switch (mMode) {
                case FINGERPRINT:
                case FINGERPRINT_STARTUP:
                    v.runFingerprintLoginViewAction(IFingerprintView::showStartupProgress);
                    break;
                case REGISTRATION:
                    v.showManualLoginView(false).showActivatedLoginButton();
                    break;
            }

            v.runManualLoginViewAction(loginView -> {
                loginView.setProgressVisibility(true);
                loginView.setLoginFieldsEnabled(false, mMode == Mode.REGISTRATION || mClientContext.getAutoLogin().isEnabled());
                loginView.scrollToTop();
                loginView.hideKeyboard();
            });
        });
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial response) {
        // The remember-username flag is stored first. For manual logins the username is kept only
        // if a login was already running on open or any of the three toggles is on, otherwise an
        // empty string is stored; other modes always store it, and
        // onFingerprintAuthenticationSuccess reads it back.
        mClientContext.getLocalStorage().writeRememberUsername(mLoginInputData.isRememberUsernameChecked());

        switch (mode) {
            case MANUAL:
                if (mLoginInProgressWhenOpened || mLoginInputData.isRememberUsernameChecked() || mLoginInputData.isFingerprintChecked() || mLoginInputData.isAutoLoginChecked()) {
                    mClientContext.getLocalStorage().writeLastUsername(mLoginInputData.getUsername());
                } else {
                    mClientContext.getLocalStorage().writeLastUsername("");
                }
                break;
            default:
                mClientContext.getLocalStorage().writeLastUsername(mLoginInputData.getUsername());
        }
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull response) {
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode modeCopy, AuthorizationInputData loginInputData, ErrorType errorType, Exception error) {
        // Errors that arrive after a success exit has begun are dropped.
        if (isClosing()) {
            return;
        }

        mLoginInProgress = false;
        mLoginInProgressWhenOpened = false;
        mFailedLoginErrorType = errorType;
        mFailedLoginMode = modeCopy;
        // Replaced by the failed attempt's data so applyLoginErrorState refills the form with what
        // was used.
        mLoginInputData = loginInputData;

        ViewActionRunnable<V> runnable = v -> {
            // TAC_INTERCEPTOR errors leave the view unchanged, although the failed-login fields
            // above are already set.
            if (errorType == ErrorType.TAC_INTERCEPTOR) {
                return;
            }

            switch (mMode) {
                // Confirmation falls through into the fingerprint cases: identification stops, the
                // fingerprint view closes, and the manual form returns with the toggle checked in
                // MANUAL mode.
                case FINGERPRINT_CONFIRMATION:
                    mFingerprint.stopIdentify();
                case FINGERPRINT:
                case FINGERPRINT_STARTUP:
                    v.hideFingerprintView(mMode == Mode.FINGERPRINT_STARTUP ? IFingerprintView.Type.STARTUP : IFingerprintView.Type.DEFAULT, true, null);
                    IManualLoginView manualLoginView = v.showManualLoginView(false);
                    manualLoginView.updateFingerprintToggle(true, true);
                    mMode = Mode.MANUAL;
                    break;
                case REGISTRATION:
                    // In registration the error is shown and any attached registration portal page
                    // exits; the common error state below still follows.
                    v.runManualLoginViewAction(loginView -> loginView.showError(errorType, error));
                    ISportsbookNavigationPage page = ClosePortalPageAction.findPortalPage(v.getNavigation().getAttachedPages(), PortalPath.REGISTRATION);
                    if (page != null) {
                        page.exit();
                    }
                    break;
            }

            v.runManualLoginViewAction(loginView -> {
                applyLoginErrorState(loginView, modeCopy, errorType, error);
                if (needResetErrorState(errorType)) {
                    tryResetErrorState(loginView);
                }
            });
        };

        // With a view bound the update runs as a locked action with navigation priority; otherwise
        // it waits in mLoginResponseViewAction, replacing any earlier deferred action.
        if (isViewBound()) {
            runViewLockedAction("AbstractLoginPresenter.onFinishLoginWithError", ISportsbookView.ACTION_PRIORITY_NAVIGATION, runnable);
        } else {
            mLoginResponseViewAction = runnable;
        }
    }

    /**
     * Try exit from the view screen.
     * The type of exit (with or without confirmation) depends on what authorization mode to confirm.
     */
    public void closeOnSuccessLogin() {
        // Asks for fingerprint confirmation only after a manual-mode login with the toggle
        // checked, not itself a fingerprint login, and not logged out; otherwise isClosing is set
        // and the screen exits after the success view.
        boolean fingerprintProcessing = mClientContext.getAuthorization().getCurrentLoginMode() == Authorization.Mode.FINGERPRINT;
        boolean confirmFingerprint = mMode == Mode.MANUAL && mLoginInputData.isFingerprintChecked() && !fingerprintProcessing
                && mClientContext.getAuthorization().getState() != Authorization.State.LOGGED_OUT;

        isClosing = !confirmFingerprint;

        Runnable runnable = () -> {
            if (confirmFingerprint) {
                mMode = Mode.FINGERPRINT_CONFIRMATION;
                mFingerprint.startIdentify(this, true);

                runViewAction(v -> v.showFingerprintView(IFingerprintView.Type.DEFAULT, true));
            } else {
                // When the exit cannot run now, it is kept and replayed on the next bind.
                if (!runViewAction(ISportsbookView::exit)) {
                    mLoginResponseViewAction = ISportsbookView::exit;
                }
            }
        };

        ViewActionRunnable<V> loginResponseViewAction;
        // The success view comes from the fingerprint view in login fingerprint modes and from the
        // manual form otherwise; it is handed the runnable that confirms or exits.
        switch (mMode) {
            case FINGERPRINT:
            case FINGERPRINT_STARTUP:
                loginResponseViewAction = view -> view.runFingerprintLoginViewAction(fingerprintLoginView -> fingerprintLoginView.showLoginSuccessView(runnable));
                break;

            default:
                loginResponseViewAction = view -> view.runManualLoginViewAction(manualLoginView -> manualLoginView.showLoginSuccessView(runnable));
                break;
        }

        if (isViewBound()) {
            runViewAction(loginResponseViewAction);
        } else {
            mLoginResponseViewAction = loginResponseViewAction;
        }
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Hides the keyboard whenever another page is attached to the navigation.
        runViewAction(v -> v.runManualLoginViewAction(IManualLoginView::hideKeyboard));
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onLogout() {
    }

    /**
     * Appends one page-opening action per post-login data entry, in array order; null data adds
     * none.
     */
    protected void generatePostLoginActions(IClientContext clientContext, V view, Queue<PostAuthorizationAction> postLoginActions, PostAuthorizationAction.Listener listener, PostLoginData... postLoginData) {
        if (postLoginData != null) {
            for (PostLoginData data : postLoginData) {
                postLoginActions.add(new SportsBookOpenPageAction(clientContext, view.getNavigation(), data));
            }
        }
    }

    /**
     * Creates an action that opens the given page through the current view's navigation.
     */
    protected SportsBookOpenPageAction generateRegistrationOpenPageAction(IClientContext clientContext, PostLoginData pageData) {
        // Reads the navigation from view(), so a view must be bound when this is called.
        return new SportsBookOpenPageAction(clientContext, view().getNavigation(), pageData);
    }

    /**
     * FINGERPRINT_CONFIRMATION is set only in closeOnSuccessLogin; the constructor chooses among
     * the others.
     */
    public enum Mode {
        MANUAL,
        FINGERPRINT,
        FINGERPRINT_STARTUP,
        FINGERPRINT_CONFIRMATION,
        REGISTRATION
    }
}
