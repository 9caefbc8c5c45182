/*
 * Wraps two backends behind ISBTech. The first is a platform auth API under mApiBaseUrl, which
 * takes JSON bodies and a bearer session token. The second is a portal under mPortalBaseUrl, which
 * takes form posts, an x-jwtoken header and an optional stoken query parameter. A session token
 * from guestLogin is sent as the bearer for playerLogin, tokenLogin and oneTimeTokenLogin, and
 * these share handlePlayerLoginResponse, which reads the new token and decodes the player id from
 * it. Bonus-offer calls return background tasks that do no network work until run. Casino calls
 * dig the session or launch URL out of query parameters of URLs that the backends return.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferData;
import velnedex.corp.sportsbook.core.data.user.bonus_offers.BonusOfferInfo;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.AuthorizationUtils;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.HttpClientFormData;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.UrlUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * Stateless apart from the four final fields, so each call builds its own headers, ObjectMapper
 * and request body.
 */
public class SBTechImpl implements ISBTech {

    private final @Nonnull IClientContext mContext;
    private final @Nonnull HttpClient mClient;
    /**
     * Relative paths are appended to this base with plain string concatenation and no separator
     * added.
     */
    private final @Nonnull String mApiBaseUrl;
    /**
     * Portal root, joined to relative paths the same way as the API base, by concatenation with no
     * separator added.
     */
    private final @Nonnull String mPortalBaseUrl;

    public SBTechImpl(@Nonnull IClientContext context,
                      @Nonnull HttpClient client,
                      @Nonnull String apiBaseUrl,
                      @Nonnull String portalBaseUrl) {
        mContext = context;
        mClient = client;
        mApiBaseUrl = apiBaseUrl;
        mPortalBaseUrl = portalBaseUrl;
    }


    /**
     * Requests an anonymous session token for the configured operator id, which is placed in the
     * path. No Authorization header is sent. If the body has no "token" field, get returns null
     * and the resulting NullPointerException is caught below, so every parse problem surfaces as a
     * RequestException.
     */
    @Override
    public String guestLogin() throws RequestException  {
        String url = mApiBaseUrl + "auth/platform/v2/getTokenBySiteId/" + mContext.getCurrentEnvironment().getSettings().getSBTech().operatorId;
        Map<String, String> headers = getCommonPlatformHeaders();
        addDeviceInfoToHeaderParams(headers);
        HttpResponse response;
        response = mClient.performGET(url, headers, null);
        try {
            JsonNode result = new ObjectMapper().readTree(response.body);
            return result.get("token").asText();
        } catch (Exception e) {
            throw new RequestException(response, new ResponseError(e));
        }
    }

    /**
     * Credential login authorised by an existing session token. The captcha field is left out of
     * the JSON entirely when captchaValue is null rather than sent as null. The response is
     * decoded by handlePlayerLoginResponse, so the result carries the new token and the PlayerId
     * claim from it.
     */
    @Override
    public SbTechPlatformLoginResponse playerLogin(final String sessionToken,
                                                   final String userName,
                                                   final String password,
                                                   final boolean rememberMyDetails,
                                                   final @Nullable String captchaValue) throws RequestException  {
        String url = mApiBaseUrl + "auth/platform/v2/login";

        Map<String, String> headers = getCommonPlatformHeaders();
        headers.put("Authorization", "Bearer " + sessionToken);
        addDeviceInfoToHeaderParams(headers);

        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("name", userName);
        bodyObject.addProperty("password", password);
        bodyObject.addProperty("rememberMe", rememberMyDetails);

        if (captchaValue != null) {
            bodyObject.addProperty("captchaValue", captchaValue);
        }

        HttpResponse response = mClient.performPOST(url, "application/json", bodyObject.toString(), headers, null);
        return handlePlayerLoginResponse(response);
    }

    /**
     * Exchanges a partner token for a platform session, sending the user name and the partner
     * token as JSON under the caller's bearer session token.
     */
    @Override
    public SbTechPlatformLoginResponse tokenLogin(final String sessionToken,
                                                  final String userName,
                                                  final String partnerToken) throws RequestException  {
        String url = mApiBaseUrl + "auth/platform/v2/token-login";

        Map<String, String> headers = getCommonPlatformHeaders();
        headers.put("Authorization", "Bearer " + sessionToken);
        addDeviceInfoToHeaderParams(headers);

        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("userName", userName);
        bodyObject.addProperty("token", partnerToken);
        HttpResponse response = mClient.performPOST(url, "application/json", bodyObject.toString(), headers, null);
        return handlePlayerLoginResponse(response);
    }

    /**
     * Logs in with a one-time token. userId goes into the JSON body as a number, not a string.
     */
    @Override
    public SbTechPlatformLoginResponse oneTimeTokenLogin(final String sessionToken,
                                                         final String oneTimeToken,
                                                         final long userId) throws RequestException  {
        String url = mApiBaseUrl + "auth/platform/v2/onetimetoken-login";

        Map<String, String> headers = getCommonPlatformHeaders();
        headers.put("Authorization", "Bearer " + sessionToken);
        addDeviceInfoToHeaderParams(headers);

        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("userId", userId);
        bodyObject.addProperty("oneTimeToken", oneTimeToken);
        HttpResponse response = mClient.performPOST(url, "application/json", bodyObject.toString(), headers, null);
        return handlePlayerLoginResponse(response);
    }

    /**
     * Adds the SBTech-Mobile-Data header: the build info is turned into JSON with Jetty's
     * serializer, then Base64-encoded. The header is skipped, with no error, when encoding throws
     * or yields an empty string, so callers cannot rely on it being present. Build info comes from
     * the ClientContext singleton, not from mContext, and the platform value is fixed.
     */
    private void addDeviceInfoToHeaderParams(Map<String, String> params) {
        ClientContext context = ClientContext.getInstance();
        IClientContext.BuildInfo info = context.getBuildInfo();
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("platform", "Android");
        deviceInfo.put("os", info.mOSVersion);
        deviceInfo.put("appVersion", info.mApplicationVersion);
        deviceInfo.put("deviceType", info.mDevice);
        // Key order in this JSON follows HashMap iteration order and is not fixed.
        String json = JSON.toString(deviceInfo);
        String encodedDeviceInfo = null;
        try {
            encodedDeviceInfo = context.getClientUtils().getEncodedBase64String(json);
        } catch (UnsupportedEncodingException ignored) {
        }

        if (!Strings.isNullOrEmpty(encodedDeviceInfo)) {
            params.put("SBTech-Mobile-Data", encodedDeviceInfo);
        }
    }

    /**
     * Shared decoder for every platform call that returns a session. A body without "token" is
     * treated as an error, and its "code" and "message" fields become the ResponseError. The
     * player id is not in the body; it is read from the PlayerId claim of the token's JWT payload.
     * storablePassword is null when the field is absent. JSON parse failures are wrapped with the
     * response.
     */
    private SbTechPlatformLoginResponse handlePlayerLoginResponse(HttpResponse response) throws RequestException {
        try {
            JsonNode result = new ObjectMapper().readTree(response.body);
            if (!result.has("token")) {
                throw new RequestException(response, new ResponseError(result.get("code").asInt(), result.get("message").asText()));
            }
            String sessionToken = result.get("token").asText();
            String storablePassword = result.has("storablePassword") ? result.get("storablePassword").asText() : null;
            long playerId = AuthorizationUtils.parseJWTTokenBody(sessionToken, mContext.getClientUtils()).get("PlayerId").asLong();
            return new SbTechPlatformLoginResponse(sessionToken, playerId, storablePassword);
        } catch (IOException e) {
            throw new RequestException(response, e);
        }
    }

    /**
     * Fetches the captcha image for the session and returns the "captchaImage" text unchanged.
     * Unlike the login calls, this one sends no device-info header.
     */
    @Override
    public String getCaptchaImage(String sessionToken) throws RequestException {
        String url = mApiBaseUrl + "auth/platform/captcha/v2/captcha/image";
        Map<String, String> headers = getCommonPlatformHeaders();
        headers.put("Authorization", "Bearer " + sessionToken);
        HttpResponse response;
        response = mClient.performGET(url, headers, null);
        try {
            JsonNode result = new ObjectMapper().readTree(response.body);
            return result.get("captchaImage").asText();
        } catch (Exception e) {
            throw new RequestException(response, new ResponseError(e));
        }
    }

    /**
     * Portal login with a JWT sent as form field "token". A PortalLoginException from the parser
     * is passed on as the cause itself, while an IOException is wrapped in a ResponseError first.
     */
    @Override
    public UserInfo jwtTokenLogin(final String token) throws RequestException {
        String url = mPortalBaseUrl + "methods/asyncwebmethods.ashx/JwtTokenLogin";
        Map<String, String> headers = getCommonPortalHeaders();
        addDeviceInfoToHeaderParams(headers);
        HttpResponse response;
        response = mClient.performPOST(url, new HttpClientFormData("token", token), headers, null);
        try {
            return PortalJWTLoginParser.parseAjaxLoginResponse(mContext, response);
        } catch (AuthorizationErrors.PortalLoginException e) {
            throw new RequestException(response, e);
        } catch (IOException e) {
            throw new RequestException(response, new ResponseError(e));
        }
    }

    /**
     * The response body is never read, so the result is true whenever performPOST returns without
     * throwing.
     */
    @Override
    public boolean twoStepLogin(final String token) throws RequestException {
        String url = mPortalBaseUrl + "pagemethods.aspx/LoginTwoStep";
        Map<String, String> headers = getCommonPortalHeaders();
        addDeviceInfoToHeaderParams(headers);
        mClient.performPOST(url, new HttpClientFormData("twoStepToken", token), headers, null);
        return true;
    }

    /**
     * Both tokens are optional: the lithium token becomes the stoken query parameter and the JWT
     * becomes the x-jwtoken header, each only when non-null. Unlike jwtTokenLogin, both parser
     * exception types are wrapped in a ResponseError here.
     */
    @Override
    public UserInfo getUserInfo(@Nullable String jwtToken, @Nullable String lithiumToken) throws RequestException {
        String url = mPortalBaseUrl + "methods/userinfo.ashx/getUserInfo";
        url = appendLithiumTokenToUrl(url, lithiumToken);
        Map<String, String> headers = getCommonPortalHeaders();
        if (jwtToken != null) {
            headers.put("x-jwtoken", jwtToken);
        }
        HttpResponse response;
        response = mClient.performGET(url, headers, null);
        try {
            return PortalJWTLoginParser.parseAjaxLoginResponse(mContext, response);
        } catch (AuthorizationErrors.PortalLoginException | IOException e) {
            throw new RequestException(response, new ResponseError(e));
        }
    }

    /**
     * Returns a task, and the request runs only when the task executes. A network failure in
     * performGET propagates out of requestData. A body that is not a JSON object, or cannot be
     * mapped, yields an empty BonusOfferInfo instead of an error.
     */
    @Override
    public AbstractBackgroundTask<BonusOfferInfo> getBonusOfferInfo(@Nullable final String lithiumToken) {
        return new AbstractBackgroundTask<BonusOfferInfo>(mContext) {
            @Override
            protected BonusOfferInfo requestData() throws Exception {
                String url = mPortalBaseUrl + "methods/userinfo.ashx/GetBonusOffers";
                url = appendLithiumTokenToUrl(url, lithiumToken);
                Map<String, String> headers = getCommonPortalHeaders();
                HttpResponse response;
                response = mClient.performGET(url, headers, null);
                try {
                    // The cast throws ClassCastException for a non-object JSON body, and the catch
                    // below turns that into an empty result.
                    JsonObject result = (JsonObject) new JsonParser().parse(response.body);
                    return new Gson().fromJson(result, BonusOfferInfo.class);
                } catch (Exception e) {
                    return new BonusOfferInfo();
                }
            }
        };
    }

    /**
     * Deferred task that posts the info's coupon code and maps the reply to BonusOfferData. Unlike
     * getBonusOfferInfo, a parse failure here throws a RequestException.
     */
    @Override
    public AbstractBackgroundTask<BonusOfferData> getBonusOfferData(final BonusOfferInfo bonusOfferInfo, @Nullable final String lithiumToken) {
        return new AbstractBackgroundTask<BonusOfferData>(mContext) {
            @Override
            protected BonusOfferData requestData() throws Exception {
                String url = mPortalBaseUrl + "pagemethods.aspx/GetBonusOfferPopUpConfiguration";
                url = appendLithiumTokenToUrl(url, lithiumToken);
                Map<String, String> headers = getCommonPortalHeaders();

                HttpResponse response;
                response = mClient.performPOST(url, new HttpClientFormData("couponCode", bonusOfferInfo.getCouponCode()), headers, null);
                try {
                    JsonObject result = (JsonObject) new JsonParser().parse(response.body);
                    BonusOfferData bonusOfferData = new Gson().fromJson(result, BonusOfferData.class);
                    // The returned data keeps a reference to the info it was requested for, which
                    // comes from the caller and not from the response.
                    bonusOfferData.setBonusOfferInfo(bonusOfferInfo);
                    return bonusOfferData;
                } catch (Exception e) {
                    throw new RequestException(response, new ResponseError(e));
                }
            }
        };
    }

    /**
     * Deferred task whose result is true whenever the POST completes without throwing. The
     * response is not inspected.
     */
    @Override
    public AbstractBackgroundTask<Boolean> updateBonusOfferStatus(final String customerBonusOfferID, final String status, @Nullable final String lithiumToken) {
        return new AbstractBackgroundTask<Boolean>(mContext) {
            @Override
            protected Boolean requestData() throws Exception {
                String url = mPortalBaseUrl + "pagemethods.aspx/UpdateBonusOfferStatus";
                url = appendLithiumTokenToUrl(url, lithiumToken);
                Map<String, String> headers = getCommonPortalHeaders();

                HttpClientFormData data = new HttpClientFormData("bonusOfferId", customerBonusOfferID)
                        .add("status", status);
                mClient.performPOST(url, data, headers, null);
                return true;
            }
        };
    }

    /**
     * Posts an empty JSON body with the old token as bearer. Parsing goes through
     * handlePlayerLoginResponse, so the result holds the renewed token and the player id decoded
     * from it.
     */
    @Override
    public SbTechPlatformLoginResponse renewLoginToken(String oldSessionToken) throws RequestException {
        String url = mApiBaseUrl + "auth/platform/v2/renew-token";
        Map<String, String> headers = getCommonPlatformHeaders();
        headers.put("Authorization", "Bearer " + oldSessionToken);
        addDeviceInfoToHeaderParams(headers);
        HttpResponse response = mClient.performPOST(url, "application/json", "", headers, null);
        return handlePlayerLoginResponse(response);
    }

    /**
     * Portal logout by GET, with the same optional token handling as getUserInfo. The response is
     * ignored.
     */
    @Override
    public void portalApiLogout(@Nullable String jwtToken, @Nullable String lithiumToken) throws RequestException {
        String url = mPortalBaseUrl + "pagemethods.aspx/Logout";
        url = appendLithiumTokenToUrl(url, lithiumToken);
        Map<String, String> headers = getCommonPortalHeaders();
        if (jwtToken != null) {
            headers.put("x-jwtoken", jwtToken);
        }
        mClient.performGET(url, headers, null);
    }

    /**
     * Platform logout: an empty JSON POST under the session bearer, with no device-info header.
     * The response is ignored.
     */
    @Override
    public void loginApiLogout(String sessionToken) throws RequestException {
        String url = mApiBaseUrl + "auth/platform/v2/logout";
        Map<String, String> headers = getCommonPlatformHeaders();
        headers.put("Authorization", "Bearer " + sessionToken);
        mClient.performPOST(url, "application/json", "", headers, null);
    }

    /**
     * Posts the portal token as form field "token", with the current JWT in x-jwtoken, and returns
     * the "jwtToken" field. When that field is missing, "code" and "message" from the body become
     * the error.
     */
    @Override
    public String getCasinoJwtToken(String portalToken, String currentJwtToken) throws RequestException {
        String url = mPortalBaseUrl + "pagemethods.aspx/RenewJWTToken";

        Map<String, String> headersMap = getCommonPortalHeaders();
        headersMap.put("x-jwtoken", currentJwtToken);
        HttpResponse response = mClient.performPOST(url, new HttpClientFormData("token", portalToken), headersMap, null);
        try {
            JsonNode result = new ObjectMapper().readTree(response.body);
            if (!result.has("jwtToken")) {
                throw new RequestException(response, new ResponseError(result.get("code").asInt(), result.get("message").asText()));
            }
            return result.get("jwtToken").asText();
        } catch (IOException e) {
            throw new RequestException(response, e);
        }
    }

    @Override
    public CasinoSession getCasinoSession(String jwtToken, String templateName, String cashierUrl) throws RequestException {
        String urlString = mContext.getCurrentEnvironment().getSettings().getAppConfigUrl().casinoLaunchUrl;

        // LinkedHashMap keeps the query parameters in insertion order: id, gameshift, channel,
        // demo.
        Map<String, List<String>> params = new LinkedHashMap<>();
        params.put("id", Collections.singletonList(templateName));
        params.put("gameshift", Collections.singletonList(cashierUrl));
        params.put("channel", Collections.singletonList("mobile"));
        params.put("demo", Collections.singletonList("false"));

        String url = null;
        try {
            url = UrlUtils.setQuery(new URL(urlString), params).toString();
        } catch (Exception e) {
            // The request was never sent, so the error gets an HttpResponse built from the
            // configured URL string.
            throw new RequestException(new HttpResponse(urlString), e);
        }

        Map<String, String> headers = getCommonPortalHeaders();
        headers.put("Authorization", "Bearer " + jwtToken);

        HttpResponse response = mClient.performGET(url, headers, null);
        try {
            JsonNode result = new ObjectMapper().readTree(response.body);
            if (!result.has("params")) {
                throw new RequestException(response, new ResponseError(result.get("code").asInt(), result.get("message").asText()));
            }
            JsonNode params1 = result.get("params");
            if (!params1.has("Url")) {
                // The "code" of the top-level result is reused for this error, with a local
                // message.
                throw new RequestException(response, new ResponseError(result.get("code").asInt(), "No url in json"));
            }
            String casinoUrl = params1.get("Url").asText();

            try {
                Map<String, List<String>> casinoParams = UrlUtils.splitQuery(new URL(casinoUrl));
                List<String> tokens = casinoParams.get("sessionKey");
                List<String> playerIdList = casinoParams.get("playerId");
                if (CollectionUtils.nullOrEmpty(tokens) || CollectionUtils.nullOrEmpty(playerIdList)) {
                    throw new RequestException(response, new ResponseError(result.get("code").asInt(), "Not valid url"));
                }
                return new CasinoSession(tokens.get(0), playerIdList.get(0));
            } catch (UnsupportedEncodingException e) {
                throw new RequestException(response, e);
            }

        } catch (IOException e) {
            throw new RequestException(response, e);
        }
    }

    /**
     * Resolves a game's launch URL in two stages. The API returns launcherUrl, whose "params"
     * query value is itself a JSON document. That document's gameConfig.launchUrl is returned, so
     * params decoding to {"gameConfig":{"launchUrl":"L"}} gives "L". HTTP errors whose body has a
     * "code" are rethrown as CasinoGameRequestException so callers can react to specific codes.
     */
    @Override
    public String getCasinoGameLaunchUrl(String jwtToken, String gameId) throws RequestException {
        String urlString = mApiBaseUrl + "casinoapi/v2/game/launchParams";

        // Lobby link passed to the game, built from the portal base rather than the API base.
        String lobbyUrl = mPortalBaseUrl + "dl/home";

        Map<String, List<String>> params = new LinkedHashMap<>();
        params.put("brandId", Collections.singletonList(mContext.getCurrentEnvironment().getSettings().getCasinoApiBrand()));
        params.put("gameId", Collections.singletonList(gameId));
        params.put("lobbyUrl", Collections.singletonList(lobbyUrl));
        params.put("platform", Collections.singletonList("mobile"));
        params.put("agent", Collections.singletonList("native"));
        params.put("language", Collections.singletonList("en"));
        params.put("walletType", Collections.singletonList("Sportsbook"));
        params.put("isDemo", Collections.singletonList("false"));

        String url = null;
        try {
            url = UrlUtils.setQuery(new URL(urlString), params).toString();
        } catch (Exception e) {
            throw new RequestException(new HttpResponse(urlString), e);
        }

        Map<String, String> headers = getCommonPortalHeaders();
        headers.put("Authorization", "Bearer " + jwtToken);

        // One mapper is used both for the success body and for the error body in the handler
        // below.
        final ObjectMapper mapper = new ObjectMapper();

        CasinoGameRequestException caughtException = null;

        try {
            HttpResponse response = mClient.performGET(url, headers, null);

            try {
                JsonNode result = mapper.readTree(response.body);
                if (!result.has("launcherUrl")) {
                    throw new RequestException(response, new ResponseError(result.get("code").asInt(), "No launcher url in json"));
                }
                String launcherUrl = result.get("launcherUrl").asText();

                try {
                    Map<String, List<String>> casinoParams = UrlUtils.splitQuery(new URL(launcherUrl));
                    List<String> values = casinoParams.get("params");

                    if (CollectionUtils.nullOrEmpty(values)) {
                        throw new RequestException(response, new ResponseError(result.get("code").asInt(), "No game config in json"));
                    }

                    String gameConfigStr = values.get(0);

                    JsonNode gameConfig = new ObjectMapper().readTree(gameConfigStr);

                    if (!gameConfig.has("gameConfig") || !gameConfig.get("gameConfig").has("launchUrl")) {
                        throw new RequestException(response, new ResponseError(result.get("code").asInt(), "No launch url in json"));
                    }

                    return gameConfig.get("gameConfig").get("launchUrl").asText();
                } catch (UnsupportedEncodingException e) {
                    throw new RequestException(response, e);
                }
            } catch (IOException e) {
                throw new RequestException(response, e);
            }
        } catch (RequestException e) {
            boolean handledException = false;
            if (e.resultType == RequestException.ResultType.HTTP_ERROR) {
                String body = e.response.body;
                if (body != null) {
                    try {
                        JsonNode result = mapper.readTree(body);
                        String code = result.has("code") ? result.get("code").asText() : null;
                        if (code != null) {
                            caughtException = new CasinoGameRequestException(e.response, e.exception, code);
                            handledException = true;
                        }
                    } catch (IOException e1) {
                        // An error body that is not valid JSON replaces the original exception
                        // with one caused by the parse failure.
                        throw new RequestException(e.response, e1);
                    }
                }
            }
            // When a code was found, caughtException is set and the throw after this block raises
            // it. Otherwise the original exception is rethrown unchanged.
            if (!handledException) {
                throw e;
            }
        }

        //noinspection ConstantConditions
        throw caughtException;
    }

    /**
     * Reads the reality-check state for the JWT. Both fields are returned as text, unconverted.
     * When either field is missing, the body's "code" and "message" become the error.
     */
    @Override
    public RcpInfo getRealityCheckInterval(String jwtToken) throws RequestException {
        String urlString = mPortalBaseUrl + "/pagemethods.aspx/GetCustomerRealityCheckInterval";

        Map<String, String> headers = getCommonPortalHeaders();
        headers.put("x-jwtoken", jwtToken);

        HttpResponse response = mClient.performGET(urlString, headers, null);

        try {
            // This endpoint returns JSON wrapped in ( )
            String resposeStr = response.body;
            // The length check leaves "()" and shorter bodies untouched. Example:
            // ({"interval":"60","milisecondsLeft":"500"}) becomes the inner object before parsing.
            if (resposeStr.length() > 2 && resposeStr.charAt(0) == '(' && resposeStr.charAt(resposeStr.length() - 1) == ')') {
                resposeStr = resposeStr.substring(1, resposeStr.length() - 1);
            }

            JsonNode result = new ObjectMapper().readTree(resposeStr);
            if (!result.has("interval") || !result.has("milisecondsLeft")) {
                throw new RequestException(response, new ResponseError(result.get("code").asInt(), result.get("message").asText()));
            }
            String interval = result.get("interval").asText();
            String milisecondsLeft = result.get("milisecondsLeft").asText();

            return new RcpInfo(interval, milisecondsLeft);
        } catch (IOException e) {
            throw new RequestException(response, e);
        }
    }

    /**
     * Resets the reality-check timer by GET. The response is ignored.
     */
    @Override
    public void refreshRealityCheckInterval(String jwtToken) throws RequestException {
        String urlString = mPortalBaseUrl + "/pagemethods.aspx/RefreshCustomerRealityCheckInterval";

        Map<String, String> headers = getCommonPortalHeaders();
        headers.put("x-jwtoken", jwtToken);

        mClient.performGET(urlString, headers, null);
    }

    /**
     * Returns a new mutable map on each call, because callers add Authorization and device headers
     * to it. Platform calls send the HTTP user agent built from the context.
     */
    private Map<String, String> getCommonPlatformHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("user-agent", mContext.getClientUtils().getHttpUserAgent(mContext));
        return headers;
    }

    /**
     * New mutable map per call. Portal calls send the RequestTarget marker and the web user agent
     * instead of the HTTP one.
     */
    private Map<String, String> getCommonPortalHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("RequestTarget", "AJAXService");
        headers.put("user-agent", mContext.getClientUtils().getWebUserAgent());
        return headers;
    }

    /**
     * Adds the lithium token as the stoken query parameter. A null token, or any failure building
     * the URL, returns the input URL unchanged, so the request still goes out without the token.
     */
    private String appendLithiumTokenToUrl(String url, @Nullable String lithiumToken) {
        if (lithiumToken != null) {
            try {
                Map<String, List<String>> params = Collections.singletonMap("stoken", Collections.singletonList(lithiumToken));
                return UrlUtils.setQuery(new URL(url), params).toString();
            } catch (Exception ignored) {
            }
        }
        return url;
    }

    /**
     * RequestException carrying the backend "code" string from a casino launch error. The
     * constants list known code values for callers to compare against.
     */
    public static class CasinoGameRequestException extends RequestException {
        public static final String USER_IS_NOT_ACTIVE = "USER_IS_NOT_ACTIVE";
        public static final String DEPOSIT_LIMITS_UNSET = "DEPOSIT_LIMITS_UNSET";
        public static final String KYC_NON_VERIFIED_USER = "KYC_NON_VERIFIED_USER";
        public static final String USER_IS_NOT_EXTERNALLY_AGE_VERIFIED = "USER_IS_NOT_EXTERNALLY_AGE_VERIFIED";
        public static final String USER_IS_FROZEN = "USER_IS_FROZEN";
        public static final String SELF_EXCLUDED_USER = "SELF_EXCLUDED_USER";
        public static final String USER_IS_TIMED_OUT = "USER_IS_TIMED_OUT";

        /**
         * Taken as text from the error body's "code" field, and never null when built by
         * getCasinoGameLaunchUrl.
         */
        public final String code;

        public CasinoGameRequestException(@Nonnull HttpResponse response, @Nullable Exception exception, String code) {
            super(response, exception);
            this.code = code;
        }
    }
}
