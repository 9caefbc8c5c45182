/*
 * Static checks on a previous and a new AppConfig, used by the AppConfigUpdateTrigger factories to
 * decide whether a listener should hear about an update. A null old config always counts as a
 * change. Otherwise each check compares only its own scope: the whole config, the features'
 * appUpdate section, or the feature toggles.
 */
package velnedex.corp.sportsbook.core.app_config;

import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class AppConfigDiff
{
    static boolean hasAnyChanges(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
    {
        return oldConfig == null || !oldConfig.equals(newConfig);
    }

    static boolean hasAppUpdateSectionChanges(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
    {
        if (oldConfig == null)
        {
            return true;
        }

        // When either features section is null, there is a change only if exactly one side is
        // null; two null sections count as unchanged.
        if (oldConfig.features == null || newConfig.features == null)
        {
            return oldConfig.features != newConfig.features;
        }

        return !ObjectUtils.equals(oldConfig.features.appUpdate, newConfig.features.appUpdate);
    }

    static boolean hasFeatureTogglesChanges(@Nullable AppConfig oldConfig, @Nonnull AppConfig newConfig)
    {
        if (oldConfig == null)
        {
            return true;
        }

        // Same null rule as for features: two null toggle sections mean no change, one null side
        // means a change.
        if (oldConfig.featureToggles == null || newConfig.featureToggles == null)
        {
            return oldConfig.featureToggles != newConfig.featureToggles;
        }

        return !ObjectUtils.equals(oldConfig.featureToggles, newConfig.featureToggles);
    }
}
