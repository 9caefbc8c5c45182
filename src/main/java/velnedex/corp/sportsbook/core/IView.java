/*
 * Narrows the view contract so getNavigation returns the concrete Navigation type.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.Navigation;

public interface IView extends ISportsbookView
{
    @Override
    Navigation getNavigation();
}
