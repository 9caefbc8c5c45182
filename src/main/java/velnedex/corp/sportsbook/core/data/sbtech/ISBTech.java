/*
 * Contract for a client of a remote betting platform. String constants supply endpoint paths,
 * request parameter names, JSON response keys and HTTP header names. The methods cover several
 * login variants, token renewal, two logouts, user and bonus-offer data, captcha, reality-check
 * intervals and casino launch. The bonus-offer methods return background tasks to be run later,
 * while the other methods return their result directly and report failure with RequestException.
 * getBonusOfferData takes a BonusOfferInfo, the type that getBonusOfferInfo yields, so callers
 * fetch the info first.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferData;
import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferInfo;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import javax.annotation.Nullable;

public interface ISBTech {
	/**
	 * Endpoint paths. Most have no leading slash; the reality-check and KYC paths at the end of
	 * this group start with one.
	 */
	String URL_GET_USER_INFO = "methods/userinfo.ashx/getUserInfo";
	String URL_GET_BONUS_OFFERS = "methods/userinfo.ashx/GetBonusOffers";

	String URL_AJAX_API_LOGOUT = "pagemethods.aspx/Logout";
	String URL_PLAYER_LOGIN = "auth/platform/v2/login";
	String URL_TWO_STEP_LOGIN = "pagemethods.aspx/LoginTwoStep";
	String URL_TOKEN_LOGIN = "auth/platform/v2/token-login";
	String URL_ONE_TIME_TOKEN_LOGIN = "auth/platform/v2/onetimetoken-login";
	String URL_RENEW_TOKEN = "auth/platform/v2/renew-token";
	String URL_GUEST_LOGIN = "auth/platform/v2/getTokenBySiteId/";
	String URL_LOGIN_API_LOGOUT = "auth/platform/v2/logout";
	String URL_JWT_TOKEN_LOGIN = "methods/asyncwebmethods.ashx/JwtTokenLogin";
	String URL_JWT_TOKEN_RENEW = "pagemethods.aspx/RenewJWTToken";
	String URL_GET_BONUS_OFFER_POP_UP = "pagemethods.aspx/GetBonusOfferPopUpConfiguration";
	String URL_UPDATE_BONUS_OFFER_STATUS = "pagemethods.aspx/UpdateBonusOfferStatus";
	String URL_AUTH_CAPTCHA = "auth/platform/captcha/v2/captcha/image";
	String URL_GET_RCP_INTERVAL = "/pagemethods.aspx/GetCustomerRealityCheckInterval";
	String URL_REFRESH_RCP_INTERVAL = "/pagemethods.aspx/RefreshCustomerRealityCheckInterval";
	String URL_GET_KYC_STATUS = "/pagemethods.aspx/GetKYCStatus";

	/**
	 * Request parameter names (PARAM_) and response JSON keys (RESPONSE_) are exact strings, so
	 * spellings such as milisecondsLeft must stay as written.
	 */
	String PARAM_TWO_STEP_TOKEN = "twoStepToken";
	String PARAM_TOKEN = "token";
	String PARAM_ID = "id";
	String PARAM_NAME = "name";
	String PARAM_CHANNEL = "channel";
	String PARAM_ONE_TIME_TOKEN = "oneTimeToken";
	String PARAM_USERNAME = "userName";
	String PARAM_PASSWORD = "password";
	String PARAM_CAPTCHA = "captchaValue";
	String PARAM_REMEMBER_ME = "rememberMe";
	String PARAM_BONUS_OFFER_ID = "bonusOfferId";
	String PARAM_BONUS_OFFER_STATUS = "status";
	String PARAM_PLATFORM = "platform";
	String RESPONSE_JWT_TOKEN = "jwtToken";
	String RESPONSE_GUEST_LOGIN_TOKEN = "ApiAccessToken";
	String RESPONSE_PLAYER_LOGIN_TOKEN = "token";
	String RESPONSE_CAPTCHA_IMAGE = "captchaImage";
	String RESPONSE_RCP_INTERVAL = "interval";
	String RESPONSE_RCP_MS_LEFT = "milisecondsLeft";

	/**
	 * Parameter names, response keys and paths for launching casino games and opening the casino
	 * lobby.
	 */
	String PARAM_LANGUAGE = "language";
	String PARAM_GAME_SHIFT = "gameshift";
	String PARAM_WALLET_TYPE = "walletType";
	String PARAM_LOBBY_URL = "lobbyUrl";
	String PARAM_DEMO_MODE = "demo";
	String RESPONSE_SESSION_KEY = "sessionKey";
	String RESPONSE_PARAMS = "params";
	String RESPONSE_LAUNCH_URL = "launchUrl";
	String URL_CASINO_API_LAUNCH_PARAMS = "casinoapi/v2/game/launchParams";
	String URL_CASINO_API_LOBBY = "dl/home";

	String PARAM_BRAND_ID = "brandId";
	String PARAM_USER_ID = "userId";
	String PARAM_AGENT = "agent";
	String PARAM_GAME_ID = "gameId";
	String PARAM_IS_DEMO = "isDemo";

	String RESPONSE_PLAYER_ID = "playerId";

	String PARAM_COUPON_CODE = "couponCode";

	String ONE_TIME_API_LOGIN_TOKEN = "OneTimeApiLoginToken";
	String RESPONSE_MESSAGE = "message";
	String RESPONSE_CODE = "code";
	String RESPONSE_EXPLANATION_CODE = "explanationCode";
	/**
	 * Header names. HEADER_BEARER is the scheme word in an Authorization value of the form "Bearer
	 * <token>".
	 */
	String HEADER_MOBILE_DATA = "SBTech-Mobile-Data";

	String HEADER_OS = "os";
	String HEADER_DEVICE_TYPE = "deviceType";
	String HEADER_PLATFORM = "platform";
	String HEADER_REQUEST_TARGET = "RequestTarget";
	String HEADER_AJAX_SERVICE = "AJAXService";
	String HEADER_APP_VERSION = "appVersion";
	String HEADER_X_JWTOKEN = "x-jwtoken";
	String HEADER_AUTHORIZATION = "Authorization";

	String HEADER_BEARER = "Bearer";

	String PLATFORM_JWT = "platformJWT";

	String STOKEN = "stoken";
	String RESPONSE_SELF_EXCLUSION_PERIOD = "SelfExclusionPeriod";
	String RESPONSE_SELF_EXCLUSION_DATE = "SelfExclusionDate";
	String RESPONSE_URL = "Url";
	String RESPONSE_IS_FROZEN = "IsFrozen";
	String RESPONSE_IS_TIMEOUTED = "IsTimeouted";

	String RESPONSE_LAUNCHER_URL = "launcherUrl";
	String RESPONSE_GAME_CONFIG = "gameConfig";
	String RESPONSE_STORABLE_PASSWORD = "storablePassword";

	/**
	 * The token may be null.
	 */
	AbstractBackgroundTask<BonusOfferInfo> getBonusOfferInfo(@Nullable String token);

	AbstractBackgroundTask<Boolean> updateBonusOfferStatus(final String bonusOfferId, final String status, @Nullable final String token);

	/**
	 * Takes the BonusOfferInfo obtained from getBonusOfferInfo, and the token may be null.
	 */
	AbstractBackgroundTask<BonusOfferData> getBonusOfferData(final BonusOfferInfo bonusOfferInfo, @Nullable final String token);

	/**
	 * twoStepToken is nullable, so a single-step login passes null.
	 */
	SbTechPlatformLoginResponse playerLogin(String userName, String password, String captchaValue, boolean rememberMe, @Nullable String twoStepToken) throws RequestException;

	/**
	 * Reports the outcome only as a boolean, unlike the other logins, which return a response
	 * object.
	 */
	boolean twoStepLogin(String stoken) throws RequestException;

	SbTechPlatformLoginResponse tokenLogin(String token, String playerId, String playerName) throws RequestException;

	SbTechPlatformLoginResponse oneTimeTokenLogin(String token, String channel, long userId) throws RequestException;

	/**
	 * Returns a UserInfo directly rather than a platform login response.
	 */
	UserInfo jwtTokenLogin(String jwtToken) throws RequestException;

	SbTechPlatformLoginResponse renewLoginToken(String playerId) throws RequestException;

	/**
	 * Both the token and the masquerade id may be null.
	 */
	UserInfo getUserInfo(@Nullable String token, @Nullable String masqueradeId) throws RequestException;

	String guestLogin() throws RequestException;

	/**
	 * Logout through the login API takes a session key. portalApiLogout below instead takes an
	 * optional token and masquerade id.
	 */
	void loginApiLogout(final String sessionKey) throws RequestException;

	void portalApiLogout(@Nullable final String token, @Nullable final String masqueradeId) throws RequestException;

	String getCaptchaImage(String configuration) throws RequestException;

	/**
	 * Reality-check calls are keyed by masquerade id. One reads the interval and the other
	 * refreshes it without returning a value.
	 */
	RcpInfo getRealityCheckInterval(String masqueradeId) throws RequestException;

	void refreshRealityCheckInterval(String masqueradeId) throws RequestException;

	/**
	 * Casino calls: a JWT is obtained from a token and channel, a launch URL from a game name and
	 * platform, and a session from a JWT plus brand and system.
	 */
	String getCasinoJwtToken(String token, String channel) throws RequestException;

	String getCasinoGameLaunchUrl(String gameName, String platform) throws RequestException;

	CasinoSession getCasinoSession(String jwtToken, String brand, String system) throws RequestException;

}
