/*
 * Renders a two-level carousel of upcoming races inside one outer list row: a horizontal strip of
 * race tabs on top, a paging row of race summaries below, and a thin indicator view that slides
 * under the selected tab. update fills mEvents and picks the selected event id, and
 * onBindViewHolder rebuilds both inner lists from those events in the same order, so index i in
 * mEvents, the tab strip and the summary row all refer to the same race, with an optional trailing
 * all-races tab. Paging the summaries feeds SummaryScrollListener, whose callbacks move the
 * indicator, change the selection through setItemSelected and scroll the tab strip to reveal the
 * chosen tab; tapping a tab smooth-scrolls the summaries the other way. mCurrentHolder is the
 * bound holder shared by all these paths, and onDestroyView clears it so that posted runnables do
 * nothing.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.CustomHorizontalLinearLayoutManager;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.view.BaseRecyclerView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Abstract so a subclass chooses the summary item type S through onCreateAnimalRacingSummary; it
 * also acts as the listener of its own tab items for taps.
 */
public abstract class RecyclerItemAnimalRacingHomeNextRacing<S extends AnimalRacingHomeEventSummary,
        L extends RecyclerItemAnimalRacingHomeNextRacing.Listener>
        implements RecyclerItem<RecyclerItemAnimalRacingHomeNextRacing.Holder>, RecyclerHorseRacingHomeRacetrackItem.Listener {

    /**
     * Only read in onScrollFinished, where positions 0 and MAX_RACES_COUNT - 1 (9) are treated as
     * the ends of the strip and revealed with smoothScrollToPosition instead of a computed pixel
     * offset; the event list itself is not trimmed to this count here.
     */
    private static final int MAX_RACES_COUNT = 10;
    private final String mId;

    /**
     * Holder from the latest bind; null before the first bind and after onDestroyView, and every
     * deferred step re-checks it before use.
     */
    private Holder mCurrentHolder;

    /**
     * One instance is added to both inner lists and removed from both when the holder changes.
     */
    private final RecyclerView.OnItemTouchListener mTouchListener;

    private String mSelectedRacingEventId;
    /**
     * Stored as passed to update, not copied; updateEvent and removeEvent call set and remove on
     * it, so those need a list that supports in-place changes. The empty default makes a bind
     * before the first update produce no items.
     */
    private List<Event> mEvents = Collections.emptyList();
    /**
     * Summary selections keyed by event id, read only when summaries are created in
     * onBindViewHolder; an event with no entry gets null passed to setMarketSelections.
     */
    private Map<String, List<Selection>> mDisplaySelections = new ConcurrentHashMap<>();

    private L mListener;
    private SummaryScrollListener mSummaryScrollListener;
    private RecyclerItemHorseRacingSummary.SummaryListener mSummaryListener;
    /**
     * Keeps the indicator under the selected tab while the tab strip scrolls. If the selected tab
     * has no laid-out view, the indicator is moved to -10000 so it sits far off-screen rather than
     * under a wrong tab.
     */
    private RecyclerView.OnScrollListener mRacingItemsScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int eventPosition = findEventPosition(mSelectedRacingEventId);
            if (eventPosition < 0 || mCurrentHolder == null) {
                return;
            }
            View item = mCurrentHolder.racetrackRecycler.getLayoutManager().findViewByPosition(eventPosition);
            mCurrentHolder.indicator.setTranslationX(item == null ? -10000 : item.getLeft());
        }
    };

    /**
     * When true and there are events, onBindViewHolder appends one extra tab built with a null
     * event after the race tabs; it sits past the last event index, so index-based lookups on
     * events never reach it.
     */
    private boolean mAddAllRacesItem = true;

    public void setAddAllRacesItem(boolean addAllRacesItem) {
        this.mAddAllRacesItem = addAllRacesItem;
    }

    public void updateDisplaySelections(Map<String, List<Selection>> displaySelections) {
        mDisplaySelections = displaySelections;
    }

    /**
     * Does not touch the views; the new events show only on the next onBindViewHolder. An empty
     * list is stored but leaves the previous selection id unchanged.
     */
    public void update(List<Event> events, boolean forceReset) {
        mEvents = events;

        if (!mEvents.isEmpty()) {
            // With a kept selection and no forceReset, the id survives if it is still in the list,
            // otherwise the first event becomes selected. On a first fill or a forceReset, a
            // PRE_GAME event is tried first through doIfFoundOnce.
            if (mSelectedRacingEventId != null && !forceReset) {
                CollectionUtils.doIfNotFound(mEvents,
                        o -> o.getId().equals(mSelectedRacingEventId),
                        () -> {
                            // If selected race was removed - select first race
                            mSelectedRacingEventId = mEvents.get(0).getId();
                        });
            } else if (!CollectionUtils.doIfFoundOnce(mEvents, o -> o.getRacePeriodId().equals("PRE_GAME"),
                    event -> mSelectedRacingEventId = event.getId())) {
                // Reached when doIfFoundOnce over the PRE_GAME race period returns false; the
                // first event is then selected.
                mSelectedRacingEventId = mEvents.get(0).getId();
            }

        }
    }

    /**
     * Replaces the first event with the same id in place and refreshes just that row in each inner
     * list. Index i is valid in both recyclers because bind adds tabs and summaries in event order
     * and puts the all-races tab only at the end; the loop also stops at the summary count. Before
     * a holder is bound nothing happens, and the event list is not changed either.
     */
    public void updateEvent(Event updatedEvent) {
        if (mCurrentHolder == null) {
            return;
        }
        for (int i = 0; i < mEvents.size() && i < mCurrentHolder.summaryRecycler.getItemsCount(); i++) {
            Event event = mEvents.get(i);
            if (updatedEvent.getId().equals(event.getId())) {
                mEvents.set(i, updatedEvent);
                RecyclerItem racetrackItem = mCurrentHolder.racetrackRecycler.getItem(i);
                // The type checks skip the all-races tab and any summary type other than the horse
                // racing and greyhound ones, leaving those rows unchanged.
                if(racetrackItem.getType() == RecyclerItemType.HORSE_RACING_HOME_RACETRACK_ITEM) {
                    ((RecyclerHorseRacingHomeRacetrackItem)racetrackItem).updateItem(updatedEvent);
                    mCurrentHolder.racetrackRecycler.notifyItemChanged(i);
                }

                RecyclerItem summaryItem = mCurrentHolder.summaryRecycler.getItem(i);
                if (summaryItem.getType() == RecyclerItemType.HORSE_RACING_HOME_EVENT_SUMMARY
                        || summaryItem.getType() == RecyclerItemType.GREYHOUNDS_HOME_EVENT_SUMMARY) {
                    ((AnimalRacingHomeEventSummary) summaryItem).updateEvent(updatedEvent);
                    mCurrentHolder.summaryRecycler.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    public void setListener(L listener) {
        mListener = listener;
    }

    /**
     * Only re-binds the existing summary views without recreating summary items; before a holder
     * is bound it does nothing.
     */
    public void rebuildSelections() {
        if (mCurrentHolder != null) {
            mCurrentHolder.summaryRecycler.notifyDataSetChanged();
        }
    }

    /**
     * Every matching event is removed from mEvents and the same index from both inner lists,
     * keeping the three aligned while the all-races tab stays at the end. mSelectedRacingEventId
     * is left as is, so if it named the removed event, findEventPosition returns -1 for it until
     * another selection is made.
     */
    public void removeEvent(Event eventToRemove) {
        if (mCurrentHolder == null) {
            return;
        }
        for (int i = 0; i < mEvents.size() && i < mCurrentHolder.summaryRecycler.getItemsCount(); i++) {
            Event event = mEvents.get(i);
            if (eventToRemove.getId().equals(event.getId())) {
                mEvents.remove(i);
                removeItemAt(mCurrentHolder.racetrackRecycler, i);
                removeItemAt(mCurrentHolder.summaryRecycler, i);
                // removeItemAt already calls updateItems; the full notify re-binds every remaining
                // row after positions shift.
                mCurrentHolder.racetrackRecycler.notifyDataSetChanged();
                mCurrentHolder.summaryRecycler.notifyDataSetChanged();
            }
        }
    }

    /**
     * Package-private; the scroll callbacks built here read mCurrentHolder and mEvents at call
     * time, so they always act on whatever holder and events are current.
     */
    RecyclerItemAnimalRacingHomeNextRacing(String id, Context context,
                                           RecyclerView.OnItemTouchListener touchListener,
                                           L listener,
                                           RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        mId = id;
        mTouchListener = touchListener;
        mListener = listener;
        mSummaryListener = summaryListener;
        mSummaryScrollListener = new SummaryScrollListener();
        mSummaryScrollListener.setListener(new SummaryScrollListener.OnScrollChangedListener() {

            // Tab width in pixels, used as the step for the pixel-based scrolls of the tab strip.
            private int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_home_all_races_item_width);
            // Distance one summary page travels, the page width plus its side margin; delta
            // divided by this is the fraction of a page scrolled so far.
            private float viewWidth = PercentageWidthRecyclerAdapter.itemWidth(context)
                    + context.getResources().getDimensionPixelSize(R.dimen.horse_racing_home_all_races_margin_left_right);

            @Override
            public void onScrollStarted(int beforePos) {
                if (mCurrentHolder == null) {
                    return;
                }
            }

            @Override
            public void onScrolled(int beforePos, float delta) {
                if (mCurrentHolder == null) {
                    return;
                }
                // Moves the indicator proportionally between tabs as the summary row is dragged.
                // Example: a tab at left 200 and 150 wide, with delta 300 of a 600 viewWidth, puts
                // the indicator at 200 + 150 * 0.5 = 275; a negative delta moves it left of the
                // tab.
                View view = mCurrentHolder.racetrackRecycler.getLayoutManager().findViewByPosition(beforePos);
                if (view != null && viewWidth > 0) {
                    mCurrentHolder.indicator.setTranslationX(view.getLeft() + ((view.getWidth() * (delta / viewWidth))));
                }
            }

            @Override
            public void onScrollFinished(int afterPos, int beforePos) {
                if (mCurrentHolder == null) {
                    return;
                }
                // A settled position without a matching event leaves the selection and the strip
                // unchanged.
                if (afterPos >= mEvents.size()) {
                    return;
                }
                // Selects the race whose summary page is now first fully visible; setItemSelected
                // ignores a repeat of the current id.
                setItemSelected(mEvents.get(afterPos).getId());

                View precociouslyScrolledView = mCurrentHolder.racetrackRecycler.getLayoutManager().findViewByPosition(afterPos);
                if (precociouslyScrolledView != null) {
                    Rect global = new Rect();
                    precociouslyScrolledView.getGlobalVisibleRect(global);
                    // Width minus the visible part of the tab's global rect, that is the clipped
                    // pixels: a 150 px tab showing 100 px gives 50. When the rect's left is
                    // negative, its right edge is taken as the visible part instead of its width.
                    int preciouslyScrolledViewVisibleWidth = precociouslyScrolledView.getWidth() - (global.left >= 0 ? global.width(): global.right);
                    // A fully shown tab after an actual page change nudges the strip so each
                    // neighbour tab is fully shown too, with one check per side.
                    if (preciouslyScrolledViewVisibleWidth == 0) {
                        if (afterPos != beforePos) {
                            checkItemVisibilityAndScroll(afterPos, Path.Direction.CW);
                            checkItemVisibilityAndScroll(afterPos, Path.Direction.CCW);
                        }
                    } else if (afterPos == 0 || afterPos == MAX_RACES_COUNT - 1) {
                        mCurrentHolder.racetrackRecycler.getRecyclerView().smoothScrollToPosition(afterPos);
                    } else {
                        // Otherwise the strip moves by the clipped pixels plus one tab width so
                        // one more tab comes into view: a tab clipped by 50 px with 150 px tabs
                        // gives -200 when its rect starts at 0 and +200 otherwise. Posted to run
                        // later, so the runnable re-checks mCurrentHolder because onDestroyView
                        // may clear it first.
                        final int scrollWidth = global.left == 0 ?
                                - preciouslyScrolledViewVisibleWidth - itemWidth :
                                preciouslyScrolledViewVisibleWidth + itemWidth;
                        mCurrentHolder.racetrackRecycler.getRecyclerView().post(() -> {
                            if (mCurrentHolder != null) {
                                mCurrentHolder.racetrackRecycler.getRecyclerView().smoothScrollBy(scrollWidth, 0);
                            }
                        });
                    }
                    // Snaps the indicator under the tab at once; the strip scroll started above
                    // then fires mRacingItemsScrollListener, which keeps it aligned as the tab
                    // moves.
                    mCurrentHolder.indicator.setTranslationX(precociouslyScrolledView.getLeft());
                } else {
                    // Scrolled outside viewport. Push items to show precisely scrolled item.
                    int edgeItemPos;
                    // With no view for the tab, the scroll is counted in whole tabs from the fully
                    // visible edge. Forward: last fully visible 4 and target 7 give edge 3 and a
                    // scroll of 4 tabs right; backward: first fully visible 5 and target 2 give
                    // edge 6 and a scroll of 4 tabs left.
                    if (afterPos >= beforePos) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mCurrentHolder.racetrackRecycler.getRecyclerView().getLayoutManager();
                        edgeItemPos = layoutManager.findLastCompletelyVisibleItemPosition() - 1;
                    } else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mCurrentHolder.racetrackRecycler.getRecyclerView().getLayoutManager();
                        edgeItemPos = layoutManager.findFirstCompletelyVisibleItemPosition() + 1;
                    }

                    mCurrentHolder.racetrackRecycler.getRecyclerView().post(() -> {
                        if (mCurrentHolder == null) {
                            return;
                        }
                        int scrollWidth = (afterPos - edgeItemPos) * itemWidth;
                        mCurrentHolder.racetrackRecycler.getRecyclerView().smoothScrollBy(scrollWidth, 0);
                    });
                }
            }

            // Scrolls the strip so the tab after (CW) or before (CCW) afterPos is fully shown;
            // Path.Direction is used only as a two-way flag here.
            private void checkItemVisibilityAndScroll(int afterPos, Path.Direction dir) {
                View neighborView = mCurrentHolder.racetrackRecycler.getLayoutManager().findViewByPosition(dir == Path.Direction.CW? afterPos + 1 : afterPos - 1);
                if (neighborView != null) {
                    Rect global = new Rect();
                    // Clipped pixels of the neighbour; if getGlobalVisibleRect reports nothing
                    // visible, the whole width counts as clipped. Zero means it is already fully
                    // shown and no scroll is queued.
                    int neighborVisibleWidth = neighborView.getGlobalVisibleRect(global) ? neighborView.getWidth() - (global.left >= 0 ? global.width(): global.right) : neighborView.getWidth();
                    if (neighborVisibleWidth == 0) {
                        return;
                    }
                    final int scrollWidth = dir == Path.Direction.CW? neighborVisibleWidth : -neighborVisibleWidth;
                    mCurrentHolder.racetrackRecycler.getRecyclerView().post(() -> {
                        if (mCurrentHolder == null) {
                            return;
                        }
                        // The nested post runs the scroll only after another pass through the main
                        // thread's message queue, behind anything posted in the meantime.
                        mCurrentHolder.racetrackRecycler.getRecyclerView().post(() -> {
                            if (mCurrentHolder != null) {
                                mCurrentHolder.racetrackRecycler.getRecyclerView().smoothScrollBy(scrollWidth, 0);
                            }
                        });
                    });
                } else {
                    // A neighbour without a laid-out view is treated as fully hidden, so the strip
                    // moves one whole tab toward it.
                    final int scrollWidth = dir == Path.Direction.CW? itemWidth : -itemWidth;
                    mCurrentHolder.racetrackRecycler.getRecyclerView().post(() -> {
                        if (mCurrentHolder != null) {
                            mCurrentHolder.racetrackRecycler.getRecyclerView().smoothScrollBy(scrollWidth, 0);
                        }
                    });
                }
            }

        });
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Rebuilds both inner lists from mEvents on every bind, so changes from update reach the
     * screen here; the tab whose id equals mSelectedRacingEventId is built selected.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position, @NonNull RecyclerView recyclerView) {
        List<RecyclerItem> racetrackItems = new ArrayList<>();
        List<RecyclerItem> summaryItems = new ArrayList<>();

        for (int i = 0; i < mEvents.size(); i++) {
            Event event = mEvents.get(i);
            racetrackItems.add(new RecyclerHorseRacingHomeRacetrackItem(
                    event,
                    event.getId().equals(mSelectedRacingEventId),
                    this
            ));

            // The subclass builds each summary, and its selections come from mDisplaySelections by
            // event id.
            S summary = onCreateAnimalRacingSummary(event, mListener, mSummaryListener);
            summary.setMarketSelections(mDisplaySelections.get(event.getId()));
            summaryItems.add(summary);
        }

        if (!mEvents.isEmpty() && mAddAllRacesItem) {
            racetrackItems.add(new RecyclerHorseRacingHomeRacetrackItem(
                    null,
                    false,
                    this
            ));
        }

        holder.racetrackRecycler.updateItems(racetrackItems);
        holder.summaryRecycler.updateItems(summaryItems);

        // Must run before mCurrentHolder is set: it compares the old holder with the new one to
        // decide whether listeners need moving.
        subscribeListeners(holder);

        // scrollPosition is -1 with no selection or when the id is no longer in mEvents, and then
        // no scrolling is done.
        int scrollPosition = mSelectedRacingEventId == null ? -1 : findEventPosition(mSelectedRacingEventId);
        int selectVisualPosition = scrollPosition;
        // On the first bind only, the strip is scrolled one tab short so the tab before the
        // selected one stays visible on the left: selected index 3 scrolls the strip to 2 and the
        // summaries to 3.
        if (mCurrentHolder == null && scrollPosition > 0) {
            selectVisualPosition--;
        }
        if (scrollPosition >= 0) {
            int finalSelectVisualPosition = selectVisualPosition;
            int finalScrollPosition = scrollPosition;
            // A zero width means the row is not measured yet, and the centring offset in
            // scrollToRequiredItemOnBind depends on that width, so the call waits for a post.
            if (recyclerView.getWidth() > 0) {
                scrollToRequiredItemOnBind(holder, recyclerView, selectVisualPosition, scrollPosition);
            } else {
                recyclerView.post(() -> scrollToRequiredItemOnBind(holder, recyclerView, finalSelectVisualPosition, finalScrollPosition));
            }
        }
        // From here on a bind no longer counts as the first, and the scroll callbacks act on this
        // holder.
        mCurrentHolder = holder;

        // Move indicator to the selected race position
        int finalScrollPosition = scrollPosition;
        // Posted so findViewByPosition can find the selected tab after layout; if it is still not
        // laid out, the indicator keeps its previous translation.
        recyclerView.post(() -> {
            if (mCurrentHolder != null) {
                View item = mCurrentHolder.racetrackRecycler.getLayoutManager().findViewByPosition(finalScrollPosition);
                if (item != null) {
                    mCurrentHolder.indicator.setTranslationX(item.getLeft());
                }
            }
        });
    }

    /**
     * Scrolls the tab strip to the visual position and the summaries to the selected page with an
     * offset that centres the page. The offset is half of the row width a page does not cover,
     * minus half the item margin: if 200 px of a 1000 px row are uncovered and the margin is 16
     * px, the offset is 100 - 8 = 92.
     */
    private void scrollToRequiredItemOnBind(Holder holder, RecyclerView recyclerView, int selectVisualPosition, int scrollPosition) {
        Context context = holder.summaryRecycler.getRecyclerView().getContext();
        // view width visible by design
        float viewWidth = recyclerView.getWidth() * (1 - PercentageWidthRecyclerAdapter.LOBBY_ITEMS_WIDTH);
        holder.racetrackRecycler.getRecyclerView().scrollToPosition(selectVisualPosition);
        holder.summaryRecycler.scrollToPosition(scrollPosition, (int) viewWidth / 2 - context.getResources().getDimensionPixelSize(R.dimen.percentage_adapter_margin_item) / 2);
    }

    @Override
    public void onNextRacingItemClicked(View view, int position, String eventId) {
        // The "-1" id is routed to the all-races callback; any other id pages the summaries to the
        // tapped position.
        if ("-1".equals(eventId)) {
            mListener.onAllRacesItemClicked();
        } else {
            // Taps are ignored while the summary row holds scroll distance since its last idle
            // state. The forced dragging state makes SummaryScrollListener record the start page,
            // so the idle state at the end of the smooth scroll reports onScrollFinished with the
            // right previous position.
            if (mCurrentHolder != null && mSummaryScrollListener.delta == 0) {
                mSummaryScrollListener.onScrollStateChanged(mCurrentHolder.summaryRecycler.getRecyclerView(), RecyclerView.SCROLL_STATE_DRAGGING);
                // Smooth scroll allows use of the custom smooth scrolling
                mCurrentHolder.summaryRecycler.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Moves the selected flag between two tab items and tells the listener; ignored for the
     * current id or an id not in mEvents. The casts rely on tabs at event indices being
     * RecyclerHorseRacingHomeRacetrackItem as built by onBindViewHolder. The listener runs before
     * mSelectedRacingEventId changes, so getSelectedItem inside the callback still returns the
     * previous id, and since onDestroyView nulls mListener, setListener has to run again before
     * any later selection change.
     */
    public void setItemSelected(String eventId) {
        int eventPosition = findEventPosition(eventId);
        if (eventId.equals(mSelectedRacingEventId) || eventPosition < 0) {
            return;
        }
        if (mCurrentHolder != null) {
            int prevEvent = findEventPosition(mSelectedRacingEventId);
            if (prevEvent >= 0) {
                ((RecyclerHorseRacingHomeRacetrackItem) mCurrentHolder.racetrackRecycler.getItem(prevEvent)).setSelected(false);
                mCurrentHolder.racetrackRecycler.getAdapter().notifyItemChanged(prevEvent);
            }
            RecyclerItem selectedItem = mCurrentHolder.racetrackRecycler.getItem(eventPosition);
            ((RecyclerHorseRacingHomeRacetrackItem) selectedItem).setSelected(true);
            mCurrentHolder.racetrackRecycler.getAdapter().notifyItemChanged(eventPosition);
        }
        mListener.onNextRaceItemChanged(getId(), eventPosition, mEvents.get(eventPosition));
        mSelectedRacingEventId = eventId;
    }

    /**
     * Listeners move only when a different holder is bound, so rebinding the same holder adds
     * nothing twice. unsubscribeListeners nulls mListener, so it is saved and restored around the
     * call; the one touch listener goes on both inner lists.
     */
    private void subscribeListeners(Holder holder) {
        if (mCurrentHolder != holder) {
            L listener = mListener;
            unsubscribeListeners();
            mListener = listener;
            holder.racetrackRecycler.addOnItemTouchListener(mTouchListener);
            holder.racetrackRecycler.addOnScrollListener(mRacingItemsScrollListener);
            holder.summaryRecycler.addOnScrollListener(mSummaryScrollListener);
            holder.summaryRecycler.addOnItemTouchListener(mTouchListener);
        }
    }

    /**
     * Detaches from the previous holder only; mListener is cleared only when a holder was bound.
     */
    private void unsubscribeListeners() {
        if (mCurrentHolder != null) {
            mCurrentHolder.racetrackRecycler.removeOnItemTouchListener(mTouchListener);
            mCurrentHolder.racetrackRecycler.removeOnScrollListener(mRacingItemsScrollListener);
            mCurrentHolder.summaryRecycler.removeOnScrollListener(mSummaryScrollListener);
            mCurrentHolder.summaryRecycler.removeOnItemTouchListener(mTouchListener);
            mListener = null;
        }
    }

    /**
     * Null until an update with events has picked a race.
     */
    public String getSelectedItem() {
        return mSelectedRacingEventId;
    }

    /**
     * Linear scan by id; a null or unknown id gives -1.
     */
    private int findEventPosition(@Nullable String eventId) {
        int i = 0;
        for (Event event : mEvents) {
            if (event.getId().equals(eventId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Rebuilds the list without the given index and hands it to updateItems; an index outside the
     * list leaves every item in place.
     */
    private static void removeItemAt(RecyclerImpl recycler, int position) {
        List<RecyclerItem> items = new ArrayList<>();
        for (int j = 0; j < recycler.getItemsCount(); j++) {
            if (j != position) {
                items.add(recycler.getItem(j));
            }
        }
        recycler.updateItems(items);
    }

    /**
     * Clearing mCurrentHolder makes pending posted runnables and scroll callbacks return early,
     * and the next bind is then treated as a first bind.
     */
    public void onDestroyView() {
        unsubscribeListeners();
        mCurrentHolder = null;
    }

    /**
     * Called once per event on every bind; summaryListener may be null.
     */
    public abstract S onCreateAnimalRacingSummary(Event event,
                                                  L listener,
                                                  @Nullable RecyclerItemHorseRacingSummary.SummaryListener summaryListener);

    /**
     * Builds the row's views in code inside parent, layered with FrameLayout params: the tab strip
     * at the top, the indicator over its lower edge, and the summary row below the strip with an 8
     * dp gap.
     */
    static class Holder extends TypedViewHolder {

        private final RecyclerImpl summaryRecycler;
        private final RecyclerImpl racetrackRecycler;
        private final View indicator;

        public Holder(ViewGroup parent, RecyclerItemType holderItemType, RecyclerItemType summaryItemType) {
            super(parent, holderItemType);
            Context context = parent.getContext();
            Resources resources = parent.getResources();

            int racetrackHeight = resources.getDimensionPixelSize(R.dimen.horse_racing_home_all_races_item_height);
            // race track recycler at top
            RecyclerView racetrackRecycler = new BaseRecyclerView(context);
            racetrackRecycler.setId(R.id.horse_racing_home_recycler);
            racetrackRecycler.setNestedScrollingEnabled(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, racetrackHeight);
            racetrackRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
            racetrackRecycler.setBackgroundColor(ContextCompat.getColor(context, R.color.horse_racing_time_carousel_background));
            this.racetrackRecycler = new RecyclerImpl(
                    racetrackRecycler,
                    new RecyclerAdapter(racetrackRecycler, true),
                    new CustomHorizontalLinearLayoutManager(context));
            this.racetrackRecycler.setOrientation(LinearLayoutManager.HORIZONTAL);
            parent.addView(this.racetrackRecycler.getRecyclerView(), layoutParams);

            // indicator under the selected race
            indicator = new View(parent.getContext());
            // Shrinks the indicator to 80% of the tab width around its centre, which is View's
            // default pivot.
            indicator.setScaleX(INDICATOR_SCALEX_FACTOR);
            int indicatorWidth = resources.getDimensionPixelSize(R.dimen.horse_racing_home_all_races_item_width);
            FrameLayout.LayoutParams lpIndicator = new FrameLayout.LayoutParams(
                    indicatorWidth,
                    resources.getDimensionPixelSize(R.dimen.horse_racing_home_all_races_item_indicator_height)
            );
            // Puts the indicator one indicator height above the strip bottom: a 48 px strip and a
            // 4 px indicator give a top margin of 40, so it spans 40 to 44.
            lpIndicator.topMargin = racetrackHeight - (lpIndicator.height * 2);
            indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.horse_racing_home_item_indicator_background));
            parent.addView(indicator, lpIndicator);

            // Race details at the bottom
            RecyclerView summaryRecycler = new BaseRecyclerView(context);
            summaryRecycler.setId(R.id.horse_racing_summary_recycler);
            summaryRecycler.setNestedScrollingEnabled(false);
            summaryRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            int margin = UiTools.getPixelForDp(context, 8.0F);
            FrameLayout.LayoutParams layoutParamsList = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsList.bottomMargin = margin;
            layoutParamsList.topMargin = racetrackHeight + margin;
            // PagerSnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so
            // any existing one is cleared first.
            summaryRecycler.setOnFlingListener(null);
            PagerSnapHelper summarySnapHelper = new PagerSnapHelper();
            summarySnapHelper.attachToRecyclerView(summaryRecycler);
            // Overrides smoothScrollToPosition so taps on a tab page the summaries with the offset
            // SmoothScroller computes rather than the default target.
            this.summaryRecycler = new RecyclerImpl(summaryRecycler, new PercentageWidthRecyclerAdapter(summaryRecycler, false), new CustomHorizontalLinearLayoutManager(context) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext());
                    smoothScroller.setTargetPosition(position);
                    startSmoothScroll(smoothScroller);
                }
            });
            // With no item animator, notifyItemChanged from updateEvent redraws a summary without
            // a change animation.
            summaryRecycler.setItemAnimator(null);
            this.summaryRecycler.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.summaryRecycler.setItemViewCacheSize(0);
            this.summaryRecycler.preCacheViewHolders(summaryItemType, 4);
            parent.addView(summaryRecycler, layoutParamsList);
        }

    }

    /**
     * LinearSmoothScroller whose horizontal target is shifted by precizeScroll, half of the screen
     * width a page does not cover.
     */
    private static class SmoothScroller extends LinearSmoothScroller {

        private final int precizeScroll;

        SmoothScroller(Context context) {
            super(context);
            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Uses the display width, not the list width: a 1080 px screen with 216 px not covered
            // by a page gives 108.
            precizeScroll = (int) (screenWidth * (1 - PercentageWidthRecyclerAdapter.LOBBY_ITEMS_WIDTH) / 2);
        }

        @Override
        public int calculateDxToMakeVisible(View view, int snapPreference) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                return 0;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    view.getLayoutParams();
            final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
            final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
            final int start = layoutManager.getPaddingLeft();
            final int end = layoutManager.getWidth() - layoutManager.getPaddingRight();

            switch (snapPreference) {
                case SNAP_TO_START:
                    return start - left - precizeScroll;
                case SNAP_TO_END:
                    return end - right + precizeScroll;
                case SNAP_TO_ANY:
                    final int dtStart = start - left - precizeScroll;
                    if (dtStart > 0) {
                        return dtStart;
                    }
                    final int dtEnd = end - right + precizeScroll;
                    if (dtEnd < 0) {
                        return dtEnd;
                    }
                    return 0;
                default:
                    throw new IllegalArgumentException("snap preference should be one of the"
                            + " constants defined in SmoothScroller, starting with SNAP_");
            }
        }

        @Override
        public int calculateDyToMakeVisible(View view, int snapPreference) {
            // Only horizontal movement is computed, so the vertical offset is always 0.
            return 0;
        }
    }
    /**
     * Tracks one drag-to-idle cycle of the summary row: records the first fully visible page when
     * a drag starts from idle, adds up dx while scrolling, and on idle reports the new and old
     * pages, then resets delta.
     */
    private static class SummaryScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Last state seen, so only a drag that begins from idle records a start page; a settling
         * state between drag and idle changes nothing else.
         */
        private int currentState;
        private int lastVisibleItemPosition;
        private int positionBeforeScroll;
        /**
         * Sum of dx since the last idle with a fully visible page; onNextRacingItemClicked reads
         * it to tell a resting row.
         */
        private float delta;
        interface OnScrollChangedListener {
            void onScrollFinished(int afterPos, int beforePos);
            void onScrolled(int beforePos, float delta);
            void onScrollStarted(int beforePos);

            /**
             * No-op default so listener is never null before setListener is called.
             */
            class Simple implements OnScrollChangedListener {
                @Override
                public void onScrollFinished(int afterPos, int beforePos) {}

                @Override
                public void onScrolled(int beforePos, float delta) {}

                @Override
                public void onScrollStarted(int beforePos) {}
            }
        }

        private OnScrollChangedListener listener;

        SummaryScrollListener() {
            listener = new OnScrollChangedListener.Simple();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // With no fully visible page, nothing is reported and delta keeps its sum.
                if (lastVisibleItemPosition > -1) {
                    delta = 0;
                    listener.onScrollFinished(lastVisibleItemPosition, positionBeforeScroll);
                    positionBeforeScroll = lastVisibleItemPosition;
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                if (currentState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    positionBeforeScroll = layoutManager.findFirstCompletelyVisibleItemPosition();
                    listener.onScrollStarted(positionBeforeScroll);
                }
            }
            currentState = newState;

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            delta += dx;
            listener.onScrolled(positionBeforeScroll, delta);
        }

        public void setListener(OnScrollChangedListener listener) {
            this.listener = listener;
        }
    }

    /**
     * onNextRaceItemChanged receives this item's id, the event's index and the event;
     * onAllRacesItemClicked fires for the "-1" tab.
     */
    public interface Listener {

        void onNextRaceItemChanged(String id, int itemNumber, Event event);

        void onAllRacesItemClicked();
    }


    /**
     * Read by Holder when sizing the indicator.
     */
    private static final float INDICATOR_SCALEX_FACTOR = 0.8f;
}
