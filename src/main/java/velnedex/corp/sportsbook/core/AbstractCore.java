/*
 * Base for sportsbook cores that forwards initialization, navigation attachment and UI lifecycle
 * events to the ClientContext singleton. The created, started and stopped events pass along the
 * result of getNavigation. The resume and pause events pass nothing, and destruction does nothing.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.data.DataSources;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;

import javax.annotation.Nonnull;

public abstract class AbstractCore<N extends ISportsbookNavigation, C extends ISportsbookClient> implements ISportsbookCore<N, C> {

    @Override
    public void init(@Nonnull IClientContext.BuildInfo buildInfo, @Nonnull ILanguages languages, @Nonnull DataSources data) {
        ClientContext.getInstance().init(buildInfo, languages, data);
    }

    @Override
    public void attachNavigation(N navigation) {
        ClientContext.getInstance().setNavigation(navigation);
    }

    @Override
    public void onUICreated() {
        ClientContext.getInstance().onUICreated(getNavigation());
    }

    @Override
    public void onUIStarted() {
        ClientContext.getInstance().onUIStarted(getNavigation());
    }

    @Override
    public void onUIResumed() {
        ClientContext.getInstance().onUIResumed();
    }

    @Override
    public void onUIPaused() {
        ClientContext.getInstance().onUIPaused();
    }

    @Override
    public void onUIStopped() {
        ClientContext.getInstance().onUIStopped(getNavigation());
    }

    @Override
    public void onUIDestroyed() {
    }
}
