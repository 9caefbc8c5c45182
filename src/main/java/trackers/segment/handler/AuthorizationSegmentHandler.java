/*
 * Turns authorization and registration callbacks into Segment events ("Signed Up", "Signed In",
 * "Sign In Failed", "Signed Out", "renew_session") and identifies users. A login runs as a
 * sequence. onStartLogin opens it, and each step callback goes through setLoginProperties, which
 * stores the latency and keeps only the first step that reported both a code and a message.
 * onFinishLoginWithError or onFinishFullLoginWithSuccess then reads that state and closes the
 * login. mLoginInProgress keeps one login failure from being reported twice, and mIdentifyCalled
 * limits identify with personal data to once between logouts.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.RenewSessionMode;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;
import velnedex.corp.sportsbook.core.tracker.events.PortalEvents;

import javax.annotation.Nonnull;

import trackers.segment.ISegmentTracker;

public class AuthorizationSegmentHandler extends BaseSegmentHandler implements AuthorizationEvents, PortalEvents {

    /**
     * These placeholders are fed through setLoginProperties when no step reported a failure; "0"
     * parses to a latency of 0 and an error_code of 0.
     */
    private static final String LATENCY_UNKNOWN = "0";
    private static final String ERROR_MESSAGE_UNKNOWN = "Unknown Error";
    private static final String ERROR_CODE_UNKNOWN = "0";
    private static final String METHOD_UNKNOWN = "Unknown";

    private static final String RESPONSE_FAIL = "fail";
    private static final String RESPONSE_SUCCESS = "success";

    /**
     * Holds the step, message, latency and code of the first failing login step;
     * setLoginInProgress clears it at the start and end of a login.
     */
    @Nonnull
    private Properties mLoginFailProperties = new Properties();
    /**
     * The latency string from the most recent step callback, overwritten by every step even after
     * failure details have been captured.
     */
    private String mLatency;
    private boolean mLoginInProgress;
    /**
     * Becomes true after an identify with personal data and is reset on logout or session expiry.
     */
    private boolean mIdentifyCalled;

    public AuthorizationSegmentHandler(@Nonnull final ISegmentTracker segmentTracker, @Nonnull final IClientContext clientContext) {
        super(segmentTracker, clientContext);
    }

    @Override
    public void onRegistrationComplete(final long id) {
        // Identifies with the id only; the personal-data identify happens later in
        // onPersonalDataUpdated.
        identify(String.valueOf(id));
        final Properties properties = new Properties();
        // Sign-up latency is always reported as 0.
        properties.putValue("request_latency", 0);
        trackEvent("Signed Up", properties);
    }

    @Override
    public void onRegistrationStepChanged(final String step) {
        final Properties properties = new Properties();
        properties.putValue("action", "continue");
        properties.putValue("feature", "register");
        properties.putValue("gesture", "tap");
        properties.putValue("screen", "sign_up");
        properties.putValue("value", step);
        trackEvent("Tap Event", properties);
    }

    @Override
    public void onRegistrationFailed(final int errorCode, final String errorMessage) {
        final Properties properties = new Properties();
        properties.putValue("error_code", errorCode);
        properties.putValue("error_message", errorMessage);
        trackEvent("Sign Up Failed", properties);
    }

    @Override
    public void onStartLogin() {
        // Starting a login also clears any failure details and latency left over from a previous
        // attempt.
        setLoginInProgress(true);
    }

    @Override
    public void onFinishLoginWithError(final Authorization.Mode mode,
                                       final AuthorizationInputData authorizationInputData,
                                       final AuthorizationErrors.ErrorType errorType,
                                       final Exception error) {
        /* Not tracked when no login is in progress, e.g. when it was already tracked for this login. */
        if (!mLoginInProgress) {
            // Logged rather than tracked, so a finish-with-error that arrives after the login was
            // closed reaches no analytics event.
            logEvent("REDUNDANT (not tracked)", mLoginFailProperties);
            return;
        }

        //If no failure was reported by any step
        if (mLoginFailProperties.isEmpty()) {
            final Properties properties = new Properties();
            // The placeholder message and code are non-empty and the properties are empty here, so
            // setLoginProperties stores them with request_latency 0 and error_code 0.
            setLoginProperties("unknown", LATENCY_UNKNOWN, ERROR_MESSAGE_UNKNOWN, ERROR_CODE_UNKNOWN);
            properties.putAll(mLoginFailProperties);
            properties.putValue("method", METHOD_UNKNOWN);
            trackEvent("Sign In Failed", properties);
            setLoginInProgress(false);
            // The login state is cleared before the tracker reset; the success path does not reset
            // the tracker.
            reset();
            return;
        }

        //skip tracking Sign in failed if there was restrictedLegalText error
        final String userMessage = mLoginFailProperties.getString("error_message") == null ? "" : mLoginFailProperties.getString("error_message");
        // Returns before cleanup, so the login stays in progress and the stored failure details
        // remain.
        if (userMessage.contains("restrictedLegalText")) {
            return;
        }

        //If login has not been completed successfully after OTT
        final Properties properties = new Properties();
        properties.putAll(mLoginFailProperties);
        // A failure at the OTT step is reported as method "register" whatever the mode; for
        // example, step "platformOTTLogin" with mode AUTOLOGIN gives "register".
        String method = "platformOTTLogin".equals(mLoginFailProperties.getString("step")) ? "register" : getMethod(mode);
        properties.putValue("method", method);
        trackEvent("Sign In Failed", properties);

        // cleanup
        setLoginInProgress(false);
        reset();
    }

    @Override
    public void onFinishFullLoginWithSuccess(final Authorization.Mode mode, @Nonnull final LoginResponseFull response) {
        final Properties properties = new Properties();
        properties.putValue("method", getMethod(mode));
        // Reads the latency left by the last step before setLoginInProgress(false) clears it.
        properties.putValue("request_latency", getLatency());
        trackEvent("Signed In", properties);
        setLoginInProgress(false);
    }

    @Override
    public void onSbTechPlatformLogin(final String error, final String message, final String code) {
        // This callback and onPlatformLogin both record the step as "platformManualLogin". Each
        // step callback passes its first argument into the latency parameter.
        setLoginProperties("platformManualLogin", error, message, code);
    }

    @Override
    public void onStoredPasswordLogin(final String error, final String message, final String code) {
        setLoginProperties("platformAutoLogin", error, message, code);
    }

    @Override
    public void onGWAuth(final String error, final String message, final String code) {
        setLoginProperties("GWLogin", error, message, code);
    }

    @Override
    public void onCAPTCHA(final String error, final String message, final String code) {
        setLoginProperties("captcha", error, message, code);
    }

    @Override
    public void onOneTimeTokenLogin(final String error, final String message, final String code) {
        setLoginProperties("platformOTTLogin", error, message, code);
    }

    @Override
    public void onOneTimeTokenMissed() {
        // Tracked at once with fixed values; it neither reads nor changes the login state.
        final Properties properties = new Properties();
        properties.putValue("error_code", -1001);
        properties.putValue("error_message", "The operation couldn\u2019t be completed");
        // REGISTRATION maps to "register".
        properties.putValue("method", getMethod(Authorization.Mode.REGISTRATION));
        properties.putValue("request_latency", 0);
        properties.putValue("step", "platformOTTLogin");
        trackEvent("Sign In Failed", properties);
    }

    @Override
    public void onLoginTwoStep(final String error, final String message, final String code) {
        setLoginProperties("platformTwoStepLogin", error, message, code);
    }

    @Override
    public void onJwtTokenLogin(final String error, final String message, final String code) {
        setLoginProperties("portalLogin", error, message, code);
    }

    @Override
    public void onGetTokenBySiteID(final String error, final String message, final String code) {
        setLoginProperties("guestToken", error, message, code);
    }

    @Override
    public void onPlatformLogin(final String error, final String message, final String code) {
        setLoginProperties("platformManualLogin", error, message, code);
    }


    @Override
    public void onPlatformFinalize(final String error, final String message, final String code) {
        setLoginProperties("platformFinalize", error, message, code);
    }

    @Override
    public void onPortalUserInfo(final String error, final String message, final String code) {
        setLoginProperties("portalUserInfo", error, message, code);
    }

    @Override
    public void onLogout() {
        onLogoutInternal();
    }

    @Override
    public void onSessionExpired() {
        onLogoutInternal();
    }

    private void onLogoutInternal() {
        trackEvent("Signed Out", null);
        // Resets the tracker's identity, and clearing the flag lets the next personal-data update
        // identify the new user.
        reset();
        // allow to identify users.
        mIdentifyCalled = false;
    }

    @Override
    public void onPersonalDataUpdated(final PersonalData personalData) {
        //identify user
        if (!mIdentifyCalled && clientContext.getAuthorization().isAuthorizedFully()) {
            final UserInfo userInfo = clientContext.getUserDataManager().getUserInfo();
            final AuthorizationData authorizationData = clientContext.getAuthorization().getAuthorizationData();
            if (userInfo != null && authorizationData != null) {
                identify(String.valueOf(authorizationData.getUserId()),
                        userInfo.getFirstName(),
                        userInfo.getLastName(),
                        userInfo.getEmail(),
                        personalData);

                // mark user identified.
                mIdentifyCalled = true;
            }
        }
    }

    @Override
    public void onRenewToken(final RenewSessionMode mode, final String error, final String message, final String code) {
        final Properties properties = new Properties();
        boolean success = false;
        // Success requires both message and code to be empty; the error argument is not consulted.
        // For example, code "" with message "timeout" is a failure.
        if (Strings.isNullOrEmpty(message) && Strings.isNullOrEmpty(code)) {
            success = true;
        }

        properties.putValue("mode", getModeString(mode));
        properties.putValue("status", success ? RESPONSE_SUCCESS : RESPONSE_FAIL);
        if (!success) {
            // formatErrorCode maps a null or non-numeric code to -1.
            properties.putValue("error_code", formatErrorCode(code));
            properties.putValue("error_message", message);
        }
        trackEvent("renew_session", properties);
    }

    /**
     * Enum values without a case fall through to an empty string.
     */
    private String getModeString(final RenewSessionMode mode) {
        switch (mode) {
            case PERIODIC:
                return "periodic";
            case ON_DEMAND:
                return "ondemand";
            case START_APP:
                return "startapp";
        }
        return "";
    }

    private void setLoginProperties(final String step,
                                    final String latency,
                                    final String message,
                                    final String code) {
        mLatency = latency;
        // A step counts as failed only when both code and message are non-empty. For example, code
        // "401" with message "" records nothing, although the latency is still updated.
        final boolean isEmptyMessage = Strings.isNullOrEmpty(code) || Strings.isNullOrEmpty(message);
        // Only the first failing step is kept; later failures in the same login are ignored until
        // the properties are cleared.
        if (mLoginFailProperties.isEmpty() && !isEmptyMessage) {
            mLoginFailProperties.putValue("step", step);
            mLoginFailProperties.putValue("error_message", message);
            // getLatency parses the mLatency value assigned just above.
            mLoginFailProperties.putValue("request_latency", getLatency());
            mLoginFailProperties.putValue("error_code", formatErrorCode(code));
        }
    }

    private void setLoginInProgress(boolean isLoginInProgress) {
        mLoginInProgress = isLoginInProgress;
        // Starting and ending a login both clear the failure details and latency, so no state
        // carries over between attempts.
        mLoginFailProperties.clear();
        mLatency = null;
    }

    private int formatErrorCode(final String code) {
        try {
            return Integer.parseInt(code);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Every mode not listed, including manual login, maps to "manual".
     */
    private String getMethod(final Authorization.Mode mode) {
        switch (mode) {
            case REGISTRATION:
                return "register";
            case FINGERPRINT:
                return "touchid";
            case AUTOLOGIN:
                return "auto";
            default:
                return "manual";
        }
    }

    private int getLatency() {
        // A null latency, meaning no step has reported yet, gives 0.
        return mLatency == null ? 0 : Integer.parseInt(mLatency);
    }
}
