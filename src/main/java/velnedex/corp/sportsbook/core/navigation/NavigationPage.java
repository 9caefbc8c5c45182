package velnedex.corp.sportsbook.core.navigation;

/**
 * Page that exposes the full Navigation; the narrower getNavigation resolves to it.
 */
public interface NavigationPage extends ISportsbookNavigationPage {

    /**
     * @return Full navigation interface for any page
     * */
    Navigation getFullNavigation();

    /**
     * Returns the full navigation viewed through the narrower interface.
     */
    @Override
    default ISportsbookNavigation getNavigation() {
        return getFullNavigation();
    }
}
