/*
 * View side of the presenter pattern: exit, posting and cancelling UI-thread work, navigation
 * access, and tagged actions with a priority.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;

/**
 * This is the View in Model-View-Presenter paradigm
 */

public interface ISportsbookView
{
    int ACTION_PRIORITY_UPDATE = 1;

    /**
     * Derived from the update priority, so navigation is 2 against update's 1.
     */
    int ACTION_PRIORITY_NAVIGATION = ACTION_PRIORITY_UPDATE * 2;

    boolean exit();

    void postUIThread(Runnable action);

    void postUIThread(Runnable action, long delay);

    void cancelUIThreadAction(Runnable action);

    ISportsbookNavigation getNavigation();

    void postUIAction(String tag, int priority, Runnable action);
}
