/*
 * Callbacks for login and session events across several authorization paths. The interface extends
 * Authorization.Listener, so one tracker receives these hooks and the listener's login lifecycle
 * calls together. Every method defaults to an empty body, so implementers override only what they
 * track.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.RenewSessionMode;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import javax.annotation.Nonnull;

public interface AuthorizationEvents extends Authorization.Listener {

    default void onGWAuth(String pin, String accessPin, String userId) {

    }

    default void onLoginTwoStep(String code, String userName, String password) {

    }

    default void onCAPTCHA(String code, String userName, String password) {

    }

    /**
     * Methods inherited from Authorization.Listener are redeclared here with empty bodies, so
     * implementing classes need not define them.
     */
    @Override
    default void onSessionExpired() {

    }

    default void onPlatformLogin(String userName, String password, String issuer) {

    }

    default void onPlatformFinalize(String sessionToken, String issuer, String resultStatus) {

    }

    default void onSbTechPlatformLogin(String userName, String password, String issuer) {

    }

    default void onRenewToken(RenewSessionMode sessionMode, String sessionToken, String gwToken, String userId) {

    }

    @Override
    default void onLogout() {

    }

    default void onPortalUserInfo(String authToken, String userId, String userEmail) {

    }

    default void onStoredPasswordLogin(String sessionId, String authToken, String userId) {

    }

    default void onGetTokenBySiteID(String token, String userId, String error) {

    }

    @Override
    default void onStartLogin() {

    }

    /**
     * Partial and full login success pass non-null response data of different types, with the mode
     * telling which authorization mode finished.
     */
    @Override
    default void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial data) {

    }

    @Override
    default void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull data) {

    }

    @Override
    default void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType errorType, Exception exception) {

    }

    default void onPersonalDataUpdated(PersonalData data) {

    }

    default void onJwtTokenLogin(String sessionId, String authToken, String userId) {

    }

    default void onOneTimeTokenLogin(String sessionId, String authToken, String userId) {

    }

    default void onOneTimeTokenMissed() {

    }
}
