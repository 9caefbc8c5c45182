/*
 * Implements ISportsbookView by forwarding every call to a parent view given at construction. A
 * subclass therefore inherits exit, UI-thread posting and cancellation, prioritized UI actions and
 * navigation lookup from the view that owns it.
 */
package velnedex.corp.sportsbook.core.navigation;

import velnedex.corp.sportsbook.core.ISportsbookView;

public class BaseView implements ISportsbookView {
    private ISportsbookView mParent;

    /**
     * The parent is stored without a check, so a null parent makes every later call throw
     * NullPointerException.
     */
    public BaseView(ISportsbookView parent) {
        mParent = parent;
    }

    @Override
    public boolean exit() {
        return mParent.exit();
    }

    @Override
    public void postUIThread(Runnable action) {
        mParent.postUIThread(action);
    }

    @Override
    public void postUIThread(Runnable action, long delay) {
        mParent.postUIThread(action, delay);
    }

    @Override
    public void cancelUIThreadAction(Runnable action) {
        mParent.cancelUIThreadAction(action);
    }

    @Override
    public void postUIAction(String action, int priority, Runnable r) {
        mParent.postUIAction(action, priority, r);
    }

    @Override
    public ISportsbookNavigation getNavigation() {
        return mParent.getNavigation();
    }
}
