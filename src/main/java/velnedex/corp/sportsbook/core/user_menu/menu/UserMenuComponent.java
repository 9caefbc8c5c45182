/*
 * Leaf menu entry that runs its Runnable when executed. Its null children tell the presenter to
 * execute it rather than open a submenu.
 */
package velnedex.corp.sportsbook.core.user_menu.menu;

import velnedex.corp.sportsbook.core.user_menu.UserMenuIcons;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;

import java.util.List;

public class UserMenuComponent implements IUserMenuComponent {

    private UserMenuStringIds mStringId;
    private UserMenuIcons mIcon;
    private Runnable mRunnable;

    /**
     * The icon stays null; use the other constructor to show one.
     */
    public UserMenuComponent(UserMenuStringIds stringId, Runnable runnable) {
        mStringId = stringId;
        mIcon = null;
        mRunnable = runnable;
    }

    public UserMenuComponent(UserMenuStringIds stringId, UserMenuIcons icon, Runnable runnable) {
        mStringId = stringId;
        mIcon = icon;
        mRunnable = runnable;
    }

    public Runnable getAction() { return mRunnable; }

    @Override
    public void execute() {
        // The runnable must be non-null, or clicking the item throws.
        mRunnable.run();
    }

    @Override
    public UserMenuStringIds getDisplayingName() {
        return mStringId;
    }

    @Override
    public UserMenuIcons getIcon() {
        return mIcon;
    }

    @Override
    public List<IUserMenuComponent> getChildren() {
        // Null here marks a leaf, and onItemClicked checks for it before choosing to execute.
        return null;
    }
}
