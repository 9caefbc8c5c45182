/*
 * Gathers the results of one login as they arrive. The user's input is fixed at construction,
 * while the SbTech platform response and the gateway response start as null and are set later. The
 * copy constructor copies the three references, so the copy and its source share the same input
 * and response objects.
 */
package velnedex.corp.sportsbook.core.login.base.data;

import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.data.sbtech.SbTechPlatformLoginResponse;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;

import javax.annotation.Nullable;

public class LoginResponsePartial {

    private final AuthorizationInputData mInputData;

    private SbTechPlatformLoginResponse mSbTechPlatformResponse;
    private GatewayLoginResponse        mGatewayLoginResponse;

    public LoginResponsePartial(AuthorizationInputData inputData) {
        mInputData = inputData;
    }

    public LoginResponsePartial(LoginResponsePartial src) {
        mInputData              = src.mInputData;
        mSbTechPlatformResponse = src.mSbTechPlatformResponse;
        mGatewayLoginResponse   = src.mGatewayLoginResponse;
    }

    public AuthorizationInputData getInputData() {
        return mInputData;
    }

    @Nullable
    public SbTechPlatformLoginResponse getSbTechPlatformLoginResponse() {
        return mSbTechPlatformResponse;
    }

    public void setSbTechPlatformResponse(SbTechPlatformLoginResponse response) {
        mSbTechPlatformResponse = response;
    }

    /**
     * Returns null until a non-null response has been passed to setSbTechPlatformResponse, and
     * after that returns that response's token field.
     */
    public String getSbTechPlatformJwtToken() {
        return mSbTechPlatformResponse == null ? null : mSbTechPlatformResponse.token;
    }

    public GatewayLoginResponse getGatewayLoginResponse() {
        return mGatewayLoginResponse;
    }

    public void setGatewayLoginResponse(GatewayLoginResponse response) {
        mGatewayLoginResponse = response;
    }
}
