/*
 * Describes a menu entry, either a leaf with an action or a container whose non-null children form
 * a submenu.
 */
package velnedex.corp.sportsbook.core.user_menu.menu;

import velnedex.corp.sportsbook.core.user_menu.UserMenuIcons;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;

import java.util.List;

public interface IUserMenuComponent {
    UserMenuStringIds getDisplayingName();

    List<IUserMenuComponent> getChildren();

    void execute();

    UserMenuIcons getIcon();
}
