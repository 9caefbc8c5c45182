/*
 * Submenu entry that holds a child list. Opening it shows the children as a new level, so its
 * execute does nothing and it has no icon.
 */
package velnedex.corp.sportsbook.core.user_menu.menu;

import velnedex.corp.sportsbook.core.user_menu.UserMenuIcons;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;

import java.util.List;

public class UserMenuContainer implements IUserMenuComponent {

    UserMenuStringIds mStringIds;
    List<IUserMenuComponent> mChildren;

    public UserMenuContainer(UserMenuStringIds stringId, List<IUserMenuComponent> children) {
        mStringIds = stringId;
        // The list is stored as given, so later changes to it show up the next time the submenu is
        // opened.
        mChildren = children;
    }

    @Override
    public UserMenuStringIds getDisplayingName() {
        return mStringIds;
    }

    @Override
    public List<IUserMenuComponent> getChildren() {
        return mChildren;
    }

    @Override
    public void execute() { }

    @Override
    public UserMenuIcons getIcon() {
        return null;
    }
}
