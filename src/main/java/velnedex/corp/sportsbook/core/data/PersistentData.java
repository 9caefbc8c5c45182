/*
 * Maps the app's preferences and cached state onto an IPersistentCache key-value store. Each
 * read/write pair uses one key constant, and reads return a fixed default when the key is absent.
 * The app config and current environment are stored as Gson JSON text. Settings, test settings and
 * favourites are written from their own toJson output and read back as raw strings for callers to
 * parse. readAllEnvironments and getOddsLadder instead parse bundled files into objects, and the
 * horse racing region filter is reset to all countries both on construction and after a successful
 * partial login.
 */
package velnedex.corp.sportsbook.core.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.TestSettings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.environments.bean.Environment;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentData implements IPersistentData {

    private final static Logger sLogger = LoggerFactory.getLogger(PersistentData.class);

    /**
     * This is appended to the environment key, so a different value makes readCurrentEnvironment
     * look under a new key and return null until an environment is written again.
     */
    private final static String API_VERSION = "v59";

    /**
     * These key strings name stored entries, so renaming one leaves values saved under the old
     * name unread.
     */
    protected final static String KEY_USER_SETTINGS = "user_settings";
    protected final static String KEY_USER_EXT_SETTINGS = "user_ext_settings";
    protected final static String KEY_TEST_SETTINGS = "test_settings";
    public final static String KEY_FIRST_LOGIN = "first_login";
    public final static String KEY_LOGIN_GUEST_TOKEN = "login_guest_token";
    public final static String KEY_FIRST_LAUNCH = "first_launch";
    protected final static String KEY_ENVIRONMENT = "selected_environment_" + API_VERSION;
    private final static String KEY_LAST_SHOWN_OPTIONAL_UPDATE = "last_shown_optional_update";
    protected final static String KEY_LAST_USERNAME = "last_username";
    protected final static String KEY_LAST_USER_ID = "last_user_id";
    protected static final String KEY_REMEMBER_USERNAME = "remember_username";
    protected final static String KEY_APP_CONFIG = "app_config";
    public final static String KEY_HORSE_RACE_HOME_REGION_FILTER = "horse_race_home_region_filter";
    protected final static String KEY_APP_CONFIG_VERSION = "app_config_version";
    protected final static String KEY_CAPTCHA_TIMESTAMP = "captcha_timestamp";
    private final static String KEY_APP_FLYERS_PARAMS_MAP = "apps_flyer_params";
    private static final String KEY_LOGIN_NEW_USER_AGENT = "login_new_user_agent";
    private static final String KEY_SLIDER_GAME_OPENED = "slider_game_opened";
    private static final String KEY_SLIDER_PROMOTION_SHOWN = "slider_promotions_shown";
    protected final static String KEY_USER_FAVOURITES = "user_favourites";
    private static final String KEY_APPSEE_ENABLED = "appsee_enabled";
    public final static String KEY_NOTIFICATION_OPTION_APP_VERSION = "notification_option_app_version";
    public final static String KEY_NOTIFICATION_OPTION_ACCEPTED = "notification_option_accepted";
    public static final String KEY_VIRTUAL_MEDIA_SOURCE = "media_source";
    public static final String KEY_REGISTRATION_BONUS_CODE = "registration_bonus_code";


    private final IPersistentCache mPersistentCache;
    /**
     * The Gson instance handles the app config, the environment JSON and the environment file
     * parsed in readAllEnvironments.
     */
    private final Gson mGson;

    public PersistentData(final IPersistentCache persistentCache) {
        mPersistentCache = persistentCache;
        mGson = new Gson();

        // Writing ALL_COUNTRIES here means a region filter stored by an earlier instance does not
        // survive construction of a new one.
        writeHorseRacingRegionFilter(AnimalRacingCountryFilter.ALL_COUNTRIES);
    }

    @Nullable
    @Override
    public AppConfig readAppConfig() {
        AppConfig config = null;
        // A null default marks the key as absent, which yields a null config instead of a parse
        // attempt.
        final String configJson = mPersistentCache.readString(KEY_APP_CONFIG, null);

        if (configJson != null) {
            config = mGson.fromJson(configJson, AppConfig.class);
        }
        return config;
    }

    @Override
    public void writeAppConfig(@Nullable final AppConfig config) {
        if (config == null) {
            // The key is removed rather than written as JSON null, so the next readAppConfig takes
            // the absent path and returns null.
            mPersistentCache.removeValue(KEY_APP_CONFIG);
        } else {
            final String configStr = mGson.toJson(config);
            mPersistentCache.writeString(KEY_APP_CONFIG, configStr);
        }
    }

    @Override
    public int readAppConfigVersion() {
        // A result of -1 means no version has been stored yet.
        return mPersistentCache.readInteger(KEY_APP_CONFIG_VERSION, -1);
    }

    @Override
    public void writeAppConfigVersion(final int version) {
        mPersistentCache.writeInteger(KEY_APP_CONFIG_VERSION, version);
    }

    @Override
    public long readLastUpdateDialogDisplayed() {
        // A result of 0 means the optional update dialog has never been recorded as shown.
        return mPersistentCache.readLong(KEY_LAST_SHOWN_OPTIONAL_UPDATE, 0);
    }

    @Override
    public void writeNotificationOptionsAppVersion(final int version) {
        mPersistentCache.writeInteger(KEY_NOTIFICATION_OPTION_APP_VERSION, version);
    }

    @Override
    public int readNotificationOptionsAppVersion() {
        // A result of -1 means no app version has been recorded for the notification options.
        return mPersistentCache.readInteger(KEY_NOTIFICATION_OPTION_APP_VERSION, -1);
    }

    @Override
    public void writeNotificationOptionsAccepted(final boolean isAccepted) {
        mPersistentCache.writeBoolean(KEY_NOTIFICATION_OPTION_ACCEPTED, isAccepted);
    }

    @Override
    public boolean readNotificationOptionsAccepted() {
        return mPersistentCache.readBoolean(KEY_NOTIFICATION_OPTION_ACCEPTED, false);
    }

    @Override
    public void writeLastUpdateDialogDisplayed(final long timeMillis) {
        mPersistentCache.writeLong(KEY_LAST_SHOWN_OPTIONAL_UPDATE, timeMillis);
    }

    @Override
    @Nullable
    public String readUserSettings() {
        return mPersistentCache.readString(KEY_USER_SETTINGS, null);
    }


    @Override
    public void writeTestSettings(@Nonnull TestSettings testSettings) {
        try {
            // If toJson throws an IOException, the error is only logged and the stored test
            // settings keep their old value.
            mPersistentCache.writeString(KEY_TEST_SETTINGS, testSettings.toJson().toString());
        } catch (IOException e) {
            sLogger.error("Error writeTestSettings " + e.getMessage());
        }
    }

    @Override
    @Nullable
    public String readTestSettings() {
        return mPersistentCache.readString(KEY_TEST_SETTINGS, null);
    }

    @Override
    @Nullable
    public String readUserExtSettings() {
        return mPersistentCache.readString(KEY_USER_EXT_SETTINGS, null);
    }


    @Override
    public void writeUserSettings(@Nonnull final ISettings settings) {
        try {
            // The main and extended settings go to two separate keys in this order. If the second
            // serialization throws, the first key has already been updated while the extended key
            // keeps its old value.
            mPersistentCache.writeString(KEY_USER_SETTINGS, settings.toJson().toString());

            mPersistentCache.writeString(KEY_USER_EXT_SETTINGS, settings.getExtSetings().createJsonObject().toString());
        } catch (IOException e) {
            sLogger.error("Error writeUserSettings " + e.getMessage());
        }
    }


    @Override
    public void writeFavourites(@Nonnull IFavourites favourites) {
        try {
            // On an IOException the stored favourites stay as they were, and only a log line
            // records the failure.
            mPersistentCache.writeString(KEY_USER_FAVOURITES, favourites.toJson().toString());
        } catch (IOException e) {
            sLogger.error("Error writeFavourites " + e.getMessage());
        }
    }

    @Override
    @Nullable
    public String readFavourites() {
        return mPersistentCache.readString(KEY_USER_FAVOURITES, null);
    }


    @Override
    @Nonnull
    public List<Environment> readAllEnvironments(final int rawFileId) {
        // The raw resource is read fully as UTF-8 in 1024-char chunks and parsed as one JSON
        // array. Each element is then mapped to an Environment. Any exception while reading or
        // parsing is swallowed, which leaves jsonArray null, so the caller gets an empty list.
        List<Environment> environments = new ArrayList<>();
        InputStream is = mPersistentCache.readRawFile(rawFileId);

        InputStreamReader in;
        JsonArray jsonArray = null;
        final char[] buffer = new char[1024];
        final StringBuilder out = new StringBuilder();
        Closeable closeable = null;
        try {
            in = new InputStreamReader(is, "UTF-8");
            closeable = in;
            for (; ; ) {
                int rsz = in.read(buffer, 0, buffer.length);
                // read returns -1 only at end of stream, so a chunk of 0 characters just loops
                // again.
                if (rsz < 0) {
                    break;
                }
                out.append(buffer, 0, rsz);
            }
            jsonArray = mGson.fromJson(out.toString(), JsonArray.class);
            closeable = closeNormal(closeable);
        } catch (Exception ignored) {
        } finally {
            // retries the close if the normal close above failed or was not reached
            closeable = closeQuietly(closeable);
        }

        if (jsonArray != null) {
            for (final JsonElement jsonElement : jsonArray) {
                // Elements are converted outside the try block, so a single element Gson cannot
                // map throws out of this method instead of being skipped.
                environments.add(mGson.fromJson(jsonElement, Environment.class));
            }
        }

        // The list is wrapped as unmodifiable, so callers cannot add to or remove from the parsed
        // set.
        return Collections.unmodifiableList(environments);
    }

    @Override
    public Environment readCurrentEnvironment() {
        Environment e = null;
        final String environment = mPersistentCache.readString(KEY_ENVIRONMENT, null);

        // The stored text has the {"name", "settings"} shape that writeCurrentEnvironment builds.
        // If it fails to parse, the stored value is replaced through writeCurrentEnvironment(null,
        // null) and null is returned, so the bad text is not parsed again on later reads.
        if (environment != null) {
            try {
                e = mGson.fromJson(environment, Environment.class);
            } catch (Exception ignored) {
                writeCurrentEnvironment(null, null);
            }
        }

        return e;
    }

    @Override
    public void writeCurrentEnvironment(@Nullable final String name, @Nullable final JsonObject settings) {
        // An object is built only when the name is non-empty and settings is non-null. For
        // example, name "qa" with settings {"a":1} stores {"name":"qa","settings":{"a":1}}. In
        // every other case the empty string is stored, which clears the selection.
        String result = "";
        if (!Strings.isNullOrEmpty(name) && settings != null) {
            JsonObject environment = new JsonObject();
            environment.add("name", new JsonPrimitive(name));
            environment.add("settings", settings);
            result = mGson.toJson(environment);
        }
        // This is the only write in this class that uses writeStringImmediately; every other
        // string write goes through writeString.
        mPersistentCache.writeStringImmediately(KEY_ENVIRONMENT, result);
    }

    @Override
    public List<OddsLadderItem> getOddsLadder() {
        // A fresh mutable list is always returned. If the ladder file fails to parse with a
        // ResponseError, the trace is printed and the list stays empty.
        final List<OddsLadderItem> result = new ArrayList<>();
        try {
            result.addAll(parseOddsLadder("odds_ladder_default.json"));
        } catch (final ResponseError e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeAppseeEnabled(final boolean enable) {
        mPersistentCache.writeBoolean(KEY_APPSEE_ENABLED, enable);
    }

    @Override
    public boolean readIsAppseeEnabled() {
        return mPersistentCache.readBoolean(KEY_APPSEE_ENABLED, false);
    }

    @Override
    public void writeFirstLogin(boolean isFirstLogin) {
        mPersistentCache.writeBoolean(KEY_FIRST_LOGIN, isFirstLogin);
    }

    @Override
    public boolean readFirstLogin() {
        // The default of true means a user with no stored flag is treated as logging in for the
        // first time.
        return mPersistentCache.readBoolean(KEY_FIRST_LOGIN, true);
    }

    @Override
    public void writeLoginGuestToken(String token) {
        mPersistentCache.writeString(KEY_LOGIN_GUEST_TOKEN, token);
    }

    @Override
    public String readLoginGuestToken() {
        return mPersistentCache.readString(KEY_LOGIN_GUEST_TOKEN, null);
    }

    @Override
    public void writeLoginNewUserAgent(boolean newUserAgent) {
        mPersistentCache.writeBoolean(KEY_LOGIN_NEW_USER_AGENT, newUserAgent);
    }

    @Override
    public boolean readLoginNewUserAgent() {
        return mPersistentCache.readBoolean(KEY_LOGIN_NEW_USER_AGENT, false);
    }

    @Override
    public boolean readFirstLaunch() {
        return mPersistentCache.readBoolean(KEY_FIRST_LAUNCH, false);
    }

    @Override
    public void writeLastUsername(String username) {
        mPersistentCache.writeString(KEY_LAST_USERNAME, username);
    }

    @Override
    public String readLastUsername() {
        // The empty string, not null, is the default when no username is stored. readLastUserId,
        // readPID and readRegistrationBonusCode follow the same rule.
        return mPersistentCache.readString(KEY_LAST_USERNAME, "");
    }

    @Override
    public void writeLastUserId(final String userId) {
        mPersistentCache.writeString(KEY_LAST_USER_ID, userId);
    }

    @Override
    public String readLastUserId() {
        return mPersistentCache.readString(KEY_LAST_USER_ID, "");
    }

    @Override
    public boolean rememberUsername() {
        return mPersistentCache.readBoolean(KEY_REMEMBER_USERNAME, false);
    }

    @Override
    public void writeRememberUsername(boolean flag) {
        mPersistentCache.writeBoolean(KEY_REMEMBER_USERNAME, flag);
    }


    @Override
    public void writeHorseRacingRegionFilter(@Nonnull AnimalRacingCountryFilter animalRacingCountryFilter) {
        // The enum constant's name() is stored, which is what valueOf in
        // readHorseRacingRegionFilter expects to read back.
        mPersistentCache.writeString(KEY_HORSE_RACE_HOME_REGION_FILTER, animalRacingCountryFilter.name());
    }

    @Override
    public AnimalRacingCountryFilter readHorseRacingRegionFilter(Sports sport) {
        // Greyhounds always get UK_AND_IRELAND, whatever is stored. Every other sport reads the
        // stored name, defaulting to ALL_COUNTRIES. valueOf throws IllegalArgumentException if the
        // stored text matches no constant.
        if (sport == Sports.Greyhounds) {
            return AnimalRacingCountryFilter.UK_AND_IRELAND;
        }
        final String filter = mPersistentCache.readString(KEY_HORSE_RACE_HOME_REGION_FILTER, AnimalRacingCountryFilter.ALL_COUNTRIES.name());
        return AnimalRacingCountryFilter.valueOf(filter);
    }

    @Override
    public void writeCaptchaTimestamp(long timestamp) {
        mPersistentCache.writeLong(KEY_CAPTCHA_TIMESTAMP, timestamp);
    }

    @Override
    public long readCaptchaTimestamp() {
        return mPersistentCache.readLong(KEY_CAPTCHA_TIMESTAMP, 0);
    }

    @Override
    public void writeAppsFlyerParams(Map<String, String> params) {
        mPersistentCache.writeObject(KEY_APP_FLYERS_PARAMS_MAP, params);
    }

    @Override
    public Map<String, String> readAppsFlyerParams() {
        // The map is read back through the raw Map class, so the String key and value types are
        // unchecked at this call.
        return mPersistentCache.readObject(KEY_APP_FLYERS_PARAMS_MAP, Map.class);
    }

    @Override
    public void writeSliderGameOpened() {
        // Only true is ever written for this flag, and no method in this class clears it.
        // readSliderGameOpened therefore stays true once this has run, and the same holds for the
        // slider promotion flag.
        mPersistentCache.writeBoolean(KEY_SLIDER_GAME_OPENED, true);
    }

    @Override
    public boolean readSliderGameOpened() {
        return mPersistentCache.readBoolean(KEY_SLIDER_GAME_OPENED, false);
    }

    @Override
    public void writeSliderPromotionShown() {
        mPersistentCache.writeBoolean(KEY_SLIDER_PROMOTION_SHOWN, true);
    }

    @Override
    public boolean readSliderPromotionShown() {
        return mPersistentCache.readBoolean(KEY_SLIDER_PROMOTION_SHOWN, false);
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode authMode, @Nonnull LoginResponsePartial response) {
        // After each successful partial login, the region filter is set back to all countries,
        // just as in the constructor.
        writeHorseRacingRegionFilter(AnimalRacingCountryFilter.ALL_COUNTRIES);
    }

    @Override
    public void writeFirstLaunch(boolean isFirstLaunch) {
        mPersistentCache.writeBoolean(KEY_FIRST_LAUNCH, isFirstLaunch);
    }

    @Override
    public String readPID() {
        return mPersistentCache.readString(KEY_VIRTUAL_MEDIA_SOURCE, "");
    }

    @Override
    public void writePID(String pid) {
        mPersistentCache.writeString(KEY_VIRTUAL_MEDIA_SOURCE, pid);
    }

    @Override
    public String readRegistrationBonusCode() {
        return mPersistentCache.readString(KEY_REGISTRATION_BONUS_CODE, "");
    }

    @Override
    public void writeRegistrationBonusCode(String bonusCode) {
        mPersistentCache.writeString(KEY_REGISTRATION_BONUS_CODE, bonusCode);
    }

    @Nullable
    private Closeable closeNormal(@Nullable final Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
        return null;
    }

    @Nullable
    private Closeable closeQuietly(@Nullable final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reads the named file through the cache and streams it through an anonymous JacksonParser.
     * The first nextToken inside parseJson moves onto the first element's START_OBJECT. Each
     * OddsLadderItem then consumes one object up to its END_OBJECT, and the next nextToken lands
     * on the following START_OBJECT or on END_ARRAY. For example, an array of two objects yields
     * two items.
     */
    private List<OddsLadderItem> parseOddsLadder(final String fileName) throws ResponseError {
        return new JacksonParser<List<OddsLadderItem>>(null) {
            @Override
            protected List<OddsLadderItem> parseJson(final JsonParser parser) throws IOException {
                final List<OddsLadderItem> result = new ArrayList<>();
                JsonToken jsonToken = parser.nextToken();
                while (jsonToken != JsonToken.END_ARRAY) {
                    final OddsLadderItem item = new OddsLadderItem(parser);
                    result.add(item);
                    jsonToken = parser.nextToken();
                }
                return result;
            }
        }.parseStream(mPersistentCache.readFile(fileName));
    }
}
