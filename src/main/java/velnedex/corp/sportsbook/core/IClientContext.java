/*
 * Central service registry for the sportsbook client outside the UI framework: its getters hand
 * out the shared managers for networking, storage, login, betting, dialogs, video, languages and
 * configuration, and addListener lets callers hear about initialization. Two nested value types
 * describe the runtime setup. EnvironmentsInfo.Builder reads the environment list named by the
 * environment config from local data and picks the current environment, preferring one stored
 * locally outside production. BuildInfo.Builder collects build, device and brand details and
 * freezes them into an immutable BuildInfo.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.betting.IBetBuilderModel;
import velnedex.corp.sportsbook.core.brand.IEnvironmentConfig;
import velnedex.corp.sportsbook.core.data.IBonusManager;
import velnedex.corp.sportsbook.core.data.IGateway;
import velnedex.corp.sportsbook.core.data.IPersistentData;
import velnedex.corp.sportsbook.core.data.IRamCache;
import velnedex.corp.sportsbook.core.data.sbtech.ISBTech;
import velnedex.corp.sportsbook.core.data.teaser.TeaserDataManager;
import velnedex.corp.sportsbook.core.data.video.VideoConfigManager;
import velnedex.corp.sportsbook.core.dialog.PendingDialogManager;
import velnedex.corp.sportsbook.core.environments.bean.Environment;
import velnedex.corp.sportsbook.core.login.base.AutoLogin;
import velnedex.corp.sportsbook.core.login.base.FingerprintIdentifier;
import velnedex.corp.sportsbook.core.my_bets.MyBetsDataManager;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.ws.IWebSocketManager;
import velnedex.corp.sportsbook.core.reality_check.IRealityCheckManager;
import velnedex.corp.sportsbook.core.slidergame.SliderGameModel;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.web.ICookieManager;

import java.util.Date;
import java.util.List;

/**
 *
 * Common client context for all the stuff except a UI framework.
 */
public interface IClientContext extends ISportsbookClient
{
    @Override
    boolean isInitialized();

    /**
     * Registered listeners are reached through Listener.onInitialized, which passes this context
     * back to them.
     */
    void addListener(Listener listener);

    boolean isUIStarted();

    ISportsbookNavigation getNavigation();

    /**
     * Navigation is settable after creation, so getNavigation returns whatever was set last.
     */
    void setNavigation(ISportsbookNavigation navigation);

    Date getNetworkTime();

    IWebSocketManager getWebSocketManager();

    BuildInfo getBuildInfo();

    EventsStorage getEventsStorage();

    VideoConfigManager getVideoConfigManager();

    IClientUtils getClientUtils();

    IResourcesProvider getResourcesProvider();

    ILanguages getLanguages();

    AutoLogin getAutoLogin();

    TeaserDataManager getTeaserDataManager();

    MyBetsDataManager getMyBetsDataManager();

    SessionReminder getSessionReminder();

    PeriodicTasks getPeriodicTasks();

    List<Environment> getAllEnvironments();

    Environment getCurrentEnvironment();

    IBonusManager getBonusManager();

    IGateway getGateway();

    IPersistentData getLocalStorage();

    IRamCache getRamCache();

    HttpClient getHttpClient();

    IConnectivityManager getConnectivityManager();

    FingerprintIdentifier getFingerprintIdentifier();

    ICookieManager getCookieManager();

    SliderGameModel getSliderGames();

    IBetBuilderModel getBetBuilder();

    PendingDialogManager getPendingDialogManager();

    IRealityCheckManager getRealityCheckManager();

    ISBTech getSBTech();

    AppConfigManager getAppConfigManager();

    interface Listener
    {
        void onInitialized(IClientContext context);
    }

    /**
     * Pairs the environment list with the chosen current environment; only Builder can create it,
     * and with no getters the fields are read directly within the package.
     */
    final class EnvironmentsInfo
    {
        final List<Environment> mAllEnvironments;
        /**
         * Null when neither a stored environment nor a matching name was found.
         */
        final Environment mCurrentEnvironment;

        private EnvironmentsInfo(List<Environment> mAllEnvironments, Environment mCurrentEnvironment)
        {
            this.mAllEnvironments = mAllEnvironments;
            this.mCurrentEnvironment = mCurrentEnvironment;
        }

        /**
         * localData and environmentConfig must both be set before build, which calls them without
         * null checks and would throw NullPointerException otherwise.
         */
        public static class Builder
        {
            /**
             * Both flags default to false; they pick the environments file and, through isProd,
             * whether local storage is consulted at all.
             */
            private boolean isProd = false;
            private boolean isBeta = false;

            private IPersistentData localData;
            private IEnvironmentConfig environmentConfig;

            public Builder setLocalData(IPersistentData localData)
            {
                this.localData = localData;
                return this;
            }

            public Builder setIsProd(boolean isProd)
            {
                this.isProd = isProd;
                return this;
            }

            public Builder setIsBeta(boolean isBeta)
            {
                this.isBeta = isBeta;
                return this;
            }

            public Builder setEnvironmentConfig(IEnvironmentConfig environmentConfig)
            {
                this.environmentConfig = environmentConfig;
                return this;
            }

            public EnvironmentsInfo build()
            {
                // The config maps the prod and beta flags to an int identifier for the
                // environments list, which is passed straight to readAllEnvironments.
                int environmentsFileName = environmentConfig.getEnvironmentsFileName(isProd, isBeta);
                List<Environment> allEnvironments = localData.readAllEnvironments(environmentsFileName);

                Environment currentEnvironment = null;

                // A locally stored environment is used only outside production and only when the
                // config allows it; it may still be null, and when present it wins over any name
                // match.
                if (!isProd && environmentConfig.readCurrentEnvironmentFromLocalStorage())
                {
                    currentEnvironment = localData.readCurrentEnvironment();
                }

                String prodEnvName = environmentConfig.getProdEnvironment();
                String preProdEnvName = environmentConfig.getPreProdEnvironment();
                String defaultEnvName = environmentConfig.getDefaultEnvironment();

                // A stored environment breaks the loop on its first pass and is kept even if it is
                // not in the list; otherwise the first environment whose name matches is chosen.
                for (Environment environment : allEnvironments)
                {

                    // Production matches only the prod environment name; isBeta plays no part
                    // here.
                    if (isProd)
                    {
                        if (currentEnvironment != null) break;

                        if (environment.getName().equals(prodEnvName))
                        {
                            currentEnvironment = environment;
                            break;
                        }
                    }
                    else
                    {
                        if (currentEnvironment != null) break;

                        // Example: isProd false, isBeta true, nothing stored, list [dev, stage]
                        // with pre-prod name stage: dev fails, stage matches and is chosen; a
                        // non-beta build would look for the default name instead.
                        if (environment.getName().equals(isBeta ? preProdEnvName : defaultEnvName))
                        {
                            currentEnvironment = environment;
                            break;
                        }
                    }
                }
                // With an empty list or no matching name, the current environment is whatever was
                // stored, possibly null.
                return new EnvironmentsInfo(allEnvironments, currentEnvironment);
            }
        }
    }

    /**
     * Immutable snapshot of build flags, version, device, platform, brand and country details,
     * exposed as public final fields; it is created only through Builder.
     */
    final class BuildInfo
    {
        public final boolean isProd;
        public final boolean isBeta;
        public final String mCountry;
        public final String mCPUInfo;
        public final String mDevice;
        public final String mOSVersion;
        public final String mPlatformID;
        public final String mBrandId;
        public final String mSliderBrandName;
        public final String mPortalPathPrefix;
        public final String mApplicationVersion;
        public final int mApplicationVersionCode;
        /**
         * Boxed, but filled from a primitive in Builder, so it is never null in a built instance.
         */
        public final Boolean mLoggingEnabled;

        /**
         * Copies each builder field once, so later builder changes do not affect this instance.
         */
        private BuildInfo(Builder builder)
        {
            mApplicationVersion = builder.applicationVersion;
            mApplicationVersionCode = builder.applicationVersionCode;
            mOSVersion = builder.osVersion;
            mPlatformID = builder.platformID;
            mCPUInfo = builder.CPUInfo;
            isProd = builder.isProd;
            isBeta = builder.isBeta;
            mBrandId = builder.brandId;
            mPortalPathPrefix = builder.portalPathPrefix;
            mSliderBrandName = builder.sliderBrandName;
            mDevice = builder.device;
            mLoggingEnabled = builder.isLoggingEnabled;
            mCountry = builder.country;
        }

        /**
         * A setter left uncalled leaves its field null, false or 0; build can be called
         * repeatedly, each call producing a new BuildInfo from the current values.
         */
        public static class Builder
        {
            private boolean isProd;
            private boolean isBeta;
            private boolean isLoggingEnabled;
            private String CPUInfo;
            private String osVersion;
            private String platformID;
            private String brandId;
            private String sliderBrandName;
            private String device;
            private String portalPathPrefix;
            private String applicationVersion;
            private int applicationVersionCode;
            private String country;

            public Builder setLoggingEnabled(boolean isLoggingEnabled)
            {
                this.isLoggingEnabled = isLoggingEnabled;
                return this;
            }

            public Builder setApplicationVersion(String applicationVersion)
            {
                this.applicationVersion = applicationVersion;
                return this;
            }

            public Builder setApplicationVersionCode(int applicationVersionCode)
            {
                this.applicationVersionCode = applicationVersionCode;
                return this;
            }

            public Builder setOsVersion(String osVersion)
            {
                this.osVersion = osVersion;
                return this;
            }

            public Builder setPlatformID(String platformID)
            {
                this.platformID = platformID;
                return this;
            }

            public Builder setCPUInfo(String CPUInfo)
            {
                this.CPUInfo = CPUInfo;
                return this;
            }

            public Builder setIsProd(boolean isProd)
            {
                this.isProd = isProd;
                return this;
            }

            public Builder setIsBeta(boolean isBeta)
            {
                this.isBeta = isBeta;
                return this;
            }

            public Builder setBrandId(String brandId)
            {
                this.brandId = brandId;
                return this;
            }

            public Builder setPortalPathPrefix(String portalPathPrefix)
            {
                this.portalPathPrefix = portalPathPrefix;
                return this;
            }

            public Builder setSliderBrandName(String sliderBrandName)
            {
                this.sliderBrandName = sliderBrandName;
                return this;
            }

            public Builder setDevice(String device)
            {
                this.device = device;
                return this;
            }

            public Builder setCountry(String country)
            {
                this.country = country;
                return this;
            }

            public BuildInfo build()
            {
                return new BuildInfo(this);
            }
        }
    }
}
