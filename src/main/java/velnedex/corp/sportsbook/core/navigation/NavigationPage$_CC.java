/*
 * Static helper giving NavigationPage's default getNavigation by returning the page's
 * getFullNavigation().
 */
package velnedex.corp.sportsbook.core.navigation;

public final /* synthetic */ class NavigationPage$_CC {
    public static ISportsbookNavigation $default$getNavigation(NavigationPage _this) {
        return _this.getFullNavigation();
    }
}
