/*
 * Drives the forecast and tricast grid of a race page. Each runner gets a row of four cell states,
 * three fixed positions plus an any-order cell, and the rows are kept in a map by selection id. On
 * each data update the rows are rebuilt from the first market of the market group and sent to the
 * view; earlier row objects are reused so their picks survive. Cell clicks come back through
 * onSelectionItemSelected, which rewrites the states of other rows to lock out clashing cells and
 * recomputes whether the add button is enabled. Adding turns the checked cells into a position map
 * for a RaceCastBet and then resets the rows.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.RaceCastBet;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionState;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

class AnimalRacingForecastSelectionPresenter extends AbstractAnimalRacingSelectionPresenter implements HorseRacingForecastSelectionListener {

    /**
     * Number of picked rows a tricast needs before it can be added, and also the number of
     * fixed-position cells a tricast row uses.
     */
    private static final int TRICAST_MIN = 3;
    /**
     * Forecast counterpart of TRICAST_MIN: two picked rows are needed, and only the first two
     * fixed cells of a row are live.
     */
    private static final int FORECAST_MIN = 2;
    /**
     * Index of the any-order cell in each row's state array, with the fixed cells at indexes 0 to
     * 2; its value equals TRICAST_MIN only by coincidence.
     */
    private static final int ANY = 3;
    /**
     * Fixed at construction; it decides the row layout, the bet type and how many picks are
     * needed.
     */
    private final boolean mTricast;
    /**
     * Maps selection id to row in display order. generateRowDataList replaces it wholesale, and
     * the click handling mutates its rows in place.
     */
    private Map<String, ForecastSelectionData> mDataMap = new LinkedHashMap<>();
    /**
     * Enables the add-to-betslip button; it is set by onDataUpdated and by each cell click, and
     * cleared after a bet is added.
     */
    private boolean mReadyToAddBet;
    private AnimalSportType mSportType;

    AnimalRacingForecastSelectionPresenter(IClientContext clientContext, boolean tricast, AnimalSportType sportType) {
        super(clientContext, false);
        mTricast = tricast;
        mSportType = sportType;
    }

    @Override
    public void onMarketSortOrderChanged(@Nonnull IAnimalRacingSingleEventPageView view) {
        // Re-runs the full update with the stored event.
        onDataUpdated(view, getEvent());
    }

    @Override
    public void onDataUpdated(@Nonnull IAnimalRacingSingleEventPageView view, @Nonnull Event event) {
        // The base update runs before the market group and event are read below.
        super.onDataUpdated(view, event);

        IMarketGroupData marketGroupData = getMarketGroupData();
        if (null != marketGroupData) {
            // The tricast flag sent here comes from the market group type, while updateView sends
            // mTricast.
            view.updateForecastSelections(generateRowDataList(), marketGroupData.getType() == MarketGroup.Type.TRICAST, this);
            Map<Selection, Integer> forecastMap = getForecastMap();

            // Readiness counts the rows that have any checked cell; for example, two any-order
            // picks in a forecast meet FORECAST_MIN.
            mReadyToAddBet = (mTricast && forecastMap.size() >= TRICAST_MIN) || (!mTricast && forecastMap.size() >= FORECAST_MIN);
            view.showAddForecastToBetslipButton(true, mReadyToAddBet);
            view.showMarketSortingItem(false);
        }
    }

    @Override
    public void onAddForecastToBetslipClicked(@Nonnull IAnimalRacingSingleEventPageView view) {
        IMarketGroupData marketGroupData = getMarketGroupData();

        if (null != marketGroupData) {
            // Rows with no checked cell are absent from the map, so only picked runners reach the
            // bet.
            final Map<Selection, Integer> forecastMap = getForecastMap();
            // The bet uses the first market of the group, the same market the rows were built
            // from.
            final Market market = marketGroupData.iterator().next();

            mClientContext.getBetslip().add(new RaceCastBet.Builder(getEvent(), forecastMap)
                    .setMarket(market)
                    .setType(mTricast ? Bet.TYPE_TRICAST : Bet.TYPE_FORECAST)
                    .build(mClientContext)
            );

            // Resets only the rows whose selection is in that market.
            for (Selection selection : market.getSelections()) {
                ForecastSelectionData dataItem = mDataMap.get(selection.getId());

                if (null != dataItem) {
                    dataItem.reset();
                }
            }

            mReadyToAddBet = false;

            // Redraws directly with the given view rather than through runViewUIAction as the
            // click path does.
            updateView(view);
        }
    }

    /**
     * Builds the rows for the view. As a side effect it replaces mDataMap and relocks rows when a
     * row holding a pick has dropped out.
     */
    private Collection<ForecastSelectionData> generateRowDataList() {
        IMarketGroupData marketGroupData = getMarketGroupData();

        if (null != marketGroupData) {
            // A group with no markets yields no rows and leaves mDataMap untouched.
            if (!marketGroupData.iterator().hasNext()) {
                return Collections.emptyList();
            }

            final Selection[] selections = marketGroupData.iterator().next().getSelections();
            LinkedHashMap<String, ForecastSelectionData> dataMap = new LinkedHashMap<>();

            // Orders rows by runner number, with 0 (what getNumber returns when no number can be
            // read) last; for example, numbers 3, 0, 1 come out as 1, 3, 0. Two rows with the same
            // nonzero number compare equal, so the set keeps only the first of them.
            final Set<ForecastSelectionData> dataItems = new TreeSet<>((dataItem, dataItem2) -> {
                    if (dataItem.getHorseNumberAsInt() == 0) {
                        return 1;
                    }
                    if (dataItem2.getHorseNumberAsInt() == 0) {
                        return -1;
                    }
                    return dataItem.getHorseNumberAsInt() - dataItem2.getHorseNumberAsInt();
                }
            );

            for (Selection selection : selections) {
                Participant activeParticipant = getEvent().getParticipant(selection.getParticipantId());

                // Missing participants, runners without horse data and non-runners get no row.
                if (activeParticipant != null && activeParticipant.getHorseData() != null && !activeParticipant.nonRunner()) {
                    // Greyhound runners numbered outside 1 to 6 get no row, including those whose
                    // track could not be read as a number.
                    if (getEvent().getSport() == Sports.Greyhounds) {
                        int number = getNumber(activeParticipant, mSportType);
                        if (number < 1 || number > 6) {
                            continue;
                        }
                    }

                    // Reusing the previous row object keeps its cell states across refreshes; only
                    // the id, number and name are overwritten.
                    ForecastSelectionData dataItem = mDataMap.get(selection.getId());

                    int number = getNumber(activeParticipant, mSportType);
                    String name = activeParticipant.getName();

                    if (dataItem == null) {
                        // New rows start unchecked. The third fixed cell is NOT_VISIBLE for a
                        // forecast, which has only two positions.
                        ForecastSelectionState[] selections2 = new ForecastSelectionState[]{
                                ForecastSelectionState.UNCHECKED, ForecastSelectionState.UNCHECKED,
                                mTricast ? ForecastSelectionState.UNCHECKED : ForecastSelectionState.NOT_VISIBLE,
                                ForecastSelectionState.UNCHECKED
                        };

                        dataItem = new ForecastSelectionData(selection.getId(), mSportType, number, name, selections2);
                    } else {
                        dataItem.setId(selection.getId());
                        dataItem.setHorseNumber(number);
                        dataItem.setName(name);
                    }
                    dataItems.add(dataItem);
                }
            }

            // Re-keys the sorted rows so that mDataMap keeps display order.
            CollectionUtils.iterate(dataItems, itemData -> {
                ForecastSelectionData oldItem = dataMap.put(itemData.getId(), itemData);
            });

            // A pick is lost when a row that held any checked cell, fixed or any-order, is missing
            // from the rebuilt set, for example because its runner became a non-runner.
            boolean pickLost = false;
            for (ForecastSelectionData oldItem : mDataMap.values()) {
                if (!dataMap.containsKey(oldItem.getId())) {
                    for (ForecastSelectionState state : oldItem.getSelections()) {
                        pickLost |= state == ForecastSelectionState.CHECKED;
                    }
                }
            }

            // The swap must happen before relocking, since relockRows reads mDataMap.
            mDataMap = dataMap;

            if (pickLost) {
                relockRows();
            }

            return dataItems;
        }

        return Collections.emptyList();
    }

    /**
     * Recomputes the locked cells of rows without a fixed pick from the picks still present.
     */
    private void relockRows() {
        // Only the first size cells are fixed positions, so the hidden third cell of a forecast
        // row is never touched.
        int size = mTricast ? TRICAST_MIN : FORECAST_MIN;
        boolean[] held = new boolean[size];
        boolean fixedHeld = false;
        boolean anyHeld = false;
        // The first pass records which fixed positions are held and whether any fixed or any-order
        // pick exists.
        for (ForecastSelectionData itemData : mDataMap.values()) {
            for (int i = 0; i < size; i++) {
                if (itemData.getSelections()[i] == ForecastSelectionState.CHECKED) {
                    held[i] = true;
                    fixedHeld = true;
                }
            }
            anyHeld |= itemData.getSelections()[ANY] == ForecastSelectionState.CHECKED;
        }
        // The second pass rewrites only the rows without a fixed pick; rows that hold one keep
        // their states.
        for (ForecastSelectionData itemData : mDataMap.values()) {
            ForecastSelectionState[] states = itemData.getSelections();
            boolean rowFixed = false;
            for (int i = 0; i < size; i++) {
                rowFixed |= states[i] == ForecastSelectionState.CHECKED;
            }
            if (rowFixed) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                // A fixed cell is disabled if its position is taken or if any any-order pick
                // exists. For example, in a tricast with one row left holding index 0, every other
                // row gets cell 0 DISABLED, cells 1 and 2 UNCHECKED and its any-order cell
                // DISABLED.
                states[i] = (anyHeld || held[i]) ? ForecastSelectionState.DISABLED : ForecastSelectionState.UNCHECKED;
            }
            // A checked any-order cell is kept; otherwise it is disabled while any fixed pick
            // remains.
            if (states[ANY] != ForecastSelectionState.CHECKED) {
                states[ANY] = fixedHeld ? ForecastSelectionState.DISABLED : ForecastSelectionState.UNCHECKED;
            }
        }
    }

    /**
     * Reads the runner number: the jersey number for horse racing, or the track string parsed as
     * an int for greyhounds. It returns 0 when the data is absent or unparsable, or for any other
     * sport type.
     */
    private int getNumber(Participant activeParticipant, AnimalSportType sportType) {
        int number;
        switch (sportType) {
            case HORSE_RACING:
            case VIRTUAL_HORSE_RACING:
                number = activeParticipant != null && activeParticipant.getHorseData() != null ? activeParticipant.getHorseData().getJerseyNumber() : 0;
                break;
            case GREYHOUNDS:
            case VIRTUAL_GREYHOUNDS:
                if (activeParticipant != null && activeParticipant.getHorseData() != null && !Strings.isNullOrEmpty(activeParticipant.getHorseData().getTrack())) {
                    try {
                        number = Integer.parseInt(activeParticipant.getHorseData().getTrack());
                    } catch (NumberFormatException e) {
                        number = 0;
                        mLogger.error("Failed to parse track to int", e);
                    }
                } else {
                    number = 0;
                }
                break;
            default:
                number = 0;
                break;
        }
        return number;
    }

    @Override
    public void onSelectionItemSelected(ForecastSelectionData forecastSelectionData, int position) {
        // position is the index of the clicked cell in the row's state array, 0 to 2 for fixed
        // positions and ANY for any-order. The branch taken depends on that cell's current state.
        ForecastSelectionState targetState = forecastSelectionData.getSelections()[position];

        if (targetState == ForecastSelectionState.DISABLED) {
            return;
        }

        int size = mTricast ? TRICAST_MIN : FORECAST_MIN;

        // Clicking a checked cell unchecks it.
        if (targetState == ForecastSelectionState.CHECKED) {
            if (position != ANY) {
                final boolean[] disableValues = new boolean[size];
                final AtomicBoolean anotherAnyChecked = new AtomicBoolean(false);

                // For each other row, records its first checked fixed position, then frees the
                // released position in that row unless the row holds a pick of its own.
                // anotherAnyChecked ends true if any other fixed pick remains.
                CollectionUtils.doIfFound(mDataMap.values(),
                        itemData -> !itemData.getId().equals(forecastSelectionData.getId()),
                        itemData -> {
                            boolean hidden = false;
                            for (int i = 0; i < size; i++) {
                                if (itemData.getSelections()[i] == ForecastSelectionState.CHECKED) {
                                    disableValues[i] = true;
                                    anotherAnyChecked.set(true);
                                    hidden = true;
                                    break;
                                }
                            }
                            itemData.getSelections()[position] = hidden ? ForecastSelectionState.DISABLED : ForecastSelectionState.UNCHECKED;
                        });

                // The clicked row reopens every cell not held elsewhere. For example, in a tricast
                // where another row holds index 1, releasing index 0 leaves this row with cells 0
                // and 2 UNCHECKED and cell 1 DISABLED.
                ForecastSelectionData curItem = mDataMap.get(forecastSelectionData.getId());
                for (int i = 0; i < size; i++) {
                    if (i != position) {
                        curItem.getSelections()[i] = disableValues[i] ? ForecastSelectionState.DISABLED : ForecastSelectionState.UNCHECKED;
                    } else {
                        curItem.getSelections()[position] = ForecastSelectionState.UNCHECKED;
                    }
                }

                // Any-order cells stay disabled while any fixed pick remains, and reopen once none
                // does.
                CollectionUtils.iterate(mDataMap.values(), itemData -> {
                    itemData.getSelections()[ANY] = anotherAnyChecked.get() ? ForecastSelectionState.DISABLED : ForecastSelectionState.UNCHECKED;
                });
                // With one fixed pick removed, the positions can no longer all be filled.
                mReadyToAddBet = false;
            } else {
                ForecastSelectionData curItem = mDataMap.get(forecastSelectionData.getId());
                curItem.getSelections()[ANY] = ForecastSelectionState.UNCHECKED;

                // Counts the any-order picks that remain after this one is cleared.
                final AtomicInteger anyChecked = new AtomicInteger();
                CollectionUtils.doIfFound(mDataMap.values(), itemData -> itemData.getSelections()[ANY] == ForecastSelectionState.CHECKED,
                        itemData -> anyChecked.incrementAndGet());

                // When the last any-order pick is gone, every row is reopened, fixed cells
                // included; the hidden third forecast cell stays as it is.
                if (anyChecked.get() == 0) {
                    mReadyToAddBet = false;
                    CollectionUtils.iterate(mDataMap.values(), itemData -> {
                        for (int i = 0; i < size; i++) {
                            itemData.getSelections()[i] = ForecastSelectionState.UNCHECKED;
                        }
                        itemData.getSelections()[ANY] = ForecastSelectionState.UNCHECKED;
                    });
                } else {
                    // Below the minimum the button is disabled; otherwise the flag is left as it
                    // was.
                    if ((mTricast && anyChecked.get() < TRICAST_MIN) || (!mTricast && anyChecked.get() < FORECAST_MIN)) {
                        mReadyToAddBet = false;
                    }
                }
            }
        } else if (targetState == ForecastSelectionState.UNCHECKED) {
            if (position != ANY) {
                final boolean[] disableValues = new boolean[size];

                // Each other row loses the chosen position and its any-order cell, and the loop
                // notes which other fixed positions are already held.
                CollectionUtils.doIfFound(mDataMap.values(),
                        itemData -> !itemData.getId().equals(forecastSelectionData.getId()),
                        itemData -> {
                            for (int i = 0; i < size; i++) {
                                if (i == position) {
                                    itemData.getSelections()[i] = ForecastSelectionState.DISABLED;
                                } else if (!disableValues[i]) {
                                    disableValues[i] = itemData.getSelections()[i] == ForecastSelectionState.CHECKED;
                                }
                            }
                            itemData.getSelections()[ANY] = ForecastSelectionState.DISABLED;
                        });

                // The clicked row can hold only one pick, so all its other cells are disabled.
                ForecastSelectionData curItem = mDataMap.get(forecastSelectionData.getId());
                disableValues[position] = true;
                for (int i = 0; i < size; i++) {
                    if (i == position) {
                        curItem.getSelections()[i] = ForecastSelectionState.CHECKED;
                    } else {
                        curItem.getSelections()[i] = ForecastSelectionState.DISABLED;
                    }
                }
                curItem.getSelections()[ANY] = ForecastSelectionState.DISABLED;

                // Ready only when every fixed position is held. For example, in a forecast where
                // another row holds index 0, a click at index 1 sets both flags.
                mReadyToAddBet = true;
                for (int i = 0; i < size; i++) {
                    if (!disableValues[i]) {
                        mReadyToAddBet = false;
                        break;
                    }
                }
            } else {
                // Checking any-order excludes fixed picks in every row. Other rows' disabled
                // any-order cells reopen, and checked ones are counted, this row included.
                ForecastSelectionData curItem = mDataMap.get(forecastSelectionData.getId());
                curItem.getSelections()[ANY] = ForecastSelectionState.CHECKED;

                final AtomicInteger anyChecked = new AtomicInteger();
                CollectionUtils.iterate(mDataMap.values(), itemData -> {
                    for (int i = 0; i < size; i++) {
                        itemData.getSelections()[i] = ForecastSelectionState.DISABLED;
                    }
                    if (itemData.getSelections()[ANY] == ForecastSelectionState.DISABLED) {
                        itemData.getSelections()[ANY] = ForecastSelectionState.UNCHECKED;
                    } else if (itemData.getSelections()[ANY] == ForecastSelectionState.CHECKED) {
                        anyChecked.incrementAndGet();

                    }
                });

                // For example, a tricast becomes ready at the third any-order pick.
                if ((mTricast && anyChecked.get() >= TRICAST_MIN) || (!mTricast && anyChecked.get() >= FORECAST_MIN)) {
                    mReadyToAddBet = true;
                } else {
                    mReadyToAddBet = false;
                }
            }
        }


        // updateView takes a view argument, which runViewUIAction supplies.
        runViewUIAction(this::updateView);
    }

    private void updateView(IAnimalRacingSingleEventPageView view) {
        view.updateForecastSelections(mDataMap.values(), mTricast, AnimalRacingForecastSelectionPresenter.this);
        view.showAddForecastToBetslipButton(true, mReadyToAddBet);
    }

    /**
     * Turns checked cells into the position map the bet needs: one entry per row with a checked
     * cell, valued by the first such cell and keyed by the matching selection of the first market.
     * For example, a row checked at index 1 maps to 2.
     */
    private Map<Selection, Integer> getForecastMap() {
        final Map<Selection, Integer> map = new HashMap<>();

        CollectionUtils.iterate(mDataMap.values(), itemData -> {
            int pos = -1;
            for (int i = 0; i < itemData.getSelections().length; i++) {
                if (itemData.getSelections()[i] == ForecastSelectionState.CHECKED) {
                    // "any" position is stored as 0, fixed positions are 1-based
                    pos = i != ANY ? i + 1 : 0;
                    break;
                }
            }
            if (pos != -1) {
                if (null != getMarketGroupData()) {
                    Iterator<Market> iterator = getMarketGroupData().iterator();
                    if (iterator.hasNext()) {
                        Market market = iterator.next();
                        Selection selection = market.findSelection(itemData.getId());

                        map.put(selection, pos);
                    }
                }
            }
        });

        return map;
    }

    @Override
    public void onOddsFormatUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
    }

    /**
     * Drops every row, so the next rebuild starts all runners unchecked.
     */
    @Override
    public void resetState() {
        mDataMap.clear();
    }

    @Override
    boolean isSupportsItemExpanding() {
        return false;
    }
}
