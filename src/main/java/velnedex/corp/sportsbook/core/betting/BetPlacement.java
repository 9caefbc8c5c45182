/*
 * Holds the betslip's placement mode (single, accumulator or system), the stake and each-way state
 * for each mode, and runs bet placement. Callers feed picks in through update. In SINGLE and ACCA
 * modes it passes free-bet bookkeeping to the free-bet handler; in SYSTEM mode it rebuilds the
 * per-BetType data map from the picked bets and the combo-prevention data. placeBet builds
 * requests if none are given, checks each request's leg count, notifies listeners and starts a
 * background task. The inner handler then clears the in-progress flag, reports to the tracker and
 * listeners, and resets stakes or free bets. The outer methods and the handler callbacks share
 * mMode, mStakeCombo, mAllSystemTypesStakes and mSystemsData.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.network.http.BetSlipRequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates all betting methods and data changes regarding current placement mode.
 */
public class BetPlacement {

    // current betPlacement mode
    @Nonnull
    private BetPlacementMode mMode = BetPlacementMode.SINGLE;

    // Observers of betPlacement mode changing process
    @Nonnull
    private final Set<IBetplacementObservable.Listener> mListeners = new CopyOnWriteArraySet<>();

    // Acca
    private boolean mAccaEWChecked;
    /**
     * Starts as NO_STAKE and is then replaced by whatever the free-bet handler returns from
     * update, attach, detach and clear calls.
     */
    @Nonnull
    private Stake mStakeCombo = IBettingPresenter.NO_STAKE;
    /**
     * Stays null until setMaxNetWinnings is called; nothing in this class computes it.
     */
    private BigDecimal mMaxNetWinnings;

    // Doubles/Trebles
    private final Map<BetType, Boolean> mAllSystemTypesEWFlags = new EnumMap<>(BetType.class);
    /**
     * The constructor fills this for every BetType and entries are never removed, so lookups by
     * any enum value find a Stake.
     */
    private final Map<BetType, Stake> mAllSystemTypesStakes = new EnumMap<>(BetType.class);
    /**
     * Replaced as a whole on each system update, so a type that is no longer offered simply
     * disappears from the map; starts as an immutable empty map.
     */
    @Nonnull
    private Map<BetType, BetType.Data> mSystemsData = Collections.emptyMap();
    /**
     * Set at the start of placeBet and read by the handler to measure how long placement took.
     */
    private long mPlaceBetTimeStamp;
    /**
     * True from the moment the task is started until the handler's exception or success callback
     * runs.
     */
    boolean mInProgress = false;


    /**
     * Created once per instance from the client context and kept for its lifetime.
     */
    @Nonnull
    private final IFreeBetHandler mFreeBetHandler;

    /**
     * Field initializers run before this body, so mSystemsData is already the empty map when
     * initBetTypesWithZero checks it; both init calls give every BetType an entry, which the
     * lookups in the EW and stake getters rely on.
     */
    BetPlacement(IClientContext client) {
        initBetTypesWithZero();
        initSystemTypeEWFlags();
        mFreeBetHandler = new FreeBetHandler(client);
    }

    @Nonnull
    BetPlacementMode getMode() {
        return mMode;
    }

    /**
     * Listeners are notified only on a real change, and the return value tells the caller whether
     * one happened.
     */
    boolean setMode(@Nonnull BetPlacementMode mode) {
        if (mMode != mode) {
            mMode = mode;
            for (final IBetplacementObservable.Listener listener : mListeners) {
                listener.onModeChanged(mMode);
            }
            return true;
        }
        return false;
    }

    void setStakeCombo(Stake stake) {
        mStakeCombo = stake;
    }

    void setMaxNetWinnings(BigDecimal amount) {
        mMaxNetWinnings = amount;
    }

    /**
     * The timestamp is taken even if validation then fails; when requests is null they are built
     * by the current mode's request builder using the user's language prefix, balance currency and
     * odds format.
     */
    boolean placeBet(@Nonnull IClientContext client,  @Nonnull List<Bet> bets,  @Nullable Map<String, BetPlacementRequest> requests) {
        mPlaceBetTimeStamp = System.currentTimeMillis();
        IBetslipModel betslip = client.getBetslip();
        if (requests == null) {
            String langPrefix = client.getLanguages().getCurrentLangPrefix();
            UserCurrency currency = client.getUserDataManager().getBalance().currency;
            Formatter.OddsType oddsType = client.getUserDataManager().getSettings().getOddsFormat();
            requests = mMode.mRequestBuilder.build(betslip, langPrefix, currency, oddsType);
        }

        // A failed validation returns false before any listener is told that placement started,
        // and no task is started.
        if (!validateRequest(requests)) {
            return false;
        }

        // The flag is set before listeners are notified, so a listener that reads it during
        // onBetPlacementStarted already sees placement in progress.
        mInProgress = true;
        for (final IBetplacementObservable.Listener listener : mListeners) {
            listener.onBetPlacementStarted();
            listener.betplacementProcessing();
        }
        // The handler captures mMode and the betslip state now, so a mode change while the task
        // runs does not change how results are cleared or reported.
        new BetPlacementTask(client, requests).setListener(new BetPlacementHandler(client, bets, requests, client.getBetslip().state(), mMode)).start();
        return true;
    }

    /**
     * Maps each request's type string, ignoring case, to a BetType and requires its leg count to
     * lie within that type's inclusive mMinNumber..mMaxNumber range; an unknown type string, or a
     * system name that typeByName does not resolve, leaves betType null and fails the whole map.
     */
    private boolean validateRequest(@Nonnull final Map<String, BetPlacementRequest> requests) {
        for (BetPlacementRequest request : requests.values()) {
            BetType betType = null;
            switch (request.type.toLowerCase()) {
            case "single":
            case "tricast":
            case "forecast":
                betType = BetType.SINGLE;
                break;
            case "combo":
                betType = BetType.ACCA;
                break;
            case "system":
                betType = BetType.typeByName(request.systemType);
                break;
            }

            if (betType == null || betType.mMaxNumber < request.bets.size() || betType.mMinNumber > request.bets.size()) {
                return false;
            }
        }
        // The loop does nothing for an empty map, so this line is what rejects it.
        return !requests.isEmpty();
    }

    /**
     * These totals depend only on the mode, so each one delegates to the current BetPlacementMode.
     */
    BigDecimal totalOdds(IBetslipModel model) {
        return mMode.totalOdds(model);
    }

    int numberOfBets(IBetslipModel model) {
        return mMode.numberOfBets(model);
    }

    String possibleWinnings(IBetslipModel model) {
        return mMode.possibleWinnings(model);
    }

    BigDecimal totalStake(IBetslipModel model, boolean ew) {
        return mMode.totalStake(model, ew);
    }

    // Acca getters
    @Nonnull
    Stake stakeCombo() {
        return mStakeCombo;
    }

    BigDecimal maxNetWinnings() {
        return mMaxNetWinnings;
    }

    // Doubles/Trebles getters
    Stake getSystemStake(@Nonnull BetType betType) {
        return mAllSystemTypesStakes.get(betType);
    }

    /**
     * Keeps the stored stake and any already computed Data for that type in step, so the shown
     * totals use the new stake before the next update.
     */
    void setSystemStake(@Nonnull BetType betType, Stake stake) {
        mAllSystemTypesStakes.put(betType, stake);
        if (mSystemsData.containsKey(betType)) {
            mSystemsData.get(betType).setStake(stake);
        }
    }

    /**
     * Clears the accumulator flag and resets every system type's flag to false.
     */
    void clearEachWayData() {
        mAccaEWChecked = false;
        clearSystemEW();
    }

    /**
     * Any removal of picks drops all each-way choices; if an accumulator free bet is attached, it
     * is detached and the combo stake becomes what detach returns.
     */
    void onPicksRemoved(Bet... bets) {
        clearEachWayData();
        if (!Strings.isNullOrEmpty(mFreeBetHandler.getAccaFreeBetId())) {
            mStakeCombo = mFreeBetHandler.detachAccaFreeBet();
        }
    }

    void clearSystemEW() {
        initSystemTypeEWFlags();
    }

    // is ew for Acca is enabled
    boolean getAccaEWChecked() {
        return mAccaEWChecked;
    }

    /**
     * The XOR is true only when the new value differs, so the return value reports whether
     * anything changed.
     */
    boolean setAccaEWChecked(boolean ew) {
        if (mAccaEWChecked ^ ew) {
            mAccaEWChecked = ew;
            return true;
        }
        return false;
    }

    /**
     * Outside SYSTEM mode this never changes a flag and returns false.
     */
    boolean setSystemEWChecked(@Nonnull BetType betType, boolean checked) {
        if (mMode == BetPlacementMode.SYSTEM && getSystemEWChecked(betType)^checked) {
            mAllSystemTypesEWFlags.put(betType, checked);
            return true;
        }
        return false;
    }

    /**
     * Unboxing would throw if a type had no entry; initSystemTypeEWFlags guarantees one for every
     * BetType.
     */
    boolean getSystemEWChecked(@Nonnull BetType betType) {
        return mAllSystemTypesEWFlags.get(betType);
    }

    @Nonnull
    Map<BetType, BetType.Data> systemTypes() {
        return mSystemsData;
    }

    /**
     * Works in three passes over comboPreventionData, which find the picks excluded from system
     * bets (freebetCount) and whether any picked bet is blocked from combos. It then computes
     * odds, winnings and Data for each offered type.
     */
    private void updateSystemTypes(Map<String, Bet> mBets, List<Bet> pickedBets, int pickedBetsSize, BigDecimal singleEwTerms, BigDecimal anyEwTerms, ComboPreventionData comboPreventionData, boolean singleStakeIsSet) {
        // Groups of picked bets that may not be combined with each other, passed to
        // calculateCombinations as exclusions.
        final List<List<Bet>> nonCombinableBets = new ArrayList<>();
        // AtomicInteger is used because the lambdas below cannot reassign a local, not for thread
        // safety.
        AtomicInteger freebetCount = new AtomicInteger();
        comboPreventionData.iterateNonCombinable((ints) -> {
            List<Bet> bets = new ArrayList<>();
            for (String id : ints) {
                Bet b = mBets.get(id);
                if (b != null && b.state().picked()) {
                    bets.add(b);
                }
            }
            // A group with no picked bets is ignored. A lone picked bet counts only when the group
            // itself has a single id. A group with n picked bets adds n minus one; for example ids
            // {a,b,c} with a and b picked adds [a,b] and counts 1.
            switch (bets.size()) {
                case 0:
                    break;
                case 1:
                    if (ints.size() == 1) {
                        freebetCount.incrementAndGet();
                        nonCombinableBets.add(bets);
                    }
                    break;
                default:
                    nonCombinableBets.add(bets);
                    freebetCount.addAndGet(bets.size() - 1);
                    break;
            }
        });
        // Captured before the system-disallowed pass, so that pass never affects this flag.
        boolean removedOnlySingleFreebets = freebetCount.get() == 0;

        // Each picked system-disallowed bet drops the group that holds it and undoes that group's
        // count (1 for a lone pick, size minus one otherwise), then re-enters as its own group
        // counting 1. For example, group [a,b] counted 1; if a is disallowed the count goes to 0
        // and back to 1, the group becomes [a], and b is no longer excluded.
        comboPreventionData.iterateSystemDisallowed((id) -> {
            Bet bet = mBets.get(id);
            if (bet != null && bet.state().picked()) {
                CollectionUtils.removeIfFound(nonCombinableBets, (bets) -> {
                    if (CollectionUtils.findItem(bets, (betFind) -> betFind.getId().equals(id)) != null) {
                        if (bets.size() == 1) {
                            freebetCount.decrementAndGet();
                        } else {
                            freebetCount.set(freebetCount.get() - (bets.size() - 1));
                        }
                        return true;
                    } else {
                        return false;
                    }
                });
                nonCombinableBets.add(Collections.singletonList(bet));
                freebetCount.incrementAndGet();
            }
        });

        // count Combo picks
        AtomicInteger comboPicksSize = new AtomicInteger();
        // Counts picked bets that are barred from combos.
        comboPreventionData.iterateComboDisallowed((s) -> {
            Bet bet = mBets.get(s);
            if (bet != null && bet.state().picked()) {
                comboPicksSize.addAndGet(1);
            }
        });

        // True only when the first pass excluded nothing and no picked bet is combo-disallowed; it
        // decides whether ACCA is offered.
        boolean systemTabNoPicks = removedOnlySingleFreebets && (comboPicksSize.get() == 0);


        Map<BetType, BetType.Data> newSystemsData = new EnumMap<>(BetType.class);
        // Uses the exclusion count after both passes, so system-disallowed picks reduce the number
        // of picks the type sets are based on.
        Set<BetType> systemTypes = defineSystemTypes(pickedBetsSize, freebetCount.get(), systemTabNoPicks);
        for (BetType betType : systemTypes) {
            // ACCA gets an empty exclusion list when systemTabNoPicks is true; every other type is
            // computed with the non-combinable groups and its own each-way flag.
            Collection<Collection<Combination.Data>> combinations = betType.calculateCombinations(pickedBets, ((betType == BetType.ACCA && systemTabNoPicks)? Collections.emptyList() : nonCombinableBets), 0, getSystemEWChecked(betType), singleStakeIsSet);
            // For a type with a single mCombinations entry, all groups are flattened into one
            // ordered set without duplicates. The type is kept if that set is not exactly one
            // combination, or if it is ACCA or SINGLE. Otherwise the type is skipped and left out
            // of the new map.
            if (betType.mCombinations.length == 1) {
                Set<Combination.Data> singleCombo = new LinkedHashSet<>();
                for (Collection<Combination.Data> l : combinations) {
                    singleCombo.addAll(l);
                }
                if (singleCombo.size() != 1 || betType == BetType.ACCA || betType == BetType.SINGLE) {
                    combinations = Collections.singleton(singleCombo);
                } else {
                    continue;
                }
            }

            // Always present, because every BetType is filled at construction and on each clear.
            Stake type_stake_value = mAllSystemTypesStakes.get(betType);

            BigDecimal stake_value = type_stake_value.getStake();

            BigDecimal total_odds = BigDecimal.ZERO;
            BigDecimal total_ew_odds = BigDecimal.ZERO;
            BigDecimal possibleWinnings = BigDecimal.ZERO;
            BigDecimal bankerPossibleWinnings = BigDecimal.ZERO;

            // Collects every combination from every group for the type's aggregate Data.
            List<Set<Bet>> accaCombinations = new ArrayList<>();
            List<BetType.Data> systemDatas = new ArrayList<>(combinations.size());
            for (Collection<Combination.Data> combination : combinations) {
                List<Set<Bet>> combinations2 = new ArrayList<>();
                for (Combination.Data it : combination) {
                    combinations2.add(it.combination);
                }
                accaCombinations.addAll(combinations2);
                // Each SINGLE combination is its own bet. Its winnings are rounded before being
                // added to the totals, but the per-combination Data keeps the unrounded product.
                // The aggregate odds stay zero for this type, and only winnings are summed.
                switch (betType) {
                case SINGLE:
                    for (Combination.Data it : combination) {
                        // For example odds 2.5 at stake 1.333 give 3.3325 in the Data, while the
                        // rounded value goes into possibleWinnings.
                        BigDecimal single_winnings = it.totalOdds.multiply(stake_value);
                        BigDecimal single_ew_winnings = it.ewTotalOdds.multiply(stake_value);
                        possibleWinnings = possibleWinnings.add(Formatter.roundPossibleWinnings(single_winnings));
                        bankerPossibleWinnings = bankerPossibleWinnings.add(Formatter.roundPossibleWinnings(single_ew_winnings));
                        BetType.Data sysData = new BetType.Data(
                                Collections.emptyList(),
                                Collections.singletonList(it.combination),
                                1,
                                it.totalOdds,
                                single_winnings,
                                it.ewTotalOdds,
                                single_ew_winnings,
                                type_stake_value,
                                singleEwTerms);
                        systemDatas.add(sysData);
                    }
                    break;

                // Fixed-size folds add up the odds of every combination, round the sum once with
                // roundTotalOdds_8 and multiply by the type's stake. For example folds at 3.0 and
                // 4.5 with stake 2 give 7.5 and winnings 15. No per-combination Data is added.
                case TWO_FOLDS:
                case THREE_FOLDS:
                case FOUR_FOLDS:
                case FIVE_FOLDS:
                case SIX_FOLDS:
                case SEVEN_FOLDS:
                    for (Combination.Data it : combination) {
                        total_odds = total_odds.add(it.totalOdds);
                        total_ew_odds = total_ew_odds.add(it.ewTotalOdds);
                    }
                    total_odds = Formatter.roundTotalOdds_8(total_odds);
                    total_ew_odds = Formatter.roundTotalOdds_8(total_ew_odds);

                    possibleWinnings = total_odds.multiply(stake_value);
                    bankerPossibleWinnings = total_ew_odds.multiply(stake_value);
                    break;
                // Other types, ACCA among them, mix folds of different sizes. They are grouped by
                // size so that each multi-pick size is rounded as one sum.
                default:
                    // group folds by their size; multi-pick folds are rounded per group
                    Map<Integer, List<Fold>> treblesDoubles = new HashMap<>();
                    for (Combination.Data it : combination) {
                        Integer co = it.combination.size();
                        List<Fold> folds = treblesDoubles.get(co);
                        if (folds == null) {
                            folds = new ArrayList<>();
                            treblesDoubles.put(co, folds);
                        }
                        folds.add(new Fold(it.totalOdds, it.ewTotalOdds));
                    }

                    BigDecimal fold_odds = BigDecimal.ZERO;
                    BigDecimal fold_ew_odds = BigDecimal.ZERO;
                    for (Map.Entry<Integer, List<Fold>> entry : treblesDoubles.entrySet()) {
                        Integer key = entry.getKey();
                        List<Fold> folds = entry.getValue();
                        // Sums of multi-pick folds are rounded per size group, while single-pick
                        // folds are added unrounded. For example folds sized {1,1,2} with odds 2,
                        // 3 and 6 give 2+3+6 = 11, and at stake 0.5 that is 5.5.
                        if (key != 1) {
                            BigDecimal tempOdds_8 = BigDecimal.ZERO;
                            BigDecimal ewTempOdds_8 = BigDecimal.ZERO;

                            for (Fold it : folds) {
                                tempOdds_8 = tempOdds_8.add(it.odds);
                                ewTempOdds_8 = ewTempOdds_8.add(it.ewOdds);
                            }

                            fold_odds = fold_odds.add(Formatter.roundTotalOdds_8(tempOdds_8));
                            fold_ew_odds = fold_ew_odds.add(Formatter.roundTotalOdds_8(ewTempOdds_8));
                        } else {
                            for (Fold it : folds) {
                                fold_odds = fold_odds.add(it.odds);
                                fold_ew_odds = fold_ew_odds.add(it.ewOdds);
                            }
                        }
                    }
                    // Winnings here are not rounded; rounding is applied only to the grouped odds
                    // sums above.
                    BigDecimal winnings = fold_odds.multiply(stake_value);
                    BigDecimal ew_winnings = fold_ew_odds.multiply(stake_value);

                    total_odds = total_odds.add(fold_odds);
                    total_ew_odds = total_ew_odds.add(fold_ew_odds);
                    possibleWinnings = possibleWinnings.add(winnings);
                    bankerPossibleWinnings = bankerPossibleWinnings.add(ew_winnings);
                    // The per-group Data counts only the picks that take part in system bets
                    // (picks minus excluded), and uses single terms when the group has one
                    // combination.
                    BetType.Data systemData = new BetType.Data(
                            Collections.emptyList(),
                            combinations2,
                            pickedBetsSize - freebetCount.get(),
                            fold_odds,
                            winnings,
                            fold_ew_odds,
                            ew_winnings,
                            type_stake_value,
                            combinations2.size() == 1 ? singleEwTerms : anyEwTerms);
                    systemDatas.add(systemData);
                    break;
                }
            }

            // SINGLE and ACCA always use single each-way terms; other types use them only when
            // there is exactly one combination overall.
            BigDecimal ewTerms;
            switch (betType) {
            case SINGLE:
            case ACCA:
                ewTerms = singleEwTerms;
                break;
            default:
                ewTerms = accaCombinations.size() == 1 ? singleEwTerms : anyEwTerms;
                break;
            }
            // The aggregate Data for the type carries the per-group Data list, all combinations
            // and the full pick count rather than the reduced one.
            final BetType.Data systemData1 = new BetType.Data(
                    systemDatas,
                    accaCombinations,
                    pickedBetsSize,
                    total_odds,
                    possibleWinnings,
                    total_ew_odds,
                    bankerPossibleWinnings,
                    type_stake_value,
                    ewTerms);
            newSystemsData.put(betType, systemData1);

        }
        // New Data objects are built each time, and their stakes come from mAllSystemTypesStakes,
        // so stakes survive recalculation while other per-Data state does not.
        mSystemsData = newSystemsData;
    }

    /**
     * Dispatches on the current mode. The SYSTEM case passes anyStakeChanged as updateSystemTypes'
     * singleStakeIsSet and then falls into default, which does nothing.
     */
    void update(final Map<String, Bet> mBets,
                final List<Bet> pickedBets,
                int pickedBetsSize,
                BigDecimal singleEwTerms,
                BigDecimal anyEwTerms,
                ComboPreventionData comboPreventionData,
                Set<Error.Type> errorTypes,
                final boolean singleStakeChanged,
                final boolean anyStakeChanged) {
        switch (mMode) {
        case SINGLE:
            mFreeBetHandler.updateSingle(mBets.values(), singleStakeChanged);
            break;
        case ACCA:
            // The free-bet handler decides the combo stake from the picks, the current stake and
            // the error types.
            mStakeCombo = mFreeBetHandler.updateAcca(pickedBets, mStakeCombo, errorTypes, singleStakeChanged);
            break;
        case SYSTEM:
            updateSystemTypes(mBets, pickedBets, pickedBetsSize, singleEwTerms, anyEwTerms, comboPreventionData, anyStakeChanged);
        default:
            break;
        }
    }

    /**
     * Resets every type's stake, including those inside the current system Data, to the zero
     * stake.
     */
    void clearSystemStakes() {
        initBetTypesWithZero();
    }

    /**
     * One Stake, made by setting INVALID_STAKE on NO_STAKE, is stored for every type, and any
     * existing Data is updated to match.
     */
    private void initBetTypesWithZero() {
        Stake zero = IBettingPresenter.NO_STAKE.setStake(Constants.INVALID_STAKE);
        for (BetType betType : BetType.values()) {
            mAllSystemTypesStakes.put(betType, zero);
            if (mSystemsData.containsKey(betType)) {
                mSystemsData.get(betType).setStake(zero);
            }
        }
    }

    /**
     * Called from the constructor and from clearSystemStakes' sibling clearSystemEW; it leaves
     * every type with an explicit false.
     */
    private void initSystemTypeEWFlags() {
        for (BetType betType : BetType.values()) {
            mAllSystemTypesEWFlags.put(betType, false);
        }
    }

    /**
     * Picks the offered types from the pick count. With no excluded picks (first branch), counts 0
     * to 8 map to fixed sets and larger counts give SINGLE and ACCA; ACCA is then removed unless
     * removedSinglePicks is true. For example 4 picks give SINGLE, ACCA, TWO_FOLDS, THREE_FOLDS,
     * YANKEE and LUCKY_15, or the same without ACCA when a pick is combo-disallowed.
     */
    @Nonnull
    private Set<BetType> defineSystemTypes(int picksCount, int nonSystemPicksCount, boolean removedSinglePicks) {
        Set<BetType> result;
        if(nonSystemPicksCount==0) {
        switch (picksCount) {
        case 0:
            result = EnumSet.noneOf(BetType.class);
            break;

        case 1:
            result = EnumSet.of(BetType.SINGLE);
            break;

        case 2:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA
            );
            break;

        case 3:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA,
                    BetType.TWO_FOLDS,
                    BetType.TRIXIE,
                    BetType.PATENT
            );
            break;

        case 4:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA,
                    BetType.TWO_FOLDS,
                    BetType.THREE_FOLDS,
                    BetType.YANKEE,
                    BetType.LUCKY_15
            );
            break;

        case 5:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA,
                    BetType.TWO_FOLDS,
                    BetType.THREE_FOLDS,
                    BetType.FOUR_FOLDS,
                    BetType.CANADIAN,
                    BetType.LUCKY_31
            );
            break;

        case 6:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA,
                    BetType.TWO_FOLDS,
                    BetType.THREE_FOLDS,
                    BetType.FOUR_FOLDS,
                    BetType.FIVE_FOLDS,
                    BetType.HEINZ,
                    BetType.LUCKY_63
            );
            break;

        case 7:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA,
                    BetType.TWO_FOLDS,
                    BetType.THREE_FOLDS,
                    BetType.FOUR_FOLDS,
                    BetType.FIVE_FOLDS,
                    BetType.SIX_FOLDS,
                    BetType.SUPER_HEINZ
            );
            break;

        case 8:
            result = EnumSet.of(
                    BetType.SINGLE,
                    BetType.ACCA,
                    BetType.TWO_FOLDS,
                    BetType.THREE_FOLDS,
                    BetType.FOUR_FOLDS,
                    BetType.FIVE_FOLDS,
                    BetType.SIX_FOLDS,
                    BetType.SEVEN_FOLDS,
                    BetType.GOLIATH
            );
            break;

        default:
            result = EnumSet.of(BetType.SINGLE, BetType.ACCA);
            break;
        }
        if (!removedSinglePicks) {
            result.remove(BetType.ACCA);
        }
        }else{
            // With excluded picks the sets are sized by the remaining picks and include the
            // full-length fold, which the first branch leaves to ACCA. For example 5 picks with 2
            // excluded give 3, so SINGLE, TWO_FOLDS, THREE_FOLDS, TRIXIE and PATENT.
            int newPicksSize = picksCount - nonSystemPicksCount;
            EnumSet<BetType> accaSystems;
            switch (newPicksSize){
                case 2://SINGLE + TWO_FOLDS
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS
                    );
                    result = accaSystems;
                    break;

                case 3:
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS,
                            BetType.THREE_FOLDS,
                            BetType.TRIXIE,
                            BetType.PATENT
                    );
                    result = accaSystems;
                    break;

                case 4:
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS,
                            BetType.THREE_FOLDS,
                            BetType.FOUR_FOLDS,
                            BetType.YANKEE,
                            BetType.LUCKY_15
                    );
                    result = accaSystems;
                    break;

                case 5:
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS,
                            BetType.THREE_FOLDS,
                            BetType.FOUR_FOLDS,
                            BetType.FIVE_FOLDS,
                            BetType.CANADIAN,
                            BetType.LUCKY_31
                    );
                    result = accaSystems;
                    break;

                case 6:
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS,
                            BetType.THREE_FOLDS,
                            BetType.FOUR_FOLDS,
                            BetType.FIVE_FOLDS,
                            BetType.SIX_FOLDS,
                            BetType.HEINZ,
                            BetType.LUCKY_63
                    );
                    result = accaSystems;
                    break;

                case 7:
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS,
                            BetType.THREE_FOLDS,
                            BetType.FOUR_FOLDS,
                            BetType.FIVE_FOLDS,
                            BetType.SIX_FOLDS,
                            BetType.SEVEN_FOLDS,
                            BetType.SUPER_HEINZ
                    );
                    result = accaSystems;
                    break;

                case 8:
                    accaSystems = EnumSet.of(
                            BetType.SINGLE,
                            BetType.TWO_FOLDS,
                            BetType.THREE_FOLDS,
                            BetType.FOUR_FOLDS,
                            BetType.FIVE_FOLDS,
                            BetType.SIX_FOLDS,
                            BetType.SEVEN_FOLDS,
                            BetType.GOLIATH
                    );
                    result = accaSystems;
                    break;

                default:
                    // A negative remainder gives no types; 0, 1 or more than 8 remaining picks
                    // give SINGLE only.
                    if(newPicksSize<0) {
                        result = EnumSet.noneOf(BetType.class);
                    }else{
                        result = EnumSet.of(BetType.SINGLE);
                    }
                    break;
            }
            // ACCA is offered over all picks only when systemTabNoPicks was true and there is more
            // than one pick.
            if (removedSinglePicks && picksCount > 1) {
                result.add(BetType.ACCA);
            }
        }

        return result;
    }

    /**
     * As an inner class it updates the outer mInProgress, stakes and free bets directly. Its mode
     * is the one captured when placeBet started the task.
     */
    private class BetPlacementHandler extends AbsBetPlacementHandler {
        private final BetPlacementMode mode;
        private final IBetslipModel betslip;
        private final BetslipState betslipState;

        BetPlacementHandler(IClientContext client, List<Bet> bets, Map<String, BetPlacementRequest> requests, BetslipState betslipState, BetPlacementMode mode) {
            super(client, bets, requests);
            this.mode = mode;
            this.betslip = client.getBetslip();
            this.betslipState = betslipState;
        }


        /**
         * Only a BetSlipRequestException supplies a request count and triggers a rejection report
         * with one generic error of type "-1"; any other exception reports size 0 and skips
         * tracking. Listeners always get a null summary, finished first and then failed.
         */
        @Override
        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
            super.onTaskException(resultType, e);
            mInProgress = false;

            int size = 0;
            if (e instanceof BetSlipRequestException) {
                BetSlipRequestException betSlipRequestException = (BetSlipRequestException) e;
                Map<String, BetPlacementRequest> internalData = betSlipRequestException.getRequestsInternal();
                if (internalData != null) {
                    size = internalData.size();
                }
                List<BetPlacementRequest.Response.Error> errors = new ArrayList<>();
                errors.add(new BetPlacementRequest.Response.Error("-1", context.getResourcesProvider().stringFromEnum(StringIds.BETSLIP_ERROR_GENERAL)));
                // Measured from mPlaceBetTimeStamp, which the next placeBet call overwrites.
                final  long betPlaceDuration = System.currentTimeMillis() - mPlaceBetTimeStamp;
                TrackDispatcher.IMPL.onPlacedBetRejected(requests.values(),errors, betPlaceDuration);
            }

            for (final IBetplacementObservable.Listener listener : mListeners) {
                listener.onBetPlacementFinished(null, betslipState, size);
                listener.betplacementFailed(null, betslipState, size);
            }
        }

        /**
         * The superclass runs first, then the flag is cleared and the result tracked. Each
         * listener gets finished, then failed or succeeded depending on whether any bet in the
         * summary succeeded. The betslip checks for overdue and mismatched odds run last, with the
         * captured mode.
         */
        @Override
        void onFinishWithSuccess(List<Bet> bets, Map<String, BetPlacementRequest> requests, BetPlacementSummaryData data) {
            super.onFinishWithSuccess(bets, requests, data);
            mInProgress = false;
            final long betPlaceDuration = System.currentTimeMillis() - mPlaceBetTimeStamp;
            TrackDispatcher.IMPL.onPlacedBetResult(requests.values(), betslipState, data, betPlaceDuration);

            for (final IBetplacementObservable.Listener listener : mListeners) {
                listener.onBetPlacementFinished(data, betslipState, requests.size());
                if (!data.hasSuccessfulBet()) {
                    listener.betplacementFailed(data, betslipState, requests.size());
                } else {
                    listener.betplacementSucceeded(data, betslipState, requests.size());
                }
            }

            betslip.checkForOverdue(mode, bets, requests);
            betslip.checkForOddsNotMatch(mode, bets, requests);
        }

        /**
         * After the superclass clear, removes only the state tied to the mode captured at
         * placement.
         */
        @Override
        void performClear(@Nonnull Map<String, BetPlacementRequest> requests, BetPlacementSummaryData data) {
            super.performClear(requests, data);
            switch (mode) {
                case SINGLE:
                    // Free bets are cleared for every successful pick. For a request whose
                    // response reports FREEBET_EXPIRED, the free bet on the first selection of
                    // that request is cleared.
                    CollectionUtils.iterate(data.picksData.successPicks, (pick) -> mFreeBetHandler.clearSingleFreeBet(pick.id));
                    for (final BetPlacementRequest betPlacementRequest : requests.values()) {
                        for (BetPlacementRequest.Response.Error error : betPlacementRequest.getResponse().getErrors()) {
                            if (Error.ResponseType.getResponseType(error.type) == Error.ResponseType.FREEBET_EXPIRED) {
                                BetPlacementRequest.SelectionInfo selection = betPlacementRequest.bets.iterator().next();
                                mFreeBetHandler.clearSingleFreeBet(selection.selectionId);
                            }
                        }
                    }
                    break;
                // The accumulator free bet is cleared on any success; otherwise it is cleared once
                // for each FREEBET_EXPIRED error found, and mStakeCombo takes the returned stake
                // each time.
                case ACCA:
                    if (data.hasSuccessfulBet()) {
                        mStakeCombo = mFreeBetHandler.clearAccaFreeBet(mStakeCombo);
                    } else {
                        for (final BetPlacementRequest betPlacementRequest : requests.values()) {
                            for (BetPlacementRequest.Response.Error error : betPlacementRequest.getResponse().getErrors()) {
                                if (Error.ResponseType.getResponseType(error.type) == Error.ResponseType.FREEBET_EXPIRED) {
                                    mStakeCombo = mFreeBetHandler.clearAccaFreeBet(mStakeCombo);
                                }
                            }
                        }
                    }
                    break;
                // Each successful section resets the stakes of its system types to a zero stake,
                // in both the stored stakes and the current Data; failed sections keep theirs.
                case SYSTEM:
                    for (BetPlacementSummaryData.SectionItemData sectionItemData : data.sectionDataList) {
                        if (sectionItemData.success) {
                            for (BetType key : sectionItemData.systemTypes.keySet()) {
                                final Stake zero = IBettingPresenter.NO_STAKE.setStake(Constants.INVALID_STAKE);
                                mAllSystemTypesStakes.put(key, zero);
                                if (mSystemsData.containsKey(key)) {
                                    mSystemsData.get(key).setStake(zero);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds the summary with the captured mode's builder, using the picked bets held by the
         * superclass.
         */
        @Override
        BetPlacementSummaryData buildSummaryData() {
            return mode.mSummaryBuilder.build(context, pickedBets, requests, mode);
        }
    }


    /**
     * Listener Management methods
     */

    public boolean addListener(@Nullable final IBetplacementObservable.Listener listener) {
        // Backed by a set, so adding the same listener twice returns false and it is still
        // notified once.
        return mListeners.add(listener);
    }

    public boolean removeListener(@Nullable final IBetplacementObservable.Listener listener) {
        return mListeners.remove(listener);
    }

    /**
     * Single free bets are tracked per pick by the handler; the combo stake is not touched.
     */
    void onSingleFreeBetAdded(@Nonnull Bet pickId, @Nonnull String fbId) {
        mFreeBetHandler.addSingleFreeBet(pickId, fbId);
    }

    void onAccaFreeBetAdded(@Nonnull String fbId, @Nonnull List<Bet> pickIds) {
        // Attaching an accumulator free bet replaces the combo stake with the one the handler
        // returns.
        mStakeCombo = mFreeBetHandler.addAccaFreeBet(fbId, pickIds);
    }

    String getAccaFreeBetId() {
        return mFreeBetHandler.getAccaFreeBetId();
    }

    void onSingleFreeBetRemoved(@Nonnull Bet pick) {
        mFreeBetHandler.detachSingleFreeBet(pick);
    }

    void onAccaFreeBetRemoved() {
        mStakeCombo = mFreeBetHandler.detachAccaFreeBet();
    }

    /**
     * Pairs a combination's odds with its each-way odds so updateSystemTypes can group folds by
     * size before summing.
     */
    private class Fold {
        public BigDecimal odds;
        public BigDecimal ewOdds;

        Fold(BigDecimal odds, BigDecimal ewOdds) {
            this.odds = odds;
            this.ewOdds = ewOdds;
        }
    }
}
