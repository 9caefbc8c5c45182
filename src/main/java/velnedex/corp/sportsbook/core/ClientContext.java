/*
 * Holds the single process-wide set of sportsbook components and drives their lifecycle. The
 * constructor wires listener links among the components that live for the whole process.
 * onPreInitApplication supplies storage and trackers, init builds the gateway, config and teaser
 * parts that depend on the environment, and the UI callbacks start and stop their update cycles.
 * onPreInitApplication must run before init, since init reads mLocalData. Most getters that read
 * mDataSources or the environment fail with a NullPointerException until init has completed, so
 * callers that need the context ready register through addListener.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.betting.BetBuilder;
import velnedex.corp.sportsbook.core.betting.Betslip;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.IBetBuilderModel;
import velnedex.corp.sportsbook.core.betting.IBetslipModel;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.BonusManager;
import velnedex.corp.sportsbook.core.data.DataSources;
import velnedex.corp.sportsbook.core.data.GatewayImpl;
import velnedex.corp.sportsbook.core.data.IBonusManager;
import velnedex.corp.sportsbook.core.data.IGateway;
import velnedex.corp.sportsbook.core.data.IPersistentCache;
import velnedex.corp.sportsbook.core.data.IPersistentData;
import velnedex.corp.sportsbook.core.data.IRamCache;
import velnedex.corp.sportsbook.core.data.PersistentData;
import velnedex.corp.sportsbook.core.data.sbtech.ISBTech;
import velnedex.corp.sportsbook.core.data.sbtech.SBTechImpl;
import velnedex.corp.sportsbook.core.data.teaser.TeaserDataManager;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.data.video.VideoConfigManager;
import velnedex.corp.sportsbook.core.dialog.PendingDialogManager;
import velnedex.corp.sportsbook.core.environments.bean.Environment;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationApiDelegate;
import velnedex.corp.sportsbook.core.login.AuthorizationImpl;
import velnedex.corp.sportsbook.core.login.base.AutoLogin;
import velnedex.corp.sportsbook.core.login.base.FingerprintIdentifier;
import velnedex.corp.sportsbook.core.my_bets.MyBetsDataManager;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.ws.IWebSocketManager;
import velnedex.corp.sportsbook.core.network.ws.WebSocketManager;
import velnedex.corp.sportsbook.core.reality_check.IRealityCheckManager;
import velnedex.corp.sportsbook.core.reality_check.RealityCheckManager;
import velnedex.corp.sportsbook.core.slidergame.SliderGameModel;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.BaseTracker;
import velnedex.corp.sportsbook.core.tracker.ITrackDispatcher;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.ICookieManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ClientContext implements IClientContext, AppConfigManager.Listener {

    /**
     * Created lazily by getInstance, which checks it again inside a lock on the class so that
     * concurrent first calls build a single instance.
     */
    private static ClientContext sInstance;

    private IPersistentData mLocalData;
    private ISportsbookNavigation mAttachedNavigation;

    private BuildInfo mBuildInfo;

    private EnvironmentsInfo mEnvironmentsInfo;
    private DataSources mDataSources;

    private final AuthorizationImpl mAuthorization = new AuthorizationImpl(this);
    private final UserDataManager mUserDataManager = new UserDataManager(this);
    private final Betslip mBetslip = new Betslip(this);
    private final BetBuilder mBetBuilder = new BetBuilder(this);

    private IGateway mGateway;
    private ISBTech mSBTech;
    private ILanguages mLanguages;
    private AppConfigManager mAppConfigManager;
    private TeaserDataManager mTeaserDataManager;
    private VideoConfigManager mVideoConfigManager;
    /**
     * Set in onPreInitApplication and read in onAppConfigUpdate, so onPreInitApplication must have
     * run before the first config arrives.
     */
    private BaseTracker[] mTrackers;
    private IWebSocketManager mWebSocketManager = WebSocketManager.getInstance(this);
    private final PeriodicTasks mPeriodicTasks = new PeriodicTasks();
    private final PendingDialogManager mPendingDialogManager = new PendingDialogManager();

    /**
     * Built during field initialization, so CoreConfig must already hold a config whose portal
     * config can create the reality check delegate when getInstance is first called.
     */
    public final IRealityCheckManager mRealityCheckManager = new RealityCheckManager(this,
            CoreConfig.getInstance().getConfig().getPortalConfig().createRealityCheckDelegate(this));
    public final SessionReminder mSessionReminder = new SessionReminder(this);
    private EventsStorage mEventsStorage = new EventsStorage();
    private final IBonusManager mBonusManager = new BonusManager(this);
    private MyBetsDataManager mMyBetsDataManager = new MyBetsDataManager(this);
    /**
     * Listeners waiting for init; addListener fills it only while the context is uninitialized,
     * and the end of each init empties it.
     */
    private final List<Listener> mListeners = Collections.synchronizedList(new CopyOnWriteArrayList<>());

    private SliderGameModel mSliderGames;
    /**
     * True between onUIStarted and onUIStopped; init reads it to decide whether the managers it
     * has just built must be started right away.
     */
    private boolean isUIStarted;

    public static ClientContext getInstance() {
        if (sInstance == null) {
            synchronized (ClientContext.class) {
                if (sInstance == null) {
                    sInstance = new ClientContext();
                }
            }
        }

        return sInstance;
    }

    /**
     * Field initializers have already run here, so every component wired below exists. Login state
     * changes reach the user data, reality check, betslip, bonus and my-bets managers. Settings
     * and balance changes reach the betslip and my-bets managers, and placed bets and bonus
     * changes flow back between betslip, user data and bonuses. Links to objects built in init are
     * added there instead, because init replaces those objects each time it runs. The casts need
     * BonusManager to implement both authorization listener interfaces.
     */
    private ClientContext() {
        mAuthorization.addListener(mUserDataManager);
        mAuthorization.addListener(mRealityCheckManager);
        mAuthorization.addProlongSessionListener(mUserDataManager);
        mAuthorization.addProlongSessionListener((Authorization.ProlongSessionListener) mBonusManager);
        mAuthorization.addListener(mBetslip);
        mAuthorization.addListener((Authorization.Listener) mBonusManager);
        mAuthorization.addListener(mMyBetsDataManager);
        mUserDataManager.addSettingsListener(mMyBetsDataManager);
        mUserDataManager.addSettingsListener(mBetslip);
        mUserDataManager.addBalanceListener(mBetslip);
        mUserDataManager.addUserInfoListener(mBonusManager);
        mBetslip.addBetPlacementListener(mUserDataManager);
        mBonusManager.addListener(mBetslip);
    }

    /**
     * Must run before init. It creates the persistent data that init and onUICreated read, gives
     * each tracker this context and binds it to every dispatcher, and installs the API delegate
     * that authorization uses.
     */
    public void onPreInitApplication(BaseTracker[] trackers,
                                     ITrackDispatcher[] dispatchers,
                                     AuthorizationApiDelegate authorizationDelegate,
                                     IPersistentCache cache) {
        mLocalData = new PersistentData(cache);
        this.mTrackers = trackers;
        for (BaseTracker tracker : trackers) {
            tracker.onClientContextInitialized(this);
            for (ITrackDispatcher dispatcher : dispatchers) {
                tracker.bind(dispatcher);
            }
        }

        mAuthorization.setApiDelegate(authorizationDelegate);
    }

    public void init(@Nonnull final BuildInfo buildInfo, @Nonnull ILanguages languages, @Nonnull DataSources dataSources) {
        this.mBuildInfo = buildInfo;

        // On a repeat call the fields still reference the previous setup, so its listeners are
        // detached and its update cycles stopped before new objects replace them. Otherwise the
        // old HTTP client, cache and managers would keep receiving events.
        if (isInitialized()) {
            mDataSources.mHTTPClient.removeListener(mAuthorization);
            mAuthorization.removeListener(mDataSources.mRamCache);
            mSliderGames.unbindClientContext(this);
            mAppConfigManager.removeConfigListener(mUserDataManager);
            mSessionReminder.unbindClientContext(this);
            mAuthorization.removeListener(mLocalData);
            mAppConfigManager.stopConfigUpdateCycle();
            mTeaserDataManager.onStop();
            mVideoConfigManager.stopVideoConfigUpdateCycle();
        }

        mLanguages = languages;
        mEnvironmentsInfo = new EnvironmentsInfo.Builder()
                .setLocalData(mLocalData)
                .setIsProd(buildInfo.isProd)
                .setIsBeta(buildInfo.isBeta)
                .setEnvironmentConfig(CoreConfig.getInstance().getConfig().getEnvironmentConfig())
                .build();

        // Restores the odds ladder kept in persistent storage before any prices are formatted.
        Formatter.setOddsLadder(mLocalData.getOddsLadder());

        // Both data clients take their base URLs from the currently selected environment, so a
        // switch of environment takes effect only when init runs again.
        mGateway = new GatewayImpl(this, dataSources.mHTTPClient, mEnvironmentsInfo.mCurrentEnvironment.getSettings().getGateway().baseUrl);
        mSBTech = new SBTechImpl(this, dataSources.mHTTPClient, mEnvironmentsInfo.mCurrentEnvironment.getSettings().getSBTech().baseUrl, mEnvironmentsInfo.mCurrentEnvironment.getSettings().getSBTech().portalBaseUrl);
        mTeaserDataManager = new TeaserDataManager(this);
        mVideoConfigManager = new VideoConfigManager(this);
        mAppConfigManager = new AppConfigManager(this);
        mAppConfigManager.init();
        mSliderGames = new SliderGameModel(this, buildInfo.mSliderBrandName);
        mUserDataManager.init(mLocalData);
        mBetslip.init(mUserDataManager.getSettings());
        mBetBuilder.init(mUserDataManager.getSettings());
        mAuthorization.setFirstLogin(mLocalData.readFirstLogin());

        dataSources.mHTTPClient.addListener(mAuthorization);
        mAuthorization.addListener(dataSources.mRamCache);
        mAuthorization.addListener(mLocalData);
        mSliderGames.bindClientContext(this);
        mSessionReminder.bindClientContext(this);
        // Assigned only after the new objects are built and wired, because this assignment is what
        // makes isInitialized return true.
        this.mDataSources = dataSources;
        // This context listens for any config update only so it can react to the first one;
        // onAppConfigUpdate then removes it.
        mAppConfigManager.addConfigListener(this, AppConfigUpdateTrigger.onAnyUpdates(), true);
        mAppConfigManager.addConfigListener(mUserDataManager, AppConfigUpdateTrigger.onAppUpdateFeatureToggleChanges(), false);
        // When init runs while the UI is already started, onUIStarted will not be called again, so
        // the new managers are started here the same way it would start them.
        if (isUIStarted) {
            mAppConfigManager.addConfigListener(mBetslip, AppConfigUpdateTrigger.onAnyChanges(), true);
            mAppConfigManager.startConfigUpdateCycle();
            if (mAppConfigManager.getAppConfig() != null) {
                mVideoConfigManager.startVideoConfigUpdateCycle();
            }
            mTeaserDataManager.onStart();
        }
        // Pending listeners are notified once and dropped; listeners added later are served
        // directly by addListener.
        for (Listener listener : mListeners) {
            listener.onInitialized(this);
        }
        mListeners.clear();
    }

    public void onUICreated(@Nonnull ISportsbookNavigation navigation) {
        if (mAttachedNavigation == null) {
            setNavigation(navigation);
        }

        // The first-launch event is tracked only when the stored flag is still unset, and writing
        // it here keeps later UI creations from tracking it again.
        if (!mLocalData.readFirstLaunch()) {
            mLocalData.writeFirstLaunch(true);
            TrackDispatcher.IMPL.onFirstLaunch();
        }

        mAuthorization.onUiCreated();
    }

    /**
     * Counterpart of onUIStopped, which undoes the registrations made here. Needs init to have
     * run, because it reads mAppConfigManager and mDataSources.
     */
    public void onUIStarted(ISportsbookNavigation navigation) {
        isUIStarted = true;
        if (mAttachedNavigation == null) {
            setNavigation(navigation);
        }

        mAppConfigManager.startConfigUpdateCycle();

        // Video config polling starts here only if a config is already loaded; otherwise
        // onAppConfigUpdate starts it when the first config arrives.
        if (mAppConfigManager.getAppConfig() != null) {
            mVideoConfigManager.startVideoConfigUpdateCycle();
        }

        mTeaserDataManager.onStart();

        mAppConfigManager.addConfigListener(mBetslip, AppConfigUpdateTrigger.onAnyChanges(), true);

        mDataSources.mConnectionManager.addRequestConnectionListener(navigation.getRequestErrorListener());
        mDataSources.mHTTPClient.addListener(mDataSources.mConnectionManager);

        mSessionReminder.onStartedUI();

        // Betslip updates start only when its state is not EMPTY.
        if (mBetslip.state() != BetslipState.EMPTY) {
            mBetslip.startUpdates();
        }

        mUserDataManager.startUpdates();

        // The comet connection is opened through the periodic task executor rather than inline. It
        // uses the web socket URL of the current environment as read when the task runs.
        this.mPeriodicTasks.execute(() -> {
            String cometUrl = mEnvironmentsInfo.mCurrentEnvironment.getSettings().getGateway().webSocketUrl;
            mWebSocketManager.connectComet(cometUrl, null);
        });

        navigation.addNavigationListener(mPendingDialogManager);
        navigation.addNavigationListener(mSliderGames);
        navigation.addNavigationListener(mSessionReminder);
    }

    public void onUIStopped(ISportsbookNavigation navigation) {
        // Cleared first so that a later init does not restart the cycles. The steps below then
        // stop the config, teaser, video, betslip, user data, bonus offer and session prolong
        // updates, and remove the listeners registered with this navigation.
        isUIStarted = false;
        if (mAttachedNavigation == null) {
            setNavigation(navigation);
        }

        mAppConfigManager.removeConfigListener(mBetslip);
        mAppConfigManager.stopConfigUpdateCycle();

        mTeaserDataManager.onStop();
        mVideoConfigManager.stopVideoConfigUpdateCycle();

        mBetslip.stopUpdates();
        mUserDataManager.stopUpdates();
        mBonusManager.stopBonusOfferUpdate();
        mAuthorization.stopProlongSessionUpdates();
        mSessionReminder.onStoppedUI();
        mDataSources.mHTTPClient.removeListener(mDataSources.mConnectionManager);
        mDataSources.mConnectionManager.removeRequestConnectionListener(navigation.getRequestErrorListener());

        this.mPeriodicTasks.execute(() -> {
            String cometUrl = mEnvironmentsInfo.mCurrentEnvironment.getSettings().getGateway().webSocketUrl;
            mWebSocketManager.disconnectComet(cometUrl, null);
        });

        navigation.removeNavigationListener(mPendingDialogManager);
        navigation.removeNavigationListener(mSliderGames);
        navigation.removeNavigationListener(mSessionReminder);
    }

    public void onUIResumed() {
        mRealityCheckManager.resume();
    }

    public void onUIPaused() {
        mRealityCheckManager.pause();
    }

    @Override
    public IGateway getGateway() {
        return mGateway;
    }

    @Override
    public ISBTech getSBTech() {
        return mSBTech;
    }

    @Override
    public IBetslipModel getBetslip() {
        return mBetslip;
    }

    @Override
    public IBetBuilderModel getBetBuilder() {
        return mBetBuilder;
    }

    @Override
    public TeaserDataManager getTeaserDataManager() {
        return mTeaserDataManager;
    }

    @Override
    public VideoConfigManager getVideoConfigManager() {
        return mVideoConfigManager;
    }

    @Override
    public AppConfigManager getAppConfigManager() {
        return mAppConfigManager;
    }

    @Override
    public PeriodicTasks getPeriodicTasks() {
        return mPeriodicTasks;
    }

    @Override
    public FingerprintIdentifier getFingerprintIdentifier() {
        // Like every getter that reads mDataSources, valid only after init; before that
        // mDataSources is null.
        return mDataSources.mFingerprintIdentifier;
    }

    @Override
    public AutoLogin getAutoLogin() {
        return mDataSources.mAutologin;
    }

    @Override
    public EventsStorage getEventsStorage() {
        return mEventsStorage;
    }

    @Override
    public IBonusManager getBonusManager() {
        return mBonusManager;
    }

    @Override
    public MyBetsDataManager getMyBetsDataManager() {
        return mMyBetsDataManager;
    }

    @Nonnull
    @Override
    public Authorization getAuthorization() {
        return mAuthorization;
    }

    @Override
    public UserDataManager getUserDataManager() {
        return mUserDataManager;
    }

    @Override
    public IWebSocketManager getWebSocketManager() {
        return mWebSocketManager;
    }

    @Override
    public IPersistentData getLocalStorage() {
        return mLocalData;
    }

    @Override
    public IRamCache getRamCache() {
        return mDataSources.mRamCache;
    }

    @Override
    public List<Environment> getAllEnvironments() {
        return mEnvironmentsInfo.mAllEnvironments;
    }

    @Override
    public Environment getCurrentEnvironment() {
        return mEnvironmentsInfo.mCurrentEnvironment;
    }

    @Override
    public ILanguages getLanguages() {
        return mLanguages;
    }

    @Override
    public BuildInfo getBuildInfo() {
        return mBuildInfo;
    }

    @Override
    public IConnectivityManager getConnectivityManager() {
        return mDataSources.mConnectionManager;
    }

    @Override
    public ICookieManager getCookieManager() {
        return mDataSources.mCookieManager;
    }

    @Override
    public PendingDialogManager getPendingDialogManager() {
        return mPendingDialogManager;
    }

    @Override
    public IResourcesProvider getResourcesProvider() {
        return mDataSources.mResourcesProvider;
    }

    @Override
    public SliderGameModel getSliderGames() {
        return mSliderGames;
    }

    @Override
    public Date getNetworkTime() {
        return mDataSources.mNetworkTime.get();
    }

    @Override
    public HttpClient getHttpClient() {
        return mDataSources.mHTTPClient;
    }

    @Override
    public IClientUtils getClientUtils() {
        return mDataSources.mClientUtils;
    }

    @Override
    @Nullable
    public ISportsbookNavigation getNavigation() {
        return mAttachedNavigation;
    }

    @Override
    public IRealityCheckManager getRealityCheckManager() {
        return mRealityCheckManager;
    }

    @Override
    public SessionReminder getSessionReminder() {
        return mSessionReminder;
    }

    @Override
    public void setNavigation(ISportsbookNavigation navigation) {
        mAttachedNavigation = navigation;
    }

    @Override
    public void addListener(Listener listener) {
        // A listener added after init is called at once instead of being queued, since the pending
        // list is read only inside init.
        if (isInitialized()) {
            listener.onInitialized(this);
        } else {
            mListeners.add(listener);
        }
    }

    @Override
    public boolean isInitialized() {
        // Initialization depends on mDataSources alone, which init sets near its end.
        return mDataSources != null;
    }

    @Override
    public boolean isUIStarted() {
        return isUIStarted;
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldAppConfig, @Nonnull AppConfig newAppConfig) {
        // Because this context removes itself first, the steps below run only for the first config
        // delivered after registration. Video config polling starts now that a config exists, and
        // each tracker receives onFirstConfig with the new config.
        mAppConfigManager.removeConfigListener(this);
        mVideoConfigManager.startVideoConfigUpdateCycle();
        for (BaseTracker tracker : mTrackers) {
            tracker.onFirstConfig(this, newAppConfig);
        }
    }

}
