package velnedex.corp.sportsbook.client;

import android.os.Build;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.login.AuthorizationApiDelegate;
import velnedex.corp.sportsbook.core.tracker.BaseTracker;
import velnedex.corp.sportsbook.core.tracker.ITrackDispatcher;

import java.util.Locale;

/**
 * Sportsbook options holder for initialization
 */
public final class SportsbookAppOptions {

    /** Languages descriptor */
    final AppLanguages mLanguages;
    /** Authorization api delegate */
    final AuthorizationApiDelegate mAuthApiDelegate;
    /** Trackers */
    final BaseTracker[] mTrackers;
    /** Track dispatchers */
    final ITrackDispatcher[] trackDispatchers;
    /** Core build info */
    final IClientContext.BuildInfo mBuildInfo;


    /**
     * Constructor
     * @param builder Sportsbook options builder instance
     */
    private SportsbookAppOptions(Builder builder) {
        // Arrays and objects are stored as given, not copied, so later changes to the caller's
        // arrays show through.
        this.mLanguages = builder.languages;
        this.mAuthApiDelegate = builder.authApiDelegate;
        this.mBuildInfo = builder.buildInfo;
        this.mTrackers = builder.trackers;
        this.trackDispatchers = builder.trackDispatchers;
    }

    /**
     * Return applications build info
     *
     * @return build info attributes
     */
    public IClientContext.BuildInfo getBuildInfo() {
        // Returns the BuildInfo created in build().
        return mBuildInfo;
    }

    /**
     * Builder for {@link SportsbookAppOptions}
     */
    public static class Builder {
        private static final String PLATFORM_ID = "android";

        private AppLanguages languages;
        private AuthorizationApiDelegate authApiDelegate;
        private String applicationVersion;
        private int applicationVersionCode;
        private String osVersion;
        private String platformID;
        private String CPUInfo;
        private boolean isProd;
        private boolean isBeta;
        private String portalPathPrefix;
        private IClientContext.BuildInfo buildInfo;
        private BaseTracker[] trackers;
        private ITrackDispatcher[] trackDispatchers;
        private String sliderBrandName;
        private String brandId;
        private boolean isLoggingEnabled;
        private String device;
        private String country;

        /**
         * Defaults are version "1.0", code 0, the device OS release, platform "android", prefix
         * "vb", an empty slider brand, and not prod or beta. brandId and country stay null, and
         * logging stays off, unless set.
         */
        public Builder() {
            applicationVersion = "1.0";
            applicationVersionCode = 0;
            osVersion = Build.VERSION.RELEASE;
            platformID = PLATFORM_ID;
            // Lowercased with Locale.ENGLISH, so the result does not depend on the device locale.
            CPUInfo = Build.CPU_ABI == null ? null : Build.CPU_ABI.toLowerCase(Locale.ENGLISH);
            isProd = false;
            isBeta = false;
            portalPathPrefix = "vb";
            sliderBrandName = "";
            // Brand and model joined by one space.
            device = Build.BRAND + " " + Build.MODEL;
        }

        /**
         * Define if logging is enabled
         *
         * @param isLoggingEnabled flag
         * @return builder instance for chaining
         */
        public Builder setLoggingEnabled(boolean isLoggingEnabled) {
            // Copied into BuildInfo. SportsbookAppDelegate.init reads it to switch slf4j logging
            // on or off.
            this.isLoggingEnabled = isLoggingEnabled;
            return this;
        }

        /**
         * Set authorization delegate
         * @param authApiDelegate Delegate
         * @return builder instance for chaining
         */
        public Builder setAuthorizationApiDelegate(AuthorizationApiDelegate authApiDelegate) {
            this.authApiDelegate = authApiDelegate;
            return this;
        }

        /**
         * Set list of application supported languages
         *
         * @param languages languages for app
         * @return builder instance for chaining
         */
        public Builder setLanguages(AppLanguages languages) {
            this.languages = languages;
            return this;
        }

        /**
         * Set array of trackers
         *
         * @param trackers trackers
         * @return builder instance for chaining
         */
        public Builder setTrackers(BaseTracker[] trackers) {
            this.trackers = trackers;
            return this;
        }

        /**
         * Set array of track dispatchers
         *
         * @param TrackDispatchers Track dispatchers
         * @return builder instance for chaining
         */
        public Builder setTrackDispatchers(ITrackDispatcher[] TrackDispatchers) {
            this.trackDispatchers = TrackDispatchers;
            return this;
        }

        /**
         * Set app version
         *
         * @param applicationVersion Version
         * @return builder instance for chaining
         */
        public Builder setApplicationVersion(String applicationVersion) {
            this.applicationVersion = applicationVersion;
            return this;
        }

        /**
         * Set application version code
         *
         * @param applicationVersionCode version code
         * @return builder instance for chaining
         */
        public Builder setApplicationVersionCode(int applicationVersionCode) {
            this.applicationVersionCode = applicationVersionCode;
            return this;
        }

        /**
         * Set OS version
         *
         * @param osVersion OS version
         * @return builder instance for chaining
         */
        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        /**
         * Set platform ID
         *
         * @param platformID platform id
         * @return builder instance for chaining
         */
        public Builder setPlatformID(String platformID) {
            this.platformID = platformID;
            return this;
        }

        /**
         * Set CPU info
         *
         * @param CPUInfo CPU info
         * @return builder instance for chaining
         */
        public Builder setCPUInfo(String CPUInfo) {
            this.CPUInfo = CPUInfo;
            return this;
        }

        /**
         * Set is prod flag
         *
         * @param isProd prod flag
         * @return builder instance for chaining
         */
        public Builder setIsProd(boolean isProd) {
            this.isProd = isProd;
            return this;
        }

        /**
         * Set is beta flag
         *
         * @param isBeta beta flag
         * @return builder instance for chaining
         */
        public Builder setIsBeta(boolean isBeta) {
            this.isBeta = isBeta;
            return this;
        }

        /**
         * Set portal path prefix
         *
         * @param portalPathPrefix portal path prefix
         * @return builder instance for chaining
         */
        public Builder setPortalPathPrefix(String portalPathPrefix) {
            this.portalPathPrefix = portalPathPrefix;
            return this;
        }

        /**
         * Set slider brand name
         *
         * @param sliderBrandName slider brand name
         * @return builder instance for chaining
         */
        public Builder setSliderBrandName(String sliderBrandName) {
            this.sliderBrandName = sliderBrandName;
            return this;
        }

        /**
         * Set brand id
         *
         * @param brandId brand id
         * @return builder instance for chaining
         */
        public Builder setBrandId(String brandId) {
            this.brandId = brandId;
            return this;
        }

        /**
         * Set device name
         *
         * @param device device name
         * @return builder instance for chaining
         */
        public Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        /**
         * Set country code
         * @param country country
         * @return builder instance for chaining
         */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * Build SportsbookOptions
         * @return SportsbookOptions instance
         */
        public SportsbookAppOptions build() {
            // Null collaborators get defaults. Arrays become empty rather than null, so consumers
            // can iterate without checks.
            if (languages == null) {
                languages = new AppLanguages();
            }

            if (authApiDelegate == null) {
                // The default delegate is bound to the ClientContext singleton.
                authApiDelegate = new AuthorizationApiDelegate(ClientContext.getInstance());
            }

            if (trackers == null) {
                trackers = new BaseTracker[0];
            }

            if (trackDispatchers == null) {
                trackDispatchers = new ITrackDispatcher[0];
            }

            // A new BuildInfo is made on every build(). Defaults filled in above stay in the
            // builder, so a second build() reuses the same default instances.
            buildInfo = new IClientContext.BuildInfo.Builder()
                    .setApplicationVersion(applicationVersion)
                    .setApplicationVersionCode(applicationVersionCode)
                    .setOsVersion(osVersion)
                    .setPlatformID(platformID)
                    .setIsProd(isProd)
                    .setIsBeta(isBeta)
                    .setPortalPathPrefix(portalPathPrefix)
                    .setCPUInfo(CPUInfo)
                    .setDevice(device)
                    .setSliderBrandName(sliderBrandName)
                    .setBrandId(brandId)
                    .setLoggingEnabled(isLoggingEnabled)
                    .setCountry(country)
                    .build();

            // The constructor reads buildInfo, so it must be assigned before this line.
            return new SportsbookAppOptions(this);
        }
    }
}
