/*
 * Builds and binds a RecyclerView card for one sporting event: the participants or event name, up
 * to three market selections (or a bet-now or lock view in their place), an expandable statistics
 * pager, a video button and an optional in-play scoreboard. onBindViewHolder is the entry point;
 * it stores the holder and position, reads the expanded and video states from a weakly held
 * Callback, and then runs the bind steps in a fixed order, with later steps overriding
 * visibilities set by earlier ones. Clicks, pager page changes and video toggles go back to the
 * host through the Callback and are also reported to UITrackDispatcher. The static instantiate
 * factories choose a sport-specific subclass for pair games and set the page type, video UI
 * element and in-play widget id. A non-null widget id switches the card to a compact widget form:
 * markets are not bound, a sport icon is shown and the width comes from a percentage of the
 * screen.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.NetworkTime;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemUpdatableEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderInPlayAnimation;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderOnBindAnimation;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.client.ui.view.MevSelectionView;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.client.ui.view.StatisticsViewPager;
import velnedex.corp.sportsbook.client.ui.view.ViewPagerIndicator;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.stats.FootballStatistics;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.statistic.sport_radar.StatisticWidgetData;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

public class RecyclerItemEvent<H extends RecyclerItemEvent.Holder> implements RecyclerItem<H>, View.OnClickListener, ViewPagerIndicator.OnPageChangedListener, RecyclerItemUpdatableEvent {
    /**
     * Sports for which DatePickerMarketsBinder uses the three-selection width when no market
     * filter decides it.
     */
    private final static Set<Sports> datePicker3WaySports = EnumSet.of(Sports.Football, Sports.RugbyLeague, Sports.RugbyUnion, Sports.IceHockey, Sports.Darts);

    protected Event mEvent;
    protected MarketFilter mMarketFilter;
    protected Collection<String> mPageEventIds;
    protected boolean mVideoSelected;
    protected EventWidgetsPresenter.UIElement mVideoUiElement;
    /**
     * When non-null, a click on the card also reports a tabbed-widget click with this id and
     * couponTabPosition.
     */
    @Nullable
    private String couponId;
    private int couponTabPosition;
    /**
     * Takes effect only when mMarketFilter is null; bindMarkets then asks the event for its top
     * market.
     */
    private boolean showTopMarketIfNoMarketFilters;

    /**
     * Held weakly so this item does not keep the host alive; each handler reads it again and skips
     * its callback work when it has been cleared.
     */
    final private WeakReference<Callback> mCallbackRef;

    /**
     * Holder from the most recent bind. onClick, onPageChanged and both market binders act on this
     * holder, not on a holder passed to them.
     */
    private H mHolder;
    private int mPosition;
    /**
     * Both widths stay 0 until the first bind loads them from dimension resources.
     */
    private int m3SelectionsWidth;
    private int m2SelectionsWidth;
    /**
     * MarketsBinder by default; useDatePickerMarketsBinder swaps it for the date-picker variant.
     */
    private MarketLayoutBinder<MevSelectionView> mMarketsBinder;
    @Nullable
    private BetSource betSource;
    @Nullable
    private PageType navigationPageType;
    /**
     * Non-null means the card is shown as an in-play widget; it changes the in-play test, the
     * width, the background and the tracking on click.
     */
    String mInPlayWidgetId;

    /**
     * Package-private; callers outside the package use instantiate. Only the callback is wrapped;
     * the event and id collection are stored as passed.
     */
    RecyclerItemEvent(Event event, @Nullable MarketFilter marketFilter, Collection<String> pageEventIds, boolean videoSelected, Callback callback) {
        mEvent = event;
        mMarketFilter = marketFilter;
        mPageEventIds = pageEventIds;
        mVideoSelected = videoSelected;
        mCallbackRef = new WeakReference<>(callback);
        mMarketsBinder = new MarketsBinder();
    }

    /**
     * Affects only binds made after the call, because bindMarkets reads mMarketsBinder each time.
     */
    public void useDatePickerMarketsBinder() {
        mMarketsBinder = new DatePickerMarketsBinder();
    }

    /**
     * Only swaps the model; the views show the new event after the next onBindViewHolder.
     */
    @Override
    public void updateEvent(Event event) {
        mEvent = event;
    }

    public void setInPlayWidget(String inPlayWidget) {
        mInPlayWidgetId = inPlayWidget;
    }

    public void setBetSource(BetSource betSourceEvent) {
        betSource = betSourceEvent;
    }

    @Override
    public Event getEvent() {
        return mEvent;
    }

    @Override
    public void onBindViewHolder(final H holder, int position, RecyclerView parent) {
        mPosition = position;
        mHolder = holder;

        // A width of zero means the dimensions have not been read yet, so both are loaded together
        // once; getDimension returns a float that is truncated to int.
        if (m3SelectionsWidth == 0) {
            m3SelectionsWidth = (int) parent.getResources().getDimension(R.dimen.recycler_event_bet_now_width_3);
            m2SelectionsWidth = (int) parent.getResources().getDimension(R.dimen.recycler_event_bet_now_width_2);
        }
        // With a cleared callback both flags are false, so the card binds as collapsed with video
        // closed.
        final Callback callback = mCallbackRef.get();
        final boolean expanded = callback != null && callback.isEventExpanded(mEvent);
        final boolean videoOpened = callback != null && callback.isVideoOpened(mEvent);

        bindParticipants(holder);
        bindMarkets(holder);
        bindScoreboardRecycler(holder, expanded, videoOpened);

        // Example: a LIVE_SCORE event whose extended state sets showScoreboard shows the
        // scoreboard even before play; an in-play event from another provider whose scoreboard is
        // marked removed hides it.
        final boolean isScoreboardRemoved = mEvent.getScoreboard() != null && mEvent.getScoreboard().isRemoved();
        final boolean isLiveScoreScoreboardAvailable = mEvent.getProvider() == Event.Provider.LIVE_SCORE && mEvent.getExtendedState() != null && mEvent.getExtendedState().showScoreboard;
        final boolean showScoreboard = (mEvent.inPlay() && !isScoreboardRemoved) || isLiveScoreScoreboardAvailable;

        if (showScoreboard) {
            // The base bindInPlayScoreboard returns false, so the container is hidden unless a
            // subclass binds a scoreboard and returns true.
            if (!bindInPlayScoreboard(holder)) {
                holder.scoreboardContainer.setVisibility(View.GONE);
            }
        } else {
            holder.scoreboardContainer.setVisibility(View.GONE);
        }

        // Widget cards use inPlayReal; list cards use inPlay. The chosen value also drives the
        // icon colour below.
        boolean inPlay = mInPlayWidgetId != null ? mEvent.inPlayReal() : mEvent.inPlay();
        holder.preMatchToInPlayUpdate(ClientContext.getInstance(), mEvent, "inPlay", inPlay);

        final boolean uiShowPreviews = hasPreview(mEvent);
        // The expand toggle appears only for events with stats media and only outside widget mode.
        if (uiShowPreviews && mInPlayWidgetId == null) {
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.expandIcon.setText(parent.getResources().getString(R.string.gs_icon_stats_unselected));
            holder.expandIcon.setTextColor(parent.getResources().getColor(expanded ? R.color.sb_colour_primary : R.color.sb_colour8));
            holder.expandIcon.setBackground(parent.getResources().getDrawable(expanded ? R.drawable.item_event_arrow_opened : R.drawable.item_event_arrow_closed));
            holder.cardDivider.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
            holder.expandButtonClickArea.setVisibility(View.VISIBLE);
            // The lambda captures the expanded state of this bind, so changeExpandedState receives
            // the state before the toggle.
            holder.expandButtonClickArea.setOnClickListener(mInPlayWidgetId == null ? v -> changeExpandedState(holder, expanded) : null);
        } else {
            // Without a preview the pager and stats area are forced gone, overriding what
            // bindScoreboardRecycler set.
            holder.cardDivider.setVisibility(View.VISIBLE);
            holder.expandButton.setVisibility(View.GONE);
            holder.scoreboardPager.setVisibility(View.GONE);
            holder.statsContainer.setVisibility(View.GONE);
            holder.expandButtonClickArea.setVisibility(View.GONE);
            holder.expandButtonClickArea.setOnClickListener(null);
        }

        // Widget mode shows the sport icon in the in-play or pre-match colour and always hides the
        // divider.
        if (mInPlayWidgetId != null) {
            holder.mEventIcon.setVisibility(View.VISIBLE);
            holder.mEventIcon.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), inPlay ? R.color.text_colour11 : R.color.text_colour8));
            holder.mEventIcon.setText(ResourceIdHolder.stringFromEnum(mEvent.getSport(), holder.itemView.getContext()));
            holder.cardDivider.setVisibility(View.INVISIBLE);
            holder.itemView.setBackground(Brand.getUiFactory().getTopEventsBackground(holder.getContext(), mEvent.inPlay()));
        } else {
            holder.mEventIcon.setVisibility(View.GONE);
            // Recomputed here, so outside widget mode the divider is hidden only when a preview
            // exists and the card is expanded.
            holder.cardDivider.setVisibility(uiShowPreviews && expanded ? View.INVISIBLE : View.VISIBLE);
            holder.itemView.setBackground(Brand.getUiFactory().getEventBackground(
                    holder.getContext(),
                    mEvent.inPlayReal() && !mEvent.isFinished()));
        }
        // Layout params are null until the view has been laid out in a parent; the size is then
        // applied on the first layout change, and the listener removes itself so it runs once.
        if (holder.itemView.getLayoutParams() != null) {
            updateContainerSize(holder);
        } else {
            holder.itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    holder.itemView.removeOnLayoutChangeListener(this);
                    updateContainerSize(holder);
                }
            });
        }
        // Whole-card click; child views with their own listeners receive their clicks first.
        holder.itemView.setOnClickListener(mItemClickListener);
    }

    /**
     * Widget cards take the width from PercentageWidthRecyclerAdapter.itemWidth; list cards fill
     * the parent. Expects non-null layout params, which the caller checks.
     */
    private void updateContainerSize(final Holder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = mInPlayWidgetId != null ? PercentageWidthRecyclerAdapter.itemWidth(holder.itemView.getContext()) : ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.EVENT_COMMON;
    }

    /**
     * Pair games show two participant rows; other events show the single event name. The colour is
     * the in-play colour only while inPlayReal is true and the event is not finished.
     */
    private void bindParticipants(H holder) {
        final boolean pairGame = mEvent.isPairGame();
        @ColorInt final int textColor = ContextCompat.getColor(
                holder.getContext(),
                mEvent.inPlayReal() && !mEvent.isFinished() ?
                        R.color.scoreboard_mev_participant_text_color_in_play :
                        R.color.recycler_event_participant);
        if (pairGame) {
            holder.eventName.setVisibility(View.GONE);
            holder.participant1.setVisibility(View.VISIBLE);
            holder.participant1.setTextColor(textColor);
            holder.participant2.setVisibility(View.VISIBLE);
            holder.participant2.setTextColor(textColor);
            final Iterator<Participant> participants = mEvent.getParticipants();
            bindPairParticipants(holder, participants);
        } else {
            holder.eventName.setVisibility(View.VISIBLE);
            holder.eventName.setText(mEvent.getName());
            holder.eventName.setTextColor(textColor);
            holder.participant1.setVisibility(View.GONE);
            holder.participant2.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the first two participants, so the iterator must yield at least two or next throws
     * NoSuchElementException. Statistics must be null or a FootballStatistics for the cast to
     * succeed.
     */
    protected void bindPairParticipants(H holder, Iterator<Participant> participants) {
        holder.participant1.setText(participants.next().getName());
        holder.participant2.setText(participants.next().getName());

        final FootballStatistics eventStatisticsFacade =(FootballStatistics) mEvent.getStatistics();

        if (eventStatisticsFacade != null) {
            final boolean team1HasCards = eventStatisticsFacade.getHRCards() > 0;
            final boolean team2HasCards = eventStatisticsFacade.getARCards() > 0;
            // Badge text by red-card count: 0 hides the badge, 1 shows it with empty text, 3 shows
            // "3".
            final String team1Cards = !team1HasCards || eventStatisticsFacade.getHRCards() == 1 ? "" : String.valueOf(eventStatisticsFacade.getHRCards());
            final String team2Cards = !team2HasCards || eventStatisticsFacade.getARCards() == 1 ? "" : String.valueOf(eventStatisticsFacade.getARCards());

            holder.redCardHome.setVisibility(team1HasCards ? View.VISIBLE : View.INVISIBLE);
            holder.redCardHome.setText(team1Cards);
            holder.redCardAway.setVisibility(team2HasCards ? View.VISIBLE : View.INVISIBLE);
            holder.redCardAway.setText(team2Cards);
        } else {
            // INVISIBLE rather than GONE keeps the badge space so the names stay aligned.
            holder.redCardHome.setVisibility(View.INVISIBLE);
            holder.redCardAway.setVisibility(View.INVISIBLE);
        }
    }

    private void bindMarkets(H holder) {
        // Bet-now and lock are reset before each bind so the binder decides which one, if any, is
        // shown; in widget mode the selections area gets zero width and the binder is skipped.
        holder.selectionsContainer.getLayoutParams().width = mInPlayWidgetId == null ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.betNow.setVisibility(View.GONE);
        holder.lockView.setVisibility(View.GONE);

        if (mInPlayWidgetId == null) {
            @Nullable
            Market topMarket = showTopMarketIfNoMarketFilters && null == mMarketFilter ? mEvent.findMarket(Market::isTop) : null;
            mMarketsBinder.bindMarkets(mEvent, mMarketFilter, topMarket, holder.selections);
        }
    }

    public void setShowTopMarketIfNoMarketFilters(boolean showTopMarketIfNoMarketFilters) {
        this.showTopMarketIfNoMarketFilters = showTopMarketIfNoMarketFilters;
    }

    /**
     * Sets the expanded visibility first, then shows or clears the statistics pager and the more
     * button, and finally sets up the video button.
     */
    private void bindScoreboardRecycler(H holder, boolean expanded, boolean videoOpened) {
        int visibility = expanded ? View.VISIBLE : View.GONE;
        holder.scoreboardDivider.setVisibility(visibility);
        holder.scoreboardPager.setVisibility(visibility);
        holder.statsContainer.setVisibility(visibility);

        // Forwards each touch the pager dispatches to the callback and returns false.
        holder.scoreboardPager.setDispatchTouchListener((v, event) -> {
            final Callback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onScoreboardItemTouchEvent(event);
            }
            return false;
        });

        // Needs both the expanded state and stats media; the selected page comes back from the
        // callback by event id so it survives a rebind.
        if (expanded && mEvent.findStatsMedia(ClientContext.getInstance()) != null) {
            holder.scoreboardPager.update(mEvent.getStatisticWidgetsData(ClientContext.getInstance(), Event.StatisticType.SMALL));
            holder.scoreboardPager.setVisibility(View.VISIBLE);
            ((View) (holder.btnMore.getParent())).setVisibility(View.VISIBLE);
            holder.btnMore.setOnClickListener(this);
            holder.scoreboardPager.setOnPageChangeListener(this);
            final Callback callback = mCallbackRef.get();
            if (callback != null) {
                int value = callback.getSelectedScoreboardItem(mEvent.getId());
                holder.scoreboardPager.setCurrentItem(value);
            }
        } else {
            // Collapsed or without media, the page listener is detached first, then the pager is
            // reset to one placeholder COMMENTARY entry and hidden.
            holder.scoreboardPager.removeOnPageChangeListener();
            StatisticWidgetData widgetData = new StatisticWidgetData("", "", FootballStatisticTabs.COMMENTARY);
            holder.scoreboardPager.update(Collections.singletonList(widgetData));
            holder.scoreboardPager.setVisibility(View.GONE);
            ((View) (holder.btnMore.getParent())).setVisibility(View.GONE);
            holder.btnMore.setOnClickListener(null);
        }

        // Virtual sports never show the video button, even when video is available.
        if (mEvent.isVideoAvailable() && !Sports.isVirtualSport(mEvent.getSportId())) {
            // Compares the start time with the network clock. Example: start 1000 and clock 999
            // gives false, so the button shows but is disabled and has no click listener.
            boolean eventStartedButNotFinished = mEvent.getStartTime() <= NetworkTime.get().getTime();

            holder.videoButton.setSelected(videoOpened && eventStartedButNotFinished);
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setTag(mEvent);
            holder.videoButton.setEnabled(eventStartedButNotFinished);
            holder.videoButton.setClickable(eventStartedButNotFinished);
            holder.videoButtonClickArea.setClickable(eventStartedButNotFinished);
            holder.videoButtonClickArea.setVisibility(View.VISIBLE);
            // Passes the opposite of the state at bind time, so a click on an opened video asks to
            // close it.
            holder.videoButtonClickArea.setOnClickListener(eventStartedButNotFinished ? view -> toggleVideoButton(!videoOpened) : null);
        } else {
            holder.videoButton.setVisibility(View.GONE);
            holder.videoButton.setClickable(false);
            holder.videoButton.setSelected(false);
            holder.videoButton.setEnabled(false);
            holder.videoButton.setTag(null);
            holder.videoButtonClickArea.setClickable(false);
            holder.videoButtonClickArea.setVisibility(View.GONE);
            holder.videoButtonClickArea.setOnClickListener(null);
        }
    }

    /**
     * Shared by the bet-now view, the more button and every selection view. Any other id is
     * treated as a selection, whose tag must be a SelectionWrapper.
     */
    @Override
    public void onClick(View v) {
        Callback callback = mCallbackRef.get();
        if (callback != null) {
            if (v.getId() == R.id.recycler_event_bet_now) {
                callback.onEventClick(mEvent, mPageEventIds);
            } else if (v.getId() == R.id.scoreboard_btn_more) {
                final StatisticWidgetData widgetData = mHolder.scoreboardPager.getSelectedWidgetData();
                // Falls back to the COMMENTARY tab when the pager reports no selected widget.
                callback.onMoreButtonClick(mEvent, widgetData == null ? FootballStatisticTabs.COMMENTARY : widgetData.tab);
            } else {
                final MarketLayoutBinder.SelectionWrapper selection = (MarketLayoutBinder.SelectionWrapper) v.getTag();
                callback.onSelectionClicked(mPosition, mEvent, selection.parentMarket, selection.selection, betSource);
            }
        }
    }

    @Override
    public void onPageChanged(int position, boolean userSwiped) {
        Callback callback = mCallbackRef.get();
        if (callback != null) {
            position = mHolder.scoreboardPager.getVirtualPosition(position);
            callback.onStatisticItemChanged(mEvent, position);
            if (userSwiped) {
                UITrackDispatcher.IMPL.onMEVPreviewSwipe(mEvent, position);
            }
        }
    }

    /**
     * The callback gets the video UI element, defaulting to MEV. Widget tracking is sent only when
     * opening, and it is sent even when the callback is cleared.
     */
    private void toggleVideoButton(boolean videoOpened) {
        Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.onVideoIconClicked(videoOpened, mEvent, getVideoUiElement());
        }
        if (videoOpened && mInPlayWidgetId != null) {
            UITrackDispatcher.IMPL.onInPlayWidgetClick(mInPlayWidgetId, mEvent, mPosition);
        }
    }

    /**
     * The callback switches the state for this position; the tracker gets the state before the
     * switch.
     */
    private void changeExpandedState(Holder holder, boolean expanded) {
        final Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.switchExpandedState(mPosition, mEvent);
            UITrackDispatcher.IMPL.onMEVPreviewClick(expanded, mEvent);
        }
        // Only when expanding: the pager slides down 80dp from above and fades from 0 to 1 over
        // 320 ms. The animation runs even if the callback is cleared.
        if (!expanded) {
            final AnimatorSet animatorSet = new AnimatorSet();
            final ObjectAnimator fromTopAnimator = ObjectAnimator.ofFloat(holder.scoreboardPager, View.TRANSLATION_Y, -UiTools.getPixelForDp(holder.itemView.getContext(), 80), 0);
            fromTopAnimator.setDuration(320);
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.scoreboardPager, View.ALPHA, 0, 1);
            alphaAnimator.setDuration(320);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(fromTopAnimator, alphaAnimator);
            animatorSet.start();
        }
    }

    @Override
    public String getId() {
        return mEvent.getId();
    }

    /**
     * An event has a preview exactly when it has stats media; the same lookup gates the pager in
     * bindScoreboardRecycler.
     */
    private static boolean hasPreview(Event event) {
        return event.findStatsMedia(ClientContext.getInstance()) != null;
    }

    /**
     * Widget form: no market filter, video not selected and no page, so no navigation page type is
     * set.
     */
    public static RecyclerItemEvent instantiate(Event event, Collection<String> pageEventIds, EventWidgetsPresenter.UIElement uiElement, Callback callback, String inPlayWidgetId) {
        return instantiate(event, null, pageEventIds, false, callback, null, inPlayWidgetId, uiElement);
    }

    /**
     * Unpacks an EventListItem; the in-play widget id stays null, so this gives the list form.
     */
    public static RecyclerItemEvent instantiate(final EventListItem info, final Callback callback, final ISportsbookNavigationPage page) {
        return instantiate(info.getEvent(), info.getMarketFilter(), info.getPageEventIds(), info.isVideoSelected(), callback, page, info.getVideoUiElement());
    }

    public static RecyclerItemEvent instantiate(Event event, @Nullable MarketFilter marketFilter, Collection<String> pageEventIds, boolean videoSelected, Callback callback, ISportsbookNavigationPage page, EventWidgetsPresenter.UIElement uiElement) {
        return instantiate(event, marketFilter, pageEventIds, videoSelected, callback, page, null, uiElement);
    }

    /**
     * Pair games get a sport-specific subclass (Tennis, Volleyball, Baseball, or H2H for any other
     * sport); other events get the base class. The page type is set only when a page is given, and
     * the widget id, which may be null, is always set.
     */
    public static RecyclerItemEvent instantiate(Event event, @Nullable MarketFilter marketFilter, Collection<String> pageEventIds, boolean videoSelected, Callback callback, ISportsbookNavigationPage page, String inPlayWidgetId, EventWidgetsPresenter.UIElement uiElement) {
        RecyclerItemEvent result;

        if (event.isPairGame()) {
            switch (event.getSport()) {
                case Tennis:
                    result = new RecyclerItemEventTennis(event, marketFilter, pageEventIds, videoSelected, callback);
                    break;
                case Volleyball:
                    result = new RecyclerItemEventVolleyball(event, marketFilter, pageEventIds, videoSelected, callback);
                    break;
                case Baseball:
                    result = new RecyclerItemEventBaseball(event, marketFilter, pageEventIds, videoSelected, callback);
                    break;
                default:
                    result = new RecyclerItemEventH2H(event, marketFilter, pageEventIds, videoSelected, callback);
                    break;
            }
        } else {
            result = new RecyclerItemEvent(event, marketFilter, pageEventIds, videoSelected, callback);
        }
        if (page != null) {
            result.setNavigationPageType(page.getType());
        }
        result.setVideoUiElement(uiElement);
        result.setInPlayWidget(inPlayWidgetId);
        return result;
    }

    /**
     * Set only by instantiate; when set, card clicks are tracked with this page type.
     */
    private void setNavigationPageType(@NonNull final PageType pageType) {
        navigationPageType = pageType;
    }

    /**
     * A null couponId turns off the coupon tracking on card click.
     */
    public void setCouponTrackingData(String couponId, int couponTabPosition) {
        this.couponId = couponId;
        this.couponTabPosition = couponTabPosition;
    }

    private void setVideoUiElement(final EventWidgetsPresenter.UIElement uiElement) {
        mVideoUiElement = uiElement;
    }

    /**
     * Defaults to MEV when no element was given at creation.
     */
    private EventWidgetsPresenter.UIElement getVideoUiElement() {
        return mVideoUiElement == null ? EventWidgetsPresenter.UIElement.MEV : mVideoUiElement;
    }

    /**
     * Hook for subclasses: bind the in-play scoreboard and return true, or return false to have
     * onBindViewHolder hide the container.
     */
    protected boolean bindInPlayScoreboard(H holder) {
        return false;
    }

    /**
     * Does nothing, not even tracking, once the callback has been cleared; otherwise it opens the
     * event and sends each tracking event whose data is set.
     */
    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Callback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onEventClick(mEvent, mPageEventIds);
                if (navigationPageType != null) {
                    UITrackDispatcher.IMPL.onEventClick(mEvent, navigationPageType);
                }
                if (mInPlayWidgetId != null) {
                    UITrackDispatcher.IMPL.onInPlayWidgetClick(mInPlayWidgetId, mEvent, mPosition);
                }
                if (couponId != null) {
                    UITrackDispatcher.IMPL.onTabbedWidgetEventClicked(couponId, mEvent, couponTabPosition);
                }
            }
        }
    };

    /**
     * Writes into mHolder rather than into views passed to it, so it works only after
     * onBindViewHolder has stored a holder. Selection clicks go to the enclosing item's onClick.
     */
    class MarketsBinder extends MarketLayoutBinder<MevSelectionView> {
        @Override
        protected View.OnClickListener getSelectionClickListener() {
            return RecyclerItemEvent.this;
        }

        @Override
        protected void bindBetNow(Event event) {
            // The bet-now view replaces all selections; the selections container is widened to fit
            // it. Example: width 300 with padding 8 and 8 gives 316.
            hideSelections(mHolder);
            mHolder.lockView.setVisibility(View.GONE);
            mHolder.betNow.setVisibility(View.VISIBLE);
            int lockWidth = getLockBetNowWidth();
            mHolder.betNow.getLayoutParams().width = lockWidth;
            mHolder.selectionsContainer.getLayoutParams().width =
                    lockWidth + mHolder.selectionsContainer.getPaddingLeft() + mHolder.selectionsContainer.getPaddingRight();

            mHolder.betNow.setOnClickListener(RecyclerItemEvent.this);
        }

        @Override
        protected void bindLockedMarket() {
            hideSelections(mHolder);
            mHolder.betNow.setVisibility(View.GONE);
            mHolder.lockView.setVisibility(View.VISIBLE);
            int lockWidth = getLockBetNowWidth();
            mHolder.lockView.getLayoutParams().width = lockWidth;
            mHolder.selectionsContainer.getLayoutParams().width =
                    lockWidth + mHolder.selectionsContainer.getPaddingLeft() + mHolder.selectionsContainer.getPaddingRight();
            // A null listener on the lock view still leaves it clickable, so taps on it are not
            // passed to the card.
            mHolder.lockView.setOnClickListener(null);
            // to prevent click on whole event item by this layout!
        }

        private void hideSelections(H holder) {
            for (MevSelectionView selectionView : holder.selections) {
                selectionView.setVisibility(View.GONE);
            }
        }

        /**
         * Example: a filter with 3 selection names gives the three-selection width; a filter with
         * 2 names, or no filter, gives the default width.
         */
        private int getLockBetNowWidth() {
            return mMarketFilter != null && mMarketFilter.getSelectionNames().size() != 2 ?
                    m3SelectionsWidth : getDefaultLockBetNowWidth();
        }

        protected  int getDefaultLockBetNowWidth() {
            return m2SelectionsWidth;
        }
    }

    /**
     * Finished, finished-by-state or removed events get the locked layout, which is then collapsed
     * to zero width with the lock hidden, so no market area is shown. Other events get
     * WRAP_CONTENT restored, since a recycled holder may still have zero width, before the normal
     * binding.
     */
    class DatePickerMarketsBinder extends MarketsBinder {
        @Override
        public void bindMarkets(Event event, MarketFilter marketFilter, @Nullable Market topMarket, MevSelectionView[] selectionViews) {
            if (mEvent.isFinished() || mEvent.isFinishedByExtendedState() || mEvent.isRemoved()) {
                bindLockedMarket();
                mHolder.selectionsContainer.getLayoutParams().width = 0;
                mHolder.lockView.setVisibility(View.GONE);
            } else {
                mHolder.selectionsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                super.bindMarkets(event, marketFilter, topMarket, selectionViews);
            }
        }

        @Override
        protected int getDefaultLockBetNowWidth() {
            // Listed three-way sports default to the three-selection width; others fall back to
            // the two-selection width.
            return datePicker3WaySports.contains(mEvent.getSport()) ? m3SelectionsWidth : super.getDefaultLockBetNowWidth();
        }
    }

    /**
     * Looks up all card views once. The scoreboard comes either from the layout itself or from a
     * ViewStub inflated with scoreBoardLayoutId; it is then given a fixed id that the LEFT_OF rule
     * refers to.
     */
    public static class Holder extends TypedViewHolder implements IAnimatedRecyclerHolder {

        final TextView eventName;
        final View participantsContainer;
        final TextView participant1;
        final TextView participant2;
        final TextView redCardHome;
        final TextView redCardAway;
        final PeriodTimerView date;
        final View expandButtonClickArea;
        final View expandButton;
        final TextView expandIcon;
        final TextView betNow;
        final TextView lockView;
        final View selectionsContainer;
        /**
         * Fixed at three slots, filled from the three selection view ids below.
         */
        final MevSelectionView[] selections = new MevSelectionView[3];
        final View videoButton;
        final View videoButtonClickArea;
        View scoreboardContainer;
        final View btnMore;
        final StatisticsViewPager scoreboardPager;
        final View statsContainer;
        final View scoreboardDivider;
        final View cardDivider;
        final FontIconView mEventIcon;
        final ItemHolderInPlayAnimation animations;

        public Holder(View view, RecyclerItemType type, int scoreBoardLayoutId) {
            super(view, type);
            eventName = view.findViewById(R.id.recycler_event_name);
            participantsContainer = view.findViewById(R.id.recycler_event_participants);
            participant1 = view.findViewById(R.id.recycler_event_participant1);
            participant2 = view.findViewById(R.id.recycler_event_participant2);
            redCardHome = view.findViewById(R.id.mev_scoreboard_red_card1);
            redCardAway = view.findViewById(R.id.mev_scoreboard_red_card2);
            date = view.findViewById(R.id.recycler_event_date);
            expandButtonClickArea = view.findViewById(R.id.recycler_event_expand_click_area);
            expandButton = view.findViewById(R.id.recycler_event_expand);
            expandIcon = view.findViewById(R.id.recycler_event_expand_arrow);
            betNow = view.findViewById(R.id.recycler_event_bet_now);
            lockView = view.findViewById(R.id.recycler_event_lock);
            selectionsContainer = view.findViewById(R.id.recycler_event_selections);
            selections[0] = view.findViewById(R.id.recycler_event_selection1);
            selections[1] = view.findViewById(R.id.recycler_event_selection2);
            selections[2] = view.findViewById(R.id.recycler_event_selection3);
            videoButton = view.findViewById(R.id.recycler_event_video_button);
            videoButtonClickArea = view.findViewById(R.id.recycler_event_video_button_click_area);
            scoreboardContainer = view.findViewById(R.id.recycler_event_scoreboard_layout);
            // The stub is inflated only when the layout has no scoreboard already; setting the id
            // afterwards lets later lookups find the inflated view by the same id.
            if (scoreboardContainer == null) {
                ViewStub scoreboard = view.findViewById(R.id.recycler_event_scoreboard);
                scoreboard.setLayoutResource(scoreBoardLayoutId);
                scoreboardContainer = scoreboard.inflate();
                scoreboardContainer.setId(R.id.recycler_event_scoreboard_layout);
            }
            btnMore = view.findViewById(R.id.scoreboard_btn_more);
            scoreboardPager = view.findViewById(R.id.event_statistics_pager);
            scoreboardPager.showPageIndicators(view.findViewById(R.id.event_scoreboard_indicator_container));
            statsContainer = view.findViewById(R.id.events_stats_container);
            scoreboardDivider = view.findViewById(R.id.event_stats_divider_bottom);
            cardDivider = view.findViewById(R.id.recycler_event_divider);
            // Keeps the participants to the left of the scoreboard; the participants container
            // must have RelativeLayout params for this cast.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) participantsContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, scoreboardContainer.getId());
            participantsContainer.setLayoutParams(layoutParams);
            mEventIcon = view.findViewById(R.id.event_icon);
            // Stored as the in-play animation type, but the instance is the on-bind animation.
            animations = new ItemHolderOnBindAnimation(this);
        }

        @Override
        public AnimationHolder animations() {
            return animations;
        }

        @Override
        public View rootView() {
            return itemView;
        }

        /**
         * The scoreboard used by the animation interface is the date/period timer view.
         */
        @Override
        public PeriodTimerView scoreboard() {
            return date;
        }

        @Override
        public View expandButton() {
            return expandButton;
        }

        @Override
        public View animatedCard() {
            return itemView;
        }
    }

    /**
     * Implemented by the host list; items hold it only weakly, so it must be kept alive elsewhere
     * for clicks and state lookups to work.
     */
    public static interface Callback extends BetslipCallback {
        public boolean isVideoOpened(Event event);

        public boolean isEventExpanded(Event event);

        public void switchExpandedState(int position, Event event);

        public void onEventClick(Event event, Collection<String> brotherEvents);

        public void onMoreButtonClick(Event event, @NonNull FootballStatisticTabs scoreboardTab);

        public void onVideoIconClicked(boolean videoOpened, Event event, EventWidgetsPresenter.UIElement uiElement);

        public void onStatisticItemChanged(Event event, int position);

        public int getSelectedScoreboardItem(String eventId);

        void onRecyclerViewBlocked(boolean isBlocked);

        void onScoreboardItemTouchEvent(MotionEvent motionEvent);
    }

    /**
     * Receives selection taps with the item position, the wrapper's parent market and selection,
     * and the bet source, which may be null.
     */
    public static interface BetslipCallback {
        void onSelectionClicked(int position, @NonNull Event event, @NonNull Market market, @NonNull Selection selection, @Nullable BetSource betSource);
    }
}
