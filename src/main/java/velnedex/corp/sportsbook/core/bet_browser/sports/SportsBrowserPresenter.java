/*
 * Presents the sports bet browser: it loads overviews through a background task, redraws the view
 * when results, tabs or time filters change, and builds the category list under collapsible
 * headers. On a successful task, onTaskSuccess either caches the result and draws it through
 * updateOverview, or, if the result's time filter is not among the available ones, switches the
 * page description to the first available filter and restarts periodic updates. The collapsed
 * header types and the pin mode flag are presenter state that generateCategoriesWithHeaders reads
 * on every rebuild, and tab or filter changes clear the collapsed set. Personal data updates are
 * only received while a view is bound, because the listener is added in onViewBound and removed in
 * onViewUnbound.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ITabsView;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserPresenter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.CategoryListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class SportsBrowserPresenter<O extends BetBrowserOverview<SportsBrowserTabs>> extends BetBrowserPresenter<ISportsBrowserView, O, SportsBrowserTabs, TimeFilter> implements
        AbstractBackgroundTask.Listener<O>,
        UserDataManager.PersonalDataListener {

    @Override
    protected SportsBrowserTabs getDefaultTab() {
        // Yields SPORT_OUTRIGHTS for outright sports and null for every other sport, so the caller
        // has to cope with a null default tab.
        return SportsBrowserTabs.getDefaultSportTab(mCurrentDescription.dataDescription.sport);
    }

    public interface OnDataUpdatedListener<O extends BetBrowserOverview> {

        void dataUpdated(O betBrowserOverview);
    }

    /**
     * Header types the user has collapsed; as an EnumSet each type is held at most once, so
     * collapsing the same type twice changes nothing.
     */
    private final EnumSet<CategoryHeaderListItemData.CategoryType> mCollapsedCategories = EnumSet.noneOf(CategoryHeaderListItemData.CategoryType.class);

    private OnDataUpdatedListener<O> mListener;
    /**
     * Copied into each header row when the rows are built; setPinModeActivated does not redraw, so
     * a change only shows at the next rebuild.
     */
    private boolean isPinModeActivated;

    SportsBrowserPresenter(IClientContext context,
                           BetBrowserModel.PageDescription pageDescription,
                           O overview) {
        super(context, pageDescription,overview);
    }

    @Override
    protected void onViewBound(@Nonnull ISportsBrowserView view) {
        // Progress is shown before the base class binds the view, so a loading state is visible
        // until an overview is drawn.
        view.showProgress();
        super.onViewBound(view);
        mClientContext.getUserDataManager().addPersonalDataListener(this);
    }

    @Override
    protected void onViewUnbound(ISportsBrowserView view) {
        super.onViewUnbound(view);
        mClientContext.getUserDataManager().removePersonalDataListener(this);
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull O result) {
        // Results are ignored when there is no current task or when the current task reports
        // CANCELLED.
        if (mCurrentTask != null && mCurrentTask.getResultType() != AbstractBackgroundTask.ResultType.CANCELLED) {
            List<TimeFilter> list = result.getAvailableFilters();
            // Outside the coupons tab, a SportsBrowserOverview with no time filters falls back to
            // its coupon filters, giving the check below a list to compare against.
            if (mCurrentTab != SportsBrowserTabs.SPORT_COUPONS && list.isEmpty() && result instanceof SportsBrowserOverview) {
                list = ((SportsBrowserOverview) result).getAvailableCouponFilters();
            }
            // The result is drawn as it is for MEV outrights or specials, for sports with groups,
            // when the filter list is empty, or when its time filter is in the list; only
            // otherwise is the request redirected. Example: the result asks for filter C but the
            // list is [A, B], so a new request for A is made.
            if (!(result.getDescription().type == BetBrowserModel.DataDescription.Type.MEV_OUTRIGHTS
                    || result.getDescription().type == BetBrowserModel.DataDescription.Type.MEV_SPECIALS
                    || mCurrentDescription.sportHasGroups() || list.contains(result.getDescription().timeFilter)
                    || list.isEmpty())) {
                stopPeriodicUpdates();
                BetBrowserModel.DataDescription dataDescription = result.getDescription();
                // list.get(0) cannot fail here, because the condition above rules out an empty
                // list; unlike changeTimeFilter, an extra true argument is passed.
                BetBrowserModel.DataDescription newDataDescription =
                        new BetBrowserModel.DataDescription(dataDescription.mId, dataDescription.mName, dataDescription.sportId, list.get(0), dataDescription.type, true);
                BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, newDataDescription, mCurrentTab);
                pageDescription.setSportHasGroups(mCurrentDescription.sportHasGroups());
                setCurrentPageDescription(pageDescription);
                // A zero start delay makes the corrected filter load at once instead of after a
                // full interval.
                startPeriodicUpdates(0, getUpdateInterval());
            } else {
                // Only valid overviews go into the RAM cache; invalid ones are still drawn below.
                if (result.isValid()) {
                    mClientContext.getRamCache().putSportsBrowserContent(result);
                }
                runViewLockedAction("BetBrowser.Update", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                    updateOverview(view, result, UpdateAnimation.DEFAULT);
                });
            }
        }
    }

    public void setListener(OnDataUpdatedListener<O> listener) {
        this.mListener = listener;
    }

    /**
     * Sorts the categories, then adds at most one header for each group (favourite, featured,
     * general) where that group's first category appears, followed by the category row unless that
     * group is collapsed. A category that is both favourite and featured counts as favourite only.
     * Example: sorted [fav1, feat1, gen1] with FEATURED collapsed gives FAVORITED header, fav1,
     * FEATURED header, general header, gen1. Header order follows the sort, not a fixed order.
     */
    List<ListItemData> generateCategoriesWithHeaders(BetBrowserType betBrowserType, List<Category> categories, boolean isCompact, CategoryHeaderListItemData.CategoryType headerCategoryType) {
        categories = BetBrowserModel.sortBetBrowserCategories(mClientContext, categories);
        List<ListItemData> result = new ArrayList<>();
        mClientContext.getUserDataManager().getFavourites().getFavouriteCategories();
        boolean isFavoriteHeaderAdded = false;
        boolean isGeneralHeaderAdded = false;
        boolean isFeaturedHeaderAdded = false;

        for (Category eachCategory : categories) {

            boolean isFavourite = eachCategory.isFavouriteCategory();
            boolean isFeatured = eachCategory.isFeaturedCategory();

            if (isFavourite) {
                if (!isFavoriteHeaderAdded) {
                    result.add(new CategoryHeaderListItemData(CategoryHeaderListItemData.CategoryType.FAVORITED, mCollapsedCategories.contains(CategoryHeaderListItemData.CategoryType.FAVORITED), isPinModeActivated));
                    isFavoriteHeaderAdded = true;
                }
            } else if (isFeatured) {
                if (!isFeaturedHeaderAdded) {
                    result.add(new CategoryHeaderListItemData(CategoryHeaderListItemData.CategoryType.FEATURED, mCollapsedCategories.contains(CategoryHeaderListItemData.CategoryType.FEATURED), isPinModeActivated));
                    isFeaturedHeaderAdded = true;
                }
            } else {
                if (!isGeneralHeaderAdded) {
                    // The general group uses the type the caller passes in, so its collapsed state
                    // is looked up under that same type.
                    result.add(new CategoryHeaderListItemData(headerCategoryType, mCollapsedCategories.contains(headerCategoryType), isPinModeActivated));
                    isGeneralHeaderAdded = true;
                }
            }

            //Add in category list when:
            //1.Category is from Favorite List and its header is not collapsed
            //2.Category is from Featured List which is not from Favorite List and its header is not collapsed
            //3.Category is not from Favorite List or Featured List and its header is not collapsed
            if ((isFavourite && !mCollapsedCategories.contains(CategoryHeaderListItemData.CategoryType.FAVORITED))
                    || (isFeatured && !isFavourite && !mCollapsedCategories.contains(CategoryHeaderListItemData.CategoryType.FEATURED))
                    || (!isFavourite && !isFeatured && !mCollapsedCategories.contains(headerCategoryType))) {
                result.add(new CategoryListItemData(eachCategory, isCompact, mCurrentDescription.sportHasGroups()));
            }
        }
        return result;
    }


    /**
     * Adds the type to the collapsed set or removes it, then redraws the current overview so the
     * rows are rebuilt.
     */
    public void collapseCategory(CategoryHeaderListItemData.CategoryType type, boolean isCollapsed) {
        if (isCollapsed) {
            mCollapsedCategories.add(type);
        } else {
            mCollapsedCategories.remove(type);
        }
        updateCategories();
    }

    public void setPinModeActivated(boolean isPinModeActivated) {
        this.isPinModeActivated = isPinModeActivated;
    }

    private void clearCategoriesState() {
        mCollapsedCategories.clear();
    }

    @Override
    protected void updateOverview(ISportsBrowserView view, @Nonnull O overview, UpdateAnimation animation) {
        super.updateOverview(view, overview, animation);
        // The listener hears of each redraw after the base update and before the filter and header
        // are refreshed.
        if (mListener != null) {
            mListener.dataUpdated(overview);
        }

        // For an invalid overview the checked filter comes from the current page description,
        // since the overview's own description cannot be relied on.
        TimeFilter filter = (overview.isValid() ? overview.getDescription() : mCurrentDescription.dataDescription).timeFilter;
        view.checkFilter(filter);
        updateHeader(view);
    }

    void changeTimeFilter(@Nullable TimeFilter filter) {
        // Periodic updates are stopped and restarted only if a task existed; with no task the new
        // filter is just recorded for the next load.
        boolean restartBackgroundTask = mCurrentTask != null;
        if (restartBackgroundTask) {
            stopPeriodicUpdates();
        }

        BetBrowserModel.DataDescription dataDescription = mCurrentDescription.dataDescription;
        // The filter may be null, and it is stored in the new description as given.
        BetBrowserModel.DataDescription newDataDescription =
                new BetBrowserModel.DataDescription(dataDescription.mId, dataDescription.mName, dataDescription.sportId, filter, dataDescription.type);
        BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, newDataDescription, mCurrentTab);
        pageDescription.setSportHasGroups(mCurrentDescription.sportHasGroups());
        setCurrentPageDescription(pageDescription);

        if (restartBackgroundTask) {
            startPeriodicUpdates(0, getUpdateInterval());
        }
        runViewUIAction(ITabsView::showProgress);
    }

    boolean hasCategories() {
        return !mCurrentOverview.getCategories().isEmpty();
    }

    @Override
    public void onPersonalDataUpdated(PersonalData personalData) {
        // Redraws the cached overview on the UI thread, passing a delay of 500, so new personal
        // data such as favourites changes the rows.
        runOnUIThread(view -> {
            updateOverview(view, mCurrentOverview, UpdateAnimation.DEFAULT);
        }, 500);
    }

    void updateExpandedState(ISportsBrowserView view, Set<String> expandedItems) {
        view.updateExpandedState(expandedItems);
    }

    @Override
    protected void createFilters(@Nonnull ISportsBrowserView view) {
        // Every TimeFilter value is offered, whatever the overview reports as available; the
        // current overview's filter is marked as checked.
        ArrayList<TimeFilter> filters = new ArrayList<>(Arrays.asList(TimeFilter.values()));
        view.createFilters(filters, mCurrentOverview.getDescription().timeFilter);
    }

    @Override
    protected void createTabs(@Nonnull ISportsBrowserView view) {
        // do nothing
    }

    @Override
    protected void onTabSelected(ISportsBrowserView view, SportsBrowserTabs selectedTab, boolean isTabSpinnerEnabled) {
        // Switching tabs keeps the current data description and changes only the tab, then resets
        // collapsed headers, redraws without animation and scrolls back to the top.
        mCurrentTab = selectedTab;
        BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mClientContext, mCurrentDescription.dataDescription, mCurrentTab);
        pageDescription.setSportHasGroups(mCurrentDescription.sportHasGroups());
        setCurrentPageDescription(pageDescription);
        clearCategoriesState();
        updateOverview(view, mCurrentOverview, UpdateAnimation.NONE);
        view.scrollToPosition(0,0);
    }

    void onLeagueMarketFilterSelected(String leagueId, MarketFilter filter) {
        // The league's market filter is changed on the current overview's events in place, then
        // the overview is redrawn on the bound view.
        mCurrentOverview.getEvents().changeMarketFilter(leagueId, filter);
        updateOverview(view(), mCurrentOverview, UpdateAnimation.DEFAULT);
    }

    void onStatisticButtonPressed() {
    }

    @Override
    public void onFilterClicked(ISportsBrowserView view, TimeFilter timeFilter) {
        super.onFilterClicked(view, timeFilter);
        // Collapsed headers are reset before the new filter loads, so the new list starts fully
        // expanded.
        clearCategoriesState();
        changeTimeFilter(timeFilter);
    }

    void updateCategories() {
        runViewUIAction(view -> {
            updateOverview(view, mCurrentOverview, UpdateAnimation.DEFAULT);
        });
    }

    @Override
    public boolean isEmpty() {
        // Empty means the current overview counts zero items for the current tab.
        return mCurrentOverview.countByTab(getCurrentTab()) == 0L;
    }
}
