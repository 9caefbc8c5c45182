package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.Navigation;

import javax.annotation.Nullable;

/**
 * This class represents a bridge between view and client context.
 * Use this class to get access to data or to components.
 */
public final class Core extends AbstractCore<Navigation, IClientContext> {

    /**
     * The volatile field lets the unsynchronised first null check see a fully constructed
     * instance.
     */
    private static volatile Core sInstance;

    public static Core getInstance() {
        if (sInstance == null) {
            synchronized (Core.class) {
                if (sInstance == null) {
                    sInstance = new Core();
                }
            }
        }
        return sInstance;
    }

    private Core() {
    }

    @Override
    public void attachNavigation(Navigation navigation) {
        super.attachNavigation(navigation);
    }

    /**
     * Ignores what attachNavigation stored and reads ClientContext instead. The cast throws
     * ClassCastException if a non-Navigation implementation is attached there.
     */
    @Nullable
    @Override
    public Navigation getNavigation() {
        //delegate to client context
        return (Navigation) ClientContext.getInstance().getNavigation();
    }

    @Override
    public IClientContext getClient() {
        return ClientContext.getInstance();
    }
}
