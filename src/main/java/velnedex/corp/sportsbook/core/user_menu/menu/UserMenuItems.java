/*
 * One displayed menu level: its items, its header title and the level it came from. The parent
 * links form the stack that back navigation pops.
 */
package velnedex.corp.sportsbook.core.user_menu.menu;

import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;

import java.util.List;

public class UserMenuItems {
    /**
     * Null only at the root level, which the presenter treats as the exit point of the menu.
     */
    private UserMenuItems mParent;
    private List<IUserMenuComponent> mItems;
    private UserMenuStringIds mHeaderTitle;

    public UserMenuItems(UserMenuItems parent, List<IUserMenuComponent> items, UserMenuStringIds headerTitle) {
        mParent = parent;
        mItems = items;
        mHeaderTitle = headerTitle;
    }

    public UserMenuItems getParent() {
        return mParent;
    }

    public List<IUserMenuComponent> getItems() {
        return mItems;
    }

    public UserMenuStringIds getHeaderTitle() {
        return mHeaderTitle;
    }
}
