/*
 * Keeps the user's info, balance, personal data, settings and favourites in memory and pushes
 * changes to one listener list per kind of data, with favourites listeners held by the favourites
 * object itself. init restores settings, favourites and, on builds that are neither prod nor beta,
 * test settings from local storage. Authorization callbacks drive the rest. A partial login
 * applies the gateway's settings and favourites. A full login or prolonged session stores user
 * info and balance and schedules user info polling. Logout or session expiry resets the balance,
 * stops both periodic tasks and clears user info. Finished bet placements trigger balance
 * refreshes. Commits of settings or favourites write locally and, when partially authorized, to
 * the gateway.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.TestSettings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.IBetplacementObservable;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.IPersistentData;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDataManager implements Authorization.Listener, Authorization.ProlongSessionListener, IBetplacementObservable.Listener, AppConfigManager.Listener {

    public interface UserInfoListener {
        void onUserInfoUpdated(UserInfo info);
    }

    public interface BalanceListener {
        void onBalanceUpdated(Balance balance);
    }

    /**
     * onFavouritesUpdated is called with the current settings object rather than with favourites,
     * from saveUserSettings and commitFavourites; favourite data itself is read through
     * getFavourites.
     */
    public interface SettingsListener {
        void onSettingsUpdated(ISettings oldSettings, ISettings newSettings);
        void onFavouritesUpdated(ISettings newSettings);
    }

    public interface PersonalDataListener {
        void onPersonalDataUpdated(PersonalData data);
    }

    private final static Logger sLogger = LoggerFactory.getLogger("UserDataManager");

    private final IClientContext                mClientContext;

    /**
     * The four listener lists are copy-on-write, so a listener may add or remove listeners while a
     * notify loop runs, and each loop walks the snapshot taken when it began. Duplicates are
     * allowed, so adding the same listener twice makes it fire twice.
     */
    private final List<UserInfoListener>        mUserInfoListeners;
    private final List<BalanceListener>         mBalanceListeners;
    private final List<PersonalDataListener>    mPersonalDataListeners;
    private final List<SettingsListener>        mSettingsListeners;

    /**
     * Null until a full login and again after logout; the user info task and
     * onProlongSessionFinished read its restrictions before replacing it.
     */
    private UserInfo                    mUserInfo;
    private Balance                     mBalance;
    private PersonalData                mPersonalData;

    private Settings                    mSettings;
    private Favourites                  mFavourites;

    private TestSettings                mTestSettings = new TestSettings();

    /**
     * -1 means no forced balance sequence; forceUpdateBalanceEverySecondThreeTimes sets 0, and
     * each balance request that runs while the value is above -1 adds one.
     */
    private int mForceBalanceUpdateCount = -1;

    /**
     * Ids returned by PeriodicTasks.schedule, kept so the stop methods can cancel the tasks; null
     * when no task is scheduled from here.
     */
    private String                      mUpdateUserInfoPeriodicTaskId;
    private String                      mPersonalDataTaskId;

    /**
     * Settings and favourites start as fresh instances so their getters never return null; init
     * may replace them with stored copies.
     */
    public UserDataManager(IClientContext clientContext) {
        mClientContext = clientContext;
        mSettings = new Settings(mClientContext);
        mFavourites = new Favourites(mClientContext);
        mBalanceListeners = new CopyOnWriteArrayList<>();
        mUserInfoListeners = new CopyOnWriteArrayList<>();
        mPersonalDataListeners = new CopyOnWriteArrayList<>();
        mSettingsListeners = new CopyOnWriteArrayList<>();
    }

    public IFavourites getFavourites() {
        return mFavourites;
    }

    @Nullable
    public PersonalData getPersonalData() {
        return mPersonalData;
    }

    @Nullable
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Never returns null: when no balance is held, it creates and caches one in the configured
     * default currency.
     */
    public Balance getBalance() {
        if (mBalance == null) {
            String defaultCurrency = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultCurrency();
            mBalance = new Balance(defaultCurrency);
        }
        return mBalance;
    }

    /**
     * Returns an empty string rather than null before login or after logout.
     */
    public String getFirstName() {
        UserInfo userInfo = mUserInfo;
        return userInfo == null ? "" : userInfo.getFirstName();
    }

    public ISettings getSettings() {
        return mSettings;
    }

    private void setBalance(Balance balance) {
        mBalance = balance;
        notifyBalanceUpdated();
    }

    /**
     * The amount is in hundredths of the cash unit, so 12345 becomes 123.45; dividing by 100
     * always terminates, so BigDecimal.divide cannot throw here. The result of setCashAmount on
     * the current balance is stored and broadcast.
     */
    public void setBalance(long balance) {
        setBalance(getBalance().setCashAmount(new BigDecimal(balance).divide(new BigDecimal(100))));
    }

    /**
     * The first argument is evaluated before the assignment, so listeners get the previous and new
     * settings in that order; the cast throws if settings is not a Settings. Favourite listeners
     * then get the new settings, and the settings are written to local storage.
     */
    public void saveUserSettings(ISettings settings) {
        notifyUserSettingsUpdated(mSettings, mSettings = (Settings) settings);
        notifyUserFavouritesUpdated();
        mClientContext.getLocalStorage().writeUserSettings(settings);
    }

    /**
     * Copies the three lists into the existing instance instead of replacing it, so listeners
     * added with addFavoritesListener stay attached; the local write happens later on a background
     * task.
     */
    public void saveFavourites(IFavourites favourites) {
        mFavourites.setFavouriteCategories(favourites.getFavouriteCategories());
        mFavourites.setFavouriteEvents(favourites.getFavouriteEvents());
        mFavourites.setFavouriteMarkets(favourites.getFavouriteMarkets());
        saveFavouritesAsync();
    }

    public TestSettings getTestSettings() {
        return mTestSettings;
    }

    /**
     * Listeners are told and the local copy is written whatever the login state. The personal data
     * refresh and gateway save run only when isAuthorizedPartially is true, so otherwise the given
     * listener is never called.
     */
    public void commitFavourites(AbstractBackgroundTask.Listener<Boolean> listener) {
        notifyUserFavouritesUpdated();
        saveFavouritesAsync();
        if (mClientContext.getAuthorization().isAuthorizedPartially()) {
            updatePersonalData(0);
            mClientContext.getGateway().saveFavourites(null).setListener(listener).start();
        }
    }

    /**
     * Personal data is fetched with the default in-play time filter, so it is refetched at once
     * only when that filter changes. Local storage is always written. The gateway save needs
     * partial authorization and settings that differ by equals; without both, the listener is not
     * called.
     */
    public void commitSettings(ISettings oldSettings, ISettings newSettings, AbstractBackgroundTask.Listener<Boolean> listener) {
        if (oldSettings.getDefaultInPlayTimeFilter() != newSettings.getDefaultInPlayTimeFilter()) {
            updatePersonalData(0);
        }
        notifyUserSettingsUpdated(oldSettings, newSettings);
        mClientContext.getLocalStorage().writeUserSettings(newSettings);
        if (mClientContext.getAuthorization().isAuthorizedPartially() && !oldSettings.equals(newSettings)) {
            mClientContext.getGateway().saveUserSettings(newSettings, null).setListener(listener).start();
        }
    }

    private void saveTestSettings() {
        mClientContext.getLocalStorage().writeTestSettings(mTestSettings);
    }

    private void saveFavouritesAsync() {
        // writes favourites to the local storage in the background
        mClientContext.getPeriodicTasks().execute(this::saveFavourites);
    }

    /**
     * Synchronized on this manager, so favourites writes queued from several calls don't overlap.
     */
    private synchronized void saveFavourites() {
        mClientContext.getLocalStorage().writeFavourites(mFavourites);
    }

    public void addBalanceListener(BalanceListener listener) {
        mBalanceListeners.add(listener);
    }

    public boolean removeBalanceListener(BalanceListener listener) {
        return mBalanceListeners.remove(listener);
    }

    public void addUserInfoListener(UserInfoListener listener) {
        mUserInfoListeners.add(listener);
    }

    public boolean removeUserInfoListener(UserInfoListener listener) {
        return mUserInfoListeners.remove(listener);
    }

    public void addPersonalDataListener(PersonalDataListener listener) {
        mPersonalDataListeners.add(listener);
    }

    public boolean removePersonalDataListener(PersonalDataListener listener) {
        return mPersonalDataListeners.remove(listener);
    }

    public void addSettingsListener(SettingsListener listener) {
        mSettingsListeners.add(listener);
    }

    public boolean removeSettingsListener(SettingsListener listener) {
        return mSettingsListeners.remove(listener);
    }

    public void addFavoritesListener(IFavourites.Listener listener) {
        mFavourites.addListener(listener);
    }

    public boolean removeFavoritesListener(IFavourites.Listener listener) {
        return mFavourites.removeListener(listener);
    }

    private void notifyBalanceUpdated() {
        for (BalanceListener listener : mBalanceListeners) {
            listener.onBalanceUpdated(mBalance);
        }
    }

    private void notifyUserInfoUpdated(@Nonnull UserInfo userInfo) {
        for (UserInfoListener listener : mUserInfoListeners) {
            listener.onUserInfoUpdated(userInfo);
        }
    }

    /**
     * Tracking is informed after every registered listener, with the same data.
     */
    private void notifyPersonalDataUpdated(@Nonnull PersonalData personalData) {
        for (PersonalDataListener listener : mPersonalDataListeners) {
            listener.onPersonalDataUpdated(personalData);
        }
        TrackDispatcher.IMPL.onPersonalDataUpdated(personalData);
    }

    private void notifyUserSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        for (SettingsListener listener : mSettingsListeners) {
            listener.onSettingsUpdated(oldSettings, newSettings);
        }
    }

    private void notifyUserFavouritesUpdated() {
        for (SettingsListener listener : mSettingsListeners) {
            listener.onFavouritesUpdated(mSettings);
        }
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial loginData) {
        UserSettingsResponse userSettingsResponse = loginData.getGatewayLoginResponse().getSettings();
        if (userSettingsResponse != null) {
            IFavourites favorites = userSettingsResponse.getFavourites();
            saveFavourites(favorites != null ? favorites : new Favourites(mClientContext));

            ISettings userSettings = userSettingsResponse.getUserSettings();
            if (userSettings != null) {
                saveUserSettings(userSettings);
            }
        }
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponse) {
        mUserInfo = loginResponse.getUserInfo();
        setBalance(mUserInfo.getBalance());
        notifyUserInfoUpdated(mUserInfo);
        startUserInfoUpdates(false);
        updatePersonalData(0);
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType type, Exception exception) {
        //nothing to do here
    }

    @Override
    public void onLogout() {
        onLogoutInternal();
    }

    @Override
    public void onSessionExpired() {
        onLogoutInternal();
    }

    /**
     * Restores, in order, settings with their separately stored ext settings, then favourites,
     * then test settings. Each block that fails to parse is logged and leaves the value it had,
     * such as the defaults from the constructor.
     */
    public void init(@Nonnull IPersistentData storage) {
        String userSettingsString = storage.readUserSettings();
        String userExtSettingsString = storage.readUserExtSettings();
        if (userSettingsString != null) {
            try {
                // nextToken moves the new parser onto the root value so parsing starts there.
                JsonParser parser = new JsonFactory().createParser(userSettingsString);
                parser.nextToken();
                ISettings payload = Settings.parse(mClientContext, parser);
                // A stored US odds format is swapped for the configured default odds type on each
                // restore.
                if (payload.getOddsFormat() == Formatter.OddsType.US) {
                    payload.setOddsFormat(CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultOddsType());
                }
                // Assigned before the ext settings are read, so if that second parse throws, the
                // parsed settings stay in use without the stored ext settings.
                mSettings = (Settings) payload;
                if (userExtSettingsString != null) {
                    // ExtSettings stored separately are applied on top of the parsed settings
                    parser = new JsonFactory().createParser(userExtSettingsString);
                    parser.nextToken();
                    Settings.ExtSettings settings = new Settings.ExtSettings(parser);
                    mSettings.setExtSettings(settings);
                }
            } catch (Exception e) {
                sLogger.error("Error parsing user settings: " + e.getMessage());
            }
        }
        String userFavouritesString = storage.readFavourites();
        if (userFavouritesString != null) {
            try {
                JsonParser parser = new JsonFactory().createParser(userFavouritesString);
                parser.nextToken();
                mFavourites = (Favourites) Favourites.parse(mClientContext, parser);
            } catch (Exception e) {
                sLogger.error("Error parsing user favourites: " + e.getMessage());
            }
        }

        if (mClientContext.getBuildInfo().isProd || mClientContext.getBuildInfo().isBeta) {
            // test settings are only restored on non-prod, non-beta builds
            return;
        }
        String testSettingsString = storage.readTestSettings();
        if (testSettingsString != null) {
            try {
                JsonParser parser = new JsonFactory().createParser(testSettingsString);
                parser.nextToken();
                mTestSettings = new TestSettings(parser);
            } catch (Exception e) {
                sLogger.error("Error parsing user TestSettings: " + e.getMessage());
            }
        }
    }

    /**
     * true runs the first request at once; false waits one UPDATE_USER_INFO_INTERVAL, as after
     * login when the info is fresh.
     */
    public void startUserInfoUpdates(boolean executeImmediately) {
        startUserInfoPeriodicTask(executeImmediately ? 0 : PeriodicTasks.UPDATE_USER_INFO_INTERVAL);
    }

    public void stopUserInfoUpdates() {
        stopUserInfoPeriodicTask();
    }

    /**
     * Starts only the personal data task at once; user info polling is started by login and
     * prolonged sessions.
     */
    public void startUpdates() {
        startPersonalDataPeriodicTask(0);
    }

    public void stopUpdates() {
        stopUserInfoPeriodicTask();
        stopPersonalDataUpdates();
    }

    /**
     * Does nothing unless the UI is started and authorization data exists, leaving the stored task
     * id as it was.
     */
    private void startUserInfoPeriodicTask(long startDelay) {
        AuthorizationData data = mClientContext.getAuthorization().getAuthorizationData();
        if (!mClientContext.isUIStarted() || data == null) {
            return;
        }

        AbstractBackgroundTask<UserInfo> task = new AbstractBackgroundTask<UserInfo>(mClientContext) {
            @Nonnull
            @Override
            protected UserInfo requestData() throws Exception {
                return mContext.getAuthorization().requestUserInfo();
            }
        };
        task.setListener(new AbstractBackgroundTask.Listener<UserInfo>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType requestType, @Nonnull UserInfo response) {
                // The portal's user info has no restrictions: the gateway's, merged in at login, are kept.
                response.setUserRestrictions(mUserInfo.getUserRestrictions());
                mUserInfo = response;
                setBalance(mUserInfo.getBalance());
                notifyUserInfoUpdated(response);
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType requestType, @Nonnull Exception exception) {
                // Only a REQUEST_ERROR whose RequestException has CONNECTION_ERROR counts as being
                // offline and is skipped, leaving the next scheduled run to try again.
                boolean noInternetConnection = requestType == AbstractBackgroundTask.ResultType.REQUEST_ERROR
                        && ((RequestException) exception).resultType == RequestException.ResultType.CONNECTION_ERROR;
                if (noInternetConnection) {
                    return;
                }

                // any other failure: try to prolong the session while navigation is available
                if (mClientContext.getNavigation() != null) {
                    mClientContext.getAuthorization().prolongSession();
                }
            }
        });

        // First run after startDelay, then every UPDATE_USER_INFO_INTERVAL until stopped.
        mUpdateUserInfoPeriodicTaskId = mClientContext.getPeriodicTasks().schedule(task, startDelay, PeriodicTasks.UPDATE_USER_INFO_INTERVAL);
    }

    /**
     * Stopping polling also ends a forced balance sequence that has already sent a request; a
     * count of 0 is left alone.
     */
    private void stopUserInfoPeriodicTask() {
        if (mUpdateUserInfoPeriodicTaskId != null) {
            mClientContext.getPeriodicTasks().stop(mUpdateUserInfoPeriodicTaskId);
            mUpdateUserInfoPeriodicTaskId = null;
            if (mForceBalanceUpdateCount > 0) {
                mForceBalanceUpdateCount = -1;
            }
        }
    }

    /**
     * Needs only a stored last user id and a started UI, not authorization data. The id is
     * captured once, so a different user needs the task restarted through updatePersonalData.
     */
    private void startPersonalDataPeriodicTask(long startDelay) {
        String userId = mClientContext.getLocalStorage().readLastUserId();
        if (Strings.isNullOrEmpty(userId) || !mClientContext.isUIStarted()) {
            return;
        }

        AbstractBackgroundTask<PersonalData> task = new AbstractBackgroundTask<PersonalData>(mClientContext) {
            @Nonnull
            @Override
            protected PersonalData requestData() throws Exception {
                // The filter is read from mSettings at each run, so a settings change shows up on
                // the next fetch.
                return mContext.getGateway().getPersonalData(userId, mSettings.getDefaultInPlayTimeFilter());
            }
        };
        task.setListener(new AbstractBackgroundTask.Listener<PersonalData>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType requestType, @Nonnull PersonalData data) {
                mPersonalData = data;
                notifyPersonalDataUpdated(data);
            }

            // Failures leave mPersonalData at its last value.
            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType requestType, @Nonnull Exception exception) {
                // just ignore
            }
        });

        mPersonalDataTaskId = mClientContext.getPeriodicTasks().schedule(task, startDelay, PeriodicTasks.UPDATE_PERSONAL_DATA_INTERVAL);
    }

    private void stopPersonalDataUpdates() {
        if (mPersonalDataTaskId != null) {
            mClientContext.getPeriodicTasks().stop(mPersonalDataTaskId);
            mPersonalDataTaskId = null;
        }
    }

    /**
     * A one-shot request run after delay milliseconds, not a periodic task. Without a started UI
     * or authorization data it returns at once and cancels any forced sequence.
     */
    public void updateBalance(long delay) {
        AuthorizationData data = mClientContext.getAuthorization().getAuthorizationData();
        if (!mClientContext.isUIStarted() || data == null) {
            mForceBalanceUpdateCount = -1;
            return;
        }
        AbstractBackgroundTask<Balance> task = new AbstractBackgroundTask<Balance>(mClientContext) {
            @Nonnull
            @Override
            protected Balance requestData() throws Exception {
                // Counted when the request actually runs, so the counter tracks requests sent
                // rather than calls made.
                if (mForceBalanceUpdateCount > -1) {
                    mForceBalanceUpdateCount++;
                }
                return mContext.getAuthorization().requestBalance();
            }
        };
        task.setListener(new AbstractBackgroundTask.Listener<Balance>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType requestType, @Nonnull Balance balance) {
                setBalance(balance);
                checkForceUpdateBalanceFlag();
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType requestType, @Nonnull Exception exception) {
            }

            // Keeps a forced sequence going. Starting from 0, the first run makes 1 and schedules
            // another after a second; the second makes 2 and schedules again; the third makes 3
            // and resets to -1, for three requests in all. A plain update with the counter at -1
            // stops here.
            private void checkForceUpdateBalanceFlag() {
                if (mForceBalanceUpdateCount > 0 && mForceBalanceUpdateCount < 3) {
                    updateBalance(TimeUnit.SECONDS.toMillis(1));
                } else {
                    mForceBalanceUpdateCount = -1;
                }
            }
        });
        mClientContext.getPeriodicTasks().execute(task, delay);
    }

    /**
     * Cancels the current personal data task before scheduling a new one, so at most one is
     * scheduled from here and its first run comes after delay.
     */
    public void updatePersonalData(long delay) {
        stopPersonalDataUpdates();
        startPersonalDataPeriodicTask(delay);
    }

    @Override
    public void onBetPlacementStarted() {

    }

    @Override
    public void onBetPlacementFinished(BetPlacementSummaryData betPlacementSummaryData, @Nonnull BetslipState betslipState, int startedBetsSize) {
        // A summary with no failed bet triggers three polls a second apart; a null summary or any
        // failed bet gets one request after five seconds.
        if (betPlacementSummaryData != null && !betPlacementSummaryData.hasFailedBet()) {
            forceUpdateBalanceEverySecondThreeTimes();
        } else {
            updateBalance(TimeUnit.SECONDS.toMillis(5));
        }
    }

    @Override
    public void onModeChanged(BetPlacementMode mode) {

    }

    /**
     * Public entry to the three-poll sequence traced in checkForceUpdateBalanceFlag; the first
     * request starts after one second.
     */
    public void forceUpdateBalanceEverySecondThreeTimes() {
        mForceBalanceUpdateCount = 0;
        updateBalance(TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void onProlongSessionFinished(@Nonnull LoginResponseFull loginResponse) {
        // The user info task is scheduled again after a prolonged session. Like full login, this
        // needs non-null user info in the response. The gateway's restrictions are kept, as above.
        loginResponse.getUserInfo().setUserRestrictions(mUserInfo.getUserRestrictions());
        mUserInfo = loginResponse.getUserInfo();
        setBalance(mUserInfo.getBalance());
        notifyUserInfoUpdated(mUserInfo);
        startUserInfoUpdates(false);
    }

    /**
     * Listeners see the default-currency balance before the tasks stop; user info is cleared,
     * while settings, favourites and personal data are kept.
     */
    private void onLogoutInternal() {
        String currency = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultCurrency();
        setBalance(new Balance(currency));
        stopUpdates();
        mUserInfo = null;
    }

    @Override
    public void onStartLogin() {
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldAppConfig, @Nonnull AppConfig newAppConfig) {
    }
}
