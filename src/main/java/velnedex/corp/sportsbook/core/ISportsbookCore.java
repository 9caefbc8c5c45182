/*
 * Core lifecycle contract: init with build info, languages and data sources, then UI callbacks
 * from creation to destruction; navigation is attached separately, so getNavigation may return
 * null.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.data.DataSources;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ISportsbookCore <N extends ISportsbookNavigation, C extends ISportsbookClient>
{
    void init(@Nonnull IClientContext.BuildInfo buildInfo, @Nonnull ILanguages languages, @Nonnull DataSources dataSources);

    void onUICreated();

    void onUIStarted();

    void onUIResumed();

    void onUIPaused();

    void onUIStopped();

    void onUIDestroyed();

    void attachNavigation(N navigation);

    C getClient();

    @Nullable
    N getNavigation();
}
