/*
 * Keeps track of the selected tab for a tabbed view. On binding it picks the subclass's default
 * tab if none is set yet, then has the subclass build the tabs. Each selection updates the current
 * tab, and only a change of tab is reported to tracking.
 */
package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import javax.annotation.Nonnull;

public abstract class TabsPresenter<V extends ITabsView<T>, T extends HeaderTab> extends BasePresenter<V> implements ForceUpdatablePresenter {

    protected T mCurrentTab;

    public TabsPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        // A tab set before a rebind is kept, so the default applies only while no tab has been
        // chosen.
        if (mCurrentTab == null) {
            mCurrentTab = getDefaultTab();
        }
        createTabs(view);
    }

    public abstract void createTabs(@Nonnull V view);

    public void onTabSelected(@Nonnull V view, T tabItem, boolean byUser) {
        // Reference comparison, so selecting the same tab object again is not tracked, though it
        // is still assigned.
        if (mCurrentTab != tabItem) {
            trackTabSelected(tabItem, byUser);
        }
        mCurrentTab = tabItem;
    }

    protected abstract T getDefaultTab();

    protected void trackTabSelected(T tab, boolean byUser) {
        TrackDispatcher.trackTabSelected(this, tab.getType(), tab, byUser);
    }

    public T getCurrentTab() {
        return mCurrentTab;
    }
}
