/*
 * View contract for the bottom menu: the presenter highlights, deselects and shakes items by
 * PageType, and it can also toggle an indicator with a checked flag.
 */
package velnedex.corp.sportsbook.core.float_menu;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

public interface BottomMenuView extends NavigationPage {
    void deselectItem(PageType pageType);
    void highlightItem(PageType pageType);
    void shakeItem(PageType pageType);
    void showPupIndicator(final boolean checked);
}
