/*
 * Base screen for browsing betting content, which subclasses specialise per page type. The static
 * getFragmentClass maps a page's data description to the fragment class that should show it. In
 * onCreate the fragment reads whether it was opened as a next page, and that flag picks its enter
 * animation. onViewCreated sets up the left drop shadow, swipe-back and empty-state texts; it
 * relies on the presenter already holding a current page description. User actions (pin, stats,
 * back, swipe, description resets) go to the presenter, and presenter callbacks update the
 * arguments and the navigation.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventShort;
import velnedex.corp.sportsbook.client.ui.view.SwipeLayout;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserPresenter;
import velnedex.corp.sportsbook.core.bet_browser.IBetBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BetBrowserFragment<P extends BetBrowserOverviewPresenter<B, V, O, T, F>, V extends IBetBrowserView<T, F>, B extends BetBrowserPresenter<V, O, T, F>, O extends BetBrowserOverview<T>, T extends HeaderTab, F extends HeaderFilter>
        extends BetContentFragment<P, V, T, F>
        implements IBetBrowserView<T, F>, SwipeLayout.Listener, RecyclerItemEventShort.Listener {

    /**
     * Argument key holding a boolean, read in onCreate. When it is true the fragment slides in
     * from the right instead of using the base enter animation.
     */
    public static final String NEXT_PAGE_KEY = "next_page_key";

    TextView mStatsIcon;
    View mDropShadow;
    boolean mNextPage;

    /**
     * A null description and any type not listed fall back to AzFragment. The sport-overview types
     * are split again by sport: for example, SPORT_OVERVIEW_COUPON with Greyhounds gives
     * GreyhoundsOverviewFragment, and with any unlisted sport it gives AzSportOverviewFragment.
     */
    public static Class<? extends BetContentFragment> getFragmentClass(BetBrowserModel.DataDescription description) {
        if (description == null) {
            return AzFragment.class;
        }
        switch (description.type) {
            case COUPON_EVENTS:
                return CouponOverviewFragment.class;
            case SPORT_OVERVIEW_COMPETITION:
            case SPORT_OVERVIEW_COUPON:
            case SPORT_OVERVIEW_SPECIALS:
            case SPORT_OVERVIEW_OUTRIGHTS:
            case ANIMAL_RACING_HOME_ALL_RACES:
                switch (description.sport) {
                    case HorseRacing:
                        return HorseRacingOverviewFragment.class;
                    case Greyhounds:
                        return GreyhoundsOverviewFragment.class;
                    case VirtualSports1:
                    case VirtualSports2:
                        return VirtualSportsFragment.class;
                    default:
                        return AzSportOverviewFragment.class;
                }
            case MEV_MATCHES:
            case MEV_OUTRIGHTS:
            case MEV_SPECIALS:
                return MEVFragment.class;
            case OUTRIGHT_SELECTIONS:
            case SPECIALS_SELECTIONS:
                return OutrightSpecialSEVFragment.class;
            case INPLAY:
                return InPlayFragment.class;
            default:
                return AzFragment.class;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set. If the key is missing, getBoolean returns false and the
        // default enter animation is used.
        mNextPage = getArguments().getBoolean(NEXT_PAGE_KEY);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDropShadow = view.findViewById(R.id.bet_browser_drop_shadow);
        // When the layout has no shadow view, one is built in code. It is 8dp wide, full height,
        // and shifted left by its own width so it sits just outside the root's left edge and shows
        // only while the root is translated.
        if (mDropShadow == null) {
            int width = UiTools.getPixelForDp(view.getContext(), 8);
            mDropShadow = new View(view.getContext());
            mDropShadow.setId(R.id.bet_browser_drop_shadow);
            mDropShadow.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            mDropShadow.setTranslationX(-width);
            mDropShadow.setBackgroundResource(R.drawable.shadow_left);
            mRootView.addView(mDropShadow);
        }

        // Registering this fragment as swipe listener is what lets onSwipeBack and
        // onRecyclerViewBlocked reach it. The listener is cleared again in onDestroyView.
        setSwipeEnabled(true);
        mContainerLayout.setSwipeListener(this);

        // Selection-list pages (outright or specials selections) get the single-event empty texts.
        // Every other page type gets the generic no-events texts.
        BetBrowserModel.DataDescription.Type type = mPresenter.getCurrentPageDescription().dataDescription.type;
        boolean isSEV = type == BetBrowserModel.DataDescription.Type.OUTRIGHT_SELECTIONS
                || type == BetBrowserModel.DataDescription.Type.SPECIALS_SELECTIONS;

        ((TextView) view.findViewById(R.id.empty_view_title)).setText(isSEV ? R.string.sev_empty_title : R.string.no_events_available_title);
        ((TextView) view.findViewById(R.id.empty_view_subtitle)).setText(isSEV ? R.string.sev_empty_list : R.string.no_events_available_subtitle);

        // Resets the translation and alphas, so a view recreated after a partly run exit animation
        // starts in place and fully opaque.
        clearViewState();
    }

    @Override
    public void showEmptyList() {
        mRecycler.updateItems(Collections.emptyList());
    }

    @Override
    public void onDestroyView() {
        // Detaches both listeners before the base teardown so no swipe or swap callback reaches a
        // destroyed view.
        mRecycler.setSwapListener(null);
        mContainerLayout.setSwipeListener(null);
        super.onDestroyView();
    }

    private void clearViewState() {
        mRootView.setTranslationX(0);
        mHeaderLayout.setAlpha(1f);
        mFiltersLayout.setAlpha(1f);
        mTabLayout.setAlpha(1f);
    }

    private Animator getEnterPageAnimator() {
        // Slides from the root's current width (just off screen to the right) to 0 over 400 ms.
        // The width is read when the animator is built, so a root not yet laid out (width 0) does
        // not move.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, mRootView.getWidth(), 0f);
        animation.setInterpolator(PAGE_INTERPOLATOR);
        animation.setDuration(400L);
        return animation;
    }

    @Override
    Animator getEnterAnimator() {
        // Only fragments opened with NEXT_PAGE_KEY set to true use the page slide. All others keep
        // the inherited enter animation.
        return mNextPage ? getEnterPageAnimator() : super.getEnterAnimator();
    }

    @Override
    Animator getInternalExitAnimator() {
        // Mirror of the enter slide: moves from 0 to the full width, off to the right, with the
        // same interpolator and duration.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, 0f, mRootView.getWidth());
        animation.setInterpolator(PAGE_INTERPOLATOR);
        animation.setDuration(400L);
        return animation;
    }

    @Override
    List<View> onCreateHeaderIcons() {
        // Reuses the stats icon if the header layout already has one, otherwise creates it. It
        // starts hidden but is always returned in the list.
        mStatsIcon = (TextView) mHeaderLayout.findViewById(R.id.header_icon_stats);
        if (mStatsIcon == null) {
            mStatsIcon = createIconView(R.string.gs_icon_stats_unselected, R.id.header_icon_stats);
        }
        mStatsIcon.setVisibility(View.GONE);

        List<View> list = new ArrayList<>();
        list.add(mStatsIcon);
        // The account menu depends on the brand's UI factory and is added only when that factory
        // returns one.
        View accountMenu = Brand.getUiFactory().getAccountMenu(getContext());
        if (accountMenu != null) {
            list.add(accountMenu);
        }
        return list;
    }

    @Override
    public PageType getType() {
        return PageType.AZ;
    }

    /**
     * Tab selection needs no handling at this level.
     */
    @Override
    public void onTabSelected(T tab) {
    }

    @Override
    public void trackPageOpen() {
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.action_pin) {
            mPresenter.onPinButtonPressed();
        } else if (id == R.id.action_stats) {
            mPresenter.onStatisticButtonPressed();
        }
    }

    @Override
    int getFilterNameRes(F filter) {
        // SPORTS-type filters are cast to TimeFilter and mapped to time-restriction labels, for
        // example HOUR24 to the 24h string. Any other filter type falls back to product_sports.
        if (filter.getType() == HeaderFilter.Type.SPORTS) {
            switch ((TimeFilter) filter) {
                case HOUR1:
                    return R.string.time_restriction_1h;
                case HOUR24:
                    return R.string.time_restriction_24h;
                case DAYS4:
                    return R.string.time_restriction_4days;
                case DAYS7:
                    return R.string.time_restriction_7days;
                case ALL:
                    return R.string.time_restriction_all;
            }
        }
        return R.string.product_sports;
    }

    @Override
    public boolean onActivityBackPressed() {
        return mPresenter.onActivityBackPressed();
    }

    @Override
    public void updateDescriptionArguments(BetBrowserModel.PageDescription description) {
        // Writes the new description into the fragment's arguments under page_description_key and
        // mirrors it to the navigation, so both hold the current page.
        getArguments().putSerializable("page_description_key", description);
        getNavigation().updateAzDescription(description);
    }

    @Override
    public void resetDescription(BetBrowserModel.PageDescription description) {
        mPresenter.resetDescription(description);
    }

    @Override
    public void showDefaultHeader() {
        setHeaderTitle(getString(R.string.a_z));
    }

    @Override
    public boolean canBeReopened() {
        return true;
    }

    @Override
    public void onShortEventClicked(Event event) {
        super.onShortEventClicked(event);
        // After the base click handling, the click is reported to the tracker under the AZ page
        // type.
        UITrackDispatcher.IMPL.onEventClick(event, PageType.AZ);
    }

    @Override
    public void onSwipeBack() {
        mPresenter.onSwipeBack();
    }

    @Override
    public void onRecyclerViewBlocked(boolean blocked) {
        // Passes the blocked flag on to the recycler so it holds or resumes data updates while a
        // swipe is in progress.
        mRecycler.onBlockDataUpdates(blocked);
    }
}
