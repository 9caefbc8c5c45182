package velnedex.corp.sportsbook.core.login.base.data;

import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;

import javax.annotation.Nullable;

/**
 * A partial login completed by the additional login: adds the extended user info and the casino
 * token (null when its request failed) to the platform and gateway responses.
 */
public class LoginResponseFull extends LoginResponsePartial {

    private UserInfo mUserInfo;
    private String   mCasinoJwtToken;

    public LoginResponseFull(LoginResponsePartial src) {
        super(src);
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Nullable
    public String getCasinoJwtToken() {
        return mCasinoJwtToken;
    }

    public void setCasinoJwtToken(@Nullable String casinoJwtToken) {
        mCasinoJwtToken = casinoJwtToken;
    }
}
