/*
 * Drives a bet-browser page. The first bind builds tabs, filters, header, back button and scroll
 * position. Every bind repaints the cached overview and schedules a periodic background task from
 * createUpdateTask through the client context's PeriodicTasks. Unbinding stops that task and saves
 * the scroll position into the page description. updateOverview reconciles tabs before anything
 * else: if the current tab is no longer offered, it selects the first tab and renders nothing
 * more. A valid overview produces a new page description that keeps the user's state. Subclasses
 * supply the update task, tabs, filters and the data rendering.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.AnimalRacingDescription;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.PageDescription;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import java.util.List;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * V is the view, O the overview, and T and F the tab and filter types shared by both.
 */
public abstract class BetBrowserPresenter<V extends IBetBrowserView<T, F>, O extends BetBrowserOverview<T>, T extends HeaderTab, F extends HeaderFilter> extends BasePresenter<V> {

    /**
     * Replaced rather than edited by setCurrentPageDescription, which keeps the previous from-AZ
     * flag and animal racing description.
     */
    protected PageDescription mCurrentDescription;
    /**
     * Set by startPeriodicUpdates from createUpdateTask and cleared by stopPeriodicUpdates; null
     * means nothing is scheduled.
     */
    protected AbstractBackgroundTask mCurrentTask;
    protected final BetBrowserType mCurrentType;
    protected O mCurrentOverview;
    protected T mCurrentTab;

    /**
     * Lets tab and filter creation, header, back button and scroll restoration run only on the
     * first bind; later binds only repaint and restart updates.
     */
    private boolean wasViewBound = false;
    /**
     * One-shot flag: when set, the first fetch after binding waits a full interval instead of
     * running at once. It is cleared after every bind.
     */
    private boolean skipInstantUpdateOnViewBound = false;
    private GatewayMaintenancePresenter mGatewayMaintenancePresenter;

    public BetBrowserPresenter(IClientContext context, PageDescription description, O overview) {
        super(context);
        mCurrentType = overview.getType();
        mCurrentDescription = description;
        mCurrentOverview = overview;
        // Unchecked cast: the stored required tab is taken to be of this presenter's tab type.
        mCurrentTab = (T) description.requiredTab;

        // With no required tab it falls back to getDefaultTab, which returns null here, so
        // mCurrentTab can stay null.
        if (mCurrentTab == null) {
            mCurrentTab = getDefaultTab();
        }
    }

    protected BetBrowserType initType(O overview) {
        return overview.getType();
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);

        if (!wasViewBound) {
            createTabs(view);
            createFilters(view);

            updateHeader(view);

            // The back button is hidden only on the A-Z sports page.
            view.setBtnBackVisibility(mCurrentOverview.getType() != BetBrowserType.AZ_SPORTS);

            // Restores the position that onViewUnbound stored in the description.
            view.scrollToPosition(mCurrentDescription.getScrollPosition(), 0);
        }

        // Runs on every bind, so the cached overview is shown before fresh data arrives.
        updateOverview(view, mCurrentOverview, UpdateAnimation.DEFAULT);
        // For example, with the skip flag set the delay is getUpdateInterval(); otherwise it is 0
        // and the task runs immediately.
        startUpdates(skipInstantUpdateOnViewBound ? getUpdateInterval() : 0);
        wasViewBound = true;
        skipInstantUpdateOnViewBound = false;
    }

    public void updateHeader(@Nonnull V view) {
        // Without a name the view keeps its current title.
        if (mCurrentDescription.dataDescription.mName != null) {
            view.setHeaderTitle(mCurrentDescription.dataDescription.mName);
        }
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        stopPeriodicUpdates();

        // Saves the first fully visible row and pushes the description to the view's arguments
        // through setCurrentPageDescription.
        mCurrentDescription.setScrollPosition(view.findFirstCompletelyVisibleItemPosition());
        setCurrentPageDescription(mCurrentDescription);
    }

    protected void startUpdates(final long delay) {
        startPeriodicUpdates(delay, getUpdateInterval());
    }

    protected void startPeriodicUpdates(final long delay, long interval) {
        mCurrentTask = createUpdateTask();
        // If no task is created, nothing is scheduled and mCurrentTask stays null.
        if (mCurrentTask != null) {
            mClientContext.getPeriodicTasks().schedule(mCurrentTask, delay, interval);
        }
    }

    public void stopPeriodicUpdates() {
        // Removes the schedule entry by id and stops the task itself. Clearing the field makes
        // repeated calls no-ops.
        if (mCurrentTask != null) {
            mClientContext.getPeriodicTasks().stop(mCurrentTask.getId());
            mCurrentTask.stop();
            mCurrentTask = null;
        }
    }

    protected abstract AbstractBackgroundTask createUpdateTask();

    protected abstract void createFilters(@Nonnull V view);

    protected abstract void createTabs(@Nonnull V view);

    public abstract boolean isEmpty();

    /**
     * Every exception goes to the maintenance presenter when one is set. The empty list appears
     * only when there is no valid overview, so a valid cached overview stays on screen after an
     * error.
     */
    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
        if (mGatewayMaintenancePresenter != null) {
            mGatewayMaintenancePresenter.checkTaskException(exception);
        }

        if (mCurrentOverview == null || !mCurrentOverview.isValid()) {
            runViewLockedAction("BetBrowser.Update", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                view.hideProgress();
                view.showEmptyList();
            });
        }
    }

    protected void updateOverview(V view, @Nonnull O overview, UpdateAnimation animation) {
        if (!isViewBound()) {
            return;
        }

        // Progress is hidden before the tab check, so it stays hidden even when the method returns
        // early.
        if (overview.isValid()) {
            view.hideProgress();
        }

        // Handle available tabs first
        if (processTabs(view, overview)) {
            // A different tab was selected: filters, data and page description are left alone, and
            // processTabs has already stored the overview.
            return;
        }
        // Then handle available filters
        processFilters(view, overview);

        if (overview.isValid()) {
            updateOverviewData(view, overview, animation);
        } else {
            view.showEmptyList();
        }

        // Stored even when invalid, so a later task exception sees it as invalid and shows the
        // empty list.
        mCurrentOverview = overview;

        if (mCurrentOverview.isValid()) {
            // The rebuilt description takes the new overview data and current tab, then copies the
            // required id, expanded events, selected outrights, back-to-AZ flag and sport-groups
            // flag from the old one.
            PageDescription newDescription = new PageDescription(mClientContext, mCurrentOverview.getDescription(), mCurrentTab);

            // Save required Id
            PageDescription oldPageDescription = getCurrentPageDescription();
            newDescription.setRequiredId(oldPageDescription.getRequiredId());

            // Save expanded state
            newDescription.getExpandedEventsIds().addAll(oldPageDescription.getExpandedEventsIds());

            newDescription.getSelectedOutrights().putAll(oldPageDescription.getSelectedOutrights());
            newDescription.setBackToAzIfEmpty(mCurrentDescription.isBackToAzIfEmpty());
            newDescription.setSportHasGroups(oldPageDescription.sportHasGroups());

            setCurrentPageDescription(newDescription);
        }
    }

    /**
     * Returns true only when tabs exist and exclude the current tab. For example, tabs [A, B] with
     * current C selects A and returns true; no tabs hides the tab bar and returns false.
     */
    protected boolean processTabs(V view, O overview) {
        List<T> tabs = getAvailableHeaderTabs(overview);
        view.setAvailableTabs(tabs);
        view.setTabsVisibility(!tabs.isEmpty());
        // Check mCurrentTab with received tabs
        if (!tabs.contains(mCurrentTab) && !tabs.isEmpty()) {
            //Set new tab even if it is invalid
            mCurrentOverview = overview;
            view.selectTab(tabs.get(0), true);
            return true;
        }
        return false;
    }

    protected void processFilters(V view, O overview) {
        List<F> filters = getAvailableHeaderFilters(overview);
        view.setAvailableFilters(filters);
        view.setFiltersVisibility(!filters.isEmpty());
    }

    protected abstract void updateOverviewData(V view, @Nonnull O overview, UpdateAnimation animation);

    protected void setCurrentPageDescription(PageDescription description) {
        AnimalRacingDescription oldAnimalRacingDescription = mCurrentDescription.getAnimalRacingDescription();
        // The incoming description gets the old from-AZ flag and the old animal racing
        // description, whatever it held before.
        mCurrentDescription = description.setFromAZ(mCurrentDescription.isFromAZ());
        mCurrentDescription.setAnimalRacingDescription(oldAnimalRacingDescription);
        mCurrentDescription.getSelectedOutrights().putAll(description.getSelectedOutrights());
        runViewAction(view -> view.updateDescriptionArguments(mCurrentDescription));
    }

    public PageDescription getCurrentPageDescription() {
        return mCurrentDescription;
    }

    public O getCurrentOverview() {
        return mCurrentOverview;
    }

    protected abstract List<T> getAvailableHeaderTabs(O overview);

    /**
     * Used by the constructor when the description names no tab.
     */
    protected T getDefaultTab() {
        return null;
    }

    public BetBrowserType getType() {
        return mCurrentOverview.getType();
    }

    public T getCurrentTab() {
        return mCurrentTab;
    }

    public abstract List<F> getAvailableHeaderFilters(O overview);

    /**
     * Used as the repeat period and, with the skip flag, as the first delay.
     */
    protected long getUpdateInterval() {
        return PeriodicTasks.UPDATE_BET_BROWSER_INTERVAL;
    }

    public void onFilterClicked(V view, F selectedItem) {
    }

    /**
     * Builds a description from the same data and the new tab, keeping only the sport-groups flag
     * here. When updateFilters is true, filters are rebuilt and the cached overview is redrawn
     * without animation.
     */
    protected void onTabSelected(V view, T selectedItem, boolean updateFilters) {
        mCurrentTab = selectedItem;
        PageDescription newDescription = new PageDescription(mClientContext, mCurrentDescription.dataDescription, mCurrentTab);
        newDescription.setSportHasGroups(mCurrentDescription.sportHasGroups());

        setCurrentPageDescription(newDescription);

        if (updateFilters) {
            createFilters(view);
            updateOverview(view, mCurrentOverview, UpdateAnimation.NONE);
        }
    }

    public void forceUpdate() {
        // Stopping first means only one task is scheduled, and the zero delay makes the fetch
        // immediate.
        stopPeriodicUpdates();
        startPeriodicUpdates(0, getUpdateInterval());
    }

    public void setSkipInstantUpdateOnViewBound(boolean skip) {
        this.skipInstantUpdateOnViewBound = skip;
    }

    public void setGatewayMaintenancePresenter(GatewayMaintenancePresenter presenter) {
        mGatewayMaintenancePresenter = presenter;
    }

    void onStatisticButtonPressed() {

    }
}
