/*
 * Logs a player in through the SBTech platform and the gateway, renews the session and logs out.
 * Every platform login first needs a guest JWT token, which is fetched lazily, cached in a field
 * and mirrored to local storage. A login runs in two stages: a partial login (player,
 * stored-password or one-time-token login, then gateway login) stores its platform response in
 * mSbTechPlatformLoginResponse; then performAdditionalLogin or loginAcceptTAC turns it into a
 * LoginResponseFull with extended user info and a casino token. Most requests are wrapped in
 * TrackedRequestAction so a TrackDispatcher callback records them.
 */
package velnedex.corp.sportsbook.core.login;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.SbTechPlatformLoginResponse;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.Tuple;
import velnedex.corp.sportsbook.core.web.RegistrationResultData;

import javax.annotation.Nonnull;

public class AuthorizationApiDelegate {
    protected final IClientContext mClient;
    /**
     * Guest token used by the login, captcha and one-time-token calls; null means a new one must
     * be fetched before use.
     */
    private String mGuestJWTToken;
    /**
     * Platform response of the latest login or renewal; loginAcceptTAC reads it, so a partial
     * login must have run first.
     */
    private SbTechPlatformLoginResponse mSbTechPlatformLoginResponse;

    public AuthorizationApiDelegate(IClientContext client) {
        mClient = client;
    }

    void onUiCreated() {
        checkGuestTokenOnStart();
    }

    /**
     * When auto-login is enabled, nothing is fetched here; each login path still calls
     * checkGuestJWTToken before it needs the token.
     */
    protected void checkGuestTokenOnStart() {
        mGuestJWTToken = mClient.getLocalStorage().readLoginGuestToken();
        if (mGuestJWTToken == null ||
                AuthorizationUtils.isJWTTokenExpired(mGuestJWTToken, mClient.getClientUtils())) {
            mGuestJWTToken = null;
            if (!mClient.getAutoLogin().isEnabled()) {
                renewGuestJWTTokenAsync();
            }
        }
    }

    protected AuthorizationData instantiateAuthorizationData(LoginResponsePartial loginResponse) {
        return new AuthorizationData(loginResponse);
    }

    /**
     * The remember flag sent to playerLogin is true when either auto-login or fingerprint is
     * checked. handleLoginApiException throws on every path, so the catch never reaches
     * internalPartialLogin with the null initial value.
     */
    protected LoginResponsePartial login(AuthorizationInputData inputData) throws Exception {
        checkGuestJWTToken();
        SbTechPlatformLoginResponse loginApiResponse = null;
        try {
            loginApiResponse = performPlayerLoginRequestAction(new AuthorizationUtils.TrackedRequestAction<SbTechPlatformLoginResponse>(
                    () -> mClient.getSBTech().playerLogin(
                            mGuestJWTToken,
                            inputData.getUsername(), inputData.getPassword(),
                            inputData.isAutoLoginChecked() || inputData.isFingerprintChecked()
                            , inputData.getCaptcha()),
                    TrackDispatcher.IMPL::onSbTechPlatformLogin));
        } catch (RequestException e) {
            handleLoginApiException(e);
        }
        return internalPartialLogin(inputData, loginApiResponse);
    }

    /**
     * Same flow as login, but authenticates with the username and the storable password returned
     * by an earlier login.
     */
    protected LoginResponsePartial loginWithStorablePassword(Authorization.Mode mode, AuthorizationInputData inputData) throws Exception  {
        checkGuestJWTToken();
        SbTechPlatformLoginResponse loginApiResponse = null;
        try {
            loginApiResponse = performPlayerLoginRequestAction(new AuthorizationUtils.TrackedRequestAction<>(
                    () -> mClient.getSBTech().tokenLogin(mGuestJWTToken, inputData.getUsername(), inputData.getStorablePassword()),
                    TrackDispatcher.IMPL::onStoredPasswordLogin));
        } catch (RequestException e) {
            handleLoginApiException(e);
        }
        return internalPartialLogin(inputData, loginApiResponse);
    }

    /**
     * Turns a failed login response body into a typed error and always throws. With no body, or a
     * body that parses to a missing node, the original exception is rethrown. For a captcha error
     * code, a captcha image is fetched, the time is stored, and the image data travels inside a
     * CaptchaException. For example, a body with code and message and no underlying exception
     * becomes RequestException(response, ResponseError(code, message)).
     */
    private void handleLoginApiException(RequestException e) throws Exception {
        JsonNode mapNode = e.response.body == null ? null : new ObjectMapper().readTree(e.response.body);
        if (mapNode == null || mapNode.isMissingNode()) {
            throw e;
        }
        final int code = mapNode.get("code").asInt();
        final String message = mapNode.get("message").asText();
        final String explanationCode = mapNode.has("explanationCode") ?  mapNode.get("explanationCode").asText() : null;
        if (AuthorizationErrors.isCaptchaException(code)) {
            String data = new AuthorizationUtils.TrackedRequestAction<String>(
                    () -> mClient.getSBTech().getCaptchaImage(mGuestJWTToken),
                    TrackDispatcher.IMPL::onCAPTCHA).perform();
            mClient.getLocalStorage().writeCaptchaTimestamp(System.currentTimeMillis());
            throw new RequestException(e.response, new AuthorizationErrors.CaptchaException(message, code,
                    explanationCode, data));
        } else {
            // A transport-level cause is kept as it is rather than replaced by the parsed response
            // error.
            if (e.exception == null) {
                throw new RequestException(e.response, new ResponseError(code, message));
            } else {
                throw e;
            }
        }
    }

    /**
     * Completes a login that was held back at the terms-and-conditions step. The two-step request
     * is sent with tfToken, then the stored platform response from the preceding partial login is
     * exchanged for user info. The gateway data is taken from loginData because
     * internalPartialLogin never finished the gateway login for this case.
     */
    protected LoginResponseFull loginAcceptTAC(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationData loginData, String tfToken) throws Exception {
        new AuthorizationUtils.TrackedRequestAction<>(
                () -> mClient.getSBTech().twoStepLogin(tfToken),
                TrackDispatcher.IMPL::onLoginTwoStep).perform();

        if (mSbTechPlatformLoginResponse == null || loginData == null) {
            throw new IllegalStateException("Authorization data is null during loginTwoStep");
        }

        UserInfo userInfo = new AuthorizationUtils.TrackedRequestAction<UserInfo>(
                () -> mClient.getSBTech().jwtTokenLogin(mSbTechPlatformLoginResponse.token),
                        TrackDispatcher.IMPL::onJwtTokenLogin)
                .perform();
        LoginResponsePartial loginResponse = new LoginResponsePartial(inputData);
        loginResponse.setSbTechPlatformResponse(mSbTechPlatformLoginResponse);
        loginResponse.setGatewayLoginResponse(loginData.getGatewayData());
        return internalAdditionalLogin(mode, loginResponse, userInfo);
    }

    /**
     * Logs in a freshly registered player with the one-time token and player id from registration,
     * then runs the same gateway stage with empty input data.
     */
    protected LoginResponsePartial registrationLogin(RegistrationResultData data) throws Exception {
        checkGuestJWTToken();
        mSbTechPlatformLoginResponse = new AuthorizationUtils.TrackedRequestAction<SbTechPlatformLoginResponse>(
                () -> mClient.getSBTech().oneTimeTokenLogin(mGuestJWTToken, data.token, data.playerId),
                TrackDispatcher.IMPL::onOneTimeTokenLogin).perform();
        return internalPartialLogin(new AuthorizationInputData(), mSbTechPlatformLoginResponse);
    }

    /**
     * Retries once when the guest token is rejected. On a 401 whose body message is
     * "INVALID_TOKEN", the token is dropped and refetched, and the same action runs again. That
     * works because the lambdas read mGuestJWTToken at call time, so the retry picks up the new
     * token. A second failure, or any other error, propagates to the caller.
     */
    private SbTechPlatformLoginResponse performPlayerLoginRequestAction(AuthorizationUtils.TrackedRequestAction<SbTechPlatformLoginResponse> apiCall) throws Exception {
        SbTechPlatformLoginResponse result;
        try {
            result = apiCall.perform();
        } catch (RequestException re) {
            JsonNode node = re.response.body == null ? null : new ObjectMapper().readTree(re.response.body);
            if (re.response.status == 401 &&
                    node != null && "INVALID_TOKEN".equals(node.path("message").asText())) {
                clearGuestToken();
                checkGuestJWTToken();
                result = apiCall.perform();
            } else {
                throw re;
            }
        }
        return result;
    }

    /**
     * Checks self-exclusion and cool-off with the platform token, then logs in to the gateway
     * using the platform user id as a string.
     */
    private LoginResponsePartial internalPartialLogin(final AuthorizationInputData inputData, SbTechPlatformLoginResponse loginApiResponse)
            throws RequestException {
        try {
            mSbTechPlatformLoginResponse = loginApiResponse;

            AuthorizationErrors.checkSelfExclusionAndCoolOff(mClient, mSbTechPlatformLoginResponse.token);
            GatewayLoginResponse gatewayLoginResponse = new AuthorizationUtils.TrackedRequestAction<GatewayLoginResponse>
                    (() -> mClient.getGateway().login(String.valueOf(mSbTechPlatformLoginResponse.userId), mSbTechPlatformLoginResponse.token, null),
                            TrackDispatcher.IMPL::onGWAuth).perform();

            LoginResponsePartial loginResponse = new LoginResponsePartial(inputData);
            loginResponse.setSbTechPlatformResponse(mSbTechPlatformLoginResponse);
            loginResponse.setGatewayLoginResponse(gatewayLoginResponse);
            return loginResponse;
        } catch (RequestException ex) {
            Tuple.AB error = AuthorizationErrors.generateAuthorizationError(ex);
            switch ((AuthorizationErrors.ErrorType) error.a) {
                case TAC_INTERCEPTOR:
                    break;
                default:
                    LoginResponsePartial loginResponse = new LoginResponsePartial(inputData);
                    loginResponse.setSbTechPlatformResponse(mSbTechPlatformLoginResponse);
                    // This AuthorizationData has no gateway data and no additional data, so of the
                    // three logout calls only the platform logout can be sent.
                    performLogoutRequests(instantiateAuthorizationData(loginResponse));
                    mClient.getCookieManager().clearCookies();
            }
            throw ex;
        }
    }

    /**
     * Exchanges the platform JWT for user info and then finishes the login.
     */
    protected LoginResponseFull performAdditionalLogin(Authorization.Mode mode, LoginResponsePartial loginResponse) throws Exception {
        final UserInfo userInfo = new AuthorizationUtils.TrackedRequestAction<UserInfo>(
                () -> mClient.getSBTech().jwtTokenLogin(loginResponse.getSbTechPlatformJwtToken()),
                TrackDispatcher.IMPL::onJwtTokenLogin)
                .perform();
        return internalAdditionalLogin(mode, loginResponse,userInfo);
    }

    /**
     * Fetches extended user info with the JWT from the first user info, merges it into the
     * gateway's user info, and attaches a casino token.
     */
    private LoginResponseFull internalAdditionalLogin(Authorization.Mode mode, LoginResponsePartial loginResponse, UserInfo userInfo) throws RequestException {
        final UserInfo userInfoExtended = mClient.getSBTech().getUserInfo(userInfo.getJwtToken(), null);
        loginResponse.getGatewayLoginResponse().getUserInfo().mergeToUserInfo(userInfoExtended);

        String casinoJWTToken = null;
        // The casino token is optional; any request failure leaves it null and the login still
        // succeeds.
        try {
            casinoJWTToken = mClient.getSBTech().getCasinoJwtToken(loginResponse.getSbTechPlatformJwtToken(),userInfoExtended.getJwtToken());
        } catch (RequestException ignored) {
        }

        LoginResponseFull result = new LoginResponseFull(loginResponse);
        result.setUserInfo(userInfoExtended);
        result.setCasinoJwtToken(casinoJWTToken);
        return result;
    }

    /**
     * Clears the token in memory and in storage before scheduling the fetch. If the fetch fails,
     * it is only printed, and the next checkGuestJWTToken call tries again because the token is
     * still null.
     */
    protected void renewGuestJWTTokenAsync() {
        clearGuestToken();
        mClient.getPeriodicTasks().execute(() -> {
            try {
                checkGuestJWTToken();
            } catch (RequestException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches a guest token only when none is cached or the cached one has expired, and persists
     * the result.
     */
    private void checkGuestJWTToken() throws RequestException {
        if (mGuestJWTToken == null ||
                AuthorizationUtils.isJWTTokenExpired(mGuestJWTToken, mClient.getClientUtils())) {
            mGuestJWTToken = new AuthorizationUtils.TrackedRequestAction<String>(
                    () -> mClient.getSBTech().guestLogin(),
                    TrackDispatcher.IMPL::onGetTokenBySiteID)
                    .perform();
            mClient.getLocalStorage().writeLoginGuestToken(mGuestJWTToken);
        }
    }

    private void clearGuestToken() {
        mGuestJWTToken = null;
        mClient.getLocalStorage().writeLoginGuestToken(null);
    }

    /**
     * Renews the platform token and replaces the stored platform response. It then refreshes user
     * info and writes its JWT into the "platformJWT" SBTech cookie, prolongs the gateway session
     * with the new token, and fetches a casino token. The gateway data and input data are carried
     * over from loginData.
     */
    protected LoginResponseFull performProlongSession(RenewSessionMode renewSessionMode, AuthorizationData loginData) throws Exception {
        mSbTechPlatformLoginResponse = new AuthorizationUtils.TrackedRequestAction<SbTechPlatformLoginResponse>(
                () -> mClient.getSBTech().renewLoginToken(loginData.getSbTechPlatformToken()),
                (url, request, response) -> TrackDispatcher.IMPL.onRenewToken(renewSessionMode, url, request, response))
                .perform();

        UserInfo userInfo = new AuthorizationUtils.TrackedRequestAction<UserInfo>(
                () -> mClient.getSBTech().jwtTokenLogin(mSbTechPlatformLoginResponse.token),
                TrackDispatcher.IMPL::onJwtTokenLogin)
                .perform();

        UserInfo userInfoExtended = mClient.getSBTech().getUserInfo(userInfo.getJwtToken(), null);
        AuthorizationUtils.setSBTechCookie(mClient, "platformJWT", userInfoExtended.getJwtToken());

        GatewayData prolongResult = mClient.getGateway().prolongSession(mSbTechPlatformLoginResponse.token, null);
        // A nonzero gateway result code aborts the renewal after the platform token has already
        // been replaced.
        if (prolongResult.resultCode != 0) {
            throw new ResponseError(prolongResult.resultCode, prolongResult.resultMessage);
        }

        String casinoToken = null;
        try {
            casinoToken = mClient.getSBTech().getCasinoJwtToken(mSbTechPlatformLoginResponse.token, userInfoExtended.getJwtToken());
        } catch (RequestException ignored) {

        }

        LoginResponsePartial loginResponse = new LoginResponsePartial(loginData.getInputData());
        loginResponse.setSbTechPlatformResponse(mSbTechPlatformLoginResponse);
        loginResponse.setGatewayLoginResponse(loginData.getGatewayData());

        LoginResponseFull newLoginData = new LoginResponseFull(loginResponse);
        newLoginData.setUserInfo(userInfoExtended);
        // If the casino token fetch failed, the token from the previous session is kept instead of
        // being dropped.
        newLoginData.setCasinoJwtToken(casinoToken == null ? loginData.getCasinoJwtToken() : casinoToken);
        return newLoginData;
    }

    /**
     * Makes sure a guest token exists, because the captcha endpoint needs one.
     */
    String requestCaptchaImage() throws RequestException {
        checkGuestJWTToken();
        return new AuthorizationUtils.TrackedRequestAction<String>(
                () -> mClient.getSBTech().getCaptchaImage(mGuestJWTToken),
                TrackDispatcher.IMPL::onCAPTCHA)
                .perform();
    }

    /**
     * The portal token comes from AuthorizationData's additional data, which is null until a full
     * login has been recorded.
     */
    protected UserInfo requestUserInfo(AuthorizationData data) throws RequestException {
        return mClient.getSBTech().getUserInfo(data.getPortalToken(), null);
    }

    /**
     * Fetches the full user info only to return its balance.
     */
    protected Balance requestBalance(AuthorizationData data) throws RequestException {
        return mClient.getSBTech().getUserInfo(data.getPortalToken(), null).getBalance();
    }

    /**
     * Caches a non-null KYC result into the session's gateway data, so isKycFullyVerified reflects
     * it.
     */
    protected KycDataResponse requestKycStatus(AuthorizationData data) throws RequestException {
        KycDataResponse kycDataResponse = mClient.getGateway().getKYCStatus(null);
        if (kycDataResponse != null) {
            data.getGatewayData().setKycData(kycDataResponse);
        }
        return kycDataResponse;
    }

    /**
     * Ends the gateway, portal and platform sessions in that order, skipping any whose token is
     * absent. Each failure is ignored so that the remaining logouts still run.
     */
    protected void performLogoutRequests(@Nonnull AuthorizationData loginData) {
        final String gatewayToken = loginData.getGatewayData() == null ? null : loginData.getGatewayData().getSessionId();
        final String portalToken = loginData.getPortalToken();
        final String sbtechToken = loginData.getSbTechPlatformToken();

        if (gatewayToken != null) {
            try {
                mClient.getGateway().logout(gatewayToken, null);
            } catch (RequestException ignored) {
            }
        }

        if (portalToken != null) {
            try {
                mClient.getSBTech().portalApiLogout(portalToken, null);
            } catch (RequestException ignored) {
            }
        }

        if (sbtechToken != null) {
            try {
                mClient.getSBTech().loginApiLogout(sbtechToken);
            } catch (RequestException ignored) {
            }
        }
    }
}
