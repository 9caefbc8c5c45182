/*
 * Shows the virtual sports page: a tab strip of sections, each showing its name and a timer for
 * its start time, above either a list of upcoming events and market filters or a horse racing or
 * greyhound child fragment. A web widget in the app bar plays the visualization for the selected
 * section. The presenter drives the page through the IVirtualView callbacks such as updateTabs,
 * showItems, showHorseRacing, showGreyhounds, switchToEvent and closeAnimalRacing. The widget is
 * built in onCreateView, follows onResume and onPause, and is destroyed and nulled in
 * onDestroyView, so widget calls must fall between those. A private aggregator passes app bar
 * collapse offsets to the active animal racing child.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.CustomTabLayout;
import com.google.android.material.appbar.AppBarLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.NavigationImpl;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilterNoResults;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemVirtualFootballTitle;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.view.TimerView;
import velnedex.corp.sportsbook.client.ui.view.virtuals.VirtualSportWebWidget;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.IVirtualView;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.VirtualSportPagePresenter;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.VirtualSportsPresenter;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class VirtualSportsFragment
        extends BetBrowserFragment<VirtualSportsPresenter, IVirtualView, VirtualSportPagePresenter<IVirtualView>, VirtualSportsOverview, VirtualSportsOverview.Section, HeaderFilter>
        implements IVirtualView {

    /**
     * Container inside the app bar that holds the web widget and, while an animal racing page is
     * open, the carousel moved out of that child; its top padding reserves room for the tabs.
     */
    private ViewGroup mAppBarContainer;
    private AppBarLayout mAppBarLayout;
    /**
     * Carousel taken from the current animal racing child, kept so it can be taken out of the app
     * bar container before another is added.
     */
    private View mVirtualRacingCarouselView;
    /**
     * Created anew for each view and registered on the app bar; onVirtualAnimalFragmentAdded
     * leaves only the newest animal racing child in it.
     */
    private OffsetListenersAggregator mOffsetListener;
    /**
     * Lives only between onCreateView and onDestroyView; the null check below keeps a second
     * widget from being added while one still exists.
     */
    private VirtualSportWebWidget mVirtualSportWebWidget;

    /**
     * Passes a market filter change from a filter row to the presenter, together with the league
     * it belongs to.
     */
    private RecyclerItemMarketFilterNoResults.Listener mMarketFilterListener = (leagueId, marketFilter) ->
            mPresenter.onLeagueMarketFilterChanged(leagueId, marketFilter);

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.fragment_common_virtual, container, false);
        mAppBarContainer = group.findViewById(R.id.app_bar_container);
        mAppBarLayout = group.findViewById(R.id.app_bar);
        mOffsetListener = new OffsetListenersAggregator();
        mAppBarLayout.addOnOffsetChangedListener(mOffsetListener);
        // The widget is built in code rather than in the layout and appended last to the app bar
        // container, full width with wrapping height; adaptSportWidgetSize and showEmptyList later
        // set its height.
        if (mVirtualSportWebWidget == null) {
            mVirtualSportWebWidget = new VirtualSportWebWidget(getActivity());
            mVirtualSportWebWidget.setId(R.id.virtual_sport_web_widget);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mVirtualSportWebWidget.setLayoutParams(lp);
            mAppBarContainer.addView(mVirtualSportWebWidget);
        }
        return group;
    }

    @Override
    public PageType getType() {
        // Reports the A-Z page type instead of a type of its own.
        return PageType.AZ;
    }

    @Override
    public void onSwipeBack() {
        // Swipe back is handed to the base class only when the current tab is a head-to-head
        // section; with any other section type, or no tab, the swipe is ignored.
        VirtualSportsOverview.Section currentTab = mPresenter.getCurrentTab();

        if (currentTab != null && currentTab.getSectionType() == VirtualSportsOverview.Section.Type.H2H)
            super.onSwipeBack();
    }

    @Override
    protected VirtualSportsPresenter createPresenter(IClientContext clientContext) {
        // Arguments must be set before the presenter is created, or this throws; a missing
        // "page_description_key" entry gives the presenter a null description.
        BetBrowserModel.PageDescription parcelable = (BetBrowserModel.PageDescription) getArguments().getSerializable("page_description_key");
        return new VirtualSportsPresenter(clientContext, parcelable);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout.setTabMode(0);
        // A duration of 0 makes tab changes take effect with no animation.
        mTabLayout.setAnimationDuration(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The widget is paused and resumed together with the fragment.
        mVirtualSportWebWidget.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVirtualSportWebWidget.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The visualization is stopped before the widget is destroyed, and the field is cleared so
        // the next onCreateView builds a fresh widget.
        mVirtualSportWebWidget.stopVisualization();
        mVirtualSportWebWidget.destroy();
        mVirtualSportWebWidget = null;
    }

    @Override
    public void setHeaderTitle(String title) {
        // The title argument is ignored; the header always shows the virtual sports string.
        super.setHeaderTitle(getString(R.string.virtual_sports));
    }

    @Override
    protected View getTabItemCustomView() {
        // Each tab gets a custom layout holding the timer view that onCreateTabText,
        // updateTabTimer and updateTabs look up by id.
        return LayoutInflater.from(getContext()).inflate(R.layout.virtual_sport_tab, mTabLayout, false);
    }

    @Override
    protected void onCreateTabText(CustomTabLayout.Tab tab, final VirtualSportsOverview.Section item, boolean selected) {
        TimerView timerView = tab.getCustomView().findViewById(R.id.timer_view);
        timerView.setTextColor(getResources().getColor(R.color.sb_colour8));
        timerView.setText(item.getName(), selected);
        // When the timer reaches the section's start time, the presenter is told which section it
        // was; the timer text is the name plus a line break, followed by the timer.
        timerView.setTimerListener(() -> mPresenter.onTimeReached(item));
        timerView.setTextWithTimer(item.getName() + "\n", item.getStartTimeUtc(), selected);
    }

    @Override
    public void onTabSelected(VirtualSportsOverview.Section currentSection) {
        super.onTabSelected(currentSection);
        // After a selection change, every tab's timer is refreshed with its tab's new selected
        // state.
        updateTabTimer();
    }

    @Override
    public void selectTab(VirtualSportsOverview.Section selectedItem) {
        if (mTabLayout != null) {
            // Tabs are scanned from last to first, and the one whose tag equals the section is
            // selected; a tab that is already selected is left alone.
            for (int i = mTabLayout.getTabCount() - 1; i >= 0; i--) {
                CustomTabLayout.Tab tab = mTabLayout.getTabAt(i);

                if (tab != null && tab.getTag() != null && tab.getTag().equals(selectedItem) && !tab.isSelected())
                    tab.select(true);
            }
        }
    }

    @Override
    Spannable getTabName(VirtualSportsOverview.Section section, boolean isItemSelected) {
        // The colour span covers only the name and not the trailing newline: for "Darts" the
        // string has 6 characters and the span covers 0 to 5.
        final Spannable title = new SpannableString(section.getName() + "\n");
        title.setSpan(
                new ForegroundColorSpan(getResources().getColor(isItemSelected ? R.color.sb_colour_accent : R.color.sb_colour8)),
                0, section.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab, boolean restoreScrollState) {
        super.onTabSelected(tab, restoreScrollState);
        // The A-Z navigation description is set to the new section, and app bar scrolling is
        // turned back on, since an empty animal racing page may have turned it off.
        updateDesc((VirtualSportsOverview.Section) tab.getTag(), getCurrentDescription());
        enableScroll(true);
    }

    @Override
    public void showHorseRacing(VirtualSportsOverview.Section currentSection, String eventId, String argument) {
        // The event list is emptied and hidden while the horse racing child fills
        // R.id.content_container.
        mRecycler.updateItems(Collections.emptyList());
        mRecycler.getRecyclerView().setVisibility(View.GONE);
        // A greyhound child is removed first and the removal carried out at once, so the tag
        // lookups in switchToEvent and closeAnimalRacing never meet two animal racing children.
        Fragment greyhoundsFragment = getChildFragmentManager().findFragmentByTag(VirtualGreyhoundsFragment.class.getName());
        if (greyhoundsFragment != null) {
            getChildFragmentManager().beginTransaction().remove(greyhoundsFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        VirtualHorseRacingFragment horseRacingFragment;
        Bundle args = new Bundle();
        // The child gets the section id as categoryId, the event id, and the presenter's extra
        // argument as market_group_id.
        args.putString("categoryId", currentSection.getId());
        args.putString("eventId", eventId);
        args.putString("market_group_id", argument);
        horseRacingFragment = (VirtualHorseRacingFragment) Fragment.instantiate(getActivity(), VirtualHorseRacingFragment.class.getName());
        horseRacingFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.content_container, horseRacingFragment,
                VirtualHorseRacingFragment.class.getName()).commitAllowingStateLoss();
        // Pending transactions run now so the child's view exists when
        // onVirtualAnimalFragmentAdded reads fragment.getView().
        getChildFragmentManager().executePendingTransactions();
        onVirtualAnimalFragmentAdded(horseRacingFragment);
        // Animal racing always uses ratio 1.777, so a 1080 px wide container gives a widget 607 px
        // high.
        adaptSportWidgetSize(1.777F);
        mVirtualSportWebWidget.loadVirtualSportContent(currentSection);
        updateDesc(currentSection, getCurrentDescription());
    }

    @Override
    public void showGreyhounds(VirtualSportsOverview.Section currentSection, String eventId, String argument) {
        mRecycler.updateItems(Collections.emptyList());
        mRecycler.getRecyclerView().setVisibility(View.GONE);
        // Mirrors showHorseRacing with the roles swapped: any horse racing child is removed before
        // the greyhound child is added.
        Fragment horseRacingFragment = getChildFragmentManager().findFragmentByTag(VirtualHorseRacingFragment.class.getName());
        if (horseRacingFragment != null) {
            getChildFragmentManager().beginTransaction().remove(horseRacingFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        VirtualGreyhoundsFragment greyhoundsFragment;
        Bundle args = new Bundle();
        args.putString("categoryId", currentSection.getId());
        args.putString("eventId", eventId);
        args.putString("market_group_id", argument);
        greyhoundsFragment = (VirtualGreyhoundsFragment) Fragment.instantiate(getActivity(), VirtualGreyhoundsFragment.class.getName());
        greyhoundsFragment.setArguments(args);

        getChildFragmentManager().beginTransaction().replace(R.id.content_container, greyhoundsFragment,
                VirtualGreyhoundsFragment.class.getName()).commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        onVirtualAnimalFragmentAdded(greyhoundsFragment);
        adaptSportWidgetSize(1.777F);
        mVirtualSportWebWidget.loadVirtualSportContent(currentSection);
        updateDesc(currentSection, getCurrentDescription());
    }

    /**
     * Builds a fixed virtual sports data description and, only when the page description is
     * non-null, hands navigation a page description carrying the section, the required id and the
     * from-A-Z flag.
     */
    private void updateDesc(VirtualSportsOverview.Section section, BetBrowserModel.PageDescription description) {
        final BetBrowserModel.DataDescription dataDescription = new BetBrowserModel.DataDescription("VIRTUAL_SPORTS",
                getResources().getString(R.string.virtual_sports),
                Sports.VirtualSports2.id,
                TimeFilter.ALL, BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION);
        if (description != null) {
            final BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(
                    ClientContext.getInstance(), dataDescription, section, description.getRequiredId(), 0, description.isFromAZ(), false);
            getNavigation().updateAzDescription(pageDescription);
        }
    }

    /**
     * Moves the child's racing carousel into the app bar container so it scrolls with the app bar,
     * replacing any earlier carousel; the child's view must already exist.
     */
    private void onVirtualAnimalFragmentAdded(final VirtualAnimalRacingFragment fragment) {
        removeRacingCarouselView();
        fragment.setTopMargin(0);
        // The carousel is detached from its parent in the child first, because a view that still
        // has a parent can't be added to another.
        mVirtualRacingCarouselView = fragment.getView().findViewById(R.id.racing_events_carousel_scroll);
        ((ViewGroup) mVirtualRacingCarouselView.getParent()).removeView(mVirtualRacingCarouselView);
        mAppBarContainer.addView(mVirtualRacingCarouselView);
        // Clearing first means only this child gets offsets, and it is then given the last
        // recorded offset so it starts in step without waiting for the app bar to move.
        mOffsetListener.clear();
        mOffsetListener.addListener(fragment);
        fragment.onOffsetChanged(mOffsetListener.previousOffset);
        // When the child reports no popular leagues, app bar scrolling is turned off and the bar
        // expanded so it stays fully shown; otherwise scrolling is turned back on.
        fragment.setEmptyViewDisplayedListener(emptyPopularLeagues -> {
            enableScroll(!emptyPopularLeagues);
            if (emptyPopularLeagues)
                mAppBarLayout.setExpanded(true);
        });
    }

    private void enableScroll(boolean enable) {
        // Flags go on the app bar's first child: scroll with exit-until-collapsed when enabled,
        // and 0 when disabled, which keeps that child from scrolling.
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mAppBarLayout.getChildAt(0).getLayoutParams();
        params.setScrollFlags(enable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED : 0);
    }

    private void removeRacingCarouselView() {
        // Does nothing until a carousel has been added; the field isn't cleared afterwards, and
        // removing a view that is no longer a child has no effect.
        if (mVirtualRacingCarouselView != null)
            mAppBarContainer.removeView(mVirtualRacingCarouselView);
    }

    private void updateTabTimer() {
        if (mTabLayout != null) {
            for (int i = mTabLayout.getTabCount() - 1; i >= 0; i--) {
                CustomTabLayout.Tab tab = mTabLayout.getTabAt(i);

                if (tab != null) {
                    // Each tab's timer is told whether its own tab is selected.
                    TimerView timerView = tab.getCustomView().findViewById(R.id.timer_view);
                    timerView.updateTimer(tab.isSelected());
                }
            }
        }
    }

    @Override
    public void updateTabs(@Nonnull List<VirtualSportsOverview.Section> sections) {
        // Tabs are rebuilt with the section whose isCurrent is true passed as the one to select.
        createTabs(sections, CollectionUtils.findItem(sections, VirtualSportsOverview.Section::isCurrent));

        List<VirtualSportsOverview.Section> updatedList = new ArrayList<>();

        if (mTabLayout != null) {
            // The tab at index i is taken to match sections.get(i); its timer text is reset with
            // that section's name and start time.
            for (int i = 0; i < sections.size(); i++) {
                CustomTabLayout.Tab tab = mTabLayout.getTabAt(i);
                updatedList.add(sections.get(i));
                ((TimerView) tab.getCustomView().findViewById(R.id.timer_view)).setTextWithTimer(sections.get(i).getName() + "\n", sections.get(i).getStartTimeUtc(), tab.isSelected());
            }
        }

        // Tabs stay visible only when at least one section passed through the loop, so an empty
        // list or a missing tab layout hides them.
        setAvailableTabs(updatedList);
        setTabsVisibility(!updatedList.isEmpty());
    }

    @Override
    public void lockTabClicking(boolean clicksLocked) {
        // While locked, this fragment is no longer a tab selection listener, so taps don't reach
        // onTabSelected; unlocking registers it again.
        if (clicksLocked) {
            mTabLayout.removeOnTabSelectedListener(this);
        } else {
            mTabLayout.addOnTabSelectedListener(this);
        }
    }

    @Override
    public void switchToEvent(String eventId, String marketGroupsId) {
        // The greyhound child is looked up first, then the horse racing child; whichever is found
        // switches to the event, and with neither nothing happens.
        Fragment greyhoundsFragment = getChildFragmentManager().findFragmentByTag(VirtualGreyhoundsFragment.class.getName());
        if (greyhoundsFragment == null)
            greyhoundsFragment = getChildFragmentManager().findFragmentByTag(VirtualHorseRacingFragment.class.getName());
        if (greyhoundsFragment != null) {
            ((AbstractAnimalRacingSingleEventFragment) greyhoundsFragment).switchToEvent(eventId, marketGroupsId);
        }
    }

    @Override
    public void showEmptyList() {
        super.showEmptyList();
        // Besides the base empty state, the visualization is stopped and the widget's height set
        // to 0, hiding it until the next adaptSportWidgetSize.
        mVirtualSportWebWidget.stopVisualization();
        mVirtualSportWebWidget.getLayoutParams().height = 0;
        mVirtualSportWebWidget.requestLayout();
    }

    @Override
    public void setTabsVisibility(boolean visible) {
        super.setTabsVisibility(visible);
        // Top padding equals virtual_tabs_height while tabs show, so the app bar content sits
        // below them, and 0 when they are hidden.
        mAppBarContainer.setPadding(0, visible ? mAppBarContainer.getResources().getDimensionPixelSize(R.dimen.virtual_tabs_height) : 0, 0, 0);
    }

    @Override
    public void onNewArguments(Bundle arguments) {
        // The presenter gets the new description before the base class handles the arguments; a
        // page reached from A-Z highlights the A-Z bottom item, which needs the navigation to be a
        // NavigationImpl.
        final BetBrowserModel.PageDescription description = (BetBrowserModel.PageDescription) arguments.getSerializable("page_description_key");

        if (description != null) {
            mPresenter.resetDescription(description);
            if (description.isFromAZ()) {
                ((NavigationImpl) getNavigation()).highlightBottom(PageType.AZ);
            }
        }
        super.onNewArguments(arguments);
    }

    @Override
    public boolean canBeReopened() {
        return false;
    }

    @Override
    public void closeAnimalRacing() {
        // Removes whichever animal racing child exists, greyhounds first, carries out the removal
        // at once, then takes the carousel out of the app bar; the list stays hidden until
        // showItems runs.
        Fragment greyhoundsFragment = getChildFragmentManager().findFragmentByTag(VirtualGreyhoundsFragment.class.getName());
        if (greyhoundsFragment == null)
            greyhoundsFragment = getChildFragmentManager().findFragmentByTag(VirtualHorseRacingFragment.class.getName());
        if (greyhoundsFragment != null) {
            getChildFragmentManager().beginTransaction().remove(greyhoundsFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        removeRacingCarouselView();
    }

    @Override
    public void showItems(VirtualSportsOverview.Section currentSection, List<ListItemData> items, UpdateAnimation animation) {
        // List and app bar are shown again, since the animal racing pages hide the list.
        mRecycler.getRecyclerView().setVisibility(View.VISIBLE);
        mAppBarLayout.setVisibility(View.VISIBLE);
        List<RecyclerItem> updatedItems = new ArrayList<>();

        // The list always opens with a next-matches title, followed by market filter and event
        // rows in the order received; items of any other type are dropped.
        updatedItems.add(new RecyclerItemVirtualFootballTitle(getString(R.string.virtual_football_next_matches)));
        for (ListItemData item : items) {
            if (item.getType() == ListItemData.Type.MARKET_FILTER) {
                updatedItems.add(new RecyclerItemMarketFilter((MarketFilterListItem) item, mMarketFilterListener));
            } else if (item.getType() == ListItemData.Type.EVENT) {
                updatedItems.add(RecyclerItemEvent.instantiate((EventListItem) item, mEventCallbacks, this));
            }
        }
        mRecycler.updateItems(updatedItems, animation);
        if (currentSection != null) {
            // A BET_RADAR section uses ratio 0.94 and any other provider 1.777: with a 1080 px
            // container that is 1148 px or 607 px high. A null section leaves the widget
            // untouched.
            adaptSportWidgetSize(currentSection.getProvider() == VirtualSportsOverview.Provider.BET_RADAR ? 0.94F : 1.777F);
            mVirtualSportWebWidget.loadVirtualSportContent(currentSection);
        }
    }

    /**
     * Height is the width of this fragment's parent divided by ratio; when the parent is missing
     * or not yet laid out (width 0), the pixel value for 235 dp is used as the width instead. The
     * fragment's view must exist.
     */
    private void adaptSportWidgetSize(float ratio) {
        final ViewGroup.LayoutParams lp = mVirtualSportWebWidget.getLayoutParams();
        final int defaultSize = UiTools.getPixelForDp(getContext(), 235f);
        ViewGroup tabContainer = (ViewGroup) getView().getParent();
        final int maxSize = tabContainer != null && tabContainer.getWidth() > 0 ? tabContainer.getWidth() : defaultSize;
        lp.height = (int) (maxSize / ratio);
        mVirtualSportWebWidget.requestLayout();
    }

    @Override
    public <T extends View> T getCachedView(String item) {
        // No views are cached, so callers always get null.
        return null;
    }

    /**
     * Passes app bar offsets to its listeners only when the offset changes, and remembers the last
     * one (0 at start) so a newly added listener can be brought in step.
     */
    private static class OffsetListenersAggregator implements AppBarLayout.OnOffsetChangedListener {

        private List<IVirtualView.OffsetListener> listeners = new ArrayList<>();
        private int previousOffset;

        @Override
        public void onOffsetChanged(final AppBarLayout appBarLayout, final int i) {
            // Repeated callbacks with the same offset are dropped.
            if (previousOffset != i) {
                previousOffset = i;
                CollectionUtils.iterate(listeners, listener -> listener.onOffsetChanged(i));
            }

        }

        public void addListener(IVirtualView.OffsetListener listener) {
            listeners.add(listener);
        }

        public void removeListener(IVirtualView.OffsetListener listener) {
            listeners.remove(listener);
        }

        public void clear() {
            listeners.clear();
        }
    }

    @Override
    protected ScrollingHeadersManager initScrollingHeadersManager(final View headersContainer, final RecyclerView recycler) {
        // No scrolling headers manager is used on this page.
        return null;
    }

    @Override
    protected IVirtualView getIView() {
        // The fragment itself is the view the presenter talks to.
        return this;
    }
}
