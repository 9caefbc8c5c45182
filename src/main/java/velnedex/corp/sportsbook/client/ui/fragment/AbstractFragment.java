/*
 * Sportsbook fragment that takes its navigation from the Core singleton and returns it as a full
 * Navigation.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;

public abstract class AbstractFragment<P extends BasePresenter<V>, V extends NavigationPage> extends SportsbookAbstractFragment<P, V>
        implements NavigationPage {

    @Override
    public Navigation getNavigation() {
        return getFullNavigation();
    }

    @Override
    protected void initNavigation() {
        mNavigation = Core.getInstance().getNavigation();
    }

    @Override
    public Navigation getFullNavigation() {
        // Casts whatever initNavigation stored; a subclass that stores something other than a
        // Navigation gets a ClassCastException here.
        return (Navigation) mNavigation;
    }
}
