/*
 * Builds and keeps up to date the single vertical list of an animal racing event page: a header
 * block (summary, optional racing post, badge, market selector, each-way/sort item), followed by a
 * block of selection rows. update() rebuilds the header block from scratch. Each update*Selections
 * method keeps every item whose type is not in sSelectionIds, then appends freshly built rows, so
 * the header block stays put while the rows are replaced. Header items are long-lived fields that
 * are changed in place and refreshed by a position found through a type scan. Taps on rows come
 * back through the listener interfaces and are forwarded to the presenter; subclasses supply
 * participant and forecast rows.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImplLinearLayoutManager;
import velnedex.corp.sportsbook.client.ui.recycler.items.HorseRacingForecastHeaderRowItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemAnimalRacingSevHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemBadge;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemEmptyViewItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingEwCondition;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingMarketSelector;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingParticipant;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingPost;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSEVSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSevForecastTricast;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSevNonRunners;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseUnnamedFavourite;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemProgressView;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedButton;
import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.AbstractAnimalRacingSingleEventPagePresenter;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.IAnimalRacingSingleEventPageView;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwItemData;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingSEVSummaryData;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;
import velnedex.corp.sportsbook.core.single_event.data.RacingPostItemData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Generic over the presenter type so that subclasses can call their own presenter methods through
 * mPresenter. It implements the row listener interfaces so that every row it creates reports taps
 * back to this page, passed as "this".
 */
abstract class AbstractAnimalRacingSingleEventPage
        <P extends AbstractAnimalRacingSingleEventPagePresenter>
        extends SingleEventBasePage<P> implements IAnimalRacingSingleEventPageView, RecyclerItemHorseRacingMarketSelector.Listener,
        RecyclerItemHorseRacingSelection.Listener, RecyclerItemHorseRacingPost.Listener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener,
        RecyclerItemHorseRacingSummary.SummaryListener {

    /**
     * Draws a 1dp separator under list children. A child is skipped when its view tag under
     * R.id.additional_tag is one of the five header-like types checked below. A child with no tag
     * has a null type, is not in that list, and so gets a divider.
     */
    static class DividerItemDecorator extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        DividerItemDecorator(Drawable divider) {
            mDivider = divider;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Only the children currently attached to the RecyclerView are visited. Drawing
            // happens in onDrawOver, so the line is painted on top of the item views rather than
            // under them.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                // The tag is cast directly, so a tag that is not a RecyclerItemType under this id
                // throws ClassCastException while drawing.
                RecyclerItemType itemType = (RecyclerItemType) child.getTag(R.id.additional_tag);
                if (itemType != RecyclerItemType.HORSE_RACING_POST_ITEM && itemType != RecyclerItemType.HORSE_RACING_SUMMARY_ITEM
                        && itemType != RecyclerItemType.HORSE_RACING_BADGE_ITEM
                        && itemType != RecyclerItemType.HORSE_MARKET_SELECTOR && itemType != RecyclerItemType.PROGRESS_VIEW) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The line starts just below the child's bottom margin and is 1dp tall in
                    // pixels. For example, with bottom 300 and margin 0, it covers 300 up to 300
                    // plus the pixel value of 1dp.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + UiTools.getPixelForDp(parent.getContext(), 1);

                    // The line spans the full RecyclerView width from x = 0 and ignores the
                    // horizontal padding.
                    mDivider.setBounds(0, top, parent.getWidth(), bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    /**
     * Types that belong to the replaceable selection block. Every update*Selections method removes
     * these types before appending new rows. A new row type that is not listed here would survive
     * each update, and its rows would pile up. LEAGUE_HEADER is listed because match betting adds
     * a market header row per market.
     */
    final static Set<RecyclerItemType> sSelectionIds = EnumSet.of(
            RecyclerItemType.HORSE_RACING_SEV_LIST_FOOTER_ITEM,
            RecyclerItemType.HORSE_RACING_EMPTY_ITEM,
            RecyclerItemType.HORSE_RACING_FORECAST_ROW_ITEM,
            RecyclerItemType.GREYHOUNDS_FORECAST_ROW_ITEM,
            RecyclerItemType.HORSE_RACING_FORECAST_HEADER_ROW_ITEM,
            RecyclerItemType.ANIMAL_RACING_SEV_LIST_HEADER_ITEM,
            RecyclerItemType.HORSE_RACING_SEV_LIST_FORECAST_TRICAST_ITEM,
            RecyclerItemType.HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM,
            RecyclerItemType.GREYHOUNDS_SELECTION_ITEM,
            RecyclerItemType.GREYHOUNDS_PARTICIPANT_ITEM,
            RecyclerItemType.HORSE_RACING_SELECTION_PARTICIPANT_ITEM,
            RecyclerItemType.HORSE_RACING_SEV_LIST_NON_RUNNERS_ITEM,
            RecyclerItemType.HORSE_RACING_UNNAMED_FAVORITE_ITEM,
            RecyclerItemType.GREYHOUNDS_UNNAMED_FAVORITE_ITEM,
            RecyclerItemType.GREYHOUNDS_SELECTION_VACANT_ITEM,
            RecyclerItemType.VIRTUAL_HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM,
            RecyclerItemType.VIRTUAL_HORSE_RACING_SELECTION_PARTICIPANT_ITEM,
            RecyclerItemType.LEAGUE_HEADER
    );

    /**
     * Target indexes of the header items when every earlier header is present, with the summary at
     * index 0. The order matches the one update() builds: summary, racing post, badge, market
     * selector, each-way item. countItemPositionByType subtracts one for each missing predecessor.
     */
    private final static int ITEM_POSITION_RACING_POST = 1;
    private final static int ITEM_POSITION_BEST_ODDS_GUARANTEED = 2;
    private final static int ITEM_POSITION_MARKET_SELECTOR = 3;
    private final static int ITEM_POSITION_MARKET_SORTING_ITEM = 4;

    /**
     * These items are created once and reused across rebuilds. Setters on them change what is
     * shown without creating new items, as long as the item is in the list.
     */
    private final RecyclerItemEmptyViewItem recyclerHorseRacingEmptyViewItem;
    private final RecyclerItemHorseRacingSEVSummary recyclerItemHorseRacingSEVSummary;
    private final RecyclerItemBadge recyclerItemBadge;
    private final RecyclerItemHorseRacingMarketSelector recyclerItemMarketSelector;
    private final RecyclerItemProgressView recyclerItemProgressView;
    /**
     * Starts with null data. The same instance is added by addHorseEwCondition and by
     * showMarketSortingItem, so data set through updateMarketSortingItem is what the inserted item
     * displays.
     */
    private final RecyclerItemHorseRacingEwCondition horseRacingEwCondition;
    RecyclerImpl mMarketResultsRecycler;

    private View mContentView;

    private View mProgress;
    private AnimatedButton mAddToBetslipButton;
    private View mAddToBetslipContainer;
    private View mRaceWinnerResultView;
    private TextView mRaceWinnerText;

    public AbstractAnimalRacingSingleEventPage(IView activity, View content) {
        super(activity, content);
        mContentView = content;

        RecyclerView recyclerView = content.findViewById(R.id.horse_racing_market_results);
        mMarketResultsRecycler =
                new RecyclerImpl(recyclerView, new RecyclerAdapter(recyclerView, true),
                        new RecyclerImplLinearLayoutManager(content.getContext()));
        // With no item animator, updateItems and notifyItemChanged redraw rows without change or
        // move animations.
        mMarketResultsRecycler.getRecyclerView().setItemAnimator(null);
        // Must run after mMarketResultsRecycler is assigned, because it adds the decoration to
        // that recycler's view.
        initRecyclerItemDecorator();

        mProgress = content.findViewById(R.id.fragment_progress);
        // The progress view stays visible until update() hides it on the first full rebuild.
        mProgress.setVisibility(View.VISIBLE);
        mMarketResultsRecycler.setEmptyView(mEmptyView);

        mAddToBetslipButton = content.findViewById(R.id.forecast_add_to_betslip_btn);
        mAddToBetslipContainer = content.findViewById(R.id.forecast_add_to_betslip_layout);
        mRaceWinnerResultView = content.findViewById(R.id.race_winner_result);
        mRaceWinnerText = content.findViewById(R.id.race_winner_name);
        // The sort-order callback forwards the chosen value to the presenter together with this
        // page.
        horseRacingEwCondition = new RecyclerItemHorseRacingEwCondition(null, o -> mPresenter.onMarketSortOrderChanged(this, o));
        Context context = content.getContext();
        recyclerItemHorseRacingSEVSummary = new RecyclerItemHorseRacingSEVSummary(this);
        recyclerHorseRacingEmptyViewItem = new RecyclerItemEmptyViewItem(context.getString(R.string.horse_racing_race_not_available), "");
        recyclerItemBadge = new RecyclerItemBadge();
        recyclerItemMarketSelector = new RecyclerItemHorseRacingMarketSelector(this);
        // The progress item is named by the runtime class, which is the concrete subclass. It gets
        // a 40dp top margin so it sits below the header items.
        recyclerItemProgressView = new RecyclerItemProgressView(getClass().getName());
        recyclerItemProgressView.setMarginTop(UiTools.getPixelForDp(mContentView.getContext(), 40));
    }

    private void initRecyclerItemDecorator() {
        DividerItemDecorator divider = new DividerItemDecorator(ContextCompat.getDrawable(mContentView.getContext(), R.drawable.recycler_separator));
        mMarketResultsRecycler.getRecyclerView().addItemDecoration(divider);
    }

    @Override
    public void updateRacingPost(@Nonnull RacingPostItemData data) {
        // Inserts the racing post item if none is listed; otherwise it gives the existing item the
        // new data and refreshes only that row.
        int position = findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_POST_ITEM);
        if (position == -1) {
            // For this type the insertion index is ITEM_POSITION_RACING_POST (1), right after the
            // summary at 0.
            position = countItemPositionByType(RecyclerItemType.HORSE_RACING_POST_ITEM);
            mMarketResultsRecycler.addItem(position, new RecyclerItemHorseRacingPost(data, this));
        } else {
            RecyclerItemHorseRacingPost recyclerItemHorseRacingPost = (RecyclerItemHorseRacingPost) mMarketResultsRecycler.getItem(position);
            recyclerItemHorseRacingPost.setData(data);
            mMarketResultsRecycler.notifyItemChanged(position);
        }
    }

    @Override
    public void updateMarketSortingItem(HorseRacingEwItemData data) {
        int position = findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_EW_CONDITION_ITEM);
        // The data goes on the shared instance even when the item is not listed, so a later
        // showMarketSortingItem(true) displays it.
        horseRacingEwCondition.setData(data);
        mMarketResultsRecycler.notifyItemChanged(position);
    }

    @Override
    public void showMarketSortingItem(boolean show) {
        int position = findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_EW_CONDITION_ITEM);
        // Hiding removes the item at the scanned position. Showing inserts only when no such item
        // is found, so repeated show calls never add a second copy.
        if (!show) {
            mMarketResultsRecycler.removeItem(position);
        } else if (position == -1) {
            // Example: racing post and badge listed, market selector absent gives 4 − 1 = 3, which
            // puts the item right after the badge at index 2.
            position = countItemPositionByType(RecyclerItemType.HORSE_RACING_EW_CONDITION_ITEM);
            mMarketResultsRecycler.addItem(position, horseRacingEwCondition);
        }
    }

    @Override
    public void showBadge(boolean bestOddsGuaranteed, boolean extraPlaces) {
        // Both flags are set on the reused badge item, then only its row is refreshed. update()
        // resets both flags to false on each full rebuild.
        recyclerItemBadge.showBestOddsGuaranteed(bestOddsGuaranteed);
        recyclerItemBadge.showExtraPlaces(extraPlaces);
        int position = findItemCurrentPositionByType(recyclerItemBadge.getType());
        mMarketResultsRecycler.notifyItemChanged(position);
    }

    @Override
    public void updateParticipantSelections(Event horseRacing, List<Participant> participants, Collection<String> chosenMarketIds) {
        // Result rows (the race header and the forecast/tricast result) appear only while the race
        // period is QUICK_RESULT or GAME_OVER.
        boolean visibleResults = "QUICK_RESULT".equals(horseRacing.getRacePeriodId()) || "GAME_OVER".equals(horseRacing.getRacePeriodId());

        // Starts from the current list minus every selection-block type, so the header block keeps
        // its order and the new rows go after it.
        List<RecyclerItem> recyclerItems = CollectionUtils.filterItems(mMarketResultsRecycler.getItems(), new ArrayList<>(), member -> !sSelectionIds.contains(member.getType()));

        // With no participants, a WINNER_RESULT race falls through and shows the header block
        // alone. Any other period clears the whole list through showEmptyView and returns without
        // applying the filtered list.
        if (participants != null && !participants.isEmpty()) {
            if (visibleResults) {
                recyclerItems.add(new RecyclerItemAnimalRacingSevHeader(horseRacing));
            }
            for (Participant p : participants) {
                // In GAME_OVER every participant row is marked selected. Otherwise a row is
                // selected only when the participant id is in chosenMarketIds.
                final boolean selected = "GAME_OVER".equals(horseRacing.getRacePeriodId()) || chosenMarketIds.contains(p.getId());
                final RecyclerItemHorseRacingSelection item = getParticipantRecyclerItem(horseRacing.getSport(), horseRacing, p, selected, this, this);
                // The subclass factory may return null, and that participant then gets no row.
                if (item != null) {
                    recyclerItems.add(item);
                }
            }

            // getNonRunners() is dereferenced directly, so it must return a non-null list. The
            // non-runners row goes after all participant rows.
            if (!horseRacing.getNonRunners().isEmpty()) {
                recyclerItems.add(new RecyclerItemHorseRacingSevNonRunners(horseRacing.getNonRunners()));
            }

            final Event.HorseData horseData = horseRacing.getHorseData();

            // The forecast/tricast result row needs visible results, horse data, and at least one
            // of the two results flagged available.
            if (visibleResults && horseData != null && (horseData.isForecastResultAvailable() || horseData.isTricastResultAvailable())) {
                recyclerItems.add(new RecyclerItemHorseRacingSevForecastTricast(horseRacing.getHorseData()));
            }
        } else if (!"WINNER_RESULT".equals(horseRacing.getRacePeriodId())) {
            showEmptyView();
            return;
        }

        // Replaces the list contents with the header block plus the new rows, then asks for a
        // fresh layout and redraw.
        mMarketResultsRecycler.updateItems(recyclerItems);
        mMarketResultsRecycler.getRecyclerView().invalidate();
        mMarketResultsRecycler.getRecyclerView().requestLayout();
    }

    @Override
    public void updateWinSelections(Event horseRacing, IMarketGroupData markets,
                                    List<Selection> selections, Collection<String> chosenSelectionIds) {
        // Only the first market of the group is used, and every selection row is built against it.
        Iterator<Market> iterator = markets.iterator();

        List<RecyclerItem> recyclerItems = CollectionUtils.filterItems(mMarketResultsRecycler.getItems(), new ArrayList<>(), member -> !sSelectionIds.contains(member.getType()));

        // An empty group clears everything through showEmptyView unless the period is
        // WINNER_RESULT. A non-empty group with null or no selections applies the header block
        // alone, which removes the old rows.
        if (iterator.hasNext()) {
            if (selections != null && !selections.isEmpty()) {
                Market market = iterator.next();

                for (Selection s : selections) {
                    RecyclerItem item = null;
                    // The unnamed favourite check comes first, so such a selection gets a
                    // favourite row even if it is marked non-runner. Other non-runners get no
                    // selection row and are covered by the non-runners row below.
                    if (s.isUnnamedFavourites(horseRacing)) {
                        item = getUnnamedFavouriteItem(horseRacing, market, s);
                    } else if (!s.isNonRunner()) {
                        // The selected state is forced on in GAME_OVER; otherwise it depends on
                        // whether the selection id is among chosenSelectionIds.
                        item = getSelectionRecyclerItem(horseRacing, market, s,
                                horseRacing.getParticipant(s.getParticipantId()),
                                "GAME_OVER".equals(horseRacing.getRacePeriodId())
                                        || chosenSelectionIds.contains(s.getId()));
                    }
                    // A null from an overridden factory drops that selection.
                    if (item != null) {
                        recyclerItems.add(item);
                    }
                }

                // The non-runners row is added only for the RACING_MAIN group, and only when the
                // event lists non-runners.
                if (markets.getType() == MarketGroup.Type.RACING_MAIN && !horseRacing.getNonRunners().isEmpty()) {
                    RecyclerItem nonRunnerRecyclerItem = getNonRunnerRecyclerItem(horseRacing.getNonRunners());
                    if (nonRunnerRecyclerItem != null) {
                        recyclerItems.add(nonRunnerRecyclerItem);
                    }
                }
            }
        } else if (!"WINNER_RESULT".equals(horseRacing.getRacePeriodId())) {
            showEmptyView();
            return;
        }

        mMarketResultsRecycler.updateItems(recyclerItems);
        mMarketResultsRecycler.getRecyclerView().requestLayout();
        mMarketResultsRecycler.getRecyclerView().invalidate();
    }

    /**
     * A non-runner recycler item with nested NonRunner information.
     *
     * @param nonRunners participants who are non-runners
     * @return a recycler item to be added to the page.
     */
    protected RecyclerItem getNonRunnerRecyclerItem(List<Participant> nonRunners) {
        // Overridable. updateWinSelections skips a null return, so an override can omit the
        // non-runners row.
        return new RecyclerItemHorseRacingSevNonRunners(nonRunners);
    }

    /**
     * Creates the recycler item for an unnamed favourite selection.
     *
     * @return A {@link RecyclerItem}
     */
    protected RecyclerItem getUnnamedFavouriteItem(Event event, Market market, Selection selection) {
        // Overridable. A null return from an override means the selection gets no row in
        // updateWinSelections.
        return new RecyclerItemHorseUnnamedFavourite(event, market, selection, this);
    }

    /**
     * Generate the selection recycler item to be added to the page.
     *
     * @param horseRacing  selection's parent {@link Event}
     * @param market       parent {@link Market}
     * @param s            {@link Selection} the selection
     * @param participant  {@link Participant} the participant details
     * @param selected     true if this selection has been selected
     * @return a recycler item to be added to the page.
     */
    protected RecyclerItem getSelectionRecyclerItem(Event horseRacing, Market market, Selection s,
                                                    Participant participant, boolean selected) {
        // Overridable. A null return is skipped by updateWinSelections.
        return new RecyclerItemHorseRacingSelectionWithDescription(horseRacing, market, s,
                participant, selected, this, this);
    }

    @Override
    public void updateMatchBettingSelections(Event eventObject, IMarketGroupData markets,
                                             Collection<String> chosenSelectionIds) {
        // Each market with at least one selection adds a header row keyed by market id, then its
        // rows. Markets with no selections add nothing. An empty group is not handled specially
        // and yields the header block alone.
        List<RecyclerItem> recyclerItems = CollectionUtils.filterItems(mMarketResultsRecycler.getItems(), new ArrayList<>(), member -> !sSelectionIds.contains(member.getType()));

        for (Market market : markets) {
            Selection[] selections = market.getSelections();
            if (selections.length > 0) {
                recyclerItems.add(new RecyclerItemLeagueHeader(market.getId(), market.getName(), null));

                for (Selection s : selections) {
                    if (!s.isUnnamedFavourites(eventObject)) {
                        // Unnamed favourites are left out here. The selected state comes only from
                        // chosenSelectionIds, with no GAME_OVER override, while details start
                        // expanded in GAME_OVER.
                        RecyclerItem item = getSelectionWithDescriptionItem(eventObject, chosenSelectionIds, market, s,
                                eventObject.getParticipant(s.getParticipantId()), this, this);
                        ((RecyclerItemHorseRacingSelectionWithDescription) item).setDetailsExpanded(
                                "GAME_OVER".equals(eventObject.getRacePeriodId()));
                        recyclerItems.add(item);
                    }
                }
            }
        }

        mMarketResultsRecycler.updateItems(recyclerItems);
    }

    /**
     * Creates a new detailed selection recycler item, which displays
     * detailed information about selection.
     *
     * @param horseRacing          parent {@link Event}
     * @param chosenSelectionIds   a list of chosen selection ids
     * @param market               parent {@link Market}
     * @param s                    {@link Selection}
     * @param participant          the {@link Participant} information
     * @param selectionActionsProvider the {@link RecyclerItemHorseRacingSelection.Listener} listening for selection taps
     * @param recyclerItemEWConditionTapListeenr the {@link RecyclerItemHorseRacingSelectionWithDescription.DetailsListener} listening for details taps.
     * @return a recycler item that represents horse racing item with details.
     */

    protected RecyclerItemHorseRacingSelectionWithDescription getSelectionWithDescriptionItem(Event horseRacing, Collection<String> chosenSelectionIds, Market market, Selection s, Participant participant, RecyclerItemHorseRacingSelection.Listener selectionActionsProvider, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener recyclerItemEWConditionTapListeenr) {
        // The row is marked selected when the selection id is in chosenSelectionIds. Both
        // listeners are passed through as given.
        return new RecyclerItemHorseRacingSelectionWithDescription(horseRacing, market, s,
                participant, chosenSelectionIds.contains(s.getId()), selectionActionsProvider, recyclerItemEWConditionTapListeenr);
    }

    @Override
    public void updateExpandedSelection(String marketId, boolean expanded) {
        // Scans the list in order and changes only the first row of the two checked types whose
        // getId() equals the given id, then stops. Rows of other types, such as greyhound or
        // virtual rows, are not matched.
        for (int i = 0; i < mMarketResultsRecycler.getItems().size(); i++) {
            RecyclerItem item = mMarketResultsRecycler.getItems().get(i);
            if (item.getType() == RecyclerItemType.HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM) {
                RecyclerItemHorseRacingSelectionWithDescription horseRacingSelectionWithDescription = (RecyclerItemHorseRacingSelectionWithDescription) item;
                if (marketId.equals(horseRacingSelectionWithDescription.getId())) {
                    horseRacingSelectionWithDescription.setDetailsExpanded(expanded);
                    mMarketResultsRecycler.onItemChanged(i);
                    break;
                }
            } else if (item.getType() == RecyclerItemType.HORSE_RACING_SELECTION_PARTICIPANT_ITEM) {
                RecyclerItemHorseRacingParticipant horseRacingSelection = (RecyclerItemHorseRacingParticipant) item;
                if (marketId.equals(horseRacingSelection.getId())) {
                    horseRacingSelection.setDetailsExpanded(expanded);
                    mMarketResultsRecycler.onItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void updateForecastSelections(Collection<ForecastSelectionData> forecastSelectionDataView,
                                         boolean selectionDataViewScrollable, HorseRacingForecastSelectionListener listener) {
        // Applies the same selection-block filter as the other update methods, written as a loop.
        List<RecyclerItem> recyclerItems = new ArrayList<>();
        for (RecyclerItem recyclerItem : mMarketResultsRecycler.getItems()) {
            if (!sSelectionIds.contains(recyclerItem.getType())) {
                recyclerItems.add(recyclerItem);
            }
        }

        // With data, a header row is followed by one subclass-built row per entry, in iteration
        // order. Null or empty data leaves the header block alone, which removes the previous
        // rows.
        if (forecastSelectionDataView != null && forecastSelectionDataView.size() > 0) {
            recyclerItems.add(new HorseRacingForecastHeaderRowItem(selectionDataViewScrollable));
            for (ForecastSelectionData data : forecastSelectionDataView) {
                recyclerItems.add(createForecastRowItem(listener, data));
            }
        }
        mMarketResultsRecycler.updateItems(recyclerItems);
    }

    /**
     * Builds one forecast row. The given listener must be wired to it for row taps to reach the
     * presenter.
     */
    protected abstract RecyclerItem createForecastRowItem(HorseRacingForecastSelectionListener listener, ForecastSelectionData data);

    /**
     * Returns the row for one participant. A null return omits that participant from
     * updateParticipantSelections.
     */
    protected abstract RecyclerItemHorseRacingSelection getParticipantRecyclerItem(Sports sport, Event horseRacing, Participant participant, boolean selected, RecyclerItemHorseRacingSelection.Listener listener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener recyclerItemEWConditionTapListeenr);

    @Override
    public void showAddForecastToBetslipButton(boolean visible, boolean enabled) {
        ((View) mAddToBetslipButton.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        // The click listener is set again on each call and replaces the previous one. The
        // presenter receives this page.
        mAddToBetslipButton.setEnabled(enabled);
        mAddToBetslipButton.setOnClickListener(v -> mPresenter.onAddToBetslipButtonClicked(this));

        // While the button's parent is visible, the list gets bottom padding equal to that
        // parent's layout-params height, so the last rows can scroll clear of the button; the
        // padding is 0 when hidden.
        int bottomOffset = visible ? ((View) mAddToBetslipButton.getParent()).getLayoutParams().height : 0;
        mMarketResultsRecycler.getRecyclerView().setPadding(0, 0, 0, bottomOffset);
    }

    @Override
    public void update(@Nonnull Event event, @Nonnull RacingPostItemData racingPostItemData, IMarketGroupData currentMarketGroup, @Nonnull List<IMarketGroupData> categories, boolean scrollMarketSelectorToBeginning, boolean loaded, boolean loadMarketData) {
        // Rebuilds the list from an empty one. Any selection rows present are dropped until a
        // later update*Selections call appends them again.
        mEmptyView.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        List<RecyclerItem> recyclerItems = new ArrayList<>();
        addSevSummary(event, loadMarketData, recyclerItems);

        // A loaded WINNER_RESULT race shows the winner banner and lists only the summary and the
        // "race not available" item. getParticipants() is advanced once, so at least one
        // participant with horse data is required.
        if (loaded && event.getRacePeriodId().equals("WINNER_RESULT")) {
            mRaceWinnerResultView.setVisibility(View.VISIBLE);
            mRaceWinnerText.setText(event.getParticipants().next().getHorseData().getJockey());
            recyclerItems.add(recyclerHorseRacingEmptyViewItem);
        } else {
            mRaceWinnerResultView.setVisibility(View.GONE);
            // Adds the racing post (when allowed) and the badge with both flags cleared.
            addInfoItems(event, racingPostItemData, recyclerItems);

            if (loaded) {
                // The market selector is added only when there are categories and the race is
                // neither off nor resulted. resetScroll runs only when asked.
                if (!categories.isEmpty() && !event.isRaceOffOrResult()) {
                    recyclerItemMarketSelector.setMarketSelectors(categories);
                    if (scrollMarketSelectorToBeginning) {
                        recyclerItemMarketSelector.resetScroll();
                    }
                    recyclerItems.add(recyclerItemMarketSelector);
                }

                // The each-way/sort item needs a current group that has at least one market and is
                // neither FORECAST nor TRICAST.
                if (currentMarketGroup != null && currentMarketGroup.iterator().hasNext()
                        && currentMarketGroup.getType() != MarketGroup.Type.FORECAST && currentMarketGroup.getType() != MarketGroup.Type.TRICAST) {
                    addHorseEwCondition(recyclerItems);
                }
            }
        }

        // When not loaded, the progress item closes the list. Example with racing post allowed:
        // summary, racing post, badge, progress.
        if (!loaded) {
            recyclerItems.add(recyclerItemProgressView);
        }

        mMarketResultsRecycler.updateItems(recyclerItems);
    }

    /**
     * Overridable hook. It adds the shared each-way/sort instance, so that instance appears at
     * most once per rebuild.
     */
    protected void addHorseEwCondition(List<RecyclerItem> recyclerItems) {
        recyclerItems.add(horseRacingEwCondition);
    }

    /**
     * The badge flags are cleared on every rebuild, and showBadge turns them on later and
     * refreshes that row.
     */
    protected void addInfoItems(@Nonnull Event event, @Nonnull RacingPostItemData racingPostItemData, List<RecyclerItem> recyclerItems) {
        if (event.isRacingPostAllowed()) {
            recyclerItems.add(new RecyclerItemHorseRacingPost(racingPostItemData, this));
        }
        recyclerItemBadge.showBestOddsGuaranteed(false);
        recyclerItemBadge.showExtraPlaces(false);
        recyclerItems.add(recyclerItemBadge);
    }

    protected void addSevSummary(@Nonnull Event event, boolean loadMarketData, List<RecyclerItem> recyclerItems) {
        // A new summary data object is built on each call and put on the shared summary item.
        recyclerItemHorseRacingSEVSummary.setData(new HorseRacingSEVSummaryData(event, loadMarketData));
        recyclerItems.add(recyclerItemHorseRacingSEVSummary);
    }

    @Override
    public void onSummaryVideoIconClicked(Event event) {
        // The event argument is not used; the presenter handles the video request on its own.
        mPresenter.onVideoIconClicked();
    }

    @Override
    public void updateSummaryItem(Event event, boolean loadMarketData) {
        // The data is always stored, but the row is refreshed only when a
        // HORSE_RACING_SUMMARY_ITEM is listed.
        recyclerItemHorseRacingSEVSummary.setData(new HorseRacingSEVSummaryData(event, loadMarketData));

        int position = findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_SUMMARY_ITEM);
        if (position > -1) {
            mMarketResultsRecycler.notifyItemChanged(position);
        }
    }

    /**
     * Linear scan that returns the index of the first item of the given type, or −1 when there is
     * none.
     */
    private int findItemCurrentPositionByType(RecyclerItemType itemType) {
        List<RecyclerItem> recyclerItems = mMarketResultsRecycler.getItems();
        for (int i = 0; i < recyclerItems.size(); i++) {
            if (recyclerItems.get(i).getType() == itemType) {
                return i;
            }
        }
        return -1;
    }

    // Insertion position of a header item, moved up by one for each preceding header item that is missing.
    private int countItemPositionByType(RecyclerItemType itemType) {
        // Example for HORSE_RACING_EW_CONDITION_ITEM with no racing post but with badge and
        // selector: 4 − 1 = 3, giving summary 0, badge 1, selector 2, each-way 3.
        switch (itemType) {
            case HORSE_RACING_POST_ITEM:
                return ITEM_POSITION_RACING_POST;
            case HORSE_RACING_BADGE_ITEM:
                // The badge takes index 1 when no racing post is listed, and index 2 otherwise.
                return findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_POST_ITEM) == -1 ? ITEM_POSITION_RACING_POST : ITEM_POSITION_BEST_ODDS_GUARANTEED;
            case HORSE_MARKET_SELECTOR:
                int marketSelectorPosition = ITEM_POSITION_MARKET_SELECTOR;
                if (findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_POST_ITEM) == -1) {
                    marketSelectorPosition -= 1;
                }
                if (findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_BADGE_ITEM) == -1) {
                    marketSelectorPosition -= 1;
                }
                return marketSelectorPosition;
            case HORSE_RACING_EW_CONDITION_ITEM:
                int marketSortingPosition = ITEM_POSITION_MARKET_SORTING_ITEM;
                if (findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_POST_ITEM) == -1) {
                    marketSortingPosition -= 1;
                }
                if (findItemCurrentPositionByType(RecyclerItemType.HORSE_RACING_BADGE_ITEM) == -1) {
                    marketSortingPosition -= 1;
                }
                if (findItemCurrentPositionByType(RecyclerItemType.HORSE_MARKET_SELECTOR) == -1) {
                    marketSortingPosition -= 1;
                }
                return marketSortingPosition;
            // Types without a fixed header slot return −1.
            default:
                return -1;
        }
    }

    @Override
    public void scrollToTop() {
        // Scrolls to the first item with a zero offset.
        mMarketResultsRecycler.scrollToPosition(0, 0);
    }

    @Override
    public void showEmptyView() {
        // Clears the whole list, header block included, and then resets the empty view texts when
        // an empty view exists.
        mMarketResultsRecycler.updateItems(new ArrayList<>());
        if (mEmptyView != null) {
            ((TextView) mEmptyView.findViewById(R.id.empty_view_title)).setText(R.string.horse_racing_race_not_available);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_subtitle)).setText("");
        }
    }

    @Override
    public void showRemovedView() {
        // A removed event shows the same empty state.
        showEmptyView();
    }

    @Override
    public void showFinishedView() {
        // A finished event shows the same empty state.
        showEmptyView();
    }

    @Override
    public void onMarketGroupChecked(MarketGroup.Type item) {
        // Forwards the chosen market group with this page so the presenter can call the view back.
        mPresenter.onMarketGroupChecked(this, item);
    }

    @Override
    public void onSelectionClick(int itemPosition, String roleId) {
        // After the presenter handles the tap, only the tapped row is refreshed so that it redraws
        // its selected state.
        mPresenter.onSelectionClick(roleId);
        mMarketResultsRecycler.notifyItemChanged(itemPosition);
    }

    @Override
    public void onRacingPostToggle(boolean isChecked) {
        // Forwards the toggle state together with this page.
        mPresenter.onRacingPostToggle(this, isChecked);
    }

    @Override
    public void onDetailsItemToggled(String id) {
        // Forwards the id of the toggled row. The presenter can answer through
        // updateExpandedSelection.
        mPresenter.onDetailsItemToggled(this, id);
    }

    @Override
    public void onDetailsVideoItemClicked() {
        // Forwards to the presenter without arguments.
        mPresenter.onSelectionDetailsVideoClicked();
    }


    @Override
    public RecyclerImpl getVerticalPageRecycler() {
        // Exposes the single recycler that holds both the header block and the selection rows.
        return mMarketResultsRecycler;
    }

    @Override
    protected View initEmptyView(View view) {
        // Finds the empty view inside the given view and sets the same title and blank subtitle
        // that showEmptyView sets.
        View emptyView = view.findViewById(R.id.single_event_recycler_empty);
        ((TextView) emptyView.findViewById(R.id.empty_view_title)).setText(R.string.horse_racing_race_not_available);
        ((TextView) emptyView.findViewById(R.id.empty_view_subtitle)).setText("");
        return emptyView;
    }

    public View getAddToBetslipContainer() {
        // Returns the container found in the constructor. showAddForecastToBetslipButton changes
        // the button's parent view, not this reference.
        return mAddToBetslipContainer;
    }
}
