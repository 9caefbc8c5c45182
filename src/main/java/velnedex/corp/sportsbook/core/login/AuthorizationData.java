/*
 * Holds one login session: the input data, gateway response and platform response copied from a
 * LoginResponsePartial when it is built, plus optional AdditionalData with the portal and casino
 * tokens. The additional data is attached later by updateAdditionalData from a LoginResponseFull.
 * Platform-backed getters return null, or -1 for the user id, when no platform response was given.
 * The same applies to additionalData until it is set.
 */
package velnedex.corp.sportsbook.core.login;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.SbTechPlatformLoginResponse;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AuthorizationData {
    private final GatewayLoginResponse gatewayData;
    private final SbTechPlatformLoginResponse sbTechPlatformData;
    @Nullable
    private AdditionalData additionalData;
    private final AuthorizationInputData authorizationInputData;

    protected AuthorizationData(LoginResponsePartial loginResponse) {
        authorizationInputData = loginResponse.getInputData();
        gatewayData = loginResponse.getGatewayLoginResponse();
        sbTechPlatformData = loginResponse.getSbTechPlatformLoginResponse();
    }

    /**
     * Replaces any earlier additional data, so after a session renewal the portal and casino
     * tokens come from the newest full response.
     */
    void updateAdditionalData(@Nonnull LoginResponseFull fullLoginData) {
        additionalData = new AdditionalData(fullLoginData);
    }

    public AuthorizationInputData getInputData() {
        return authorizationInputData;
    }

    public GatewayLoginResponse getGatewayData() {
        return gatewayData;
    }

    /**
     * -1 stands for a missing platform response, not a real user id.
     */
    public long getUserId() {
        return sbTechPlatformData == null ? -1 : sbTechPlatformData.userId;
    }

    @Nullable
    public String getStorablePassword() {
        return sbTechPlatformData == null ? null : sbTechPlatformData.storablePassword;
    }

    @Nullable
    public String getCasinoJwtToken() {
        return additionalData == null ? null : additionalData.casinoJwtToken;
    }

    @Nullable
    public String getSbTechPlatformToken() {
        return sbTechPlatformData == null ? null : sbTechPlatformData.token;
    }

    @Nullable
    public String getLithiumPlatformToken() {
        return gatewayData.getPlatformToken();
    }

    @Nullable
    public String getPortalToken() {
        return additionalData == null ? null : additionalData.portalJwtToken;
    }

    public boolean isKycFullyVerified() {
        KycDataResponse data = gatewayData.getKycData();
        return data != null && data.isKycFullyVerified;
    }
    /**
     * Expiry is judged from the platform token alone. A session without a platform token reports
     * false, meaning not expired.
     */
    public boolean isExpired(IClientContext client) {
        String token = getSbTechPlatformToken();
        return token != null &&
                AuthorizationUtils.isJWTTokenExpired(token, client.getClientUtils());
    }

    /**
     * Tokens obtained in the full-login stage. The portal token is the JWT of the full response's
     * user info.
     */
    public static class AdditionalData {
        public final String portalJwtToken;
        public final String casinoJwtToken;

        AdditionalData(LoginResponseFull loginResponse) {
            portalJwtToken = loginResponse.getUserInfo().getJwtToken();
            casinoJwtToken = loginResponse.getCasinoJwtToken();
        }
    }
}
