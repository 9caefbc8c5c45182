/*
 * Supplies the starting AppConfig for a client context and says whether periodic refreshing runs.
 */
package velnedex.corp.sportsbook.core.app_config;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;

public interface IAppConfigProvider
{
    AppConfig initConfig(IClientContext clientContext);

    boolean isConfigUpdateEnabled();
}
