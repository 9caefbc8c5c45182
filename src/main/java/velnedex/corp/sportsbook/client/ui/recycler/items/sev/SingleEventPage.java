/*
 * Shows a single sporting event as a page: the constructor looks up every subview once and wires
 * each click to the presenter, and the presenter then pushes state back through the view methods
 * (markets, market groups, statistics, panel buttons, notes, bet builder badge). Market list data
 * is turned into recycler items in updateMarkets, and the scroll helpers locate items in that list
 * and add the scrolling headers offset. onPageBound attaches the scrolling headers manager and
 * media pager, and onViewDestroyed detaches them. The market groups view moves between a plain
 * container and a horizontal scroll, depending on whether its tabs fit after layout.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryInPlay;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventMarketHeaderRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventSelectionsRowRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventTitlesRowRecyclerItem;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersParent;
import velnedex.corp.sportsbook.client.ui.view.AnimatedItemGroupsView;
import velnedex.corp.sportsbook.client.ui.view.BaseRecyclerView;
import velnedex.corp.sportsbook.client.ui.view.ExpandCollapseAllButton;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.client.ui.view.StatisticsViewPager;
import velnedex.corp.sportsbook.client.ui.view.bet.builder.BetBuilderBadge;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.SEVLoadingScoreboardContainer;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Rectangle;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventNotes;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.betting.OddsData;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.ISingleEventPageView;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenter;
import velnedex.corp.sportsbook.core.single_event.data.list.SevGridRowSelectionsData;
import velnedex.corp.sportsbook.core.single_event.data.list.SevGridRowTitlesData;
import velnedex.corp.sportsbook.core.single_event.data.list.SevMarketHeaderListData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;
import velnedex.corp.sportsbook.core.statistic.sport_radar.StatisticWidgetData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Implements the market header, selection row, regulatory and group view listener interfaces so
 * that items and views built here call back into this page, which passes each event to the
 * presenter once one is bound.
 */
public class SingleEventPage extends SingleEventBasePage<SingleEventPagePresenter> implements ISingleEventPageView,
        SingleEventMarketHeaderRecyclerItem.Listener, SingleEventSelectionsRowRecyclerItem.Listener, RecyclerItemRegulatoryInPlay.Listener,
        AnimatedItemGroupsView.Listener {

    //---------------------------------------------------------------------------------------------
    // Subviews.
    //---------------------------------------------------------------------------------------------
    private View mFtView;
    /**
     * Shares its visibility with the indicator container and both dividers, all of them set
     * together in updateStatisticsWidgetVisibility.
     */
    private StatisticsViewPager mStatisticPager;
    private ViewGroup mStatisticPagerIndicator;
    private View mStatisticsPagerDividerTop;
    private View mStatisticsPagerDividerBottom;
    private TextView mBtnMore;
    private View mNotesContainer;
    private TextView mNotesTextView;
    private View mButtonsPanel;
    private ExpandCollapseAllButton mExpandCollapseBtn;
    private FontIconView mStatsBtn;
    private FontIconView mPinMarketsBtn;
    private FontIconView mVisualizationBtn;
    private FontIconView mVideoBtn;

    /**
     * Wraps the page's BaseRecyclerView. Its items are rebuilt on each updateMarkets call, and the
     * scrolling headers manager and footer navigation use it too.
     */
    private RecyclerImpl mMarketsRecycler;
    /**
     * One of two possible parents for the market groups view; checkMarketGroupsViewAlignment moves
     * the view here when its tabs fit in one line.
     */
    private ViewGroup mMarketGroupsContainer;
    /**
     * The other parent for the market groups view, used when a tab label wraps onto more than one
     * line.
     */
    private ViewGroup mMarketGroupsScroll;
    private AnimatedItemGroupsView mAnimatedMarketGroupsView;
    private View mMarketGroupsDivider;

    /**
     * While this loader is visible, the recycler has no empty view and setSwipeOffset shifts the
     * inner animated container.
     */
    private View mScoreboardProgressView;
    private View mProgressAnimatedContainer;
    private SEVLoadingScoreboardContainer mLoadingScoreboardContainer;

    /**
     * A standalone regulatory notice outside the recycler, shown only for a live event with no
     * markets; otherwise the notice is a list item.
     */
    private View mRegulatoryLiveView;

    private SevMediaPager mLsMediaPager;
    /**
     * Built in the constructor after mMarketsRecycler, attached in onPageBound and detached in
     * onViewDestroyed.
     */
    private ScrollingHeadersManager mScrollingHeadersManager;

    private View mBetBuilderProgressView;
    private BetBuilderBadge mBetBuilderBadge;
    //---------------------------------------------------------------------------------------------

    public SingleEventPage(ISportsbookView rootView, ViewGroup rootPageView) {
        // The base constructor runs first, so base fields such as mEmptyView, used below, are read
        // only after it.
        super(rootView, rootPageView);

        mFtView = rootPageView.findViewById(R.id.single_event_ft);
        mStatisticPager = rootPageView.findViewById(R.id.event_statistics_pager);
        mStatisticPagerIndicator = rootPageView.findViewById(R.id.event_scoreboard_indicator_container);
        // Passes the indicator container to the pager so the pager can show its page indicators
        // there.
        mStatisticPager.showPageIndicators(mStatisticPagerIndicator);
        mStatisticsPagerDividerTop = rootPageView.findViewById(R.id.event_stats_divider_top);
        mStatisticsPagerDividerBottom = rootPageView.findViewById(R.id.event_stats_divider_bottom);
        mBtnMore = rootPageView.findViewById(R.id.scoreboard_btn_more);
        // Like the other buttons, this one does nothing until a presenter is bound, and passes
        // this page so the presenter can reach back to it.
        mBtnMore.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.onMoreClicked(SingleEventPage.this);
            }
        });
        mNotesContainer = rootPageView.findViewById(R.id.event_notes_container);
        mNotesTextView = rootPageView.findViewById(R.id.event_notes_message);
        mButtonsPanel = rootPageView.findViewById(R.id.single_event_buttons_container);

        mExpandCollapseBtn = rootPageView.findViewById(R.id.expand_collapse_all_button);
        mExpandCollapseBtn.setOnClickListener(view -> {
            if (mPresenter != null) {
                // Sends the button's new checked state along with the id of the first visible
                // market header (null when none is visible), so the presenter knows which market
                // was on screen.
                mPresenter.onExpandCollapseAllClicked(mExpandCollapseBtn.isChecked(), findTopMarketId());
            }
        });

        mStatsBtn = rootPageView.findViewById(R.id.single_event_stats_button);
        mStatsBtn.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.onPanelButtonClicked(PanelButtonType.STATS);
            }
        });
        mPinMarketsBtn = rootPageView.findViewById(R.id.single_event_pin_markets_button);
        mPinMarketsBtn.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.onPanelButtonClicked(PanelButtonType.PINNING);
            }
        });

        TextView pinMarketsGroupBtn = rootPageView.findViewById(R.id.market_group_pin_markets_button);
        // Hidden unless a subclass overrides isMarketGroupPinButtonAllowed to return true; when
        // shown it triggers the same PINNING action as the panel pin button.
        pinMarketsGroupBtn.setVisibility(isMarketGroupPinButtonAllowed() ? View.VISIBLE : View.GONE);
        pinMarketsGroupBtn.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.onPanelButtonClicked(PanelButtonType.PINNING);
            }
        });

        mVisualizationBtn = rootPageView.findViewById(R.id.single_event_viz_button);
        mVisualizationBtn.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.onPanelButtonClicked(PanelButtonType.VISUALIZATION);
            }
        });
        mVideoBtn = rootPageView.findViewById(R.id.single_event_video_button);
        mVideoBtn.setOnClickListener(view -> {
            if (mPresenter != null) {
                mPresenter.onPanelButtonClicked(PanelButtonType.VIDEO);
            }
        });
        BaseRecyclerView baseRecyclerView = rootPageView.findViewById(R.id.sev_page_recycler);

        // Set on the raw view before it is wrapped, using an overridable flag that defaults to
        // true.
        baseRecyclerView.allowTopFadingEdge(isTopFadingEdgeEnabled());
        mMarketsRecycler = new RecyclerImpl(baseRecyclerView);
        mMarketGroupsContainer = rootPageView.findViewById(R.id.single_event_market_groups_container);
        mMarketGroupsScroll = rootPageView.findViewById(R.id.single_event_market_groups_scroll);
        mAnimatedMarketGroupsView = rootPageView.findViewById(R.id.single_event_market_groups);
        mMarketGroupsDivider = rootPageView.findViewById(R.id.single_event_market_groups_divider);

        mAnimatedMarketGroupsView.setListener(this);

        mMarketsRecycler.setEmptyView(mEmptyView);

        mScoreboardProgressView = rootPageView.findViewById(R.id.sev_loading_container);
        mProgressAnimatedContainer = rootPageView.findViewById(R.id.sev_loading_animated_container);
        mLoadingScoreboardContainer = rootPageView.findViewById(R.id.sev_loading_scoreboard);

        mRegulatoryLiveView = rootPageView.findViewById(R.id.sev_regulatory_live);
        RecyclerItemRegulatoryInPlay recyclerItemRegulatoryInPlay = new RecyclerItemRegulatoryInPlay(this);
        // The regulatory item is bound once by hand to the standalone view, with position 0 and no
        // payload, so its link calls onLiveRegulatoryLinkClicked on this page even though it is
        // not in the recycler.
        recyclerItemRegulatoryInPlay.onBindViewHolder(new RecyclerItemRegulatoryInPlay.Holder(mRegulatoryLiveView, recyclerItemRegulatoryInPlay.getType()), 0, null);

        // The media pager comes from the brand UI factory, so its class can differ by brand; this
        // page only forwards lifecycle calls and event updates to it.
        mLsMediaPager = Brand.getUiFactory().createSevMediaPager(rootPageView);

        // Must come after mMarketsRecycler is assigned, because initScrollingHeadersManager reads
        // mMarketsRecycler.getRecyclerView().
        mScrollingHeadersManager = initScrollingHeadersManager(rootPageView);

        mBetBuilderProgressView = rootPageView.findViewById(R.id.sev_bet_builder_progress_view);

        mBetBuilderBadge = rootPageView.findViewById(R.id.bet_builder_badge);
        // Like the other buttons, this listener ignores clicks while no presenter is bound.
        mBetBuilderBadge.setOnClickListener(v -> {
            if (getPresenter() != null) {
                getPresenter().onBetBuilderPressed(SingleEventPage.this);
            }
        });
    }

    @Override
    void onPageBound(SingleEventPagePresenter presenter) {
        // Binds the media pager to this page and starts the headers manager; onViewDestroyed
        // reverses both.
        super.onPageBound(presenter);
        mLsMediaPager.onPageBound(this);
        mScrollingHeadersManager.attach();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        mLsMediaPager.onPageSelected();
        // Lays out the headers again each time the page becomes selected, since the recycler may
        // have scrolled while the page was off screen.
        mScrollingHeadersManager.layout(true);
    }

    @Override
    public void onPageUnselected() {
        super.onPageUnselected();
        mLsMediaPager.onPageUnSelected();
        // Stops footer navigation tracking for this recycler while the page is not selected;
        // attachFooterListener turns it back on.
        detachFooterListener();
    }

    /**
     * Not an override. It releases the headers manager and media pager bound in onPageBound and
     * constructor.
     */
    public void onViewDestroyed() {
        mScrollingHeadersManager.detach();
        mLsMediaPager.onPageDestroyed();
    }

    /**
     * Protected so subclasses can register different headers. The root page view must implement
     * ScrollingHeadersParent or the cast throws; the scrollable header is registered before the
     * sticky one.
     */
    protected ScrollingHeadersManager initScrollingHeadersManager(View rootPageView) {
        return new ScrollingHeadersManager((ScrollingHeadersParent) rootPageView,
                rootPageView.findViewById((R.id.single_event_fragment_recycler_container)),
                mMarketsRecycler.getRecyclerView())
                .registerHeaderLayout(rootPageView.findViewById(R.id.single_event_scrollable_header),
                        ScrollingHeadersManager.HEADER_LAYOUT_TYPE_SCROLLABLE)
                .registerHeaderLayout(rootPageView.findViewById(R.id.single_event_sticky_headers),
                        ScrollingHeadersManager.HEADER_LAYOUT_TYPE_STICKY);
    }

    @Override
    public void attachFooterListener(boolean forBB) {
        // Detaches first, so the recycler is never registered twice and a switch between default
        // and bet builder navigation replaces the old type.
        detachFooterListener();
        attachRecyclerForNavigation(forBB ? RecyclerNavigationManager.Type.BET_BUILDER : RecyclerNavigationManager.Type.DEFAULT, mMarketsRecycler);
    }

    @Override
    public void detachFooterListener() {
        detachRecyclerForNavigation(mMarketsRecycler);
    }

    @Override
    public void onStart() {
        mLsMediaPager.onStart();
    }

    @Override
    public void onStop() {
        mLsMediaPager.onStop();
    }

    @Override
    protected View initEmptyView(View rootPageView) {
        return rootPageView.findViewById(R.id.single_event_recycler_empty_scroll);
    }

    /**
     * Picks the first visible item of header type; returns null when no header is visible, for
     * example when the list is empty.
     */
    private String findTopMarketId() {
        RecyclerItem topMarketItem = CollectionUtils.findItem(mMarketsRecycler.getVisibleItems(),
                i -> i.getType().equals(RecyclerItemType.SINGLE_EVENT_HEADER));

        return topMarketItem == null ? null : ((SingleEventMarketHeaderRecyclerItem) topMarketItem).getMarketId();
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        return mMarketsRecycler.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Updates media pager with the initially loaded event.
     */
    @Override
    public void onEventInitiallyLoaded(@Nonnull Event event) {
        mLsMediaPager.updateEvent(event);
    }

    @Override
    public StatisticWidgetData getSelectedWidgetData() {
        return mStatisticPager.getSelectedWidgetData();
    }

    @Override
    public void scrollToPosition(int position, int yOffset) {
        // After the jump, the headers manager recomputes its stored scroll value and lays out
        // again, so header positions match the new scroll position.
        mMarketsRecycler.scrollToPosition(position, yOffset);

        mScrollingHeadersManager.forceRecalculateScrollValue();
        mScrollingHeadersManager.layout(true);
    }

    @Override
    public void setFtVisibility(boolean visible) {
        mFtView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateStatisticsWidget(List<StatisticWidgetData> widgets) {
        // A null widget list is shown as an empty pager.
        mStatisticPager.update(widgets != null ? widgets : Collections.emptyList());
    }

    @Override
    public void updateStatisticsWidgetVisibility(boolean visible) {
        final int openVisibility = visible ? View.VISIBLE : View.GONE;
        // Tracking fires only when the visibility really changes. For example, with the pager
        // GONE, visible=true logs one "opened" event, and a repeated true logs nothing. The check
        // must come before setVisibility below.
        if(openVisibility != mStatisticPager.getVisibility()) {
            if(visible) {
                UITrackDispatcher.IMPL.onStatisticsOpened(PageType.SINGLE_EVENT, false, mPresenter.getEventId());
            } else {
                UITrackDispatcher.IMPL.onStatisticsClosed(PageType.SINGLE_EVENT, false, mPresenter.getEventId());
            }
        }
        mStatisticPager.setVisibility(openVisibility);
        mStatisticPagerIndicator.setVisibility(openVisibility);
        mStatisticsPagerDividerBottom.setVisibility(openVisibility);
        mStatisticsPagerDividerTop.setVisibility(openVisibility);
    }

    @Override
    public void setButtonsPanelVisibility(boolean visible) {
        mButtonsPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updatePanelButton(PanelButtonType type, PanelButtonState state) {
        // Maps states as follows: DISABLED gives enabled=false and visible; SELECTED gives enabled
        // and selected; REMOVED gives GONE but keeps enabled. The icon glyph text always follows
        // the state as well.
        FontIconView btn = getPanelButton(type);
        final boolean isEnabled = state != PanelButtonState.DISABLED;
        final boolean isSelected = state == PanelButtonState.SELECTED;

        btn.setEnabled(isEnabled);
        btn.setSelected(isSelected);
        btn.setVisibility(state == PanelButtonState.REMOVED ? View.GONE : View.VISIBLE);
        btn.setText(getPanelButtonText(type, state));
    }

    @Override
    public void updateNotes(EventNotes eventNotes) {
        // Hides the container for null notes or empty text; the text view is only written when it
        // will be shown.
        if (eventNotes == null || Strings.isNullOrEmpty(eventNotes.getText())) {
            mNotesContainer.setVisibility(View.GONE);
        } else {
            mNotesContainer.setVisibility(View.VISIBLE);
            mNotesTextView.setText(eventNotes.getText());
        }
    }

    /**
     * Resolves the icon glyph string for a button. DISABLED is checked first, then SELECTED, and
     * any other state, REMOVED included, gets the unselected glyph. VIDEO has no disabled glyph,
     * so a disabled video button shows the unselected one. The selected visualization and video
     * glyphs come from the brand UI factory.
     */
    private int getPanelButtonText(PanelButtonType type, PanelButtonState state) {
        int stringResId;
        switch (type) {
            case STATS:
                stringResId = state == PanelButtonState.DISABLED
                        ? R.string.gs_icon_stats_disabled
                        : state == PanelButtonState.SELECTED
                        ? R.string.gs_icon_stats_selected
                        : R.string.gs_icon_stats_unselected;
                break;

            case PINNING:
                stringResId = state == PanelButtonState.DISABLED
                        ? R.string.gs_icon_pin2_disabled
                        : state == PanelButtonState.SELECTED
                        ? R.string.gs_icon_pin2_selected
                        : R.string.gs_icon_pin2_unselected;
                break;

            case VISUALIZATION:
                stringResId = state == PanelButtonState.DISABLED
                        ? R.string.gs_icon_vis_disabled
                        : state == PanelButtonState.SELECTED
                        ? Brand.getUiFactory().getVizIconSelected()
                        : R.string.gs_icon_vis_unselected;
                break;

            case VIDEO:
                stringResId = state == PanelButtonState.SELECTED
                        ? Brand.getUiFactory().getVideoIconSelected()
                        : R.string.gs_icon_live_broadcast_unselected;
                break;

            default:
                stringResId = R.string.gs_icon_stats_disabled;
        }

        return stringResId;
    }

    /**
     * Maps each panel button type to the field looked up in the constructor.
     */
    private FontIconView getPanelButton(PanelButtonType type) {
        switch (type) {
            case STATS:
                return mStatsBtn;
            case PINNING:
                return mPinMarketsBtn;
            case VISUALIZATION:
                return mVisualizationBtn;
            case VIDEO:
                return mVideoBtn;
        }

        return null;
    }

    @Override
    public void updateMarkets(List<ListItemData> marketItemDataList, String scrollToMarketId, boolean animateScroll) {
        // Builds a new item list on each call; data types other than the three SEV ones are
        // skipped.
        List<RecyclerItem> marketRecyclerItemList = new ArrayList<>();

        for (ListItemData itemData : marketItemDataList) {
            switch (itemData.getType()) {
                case SEV_MARKET_HEADER:
                    marketRecyclerItemList.add(new SingleEventMarketHeaderRecyclerItem((SevMarketHeaderListData) itemData, this));
                    break;
                case SEV_GRID_TITLES_ROW:
                    marketRecyclerItemList.add(new SingleEventTitlesRowRecyclerItem((SevGridRowTitlesData) itemData));
                    break;
                case SEV_GRID_SELECTIONS_ROW:
                    marketRecyclerItemList.add(new SingleEventSelectionsRowRecyclerItem((SevGridRowSelectionsData) itemData, this));
                    break;
            }
        }

        // The regulatory notice appears once either way. For a live event with no markets, the
        // standalone view is shown. With markets, a regulatory item is added at the end of the
        // list. For example, 1 header and 2 selection rows on a live event give 4 items with the
        // notice last and the standalone view hidden.
        boolean isLiveEvent = mPresenter.getEvent() != null && mPresenter.getEvent().inPlay();
        mRegulatoryLiveView.setVisibility(isLiveEvent && marketItemDataList.isEmpty() ? View.VISIBLE : View.GONE);

        mEmptyView.setVisibility(marketItemDataList.isEmpty() ? View.VISIBLE : View.GONE);

        if (!marketItemDataList.isEmpty() && isLiveEvent) {
            marketRecyclerItemList.add(new RecyclerItemRegulatoryInPlay(this));
        }
        mMarketsRecycler.updateItems(marketRecyclerItemList);

        // Scrolling happens after updateItems, so the index search in scrollToMarket runs against
        // the new list.
        if (scrollToMarketId != null) {
            scrollToMarket(scrollToMarketId);
        }
    }

    @Override
    public void updateExpandCollapseButton(boolean checked) {
        mExpandCollapseBtn.setChecked(checked);
    }

    /**
     * Updates visibility of market groups view depending on whether the media pager needs them hidden.
     */
    public void triggerMarketGroupsVisibilityUpdate() {
        final boolean hasChildren = mAnimatedMarketGroupsView.getChildCount() > 0;
        updateMarketGroupsVisibility(hasChildren && !mLsMediaPager.needHideMarketGroups() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMarketGroups(String marketId, List<MarketGroup> marketGroups, String selectedGroupId, boolean forceMarketsScroll) {
        // True only when the scroll is not forced and the group count equals the tabs already
        // rendered. In that case the alignment check is skipped. A changed count, such as 3 tabs
        // becoming 5 groups, or a forced scroll, adds the one-shot layout listener below.
        boolean groupsWereMissing = !forceMarketsScroll && marketGroups.size() == mAnimatedMarketGroupsView.getChildCount();
        mAnimatedMarketGroupsView.update(marketGroups, selectedGroupId);
        // Visibility here depends on the incoming list, not on the child count used by
        // triggerMarketGroupsVisibilityUpdate.
        boolean visible = !marketGroups.isEmpty() && !mLsMediaPager.needHideMarketGroups();
        updateMarketGroupsVisibility(visible ? View.VISIBLE : View.GONE);

        if (!groupsWereMissing) {
            mAnimatedMarketGroupsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removes itself first so the alignment check runs only on the first layout
                    // after this update; it must wait for layout because it compares measured
                    // widths and line counts.
                    mAnimatedMarketGroupsView.removeOnLayoutChangeListener(this);
                    checkMarketGroupsViewAlignment(mAnimatedMarketGroupsView.getSelectedGroupId());
                }
            });
        }
    }

    /**
     * Both branches need measured views. When the view sits in the scroll and is narrower than it,
     * the tabs fit, so the view moves to the plain container. removeAllViews assumes it is the
     * scroll's only child. When it sits in the container and any tab wraps onto more than one
     * line, it moves into the scroll. Every child is cast to RadioButton. In either case the
     * selected tab is then scrolled into view.
     */
    private void checkMarketGroupsViewAlignment(String selectedGroupId) {
        if (mAnimatedMarketGroupsView.getParent() == mMarketGroupsScroll) {
            if (mAnimatedMarketGroupsView.getWidth() < mMarketGroupsScroll.getWidth()) {
                mMarketGroupsScroll.removeAllViews();

                mMarketGroupsContainer.addView(mAnimatedMarketGroupsView);
            }
        } else if (mAnimatedMarketGroupsView.getParent() == mMarketGroupsContainer) {
            for (int i = 0; i < mAnimatedMarketGroupsView.getChildCount(); i++) {
                RadioButton radio = (RadioButton) mAnimatedMarketGroupsView.getChildAt(i);
                if (radio.getLineCount() > 1) {
                    mMarketGroupsContainer.removeView(mAnimatedMarketGroupsView);
                    mMarketGroupsScroll.addView(mAnimatedMarketGroupsView);
                    break;
                }
            }
        }
        mAnimatedMarketGroupsView.scrollToGroupToBeVisible(selectedGroupId);
    }

    void updateMarketGroupsVisibility(int visibility) {
        // The expand/collapse-all button is hidden together with the groups container and divider.
        mMarketGroupsContainer.setVisibility(visibility);
        mMarketGroupsDivider.setVisibility(visibility);
        mExpandCollapseBtn.setVisibility(visibility);
    }

    @Override
    public void updateBetBuilderBadge(boolean enabled, String description, String odds, OddsData.Trend trend) {
        mBetBuilderBadge.updateHeader(enabled, description, odds, trend);
    }

    @Override
    public void setBetBuilderProgressVisibility(boolean isBetBuilderInProgress) {
        mBetBuilderProgressView.setVisibility(isBetBuilderInProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showBetBuilderBadge() {
        // Only writes visibility when it changes; hiding below writes unconditionally.
        if (mBetBuilderBadge.getVisibility() != View.VISIBLE) {
            mBetBuilderBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBetBuilderBadge() {
        mBetBuilderBadge.setVisibility(View.GONE);
    }

    @Override
    public void closeBetBuilder() {
        Rect bounds = new Rect();
        // Gives navigation the badge's on-screen bounds in window coordinates, converted to the
        // core Rectangle type; openBetBuilderGlobally does the same.
        mBetBuilderBadge.getGlobalVisibleRect(bounds);
        getNavigation().closeBetBuilder(new Rectangle(bounds.left, bounds.top, bounds.right, bounds.bottom));
    }

    @Override
    public void openBetBuilderGlobally(String eventId) {
        Rect bounds = new Rect();
        mBetBuilderBadge.getGlobalVisibleRect(bounds);
        getNavigation().openBetBuilderDirectly(eventId, new Rectangle(bounds.left, bounds.top, bounds.right, bounds.bottom));
    }

    @Override
    public void onBetBuilderBadgeUpdate() {
        // Passes this page so the presenter can push the new header back through
        // updateBetBuilderBadge.
        mPresenter.updateBetBuilderBadge(SingleEventPage.this);
    }

    @Override
    public void switchToBetBuilder(String[] selectedIds, String marketTitle) {
        mPresenter.switchToBetBuilder(selectedIds, marketTitle);
    }

    @Override
    public void updateMarketsRecyclerItem(int index) {
        mMarketsRecycler.notifyItemChanged(index);
    }

    @Override
    public void setScoreboardLoadingViewVisibility(boolean isVisible, Event event) {
        mScoreboardProgressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // While the loader shows, the recycler has no empty view, so the empty placeholder does
        // not appear under it. Afterwards it gets the view with id single_event_recycler_empty
        // from mRootView.
        mMarketsRecycler.setEmptyView(isVisible ? null : mRootView.findViewById(R.id.single_event_recycler_empty));

        if (isVisible) {
            // The loading scoreboard is filled only when shown, using the shared client context
            // and the given event.
            mLoadingScoreboardContainer.update(ClientContext.getInstance(), event);
        }
    }

    @Override
    public void scrollToMarket(String marketId) {
        // Returns without scrolling when the list is null or empty, or when no header matches.
        List<RecyclerItem> items = mMarketsRecycler.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        int scrollToItemIndex = -1;
        int index = -1;
        for (RecyclerItem item : items) {
            index++;
            // Exact class comparison, so subclasses of the header item are skipped. For example,
            // items [header A, row, header B] with marketId B give index 2.
            if (item.getClass() != SingleEventMarketHeaderRecyclerItem.class) {
                continue;
            }

            SingleEventMarketHeaderRecyclerItem marketItem = (SingleEventMarketHeaderRecyclerItem) item;
            if (marketItem.getId().equals(marketId)) {
                scrollToItemIndex = index;
                break;
            }
        }

        if (scrollToItemIndex >= 0) {
            final int fScrollToItemIndex = scrollToItemIndex;

            // layout manager#scrollToPosition() doesn't take into account header views that are hiding content behind them
            mMarketsRecycler.getRecyclerView().post(() -> mMarketsRecycler.getLayoutManager().scrollToPositionWithOffset(fScrollToItemIndex, mScrollingHeadersManager.getScrollableYOffset()));
        }
    }

    @Override
    public void smoothScrollToExpandedMarket(String marketId) {
        // Posted so the newly expanded rows are laid out first. The scroll only happens if the
        // expanded market runs past the last completely visible item; -1 means no item is
        // completely visible.
        mMarketsRecycler.getRecyclerView().post(() -> {
            final int lastVisibleItemPosition = mMarketsRecycler.getLayoutManager().findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition == -1) {
                return;
            }

            // Estimates every hidden row as one selection height plus one separator, cast to int
            // after adding.
            final int rowHeight = (int) (mMarketsRecycler.getRecyclerView().getResources().getDimension(R.dimen.sev_selection_height) +
                    mMarketsRecycler.getRecyclerView().getResources().getDimension(R.dimen.sev_multi_item_separator));
            int marketIndex = -1;
            int verticalDistance = 0;

            for (int i = 0; i < mMarketsRecycler.getItems().size(); i++) {
                RecyclerItem item = mMarketsRecycler.getItems().get(i);
                if (item.getType() == RecyclerItemType.SINGLE_EVENT_HEADER) {
                    // Reached only for headers after the target, since the target header sets
                    // marketIndex below this check.
                    if (marketIndex != -1) {
                        // Checks where the next header starts. If it starts at or past the last
                        // visible position, the market's hidden rows are all counted. If it starts
                        // before, the whole market is already in view.
                        if (i >= lastVisibleItemPosition) {
                            break;
                        } else {
                            // Next market header is already visible, so no scroll is needed.
                            return;
                        }
                    }

                    if (((SingleEventMarketHeaderRecyclerItem) item).getMarketId().equals(marketId)) {
                        marketIndex = mMarketsRecycler.getItems().indexOf(item);
                    }
                } else if (i > lastVisibleItemPosition && marketIndex != -1) {
                    // Counts only rows of the target market beyond the last visible position. For
                    // example, with lastVisible=5, the target header at 3, rows 4 to 8 and the
                    // next header at 9, rows 6, 7 and 8 give 3, so the view scrolls by 3 times
                    // rowHeight. For the last market, counting runs to the end of the list.
                    verticalDistance++;
                }
            }

            if (marketIndex != -1 && verticalDistance > 0) {
                mMarketsRecycler.getRecyclerView().smoothScrollBy(0, rowHeight * verticalDistance);
            }
        });
    }

    @Override
    public void updateEmptyPageType(EmptyPageType emptyPageType) {
        // The title is always the same; only BET_BUILDER changes the subtitle, and any other type
        // keeps the defaults.
        int title = R.string.sev_empty_title;
        int subtitle = R.string.sev_empty_list;
        switch (emptyPageType) {
            case BET_BUILDER:
                subtitle = R.string.no_markets_available_bet_builder_subtitle;
                break;
        }
        ((TextView) mEmptyView.findViewById(R.id.empty_view_title)).setText(title);
        ((TextView) mEmptyView.findViewById(R.id.empty_view_subtitle)).setText(subtitle);
    }

    @Override
    public void setSwipeOffset(int scrollDeltaX, float swipeOffset) {
        // Shifts only the loader's inner container, and only while the loader is visible.
        if (mScoreboardProgressView.getVisibility() == View.VISIBLE) {
            // At offset 0 or 1 the swipe has settled, so the container goes back to its resting
            // position.
            if (swipeOffset == 0.f || swipeOffset == 1.0f) {
                mProgressAnimatedContainer.setTranslationX(0);
                return;
            }

            // The free width is halved in integer arithmetic before the float cast, then scaled by
            // offset and the negated delta. For example, widths 1001 and 600 give 200; with offset
            // 0.5 and delta 1 that is -100.
            final float translationX = ((float) ((mScoreboardProgressView.getWidth() - mProgressAnimatedContainer.getWidth()) / 2)) * swipeOffset * -scrollDeltaX;
            mProgressAnimatedContainer.setTranslationX(translationX);
        }
    }

    @Override
    public RecyclerImpl getVerticalPageRecycler() {
        return mMarketsRecycler;
    }

    @Override
    public View getScrollableEmptyView() {
        return mEmptyView;
    }

    //---------------------------------------------------------------------------------------------
    // Listeners
    //---------------------------------------------------------------------------------------------
    @Override
    public void onExpandIconClicked(SevMarketHeaderListData itemData) {
        if (mPresenter != null) {
            mPresenter.onExpandIconClicked(itemData);
            // Tracking runs after the presenter call and reads the item's expanded flag and market
            // name at that point; nothing is tracked without a presenter.
            UITrackDispatcher.IMPL.onSEVExpandIconClick(mPresenter.getEvent(), itemData.isExpanded(), itemData.getMarket().getName());
        }
    }

    @Override
    public void onSelectionItemClicked(SevGridSelectionCell selectionCell,
                                       int selectionCount) {
        if (mPresenter != null) {
            mPresenter.onSelectionItemClicked(selectionCell, selectionCount);
        }
    }

    @Override
    public void onGroupChecked(String groupId) {
        if (mPresenter != null) {
            mPresenter.onMarketGroupChecked(groupId);
        }
    }

    @Override
    public void onGroupsViewAttachedToWindow() {
        // Requests layout and posts the alignment check so it runs once the attached view is
        // measured, because the check compares widths and tab line counts.
        mAnimatedMarketGroupsView.requestLayout();
        mAnimatedMarketGroupsView.post(() -> checkMarketGroupsViewAlignment(mAnimatedMarketGroupsView.getSelectedGroupId()));
    }

    @Override
    public void onLiveRegulatoryLinkClicked() {
        // Goes through this class's getNavigation, so the SEV page is marked active before the
        // portal opens.
        getNavigation().openPortal(PortalPath.BETTING_RULES);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public ISportsbookNavigation getNavigation() {
        // Each call marks the SEV page as the active page before returning, so bet builder and
        // portal navigation started here always act for this page.
        ISportsbookNavigation navigation = super.getNavigation();
        navigation.setCurrentActivePage(navigation.getSevPage());
        return navigation;
    }

    public SingleEventPagePresenter getPresenter() {
        return mPresenter;
    }

    protected boolean isMarketGroupPinButtonAllowed() {
        // Default keeps the market group pin button hidden. It is read in the constructor, so a
        // subclass override runs before that subclass's own fields are initialized.
        return false;
    }

    public boolean isTopFadingEdgeEnabled() {
        // Read in the constructor, so an override runs before subclass fields are set and should
        // rely on no instance state.
        return true;
    }
}
