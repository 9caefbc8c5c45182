/*
 * Declares the app's typed persistent settings: last user and username, login and launch flags,
 * favourites, app config and its version, environments, notification options, racing region
 * filters, tracking parameters, the guest token and the captcha timestamp. Each is read and
 * written through its own method, and the string constants give the key strings for those values.
 * It extends Authorization.Listener but gives each login and session callback an empty default
 * body. An implementation therefore reacts to those events only where it overrides them.
 */
package velnedex.corp.sportsbook.core.data;

import com.google.gson.JsonObject;

import velnedex.corp.sportsbook.core.TestSettings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.environments.bean.Environment;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IPersistentData extends Authorization.Listener {

    /**
     * Key strings for stored values. If one of these strings changes, data saved under the old
     * string is no longer found by the new one.
     */
    String LAST_USER_ID = "last_user_id";
    String LAST_USERNAME = "last_username";
    String TEST_SETTINGS = "test_settings";
    String SLIDER_PROMOTIONS_SHOWN = "slider_promotions_shown";
    String SLIDER_GAME_OPENED = "slider_game_opened";
    String FAVORITES = "user_favourites";
    String FIRST_LOGIN = "first_login";
    String LAST_SHOWN_OPTIONAL_UPDATE = "last_shown_optional_update";
    String APP_CONFIG = "app_config";
    String APP_CONFIG_VERSION = "app_config_version";
    String REMEMBER_USERNAME = "remember_username";
    String LOGIN_WITH_NEW_USER_AGENT = "login_new_user_agent";
    String FIRST_LAUNCH = "first_launch";
    String HORSE_RACING_REGION_FILTER = "horse_race_home_region_filter";
    String USER_SETTINGS = "user_settings";
    String NOTIFICATION_OPTION_APP_VERSION_DISPLAYED = "notification_option_app_version";
    String NOTIFICATION_OPTION_ACCEPTED = "notification_option_accepted";
    String USER_EXT_SETTINGS = "user_ext_settings";
    String SELECTED_ENVIRONMENT = "selected_environment_v59";
    String APPSEE_ENABLED = "appsee_enabled";
    String REGISTRATION_BONUS_CODE = "registration_bonus_code";
    String APPS_FLYER_PARAMS = "apps_flyer_params";
    String LOGIN_GUEST_TOKEN = "login_guest_token";
    String CAPTCHA_TIMESTAMP = "captcha_timestamp";

    /**
     * This constant's value does not match its name, so refer to it by the constant rather than by
     * a literal.
     */
    String APPS_FLYER_PID = "media_source";

    /**
     * Never returns null. The meaning of the int filter is left to the implementation.
     */
    @Nonnull
    List<Environment> readAllEnvironments(int filter);

    int readAppConfigVersion();

    /**
     * Nullable result, and writeAppConfig also accepts null.
     */
    @Nullable
    AppConfig readAppConfig();

    String readTestSettings();

    void writeLastUserId(String userId);

    String readLastUserId();

    void writeLastUsername(String username);

    String readLastUsername();

    void writeTestSettings(@Nonnull TestSettings settings);

    /**
     * The slider write methods take no argument. Through this interface they can only set their
     * flag, never clear it.
     */
    boolean readSliderGameOpened();

    void writeSliderGameOpened();

    boolean readSliderPromotionShown();

    void writeSliderPromotionShown();

    void writeFirstLogin(boolean firstLogin);

    void writeRegistrationBonusCode(String bonusCode);

    boolean readFirstLogin();

    /**
     * Favourites and user settings are written as IFavourites or ISettings objects but read back
     * only as Strings.
     */
    String readFavourites();

    void writeFavourites(@Nonnull IFavourites favourites);

    long readLastUpdateDialogDisplayed();

    void writeLastUpdateDialogDisplayed(long time);

    String readPID();

    void writePID(String pid);

    void writeAppConfigVersion(int version);

    void writeAppConfig(@Nullable AppConfig config);

    /**
     * Reading is per sport, but writing takes only the filter, with no separate sport argument.
     */
    AnimalRacingCountryFilter readHorseRacingRegionFilter(Sports sport);

    void writeHorseRacingRegionFilter(@Nonnull AnimalRacingCountryFilter filter);

    void writeRememberUsername(boolean rememberUsername);

    /**
     * Reads the remember-username flag. Unlike the other getters it has no read prefix.
     */
    boolean rememberUsername();

    void writeLoginNewUserAgent(boolean loginNewUserAgent);

    boolean readLoginNewUserAgent();

    boolean readFirstLaunch();

    void writeFirstLaunch(boolean firstLaunch);

    String readRegistrationBonusCode();

    void writeUserSettings(@Nonnull ISettings userSettings);

    String readUserSettings();

    String readUserExtSettings();

    void writeNotificationOptionsAppVersion(int versionCode);

    void writeNotificationOptionsAccepted(boolean accept);

    boolean readNotificationOptionsAccepted();

    int readNotificationOptionsAppVersion();

    /**
     * The environment is written as an id plus raw JSON and read back as an Environment object.
     */
    void writeCurrentEnvironment(String id, JsonObject json);

    Environment readCurrentEnvironment();

    /**
     * These empty defaults let an implementation ignore session and login events, overriding only
     * the ones it needs.
     */
    @Override
    default void onSessionExpired() {}

    @Override
    default void onStartLogin() {}

    @Override
    default void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull response) {}

    @Override
    default void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial response) {}

    @Override
    default void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception exception) {}

    @Override
    default void onLogout() {}

    /**
     * The odds ladder has a read method but no matching write method in this interface.
     */
    List<OddsLadderItem> getOddsLadder();

    void writeAppseeEnabled(boolean enabled);

    boolean readIsAppseeEnabled();

    /**
     * Tracking parameters are stored as a map of strings and read back as the same map type.
     */
    void writeAppsFlyerParams(Map<String, String> data);

    Map<String, String> readAppsFlyerParams();

    void writeLoginGuestToken(String token);

    String readLoginGuestToken();

    void writeCaptchaTimestamp(long timestamp);

    long readCaptchaTimestamp();
}
