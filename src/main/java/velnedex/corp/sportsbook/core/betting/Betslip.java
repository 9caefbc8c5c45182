/*
 * Keeps the betslip as a map of bets keyed by ID in insertion order, together with a betslip state
 * (EMPTY, QUICK or REGULAR in the shown code) and a placement mode (SINGLE, ACCA or SYSTEM) held
 * by BetPlacement. Most public edits, such as add, remove, pick and stake changes, adjust per-bet
 * state and then call internalUpdate. internalUpdate recomputes possible winnings and one merged
 * error set for the current mode, stores a BettingData for that mode and notifies observers.
 * Adding or removing bets also runs numberChanged, which may switch state or fall back to an
 * available mode. Combo-prevention data is fetched from the gateway on a background task and then
 * applied to the bets, and login, settings, balance, app-config and bonus callbacks lead back into
 * the same update path.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.BonusManager;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.slf4j.LoggerFactory;

/**
 * Main BL component for internal work with bets and related operations.<br/>
 */
@SuppressWarnings("ConstantConditions")
public class Betslip implements IBetslipModel, Authorization.Listener, UserDataManager.SettingsListener,
                                UserDataManager.BalanceListener, AppConfigManager.Listener, BonusManager.Listener {

    /**
     * Error types tied to the bonus or free-bet session, built once in the static block. They are
     * removed from the merged result in SINGLE and SYSTEM modes, and from every bet after a full
     * login.
     */
    static final Set<Error.Type> BONUS_ERRORS;

    private final IClientContext mClient;
    /**
     * Replaced by init and onSettingsUpdated; internalSetState reads the user's multibet type from
     * it.
     */
    private ISettings mSettings;
    /**
     * Supplies limits and defaults: minimum stakes, maximum betslip size, default stake, max net
     * winnings, and the acca boost and multiples flags. internalUpdateSession starts a new session
     * only while the state is EMPTY.
     */
    private BetslipSession mBetslipSession;
    /**
     * Starts EMPTY and changes only through internalSetState, which is called from numberChanged
     * or setState.
     */
    private BetslipState mState;
    /**
     * Read by internalUpdate for the odds-change check and by placeBet; init and onSettingsUpdated
     * keep it in step with the settings.
     */
    private ISettings.OddsAcceptance mOddsAcceptance;
    private Formatter.OddsType mOddsFormat;
    /**
     * The map is synchronized for single calls, but iterating it needs the map's own lock, which
     * is why allBets copies the values inside synchronized (mBets).
     */
    private final Map<String, Bet> mBets;
    /**
     * Result of the last calculateBets gateway call. A background thread replaces it only with a
     * response whose request started later than the current data's.
     */
    private ComboPreventionData mComboPreventionData;
    /**
     * Merged errors of the current mode, rebuilt by internalUpdate and returned by allErrors as a
     * read-only set.
     */
    private Set<Error.Type> mErrors;

    private final BetslipObservableImpl mObservableDelegate;
    /**
     * Owns the placement mode, the combo and system stakes, the each-way flags and the actual bet
     * submission.
     */
    private final BetPlacement mBetPlacement;
    /**
     * Registered as event-data listener on each bet's event in added and unregistered in removed;
     * calls back into internalUpdate or onOddsChanged.
     */
    private BetslipEventMessagesHandler mEventMessagesHandler;
    /**
     * Holds bet IDs; removed drops a bet's entry when that bet leaves the betslip.
     */
    private Set<String> mSinglePuDroppedByUser;

    /**
     * Optional outside listener that onOddsChanged passes odds changes to.
     */
    @Nullable
    private BetslipEventMessagesHandler.OddsChangesListener mOddsChangesListener;
    /**
     * Created lazily by checkForOddsNotMatch, and only while the odds amendment feature is on;
     * null until then.
     */
    @Nullable
    private OddsNotMatchHandler mOddsNotMatchHandler;

    /**
     * Picked race-cast bets. added and internalPick increment it; internalUnpickPicked and the
     * removal of a picked cast bet decrement it. hasPickedCastPicks compares it with zero.
     */
    @Nonnegative
    private int mCastBetsPickedCount = 0;
    /**
     * All race-cast bets in the betslip, picked or not. isModeAvailable and internalSetState
     * subtract it from the size when checking ACCA or SYSTEM.
     */
    @Nonnegative
    private int mCastBetsCount = 0;
    /**
     * The constructor puts a BettingData here for SINGLE, ACCA and SYSTEM, so getModeData finds an
     * entry for those modes before the first update. internalUpdate replaces only the entry of the
     * current mode.
     */
    @Nonnull
    private final Map<BetPlacementMode, BettingData> mModesData;
    /**
     * Notified of stake, pick, each-way, free-bet and odds changes, and handed the merged error
     * set by internalUpdate through onCheckError.
     */
    @Nonnull
    private MaxStakePropagation mMaxStakePropagation;
    /**
     * Exists only when the session enables acca boost and is rebuilt when a new session starts.
     * internalUpdate asks it for boost data in ACCA mode.
     */
    @Nullable
    private AccaBoost mAccaBoost;

    /**
     * Cached value of the app-config 'useHighestOdds' flag. It is refreshed on each internalUpdate
     * of a non-empty betslip and on app-config updates.
     */
    private boolean mXFoldsUseHigherOdds;

    static {
        // The EnumSet is wrapped unmodifiable so no caller can change the shared constant.
        Set<Error.Type> bonusErrors = EnumSet.noneOf(Error.Type.class);
        bonusErrors.add(Error.Type.FREE_BET_REMOVED_ON_LOGOUT);
        BONUS_ERRORS = Collections.unmodifiableSet(bonusErrors);
    }

    /**
     * Instantiates a new Betslip.
     */
    public Betslip(@Nonnull final IClientContext clientContext) {
        mClient = clientContext;
        // Provisional settings; init replaces them with the ones to use.
        mSettings = clientContext.getUserDataManager().getSettings();
        mBetslipSession = new BetslipSession(mClient);
        mState = BetslipState.EMPTY;
        mOddsAcceptance = ISettings.DEFAULT_ODDS_ACCEPTANCE;
        mOddsFormat = CoreConfig.getInstance().getConfig().getBettingConfig().getDefaultOddsType();
        // Initial capacity 30. LinkedHashMap keeps the order in which bets were added, and allBets
        // and picked return bets in that order.
        mBets = Collections.synchronizedMap(new LinkedHashMap<String, Bet>(30));
        mComboPreventionData = new ComboPreventionData();
        mErrors = Collections.emptySet();
        mObservableDelegate = new BetslipObservableImpl();
        mBetPlacement = new BetPlacement(mClient);
        // The first callback recomputes the betslip on any event data change. The second sends
        // odds changes through onOddsChanged, so both the optional listener and max-stake
        // propagation receive them.
        mEventMessagesHandler = new BetslipEventMessagesHandler(mClient, this,
                new BetslipEventMessagesHandler.ChangesListener() {
                        @Override
                        public void onValueChanged() {
                            internalUpdate();
                        }
                    },
                new BetslipEventMessagesHandler.OddsChangesListener() {
                        @Override
                        public void onOddsChanged(List<Bet> bets) {
                            Betslip.this.onOddsChanged(bets);
                        }
                    });
        mSinglePuDroppedByUser = new HashSet<>();
        mCastBetsPickedCount = 0;
        mCastBetsCount = 0;
        // EnumMap keyed by mode. All three modes start with an empty BettingData so reads return a
        // value before the first update.
        mModesData = new EnumMap<>(BetPlacementMode.class);
        mModesData.put(BetPlacementMode.SINGLE, new BettingData());
        mModesData.put(BetPlacementMode.ACCA, new BettingData());
        mModesData.put(BetPlacementMode.SYSTEM, new BettingData());
        // When a placement finishes, this listener clears system stakes and recomputes the
        // betslip.
        mBetPlacement.addListener(new BetPlacementListener());
        mMaxStakePropagation = new MaxStakePropagation(mClient);
        
        // Read once here from the app config; internalUpdate and onAppConfigUpdate refresh it
        // later.
        mXFoldsUseHigherOdds = getConfigXFoldsUseHigherOdds();
    }

    /**
     * Applies the user's settings: the combo stake becomes NO_STAKE carrying the user's default
     * stake, and odds acceptance and odds format follow the settings. The constructor only sets
     * defaults, so this is expected after construction.
     */
    public void init(ISettings settings) {
        mSettings = settings;
        mBetPlacement.setStakeCombo(IBettingPresenter.NO_STAKE.setStake(mSettings.getDefaultStake()));
        mOddsAcceptance = mSettings.getOddsChangeAcceptance();
        mOddsFormat = mSettings.getOddsFormat();
    }

    @Override
    public IClientContext getContext() {
        return mClient;
    }

    /**
     * Central recomputation. It is synchronized on the betslip, so triggers from event handlers,
     * background tasks and UI calls run one at a time. For a non-empty betslip it lets
     * BetPlacement refresh first, rebuilds per-bet errors and single winnings, and merges them
     * into one sorted set. It then applies mode-wide checks (max winnings, pick counts, minimum
     * stakes, acca boost), publishes the errors and a new BettingData for the current mode, and
     * notifies observers.
     */
    @SuppressWarnings({"ConstantConditions", "PMD.GodClass"})
    private synchronized void internalUpdate() {
        // An empty betslip only clears its errors; its stored mode data stays as it was.
        if (BetslipState.EMPTY == mState) {
            mErrors = Collections.emptySet();
            mObservableDelegate.notifyUpdated();
        } else {
            // The app config can change between passes, so the X-folds flag is read again on every
            // non-empty update.
            mXFoldsUseHigherOdds = getConfigXFoldsUseHigherOdds();
            
            Authorization auth = mClient.getAuthorization();
            final boolean loggedIn = auth.isAuthorizedFully();
            final BetPlacementMode placementMode = mBetPlacement.getMode();
            final List<Bet> picked = picked();
            final int pickedCount = picked.size();

            // A TreeSet of enum constants sorts by declaration order, so the published set has a
            // stable order whichever bet contributed each type.
            Set<Error.Type> resultErrorsSet = new TreeSet<>();
            // A null limit means the user has no max net winnings, and every max-winnings check
            // below is then skipped.
            final BigDecimal userMaxWinnings = mBetPlacement.maxNetWinnings();
            final boolean hasMaxWinnings = userMaxWinnings != null;

            final ComboPreventionData comboPreventionDataAcca = mComboPreventionData;

            // Same rule as useXFoldsPrevention: higher-odds X-folds apply only when the config
            // flag is on and combo-prevention data has arrived.
            final boolean useXFolds = mXFoldsUseHigherOdds && !comboPreventionDataAcca.isEmpty();

            // BetPlacement refreshes its own state from all bets and the picks first and receives
            // resultErrorsSet, so the per-bet checks below add to whatever it put there.
            mBetPlacement.update(mBets, picked, pickedCount, stakeMinimalSingle(), stakeMinimalSystem(),
                    comboPreventionDataAcca, resultErrorsSet, loggedIn, useXFolds);

            // Read once here and reused by the SYSTEM combo-prevention and minimum-stake checks
            // further down.
            Map<BetType, BetType.Data> systemTypesMap = systemTypes();
            resolveInsufficientFunds(loggedIn, resultErrorsSet, mClient.getUserDataManager().getBalance().cash);

            boolean maxWinningsExceedForCast = false;
            // Covers every bet, picked or not. Race-cast bets carry FORECAST_CANNOT_BE_COMBINED
            // only while the mode is ACCA and lose it in any other mode.
            for (final Map.Entry<String, Bet> entry : mBets.entrySet()) {
                final Bet bet = entry.getValue();
                if (bet.isRaceCast()) {
                    switch (placementMode) {
                        case ACCA:
                            bet.state().errorsSet.add(Error.Type.FORECAST_CANNOT_BE_COMBINED);
                            break;
                        case SYSTEM:
                        default:
                            bet.state().errorsSet.remove(Error.Type.FORECAST_CANNOT_BE_COMBINED);
                            break;
                    }
                }
            }

            // Sum of single-mode possible winnings. In multi modes this value is overwritten after
            // the loop.
            BigDecimal totalPossibleWinnings = BigDecimal.ZERO;
            for (int i = 0, picksSize = pickedCount; i < picksSize; i++) {
                final Bet bet = picked.get(i);
                final BetState betState = bet.state();
                // Messages are rebuilt on every pass, so each pick's set is cleared before its
                // checks run.
                betState.messagesSet.clear();
                BigDecimal currentStake;

                switch (placementMode) {
                    case SINGLE:
                        // Singles use the pending temp stake, so the shown winnings follow what
                        // the user is typing before the stake is committed.
                        final Stake stake = bet.state().tempStake;
                        currentStake = stake.getStake();
                        // Expired, suspended and starting-price picks have no payout to compute.
                        // MINUS_ONE marks them, and they add nothing to the total.
                        final boolean betIsNotPlayable = betState.expired() || betState.suspended() || bet.getSelection().isStartingPriceOdds();
                        if (betIsNotPlayable) {
                            betState.possibleWinnings = Constants.MINUS_ONE;
                        } else {
                            // Winnings are odds times stake: odds 2.50 with stake 10 give 25.00. A
                            // checked each way adds its own winnings. A free bet subtracts the
                            // stake, so the same pick as a free bet shows 15.00.
                            BigDecimal winnings = betState.getOdds().current().value.multiply(currentStake);

                            if (betState.isEachWayChecked()) {
                                winnings = winnings.add(betState.getEwPossibleWinnings());
                            }
                            if (stake.isFreeBet()) {
                                winnings = winnings.subtract(currentStake);
                            }
                            betState.possibleWinnings = Formatter.roundPossibleWinnings(winnings);
                            // Race-cast picks and picks with non-calculable odds show their own
                            // winnings but stay out of the total.
                            if (!bet.isRaceCast() && bet.getSelection().isCalculableOdds()) {
                                totalPossibleWinnings = totalPossibleWinnings.add(betState.possibleWinnings);
                            }
                        }
                        break;
                    case SYSTEM:
                    case ACCA:
                    default:
                        break;
                }

                // A single race-cast or non-calculable pick makes the total unreliable, so it
                // switches off the max-winnings check for the whole betslip.
                if (hasMaxWinnings) {
                    maxWinningsExceedForCast = maxWinningsExceedForCast
                            || (bet.isRaceCast() || !bet.getSelection().isCalculableOdds());
                }
                Boolean allowed = null;
                switch (placementMode) {
                    case SINGLE:
                        // Combo prevention applies only to multiples, so SINGLE always clears it.
                        betState.errorsSet.remove(Error.Type.COMBO_PREVENTION);
                        currentStake = bet.state().tempStake.getStake();
                        // A stake at or below INVALID_STAKE counts as not entered and raises no
                        // error. An entered stake must reach the session minimum for singles.
                        final boolean betPlacingAllowed = currentStake.compareTo(Constants.INVALID_STAKE) <= 0
                                || currentStake.compareTo(stakeMinimalSingle()) >= 0;
                        if (betPlacingAllowed) {
                            betState.errorsSet.remove(Error.Type.INVALID_MINIMUM_STAKE);
                        } else {
                            betState.errorsSet.add(Error.Type.INVALID_MINIMUM_STAKE);
                        }
                        break;
                    case ACCA:
                        // ACCA reads the accumulator permission. SYSTEM leaves allowed null so the
                        // system permission is read below.
                        allowed = betState.isComboAllowed;
                        break;
                    case SYSTEM:
                        allowed = null;
                        break;
                    default:
                        break;
                }
                // combo prevention applies to multiple bets only
                if (placementMode == BetPlacementMode.ACCA || placementMode == BetPlacementMode.SYSTEM) {
                    if (allowed == null) {
                        allowed = betState.isSystemAllowed;
                    }
                    // A pick passes only if its mode permits combining it and no other pick blocks
                    // it; any entry in comboPreventedIDs adds COMBO_PREVENTION. Multiples judge
                    // the minimum stake at mode level, so the per-bet error is dropped here.
                    if (allowed && betState.comboPreventedIDs.isEmpty()) {
                        betState.errorsSet.remove(Error.Type.COMBO_PREVENTION);
                    } else {
                        betState.errorsSet.add(Error.Type.COMBO_PREVENTION);
                    }
                    betState.errorsSet.remove(Error.Type.INVALID_MINIMUM_STAKE);
                }
                // Race-cast bets skip the odds-change check. For the others, resolveOddsChanging
                // gets the odds trend, the acceptance setting and the bet's error set.
                if (!bet.isRaceCast()) {
                    resolveOddsChanging(mOddsAcceptance,
                            betState.getOdds().trend(), betState.errorsSet);
                }
                // Holds the monitor of the bet's error set while copying, so writers that lock the
                // same set cannot change it mid-copy. The max-stake propagation error stays on the
                // bet but is kept out of the merged set, which onCheckError receives below.
                synchronized (betState.errorsSet) {
                    resultErrorsSet.addAll(betState.errorsSet);
                    resultErrorsSet.remove(Error.Type.STAKE_TOO_HIGH_PROPAGATION);
                }
            }

            // ACCA and SYSTEM fall through into SINGLE. Multiples replace the total with the
            // mode's own possible-winnings string, parsed back into a number, and then every mode
            // shares the max-winnings check.
            switch (placementMode) {
                case ACCA:
                case SYSTEM:
                    totalPossibleWinnings = Formatter.parseLocaleDependentDouble(placementMode.possibleWinnings(this));
                case SINGLE:
                    // With a limit of 1000, a total of 1200 adds POSSIBLE_WINNINGS_EXCEEDS. A
                    // total of 900, or any cast or non-calculable pick, removes it.
                    if (hasMaxWinnings && !maxWinningsExceedForCast && totalPossibleWinnings.compareTo(userMaxWinnings) > 0) {
                        resultErrorsSet.add(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
                    } else {
                        resultErrorsSet.remove(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
                    }
                    break;
                default:
                    break;
            }

            mMaxStakePropagation.onCheckError(this, placementMode, resultErrorsSet, picked);

            // Only ACCA keeps bonus errors in the merged set; SINGLE and SYSTEM drop them.
            switch (placementMode) {
                case SYSTEM:
                    resultErrorsSet.removeAll(BONUS_ERRORS);
                    break;
                case SINGLE:
                    resultErrorsSet.removeAll(BONUS_ERRORS);
                    break;
                default:
                    break;
            }
            // In SYSTEM, a combo-prevention error is lifted as soon as any system type with
            // combinations has a stake above INVALID_STAKE. The labelled break leaves the switch
            // at the first such type.
            freeBetCheck: switch (placementMode) {
                case SYSTEM:
                    if (resultErrorsSet.contains(Error.Type.COMBO_PREVENTION)) {
                        for (BetType.Data systemType : systemTypesMap.values()) {
                            if (!systemType.combinations.isEmpty()
                                    && systemType.stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) {
                                resultErrorsSet.remove(Error.Type.COMBO_PREVENTION);
                                break freeBetCheck;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // A result of -1 means too few picks for the mode and 1 means too many; any other
            // value adds no error.
            final int pickedValidateResult = placementMode.validatePickedPicksNumber(this, pickedCount);
            if (pickedValidateResult != -1) {
                if (pickedValidateResult == 1) {
                    resultErrorsSet.add(Error.Type.WRONG_PICKS_MAX_NUMBER);
                }
            } else {
                resultErrorsSet.add(Error.Type.WRONG_PICKS_MIN_NUMBER);
            }
            switch (placementMode) {
                case ACCA:
                    // The accumulator stake is checked against the single minimum.
                    if (mBetPlacement.stakeCombo().getStake().compareTo(stakeMinimalSingle()) < 0) {
                        resultErrorsSet.add(Error.Type.INVALID_MINIMUM_STAKE);
                    }
                    break;
                case SYSTEM:
                    // Every entered system stake must reach its own type's minimum. Stakes that do
                    // are added onto INVALID_STAKE, and that sum must also reach the session's
                    // system minimum. A type below its own minimum adds the error and is left out
                    // of the sum.
                    BigDecimal minStake;
                    BigDecimal totalStake = Constants.INVALID_STAKE;
                    for (final Map.Entry<BetType, BetType.Data> entry : systemTypesMap.entrySet()) {
                        final BetType.Data typeData = entry.getValue();
                        final Stake stake = entry.getValue().stake;
                        minStake = typeData.minStake;
                        if (stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) {
                            if (stake.getStake().compareTo(minStake) < 0) {
                                resultErrorsSet.add(Error.Type.INVALID_MINIMUM_STAKE);
                            } else {
                                totalStake = totalStake.add(stake.getStake());
                            }
                        }
                    }
                    if (totalStake.compareTo(stakeMinimalSystem()) < 0) {
                        resultErrorsSet.add(Error.Type.INVALID_MINIMUM_STAKE);
                    }
                    break;
                default:
                    break;
            }
            
            resolveBetPlacementDisable(resultErrorsSet, auth, mClient.getUserDataManager().getUserInfo());

            // Starts as the total possible winnings; in ACCA any boost found below is added on
            // top.
            BigDecimal likelyToBePaidBigD = totalPossibleWinnings;
            Map<String, Object> accaFeatureData = null;

            switch (placementMode) {
                case ACCA:
                    // add acca boost message to acca result properties set here
                    final boolean freeBet = mBetPlacement.stakeCombo().isFreeBet();
                    // No boost is computed for a free-bet combo stake. AccaBoost.update also
                    // receives the error set and the combo data for this pass.
                    if (mAccaBoost != null && !freeBet) {
                        final AccaBoost.Data accaFeatureDataTemp = mAccaBoost.update(this, likelyToBePaidBigD, picked,
                                pickedCount, comboPreventionDataAcca, resultErrorsSet);
                        if (accaFeatureDataTemp != null) {
                            // Feature data is stored under AccaBoost.KEY, where
                            // getComboBonusPercentage looks for it. The boost amount counts toward
                            // the likely payout only when hasBoost is true.
                            accaFeatureData = new HashMap<>();
                            accaFeatureData.put(AccaBoost.KEY, accaFeatureDataTemp);
                        }
                        if (accaFeatureDataTemp != null && accaFeatureDataTemp.hasBoost()) {
                            likelyToBePaidBigD = likelyToBePaidBigD.add(accaFeatureDataTemp.boost);
                        }
                    }
                    break;
                case SYSTEM:
                    break;
                case SINGLE:
                default:
                    break;
            }
            // resultErrorsSet is local to this pass, so each later pass builds a fresh set instead
            // of changing the published one.
            mErrors = Collections.unmodifiableSet(resultErrorsSet);
            // Zero when the user has no limit, or when a cast or non-calculable pick switched the
            // check off.
            final BigDecimal allowedMaxWinnings = hasMaxWinnings && !maxWinningsExceedForCast ? userMaxWinnings : BigDecimal.ZERO;
            // Only the current mode's entry is replaced. The previous BettingData of that mode is
            // passed to the constructor along with the new values.
            mModesData.put(placementMode, new BettingData(totalPossibleWinnings, allowedMaxWinnings, likelyToBePaidBigD,
                    mModesData.get(placementMode), accaFeatureData));
            mObservableDelegate.notifyUpdated();
        }
    }

    /**
     * Reads the 'useHighestOdds' entry of the betslip total-odds feature map. With no config
     * manager or no config loaded yet, it reports false.
     */
    private boolean getConfigXFoldsUseHigherOdds() {
        AppConfig appConfig = null;
        final AppConfigManager appConfigManager = mClient.getAppConfigManager();
        if (appConfigManager != null) {
            appConfig = appConfigManager.getAppConfig();
        }
        if (appConfig != null) {
            return appConfig.features.betslip.totalOdds.get("useHighestOdds");
        }
        return false;
    }

    /**
     * Reads the listener field into a local once, so a concurrent setOddsChangesListener(null)
     * cannot clear it between the check and the call. Max-stake propagation is told in every case.
     */
    private void onOddsChanged(final List<Bet> oddsChangedPicks) {
        final BetslipEventMessagesHandler.OddsChangesListener listener = mOddsChangesListener;
        if (listener != null) {
            listener.onOddsChanged(oddsChangedPicks);
        }
        mMaxStakePropagation.onOddsChanged(this, oddsChangedPicks);
    }

    /**
     * This method handle different case of betslip number change.
     */
    private synchronized void numberChanged(final int newNumber, final int oldNumber) {
        // A state change chosen by defineState comes first. Otherwise, in REGULAR, an ACCA or
        // SYSTEM mode that is no longer available steps down through the modes declared before it
        // in BetPlacementMode, nearest first, and stops at the first available one.
        BetPlacementMode[] result = null;
        final BetslipState state = mState.defineState(this);
        if (mState != state) {
            result = internalSetState(state);
        } else {
            switch (mState) {
                case REGULAR:
                    final BetPlacementMode oldMode = mBetPlacement.getMode();
                    switch (oldMode) {
                        case ACCA:
                        case SYSTEM:
                            if (!isModeAvailable(oldMode)) {
                                final BetPlacementMode[] values = BetPlacementMode.values();
                                for (int i = oldMode.ordinal() - 1; i >= 0; --i) {
                                    final BetPlacementMode pickedMode = values[i];
                                    if (isModeAvailable(pickedMode)) {
                                        result = forceSetMode(pickedMode);
                                        break;
                                    }
                                }
                            }
                            break;
                        case SINGLE:
                        default:
                            break;
                    }
                    break;
                case EMPTY:
                case QUICK:
                default:
                    break;
            }
        }
        // Recomputes before observers hear of the count change, so listeners read current errors
        // and mode data. The auto-switch notice comes last, with the new size.
        internalUpdate();
        mObservableDelegate.notifyNumberChanged(this, newNumber, oldNumber);
        if (result != null) {
            mObservableDelegate.notifyModeAutoSwitched(result[0], result[1], size());
        }
    }

    /**
     * Internally set new betslip state.
     */
    @Nullable
    private BetPlacementMode[] internalSetState(@Nonnull final BetslipState state) {
        // mState is set before the per-state work, so calls made during that work see the new
        // state. Observers get the old and new state only at the end. Returns the old and new mode
        // from forceSetMode when the mode changed, otherwise null.
        BetPlacementMode[] result = null;
        final BetslipState oldState = mState;
        mState = state;
        switch (mState) {
            case REGULAR:
                // Entering REGULAR unpicks every picked bet whose committed or temp stake equals
                // INVALID_STAKE, so only bets with a stake stay picked.
                CollectionUtils.doIfFound(allBets(),
                        new CollectionUtils.Predicate<Bet>() {
                            @Override
                            public boolean test(Bet bet) {
                                return bet.state().picked
                                        && (bet.state().stake.getStake().compareTo(Constants.INVALID_STAKE) == 0
                                        || bet.state().tempStake.getStake().compareTo(Constants.INVALID_STAKE) == 0);
                            }
                        },
                        new CollectionUtils.Consumer<Bet>() {
                            @Override
                            public void consume(Bet bet) {
                                internalUnpickPicked(bet);
                            }
                        });
                // The user's multibet preference sets the starting mode. SINGLE forces singles.
                // MULTI goes to ACCA only when enough non-cast bets meet ACCA's minimum count and
                // the session agrees to switch; otherwise the mode stays as it is.
                switch (mSettings.getMultibetType()) {
                    case SINGLE:
                        result = forceSetMode(BetPlacementMode.SINGLE);
                        break;
                    case MULTI:
                        // Five bets of which two are race casts leave three that can join an
                        // accumulator.
                        final int numberOfAccaSupportedBets = size() - mCastBetsCount;
                        if (numberOfAccaSupportedBets >= BetPlacementMode.ACCA.mMinNumber) {
                            if (mBetslipSession.switchToAcca()) {
                                result = forceSetMode(BetPlacementMode.ACCA);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case QUICK:
                // QUICK always uses singles. Coming from REGULAR, bets that are not picked and
                // whose committed or temp stake equals INVALID_STAKE get picked, without their
                // stakes being reverted.
                result = forceSetMode(BetPlacementMode.SINGLE);
                switch (oldState) {
                    case REGULAR:
                        CollectionUtils.doIfFound(allBets(),
                                new CollectionUtils.Predicate<Bet>() {
                                    @Override
                                    public boolean test(Bet bet) {
                                        return !bet.state().picked
                                                && (bet.state().stake.getStake().compareTo(Constants.INVALID_STAKE) == 0
                                                || bet.state().tempStake.getStake().compareTo(Constants.INVALID_STAKE) == 0);
                                    }
                                },
                                new CollectionUtils.Consumer<Bet>() {
                                    @Override
                                    public void consume(Bet bet) {
                                        internalPick(bet, false);
                                    }
                                });
                        break;
                    case EMPTY:
                    case QUICK:
                    default:
                        break;
                }
                break;
            case EMPTY:
                // An emptied betslip returns to singles with its system stakes cleared.
                result = forceSetMode(BetPlacementMode.SINGLE);
                mBetPlacement.clearSystemStakes();
                break;
            default:
                break;
        }
        mObservableDelegate.notifyStateChanged(mState, oldState);
        return result;
    }

    /**
     * Try to set new betting mode on betslip
     *
     * @return null if new mode cannot be set on betslip or array of two modes (old and new).
     */
    @Nullable
    private BetPlacementMode[] forceSetMode(@Nonnull final BetPlacementMode mode) {
        final BetPlacementMode mode1 = mBetPlacement.getMode();
        if (mBetPlacement.setMode(mode)) {
            return new BetPlacementMode[]{mode1, mode};
        }
        return null;
    }

    /**
     * Bookkeeping for newly stored bets. Race casts raise both cast counters, and other bets
     * refresh the X-folds flags of their market. Each bet's event gets the message handler as
     * listener and is cached in the events storage. Combo data is then recalculated, in acca-boost
     * form if the session uses it, or else over all bets. Each-way data is reset, numberChanged
     * runs with the count from before the add, and socket subscription and tracking follow.
     */
    private void added(final Bet... bets) {
        for (int i = 0, betsLength = bets.length; i < betsLength; i++) {
            final Bet bet = bets[i];
            if (bet.isRaceCast()) {
                ++mCastBetsCount;
                ++mCastBetsPickedCount;
            } else {
                updateXFoldsFlags(bet.marketID);
            }
            bet.getEvent().addEventDataChangedListener(mEventMessagesHandler);
            mClient.getEventsStorage().putShortEvent(bet.getEvent());
            mObservableDelegate.notifyAdded(bet.eventID);
        }
        final int newNumber = size();
        if (mBetslipSession.isAccaBoost()) {
            calculateBetsAccaBoost();
        } else {
            requestComboPreventionData(null, allBets());
        }
        mBetPlacement.clearEachWayData();
        mMaxStakePropagation.onPickAdded(this);
        // The old count is the new size minus the bets added: going to 4 after adding 2 gives
        // numberChanged(4, 2).
        numberChanged(newNumber, newNumber - bets.length);
        mEventMessagesHandler.subscribeWebSockets(bets);

        TrackDispatcher.IMPL.onBetAdded(bets, mBetPlacement.getMode(), mState, newNumber);
    }

    /**
     * Reverses added for each bet. The bet leaves the dropped-by-user set, the cast counters, the
     * combo data and the other bets' comboPreventedIDs, and its event loses the listener. Combo
     * flags are then reapplied, numberChanged runs with the old count, and the sockets are
     * unsubscribed.
     */
    private void removed(final Bet... bets) {
        for (int i = 0, betsLength = bets.length; i < betsLength; i++) {
            final Bet bet = bets[i];
            final String betId = bet.getId();
            mSinglePuDroppedByUser.remove(betId);
            if (bet.isRaceCast()) {
                --mCastBetsCount;
                if (bet.state().picked) {
                    --mCastBetsPickedCount;
                }
            }
            if (!bet.isRaceCast()) {
                mComboPreventionData.onBetRemoved(bet.getId());
                updateXFoldsFlags(bet.marketID);
            }
            mMaxStakePropagation.onPickRemoved(this, bet.mBetID);
            // The predicate accepts every bet, so the leaving ID is removed from each remaining
            // bet's list of blocking bets.
            CollectionUtils.doIfFound(allBets(),
                    new CollectionUtils.Predicate<Bet>() {
                        @Override
                        public boolean test(Bet o) {
                            return true;
                        }
                    },
                    new CollectionUtils.Consumer<Bet>() {
                        @Override
                        public void consume(Bet bet) {
                            bet.state().comboPreventedIDs.remove(betId);
                        }
                    });
            bet.getEvent().removeEventDataChangedListener(mEventMessagesHandler);
            mObservableDelegate.notifyRemoved(bet.eventID);
        }
        final int newNumber = size();
        if (mBetslipSession.isAccaBoost()) {
            calculateBetsAccaBoost();
        }
        mBetPlacement.onPicksRemoved(bets);
        internalUpdateComboPreventionData();
        // The old count is the bets removed plus the new size: removing 3 and leaving 2 gives
        // numberChanged(2, 5).
        numberChanged(newNumber, bets.length + newNumber);
        mEventMessagesHandler.unsubscribeWebSockets(bets);
    }

    /**
     * Works on a snapshot of all bets.
     */
    private void updateXFoldsFlags(@Nonnull final String marketId) {
        updateXFoldsFlags(marketId, new LinkedHashSet<>(allBets()));
    }

    /**
     * Among bets on the same market, only the one with the highest current odds is marked
     * xFoldsCalculable. A market with a single bet leaves its flag untouched.
     */
    private void updateXFoldsFlags(@Nonnull final String marketId, final Collection<Bet> bets) {
        final Set<Bet> bets2MarketId = CollectionUtils.filterItems(bets, new HashSet<Bet>(),
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet o) {
                        return o.marketID.equals(marketId);
                    }
                });
        if (bets2MarketId.size() > 1) {
            final List<Bet> orderedBets = new ArrayList<>();
            CollectionUtils.iterate(bets2MarketId,
                    new CollectionUtils.Consumer<Bet>() {
                        @Override
                        public void consume(Bet bet) {
                            // A bet moves to the front only when its odds beat the current front,
                            // so the front ends up holding the highest odds. On a tie, the bet
                            // reached first in the HashSet's iteration stays. Odds 2.0, 3.5 and
                            // 3.0 leave 3.5 in front.
                            if (orderedBets.isEmpty()
                                    || bet.state().getOdds().current.value.compareTo(orderedBets.get(0).state().getOdds().current.value) > 0) {
                                orderedBets.add(0, bet);
                            }
                        }
                    });
            final String calculableId = orderedBets.get(0).getId();
            CollectionUtils.iterate(bets2MarketId,
                    new CollectionUtils.Consumer<Bet>() {
                        @Override
                        public void consume(Bet bet) {
                            bet.state().xFoldsCalculable = calculableId.equals(bet.getId());
                        }
                    });
        }
    }

    /**
     * Gives one temp stake to many bets and commits it. An empty list is filled in place: with all
     * bets in SINGLE mode, or with only regular bets otherwise. Bets holding a free-bet stake are
     * never overwritten. Each-way data is cleared only when that fill-in path placed a stake.
     */
    private void internalCommitSingleBetStake(final List<Bet> bets, @Nonnegative final Stake temporaryStake) {
        final boolean noBetsPicked = bets.isEmpty();
        if (noBetsPicked) {
            final BetPlacementMode mode = mBetPlacement.getMode();
            CollectionUtils.filterItems(allBets(), bets,
                    new CollectionUtils.Predicate<Bet>() {
                        @Override
                        public boolean test(Bet bet) {
                            return mode == BetPlacementMode.SINGLE || bet.getType() == Bet.TYPE_REGULAR;
                        }
                    });
        }
        boolean stakePlaced = false;
        for (Bet bet : bets) {
            if (!bet.state().tempStake.isFreeBet()) {
                bet.state().tempStake = temporaryStake;
                internalCommitBetStake(bet);
                if (noBetsPicked) {
                    stakePlaced = true;
                }
            }
        }
        if (stakePlaced) {
            mBetPlacement.clearEachWayData();
        }
        internalUpdateComboPreventionData();
    }

    /**
     * Copies the temp stake into the committed stake, picks the bet if it is not picked yet, and
     * then tells max-stake propagation.
     */
    private void internalCommitBetStake(@Nonnull final Bet bet) {
        bet.state().stake = bet.state().tempStake;
        if (!bet.state().picked) {
            internalPick(bet, false);
        }
        mMaxStakePropagation.onCommitBetStake(this, bet.mBetID);
    }

    /**
     * With ignoreExpiration true, the temp stake is first put back to the committed one. Each way
     * is always unchecked on pick, and acca boost data is requested again when the session uses
     * it.
     */
    private void internalPick(final Bet bet, final boolean ignoreExpiration) {
        final BetState state = bet.state();
        state.picked = true;
        if (ignoreExpiration) {
            internalRevertStake(bet);
        }
        if (bet.isRaceCast()) {
            ++mCastBetsPickedCount;
        }
        state.eachWayChecked = false;
        if (mBetslipSession.isAccaBoost()) {
            calculateBetsAccaBoost();
        }
    }

    /**
     * Clears the booster ID, resets the temp stake to INVALID_STAKE, unchecks each way and clears
     * shared each-way data. The committed stake is kept, so a later pick that reverts stakes can
     * restore it.
     */
    private void internalUnpickPicked(@Nonnull final Bet bet) {
        bet.state().picked = false;
        bet.state().attachedBoosterID = "";
        bet.state().tempStake = new Stake(Constants.INVALID_STAKE, false);
        if (!bet.state().attachedBoosterID.isEmpty()) {
            bet.state().attachedBoosterID = "";
            mSinglePuDroppedByUser.remove(bet.getId());
        }
        if (bet.isRaceCast()) {
            --mCastBetsPickedCount;
        }
        bet.state().eachWayChecked = false;
        mBetPlacement.clearEachWayData();
        mMaxStakePropagation.onPickRemoved(this, bet.mBetID);

        if (mBetslipSession.isAccaBoost()) {
            calculateBetsAccaBoost();
        }
    }

    /**
     * Returns true only if the temp stake actually changed, so callers can skip a recompute.
     */
    private boolean internalRevertStake(@Nonnull final Bet bet) {
        final Stake stake = bet.state().stake;
        if (!stake.equals(bet.state().tempStake)) {
            bet.state().tempStake = stake;
            return true;
        }
        return false;
    }

    /**
     * Calculate Acca boost percentage for given picks
     */
    private void calculateBetsAccaBoost() {
        // Drops the current combo data before asking again, this time only for the ACCA bet type
        // and only over picked bets.
        mComboPreventionData.reset();
        requestComboPreventionData(Collections.singletonMap(BetPlacementMode.ACCA, Collections.singleton(BetType.ACCA)),
                picked());
    }

    /**
     * Only regular-type bets are sent, keyed by ID. With fewer than two there is nothing to
     * combine and no request is made. The gateway call runs on the periodic-task executor, not on
     * the caller's thread.
     */
    private void requestComboPreventionData(final Map<BetPlacementMode, Set<BetType>> affectedBetTypes,
            final Collection<Bet> bets) {
        final Map<String, Bet> betsById = new LinkedHashMap<>();
        CollectionUtils.doIfFound(bets,
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet bet) {
                        return bet.getType() == Bet.TYPE_REGULAR;
                    }
                },
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet input) {
                        betsById.put(input.getId(), input);
                    }
                });
        final int betsSize = betsById.size();
        if (!(betsSize == 0 || betsSize == 1)) {
            // nanoTime stamps the request. A response is kept only if the current data carries an
            // earlier stamp, so a slow reply to an older request cannot replace newer data.
            final long initialRequestTime = System.nanoTime();
            final Formatter.OddsType oddsType = mClient.getUserDataManager().getSettings().getOddsFormat();
            mClient.getPeriodicTasks().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ComboPreventionData data = mClient.getGateway().calculateBets(betsById, affectedBetTypes, oddsType, null);
                        if (data != null) {
                            if (mComboPreventionData.getInitialRequestTime() < initialRequestTime) {
                                data.setInitialRequestTime(initialRequestTime);
                                mComboPreventionData = data;
                            }
                        }
                    } catch (final RequestException ex) {
                        LoggerFactory.getLogger(getClass()).error(ex.getMessage(), ex);
                    } finally {
                        // Runs whether the call succeeded, returned null or threw, so flags and
                        // errors are reapplied after every request.
                        internalUpdateComboPreventionData();
                        internalUpdate();
                    }
                }
            });
        }
    }

    /**
     * Applies the current combo data to the bets in three steps: non-combinable bets, then bets
     * not allowed in an accumulator, then bets not allowed in a system.
     */
    private void internalUpdateComboPreventionData() {
        mComboPreventionData.processNonCombinable(this);
        mComboPreventionData.processComboDisallowed(this);
        mComboPreventionData.processSystemDisallowed(this);
    }

    /**
     * Republishes the errors as a read-only copy without bonus errors and removes them from every
     * bet as well.
     */
    private void clearLoginSessionDependedErrors() {
        final Set<Error.Type> updatedErrors = new TreeSet<>(mErrors);
        updatedErrors.removeAll(BONUS_ERRORS);
        mErrors = Collections.unmodifiableSet(updatedErrors);
        CollectionUtils.iterate(allBets(),
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                        bet.state().errorsSet.removeAll(BONUS_ERRORS);
                    }
                });
    }

    /**
     * Only an EMPTY betslip starts a new session, so balance or config updates that arrive while
     * bets exist leave the limits unchanged. The new session decides whether an AccaBoost exists,
     * sets max net winnings, and sets the combo stake to its default.
     */
    private void internalUpdateSession() {
        if (mState == BetslipState.EMPTY) {
            mBetslipSession.startNewSession();
            mAccaBoost = mBetslipSession.isAccaBoost() ?
                    new AccaBoost(mClient.getAppConfigManager().getAppConfig().features.betslip.accaBoostMinOdds) :
                    null;
            mBetPlacement.setMaxNetWinnings(mBetslipSession.getMaxNetWinnings());
            mBetPlacement.setStakeCombo(new Stake(mBetslipSession.getDefaultStake(), false));
        }
    }

    @Override
    public boolean setState(@Nonnull BetslipState state) {
        // Ignored when the betslip is already in that state or the state refuses to apply.
        // Otherwise it switches, announces any automatic mode change and recomputes. Returns
        // whether the switch happened.
        boolean accepted = false;
        if (mState != state) {
            if (state.canBeApplied(this)) {
                accepted = true;
                final BetPlacementMode[] result = internalSetState(state);
                if (result != null) {
                    mObservableDelegate.notifyModeAutoSwitched(result[0], result[1], size());
                }
                internalUpdate();
            }
        }
        return accepted;
    }

    @Override
    public void resetSuccessBets(final BetPlacementSummaryData data) {
        // After placement, system stakes are cleared. Successful singles lose each way; in SYSTEM,
        // resetSystemBets clears the stakes and each way if SYSTEM is still the mode; in ACCA,
        // each way is unchecked when the first section succeeded.
        mBetPlacement.clearSystemStakes();
        List<BetPlacementSummaryData.SectionItemData> dataList = data.sectionDataList;
        switch (data.mode) {
            case SINGLE:
                CollectionUtils.iterate(data.picksData.successPicks, new CollectionUtils.Consumer<BetPlacementSummaryData.PicksData.Pick>() {
                    @Override
                    public void consume(BetPlacementSummaryData.PicksData.Pick sectionItemData) {
                        final Bet bet = mBets.get(sectionItemData.id);
                        if (bet != null) {
                            bet.state().setEachWayChecked(false);
                        }
                    }
                });
                break;
            case SYSTEM:
                resetSystemBets();
                break;
            case ACCA:
                if (!CollectionUtils.nullOrEmpty(dataList) && dataList.get(0).success) {
                    mBetPlacement.setAccaEWChecked(false);
                }
                break;
            default:
                break;
        }
        internalUpdate();
    }

    @Override
    public void resetSystemBets() {
        // Acts only while SYSTEM is the active mode.
        if (mBetPlacement.getMode() == BetPlacementMode.SYSTEM) {
            mBetPlacement.clearSystemStakes();
            mBetPlacement.clearSystemEW();
        }
    }

    /**
     * Set stake for given system type
     *
     * @param systemType {@link BetType} of system bet
     * @param stake      {@link velnedex.corp.sportsbook.core.data.Stake} to be set to bet.
     */
    @Override
    public void setSystemStake(@Nonnull BetType systemType, Stake stake) {
        // Propagation is told before the recompute, so it is up to date when internalUpdate passes
        // it the errors.
        mBetPlacement.setSystemStake(systemType, stake);
        mMaxStakePropagation.onSetSystemStake(this, systemType);
        internalUpdate();
    }

    @Override
    public Stake getSystemStake(@Nonnull BetType systemType) {
        return mBetPlacement.getSystemStake(systemType);
    }

    /**
     * Set picked state for bet with given ID.
     *
     * @param betId  bet ID to be changed
     * @param picked new state of bet
     */
    @Override
    public void pick(@Nonnull final String betId, final boolean picked) {
        // Acts only when the requested state differs from the current one, which the XOR tests.
        // Picking reverts the temp stake and clears each-way data; unpicking resets the bet. In
        // both cases combo flags are reapplied before the recompute.
        if (containsID(betId)) {
            final Bet bet = mBets.get(betId);
            if (bet.state().picked ^ picked) {
                if (picked) {
                    internalPick(bet, true);
                    mBetPlacement.clearEachWayData();
                } else {
                    internalUnpickPicked(bet);
                }
                internalUpdateComboPreventionData();
                internalUpdate();
            }
        }
    }

    @Override
    public void unpickAll() {
        // Unpicks every picked bet, then reapplies combo flags and recomputes once for the whole
        // batch.
        CollectionUtils.iterate(allBets(),
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                        if (bet.state().picked) {
                            internalUnpickPicked(bet);
                        }
                    }
                });
        internalUpdateComboPreventionData();
        internalUpdate();
    }

    @Override
    public void setPickedBetsStake(@Nonnegative final Stake stake) {
        // In EMPTY the method returns before any recompute.
        final List<Bet> picked = picked();
        switch (mState) {
            case EMPTY:
                return;
            case REGULAR:
                // In REGULAR, a stake equal to INVALID_STAKE means clear: each picked bet gets its
                // committed stake back as temp and is then unpicked. Any other stake is committed
                // to all picks.
                if (stake.getStake().compareTo(Constants.INVALID_STAKE) == 0) {
                    for (final Bet bet : picked) {
                        internalRevertStake(bet);
                        internalUnpickPicked(bet);
                    }
                } else {
                    internalCommitSingleBetStake(picked, stake);
                }
                break;
            case QUICK:
                // QUICK works on the first picked bet and needs one to exist, since next() on an
                // empty list throws NoSuchElementException. The stake is committed only when it is
                // above INVALID_STAKE.
                final Bet bet = picked.iterator().next();
                bet.state().tempStake = stake;
                if (stake.getStake().compareTo(Constants.INVALID_STAKE) > 0) {
                    internalCommitBetStake(bet);
                }
                break;
            default:
                break;
        }
        internalUpdate();
    }

    @Override
    public void setTempStake(@Nonnull final String betId, @Nonnegative final Stake stake) {
        // Changes only the pending stake. Nothing is recomputed when the bet is unknown or the
        // stake is equal.
        final Bet bet = mBets.get(betId);
        if (bet != null && !bet.state().tempStake.equals(stake)) {
            bet.state().tempStake = stake;
            internalUpdate();
        }
    }

    @Override
    public void revertBetStake(@Nonnull String betId) {
        final Bet bet = mBets.get(betId);
        if (bet != null) {
            if (internalRevertStake(bet)) {
                internalUpdate();
            }
        }
    }

    @Override
    public void commitBetStake(@Nonnull final String betId) {
        // When the temp stake differs: INVALID_STAKE unpicks the bet, a stake below the single
        // minimum is discarded by reverting, and any other stake is committed. With a minimum of
        // 0.50, 0.20 is reverted and 5 is committed. With no change, an unpicked bet is simply
        // picked.
        final Bet bet = mBets.get(betId);
        if (bet != null) {
            final Stake stake = bet.state().stake;
            final Stake tempStake = bet.state().tempStake;
            if (!stake.equals(tempStake)) {
                if (tempStake.getStake().compareTo(Constants.INVALID_STAKE) == 0) {
                    internalUnpickPicked(bet);
                } else if (tempStake.getStake().compareTo(stakeMinimalSingle()) < 0) {
                    internalRevertStake(bet);
                } else {
                    internalCommitBetStake(bet);
                }
                internalUpdate();
            } else {
                if (!bet.state().picked) {
                    internalPick(bet, false);
                    internalUpdate();
                }
            }
        }
    }

    @Override
    public void setBetStake(@Nonnegative final BigDecimal stake, @Nonnull final String... ids) {
        // Sets the committed and temp stakes together on each known ID and skips unknown IDs. It
        // recomputes once, and only if at least one ID matched.
        boolean changed = false;
        for (final String id : ids) {
            final Bet bet = mBets.get(id);
            if (bet != null) {
                bet.state().stake = bet.state().stake.setStake(stake);
                bet.state().tempStake = bet.state().tempStake.setStake(stake);
                changed = true;
            }
        }
        if (changed) {
            internalUpdate();
        }
    }

    @Override
    public void setStakeCombo(@Nonnull Stake stake) {
        // When nothing is picked, setting a combo stake picks every regular bet and reverts their
        // stakes, so the accumulator has picks to use.
        mBetPlacement.setStakeCombo(stake);
        mMaxStakePropagation.onSetAccaStake(this);
        final List<Bet> picked = picked();
        if (picked().isEmpty()) {
            CollectionUtils.filterItems(allBets(), picked,
                    new CollectionUtils.Predicate<Bet>() {
                        @Override
                        public boolean test(Bet bet) {
                            return bet.getType() == Bet.TYPE_REGULAR;
                        }
                    });
            for (final Bet bet : picked) {
                internalPick(bet, true);
            }
            mBetPlacement.clearEachWayData();
            internalUpdateComboPreventionData();
        }
        internalUpdate();
    }

    @Nonnull
    @Override
    public Stake stakeSingle() {
        // Returns the stake shared by all picked, non-expired, non-free-bet bets, or NO_STAKE if
        // they differ or none qualify. Stakes 5, 5, 5 give 5; stakes 5 and 10 give NO_STAKE.
        Stake stakeSingleResultTemporary = IBettingPresenter.NO_STAKE;
        for (Bet bet : picked()) {
            if (bet.state().expired()) {
                continue;
            }
            final Stake subStake = bet.state().stake();
            if (subStake.isFreeBet()) {
                continue;
            }
            if (stakeSingleResultTemporary.equals(IBettingPresenter.NO_STAKE)) {
                stakeSingleResultTemporary = subStake;
            } else if (!stakeSingleResultTemporary.equals(subStake)) {
                stakeSingleResultTemporary = IBettingPresenter.NO_STAKE;
                break;
            }
        }
        return stakeSingleResultTemporary;
    }

    @Override
    public boolean hasStartingPriceOdds(Collection<Bet> bets) {
        // True if any of the given bets has starting-price odds.
        return CollectionUtils.findItem(bets,
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet o) {
                        return o.getSelection().isStartingPriceOdds();
                    }
                }) != null;
    }

    @Override
    public boolean hasPickedCastPicks() {
        return mCastBetsPickedCount > 0;
    }

    /**
     * Check if given bet placement mode is available on betslip.
     *
     * @param mode type of {@link BetPlacementMode}
     */
    @Override
    public boolean isModeAvailable(final BetPlacementMode mode) {
        // Cast bets cannot join multiples, so they are not counted for ACCA or SYSTEM; -1 from
        // validatePicksNumber means too few picks. SYSTEM also needs multiples enabled in the
        // session. Six bets with two casts are checked as four for ACCA.
        boolean availableResult;
        int picksLeftSize = size();
        if (mode != BetPlacementMode.SINGLE) {
            picksLeftSize -= castBetsCount();
        }
        final int validateResult = mode.validatePicksNumber(maxNumber(), picksLeftSize);
        availableResult = validateResult != -1;
        if (mode == BetPlacementMode.SYSTEM) {
            availableResult = availableResult && isMultiplesEnabled();
        }
        return availableResult;
    }

    @Override
    public boolean isMultiplesEnabled() {
        return mBetslipSession.isEnableMultiples();
    }

    @Override
    public int castBetsCount() {
        return mCastBetsCount;
    }

    @Override
    public void invalidate() {
        (new AbstractBackgroundTask<String>(mClient) {
            @Override
            protected String requestData() {
                Betslip.this.internalUpdate();
                return "";
            }
        }).start();
    }

    @Nonnull
    @Override
    public BetslipState state() {
        return mState;
    }

    @Override
    public void placeBet() {
        if (hasBlockedError()) {
            // a blocking error prevents any bet submission
            return;
        }
        final List<Bet> picks = picked();
        // With acceptance HIGHER or NOT, pressing place accepts changed odds: each pick with a
        // trend resets its initial odds and loses ODDS_CHANGED before submission. Other acceptance
        // values leave the picks as they are.
        if (mErrors.contains(Error.Type.ODDS_CHANGED)) {
            switch (mOddsAcceptance) {
                case HIGHER:
                case NOT:
                    for (final Bet bet : picks) {
                        final BetState state = bet.state();
                        if (state.getOdds().trend() != OddsData.Trend.NONE) {
                            state.getOdds().resetInitial();
                            state.errorsSet.remove(Error.Type.ODDS_CHANGED);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        placeBet(null, picks);
    }

    @Override
    public void placeBet(@Nullable final Map<String, BetPlacementRequest> requests, @Nullable List<Bet> picks) {
        // Null picks means the picked bets of the current mode.
        if (picks == null) {
            picks = picked();
        }
        mBetPlacement.placeBet(mClient, picks, requests);
    }

    @Override
    public boolean betPlacementInProgress() {
        return mBetPlacement.mInProgress;
    }

    @Override
    public Tuple.AB<Boolean, Boolean> toggleSelection(@Nonnull Event localEvent, @Nonnull Market localMarket, @Nonnull Selection localSelection, @Nullable BetSource source) {
        // Removes the selection if it is present, and otherwise adds it with the selection ID as
        // bet key. The first value tells whether an add was attempted, the second whether the add
        // or remove succeeded.
        final String selectionId = localSelection.getId();
        final boolean toAdd;
        final boolean result;
        if (containsID(selectionId)) {
            result = remove(selectionId);
            toAdd = false;
        } else {
            result = add(localEvent, localMarket, localSelection, selectionId, source);
            toAdd = true;
        }
        return new Tuple.AB<>(toAdd, result);
    }

    @Override
    public boolean toggleFourTeamAcca(@Nonnull List<Bet> picks) {
        // If any given pick is missing, only the missing ones are added. If all are already
        // present, they are all removed, with tracking reported before the removal.
        List<Bet> missingPicks = new LinkedList<>();
        for (Bet pick : picks) {
            if (containsID(pick.getId())) {
                continue;
            }
            missingPicks.add(pick);
        }
        if (!missingPicks.isEmpty()) {
            return add(missingPicks.toArray(new Bet[0]));
        } else {
            final List<String> idList = new ArrayList<>(picks.size());
            for (Bet pick : picks) {
                idList.add(pick.getId());
            }
            TrackDispatcher.IMPL.onBetRemoved(picks.toArray(new Bet[]{}), mBetPlacement.getMode(), mState, mBets.size());
            return remove(idList);
        }
    }

    @Override
    public void addFreeBet(@Nonnull String betId, @Nonnull String freeBetId) {
        // A free bet attaches to one bet in SINGLE or to the combo in ACCA; SYSTEM ignores it.
        // Propagation is told only if a free-bet ID actually ended up set.
        switch (mBetPlacement.getMode()) {
            case SINGLE:
                final Bet bet = mBets.get(betId);
                if (bet != null) {
                    mBetPlacement.onSingleFreeBetAdded(bet, freeBetId);
                    if (!Strings.isNullOrEmpty(bet.state().getFreeBetId())) {
                        mMaxStakePropagation.onFreeBetAdded(this, bet.mBetID);
                    }
                    internalUpdate();
                }
                break;
            case ACCA:
                mBetPlacement.onAccaFreeBetAdded(freeBetId, picked());
                if (!Strings.isNullOrEmpty(getAccaFreeBetId())) {
                    mMaxStakePropagation.onAccaFreeBetAdded(this);
                }
                internalUpdate();
                break;
            case SYSTEM:
            default:
                break;
        }
    }

    @Override
    public void setEachWay(final String betId, final boolean checked) {
        // SINGLE toggles the bet's flag and ACCA the combo flag. Propagation and the recompute
        // follow only when the flag changed.
        boolean result = false;
        final BetPlacementMode mode = mBetPlacement.getMode();
        String actualBetId = null;
        switch (mode) {
            case SINGLE:
                final Bet bet = mBets.get(betId);
                if (bet != null) {
                    actualBetId = bet.mBetID;
                    result = bet.state().setEachWayChecked(checked);
                }
                break;
            case ACCA:
                result = mBetPlacement.setAccaEWChecked(checked);
                break;
            case SYSTEM:
            default:
                break;
        }
        if (result) {
            mMaxStakePropagation.onEachWayFlagChanged(this, mode, null, actualBetId);
            internalUpdate();
        }
    }

    @Override
    public void setSystemEW(@Nonnull BetType type, boolean checked) {
        // Recomputes only when BetPlacement reports a change for that system type.
        final boolean changed = mBetPlacement.setSystemEWChecked(type, checked);
        if (changed) {
            mMaxStakePropagation.onEachWayFlagChanged(this, BetPlacementMode.SYSTEM, type, null);
            internalUpdate();
        }
    }

    @Override
    public void removeFreeBet(@Nonnull String betId) {
        // Unlike addFreeBet, this starts no recompute.
        switch (mBetPlacement.getMode()) {
            case SINGLE:
                final Bet bet = mBets.get(betId);
                if (bet != null) {
                    mBetPlacement.onSingleFreeBetRemoved(bet);
                }
                break;
            case ACCA:
                mBetPlacement.onAccaFreeBetRemoved();
                break;
            case SYSTEM:
            default:
                break;
        }
    }

    @Override
    public void onShowBonusError(@Nonnull final String betId, @Nonnull Error.Type errorType) {
        // Only bonus errors can be dismissed. The bet's error is removed, and the betslip
        // recomputed, only if it was present.
        if (!BONUS_ERRORS.contains(errorType)) {
            return;
        }
        CollectionUtils.doIfFound(allBets(),
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet bet) {
                        return bet.getId().equals(betId);
                    }
                },
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                        if (bet.state().errorsSet.remove(errorType)) {
                            internalUpdate();
                        }
                    }
                });
    }

    @Override
    public void onShowBonusError(@Nonnull final Error.Type errorType) {
        // Dismisses a betslip-level bonus error and then recomputes.
        if (!BONUS_ERRORS.contains(errorType)) {
            return;
        }
        if (mErrors.contains(errorType)) {
            final Set<Error.Type> errors = new TreeSet<>(mErrors);
            errors.retainAll(BONUS_ERRORS);
            errors.remove(errorType);
            mErrors = errors;
            internalUpdate();
        }
    }

    @Override
    public boolean add(@Nonnull final Event event, @Nonnull final Market mark,
                       @Nonnull final Selection selection, @Nonnull final String betId, @Nullable final BetSource source) {
        // Refused while a placement is running, at the session's maximum size (observers are
        // told), or for an ID already present. The first bet starts a session, so the new bet gets
        // that session's default stake.
        if (betPlacementInProgress()) {
            return false;
        }
        final int numberBetsBefore = size();
        if (numberBetsBefore >= mBetslipSession.getMaxBetslipSize()) {
            mObservableDelegate.notifyAttemptToAddWithMaxSize();
            return false;
        }
        if (mBets.containsKey(betId)) {
            return false;
        }
        if (numberBetsBefore == 0) {
            internalUpdateSession();
        }
        final Bet bet = new Bet.Builder(event, selection)
                .setMarket(mark)
                .setStake(new Stake(mBetslipSession.getDefaultStake(), false))
                .setSourceElement(source)
                .build(mClient);
        mBets.put(betId, bet);
        added(bet);
        return true;
    }

    @Override
    public boolean add(@Nonnull final Bet... bets) {
        if (bets.length == 0 || betPlacementInProgress()) {
            return false;
        }
        // All or nothing. IDs already present are skipped, and if the remaining new bets would
        // pass the maximum size, none are added: with a maximum of 20, 18 present and 3 new, the
        // total would be 21 and all three are rejected. The session default stake is set only when
        // the betslip was empty.
        final Map<String, Bet> okBets_Map = new LinkedHashMap<>(bets.length);
        internalUpdateSession();
        final int countBefore = size();
        final Stake defaultStake = new Stake(getDefaultStakeSession(), false);
        for (final Bet bet : bets) {
            if (!mBets.containsKey(bet.getId())) {
                if (countBefore == 0) {
                    bet.state().stake = defaultStake;
                }
                okBets_Map.put(bet.getId(), bet);
            }
        }
        if (okBets_Map.isEmpty()) {
            return false;
        }

        if (okBets_Map.size() + mBets.size() > mBetslipSession.getMaxBetslipSize()) {
            mObservableDelegate.notifyAttemptToAddWithMaxSize();
            return false;
        }
        mBets.putAll(okBets_Map);
        added(okBets_Map.values().toArray(new Bet[0]));
        return true;
    }

    @Override
    public Bet getBet(String betId) {
        return mBets.get(betId);
    }

    @Override
    public boolean remove(@Nonnull final String betId) {
        if (betPlacementInProgress()) {
            return false;
        }
        if (mBets.containsKey(betId)) {
            final Bet bet = mBets.get(betId);
            // The removal is reported only when the bet taken out is the one read just before.
            if (mBets.remove(betId) == bet) {
                TrackDispatcher.IMPL.onBetRemoved(new Bet[]{bet}, mBetPlacement.getMode(), mState, mBets.size());
                removed(bet);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeExpiredPicks() {
        // Collects picks that carry a selection-expired or event-expired error and removes them
        // together. Tracking is reported only if something was removed.
        Set<String> mIDs = new LinkedHashSet<>();
        List<Bet> removedList = new ArrayList<Bet>();
        CollectionUtils.doIfFound(picked(),
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet bet) {
                        return bet.state().errorsSet.contains(Error.Type.SELECTION_EXPIRED)
                                || bet.state().errorsSet.contains(Error.Type.EVENT_EXPIRED);
                    }
                },
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                        mIDs.add(bet.getId());
                        removedList.add(bet);
                    }
                });
        if (remove(mIDs)) {
            TrackDispatcher.IMPL.onBetRemoved(removedList.toArray(new Bet[0]), mBetPlacement.getMode(), mState, mBets.size());
            return true;
        }
        return false;
    }

    @Override
    public boolean deselectSuspendedPicks() {
        // A one-element array, because the anonymous consumer cannot assign a local variable.
        final boolean[] wasSomethingDesabled = {false};
        CollectionUtils.doIfFound(picked(),
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet bet) {
                        return bet.state().picked
                                && bet.state().errorsSet.contains(Error.Type.MARKET_SUSPENDED);
                    }
                },
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                        internalUnpickPicked(bet);
                        wasSomethingDesabled[0] = true;
                    }
                });
        if (wasSomethingDesabled[0]) {
            internalUpdate();
        }
        return wasSomethingDesabled[0];
    }

    @Override
    public boolean remove(@Nonnull final Collection<String> ids) {
        if (betPlacementInProgress()) {
            return false;
        }
        final int size = ids.size();
        final List<Bet> removedBets_List = new ArrayList<>(size);
        CollectionUtils.doIfFound(ids,
                new CollectionUtils.Predicate<String>() {
                    @Override
                    public boolean test(String o) {
                        return mBets.containsKey(o);
                    }
                },
                new CollectionUtils.Consumer<String>() {
                    @Override
                    public void consume(String id) {
                        removedBets_List.add(mBets.remove(id));
                    }
                });
        if (removedBets_List.isEmpty()) {
            return false;
        }
        removed(removedBets_List.toArray(new Bet[removedBets_List.size()]));
        return true;
    }

    @Override
    public boolean clear() {
        // Copies the keys first, because removal changes mBets while the IDs are being iterated.
        return remove(new HashSet<>(mBets.keySet()));
    }

    @Override
    public void startUpdates() {
        // Subscribes every bet, picked or not.
        mEventMessagesHandler.subscribeWebSockets(allBets().toArray(new Bet[size()]));
    }

    @Override
    public void stopUpdates() {
        mEventMessagesHandler.unsubscribeWebSockets(allBets().toArray(new Bet[size()]));
    }

    @Override
    public int size() {
        return mBets.size();
    }

    @Override
    public boolean containsID(final String betId) {
        return mBets.containsKey(betId);
    }

    @Nonnull
    @Override
    public Collection<Bet> allBets() {
        // Iterating a synchronized map requires holding its lock. The copy lets callers iterate
        // while other threads change the map.
        synchronized (mBets) {
            return new ArrayList<>(mBets.values());
        }
    }

    @Nonnull
    @Override
    public List<Bet> picked() {
        // Which bets count as picked depends on the current mode's filter.
        return betPlacementMode().filterPicked(allBets());
    }

    @Nonnull
    @Override
    public BettingData getModeData(@Nullable BetPlacementMode forMode) {
        // Null means the current mode.
        if (forMode == null) {
            forMode = betPlacementMode();
        }
        return mModesData.get(forMode);
    }

    @Override
    public Map<BetType, BetType.Data> systemTypes() {
        return mBetPlacement.systemTypes();
    }

    @Override
    public boolean containsSystemType(@NotNull BetType type) {
        return null != type && mBetPlacement.systemTypes().containsKey(type);
    }

    @Override
    public int numberOfBets() {
        return mBetPlacement.numberOfBets(this);
    }

    @Override
    public BigDecimal totalStake(boolean includeFreeBet) {
        return mBetPlacement.totalStake(this, includeFreeBet);
    }

    @Override
    public Stake stakeCombo() {
        return mBetPlacement.stakeCombo();
    }

    @Override
    public String possibleWinnings() {
        return mBetPlacement.possibleWinnings(this);
    }

    @Override
    public BigDecimal stakeMinimalSystem() {
        return mBetslipSession.getMinSystemStake();
    }

    @Override
    public BigDecimal stakeMinimalSingle() {
        return mBetslipSession.getMinStake();
    }

    @Override
    public BigDecimal stakeMinimalSystem(@Nonnull BetType systemType) {
        // SINGLE and single-bet system types use the single minimum, and other known types use the
        // system minimum. A type missing from the current system types gives INVALID_STAKE.
        BigDecimal betTypeMinStakeResult = Constants.INVALID_STAKE;
        if (systemType == BetType.SINGLE) {
            betTypeMinStakeResult = stakeMinimalSingle();
        } else {
            final BetType.Data typeData = mBetPlacement.systemTypes().get(systemType);
            if (typeData != null) {
                if (typeData.getNumberOfBets() == 1) {
                    betTypeMinStakeResult = stakeMinimalSingle();
                } else {
                    betTypeMinStakeResult = stakeMinimalSystem();
                }
            }
        }
        return betTypeMinStakeResult;
    }

    @Override
    public BigDecimal totalOdds() {
        return mBetPlacement.totalOdds(this);
    }

    @Override
    public BetPlacementMode betPlacementMode() {
        return mBetPlacement.getMode();
    }

    @Nonnull
    @Override
    public String getAccaFreeBetId() {
        return mBetPlacement.getAccaFreeBetId();
    }

    @Override
    public boolean multipleEachWayAvailable() {
        // False when any picked selection lacks an available each way; true when nothing is
        // picked.
        return !CollectionUtils.doIfFoundOnce(picked(),
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet bet) {
                        return bet.getSelection().getEachWay() == null
                                || !bet.getSelection().getEachWay().isAvailable;
                    }
                },
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                    }
                });
    }

    @Override
    public boolean getPicksEWChecked() {
        // True if at least one picked bet has each way checked.
        return CollectionUtils.doIfFoundOnce(picked(),
                new CollectionUtils.Predicate<Bet>() {
                    @Override
                    public boolean test(Bet bet) {
                        return bet.state().eachWayChecked;
                    }
                },
                new CollectionUtils.Consumer<Bet>() {
                    @Override
                    public void consume(Bet bet) {
                    }
                }
        );
    }

    @Override
    public boolean getAccaEWChecked() {
        return mBetPlacement.getAccaEWChecked();
    }

    @Override
    public boolean getSystemEWChecked(@Nonnull BetType type) {
        return mBetPlacement.getSystemEWChecked(type);
    }

    @Override
    public synchronized boolean setBetPlacementMode(@Nonnull BetPlacementMode mode) {
        // Recomputes only when BetPlacement accepts the mode change.
        if (mBetPlacement.setMode(mode)) {
            internalUpdate();
            return true;
        }
        return false;
    }

    /**
     * Get combined collection of all active error
     */
    @Override
    public Set<Error.Type> allErrors() {
        return mErrors;
    }

    @Override
    public boolean addListener(@Nullable final IBetslipObservable.Listener listener) {
        return mObservableDelegate.addListener(listener);
    }

    @Override
    public boolean removeListener(@Nullable final IBetslipObservable.Listener listener) {
        return mObservableDelegate.removeListener(listener);
    }

    @Override
    public boolean addBetPlacementListener(IBetplacementObservable.Listener listener) {
        return mBetPlacement.addListener(listener);
    }

    @Override
    public boolean removeBetPlacementListener(IBetplacementObservable.Listener listener) {
        return mBetPlacement.removeListener(listener);
    }

    /**
     * @return the user's maximum net(!) winnings, if any
     */
    @Override
    public BigDecimal maxNetWinnings() {
        return mBetPlacement.maxNetWinnings();
    }

    @Override
    public int maxNumber() {
        return mBetslipSession.getMaxBetslipSize();
    }

    @Override
    public BigDecimal getDefaultStakeSession() {
        return mBetslipSession.getDefaultStake();
    }

    @Override
    public void onSettingsUpdated(final ISettings oldSettings, final ISettings newSettings) {
        // The settings object is stored in any case. Each listed state recomputes, but only when
        // odds acceptance or odds format changed.
        mSettings = newSettings;
        switch (mState) {
            case QUICK:
            case REGULAR:
            case EMPTY:
                boolean internalUpdateNeeded = false;
                final ISettings.OddsAcceptance newOddsAcceptance = newSettings.getOddsChangeAcceptance();
                final Formatter.OddsType newOddsFormat = newSettings.getOddsFormat();
                if (mOddsAcceptance != newOddsAcceptance) {
                    mOddsAcceptance = newOddsAcceptance;
                    internalUpdateNeeded = true;
                }
                if (mOddsFormat != newOddsFormat) {
                    mOddsFormat = newOddsFormat;
                    internalUpdateNeeded = true;
                }
                if (internalUpdateNeeded) {
                    internalUpdate();
                }
                break;
            default:
                break;
        }
    }

    // Authorization.Listener interface implementation

    @Override
    public void onStartLogin() {
        // Do nothing
    }

    @Override
    public void onFinishPartialLoginWithSuccess(final Authorization.Mode loginMode, @Nonnull final LoginResponsePartial response) {
        // Do nothing
    }

    @Override
    public void onFinishFullLoginWithSuccess(final Authorization.Mode loginMode, @Nonnull final LoginResponseFull response) {
        // Bonus errors belong to the previous login state, so they are cleared before the
        // recompute.
        clearLoginSessionDependedErrors();
        internalUpdate();
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode loginMode, AuthorizationInputData input, AuthorizationErrors.ErrorType errorType, Exception ex) {
        // Do nothing
    }

    @Override
    public void onLogout() {
        internalUpdate();
    }

    @Override
    public void onSessionExpired() {
        internalUpdate();
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {
        // Do nothing
    }

    @Override
    public void onBalanceUpdated(Balance balance) {
        // Has an effect only in EMPTY, because internalUpdateSession acts only then.
        internalUpdateSession();
    }

    @Override
    public synchronized void onAppConfigUpdate(@Nullable final AppConfig oldValue, @Nonnull final AppConfig newValue) {
        // Turning the max-stake feature off (on in the old config, off in the new) disables
        // propagation, and a flip of the useHighestOdds flag updates the cached value. Either
        // change triggers one background recompute. With no old config, only the flag comparison
        // applies.
        internalUpdateSession();
        boolean invalidate = false;
        if (ObjectUtils.notNull(oldValue)) {
            if (oldValue.features.maxStake.enable && !newValue.features.maxStake.enable){
                mMaxStakePropagation.setEnabled(this, false);
                invalidate = true;
            }
        }

        boolean oldUseHigherOdds = mXFoldsUseHigherOdds;
        boolean newUseHigherXFolds = newValue.features.betslip.totalOdds.get("useHighestOdds");

        if (oldUseHigherOdds ^ newUseHigherXFolds) {
            mXFoldsUseHigherOdds = newUseHigherXFolds;
            invalidate = true;
        }
        
        if (invalidate) {
            invalidate();
        }
    }

    @Override
    public void onFreeBetUpdated(Map<String, Bonus> bonusMap) {
        internalUpdate();
    }

    @Nonnull
    @Override
    public List<String> getUsedSingleFreeBetIds() {
        // Collects the free-bet ID of every bet that has one; duplicate IDs are kept.
        final ArrayList<String> known = new ArrayList<>();
        for (final Bet bet : allBets()) {
            final String id = bet.state().freeBetId;
            if (id != null) {
                known.add(id);
            }
        }
        return known;
    }

    @Override
    public void setOddsChangesListener(@Nullable final BetslipEventMessagesHandler.OddsChangesListener listener) {
        mOddsChangesListener = listener;
    }

    @Override
    public void checkForOddsNotMatch(final BetPlacementMode mode, final List<Bet> picks, final Map<String, BetPlacementRequest> requests) {
        // The handler is created only when the odds amendment feature is on, and is reused
        // afterwards.
        final AppConfig appConfig = mClient.getAppConfigManager().getAppConfig();
        if (ObjectUtils.notNull(appConfig) && appConfig.features.betslip.oddsAmendment) {
            if (!ObjectUtils.notNull(mOddsNotMatchHandler)) {
                mOddsNotMatchHandler = new OddsNotMatchHandler(mClient);
            }
            mOddsNotMatchHandler.checkForOddsNotMatch(this, mode, picks, requests);
        }
    }

    @Override
    public void checkForOverdue(final BetPlacementMode mode, final List<Bet> picks, final Map<String, BetPlacementRequest> requests) {
        final AppConfig appConfig = mClient.getAppConfigManager().getAppConfig();
        // Overdue checks run only while the max-stake feature is enabled in the app config.
        if (ObjectUtils.notNull(appConfig) && appConfig.features.maxStake.enable) {
            mMaxStakePropagation.checkForOverdue(mode, picks, requests, this);
        }
    }

    @Override
    public void propagateAccaStake(@Nonnull BetPlacementResult result) {
        // The three propagate methods write a result's max stake, as a non-free-bet stake, into
        // the combo, into a single bet's committed and temp stake, or into a system type. None of
        // them recompute.
        mBetPlacement.setStakeCombo(new Stake(result.getMaxStake(), false));
    }

    @Override
    public void propagateSingleStake(@Nonnull BetPlacementResult result) {
        // The bet is matched by mBetID, not by the map key.
        final Bet bet = CollectionUtils.findItem(allBets(), new CollectionUtils.Predicate<Bet>() {
            @Override
            public boolean test(Bet o) {
                return o.mBetID.equals(result.betId);
            }
        });
        if (bet != null) {
            bet.state().stake = bet.state().tempStake = new Stake(result.getMaxStake(), false);
        }
    }

    @Override
    public void propagateSystemStake(@Nonnull BetPlacementResult result) {
        mBetPlacement.setSystemStake(result.betType, new Stake(result.getMaxStake(), false));
    }

    @Override
    public void setProcessUpdateOddsOnDemandListener(OddsNotMatchHandler.UpdateTaskListener listener) {
        // Has no effect until checkForOddsNotMatch has created the handler.
        if (ObjectUtils.notNull(mOddsNotMatchHandler)) {
            mOddsNotMatchHandler.mListener = listener;
        }
    }

    @Override
    public void onOddsUpdatedOnDemand(@Nonnull List<Bet> updatedBets) {
        // Routes updated odds through the usual odds-change path, tells observers, and recomputes
        // in the background.
        onOddsChanged(updatedBets);
        mObservableDelegate.notifyOddsUpdatedOnDemand();
        invalidate();
    }

    @Override
    public boolean isUpdateOddsOnDemandRunning() {
        // False while no handler exists.
        return ObjectUtils.notNull(mOddsNotMatchHandler) && mOddsNotMatchHandler.hasActiveTask();
    }
    
    /**
     * Registered on BetPlacement in the constructor. Only the finish event does work: it clears
     * system stakes when SYSTEM is the mode and recomputes.
     */
    private class BetPlacementListener implements IBetplacementObservable.Listener {

        @Override
        public void onModeChanged(BetPlacementMode newMode) {
        }

        @Override
        public void onBetPlacementStarted() {
        }

        @Override
        public void onBetPlacementFinished(@Nullable BetPlacementSummaryData data, @Nonnull BetslipState betState, int betCount) {
            resetSystemBets();
            internalUpdate();
        }
        
    }

    @Override
    public boolean isAccaBoostEnabled() {
        return mBetslipSession.isAccaBoost();
    }

    @Override
    public BigDecimal getComboBonusPercentage() {
        // Reads the feature map of the ACCA mode data filled by internalUpdate. Returns a
        // percentage only when a boost exists and the message is one of the two congratulation
        // messages, and null otherwise.
        final BettingData data = mModesData.get(BetPlacementMode.ACCA);
        BigDecimal result = null;
        AccaBoost.Data accaFeatureData = (AccaBoost.Data) data.getModeFeatures().get(AccaBoost.KEY);
        if (accaFeatureData != null
                && accaFeatureData.hasBoost()
                && (accaFeatureData.message == BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_ACCA_BOOST
                || accaFeatureData.message == BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_MAX_ACCA_BOOST)) {
            result = accaFeatureData.boostPercentage;
        }
        return result;
    }

    @Override
    public boolean useXFoldsPrevention() {
        // Same rule internalUpdate applies: the config flag must be on and combo-prevention data
        // must be present.
        return mXFoldsUseHigherOdds && !mComboPreventionData.isEmpty();
    }
}
