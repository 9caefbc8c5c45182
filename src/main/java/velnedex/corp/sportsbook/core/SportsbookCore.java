/*
 * Lazily creates one shared core that pairs sportsbook navigation with the sportsbook client. Both
 * getters read from the ClientContext singleton rather than from fields of this class. Attaching
 * navigation hands it to the base class first and then asks it to remove the betslip.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;

import javax.annotation.Nullable;

public final class SportsbookCore extends AbstractCore<ISportsbookNavigation, ISportsbookClient> {
    /**
     * Volatile so that a thread reading this field outside the lock sees a fully built instance.
     */
    private static volatile SportsbookCore sInstance;

    private SportsbookCore() {
    }

    public static SportsbookCore getInstance() {
        if (sInstance == null) {
            synchronized (SportsbookCore.class) {
                if (sInstance == null) {
                    sInstance = new SportsbookCore();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void attachNavigation(ISportsbookNavigation navigation) {
        super.attachNavigation(navigation);
        // Runs on every attach, after the base class has handled the navigation.
        navigation.removeBetslip();
    }

    @Nullable
    @Override
    public ISportsbookNavigation getNavigation() {
        return ClientContext.getInstance().getNavigation();
    }

    @Override
    public ISportsbookClient getClient() {
        return ClientContext.getInstance();
    }
}
