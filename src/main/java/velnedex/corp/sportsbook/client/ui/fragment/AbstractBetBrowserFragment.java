/*
 * Base screen for browsing bets that slides in and out horizontally, with a left-edge drop shadow,
 * time filters and header icons, and passes user actions on to its presenter. Lifecycle callbacks
 * set up and tear down the recycler and swipe listeners around the view's lifetime, while the
 * presenter is asked for tracking data, header refreshes and back handling. The "next_page_key"
 * argument read at creation decides whether the screen enters by sliding from the right or with
 * the inherited animation, and the exit always slides it out to the right.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemCategoryHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCategory;
import velnedex.corp.sportsbook.client.ui.view.SwipeLayout;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzAbstractPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.brand.CoreConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Base browser fragment
 */
public abstract class AbstractBetBrowserFragment<P extends AzAbstractPresenter<ISportsBrowserView>> extends BetContentFragment<P, ISportsBrowserView, SportsBrowserTabs, TimeFilter>
        implements ISportsBrowserView, RecyclerItemCategory.Callback, RecyclerItemCategoryHeader.Callback,
        RecyclerImpl.SwapListener, SwipeLayout.Listener {
    /**
     * Read once in onCreate from the "next_page_key" argument; true selects the slide-in page
     * animation in getEnterAnimator.
     */
    private boolean mNextPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a fragment created without arguments fails at this
        // line.
        mNextPage = getArguments().getBoolean("next_page_key");
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A layout may already supply the shadow view, so one is only built when none is found by
        // this id.
        View shadow = view.findViewById(R.id.bet_browser_drop_shadow);
        if (shadow == null) {
            final int pixelForDp = UiTools.getPixelForDp(getActivity(), 8F);
            shadow = new View(getActivity());
            shadow.setId(R.id.bet_browser_drop_shadow);
            shadow.setLayoutParams(new ViewGroup.LayoutParams(pixelForDp, ViewGroup.LayoutParams.MATCH_PARENT));
            // Shifting it left by its own 8dp width places the shadow just outside the root's left
            // edge, so it shows beside the page while it slides.
            shadow.setTranslationX(-pixelForDp);
            shadow.setBackgroundResource(R.drawable.shadow_left);
            mRootView.addView(shadow);
        }

        setSwipeEnabled(true);
        mRecycler.setSwapListener(this);

        // The view starts fully in place and opaque; the enter animator then sets the starting
        // offset it needs.
        mRootView.setTranslationX(0F);
        mHeaderLayout.setAlpha(1F);
        mFiltersLayout.setAlpha(1F);
        mTabLayout.setAlpha(1F);

        mContainerLayout.setSwipeListener(this);
    }

    private Animator getEnterPageAnimator() {
        // Slides the root from one full width to the right back to 0 over 400 ms; a root with
        // width 0 has nothing to animate.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X,
                mRootView.getWidth(), 0);
        objectAnimator.setInterpolator(PAGE_INTERPOLATOR);
        objectAnimator.setDuration(400L);
        return objectAnimator;
    }

    @Override
    public void setFiltersVisibility(boolean visibility) {
        // Do not show time restrictions if feature-flag disabled.
        boolean timeEnabled = visibility && CoreConfig.getInstance().getConfig().getFeatureConfig().isTimeFiltersEnabled();
        // Filters show only when the caller asks for them and the time-filter feature flag is on.
        super.setFiltersVisibility(timeEnabled);
    }

    @Override
    Animator getEnterAnimator() {
        return mNextPage ? getEnterPageAnimator() : super.getEnterAnimator();
    }

    @Override
    Animator getInternalExitAnimator() {
        // Mirror of the enter slide: from 0 to one full root width to the right, with the same
        // interpolator and duration.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X,
                0, mRootView.getWidth());
        objectAnimator.setInterpolator(PAGE_INTERPOLATOR);
        objectAnimator.setDuration(400L);
        return objectAnimator;
    }

    @Override
    public void onDestroyView() {
        // Listeners are cleared before the parent tears the view down, so the recycler and
        // container stop calling back into this fragment.
        mRecycler.setSwapListener(null);
        mContainerLayout.setSwipeListener(null);
        super.onDestroyView();
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this, mPresenter.getType(), mPresenter.getCurrentTab());
    }

    @Override
    public void onGatewayMaintenance() {
        super.onGatewayMaintenance();
    }

    @Override
    public void onGatewayAlive() {
        super.onGatewayAlive();
        // Once the gateway answers again, the presenter rebuilds the header that maintenance may
        // have changed.
        mPresenter.updateHeader(this);
    }

    @Override
    protected void onFilterSelect(ISportsBrowserView view, TimeFilter item) {
        // The click is tracked before the parent applies the filter.
        mPresenter.trackOnTimeFilterClick(item);
        super.onFilterSelect(view, item);
    }

    @Override
    public void updateExpandedState(Set<String> expandedEvents) {
        mPresenter.updateExpandedState(expandedEvents);
    }

    @Override
    public void onSwipeBack() {
        mPresenter.onSwipeBack();
    }

    @Override
    public void showEmptyList() {
        // Empties the list by giving the recycler an empty item list rather than hiding it.
        mRecycler.updateItems(Collections.emptyList());
    }

    @Override
    List<View> onCreateHeaderIcons() {
        final List<View> icons = new ArrayList<>();
        final View accountMenu = Brand.getUiFactory().getAccountMenu(getContext());
        // The brand factory may return no account menu; the list is then empty and no header icons
        // are added.
        if (null != accountMenu) {
            icons.add(accountMenu);
        }
        return icons;
    }

    @Override
    int getFilterNameRes(TimeFilter item) {
        // HOUR1, HOUR24, DAYS4 and DAYS7 get their own labels; every other value uses the "all"
        // label, and a null item throws NullPointerException from the switch.
        switch (item) {
            case HOUR1:
                return R.string.time_restriction_1h;
            case HOUR24:
                return R.string.time_restriction_24h;
            case DAYS4:
                return R.string.time_restriction_4days;
            case DAYS7:
                return R.string.time_restriction_7days;
            default:
                return R.string.time_restriction_all;
        }
    }

    @Override
    void onHeaderIconClick(int iconId) {
        // The parent handles the click first; the pin and stats icons then get extra handling
        // here.
        super.onHeaderIconClick(iconId);
        if (iconId == R.id.header_icon_pin) {
            mPresenter.onPinButtonPressed();
            // Called after onPinButtonPressed, so the tracked pinned mode is the state after the
            // press.
            UITrackDispatcher.IMPL.onIconPinClick(mPresenter.isPinnedMode(), mPresenter.getType(), mPresenter.getCurrentTab());
        } else if (iconId == R.id.header_icon_stats) {
            mPresenter.onStatisticButtonPressed();
        }
    }



    @Override
    public void trackPageOpen() {

    }

    @Override
    public void onTabSelected(SportsBrowserTabs tab) {

    }

    @Override
    public void onRecyclerViewBlocked(boolean block) {
        mRecycler.onBlockDataUpdates(block);
    }

    @Override
    public void onCategoryCollapseClicked(CategoryHeaderListItemData.CategoryType categoryType, boolean expand) {
        mPresenter.onCategoryCollapse(categoryType, expand);
    }

    @Override
    public void onPinIconClicked() {
        mPresenter.onPinIconClicked();
    }

    @Override
    public boolean canBeReopened() {
        return true;
    }

    @Override
    public void onNewArguments(Bundle arguments) {
        // The page description is optional; only when present is the presenter reset to it, and
        // that happens before the parent sees the new arguments.
        final BetBrowserModel.PageDescription description = (BetBrowserModel.PageDescription) arguments.getSerializable("page_description_key");
        if (null != description) {
            mPresenter.resetDescription(description);
        }
        super.onNewArguments(arguments);
    }

    @Override
    public boolean onActivityBackPressed() {
        return mPresenter.onActivityBackPressed();
    }

    @Override
    void onHeaderBackClick() {
        // Back taps are ignored while isClosing() is true, so a tap during the exit does not run
        // back handling a second time.
        if (!isClosing()) {
            super.onHeaderBackClick();
        }
    }

    @Override
    public void resetDescription(BetBrowserModel.PageDescription pageDescription) {
        mPresenter.resetDescription(pageDescription);
    }

    @Override
    public ISportsBrowserView getIView() {
        return this;
    }
}
