/*
 * View contract for the login page, a navigation page with two sub-views: a manual username and
 * password form, and a fingerprint screen. Callers reach a sub-view either through a
 * run...ViewAction method, which takes an ActionRunnable typed on that sub-view, or through a show
 * method, which returns it. ManualLoginListener carries the form's clicks, and UiActionsListener
 * instances registered with addUiActionsListener are told as the fingerprint and success views
 * open and close.
 */
package velnedex.corp.sportsbook.core.login.base;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import javax.annotation.Nullable;

public interface ISportsBookLoginView extends ISportsbookNavigationPage {

    /**
     * Unlike showManualLoginView, this returns nothing; the manual sub-view is reached only
     * through the runnable.
     */
    void runManualLoginViewAction(BasePresenter.ActionRunnable<IManualLoginView> runnable);
    void runFingerprintLoginViewAction(BasePresenter.ActionRunnable<IFingerprintView> runnable);
    IManualLoginView showManualLoginView(boolean animate);
    IFingerprintView showFingerprintView(IFingerprintView.Type type, boolean animate);
    /**
     * Takes the same Type as showFingerprintView; the runnable may be null when nothing needs to
     * run after hiding.
     */
    void hideFingerprintView(IFingerprintView.Type type, boolean animate, @Nullable Runnable runnable);

    void closeOnSuccessLogin();

    void addUiActionsListener(UiActionsListener listener);
    void removeUiActionsListener(UiActionsListener listener);

    interface ManualLoginListener {

        /**
         * Passes every field and all three toggle states in one call, matching the fields of
         * AuthorizationInputData.
         */
        void onLoginButtonClicked(String username,
                                  String password,
                                  String captcha,
                                  boolean rememberLogin,
                                  boolean loginAutomatically,
                                  boolean identifyViaFingerprint);

        void onForgottenDetailsClicked();

        void onSignUpClicked();

        void onRefreshCaptchaClicked();
    }

    interface IFingerprintView {

        /**
         * Selects which fingerprint screen showFingerprintView and hideFingerprintView act on.
         */
        public enum Type {
            STARTUP, DEFAULT
        }

        void showStartupProgress();

        void showLoginSuccessView(Runnable callback);

        void showError(@Nullable String message);
    }

    interface IManualLoginView {

        void hideError();

        void showError(AuthorizationErrors.ErrorType type, Exception e);

        void showInProgressLoginButton();

        void showActivatedLoginButton();

        void showLoginSuccessView(Runnable callback);

        /**
         * should be called to indicate that we are ready to display actual content, e.g. login fields
         * @param animate - whether to show animation or not
         */
        void showContent(boolean animate);

        /**
         * The username and password fields are enabled separately, so one can be locked while the
         * other stays editable.
         */
        void setLoginFieldsEnabled(boolean usernameEnabled, boolean passwordEnabled);

        void setEyeButtonEnabled(boolean enabled);

        void updateLoginButtonState();

        void updateCaptchaProgress(boolean progress);

        void setProgressVisibility(boolean visibility);

        void showCaptcha(String resource);

        void hideCaptcha();

        void scrollToTop();

        void clearCaptcha();

        void setPassword(String password);

        void addKeyboardListener();

        void removeKeyboardListener();

        /**
         * Toggles take a visible state and a checked state separately, so a hidden one keeps
         * its checked state.
         */
        void updateFingerprintToggle(boolean visible, boolean checked);

        /**
         * Uses the same split between visible and checked as updateFingerprintToggle.
         */
        void updateAutoLoginToggle(boolean visible, boolean checked);

        /**
         * Takes only a checked state, since this toggle has no visibility control in this
         * interface.
         */
        void setRememberUsernameChecked(boolean checked);

        void hideKeyboard();

        void setUsername(String username);

        void clearPassword();
    }

    interface UiActionsListener {
        /**
         * The callbacks come in pairs, opened or shown followed by closing or disappearing, for
         * the fingerprint view and then the success view.
         */
        void onFingerprintViewOpened();

        void onFingerprintViewClosing();

        void onSuccessViewShown();

        void onSuccessViewDisappearing();
    }

}
