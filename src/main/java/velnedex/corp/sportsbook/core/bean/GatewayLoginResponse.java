/*
 * Session state from a gateway login. Session id, settings, KYC data and user info are set at
 * construction; platform and betting tokens and the workflow are set later. A prolong response
 * replaces the session id and both tokens, while new user info replaces both the user info and the
 * KYC data taken from it.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.user.UserSettingsResponse;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GatewayLoginResponse {

    /**
     * isTACWorkflow compares against this case-sensitively.
     */
    private static final String WORKLOW_TAC = "TAC";
    private String sessionId;

    private String platformToken;

    private String bettingToken;

    private String workflow;

    private UserSettingsResponse settings;

    private KycDataResponse kycData;

    private GatewayUserInfo userInfo;

    /**
     * The tokens and workflow stay null until set or until a prolong update.
     */
    public GatewayLoginResponse(String sessionId, UserSettingsResponse settings, KycDataResponse kycData, GatewayUserInfo userInfo) {
        this.sessionId = sessionId;
        this.settings = settings;
        this.kycData = kycData;
        this.userInfo = userInfo;
    }

    /**
     * Overwrites all three values as parsed, including nulls for fields the prolong JSON lacked;
     * settings, KYC data and user info are untouched.
     */
    public void update(GatewayPlatformProlongResponse response) {
        this.sessionId = response.sessionId;
        this.platformToken = response.platformToken;
        this.bettingToken = response.bettingToken;
    }

    /**
     * KYC data is replaced from the new user info even when that value is null, which is why
     * getKycData is nullable.
     */
    public void update(@Nonnull GatewayUserInfo userInfo) {
        this.userInfo = userInfo;
        setKycData(userInfo.kycDataResponse);
    }

    public String getSessionId() {
        return sessionId;
    }

    public UserSettingsResponse getSettings() {
        return settings;
    }

    public void setKycData(KycDataResponse kycData) {
        this.kycData = kycData;
    }

    @Nullable
    public KycDataResponse getKycData() {
        return kycData;
    }

    public GatewayUserInfo getUserInfo() {
        return userInfo;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public String getBettingToken() {
        return bettingToken;
    }

    public void setBettingToken(String bettingToken) {
        this.bettingToken = bettingToken;
    }

    public void setWorkflow(String workflow) {
        this.workflow = workflow;
    }

    /**
     * Calling equals on the constant means a null workflow gives false instead of throwing.
     */
    public boolean isTACWorkflow() {
        return WORKLOW_TAC.equals(workflow);
    }

}
