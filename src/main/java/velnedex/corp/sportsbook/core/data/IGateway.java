/*
 * Declares the client's gateway to the backend: HTTP header names, relative endpoint paths, and
 * one method per remote call for login and sessions, content browsing, bets, cash-out, KYC
 * documents, video and deep links. Methods come in two styles. Some return an
 * AbstractBackgroundTask that the caller runs and reads later, while others return the parsed
 * result directly and declare RequestException. Most take a StageListener alongside their inputs.
 * The interface holds no state, so session calls receive the token or client id as an argument.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.Formatter;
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
import velnedex.corp.sportsbook.core.bet_browser.sports.AzCompetitionOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzCouponsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzOutrightsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzSpecialsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzSportsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.CouponsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.MEVOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.ComboPreventionData;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.sbtech.RcpInfo;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.data.user.UserSettingsResponse;
import velnedex.corp.sportsbook.core.data.video.VideoConfigData;
import velnedex.corp.sportsbook.core.in_play.InPlayResponse;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTask;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutRequest;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetsStatisticsData;
import velnedex.corp.sportsbook.core.network.http.HttpClientFormData;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IGateway {
    /**
     * Names of the headers that carry the session token, client id, request id, language, app
     * version and OS version.
     */
    String HEADER_SESSION_TOKEN = "session-token";
    String HEADER_CLIENT_ID = "client-id";
    String HEADER_REQUEST_ID = "request-id";
    String HEADER_LANGUAGE = "client-language";
    String HEADER_APP_VERSION = "client-app-version";
    String HEADER_OS_VERSION = "client-os-version";

    /**
     * Relative endpoint paths for the main API. The three PARAM_ constants at the end are plain
     * key names with no path segments.
     */
    String AUTH = "auth";
    String HOME = "home";
    String LOGIN = "login";
    String LOGOUT = "logout";
    String PROLONG_SESSION = "prolong";
    String VIEW = "view";
    String INPLAY = "inplayview";
    String IMG_MEDIA = "media/getUrl";
    String YOUR_BET = "yourbet";
    String BETPLACEMENT = "placebet";
    String BETPLACEMENT_CHECK_STATUS = "betstatus";
    String CALC_BETS = "calculatebets";
    String BET_HISTORY = "bethistory";
    String CASHOUT = "cashout";
    String CASHOUT_CHECK_STATUS = "cashoutstatus";
    String GET_USER_SETTINGS = "settings/get";
    String SET_USER_SETTINGS = "settings/set";
    String PARAM_VIDEO_PROVIDER = "provider";
    String PARAM_VIDEO_PROVIDER_EVENT_ID = "providerEventId";
    String PARAM_EVENT_ID = "eventId";

    /**
     * Endpoints in a separate api/platform path tree for platform login, finalize, prolong and
     * logout, balance, document upload and submission, KYC status, user info and reality check.
     */
    String PLATFORM_LOGOUT = "api/platform/logout";
    String PLATFORM_PROLONG = "api/platform/prolong";
    String PLATFORM_LOGIN = "api/platform/login";
    String PLATFORM_FINALIZE = "api/platform/login/finalize";
    String PLATFORM_BALANCE = "api/platform/user/balance";
    String PLATFORM_DOC_UPLOAD = "api/platform/user/documents/upload";
    String PLATFORM_DOC_SUBMIT = "api/platform/user/documents/submitjob";
    String PLATFORM_KYC_STATUS = "api/platform/user/kycstatus";
    String PLATFORM_USER_INFO = "api/platform/user/info";
    String PLATFORM_RCP = "api/platform/reality-check/get";

    /**
     * Request full user info
     *
     * @param stageListener
     * @return {@link GatewayUserInfo}
     */
    GatewayUserInfo getUserInfo(StageListener stageListener) throws RequestException;

    /**
     * Request authentication
     *
     * @param username
     * @param password
     * @param stageListener
     * @return {@link GatewayLoginResponse}
     */
    GatewayLoginResponse login(String username, String password, StageListener stageListener) throws RequestException;

    /**
     * Request logout
     *
     * @param sessionToken
     * @param stageListener
     */
    void logout(String sessionToken, StageListener stageListener) throws RequestException;

    /**
     * Request session prolong
     *
     * @param sessionToken
     * @param stageListener
     * @return {@link GatewayData}
     */
    GatewayData prolongSession(String sessionToken, StageListener stageListener) throws RequestException;

    /**
     * Request app config
     *
     * @param stageListener
     * @return {@link AppConfig}
     */
    AbstractBackgroundTask<AppConfig> getAppConfig(StageListener stageListener);

    /**
     * Like getAppConfig above, this returns a task rather than data and declares no
     * RequestException. The result is read from the task once it has run.
     */
    AbstractBackgroundTask<HomeSportsData> getHomeData(StageListener stageListener);

    /**
     * The sport id is a primitive int here, so it cannot be null. The virtual-sports variant takes
     * a nullable String instead.
     */
    AbstractBackgroundTask<InPlayResponse> getInPlayContent(int sportId, String endDate, StageListener stageListener);

    /**
     * Each A–Z call takes a BetBrowserModel.DataDescription. Competitions and grouped competitions
     * share AzCompetitionOverview, and both coupon calls share AzCouponsOverview.
     */
    AbstractBackgroundTask<AzSportsOverview> getAzSports(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    AbstractBackgroundTask<AzSpecialsOverview> getAzSpecials(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    AbstractBackgroundTask<AzCompetitionOverview> getAzCompetitions(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    AbstractBackgroundTask<AzCompetitionOverview> getAzGroupedCompetitions(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    AbstractBackgroundTask<AzCouponsOverview> getAzCoupons(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    AbstractBackgroundTask<AzCouponsOverview> getAzCouponsForSport(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    AbstractBackgroundTask<AzOutrightsOverview> getAzOutrights(BetBrowserModel.DataDescription dataDescription, StageListener stageListener);

    /**
     * Both the sport id and the end date are annotated nullable, unlike getInPlayContent's
     * required int.
     */
    AbstractBackgroundTask<VirtualSportsOverview> getVirtualSportsContent(@Nullable String sportId, @Nullable String endDate, StageListener stageListener);

    /**
     * Task-based, whereas getCoupons below fetches a coupon overview synchronously and throws
     * RequestException.
     */
    AbstractBackgroundTask<CouponsOverview> getCouponEventsNew(BetBrowserModel.DataDescription dataDescription, String couponId, StageListener stageListener);

    AzCouponsOverview getCoupons(String sportId, BetBrowserModel.DataDescription dataDescription, StageListener stageListener) throws RequestException;

    /**
     * Synchronous: the caller gets the overview directly and must handle RequestException.
     */
    MEVOverview getMatches(BetBrowserModel.DataDescription dataDescription, TimeFilter timeFilter, String sportId, StageListener stageListener) throws RequestException;

    AbstractBackgroundTask<Event> getEvent(String eventId, StageListener stageListener);

    /**
     * Synchronous KYC status lookup. getRealityCheck below is one of the calls that take no
     * StageListener at all.
     */
    KycDataResponse getKYCStatus(StageListener stageListener) throws RequestException;

    RcpInfo getRealityCheck() throws RequestException;

    /**
     * The tab must be non-null, but the selected date string may be null.
     */
    AbstractBackgroundTask<DatePickerWidgetData.DatePickerResponse> getDatePickerData(@Nonnull IDatePickerPopup.Tab tab, @Nullable String selectedDateStr, StageListener stageListener);

    /**
     * Overloaded: this form takes an event id, the other a sport id with start and end times
     * passed as strings. Neither takes a StageListener.
     */
    EventsData getMevMatches(String eventId) throws RequestException;

    EventsData getMevMatches(String sportId, String startTime, String endTime) throws RequestException;

    /**
     * The start time, end time and action status are each annotated nullable, so null is accepted
     * for any of them.
     */
    MyBetsData getMyBets(MyBetsTask.DataType dataType, @Nullable String startTime, @Nullable String endTime, @Nullable String actionStatus, StageListener stageListener) throws RequestException;

    MyBetData getMyBet(String betId, StageListener stageListener) throws RequestException;

    MyBetsStatisticsData getMyBetsStatistics(@Nullable String startTime, @Nullable String endTime, StageListener stageListener) throws RequestException;

    /**
     * Selection ids arrive as a Set, so duplicates are collapsed before the call.
     */
    YourBet getYourBet(String betId, Set<String> selectionIds, StageListener stageListener) throws RequestException;

    /**
     * The racing calls take a Sports value. These three are synchronous, while getAllRaces below
     * returns a task.
     */
    RacingHomeData getRacingHome(Sports sports, StageListener stageListener) throws RequestException;

    MeetingsData getMeetings(Sports sports, StageListener stageListener) throws RequestException;

    FutureRacesData getFutureRaces(Sports sports, AnimalRacingCountryFilter countryFilter, StageListener stageListener) throws RequestException;

    AbstractBackgroundTask<List<Event>> getAllRaces(Sports sports, StageListener stageListener);

    /**
     * Takes no StageListener and returns a task that yields the teaser list.
     */
    AbstractBackgroundTask<List<TeaserData>> getTeasers();

    Balance getBalance(StageListener stageListener) throws RequestException;

    AbstractBackgroundTask<AnimalRacingSevPullData> getAnimalRacingSevDataTask(Sports sports, String path, StageListener stageListener);

    /**
     * Declares no RequestException, so failures cannot reach the caller as that checked exception.
     * The result is a HashMap keyed by String.
     */
    HashMap<String, VideoConfigData> getVideoConfig(String eventId, StageListener stageListener);

    /**
     * Takes no favourites argument, so what gets saved comes from outside this call.
     * saveUserSettings, by contrast, receives the settings explicitly.
     */
    AbstractBackgroundTask<Boolean> saveFavourites(StageListener stageListener);

    AbstractBackgroundTask<Boolean> saveUserSettings(ISettings userSettings, StageListener stageListener);

    AbstractBackgroundTask<List<Category>> getEventGroupsData(String eventId, StageListener stageListener);

    /**
     * Here the StageListener parameter is named listener. Both boolean flags are passed straight
     * through.
     */
    UserSettingsResponse getUserSettings(boolean setDebugData, boolean useCache, StageListener listener) throws RequestException;

    MEVOverview getOutrights(BetBrowserModel.DataDescription dataDescription, StageListener stageListener) throws RequestException;

    MEVOverview getSpecials(BetBrowserModel.DataDescription dataDescription, StageListener stageListener) throws RequestException;

    /**
     * The path must be non-null, while the time filter carries no nullness annotation. This call
     * takes no StageListener.
     */
    PersonalData getPersonalData(@Nonnull String path,  InPlayTimeFilter timeFilter) throws RequestException;

    /**
     * Sends a whole collection of placement requests in one call and returns the responses in a
     * map keyed by String.
     */
    Map<String, BetPlacementRequest.Response> placeBets(Collection<BetPlacementRequest> betsSet, StageListener stageListener) throws RequestException;

    /**
     * Takes the same request collection type as placeBets and returns the same response map shape.
     */
    Map<String, BetPlacementRequest.Response> updatePlacedBetsStatus(Collection<BetPlacementRequest> bets, StageListener stageListener) throws RequestException;

    /**
     * Cash-out is task-based with no StageListener. The selection id must be non-null.
     */
    AbstractBackgroundTask<CashOutRequest.Response> cashout(MyBetData.CashOut bet, String betSlipID, @Nonnull String selectionId);

    /**
     * Bets arrive keyed by String, and bet types are grouped as a set per BetPlacementMode. Odds
     * are given in the supplied Formatter.OddsType.
     */
    ComboPreventionData calculateBets(Map<String, Bet> bets, Map<BetPlacementMode, Set<BetType>> betTypes, Formatter.OddsType oddsType, StageListener stageListener) throws RequestException;

    /**
     * The platform calls key on a client id, not on the session token used by logout and
     * prolongSession. Login and finalize return the same GatewayLoginResponse type as login.
     */
    GatewayPlatformProlongResponse platformProlongSession(String clientId, StageListener stageListener) throws RequestException;

    GatewayLoginResponse platformLogin(String username, String password, StageListener stageListener) throws RequestException;

    GatewayLoginResponse platformFinalize(String clientId, StageListener stageListener) throws RequestException;

    void platformLogout(String clientId, StageListener stageListener) throws RequestException;

    /**
     * Both document calls report their outcome as a boolean. Upload takes a type and file data,
     * and submit takes a client id and a KYC job id.
     */
    boolean uploadDocument(String type, HttpClientFormData.FileData fileData, StageListener stageListener) throws RequestException;

    boolean submitDocuments(String clientId, String kycJobId, StageListener stageListener) throws RequestException;

    /**
     * Each of the three video lookups returns VideoStreamData from a different input: an image
     * URL, an object id or a rukUrl.
     */
    VideoStreamData getVideoIMGData(String imgUrl, StageListener stageListener) throws RequestException;

    VideoStreamData getVideoATRData(String objectId, StageListener stageListener) throws RequestException;

    VideoStreamData getVideoRUKData(String rukUrl, StageListener stageListener) throws RequestException;

    /**
     * Returns VideoDataConditions rather than stream data. The provider comes from
     * EventWidgetsPresenter.VideoProvider, together with that provider's event id.
     */
    VideoDataConditions getVideoConditionsMedia(String rukUrl, EventWidgetsPresenter.VideoProvider provider, String providerEventId, StageListener stageListener) throws RequestException;

    /**
     * The deep-link lookups take no StageListener. They resolve selection, event, market or
     * selection ids into events, and sport or category ids into category lists.
     */
    List<Event> getDeepLinkSelections(Set<String> selections) throws RequestException;

    Event getDeepLinkEventById(String eventId) throws RequestException;

    Event getDeepLinkEventByMarketId(String marketId) throws RequestException;

    Event getDeepLinkEventBySelectionId(String selectionId) throws RequestException;

    List<Category> getDeepLinkSport(String sportId) throws RequestException;

    List<Category> getDeepLinkCategory(String categoryId) throws RequestException;
}
