package velnedex.corp.sportsbook.core.app_config;

import velnedex.corp.sportsbook.core.bean.AppConfig;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import java.util.Objects;

/**
 * Helper class responsible for interpretation and resolving whether changes in config may be considered as an appropriate update
 * to a listener
 */
public abstract class AppConfigUpdateTrigger
{
    /**
     * Method is invoked by {@link AppConfigManager} to resolve whether old and new configs are differ
     * @param oldConfig old config instance, may be {@code null}
     * @param newConfig new config instance, may not be {@code null}
     * @return true if changes in configs are appropriate for listener to be notified
     */
    public abstract boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig);

    /**
     * Fires on every delivery, even when the old and new configs are equal.
     */
    public static AppConfigUpdateTrigger onAnyUpdates()
    {
        return new AppConfigUpdateTrigger()
        {
            @Override
            public boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
            {
                return true;
            }
        };
    }

    /**
     * Fires when there is no old config or when the configs differ by AppConfig.equals.
     */
    public static AppConfigUpdateTrigger onAnyChanges()
    {
        return new AppConfigUpdateTrigger()
        {
            @Override
            public boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
            {
                return AppConfigDiff.hasAnyChanges(oldConfig, newConfig);
            }
        };
    }

    /**
     * Compares only features.appUpdate; a features section appearing or disappearing also counts
     * as a change.
     */
    public static AppConfigUpdateTrigger onAppUpdateSectionChanges()
    {
        return new AppConfigUpdateTrigger()
        {
            @Override
            public boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
            {
                return AppConfigDiff.hasAppUpdateSectionChanges(oldConfig, newConfig);
            }
        };
    }

    /**
     * Compares the whole featureToggles section, so a change to any toggle fires.
     */
    public static AppConfigUpdateTrigger onAppUpdateFeatureToggleChanges()
    {
        return new AppConfigUpdateTrigger()
        {
            @Override
            public boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
            {
                return AppConfigDiff.hasFeatureTogglesChanges(oldConfig, newConfig);
            }
        };
    }

    public static AppConfigUpdateTrigger onStatisticSectionChanges() {
        return new AppConfigUpdateTrigger() {
            @Override
            public boolean triggerUpdate(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig) {
                // Once an old config exists, this requires new features to be non-null.
                // An absent old features section is treated as an absent old statisticsSection.
                return oldConfig == null || !Objects.equals(oldConfig.features == null ? null : oldConfig.features.statisticsSection, newConfig.features.statisticsSection);
            }
        };
    }
}
