/*
 * Assembles one immutable bundle of brand-specific configuration objects plus an indicator string,
 * built through the nested Builder. The bundle covers environment, features, portal, regulations,
 * deep links, betting, slider games and the app config provider. Callers chain setters for the
 * pieces they want to override and then call build(), which fills every piece left unset with a
 * default implementation before handing the builder to the private constructor. The result is what
 * CoreConfig stores for app-wide lookup, so once it is built none of its getters returns null.
 */
package velnedex.corp.sportsbook.core.brand;

import velnedex.corp.sportsbook.core.app_config.IAppConfigProvider;
import velnedex.corp.sportsbook.core.app_config.SportsBookAppConfigProvider;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookBettingConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookDeepLinkConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookEnvironmentConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookFeatureConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsBookSliderGamesConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsbookPortalConfig;
import velnedex.corp.sportsbook.core.brand.impl.SportsbookRegulationsConfig;

/**
 * Fields are final and copied once from the builder, so a built instance keeps its references even
 * if the builder is changed afterwards.
 */
public class BrandCoreConfig {

    private final IEnvironmentConfig environmentConfig;
    private final IFeatureConfig featureConfig;
    private final IPortalConfig portalConfig;
    private final IRegulationsConfig regulationsConfig;
    private final IDeepLinkConfig deepLinkConfig;
    private final IBettingConfig bettingConfig;
    private final ISliderGamesConfig sliderGamesConfig;
    private final IAppConfigProvider mAppConfigProvider;
    private final String mServiceIndicator;

    /**
     * Private so instances come only from Builder.build(), which has already replaced every null
     * field with a default.
     */
    private BrandCoreConfig(Builder builder) {
        environmentConfig = builder.environmentConfig;
        featureConfig = builder.featureConfig;
        portalConfig = builder.portalConfig;
        regulationsConfig = builder.regulationsConfig;
        deepLinkConfig = builder.deepLinkConfig;
        bettingConfig = builder.bettingConfig;
        sliderGamesConfig = builder.sliderGamesConfig;
        mAppConfigProvider = builder.appConfigProvider;
        mServiceIndicator = builder.serviceIndicator;
    }

    public IEnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }

    public IFeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    public IPortalConfig getPortalConfig() {
        return portalConfig;
    }

    public IRegulationsConfig getRegulationsConfig() {
        return regulationsConfig;
    }

    public IDeepLinkConfig getDeepLinkConfig() {
        return deepLinkConfig;
    }

    public IBettingConfig getBettingConfig() {
        return bettingConfig;
    }

    public ISliderGamesConfig getSliderGamesConfig() {
        return sliderGamesConfig;
    }

    public IAppConfigProvider getAppConfigProvider() {
        return mAppConfigProvider;
    }

    /**
     * Returns the string passed to setServiceIndicator, or the builder's fixed default when none
     * was given.
     */
    public String getServiceIndicatorColor() {
        return mServiceIndicator;
    }

    /**
     * Every setter stores its argument and returns the same builder, so calls can be chained in
     * any order. Calling a setter again overwrites the earlier value.
     */
    public static class Builder {
        private IEnvironmentConfig environmentConfig;
        private IFeatureConfig featureConfig;
        private IPortalConfig portalConfig;
        private IRegulationsConfig regulationsConfig;
        private IDeepLinkConfig deepLinkConfig;
        private IBettingConfig bettingConfig;
        private ISliderGamesConfig sliderGamesConfig;
        private IAppConfigProvider appConfigProvider;
        private String serviceIndicator;


        public Builder setEnvironmentConfig(IEnvironmentConfig config) {
            environmentConfig = config;
            return this;
        }

        public Builder setFeatureConfig(IFeatureConfig config) {
            featureConfig = config;
            return this;
        }

        public Builder setPortalConfig(IPortalConfig config) {
            portalConfig = config;
            return this;
        }

        public Builder setRegulationsConfig(IRegulationsConfig config) {
            regulationsConfig = config;
            return this;
        }

        public Builder setDeepLinkConfig(IDeepLinkConfig config) {
            deepLinkConfig = config;
            return this;
        }

        public Builder setBettingConfig(IBettingConfig config) {
            bettingConfig = config;
            return this;
        }

        public Builder setSliderGamesConfig(ISliderGamesConfig sliderGamesConfig) {
            this.sliderGamesConfig = sliderGamesConfig;
            return this;
        }

        public Builder setAppConfigProvider(IAppConfigProvider appConfigProvider) {
            this.appConfigProvider = appConfigProvider;
            return this;
        }

        public Builder setServiceIndicator(String serviceIndicator) {
            this.serviceIndicator = serviceIndicator;
            return this;
        }

        /**
         * Each null field gets a default implementation before construction, so passing null to a
         * setter has the same effect as never calling it. The defaults are written back into the
         * builder's own fields, so a second build() on the same builder reuses those default
         * objects instead of creating new ones.
         */
        public BrandCoreConfig build() {
            if (environmentConfig == null) {
                environmentConfig = new SportsBookEnvironmentConfig();
            }
            if (featureConfig == null) {
                featureConfig = new SportsBookFeatureConfig();
            }
            if (portalConfig == null) {
                portalConfig = new SportsbookPortalConfig();
            }
            if (regulationsConfig == null) {
                regulationsConfig = new SportsbookRegulationsConfig();
            }
            if (deepLinkConfig == null) {
                // Unlike the other defaults, the deep-link default takes its scheme as a
                // constructor argument.
                deepLinkConfig = new SportsBookDeepLinkConfig("");
            }
            if (bettingConfig == null) {
                bettingConfig = new SportsBookBettingConfig();
            }
            if (sliderGamesConfig == null) {
                sliderGamesConfig = new SportsBookSliderGamesConfig();
            }
            if (appConfigProvider == null) {
                appConfigProvider = new SportsBookAppConfigProvider();
            }
            // The indicator string is defaulted the same way as the config objects.
            if (serviceIndicator == null) {
                serviceIndicator = "#E10A0A";
            }

            return new BrandCoreConfig(this);
        }
    }
}
