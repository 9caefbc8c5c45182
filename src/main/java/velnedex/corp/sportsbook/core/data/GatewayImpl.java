/*
 * Implements the gateway API over HTTP. Each method builds a URL from the base URL plus a fixed
 * path and query, sends a GET or POST through the wrapped client with headers from
 * getCommonHeaders, and reads the response body with a parser whose getResult becomes the return
 * value. Methods that return an AbstractBackgroundTask only build and send their request when the
 * task's requestData runs; the others send it before returning and report failures as
 * RequestException. Request bodies are built with Gson or with JacksonParser.createJsonObject, and
 * responses are read with Jackson streaming parsers, many of them GatewayCommonParser or
 * GatewayCommonParserOld subclasses. No session state is kept in this class: the session token is
 * read from the client context's authorization data on each call, or is passed in by the caller
 * for login-related calls.
 */
package velnedex.corp.sportsbook.core.data;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import velnedex.corp.sportsbook.core.CalendarUtils;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.bean.GatewayPlatformProlongResponse;
import velnedex.corp.sportsbook.core.bean.GatewayUserInfo;
import velnedex.corp.sportsbook.core.bean.YourBet;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingSevPullData;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.FutureRacesData;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.MeetingsData;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.RacingHomeData;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.horse_racing.HorseRacingAllRacesPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzCompetitionOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzCouponsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzOutrightsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzSpecialsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzSportsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.CouponsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.MEVOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.MevParser;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.ComboPreventionData;
import velnedex.corp.sportsbook.core.data.parser.BetPlacementParser;
import velnedex.corp.sportsbook.core.data.parser.EventGroupsParser;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParserOld;
import velnedex.corp.sportsbook.core.data.parser.GatewayLoginParser;
import velnedex.corp.sportsbook.core.data.parser.GatewayPlatformLoginParser;
import velnedex.corp.sportsbook.core.data.parser.HomeParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.RcpInfo;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.data.user.UserSettingsResponse;
import velnedex.corp.sportsbook.core.data.video.VideoConfigData;
import velnedex.corp.sportsbook.core.in_play.InPlayResponse;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTask;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutRequest;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsParser;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.HttpClientFormData;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.UrlUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

/**
 * Stateless apart from its three final fields, so the same instance serves every call. Each call
 * creates its own parser, header map and request body.
 */
public class GatewayImpl implements IGateway {
    /**
     * Read at call time for build info, language prefix, authorization data, user settings and
     * favourites. Because nothing is cached, a change in login state or settings shows up in the
     * next request.
     */
    private final IClientContext mContext;
    /**
     * Every request goes through this wrapper around the injected HttpClient. Its performGET and
     * performPOST either feed the body to a given parser or return the raw HttpResponse.
     */
    private final GatewayHttpClient mClient;
    /**
     * Paths such as "auth" or "view/home" are appended with no separator. The value must therefore
     * already end with the path separator: a base of ".../gw/" gives ".../gw/auth".
     */
    private final String mBaseUrl;

    /**
     * The HttpClient is wrapped once here. The base URL is stored exactly as given and never
     * normalised afterwards.
     */
    public GatewayImpl(IClientContext context, HttpClient client, String baseUrl) {
        mContext = context;
        mClient = new GatewayHttpClient(client);
        mBaseUrl = baseUrl;
    }

    /**
     * Posts {"userId": username, "token": password} as JSON to "auth". The parser consumes the
     * response during performPOST and its getResult is returned.
     */
    @Override
    public GatewayLoginResponse login(String username, String password, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "auth";
        JsonObject data = new JsonObject();
        data.addProperty("userId", username);
        data.addProperty("token", password);
        GatewayLoginParser parser = new GatewayLoginParser(mContext);
        // The parser is handed to performPOST so the body is parsed as it is read. getResult on
        // the next line is valid only after this call returns without throwing.
        mClient.performPOST(url, "application/json", data.toString(), getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Ends the session named by sessionID with an empty POST body to "logout". No response content
     * is read.
     */
    @Override
    public void logout(String sessionID, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "logout";
        Map<String, String> headers = getCommonHeaders();
        // Set after getCommonHeaders, so the explicit sessionID replaces any session-token the map
        // already holds from the stored authorization data.
        headers.put("session-token", sessionID);
        mClient.performPOST(url, "application/json", "", headers, stageListener);
    }

    /**
     * Posts {"token": sessionID} to "prolong". Only the common envelope is read; the data parser
     * passed below always returns null.
     */
    @Override
    public GatewayData prolongSession(String sessionID, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "prolong";
        JsonObject data = new JsonObject();
        data.addProperty("token", sessionID);
        HttpResponse response = mClient.performPOST(url, "application/json", data.toString(), getCommonHeaders(), stageListener);
        try {
            // A fresh Jackson parser over the raw body. nextToken moves it from its initial
            // position to the first token, the root, before the envelope is read.
            JsonParser parser = new JsonFactory().createParser(response.body);
            parser.nextToken();
            // The lambda p -> null skips any data payload, so the returned GatewayData carries
            // only the envelope fields that parseGatewayObject fills.
            return GatewayCommonParserOld.<GatewayLoginResponse>parseGatewayObject(parser, p -> null);
        } catch (IOException e) {
            // Malformed JSON or read errors become a RequestException that still holds the HTTP
            // response for the caller.
            throw new RequestException(response, e);
        }
    }

    /**
     * Same flow as login, but posts {"username", "password"} to "api/platform/login" and reads the
     * reply with the platform login parser.
     */
    @Override
    public GatewayLoginResponse platformLogin(String username, String password, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/login";
        JsonObject data = new JsonObject();
        data.addProperty("username", username);
        data.addProperty("password", password);
        GatewayPlatformLoginParser parser = new GatewayPlatformLoginParser(mContext);
        mClient.performPOST(url, "application/json", data.toString(), getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Mirrors logout for the platform endpoint: the empty POST body carries the caller's sessionID
     * in the session-token header.
     */
    @Override
    public void platformLogout(String sessionID, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/logout";
        Map<String, String> headers = getCommonHeaders();
        headers.put("session-token", sessionID);
        mClient.performPOST(url, "application/json", "", headers, stageListener);
    }

    /**
     * The body is an empty JSON object, {}. Any session token travels in the session-token header
     * that getCommonHeaders adds from the stored authorization data.
     */
    @Override
    public GatewayPlatformProlongResponse platformProlongSession(String sessionID, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/prolong";
        JsonObject data = new JsonObject();
        HttpResponse response = mClient.performPOST(url, "application/json", data.toString(), getCommonHeaders(), stageListener);
        try {
            JsonParser parser = new JsonFactory().createParser(response.body);
            parser.nextToken();
            // Unlike prolongSession, the payload here is parsed by
            // GatewayPlatformProlongResponse.parse and only the envelope's data part is returned.
            GatewayData<GatewayPlatformProlongResponse> envelope = GatewayCommonParserOld.parseGatewayObject(parser, GatewayPlatformProlongResponse::parse);
            return envelope.data;
        } catch (IOException e) {
            throw new RequestException(response, e);
        }
    }

    /**
     * GET of "api/platform/user/info". An anonymous GatewayCommonParserOld subclass supplies only
     * the payload step and delegates it to GatewayUserInfo.parse.
     */
    @Override
    public GatewayUserInfo getUserInfo(StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/user/info";
        JacksonParser<GatewayUserInfo> parser = new GatewayCommonParserOld<GatewayUserInfo>(mContext, stageListener) {
            @Override
            protected GatewayUserInfo parseData(JsonParser parser) throws IOException {
                return GatewayUserInfo.parse(parser);
            }
        };
        // Passing true means a session-token header is always present, holding the literal string
        // "null" when the user has no authorization data.
        mClient.performGET(url, getCommonHeaders(true), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Same envelope-plus-payload pattern as getUserInfo, here for "api/platform/user/balance" with
     * Balance.parse.
     */
    @Override
    public Balance getBalance(StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/user/balance";
        JacksonParser<Balance> parser = new GatewayCommonParserOld<Balance>(mContext, stageListener) {
            @Override
            protected Balance parseData(JsonParser parser) throws IOException {
                return Balance.parse(parser);
            }
        };
        mClient.performGET(url, getCommonHeaders(true), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Completes a platform login by posting an empty body with the given token in the
     * session-token header. The reply is read by the same parser as platformLogin.
     */
    @Override
    public GatewayLoginResponse platformFinalize(String token, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/login/finalize";
        Map<String, String> headers = getCommonHeaders();
        headers.put("session-token", token);
        GatewayPlatformLoginParser parser = new GatewayPlatformLoginParser(mContext);
        mClient.performPOST(url, "application/json", "", headers, parser, stageListener);
        return parser.getResult();
    }

    /**
     * GET of the KYC status endpoint, again with a forced session-token header. The payload is
     * handed to KycDataResponse.parse.
     */
    @Override
    public KycDataResponse getKYCStatus(StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/user/kycstatus";
        JacksonParser<KycDataResponse> parser = new GatewayCommonParserOld<KycDataResponse>(mContext, stageListener) {
            @Override
            protected KycDataResponse parseData(JsonParser parser) throws IOException {
                return KycDataResponse.parse(parser);
            }
        };

        mClient.performGET(url, getCommonHeaders(true), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Uploads one file as form data with a "type" field. The result is the boolean "success" field
     * of the JSON reply.
     */
    @Override
    public boolean uploadDocument(String type, HttpClientFormData.FileData file, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/user/documents/upload";
        HttpClientFormData requestFormData = new HttpClientFormData("type", type)
                .add(file);

        // The null listener means no stage callbacks for the upload, even though the caller
        // supplied stageListener.
        HttpResponse response = mClient.performPOST(url, requestFormData, getCommonHeaders(), null);
        try {
            // If "success" is absent, Jackson's get returns null and the chained call throws. The
            // broad catch below turns that, like any parse error, into a RequestException.
            return new ObjectMapper().readTree(response.body).get("success").asBoolean();
        } catch (Exception e) {
            throw new RequestException(response, e);
        }
    }

    /**
     * Posts {"hsJobId", "hsSessionId"} to the submit-job endpoint and reads the same "success"
     * flag as uploadDocument.
     */
    @Override
    public boolean submitDocuments(String hsJobId, String hsSessionId, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "api/platform/user/documents/submitjob";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hsJobId", hsJobId);
        jsonObject.addProperty("hsSessionId", hsSessionId);

        HttpResponse response = mClient.performPOST(url, "application/json", jsonObject.toString(), getCommonHeaders(), stageListener);
        try {
            return new ObjectMapper().readTree(response.body).get("success").asBoolean();
        } catch (Exception e) {
            throw new RequestException(response, e);
        }
    }

    /**
     * Serialises each slip with Gson into {"betSlips": [...]} and posts it to "placebet". The
     * parser builds a map of responses from the reply.
     */
    @Override
    public Map<String, BetPlacementRequest.Response> placeBets(Collection<BetPlacementRequest> betSlips,
                                                               StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "placebet";
        final Gson gson = new Gson();
        final JsonObject requestData = new JsonObject();

        JsonArray betSlipsJson = new JsonArray();
        for (BetPlacementRequest bet : betSlips) {
            // The request is sent unchanged when systemType is null or when type equals "SYSTEM",
            // the upper-cased literal. Only in those cases does systemType reach the request.
            if (bet.systemType == null || "system".toUpperCase().equals(bet.type)) {
                betSlipsJson.add(gson.toJsonTree(bet));
            } else {
                // For other slips, systemType is cleared just long enough for Gson to leave it
                // out. It is then restored, so the caller's object is unchanged after the loop.
                String systemType = bet.systemType;
                bet.systemType = null;
                betSlipsJson.add(gson.toJsonTree(bet));
                bet.systemType = systemType;
            }
        }

        requestData.add("betSlips", betSlipsJson);
        BetPlacementParser parser = new BetPlacementParser(mContext);
        mClient.performPOST(url, "application/json",
                requestData.toString(), getCommonHeaders(true), parser, stageListener);
        // The parser's raw result is cast to the declared map type, so its keys and values depend
        // entirely on BetPlacementParser.
        return (Map) parser.getResult();
    }

    /**
     * Polls "betstatus" for slips that were already placed. Each entry carries only ref, the
     * requestId from the earlier placement response, and the status selections.
     */
    @Override
    public Map<String, BetPlacementRequest.Response> updatePlacedBetsStatus(Collection<BetPlacementRequest> betSlips, StageListener stageListener) throws RequestException {
        final String url = mBaseUrl + "betstatus";
        final Gson gson = new Gson();
        final JsonObject requestData = new JsonObject();

        JsonArray betSlipsJson = new JsonArray();
        for (BetPlacementRequest bet : betSlips) {
            JsonObject jsonBet = new JsonObject();
            jsonBet.addProperty("ref", bet.ref);
            // getResponse() must already hold the placement reply, so this method applies only to
            // slips that have been sent through placeBets or equivalent.
            jsonBet.addProperty("requestId", bet.getResponse().getRequestId());
            jsonBet.add("selections", gson.toJsonTree(bet.getBetStatusSelections()));

            betSlipsJson.add(jsonBet);
        }

        requestData.add("betSlips", betSlipsJson);
        BetPlacementParser parser = new BetPlacementParser(mContext);
        mClient.performPOST(url, "application/json",
                requestData.toString(), getCommonHeaders(true), parser, stageListener);
        return (Map) parser.getResult();
    }

    /**
     * Returns a task, not a result. The POST goes to mBaseUrl + path with a CashOutRequest built
     * from the offer and ref, and runs only when the task executes.
     */
    @Override
    public AbstractBackgroundTask<CashOutRequest.Response> cashout(MyBetData.CashOut cashoutOffer, String ref,
                                                                   @Nonnull String path) {
        // The task name combines the offer's bet id with the path, so a different bet or a
        // different cash-out path gives a different name.
        return new AbstractBackgroundTask<CashOutRequest.Response>(mContext, cashoutOffer.getBetId() + path) {
            @Override
            protected CashOutRequest.Response requestData() throws Exception {
                final CashOutRequest.Parser parser = new CashOutRequest.Parser(mContext);

                final Gson gson = new Gson();
                final CashOutRequest data = new CashOutRequest(cashoutOffer, ref);

                // Gson serialises the CashOutRequest against its declared class. The stage
                // listener is null, so no progress callbacks are made.
                mClient.performPOST(mBaseUrl + path, "application/json",
                        gson.toJson(data, CashOutRequest.class), getCommonHeaders(true), parser, null);

                return parser.getResult();
            }
        };
    }

    /**
     * Fetches the app configuration from the full URL held in the current environment's settings,
     * not from mBaseUrl.
     */
    @Override
    public AbstractBackgroundTask<AppConfig> getAppConfig(StageListener stageListener) {
        return new AbstractBackgroundTask<AppConfig>(mContext, "AppConfigTask") {
            @Override
            protected AppConfig requestData() throws Exception {
                String appConfigUrl = mContext.getCurrentEnvironment()
                        .getSettings()
                        .getAppConfigUrl()
                        .fullUrl;

                // An empty header map is sent: no client-id, language or session token goes to the
                // configuration host.
                HttpResponse response = mClient.performGET(appConfigUrl, new HashMap<>(), stageListener);
                // The whole body is parsed to a Gson tree and mapped onto AppConfig by field name.
                // A body that is not a JSON object throws out of requestData.
                JsonElement root = new com.google.gson.JsonParser().parse(response.body);
                return new Gson().fromJson(root.getAsJsonObject(), AppConfig.class);
            }
        };
    }

    /**
     * Returns a map from stream event key to the atrId and rukId pair for that key. Any failure is
     * logged, not thrown.
     */
    @Override
    public HashMap<String, VideoConfigData> getVideoConfig(String url, StageListener stageListener) {
        HashMap<String, VideoConfigData> result = new HashMap<>();
        try {
            HttpResponse response = mClient.performGET(url, new HashMap<>(), stageListener);

            final JsonElement root = new com.google.gson.JsonParser().parse(response.body);
            // Only the "streamEventsMapping" object is read. If it is missing or not an object,
            // the exception lands in the catch below and an empty map is returned.
            final JsonObject object = root.getAsJsonObject().get("streamEventsMapping").getAsJsonObject();
            for (String key : object.keySet()) {
                JsonObject item = object.get(key).getAsJsonObject();
                final VideoConfigData config = new VideoConfigData();

                // Each id is optional. An entry without either field is still stored, with both
                // ids left unset.
                if (item.has("atrId")) {
                    config.setAtrId(item.get("atrId").getAsString());
                }

                if (item.has("rukId")) {
                    config.setRukId(item.get("rukId").getAsString());
                }
                result.put(key, config);
            }
        } catch (Exception ex) {
            // Entries put before a failure remain. A bad item midway through therefore yields a
            // partial map rather than an empty one.
            LoggerFactory.getLogger(getClass().getSimpleName()).error(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Task that GETs "headlines/ANDROID" and parses a list of teasers. Both the parser and the
     * request get a null stage listener.
     */
    @Override
    public AbstractBackgroundTask<List<TeaserData>> getTeasers() {
        return new AbstractBackgroundTask<List<TeaserData>>(mContext, "TeaserTask") {
            @Override
            protected List<TeaserData> requestData() throws Exception {
                final JacksonParser<List<TeaserData>> parser =
                        new TeaserData.Parser(null);
                final String url = mBaseUrl + "headlines/ANDROID";
                mClient.performGET(url, getCommonHeaders(), parser, null);
                return parser.getResult();
            }
        };
    }

    /**
     * Asks "media/getUrl" for a stream URL. The result combines resultCode with the optional url,
     * urlRmgIFrame and type fields from "data".
     */
    @Override
    public VideoDataConditions getVideoConditionsMedia(String event, EventWidgetsPresenter.VideoProvider providerName, String provider, StageListener stageListener) throws RequestException {
        String url = mBaseUrl;
        // Values are concatenated as given. For example event "7" with a provider whose toString
        // is "X" yields "media/getUrl?eventId=7&provider=X".
        url += "media/getUrl?eventId=" + event + "&provider=" + providerName.toString();
        // providerEventId is added only when the provider string is non-empty, giving
        // "...&providerEventId=abc" for "abc".
        if (!Strings.isNullOrEmpty(provider)) {
            url += "&providerEventId=" + provider;
        }
        HttpResponse response = mClient.performGET(url, getCommonHeaders(), stageListener);
        final JsonElement root = new com.google.gson.JsonParser().parse(response.body);
        final JsonObject rootObject = root.getAsJsonObject();
        final VideoDataConditions dataConditions = new VideoDataConditions(providerName);

        // Every field is checked with has(), so a reply without resultCode or data leaves the
        // matching properties at their defaults in VideoDataConditions.
        if (rootObject.has("resultCode")) {
            dataConditions.setStatusCode(rootObject.get("resultCode").getAsInt());
        }
        if (rootObject.has("data")) {
            final JsonObject object = rootObject.getAsJsonObject("data");
            if (object.has("url")) {
                dataConditions.setUrl(object.get("url").getAsString());
            }
            if (object.has("urlRmgIFrame")) {
                dataConditions.setRmgIFrameUrl(object.get("urlRmgIFrame").getAsString());
            }
            if (object.has("type")) {
                final EventWidgetsPresenter.StreamType type;
                // Only the exact string "WATCH_AND_BET" maps to WATCH_AND_BET. Any other value,
                // including a differently cased one, becomes BET_AND_WATCH.
                type = object.get("type").getAsString().equals("WATCH_AND_BET") ? EventWidgetsPresenter.StreamType.WATCH_AND_BET : EventWidgetsPresenter.StreamType.BET_AND_WATCH;
                dataConditions.setStreamType(type);
            }
        }
        return dataConditions;
    }

    /**
     * These three methods fetch a provider-specific URL with no headers and hand the raw body to
     * the matching VideoParser method.
     */
    @Override
    public VideoStreamData getVideoIMGData(String url, StageListener stageListener) throws RequestException {
        return VideoStreamData.VideoParser.parseIMG(mClient.performGET(url, new HashMap<>(), stageListener).body);
    }

    @Override
    public VideoStreamData getVideoATRData(String url, StageListener stageListener) throws RequestException {
        return VideoStreamData.VideoParser.parseATR(mClient.performGET(url, new HashMap<>(), stageListener).body);
    }

    @Override
    public VideoStreamData getVideoRUKData(String url, StageListener stageListener) throws RequestException {
        return VideoStreamData.VideoParser.parseRUK(mClient.performGET(url, new HashMap<>(), stageListener).body);
    }

    /**
     * Task for the date picker widget. The URL query depends on whether the tab is a date tab
     * (isGrouped) or a filter tab, plus an optional sport category.
     */
    @Override
    public AbstractBackgroundTask<DatePickerWidgetData.DatePickerResponse> getDatePickerData(@Nonnull IDatePickerPopup.Tab selectedTab,
                                                                                             @Nullable String categoryId,
                                                                                             StageListener stageListener) {
        return new AbstractBackgroundTask<DatePickerWidgetData.DatePickerResponse>(mContext, "DatePickerTask") {
            @Override
            protected DatePickerWidgetData.DatePickerResponse requestData() throws Exception {
                String url = mBaseUrl + "view/datepicker";
                // append tab
                if (selectedTab.isGrouped) {
                    // Date tabs always use filter=DATE followed by an explicit day.
                    url += "?filter=DATE";

                    // extract date
                    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    // The calendar is in UTC and its time fields are cleared first, so the date
                    // sent is a UTC calendar day regardless of the device time zone.
                    CalendarUtils.clearTime(calendar);

                    // Shifts run from -3 days for DAY_2_BEFORE_YESTERDAY to +3 for
                    // DAY_2_AFTER_TOMORROW. A date tab not listed here keeps the current UTC day.
                    switch (selectedTab) {
                        case DAY_2_BEFORE_YESTERDAY:
                            calendar.add(Calendar.DATE, -3);
                            break;
                        case DAY_1_BEFORE_YESTERDAY:
                            calendar.add(Calendar.DATE, -2);
                            break;
                        case YESTERDAY:
                            calendar.add(Calendar.DATE, -1);
                            break;
                        case TOMORROW:
                            calendar.add(Calendar.DATE, 1);
                            break;
                        case DAY_1_AFTER_TOMORROW:
                            calendar.add(Calendar.DATE, 2);
                            break;
                        case DAY_2_AFTER_TOMORROW:
                            calendar.add(Calendar.DATE, 3);
                            break;
                    }

                    // The day is formatted as yyyy-MM-dd with the default locale. YESTERDAY yields
                    // the UTC day before today, for instance "&date=" followed by that day.
                    url += "&date=" + new SimpleDateFormat("yyyy-MM-dd",
                            Formatter.DEFAULT_LOCALE).format(calendar.getTime());
                } else {
                    // Only NOW_AND_NEXT and IN_PLAY add a filter. Any other non-date tab sends no
                    // query at this point.
                    switch (selectedTab) {
                        case NOW_AND_NEXT:
                            url += "?filter=NOW_AND_NEXT";
                            break;
                        case IN_PLAY:
                            url += "?filter=INPLAY";
                            // The user's default in-play time filter is read at run time. A value
                            // of 30 adds "&startingin=30"; zero or below adds nothing.
                            long timeMinutes = mContext.getUserDataManager().getSettings().getDefaultInPlayTimeFilter().minutes;
                            if (timeMinutes > 0) {
                                url += "&startingin=" + timeMinutes;
                            }
                            break;
                    }
                }

                // append section
                if (!Strings.isNullOrEmpty(categoryId)) {
                    // Chooses "&" or "?" depending on whether a query was already added. An
                    // unfiltered tab with category "5" gives "view/datepicker?sportCategoryId=5".
                    url += url.contains("?") ? "&" : "?";
                    url += "sportCategoryId=" + categoryId;
                }

                // The parser receives the selected tab, so the same response shape can be
                // interpreted per tab.
                JacksonParser<DatePickerWidgetData.DatePickerResponse> parser =
                        new DatePickerWidgetData.Parser(mContext, selectedTab, stageListener);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Task that GETs "view/home" and parses it with HomeParser into the home screen data.
     */
    @Override
    public AbstractBackgroundTask<HomeSportsData> getHomeData(StageListener stageListener) {
        return new AbstractBackgroundTask<HomeSportsData>(mContext, "HomeTask") {
            @Override
            protected HomeSportsData requestData() throws Exception {
                String url = mBaseUrl + "view/home";
                JacksonParser<HomeSportsData> parser =
                        new HomeParser(mContext, stageListener);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Greyhounds map to the "greyhounds" path; every other sport value maps to "horses". The same
     * rule is repeated in the racing methods below.
     */
    @Override
    public RacingHomeData getRacingHome(Sports targetSport, StageListener stageListener) throws RequestException {
        JacksonParser<RacingHomeData> parser =
                new RacingHomeData.Parser(mContext, targetSport, stageListener);
        String url = mBaseUrl + "view/" + (targetSport == Sports.Greyhounds ? "greyhounds" : "horses") + "/racinghome";
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * GET of ".../meetings" for the chosen racing sport. The sport value affects only the URL, not
     * the parser.
     */
    @Override
    public MeetingsData getMeetings(Sports targetSport, StageListener stageListener) throws RequestException {
        JacksonParser<MeetingsData> parser =
                new MeetingsData.Parser(mContext, stageListener);
        String url = mBaseUrl + "view/" + (targetSport == Sports.Greyhounds ? "greyhounds" : "horses") + "/meetings";
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Fetches future races. The country filter sets both the query and the parser's behaviour.
     */
    @Override
    public FutureRacesData getFutureRaces(Sports targetSport, AnimalRacingCountryFilter countryFilter,
                                          StageListener stageListener) throws RequestException {
        JacksonParser<FutureRacesData> parser =
                new FutureRacesData.Parser(mContext, countryFilter, stageListener);
        // Only UK_AND_IRELAND is sent by name; any other filter value is sent as countryalias=ALL.
        String url = mBaseUrl + "view/" + (targetSport == Sports.Greyhounds ? "greyhounds" : "horses") +
                "/futures?countryalias=" + (countryFilter == AnimalRacingCountryFilter.UK_AND_IRELAND ? "UK_AND_IRELAND" : "ALL");
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Task that GETs ".../allraces" and parses a list of events. The task name includes the sport,
     * giving names like "AllRaces_Greyhounds".
     */
    @Override
    public AbstractBackgroundTask<List<Event>> getAllRaces(Sports targetSport, StageListener stageListener) {
        return new AbstractBackgroundTask<List<Event>>(mContext, "AllRaces_" + targetSport.toString()) {
            @Override
            protected List<Event> requestData() throws Exception {
                JacksonParser<List<Event>> parser =
                        new HorseRacingAllRacesPresenter.Parser(mContext, stageListener);
                String url = mBaseUrl + "view/" + (targetSport == Sports.Greyhounds ? "greyhounds" : "horses") + "/allraces";
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Task for the racing event view of one event, keyed by sport name. currentEventId is appended
     * raw as eventid.
     */
    @Override
    public AbstractBackgroundTask<AnimalRacingSevPullData> getAnimalRacingSevDataTask(Sports targetSport,
                                                                                      String currentEventId,
                                                                                      StageListener stageListener) {
        return new AbstractBackgroundTask<AnimalRacingSevPullData>(mContext, "AnimalRacingSevPullDataTask_" + targetSport.name()) {
            @Override
            protected AnimalRacingSevPullData requestData() throws Exception {
                JacksonParser<AnimalRacingSevPullData> parser =
                        new AnimalRacingSevPullData.Parser(mContext, stageListener);
                // For Greyhounds and event id "42" the URL ends
                // "view/greyhounds/event?eventid=42".
                String url = mBaseUrl + "view/" + (targetSport == Sports.Greyhounds ? "greyhounds" : "horses") + "/event?eventid=" + currentEventId;
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Reads bet history of the given type from "bethistory/" + type.name, with optional from, to
     * and size query values.
     */
    @Override
    public MyBetsData getMyBets(MyBetsTask.DataType type, @Nullable String from, @Nullable String to, @Nullable String size, StageListener stageListener) throws RequestException {
        String url = mBaseUrl + "bethistory/" + type.name;
        // A LinkedHashMap keeps the parameters in from, to, size order. Null arguments are left
        // out, so from="a", size="20" yields only those two keys.
        Map<String, List<String>> queryParameters = new LinkedHashMap<>();
        if (from != null) {
            queryParameters.put("from", Collections.singletonList(from));
        }
        if (to != null) {
            queryParameters.put("to", Collections.singletonList(to));
        }
        if (size != null) {
            queryParameters.put("size", Collections.singletonList(size));
        }

        // With no parameters the URL is used as is. Otherwise UrlUtils rebuilds it from a
        // java.net.URL with the query map.
        if (!queryParameters.isEmpty()) {
            try {
                url = UrlUtils.setQuery(new URL(url), queryParameters).toString();
            } catch (Exception e) {
                // A malformed URL is reported as a RequestException carrying a response built from
                // the URL alone, since no request was sent.
                throw new RequestException(new HttpResponse(url), e);
            }
        }

        // MyBetsParser reads the bet list. getCommonHeaders(true) guarantees a session-token
        // header, either the real one or "null".
        MyBetsParser parser = new MyBetsParser(mContext, stageListener);
        mClient.performGET(url, getCommonHeaders(true), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Fetches a single bet by id through the same list parser, then returns the parsed data's
     * latest entry.
     */
    @Override
    public MyBetData getMyBet(String betId, StageListener stageListener) throws RequestException {
        String url = mBaseUrl + "bethistory/" + betId;

        MyBetsParser parser = new MyBetsParser(mContext, stageListener);
        mClient.performGET(url, getCommonHeaders(true), parser, stageListener);
        MyBetsData betsData = parser.getResult();
        // Throws if the parser yields no data, since getLatestData is called on the result
        // directly.
        return betsData.getLatestData();
    }

    /**
     * Same optional from/to query building as getMyBets, for "bethistory/statistics".
     */
    @Override
    public MyBetsStatisticsData getMyBetsStatistics(@Nullable String from, @Nullable String to, StageListener stageListener) throws RequestException {
        String url = mBaseUrl + "bethistory/statistics";
        Map<String, List<String>> queryParameters = new LinkedHashMap<>();
        if (from != null) {
            queryParameters.put("from", Collections.singletonList(from));
        }
        if (to != null) {
            queryParameters.put("to", Collections.singletonList(to));
        }

        if (!queryParameters.isEmpty()) {
            try {
                url = UrlUtils.setQuery(new URL(url), queryParameters).toString();
            } catch (Exception e) {
                throw new RequestException(new HttpResponse(url), e);
            }
        }

        MyBetsStatisticsData.Parser parser = new MyBetsStatisticsData.Parser(mContext, stageListener);
        // Uses headers without the forced session-token, so when not logged in the header is
        // absent instead of "null".
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Task that saves the given settings together with the favourites currently held by the user
     * data manager. It returns true once the POST completes.
     */
    @Override
    public AbstractBackgroundTask<Boolean> saveUserSettings(ISettings settings, StageListener stageListener) {
        return new AbstractBackgroundTask<Boolean>(mContext, "commitFavouritesTask") {
            @Override
            protected Boolean requestData() throws Exception {
                // Favourites are read when the task runs, not when it is created, so later edits
                // are included.
                IFavourites favourites = mContext.getUserDataManager().getFavourites();
                performSetUserSettings(settings, favourites, stageListener);
                return true;
            }
        };
    }

    /**
     * Saves the stored settings and favourites as they are when the task runs. It shares its task
     * name with saveUserSettings.
     */
    @Override
    public AbstractBackgroundTask<Boolean> saveFavourites(StageListener stageListener) {
        return new AbstractBackgroundTask<Boolean>(mContext, "commitFavouritesTask") {
            @Override
            protected Boolean requestData() throws Exception {
                IFavourites favourites = mContext.getUserDataManager().getFavourites();
                ISettings settings = mContext.getUserDataManager().getSettings();

                performSetUserSettings(settings, favourites, stageListener);
                return true;
            }
        };
    }

    /**
     * Posts {"getSettings", "getFavorites"} flags to "settings/get". The payload is parsed with
     * the context so favourites can be resolved.
     */
    @Override
    public UserSettingsResponse getUserSettings(boolean includeSettings, boolean includeFavourites, StageListener stageListener) throws RequestException {
        JsonObject data = new JsonObject();
        data.addProperty("getSettings", includeSettings);
        data.addProperty("getFavorites", includeFavourites);

        final String url = mBaseUrl + "settings/get";
        GatewayCommonParserOld<UserSettingsResponse> parser =
                new GatewayCommonParserOld<UserSettingsResponse>(mContext, stageListener) {
                    @Override
                    protected UserSettingsResponse parseData(JsonParser parser) throws IOException {
                        // The envelope is handled by GatewayCommonParserOld; only the data part
                        // reaches UserSettingsResponse.parse.
                        return UserSettingsResponse.parse(mContext, parser);
                    }
        };
        mClient.performPOST(url, "application/json", data.toString(), getCommonHeaders(true), parser, stageListener);
        return parser.getResult();
    }

    @Nullable
    @Override
    public AbstractBackgroundTask<Event> getEvent(String eventId, StageListener stageListener) {
        // The event id is placed in both the task name and the URL, so each event gets its own
        // task name.
        return new AbstractBackgroundTask<Event>(mContext, "EventTask_" + eventId) {
            @Override
            protected Event requestData() throws Exception {
                String url = mBaseUrl + "view/event?eventid=" + eventId;
                JacksonParser<Event> parser = new Event.Parser(mContext, stageListener);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Task for in-play content, limited to maxEventsCount events and optionally to one sport
     * category.
     */
    @Override
    public AbstractBackgroundTask<InPlayResponse> getInPlayContent(int maxEventsCount,
                                                                   @Nullable String categoryId,
                                                                   StageListener stageListener) {
        return new AbstractBackgroundTask<InPlayResponse>(mContext, "InPlayTask") {
            @Override
            protected InPlayResponse requestData() throws Exception {
                // The time window comes from the user's default in-play filter at run time, not
                // from a parameter.
                InPlayTimeFilter interval = getClientContext()
                        .getUserDataManager().getSettings().getDefaultInPlayTimeFilter();

                // With 10 events, 60 minutes and category "3" the URL is
                // "view/inplaynp?threshold=10&startingin=60&sportCategoryId=3". Only null omits
                // the category; an empty string is still appended.
                String url = mBaseUrl + "view/inplaynp?threshold=" + maxEventsCount  + "&" +
                        "startingin=" + interval.minutes +
                        (categoryId == null ? "" : "&sportCategoryId=" + categoryId);
                JacksonParser<InPlayResponse> parser =
                        InPlayResponse.getParser(mContext, categoryId, stageListener);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    @Override
    public AbstractBackgroundTask<VirtualSportsOverview> getVirtualSportsContent(@Nullable String categoryId,
                                                                                 @Nullable String eventId,
                                                                                 StageListener stageListener) {
        // String concatenation turns a null categoryId into the task name
        // "virtual_sports_task_null".
        return new AbstractBackgroundTask<VirtualSportsOverview>(mContext, "virtual_sports_task_" + categoryId) {
            @Override
            protected VirtualSportsOverview requestData() throws Exception {
                JacksonParser<VirtualSportsOverview> parser =
                        new VirtualSportsOverview.Parser(mContext, categoryId, stageListener);

                // categoryid is added only when non-empty. eventid is then added with "?" or "&"
                // depending on whether a query already exists.
                String url = mBaseUrl + "view/virtuals/home/ANDROID" +
                        (Strings.isNullOrEmpty(categoryId) ? "" : "?categoryid=" + categoryId);
                if (!Strings.isNullOrEmpty(eventId)) {
                    url += (url.contains("?") ? "&" : "?") + "eventid=" + eventId;
                }

                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Task for the A–Z sports list; the interval value comes from the description's time filter.
     */
    @Override
    public AbstractBackgroundTask<AzSportsOverview> getAzSports(BetBrowserModel.DataDescription description,
                                                                StageListener stageListener) {
        return new AbstractBackgroundTask<AzSportsOverview>(mContext, "Sports_overview") {
            @Override
            protected AzSportsOverview requestData() throws Exception {
                JacksonParser<AzSportsOverview> parser =
                        new AzSportsOverview.Parser(mContext, description, stageListener);

                // getInterval supplies the query value verbatim, so the time filter's own encoding
                // decides what the server receives.
                String valueField = description.timeFilter.getInterval();

                final String url = mBaseUrl + "view/az/sports" + "?interval=" + valueField;
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Same as getAzSports but for "view/az/couponlist", with the coupons parser.
     */
    @Override
    public AbstractBackgroundTask<AzCouponsOverview> getAzCoupons(BetBrowserModel.DataDescription description,
                                                                  StageListener stageListener) {
        return new AbstractBackgroundTask<AzCouponsOverview>(mContext, "Coupons_overview") {
            @Override
            protected AzCouponsOverview requestData() throws Exception {
                JacksonParser<AzCouponsOverview> parser =
                        new AzCouponsOverview.Parser(mContext, description, stageListener);
                String valueField = description.timeFilter.getInterval();
                final String url = mBaseUrl + "view/az/couponlist" + "?interval=" + valueField;
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Fetches coupons for one sport before returning. Note that the id is sent as sportId here,
     * while the task-based getAzCouponsForSport sends sportCategoryId.
     */
    @Override
    public AzCouponsOverview getCoupons(String categoryId, BetBrowserModel.DataDescription description,
                                        StageListener stageListener) throws RequestException {
        JacksonParser<AzCouponsOverview> couponsParser =
                new AzCouponsOverview.Parser(mContext, description, stageListener);
        String valueField = description.timeFilter.getInterval();
        final String couponsUrl = mBaseUrl + "view/sport/couponlist?sportId=" + categoryId + "&interval=" + valueField;
        mClient.performGET(couponsUrl, getCommonHeaders(), couponsParser, stageListener);
        return couponsParser.getResult();
    }

    /**
     * Fetches match events for a category and time window.
     */
    @Override
    public MEVOverview getMatches(BetBrowserModel.DataDescription description, @Nonnull TimeFilter interval, @Nonnull String categoryId, StageListener stageListener) throws RequestException {
        JacksonParser<MEVOverview> parser =
                new MEVOverview.Parser(mContext, description, stageListener);
        // hoursFromNow of 0 means no limit and is sent as "ALL"; otherwise the hour count is sent,
        // e.g. 24 gives interval=24.
        String valueField = interval.hoursFromNow == 0 ? "ALL" : String.valueOf(interval.hoursFromNow);
        final String url = mBaseUrl + String.format("view/events/matches?categoryid=%s&interval=%s", categoryId, valueField);
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Specials for the description's id. No interval is sent, so the time filter plays no part in
     * the request.
     */
    @Override
    public MEVOverview getSpecials(BetBrowserModel.DataDescription description, StageListener stageListener) throws RequestException {
        JacksonParser<MEVOverview> parser =
                new MEVOverview.Parser(mContext, description, stageListener);
        final String url = mBaseUrl + String.format("view/events/specials?categoryid=%s", description.mId);
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Outrights for the description's id, read with the same MEVOverview parser as matches and
     * specials.
     */
    @Override
    public MEVOverview getOutrights(BetBrowserModel.DataDescription description, StageListener stageListener) throws RequestException {
        JacksonParser<MEVOverview> parser =
                new MEVOverview.Parser(mContext, description, stageListener);
        final String url = mBaseUrl + String.format("view/events/outrights?categoryid=%s", description.mId);
        mClient.performGET(url, getCommonHeaders(), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Task fetching the event groups of one category, named per sport id so different sports get
     * different task names.
     */
    @Override
    public AbstractBackgroundTask<List<Category>> getEventGroupsData(String sportId,
                                                                     StageListener stageListener) {
        return new AbstractBackgroundTask<List<Category>>(mContext, "event_groups_task_" + sportId) {
            @Override
            protected List<Category> requestData() throws Exception {
                JacksonParser<List<Category>> parser =
                        new EventGroupsParser(mContext, stageListener);
                final String url = mBaseUrl + String.format("view/eventgroups?categoryid=%s",  sportId);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Task for a sport's competitions within the description's time interval.
     */
    @Override
    public AbstractBackgroundTask<AzCompetitionOverview> getAzCompetitions(BetBrowserModel.DataDescription description,
                                                                           StageListener stageListener) {
        return new AbstractBackgroundTask<AzCompetitionOverview>(mContext, "Competitions_task") {
            @Override
            protected AzCompetitionOverview requestData() throws Exception {
                JacksonParser<AzCompetitionOverview> parser =
                        new AzCompetitionOverview.Parser(mContext, description, stageListener);
                String valueField = description.timeFilter.getInterval();
                final String url = mBaseUrl + String.format("view/sport/competitions?interval=%s&sportCategoryId=%s",
                        valueField, description.mId);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Grouped leagues for a sport. It shares the task name "Competitions_task" and the parser with
     * getAzCompetitions but sends no interval.
     */
    @Override
    public AbstractBackgroundTask<AzCompetitionOverview> getAzGroupedCompetitions(BetBrowserModel.DataDescription description,
                                                                                  StageListener stageListener) {
        return new AbstractBackgroundTask<AzCompetitionOverview>(mContext, "Competitions_task") {
            @Override
            protected AzCompetitionOverview requestData() throws Exception {
                JacksonParser<AzCompetitionOverview> parser =
                        new AzCompetitionOverview.Parser(mContext, description, stageListener);
                final String url = mBaseUrl + String.format("view/sport/groupedleagues?sportCategoryId=%s", description.mId);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Coupons for one sport within the description's interval, using sportCategoryId as the query
     * key.
     */
    @Override
    public AbstractBackgroundTask<AzCouponsOverview> getAzCouponsForSport(BetBrowserModel.DataDescription description,
                                                                          StageListener stageListener) {
        return new AbstractBackgroundTask<AzCouponsOverview>(mContext, "Coupons_sport_overview") {
            @Override
            protected AzCouponsOverview requestData() throws Exception {
                JacksonParser<AzCouponsOverview> parser =
                        new AzCouponsOverview.Parser(mContext, description, stageListener);
                String valueField = description.timeFilter.getInterval();
                final String url = mBaseUrl + String.format("view/sport/couponlist?sportCategoryId=%s&interval=%s",
                        description.mId, valueField);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Outrights for one sport category, with no interval.
     */
    @Override
    public AbstractBackgroundTask<AzOutrightsOverview> getAzOutrights(BetBrowserModel.DataDescription description,
                                                                       StageListener stageListener) {
        return new AbstractBackgroundTask<AzOutrightsOverview>(mContext, "Outrights_task") {
            @Override
            protected AzOutrightsOverview requestData() throws Exception {
                JacksonParser<AzOutrightsOverview> parser =
                        new AzOutrightsOverview.Parser(mContext, description, stageListener);
                final String url = mBaseUrl + String.format("view/sport/outrights?sportCategoryId=%s", description.mId);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Specials for one sport category, with no interval.
     */
    @Override
    public AbstractBackgroundTask<AzSpecialsOverview> getAzSpecials(BetBrowserModel.DataDescription description,
                                                                     StageListener stageListener) {
        return new AbstractBackgroundTask<AzSpecialsOverview>(mContext, "Specials_task") {
            @Override
            protected AzSpecialsOverview requestData() throws Exception {
                JacksonParser<AzSpecialsOverview> parser =
                        new AzSpecialsOverview.Parser(mContext, description, stageListener);
                final String url = mBaseUrl + String.format("view/sport/specials?sportCategoryId=%s", description.mId);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Events of one coupon within the description's interval. The coupon id is part of the task
     * name.
     */
    @Override
    public AbstractBackgroundTask<CouponsOverview> getCouponEventsNew(BetBrowserModel.DataDescription description,
                                                                   String couponId,
                                                                   StageListener stageListener) {
        return new AbstractBackgroundTask<CouponsOverview>(mContext, "COUPON_TASK_" + couponId) {
            @Override
            protected CouponsOverview requestData() throws Exception {
                JacksonParser<CouponsOverview> parser =
                        new CouponsOverview.Parser(mContext, description, stageListener);
                String valueField = description.timeFilter.getInterval();
                final String url = mBaseUrl + String.format("view/coupon?id=%s&interval=%s", couponId, valueField);
                mClient.performGET(url, getCommonHeaders(), parser, stageListener);
                return parser.getResult();
            }
        };
    }

    /**
     * Builds a JSON description of the current selections and requested bet types and posts it to
     * "calculatebets". The parser reads the reply for the given odds format.
     */
    @Override
    public ComboPreventionData calculateBets(Map<String, Bet> bets,
                                             @Nullable Map<BetPlacementMode, Set<BetType>> modes,
                                             @Nonnull Formatter.OddsType oddsType,
                                             StageListener stageListener) throws RequestException {
        // Stays null if building the body throws. The exception is then only logged and null is
        // passed to performPOST as the body.
        String data = null;
        try {
            // Resulting shape: {"oddsFormat": ..., "selections": [{"id", "eachWay"}...],
            // "betTypes": [...]}. With one selection "s1" marked each-way: selections =
            // [{"id":"s1","eachWay":true}].
            JsonNode node = JacksonParser.createJsonObject(jsonBuilder -> {
                jsonBuilder.writeStringField("oddsFormat", Formatter.OddsType.toSettingsName(oddsType));

                jsonBuilder.writeFieldName("selections");
                jsonBuilder.writeStartArray();
                for (String selectionId : bets.keySet()) {
                    jsonBuilder.writeStartObject();
                    jsonBuilder.writeStringField("id", selectionId);
                    // Each key is looked up again in the map, so every key must map to a non-null
                    // Bet.
                    jsonBuilder.writeBooleanField("eachWay", bets.get(selectionId).state().isEachWayChecked());
                    jsonBuilder.writeEndObject();
                }
                jsonBuilder.writeEndArray();
                // betTypes is left out entirely when modes is null. An empty map instead yields an
                // empty array.
                if (modes != null) {
                    jsonBuilder.writeFieldName("betTypes");
                    jsonBuilder.writeStartArray();
                    for (BetPlacementMode mode : modes.keySet()) {
                        Set<BetType> typesSet = modes.get(mode);
                        // A mode with no bet types produces one entry that holds only that mode's
                        // key.
                        if (typesSet.isEmpty()) {
                            jsonBuilder.writeStartObject();
                            jsonBuilder.writeStringField("type", BetPlacementMode.SBTKeyByMode(mode));
                            jsonBuilder.writeEndObject();
                        } else {
                            for (BetType type : typesSet) {
                                jsonBuilder.writeStartObject();
                                // SINGLE and ACCA always use their own mode's key, whatever mode
                                // they are listed under. Other types use the enclosing mode's key
                                // and add systemType from mTypeName.
                                if (BetType.SINGLE == type) {
                                    jsonBuilder.writeStringField("type", BetPlacementMode.SBTKeyByMode(BetPlacementMode.SINGLE));
                                } else if (BetType.ACCA == type) {
                                    jsonBuilder.writeStringField("type", BetPlacementMode.SBTKeyByMode(BetPlacementMode.ACCA));
                                } else {
                                    jsonBuilder.writeStringField("type", BetPlacementMode.SBTKeyByMode(mode));
                                    jsonBuilder.writeStringField("systemType", type.mTypeName);
                                }
                                jsonBuilder.writeEndObject();
                            }
                        }
                    }
                    jsonBuilder.writeEndArray();
                }
            });
            data = node.toString();
        } catch (Exception ex) {
            LoggerFactory.getLogger(getClass()).error(ex.getMessage(), ex);
        }

        ComboPreventionData.Parser parser = new ComboPreventionData.Parser(mContext, oddsType);
        // Whether a session-token header is forced depends on partial authorization at call time.
        mClient.performPOST(mBaseUrl + "calculatebets", "application/json", data,
                getCommonHeaders(mContext.getAuthorization().isAuthorizedPartially()), parser, stageListener);
        return parser.getResult();
    }

    /**
     * Posts the event id and selection ids to "yourbet". The reply is parsed with the event id so
     * YourBet can be tied to that event.
     */
    @Override
    public YourBet getYourBet(String eventId, Set<String> selectionIds, StageListener stageListener) throws RequestException {
        JacksonParser<YourBet> parser = new GatewayCommonParserOld<YourBet>(mContext, stageListener) {
            @Override
            protected YourBet parseData(JsonParser parser) throws IOException {
                return YourBet.parse(eventId, parser);
            }
        };

        // concat gives the same result as "+" here, base URL plus "yourbet".
        String url = mBaseUrl.concat("yourbet");
        try {
            JsonNode node = JacksonParser.createJsonObject(jsonBuilder -> {
                jsonBuilder.writeStringField("eventId", eventId);

                jsonBuilder.writeFieldName("selections");
                jsonBuilder.writeStartArray();
                for (String selectionId : selectionIds) {
                    jsonBuilder.writeString(selectionId);
                }
                jsonBuilder.writeEndArray();
            });

            // Sent with headers that include session-token only when authorization data exists.
            mClient.performPOST(url, "application/json", node.toString(), getCommonHeaders(false), parser, stageListener);
        } catch (IOException e) {
            // Only an IOException raised inside this block is wrapped here, with a response built
            // from the URL since no reply exists.
            throw new RequestException(new HttpResponse(url), e);
        }

        return parser.getResult();
    }

    /**
     * Shorthand for the variant that never adds the placeholder token.
     */
    private Map<String, String> getCommonHeaders() {
        return getCommonHeaders(false);
    }

    /**
     * Builds a new mutable map on every call, so callers may add or replace entries such as
     * session-token without affecting other requests.
     */
    private Map<String, String> getCommonHeaders(boolean insertSessionTokenOnlyIfAuthenticated) {
        IClientContext.BuildInfo buildInfo = mContext.getBuildInfo();
        Map<String, String> result = new HashMap<>();
        result.put("client-id", buildInfo.mPlatformID);
        result.put("client-app-version", buildInfo.mApplicationVersion);
        result.put("client-os-version", buildInfo.mOSVersion);
        result.put("client-language", mContext.getLanguages().getCurrentLangPrefix());
        // A new random UUID per call gives each request its own request-id, including repeated
        // calls to the same endpoint.
        result.put("request-id", UUID.randomUUID().toString());
        AuthorizationData authorizationData = mContext.getAuthorization().getAuthorizationData();
        // When logged in, the gateway session id is sent as session-token.
        if (authorizationData != null) {
            result.put("session-token", authorizationData.getGatewayData().getSessionId());
        }
        // With the flag set and no authorization, the header holds the four-character string
        // "null" rather than being left out. Without the flag it is left out.
        if (insertSessionTokenOnlyIfAuthenticated && authorizationData == null) {
            result.put("session-token", "null");
        }
        // The user agent is computed from the context each time, not stored.
        result.put("user-agent", mContext.getClientUtils().getHttpUserAgent(mContext));
        return result;
    }

    /**
     * Posts the full settings, extended settings and favourites to "settings/set" in one body. No
     * reply content is parsed.
     */
    private void performSetUserSettings(@Nonnull ISettings settings,
                                              @Nonnull IFavourites favourites,
                                              StageListener stageListener) throws RequestException {
        String url = mBaseUrl + "settings/set";
        try {
            // Body shape: {"settings": ..., "extSettings": ..., "favorites": ...}. The objects
            // written come from the toJson methods of the settings and favourites.
            JsonNode node = JacksonParser.createJsonObject(jsonBuilder -> {
                jsonBuilder.writeFieldName("settings");
                jsonBuilder.writeObject(settings.toJson());
                jsonBuilder.writeFieldName("extSettings");
                jsonBuilder.writeObject(settings.getExtSetings().createJsonObject());
                jsonBuilder.writeFieldName("favorites");
                jsonBuilder.writeObject(favourites.toJson());
            });
            // A forced session-token is sent, the same as for the other user-bound endpoints.
            mClient.performPOST(url, "application/json", node.toString(), getCommonHeaders(true), stageListener);
        } catch (IOException e) {
            throw new RequestException(new HttpResponse(url), e);
        }
    }

    /**
     * GETs personal data for a user id, with the start window taken from the given filter's
     * minutes, e.g. userid=u1&startingin=15.
     */
    @Override
    public PersonalData getPersonalData(@Nonnull String userId, InPlayTimeFilter beforeStartTime) throws RequestException {
        Map<String, String> headers = getCommonHeaders();
        String url = mBaseUrl + "view/personaldata?userid=" + userId + "&startingin=" + beforeStartTime.minutes;
        JacksonParser<PersonalData> parser = new PersonalData.Parser(mContext);
        mClient.performGET(url, headers, parser, null);
        return parser.getResult();
    }

    /**
     * Matches for a sport between from and to, which are inserted into the query verbatim.
     */
    @Override
    public EventsData getMevMatches(String categoryId, String from, String to) throws RequestException {
        String url = mBaseUrl + "view/events/matches/daterange?sportId=" + categoryId + "&from=" + from + "&to=" + to;

        JacksonParser<EventsData> parser = new MevParser(mContext, null);
        mClient.performGET(url, getCommonHeaders(), parser, null);
        return parser.getResult();
    }

    /**
     * Shortened match list for one category, read with the same parser as the date-range overload.
     */
    @Override
    public EventsData getMevMatches(String liveNowCategoryId) throws RequestException {
        String url = mBaseUrl + "view/events/matches/shortened?categoryid=" + liveNowCategoryId;

        JacksonParser<EventsData> parser = new MevParser(mContext, null);
        mClient.performGET(url, getCommonHeaders(), parser, null);
        return parser.getResult();
    }

    /**
     * Looks up deep-link categories by category id through the shared helper.
     */
    @Override
    public List<Category> getDeepLinkCategory(String categoryId) throws RequestException {
        return getDeepLinkCategory(categoryId, "categoryid");
    }

    /**
     * Same lookup keyed by sport id; only the query parameter name differs.
     */
    @Override
    public List<Category> getDeepLinkSport(String sportId) throws RequestException {
        return getDeepLinkCategory(sportId, "sportid");
    }

    /**
     * Builds "view/deeplink/category?<name>=<id>" and parses the "categories" array of the
     * envelope's data into a list.
     */
    private List<Category> getDeepLinkCategory(String sport, String sportParamName) throws RequestException {
        String url = mBaseUrl + "view/deeplink/category?" + sportParamName + "=" + sport;
        JacksonParser<List<Category>> parser = new GatewayCommonParser<List<Category>>(mContext, null) {
            @Override
            protected List<Category> parseData(JsonParser parser) throws IOException {
                List<Category> categories = new ArrayList<>();

                JacksonParser.parseObject(parser, new JacksonParser.ValueReader("categories") {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        // Advances token by token, parsing one Category per element until the
                        // array closes. An empty array yields an empty list.
                        for (; parser.nextToken() != JsonToken.END_ARRAY; ) {
                            Category category = Category.parse(mContext, parser);
                            categories.add(category);
                        }
                    }
                });

                return categories;
            }
        };

        mClient.performGET(url, getCommonHeaders(), parser, null);
        return parser.getResult();
    }

    /**
     * GETs the reality-check info, with no session-token forced and no stage listener.
     */
    @Override
    public RcpInfo getRealityCheck() throws RequestException {
        String url = mBaseUrl + "api/platform/reality-check/get";

        JacksonParser<RcpInfo> parser = new GatewayCommonParserOld<RcpInfo>(mContext, null) {
            @Override
            protected RcpInfo parseData(JsonParser parser) throws IOException {
                return RcpInfo.parse(parser);
            }
        };

        mClient.performGET(url, getCommonHeaders(), parser, null);
        return parser.getResult();
    }

    /**
     * Fetches events for a set of selection ids, sent as one comma-separated selectionids value.
     */
    @Override
    public List<Event> getDeepLinkSelections(Set<String> selectionsIds) throws RequestException {
        String url = mBaseUrl + "view/deeplink/selections";
        StringBuilder sb = new StringBuilder();
        Iterator<String> i = selectionsIds.iterator();
        // Joins without a trailing comma: {"a","b","c"} becomes "a,b,c". An empty set gives an
        // empty value.
        while (i.hasNext()) {
            sb.append(i.next());
            if (i.hasNext()) {
                sb.append(",");
            }
        }

        Map<String, List<String>> queryParameters = new LinkedHashMap<>();
        // A single parameter holds the joined string, so UrlUtils sees one value rather than one
        // per id.
        queryParameters.put("selectionids", Collections.singletonList(sb.toString()));
        try {
            url = UrlUtils.setQuery(new URL(url), queryParameters).toString();
        } catch (Exception e) {
            // If the query cannot be applied, the trace is printed and the request still goes to
            // the path without a query.
            e.printStackTrace();
        }

        JacksonParser<List<Event>> parser = getEventsParser();

        mClient.performGET(url, getCommonHeaders(), parser, null);
        return parser.getResult();
    }

    /**
     * These three lookups share getDeepLinkEvent and differ only in the id parameter name.
     */
    @Override
    public Event getDeepLinkEventById(String eventId) throws RequestException {
        return getDeepLinkEvent(eventId, "eventid");
    }

    @Override
    public Event getDeepLinkEventByMarketId(String marketId) throws RequestException {
        return getDeepLinkEvent(marketId, "marketid");
    }

    @Override
    public Event getDeepLinkEventBySelectionId(String selectionId) throws RequestException {
        return getDeepLinkEvent(selectionId, "selectionid");
    }

    /**
     * Fetches deep-link events for one id and returns the first, or null when the list is null or
     * empty.
     */
    private Event getDeepLinkEvent(String id, String idParamName) throws RequestException {
        String url = mBaseUrl + "view/deeplink/events";
        Map<String, List<String>> queryParameters = new LinkedHashMap<>();
        queryParameters.put(idParamName, Collections.singletonList(id));
        try {
            url = UrlUtils.setQuery(new URL(url), queryParameters).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JacksonParser<List<Event>> parser = getEventsParser();

        mClient.performGET(url, getCommonHeaders(), parser, null);
        // Only the first event is returned; any further events in the reply are dropped.
        return !CollectionUtils.nullOrEmpty(parser.getResult()) ? parser.getResult().get(0) : null;
    }

    /**
     * Returns a new parser per call that reads the envelope's "events" array into a list of
     * events.
     */
    private JacksonParser<List<Event>> getEventsParser() {
        return new GatewayCommonParser<List<Event>>(mContext, null) {
            @Override
            protected List<Event> parseData(JsonParser parser) throws IOException {
                List<Event> events = new ArrayList<>();
                JacksonParser.parseObject(parser, new JacksonParser.ValueReader("events") {
                    @Override
                    public void parseValue(JsonParser valueParser) throws IOException {
                        // Loops until the array closes, passing over null entries so only real
                        // event objects reach Event.parse.
                        for (; parser.nextToken() != JsonToken.END_ARRAY;) {
                            // Skip empty values
                            if (parser.currentToken() == JsonToken.VALUE_NULL) {
                                continue;
                            }

                            Event event = Event.parse(mContext, parser);
                            events.add(event);
                        }
                    }
                });
                return events;
            }
        };
    }
}
