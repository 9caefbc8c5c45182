/*
 * Builds the in-play page: on view creation it finds three header sections in the tabs container,
 * or creates them there (a horse-racing banner, a horizontal sports-category strip and a
 * league-filter bar), then lets the presenter drive the page through InPlayView callbacks.
 * updateEvents turns list data into rows of the main list and reports the event count to the
 * tracker. updateHeaderSports rebuilds the category strip and marks the selected category, and the
 * filter and horse-racing setters toggle or fill their sections. User actions such as category
 * taps, the filter button, league collapse, market filter changes and swipe-back are passed on to
 * the presenter or navigation. mEventCount carries the last count from updateEvents to
 * onBecomeActive, so the tracker gets the current number again when the page becomes active.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.BaseFontStyle;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.drawable.blur.BlurView;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCollapsedLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilterNoResults;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutright;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickLink;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickLinkWithCount;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryInPlay;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.view.BaseRecyclerView;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.SwipeLayout;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.in_play.InPlayPresenter;
import velnedex.corp.sportsbook.core.in_play.InPlayView;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public class InPlayFragment extends BetContentFragment<InPlayPresenter, InPlayView, HeaderTab, HeaderFilter> implements
    InPlayView,
    RecyclerItemQuickLink.Listener<InPlayFragment.SportsItemCountWrapper>,
    SwipeLayout.Listener,
    RecyclerItemCollapsedLeagueHeader.Listener {

  /**
   * Argument key for the filter id handed to the presenter in createPresenter;
   * BACK_BUTTON_VISIBILITY defaults to true when the argument is absent.
   */
  public static final String REQUIRED_FILTER_ID = "required_filter_id";
  public static final String BACK_BUTTON_VISIBILITY = "back_button_visibility";
  private BlurView mHorseRacingBlurView;
  private TextView mHorseRacingTitle;
  private TextView mHorseRacingDescr;
  private TextView mHorseRacingBetButton;
  private int mSportFilterItemWidth;
  private RecyclerImpl mSportsRecycler;
  private TextView mFilterButton;
  private TextView mFilterText;
  private View mFilterButtonSection;

  /**
   * Number of EVENT rows built by the last updateEvents call; onBecomeActive sends it to the
   * tracker again.
   */
  private int mEventCount;

  @Override
  protected InPlayPresenter createPresenter(IClientContext clientContext) {
    // The page description is read under the same "page_description_key" that
    // updateDescriptionArguments writes, so a recreated fragment builds its presenter from the
    // latest description.
    return new InPlayPresenter(clientContext,
        getArgument(REQUIRED_FILTER_ID),
        (BetBrowserModel.PageDescription) getArguments().getSerializable("page_description_key"),
        getBoolArgument(BACK_BUTTON_VISIBILITY, true));
  }

  @Override
  public PageType getType() {
    return PageType.IN_PLAY;
  }

  @Override
  public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts the root view at rest; the enter and exit animators both move it along translationX.
    mRootView.setTranslationX(0);

    mSportFilterItemWidth = getResources().getDimensionPixelSize(R.dimen.sports_live_item_icon_background_size);

    // Sections that are not in the inflated layout are created and appended to mTabsContainer, so
    // this call order sets their order in that container.
    createHorseRacingSection(view);

    createSportsRecycler(view);

    createFilterButtonSection(view);

    // Registers this fragment for swipe callbacks so onSwipeBack can leave the page; onDestroyView
    // clears the listener again.
    setSwipeEnabled(true);
    mContainerLayout.setSwipeListener(this);

    // Market filter changes are forwarded to the presenter with their league id; updateEvents
    // passes this field to every market-filter row it builds.
    mMarketFilterItemListener = (leagueId, filter) -> mPresenter.onLeagueMarketFilterChanged(leagueId, filter);
  }

  @Override
  protected void onBecomeActive() {
    super.onBecomeActive();
    TrackDispatcher.IMPL.onInPlayPageUpdate(mEventCount);
  }

  @Override
  public void onDestroyView() {
    // Removes the listener set in onViewCreated before the superclass tears the view down.
    mContainerLayout.setSwipeListener(null);
    super.onDestroyView();
  }

  @Override
  public void showDefaultHeader() {
    setHeaderTitle(getString(R.string.home_sports_in_play));
  }

  @Override
  public void updateDescriptionArguments(BetBrowserModel.PageDescription description) {
    // Stores the description under the key createPresenter reads, so a recreated fragment starts
    // its presenter from it.
    getArguments().putSerializable("page_description_key", description);
    getNavigation().updateAzDescription(description);
  }

  @Override
  public void onSwipeBack() {
    // Calls the superclass back handling directly, because this class's own onActivityBackPressed
    // returns false and does nothing.
    super.onActivityBackPressed();
  }

  @Override
  Animator getEnterAnimator() {
    // Slides the page in from the right: starts offset by the view's full width and ends at 0,
    // over 400 ms.
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRootView, "translationX", mRootView.getWidth(), 0);
    objectAnimator.setInterpolator(PAGE_INTERPOLATOR);
    objectAnimator.setDuration(400);
    return objectAnimator;
  }

  @Override
  Animator getInternalExitAnimator() {
    // Reverse of the enter animation, from 0 out to the full width; it sets no interpolator and
    // uses the inherited duration.
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, 0, mRootView.getWidth());

    objectAnimator.setDuration(mFragmentAnimationDuration);
    return objectAnimator;
  }

  /**
   * Reuses a recycler from the layout when one has this id; otherwise builds one with spacing and
   * padding and appends it to the tabs container. Either way it is wrapped in a horizontal
   * RecyclerImpl.
   */
  private void createSportsRecycler(View view) {
    RecyclerView recyclerView = view.findViewById(R.id.in_play_sports_recycler);
    if (recyclerView == null) {
      recyclerView = new BaseRecyclerView(view.getContext());
      recyclerView.setId(R.id.in_play_sports_recycler);

      final int accentDecoration = getResources().getDimensionPixelSize(R.dimen.padding_4);
      final int startPadding = getResources().getDimensionPixelSize(R.dimen.padding_8);
      final int endPadding = getResources().getDimensionPixelSize(R.dimen.padding_12);
      DividerItemDecoration decoration = new DividerItemDecoration(view.getContext(), LinearLayout.HORIZONTAL) {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
          int position = parent.getChildAdapterPosition(view);
          // Left offset is startPadding for the first item and accentDecoration for every other,
          // acting as the gap; only the last item gets endPadding on the right. With three items,
          // positions 0, 1 and 2 get left offsets startPadding, accentDecoration and
          // accentDecoration, and only position 2 gets endPadding.
          outRect.set(position == 0 ? startPadding : accentDecoration, 0, position == (parent.getAdapter().getItemCount() - 1) ? endPadding : 0, 0);
        }
      };
      // A ColorDrawable with no color set is transparent, so the decoration draws no divider and
      // only the offsets have an effect.
      decoration.setDrawable(new ColorDrawable());
      recyclerView.addItemDecoration(decoration);

      ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

      // startPadding is reused as equal top and bottom padding for the strip.
      recyclerView.setPadding(0, startPadding, 0, startPadding);

      recyclerView.setLayoutParams(layoutParams);
      mTabsContainer.addView(recyclerView);
    }
    mSportsRecycler = new RecyclerImpl(recyclerView);
    mSportsRecycler.setOrientation(LinearLayout.HORIZONTAL);
  }

  private void createHorseRacingSection(View view) {
    mHorseRacingBlurView = view.findViewById(R.id.in_play_horse_racing_item_blur);
    if (mHorseRacingBlurView == null) {
      // Inflated without attaching to the container, then added explicitly, as in the other two
      // sections.
      mHorseRacingBlurView = (BlurView) LayoutInflater.from(view.getContext()).inflate(R.layout.layout_in_play_horse_racing, mTabsContainer, false);
      mTabsContainer.addView(mHorseRacingBlurView);
    }
    mHorseRacingTitle = mHorseRacingBlurView.findViewById(R.id.horse_racing_race_title);
    mHorseRacingDescr = mHorseRacingBlurView.findViewById(R.id.horse_racing_race_short_descr);
    ((BaseTextView) mHorseRacingBlurView.findViewById(R.id.horse_racing_bet_button)).setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
  }

  private void createFilterButtonSection(View view) {
    mFilterButtonSection = view.findViewById(R.id.in_play_filter_button_section);
    if (mFilterButtonSection == null) {
      mFilterButtonSection = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_in_play_filter_section, mTabsContainer, false);
      mTabsContainer.addView(mFilterButtonSection);
    }

    mFilterText = mFilterButtonSection.findViewById(R.id.in_play_league_filter_text);

    mFilterButton = mFilterButtonSection.findViewById(R.id.in_play_league_filter_button);
    // The tap is reported to the tracker before the presenter handles it.
    mFilterButton.setOnClickListener(v -> {
      UITrackDispatcher.IMPL.onLeagueFilterClick();
      mPresenter.onLeagueFilterClicked();
    });
  }

  @Override
  public void updateEvents(List<ListItemData> items, boolean regulatoryInPlay, boolean animate) {
    // Maps each item to a row by type; types other than the four handled here are skipped. For
    // LEAGUE_HEADER, EVENT, EVENT, MARKET_FILTER with regulatoryInPlay true, the result is four
    // rows plus a regulatory row, and eventCount is 2.
    List<RecyclerItem> recyclerItems = new ArrayList<>();
    int eventCount = 0;

    for (ListItemData data : items) {
      switch (data.getType()) {

        case EVENT:
          eventCount++;
          recyclerItems.add(RecyclerItemEvent.instantiate((EventListItem) data, mEventCallbacks, this));
          break;
        case LEAGUE_HEADER:
          recyclerItems.add(new RecyclerItemCollapsedLeagueHeader((InPlayPresenter.LeagueItem) data, this));
          break;
        case EVENT_OUTRIGHT:
          recyclerItems.add(new RecyclerItemOutright((EventOutrightListItem) data, mOutrightCallback));
          break;
        case MARKET_FILTER:
          recyclerItems.add(new RecyclerItemMarketFilter((MarketFilterListItem) data, mMarketFilterItemListener));
          break;
      }
    }
    // The regulatory row goes at the end, and only when the list has at least one event.
    if (regulatoryInPlay && eventCount > 0) {
      recyclerItems.add(new RecyclerItemRegulatoryInPlay(this));
    }
    mEventCount = eventCount;
    mRecycler.updateItems(recyclerItems, animate ? UpdateAnimation.DEFAULT : UpdateAnimation.NONE);
    TrackDispatcher.IMPL.onInPlayPageUpdate(eventCount);
  }

  @Override
  public int findFirstCompletelyVisibleSportFilter() {
    return mSportsRecycler.findFirstCompletelyVisibleItemPosition();
  }

  @Override
  public int findLastCompletelyVisibleSportFilter() {
    return mSportsRecycler.findLastCompletelyVisibleItemPosition();
  }

  @Override
  public void scrollToHeaderItem(int position) {
    // Posted so the scroll runs after the current pass, once items just handed to the strip can be
    // laid out.
    mSportsRecycler.getRecyclerView().post(() -> mSportsRecycler.smoothScrollToPosition(position));
  }

  @Override
  public void updateHeaderSports(Collection<SportsCategoryItemData> categories, String selectedCategoryId, int selectedEventCount, boolean needToScroll, boolean animate) {
    // Builds one quick link per category in iteration order. scrollPosition counts the categories
    // before the first one whose id equals selectedCategoryId: for A, B, C with B selected it is
    // 1. With no match it ends equal to the category count. selectedCategoryId is dereferenced for
    // each category up to the match, so it must be non-null whenever categories is not empty.
    List<RecyclerItem> sportFilters = new ArrayList<>();

    int scrollPosition = 0;
    boolean selectionFound = false;

    for (SportsCategoryItemData data : categories) {
      SportsItemCountWrapper wrapper = new SportsItemCountWrapper(data);
      RecyclerItemQuickLinkWithCount<SportsItemCountWrapper> item = new RecyclerItemQuickLinkWithCount<SportsItemCountWrapper>(wrapper, this){
        // Turns off the item's own precise scrolling; this strip is positioned through
        // scrollToHeaderItem.
        @Override
        protected void onPreciseScroll(RecyclerView recycler, int scrollPosition) {
          // No-op
        }
      };

      sportFilters.add(item);

      if (!selectionFound) {
        if (selectedCategoryId.equals(data.getCategoryId())) {
          item.setSelected(true);
          // Only the selected category shows the presenter's count. The others keep count at -1,
          // so getCount falls back to each category's own count.
          wrapper.count = selectedEventCount;
          selectionFound = true;
        } else {
          scrollPosition++;
        }
      }
    }

    mSportsRecycler.updateItems(sportFilters, animate ? UpdateAnimation.DEFAULT : UpdateAnimation.NONE);
    // The strip is hidden when there are no categories.
    mSportsRecycler.getRecyclerView().setVisibility(sportFilters.isEmpty() ? View.GONE : View.VISIBLE);

    // After layout, fixes the strip's measured height into its layout params. This is skipped
    // while the strip is hidden or when the height is still 0 because it has not been laid out.
    mSportsRecycler.getRecyclerView().post(() -> {
      if (mSportsRecycler.getRecyclerView().getVisibility() == View.VISIBLE) {
        int height = mSportsRecycler.getRecyclerView().getHeight();
        if (height != 0) {
          mSportsRecycler.getRecyclerView().getLayoutParams().height = height;
        }
      }
    });

    if (needToScroll) {
      scrollToHeaderItem(scrollPosition);
    }
  }

  /**
   * Assigned in onViewCreated.
   */
  private RecyclerItemMarketFilterNoResults.Listener mMarketFilterItemListener;

  @Override
  public void setLeagueFilterVisibility(boolean visible) {
    mFilterButtonSection.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setFilteredByLeaguesCount(int filteredCount, int totalCount) {
    // With filteredCount 3 and totalCount 10, the plural text gets {shown}=3 and {total}=10. A
    // filteredCount of 1 or less uses the single text. Equal counts show the plain filter text.
    boolean someFiltered = filteredCount != totalCount;
    if (someFiltered) {
      String label = mFilterText.getContext().getString(filteredCount <= 1 ? R.string.inplay_filtered_count_text_single : R.string.inplay_filtered_count_text)
          .replace("{shown}", String.valueOf(filteredCount))
          .replace("{total}", String.valueOf(totalCount));
      mFilterText.setText(label);
    } else {
      mFilterText.setText(R.string.inplay_filter_text);
    }

    // Selected state, label and bold font together mark an active league filter; with nothing
    // filtered the button is unselected and uses the regular font.
    mFilterButton.setSelected(someFiltered);
    mFilterButton.setText(someFiltered ? R.string.inplay_filtered_league : R.string.inplay_filter_league);

    BaseFontStyle fontStyle = Brand.getFontStyle();
    mFilterButton.setTypeface(someFiltered ? fontStyle.getBoldFont(getContext()) : fontStyle.getRegularFont(getContext()));
  }

  @Override
  public void setFavouriteHeaderIconVisibility(boolean visible) {
    //stub
  }

  @Override
  public void setHorseRacingVisibility(boolean visible) {
    mHorseRacingBlurView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void updateHorseRacingItem(String time, String title, String code, String name, String eventId, Sports sports) {
    // Title is the next-race string, then the time and the title, joined by single spaces.
    mHorseRacingTitle.setText(getResources().getString(R.string.horse_racing_next_race) + " " + time + " " + title);
    // A null code becomes empty, and name gets a " - " prefix only when it is present: code "A"
    // with name "B" gives "A - B", and with a null name gives just "A".
    if (code == null) {
      code = "";
    }
    if (Strings.isNullOrEmpty(name)) {
      name = "";
    } else {
      name = " - " + name;
    }
    mHorseRacingDescr.setText(code + name);
    // Replaced on each update, so a tap opens the event from the most recent call.
    mHorseRacingBlurView.setOnClickListener(v -> getNavigation().openRacingSingleEvent(sports, eventId));
  }

  @Override
  public void selectSport(String sportId, BetBrowserModel.PageDescription description) {
    // Resets the description before handling the tab, so the presenter handles the click with the
    // new description.
    mPresenter.resetDescription(description);
    mPresenter.onSportTabClicked(this, sportId);
  }

  @Override
  public void onQuickLinkClicked(SportsItemCountWrapper wrapper, int position) {
    // While the navigation lock is held, the click is ignored completely, with no tracking and no
    // tab change.
    if (!LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION)) {
      UITrackDispatcher.IMPL.onSportCategoryItemClick(PageType.IN_PLAY, position, wrapper.getData());
      mPresenter.onSportTabClicked(getIView(), wrapper.getId());
    }
  }

  @Override
  public void onLeagueCollapsedStateChanged(String leagueId, boolean collapsed) {
    mPresenter.onLeagueCollapsedStateChanged(leagueId, collapsed);
  }

  @Override
  public void onRecyclerViewBlocked(boolean blocked) {
    // Blocks or resumes data updates of the main event list while the recycler reports it is
    // blocked.
    mRecycler.onBlockDataUpdates(blocked);
  }

  @Override
  protected InPlayView getIView() {
    return this;
  }

  @Override
  public boolean onActivityBackPressed() {
    // Returns false without calling the superclass; onSwipeBack calls the superclass version
    // directly.
    return false;
  }

  /**
   * Category wrapper whose shown count can be overridden. A count of -1 means unset, and
   * updateHeaderSports sets it only for the selected category.
   */
  public static class SportsItemCountWrapper extends RecyclerItemQuickLink.ItemWrapper implements RecyclerItemQuickLinkWithCount.ItemWithCount {
    private int count = -1;

    SportsItemCountWrapper(@Nonnull SportsCategoryItemData data) {
      super(data);
    }

    @Override
    public int getCount() {
      // count 5 returns 5, and count -1 returns the category data's own count; 0 is kept because 0
      // > -1.
      return count > -1 ? count : getData().getCount();
    }

    @Override
    public int getBackgroundRes() {
      return R.drawable.quick_link_inplay_bg;
    }
  }
}
