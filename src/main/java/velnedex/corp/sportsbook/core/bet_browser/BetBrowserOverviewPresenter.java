/*
 * Presenter for a bet-browser page that hands its work to a page presenter (mDataPresenter) once
 * data exists. On view binding it reuses a presenter from findPagePresenterFromCachedData if one
 * is found; otherwise it shows progress and schedules a periodic initial task. The first accepted
 * result is cached, the task is stopped, and a page presenter built from that result is bound to
 * the view. Until then most callbacks do nothing, and the page description falls back to
 * mInitDescription. Subclasses supply the task, the caching, the cache lookup and the page
 * presenter construction.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ITabsView;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class BetBrowserOverviewPresenter<P extends BetBrowserPresenter<V, O, T, F>, V extends IBetBrowserView<T, F>, O extends BetBrowserOverview<T>, T extends HeaderTab, F extends HeaderFilter>
        extends BetContentPresenter<V, T, F> implements AppConfigManager.Listener {

    /**
     * Null until the cache lookup or the first accepted initial result creates it;
     * resetDescription sets it back to null, and most delegating methods check for null first.
     */
    protected P mDataPresenter;
    /**
     * The running initial-load task, or null. The success callback checks this field, so after
     * stopInitialDataUpdates sets it to null, late results are ignored.
     */
    protected AbstractBackgroundTask<O> mCurrentTask;

    /**
     * The page being opened, replaced by resetDescription. A dataDescription id of "0" marks the
     * top level: default header, no back button, and no AZ redirect in onActivityBackPressed.
     */
    protected BetBrowserModel.PageDescription mInitDescription;

    public BetBrowserOverviewPresenter(IClientContext clientContext, BetBrowserModel.PageDescription initDescription) {
        super(clientContext, initDescription);
        mInitDescription = initDescription;
    }

    @Override
    protected void onViewBound(@javax.annotation.Nonnull V view) {
        super.onViewBound(view);
        // Registered on bind and removed in onViewUnbound; the onAppConfigUpdate callback is empty
        // here.
        mClientContext.getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAppUpdateFeatureToggleChanges(), false);
        // A page presenter kept from an earlier binding simply takes over the new view.
        if (mDataPresenter != null) {
            mDataPresenter.bindView(view);
        } else {
            if (mInitDescription.dataDescription.mId.equals("0")) {
                view.showDefaultHeader();
            } else {
                view.setHeaderTitle(mInitDescription.dataDescription.mName);
            }
            view.setBtnBackVisibility(!mInitDescription.dataDescription.mId.equals("0"));
            // Progress is shown and filters and tabs are hidden until a page presenter exists to
            // fill them.
            view.showProgress();
            view.setFiltersVisibility(false);
            view.setTabsVisibility(false);
            mDataPresenter = findPagePresenterFromCachedData();
            if (mDataPresenter != null) {
                // A cached presenter gets the maintenance presenter before binding, and its
                // current tab is copied into mCurrentTab.
                mDataPresenter.setGatewayMaintenancePresenter(mGatewayMaintenancePresenter);
                mDataPresenter.bindView(view);
                mCurrentTab = mDataPresenter.getCurrentTab();
            } else {
                // No cached data, so the page is loaded through the periodic task.
                startInitialDataUpdates(mInitDescription.dataDescription);
            }
        }
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        mClientContext.getAppConfigManager().removeConfigListener(this);
        if (mDataPresenter != null) {
            mDataPresenter.unbindView();
        }
        stopInitialDataUpdates();
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldConfig, @javax.annotation.Nonnull AppConfig newConfig) {

    }

    @Nullable
    public BetBrowserType getType() {
        return mDataPresenter == null ? null : mDataPresenter.getType();
    }

    @Nullable
    @Override
    public T getCurrentTab() {
        return mDataPresenter == null ? null : mDataPresenter.getCurrentTab();
    }

    @Override
    public void onFilterClick(@javax.annotation.Nonnull V view, F selectedFilter) {
        if (mDataPresenter != null) {
            mDataPresenter.onFilterClicked(view, selectedFilter);
        }
    }

    @Override
    public BetBrowserModel.PageDescription getCurrentPageDescription() {
        // Before a page presenter exists, the initial description is returned.
        return mDataPresenter == null ? mInitDescription : mDataPresenter.getCurrentPageDescription();
    }

    protected void startInitialDataUpdates(BetBrowserModel.DataDescription dataDescription) {
        mCurrentTask = createInitialTask(dataDescription);
        mCurrentTask.setListener(new AbstractBackgroundTask.Listener<O>() {
            @Override
            public void onTaskSuccess(@javax.annotation.Nonnull AbstractBackgroundTask.ResultType resultType, @javax.annotation.Nonnull O overview) {
                // Skips results that arrive after the task was cancelled or after
                // stopInitialDataUpdates cleared the field, for example after unbind or
                // resetDescription.
                if (mCurrentTask != null && mCurrentTask.getResultType() != AbstractBackgroundTask.ResultType.CANCELLED) {
                    // A rejected result returns without stopping the task, so later scheduled runs
                    // can still deliver an accepted one.
                    if (!checkInitialTaskResult(overview)) {
                        return;
                    }
                    putResultToCache(overview);
                    // Cancels the periodic load once a result is accepted, so the task runs no
                    // more.
                    stopInitialDataUpdates();
                    // The page presenter is created inside a view-locked action keyed by this
                    // presenter's string form, so it exists only once the action runs with a view.
                    runViewLockedAction("BetBrowser.InitialUpdate_" + BetBrowserOverviewPresenter.this, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                        view.hideProgress();
                        // The new description takes the loaded data description plus the initial
                        // tab, required id, scroll position and AZ flag, with false as its last
                        // argument; the groups flag, animal-racing description and expanded event
                        // ids are copied afterwards.
                        BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(
                                mClientContext, overview.getDescription(),
                                mInitDescription.requiredTab,
                                mInitDescription.getRequiredId(), mInitDescription.getScrollPosition(), mInitDescription.isFromAZ(), false);
                        description.setSportHasGroups(mInitDescription.sportHasGroups());
                        description.setAnimalRacingDescription(mInitDescription.getAnimalRacingDescription());
                        description.getExpandedEventsIds().addAll(mInitDescription.getExpandedEventsIds());
                        mDataPresenter = createPagePresenter(description, overview);
                        // The page presenter starts with the overview just loaded, so its instant
                        // update on binding is switched off.
                        mDataPresenter.setSkipInstantUpdateOnViewBound(true);
                        mDataPresenter.setGatewayMaintenancePresenter(mGatewayMaintenancePresenter);
                        mDataPresenter.bindView(view);
                        view.trackPageOpen();
                    });
                }
            }

            @Override
            public void onTaskException(@javax.annotation.Nonnull AbstractBackgroundTask.ResultType resultType, @javax.annotation.Nonnull Exception e) {
                // Errors are handled only while no page presenter exists: the maintenance
                // presenter checks the exception and the view shows an empty list.
                // stopInitialDataUpdates is not called here.
                if (mDataPresenter == null) {
                    mGatewayMaintenancePresenter.checkTaskException(e);
                    runViewLockedAction("BetBrowser.InitialUpdate_" + BetBrowserOverviewPresenter.this, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                        view.hideProgress();
                        view.showEmptyList();
                    });
                }
            }
        });
        // First run with no delay, then repeated at the bet-browser update interval.
        mClientContext.getPeriodicTasks().schedule(mCurrentTask, 0, PeriodicTasks.UPDATE_BET_BROWSER_INTERVAL);
    }

    /**
     * Hook for subclasses; the default accepts every result.
     */
    protected boolean checkInitialTaskResult(O result) {
        return true;
    }

    protected void stopInitialDataUpdates() {
        // Removes the schedule by task id, stops the task and clears the field; once the field is
        // null, later calls do nothing.
        if (mCurrentTask != null) {
            mClientContext.getPeriodicTasks().stop(mCurrentTask.getId());
            mCurrentTask.stop();
            mCurrentTask = null;
        }
    }

    public void onStatisticButtonPressed() {
        if (mDataPresenter != null) {
            mDataPresenter.onStatisticButtonPressed();
        }
    }

    @Override
    public void createTabs(@javax.annotation.Nonnull V view) {
        if (mDataPresenter != null) {
            mDataPresenter.createTabs(view);
        }
    }

    @Override
    protected final T getDefaultTab() {
        // The cast is unchecked, so a requiredTab that is not a T fails only where the value is
        // used as a T.
        return (T) mInitDescription.requiredTab;
    }

    @Override
    public final void createFilters(@javax.annotation.Nonnull V view) {
        if (mDataPresenter != null) {
            mDataPresenter.createFilters(view);
        }
    }

    @Override
    public void onTabSelected(@javax.annotation.Nonnull V view, T tab, boolean byUser) {
        // Base handling runs first, then default mode, then the page presenter if one exists, and
        // the view last.
        super.onTabSelected(view, tab, byUser);
        switchToDefaultMode(view);
        if (mDataPresenter != null) {
            mDataPresenter.onTabSelected(view, tab, byUser);
        }
        view.onTabSelected(tab);
    }

    public boolean onActivityBackPressed() {
        // Any pending initial load stops first. Returns true and opens the AZ sports list only if
        // the page is not the top level ("0"), the page presenter exists and is empty, its type
        // has backToIndexIfEmpty set, and the description is both from AZ and marked
        // back-to-AZ-if-empty.
        stopInitialDataUpdates();
        if (!"0".equals(getCurrentPageDescription().dataDescription.mId)) {
            if (mDataPresenter != null && mDataPresenter.isEmpty() && mDataPresenter.getType().backToIndexIfEmpty &&
                    getCurrentPageDescription().isFromAZ() && getCurrentPageDescription().isBackToAzIfEmpty()) {
                view().getFullNavigation().openAZSports(true);
                return true;
            }
        }
        return false;
    }

    public void onSwipeBack() {
        // The callback ignores the navigation result.
        runViewAction(view -> view.getFullNavigation().navigateBack(result -> {}));
    }

    protected abstract void putResultToCache(O overview);

    public void resetDescription(BetBrowserModel.PageDescription description) {
        // The old page presenter's periodic updates are stopped and the presenter is dropped. With
        // a view bound, progress shows and forceUpdate, now finding no page presenter, restarts
        // the initial load.
        mInitDescription = description;
        if (mDataPresenter != null) {
            mDataPresenter.stopPeriodicUpdates();
            mDataPresenter = null;
        }
        if (isViewBound()) {
            runViewAction(ITabsView::showProgress);
            forceUpdate();
        }
    }

    @Override
    public void forceUpdate() {
        // Delegates to the page presenter if there is one; otherwise it restarts the initial task
        // from mInitDescription.
        if (mDataPresenter != null) {
            mDataPresenter.forceUpdate();
        } else {
            stopInitialDataUpdates();
            startInitialDataUpdates(mInitDescription.dataDescription);
        }

    }

    /**
     * Builds the periodic task that loads the overview for the given data description.
     */
    protected abstract AbstractBackgroundTask<O> createInitialTask(BetBrowserModel.DataDescription description);

    /**
     * Builds the page presenter from the assembled page description and the overview that was just
     * loaded.
     */
    protected abstract P createPagePresenter(BetBrowserModel.PageDescription pageDescription, O initialData);

    /**
     * Returns a presenter built from cached data, or null, in which case onViewBound starts the
     * initial load.
     */
    @Nullable
    protected abstract P findPagePresenterFromCachedData();


}
