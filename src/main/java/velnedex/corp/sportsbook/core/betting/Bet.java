/*
 * Models one bet on one market of an event, holding one or more selections together with its
 * event, market and sport identifiers and a BetState snapshot of stake, odds and live data.
 * Bet.Builder collects the event, the selections and an optional market, stake, type and source.
 * build() finds the market from the event when none was set, checks its inputs and passes itself
 * to the Bet constructor, which fills every field from the builder's helper methods.
 * createSelectionInfoList then turns the selections and the odds held in the state into bet
 * placement request entries.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.single_event.data.OutcomeType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Iterating a bet walks its selections in the order they were given to the builder, so the first
 * selection always comes first.
 */
public class Bet implements Iterable<Selection> {
    /**
     * Type codes stored in mBetType; isRaceCast treats the forecast and tricast values as race
     * casts and the regular value as not.
     */
    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_FORECAST = 1;
    public static final int TYPE_TRICAST = 2;

    @Nonnull
    public final String eventID;
    @Nonnull
    public final String eventOriginalID;
    @Nonnull
    public final String marketID;
    /**
     * Holds the builder's own list instead of a copy; getSelection and getId read index 0, which
     * build() requires to exist.
     */
    private final List<Selection> mSelections;
    /**
     * Name of the first selection, taken from the builder and returned by getSelectionName.
     */
    private final String title;
    @Nullable
    private final String humanReadableName;
    @Nonnull
    public final String marketType;
    /**
     * For animal racing with horse data this is the horse data's pick name, otherwise the event
     * name.
     */
    public final String eventName;
    /**
     * Can be null for animal racing when no market group with a suitable type is found; see
     * Builder.marketName.
     */
    public final String marketName;
    @Nullable
    public String sportID;
    @Nullable
    public String mOriginalSportID;
    @Nullable
    public String eventCategoryID;
    @Nullable
    public String eventCategoryOriginalID;
    @Nullable
    public final BetSource source;
    private Event event;
    private final int mBetType;
    private final BetState mState;
    @Nonnull
    public final String mBetID;

    /**
     * Reached only through Builder.build, which has already ensured there is a market and at least
     * one selection, so the builder helpers that read mMarket or the first selection have them.
     */
    Bet(IClientContext context, @Nonnull Builder builder) {
        this.eventID = builder.eventID();
        this.eventOriginalID = builder.eventOriginalID();
        this.marketID = builder.marketID();
        this.mSelections = builder.mSelections;
        this.title = builder.name();
        this.humanReadableName = builder.selectionNameTemplate();
        this.marketType = builder.marketType();
        this.eventName = builder.eventName();
        this.marketName = builder.marketName(context);
        this.sportID = builder.sportId();
        this.mOriginalSportID = builder.originalSportId();
        this.eventCategoryID = builder.eventCategoryId();
        this.eventCategoryOriginalID = builder.categoryOriginalId();
        this.source = builder.mSource;
        this.event = builder.mEvent;
        this.mBetType = builder.mType;
        // state and betID receive this partly built Bet, so they must run last: state reads
        // getSelection(), which needs mSelections assigned above.
        this.mState = builder.state(context, this);
        this.mBetID = builder.betID(context, this);
    }

    /**
     * A bet with several selections is identified by its first selection's id.
     */
    public String getId() {
        return getSelection().getId();
    }

    public BetState state() {
        return mState;
    }

    @Nonnull
    public Selection getSelection() {
        return mSelections.get(0);
    }

    public int getType() {
        return mBetType;
    }

    public boolean isRaceCast() {
        return getType() == Bet.TYPE_FORECAST || getType() == Bet.TYPE_TRICAST;
    }

    @Nonnull
    public Event getEvent() {
        return event;
    }

    /**
     * Replaces the event that isHorseEvent consults for virtual sub-sports.
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    public String getSelectionName() {
        return title;
    }

    @Nullable
    public String getHumanReadableName() {
        return humanReadableName;
    }

    /**
     * Linear scan comparing ids with equals; a null selectionId matches nothing and returns false.
     */
    public boolean contains(String selectionId) {
        for (Selection selection: this) {
            if (selection.getId().equals(selectionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * && binds tighter than ||, so this is two null-guarded tests: the sport ID is horse racing or
     * greyhounds, or the event's sub-sport id is one of the two virtual racing ids.
     */
    public boolean isHorseEvent() {
        return sportID != null && (sportID.equals(Sports.HorseRacing.id) || sportID.equals(Sports.Greyhounds.id)) ||
                event != null && ("VIRTUAL_GREYHOUNDS".equals(event.getSubSportId()) || "VIRTUAL_HORSES".equals(event.getSubSportId()));
    }

    @Override
    @Nonnull
    public Iterator<Selection> iterator() {
        return mSelections.iterator();
    }

    /**
     * One entry per selection, in selection order, each built by the overridable
     * onCreateSelectionInfo.
     */
    public List<BetPlacementRequest.SelectionInfo> createSelectionInfoList(Formatter.OddsType oddsType, boolean eachWayPlace) {
        final List<BetPlacementRequest.SelectionInfo> betInfoList = new ArrayList<>();
        for (Selection selection : mSelections) {
            betInfoList.add(onCreateSelectionInfo(selection, oddsType, eachWayPlace));
        }

        return betInfoList;
    }

    /**
     * Odds are read from the current odds the bet state holds for the selection id, not from the
     * Selection itself. The raw decimal value goes into odds, while displayOdds uses the requested
     * format, or the literal SP for a starting-price selection.
     */
    @Nonnull
    protected BetPlacementRequest.SelectionInfo onCreateSelectionInfo(@Nonnull Selection selection, @Nonnull Formatter.OddsType oddsType, boolean eachWayPlace) {
        final BetPlacementRequest.SelectionInfo selectionInfo = new BetPlacementRequest.SelectionInfo();
        selectionInfo.eventId = eventID;
        selectionInfo.marketId = marketID;
        selectionInfo.selectionId = selection.getId();
        final Odds curOdds = state().getOdds(selection.getId()).current;
        selectionInfo.odds = curOdds.value.toString();

        if (selection.isStartingPriceOdds()) {
            selectionInfo.displayOdds = "SP";
        } else {
            selectionInfo.displayOdds = curOdds.format(oddsType);
        }

        // An empty handicap string is sent as null rather than as an empty value.
        selectionInfo.hcp = Strings.isNullOrEmpty(selection.getHcpString()) ? null : selection.getHcpString();

        selectionInfo.eachWay = eachWayPlace;
        // Each-way odds come from the state's single each-way value, which Builder.state takes
        // from the first selection, and are sent only when eachWayPlace is true.
        selectionInfo.eachWayOdds = eachWayPlace ? state().getEwOdds().value.toString() : null;

        selectionInfo.kind = selection.getKind().jsonName;

        return selectionInfo;
    }

    /**
     * A Bet counts as one bet no matter how many selections it holds.
     */
    @Nonnegative
    public int getCount() {
        return 1;
    }

    public static class Builder {
        final Event mEvent;
        List<Selection> mSelections;
        private Market mMarket;
        /**
         * The default stake is marked with the invalid-stake constant; state() swaps in the
         * betslip's default session stake whenever isValid() reports the stake as invalid.
         */
        private Stake mStake = IBettingPresenter.NO_STAKE.setStake(Constants.INVALID_STAKE);
        protected int mType;
        private BetSource mSource;

        /**
         * The first selection is required and any others follow it in order; the type starts as
         * TYPE_REGULAR until setType changes it.
         */
        public Builder(@Nonnull Event event, @Nonnull Selection selection, Selection... others) {
            mEvent = event;
            mSelections = new ArrayList<>();
            mSelections.add(selection);
            mSelections.addAll(Arrays.asList(others));
            mType = TYPE_REGULAR;
        }

        public Builder setMarket(@Nonnull Market market) {
            mMarket = market;
            return this;
        }

        public Builder setStake(@Nonnull Stake stake) {
            mStake = stake;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setSourceElement(BetSource source) {
            mSource = source;
            return this;
        }

        /**
         * When no market was set, the first market of the event that holds any builder selection,
         * matched by id, is chosen. Example: with selections s1 and s2 and markets A{s9} then
         * B{s2,s5}, A yields no match and B matches s2, so B is used. Missing selections or an
         * unresolved market then raise IllegalArgumentException.
         */
        public Bet build(IClientContext context) {
            if (mMarket == null) {
                for (Market market : mEvent.getMarkets()) {
                    final List<Selection> selections = market.filterSelections(new ArrayList<>(), selection ->
                            CollectionUtils.findItem(mSelections, selection1 ->
                                    selection1.getId().equals(selection.getId())) != null);
                    if (!selections.isEmpty()) {
                        mMarket = market;
                        break;
                    }
                }
            }

            if (mSelections.isEmpty())
                throw new IllegalArgumentException("No selections added!");

            if (mMarket == null)
                throw new IllegalArgumentException("Market not defined!");

            return new Bet(context, this);
        }

        String name() {
            return mSelections.get(0).getName();
        }

        @Nullable String selectionNameTemplate() {
            return mMarket.getSelectionNameTemplate();
        }

        private String sportId() {
            return mEvent.getSport().id;
        }

        private String originalSportId() {
            return mEvent.getOriginalSportId();
        }

        @SuppressWarnings("unused")
        private MatchTimerData matchTimerData() {
            return mEvent.getMatchTimer();
        }

        private String eventCategoryId() {
            return mEvent.getCategoryId();
        }

        private String categoryOriginalId() {
            return mEvent.findCategoryOriginalId();
        }

        private String eventID() {
            return mEvent.getId();
        }

        private String eventOriginalID() {
            return mEvent.getOriginalId();
        }

        /**
         * Uses the horse data's pick name only when the event is animal racing and horse data is
         * present; otherwise it falls back to the event name.
         */
        private String eventName() {
            final Event.HorseData horseData = mEvent.getHorseData();
            return mEvent.isAnimalRacing() && horseData != null ? horseData.getPickDataName() : mEvent.getName();
        }

        private String marketID() {
            return mMarket.getId();
        }

        /**
         * Non-racing sports simply use the market's name. For animal racing the market's group ids
         * are matched against the event's groups, and the first matching group with a non-null
         * type picks the label. If no group matches, the result is null.
         */
        String marketName(IClientContext context) {
            if (mEvent.getSport().isAnimalRacing) {
                for (String groupId : mMarket.getMarketGroupIds()) {
                    for (MarketGroup marketGroup : mEvent.getMarketGroups()) {
                        if (groupId.equals(marketGroup.getId())) {
                            MarketGroup.Type t = marketGroup.getType();
                            if (t == null) continue;
                            // the first group of the market with a known type decides the name
                            switch (t) {
                                case BETTING_WITHOUT:
                                    final List<Selection> list = mMarket.filterSelections(new ArrayList<>(), (selection) -> selection.getKind() == Selection.Kind.WO);
                                    // Example: a WO selection named X gives the localized prefix,
                                    // a space and X; with no WO selection the prefix is followed
                                    // by a trailing space.
                                    return context.getResourcesProvider().stringFromEnum(StringIds.HORSE_BETTING_WO_1) + " " + (list.isEmpty() ? "" : list.get(0).getName());
                                case BETTING_WITHOUT_2:
                                    final List<Selection> list2 = mMarket.filterSelections(new ArrayList<>(), (selection) -> selection.getKind() == Selection.Kind.WO);
                                    // {s1} and {s2} become the first and second WO selection
                                    // names, and each becomes empty when that selection is
                                    // missing.
                                    return context.getResourcesProvider().stringFromEnum(StringIds.HORSE_BETTING_WO_2)
                                            .replace("{s1}", list2.isEmpty() ? "" : list2.get(0).getName())
                                            .replace("{s2}", list2.size() < 2 ? "" :list2.get(1).getName());
                                case MATCH_BETTING:
                                    return mMarket.getName();
                                case PLACE_ONLY_2:
                                case PLACE_ONLY_3: {
                                    final MarketGroup.Type type;
                                    // The label comes from the event group whose type equals the
                                    // first selection's outcome type, which may differ from the
                                    // group matched above; any other outcome type yields null.
                                    switch (OutcomeType.from(mSelections.get(0).getOutcomeType())) {
                                        case PLACE_ONLY_2:
                                            type = MarketGroup.Type.PLACE_ONLY_2;
                                            break;
                                        case PLACE_ONLY_3:
                                            type = MarketGroup.Type.PLACE_ONLY_3;
                                            break;
                                        default:
                                            return null;
                                    }
                                    final MarketGroup group = CollectionUtils.findItem(mEvent.getMarketGroups(), marketGroup1 -> marketGroup1.getType() == type);
                                    return group != null ? group.getName() : null;
                                }
                                default:
                                    return null;
                            }
                        }
                    }
                }

                return null;
            } else {
                return mMarket.getName();
            }
        }

        private String marketType() {
            return mMarket.getType();
        }

        /**
         * Odds are captured per selection id, so a repeated id keeps only its last odds. Each-way
         * odds come from the first selection when its each-way offer is present and available,
         * otherwise zero.
         */
        private BetState state(IClientContext context, Bet bet) {
            final Map<String, OddsData> oddsMap = new HashMap<>();
            CollectionUtils.iterate(mSelections, (selection -> {
                oddsMap.put(selection.getId(), new OddsData(selection.getOdds()));
            }));
            final boolean hasEachWay = bet.getSelection().getEachWay() != null && bet.getSelection().getEachWay().isAvailable;
            final Odds ewOdds = new Odds(hasEachWay ? bet.getSelection().getEachWay().odds : BigDecimal.ZERO);

            // The stake is kept if valid, otherwise replaced with the betslip's default session
            // stake; the event's real in-play flag and its regular summary scoreboard are captured
            // at build time.
            return new BetState(mStake.isValid() ? mStake : mStake.setStake(context.getBetslip().getDefaultStakeSession()),
                    mEvent.inPlayReal(), mEvent.getSummaryScoreboard(context, Scoreboard.ViewType.REGULAR), oddsMap, ewOdds);
        }

        /**
         * The id is always built as a SINGLE bet type from a one-element set holding this bet,
         * whatever mType is.
         */
        String betID(IClientContext context, Bet bet) {
            return context.getBetslip().buildBetID(BetType.SINGLE, Collections.singleton(bet));
        }
    }
}
