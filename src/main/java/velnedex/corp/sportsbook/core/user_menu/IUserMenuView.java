/*
 * Declares the page that shows one level of the user menu; the presenter hands it each level.
 */
package velnedex.corp.sportsbook.core.user_menu;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuItems;

public interface IUserMenuView extends NavigationPage {

    void applyItems(UserMenuItems userMenuItems);
}
