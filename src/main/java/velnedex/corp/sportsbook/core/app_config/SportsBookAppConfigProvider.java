/*
 * Reuses the locally stored config only when it was saved under the current application version
 * code. Otherwise it resets the stored version and config and returns null. Periodic updates are
 * always enabled.
 */
package velnedex.corp.sportsbook.core.app_config;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;

public class SportsBookAppConfigProvider implements IAppConfigProvider
{
    @Override
    public AppConfig initConfig(IClientContext clientContext)
    {
        AppConfig appConfig = null;

        int appVersion = clientContext.getBuildInfo().mApplicationVersionCode;
        int configVersion = clientContext.getLocalStorage().readAppConfigVersion();

        // For example, with stored version 41 and app version 42, the stored config is cleared, 42
        // is written, and init receives null.
        if (appVersion == configVersion)
        {
            appConfig = clientContext.getLocalStorage().readAppConfig();
        }
        else
        {
            clientContext.getLocalStorage().writeAppConfigVersion(appVersion);
            clientContext.getLocalStorage().writeAppConfig(null);
        }

        return appConfig;
    }

    @Override
    public boolean isConfigUpdateEnabled()
    {
        return true;
    }
}
