/*
 * Provides shared presenter logic for bet placement views. readData loads the current error set
 * and the currency symbol. From that set, defineSubmitStateByErrors picks the submit state,
 * buildGeneralErrorData builds placeholder values for each error message, and
 * applyErrorStateOnView shows one error and sets which action buttons are visible. readData has to
 * come first, because these methods read mErrors and the system-stake message uses mCurrency.
 * Tracking of max-winnings and stake errors is kept from repeating by remembering the last tracked
 * error, which onRemoveError clears.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BettingPresenterDelegate extends BasePresenter<IBetPlacementView> {
    @Nonnull
    private final UserDataManager mUserDataManager = mClientContext.getUserDataManager();
    @Nonnull
    private final TreeSet<Error.Type> mErrors = new TreeSet<>();
    private boolean mSuspendedPlural;
    private boolean mExpiredPlural;
    @Nullable
    private TrackedErrorData mTrackedErrorData;
    /**
     * Set by updateSubmitState: true for REMOVE_EXPIRED, DESELECT, REMOVE_SUSPENDED and NOT_READY,
     * false otherwise.
     */
    boolean mEmptyFooter;
    /**
     * Currency symbol captured by readData and put in front of the formatted amount in the system
     * minimum stake message.
     */
    String mCurrency;

    BettingPresenterDelegate(IClientContext clientContext) {
        super(clientContext);
    }

    void setExpiredPlural(boolean expiredPlural) {
        mExpiredPlural = expiredPlural;
    }

    void setSuspendedPlural(boolean suspendedPlural) {
        mSuspendedPlural = suspendedPlural;
    }

    /**
     * True if any of the given types is in the current error set; with no arguments, or with no
     * errors, it is false.
     */
    boolean containsErrors(Error.Type... errorTypes) {
        if (mErrors.isEmpty()) {
            return false;
        }
        for (Error.Type errorType : errorTypes) {
            if (mErrors.contains(errorType)) {
                return true;
            }
        }
        return false;
    }

    void readData(Set<Error.Type> errors) {
        // Replaces the previous error set entirely instead of merging with it.
        mErrors.clear();
        mErrors.addAll(errors);
        // Requires the balance to have a currency set.
        mCurrency = mUserDataManager.getBalance().currency.getSymbol();
    }

    @Override
    protected void onViewUnbound(IBetPlacementView view) {
        super.onViewUnbound(view);
    }

    /**
     * Derives the submit state from the errors, works out whether the message should be plural,
     * and records in mEmptyFooter whether the state uses the default single message.
     */
    void updateSubmitState(IBetPlacementView view, @Nonnull BetslipState betslipState, @Nonnull BetPlacementMode betPlacementMode) {
        IBetPlacementPresenter.SubmitState submitState = defineSubmitStateByErrors(betslipState, betPlacementMode);
        boolean pluralMessage = false;
        boolean defaultSingleMessage = false;
        // READY and ACCEPT match no case here, so both flags stay false for them.
        switch (submitState) {
            case REMOVE_EXPIRED:
                pluralMessage = mExpiredPlural;
                defaultSingleMessage = true;
                break;
            case DESELECT:
            case REMOVE_SUSPENDED:
                pluralMessage = mSuspendedPlural;
                defaultSingleMessage = true;
                break;
            case NOT_READY:
                defaultSingleMessage = true;
                break;
        }
        mEmptyFooter = defaultSingleMessage;
        // The last argument tells the view whether system mode is active.
        view.setSubmitState(submitState,
                            pluralMessage,
                            betPlacementMode == BetPlacementMode.SYSTEM);
    }

    @Nonnull
    final IBetPlacementPresenter.SubmitState defineSubmitStateByErrors(@Nullable BetslipState betslipState, @Nonnull BetPlacementMode betPlacementMode) {
        if (mErrors.isEmpty()) {
            return IBetPlacementPresenter.SubmitState.READY;
        }
        TreeSet<IBetPlacementPresenter.SubmitState> states = new TreeSet<>();
        states.add(IBetPlacementPresenter.SubmitState.READY);
        for (Error.Type error : mErrors) {
            switch (error) {
                case EVENT_EXPIRED:
                case SELECTION_EXPIRED: {
                    states.add(IBetPlacementPresenter.SubmitState.REMOVE_EXPIRED);
                    break;
                }
                case MARKET_SUSPENDED: {
                    // A null state, or any state other than QUICK or REGULAR, adds nothing for a
                    // suspended market.
                    if (betslipState != null) {
                        switch (betslipState) {
                            case QUICK: {
                                states.add(IBetPlacementPresenter.SubmitState.NOT_READY);
                                break;
                            }
                            case REGULAR: {
                                // In REGULAR state a suspended market asks for removal in YOUR_BET
                                // mode, and for deselection in every other mode.
                                if (betPlacementMode == BetPlacementMode.YOUR_BET) {
                                    states.add(IBetPlacementPresenter.SubmitState.REMOVE_SUSPENDED);
                                } else {
                                    states.add(IBetPlacementPresenter.SubmitState.DESELECT);
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case ODDS_CHANGED: {
                    states.add(IBetPlacementPresenter.SubmitState.ACCEPT);
                    break;
                }
                case POSSIBLE_WINNINGS_EXCEEDS:
                case WRONG_PICKS_MIN_NUMBER:
                case WRONG_PICKS_MAX_NUMBER:
                case COMBO_PREVENTION:
                case INVALID_MINIMUM_STAKE:
                case YOUR_BET_ERROR:
                case BET_PLACEMENT_DISABLED:
                case BET_PLACEMENT_DISABLED_KYC: {
                    states.add(IBetPlacementPresenter.SubmitState.NOT_READY);
                    break;
                }
            }
        }
        // Returns the lowest candidate in SubmitState declaration order.
        return states.iterator().next();
    }

    @SuppressWarnings("fallthrough")
    final Map<Error.Type, Map<String, String>> buildGeneralErrorData(BetslipState betslipState, BetPlacementMode betPlacementMode, BigDecimal highlightStake, int maxBetslipSize, @Nonnull  String currency) {
        // Keyed by Error.Type in a TreeMap, so entries come out in enum declaration order.
        Map<Error.Type, Map<String, String>> errorsData = new TreeMap<>();
        for (Error.Type error : mErrors) {
            Map<String, String> data = null;
            switch (error) {
                case BET_PLACEMENT_DISABLED:
                case BET_PLACEMENT_DISABLED_KYC: {
                    break;
                }
                case WRONG_PICKS_MIN_NUMBER: {
                    int value;
                    switch (betPlacementMode) {
                        case SYSTEM: {
                            // In system mode the minimum pick count comes from the SINGLE bet
                            // type, not from the mode itself.
                            value = BetType.SINGLE.mMinNumber;
                            break;
                        }
                        case YOUR_BET:
                        case ACCA:
                        case SINGLE: {
                            value = betPlacementMode.mMinNumber;
                            break;
                        }
                        default: {
                            value = betPlacementMode.mMinNumber;
                        }
                    }
                    data = createPlaceholders("{minimum_bets}", Formatter.formatNumber(value));
                    break;
                }
                case WRONG_PICKS_MAX_NUMBER: {
                    data = createPlaceholders("{maximum_bets}",
                                              Formatter.formatNumber(maxBetslipSize));
                    break;
                }
                case INVALID_MINIMUM_STAKE: {
                    if (errorsData.containsKey(error)) {
                        continue; // do not process this error if was already added
                    }
                    switch (betPlacementMode) {
                        case YOUR_BET:
                        case SINGLE:
                        case ACCA: {
                            data = createPlaceholders("{amount}",
                                                      Formatter.formatNumber(highlightStake));
                            break;
                        }
                        case SYSTEM: {
                            // The sum starts from Constants.INVALID_STAKE and is compared against
                            // that same constant below, so the message is built only when the
                            // system stakes push the total above it.
                            BigDecimal systemTotalStake = Constants.INVALID_STAKE;
                            Map<BetType, BetType.Data> systemTypes = mClientContext.getBetslip().systemTypes();
                            BigDecimal minPossibleStake = highlightStake;
                            for (Map.Entry<BetType, BetType.Data> systemData : systemTypes.entrySet()) {
                                BetType.Data systemTypeData = systemData.getValue();
                                Stake stake = systemTypeData.stake;
                                systemTotalStake = systemTotalStake.add(stake.getStake());
                                // A system type whose stake is above INVALID_STAKE but below that
                                // type's own minimum replaces the highlighted stake in the
                                // message. If several types match, the last one in map order wins.
                                if (stake.getStake().compareTo(Constants.INVALID_STAKE) > 0
                                        && stake.getStake().compareTo(systemTypeData.minStake) < 0) {
                                    minPossibleStake = systemTypeData.minStake;
                                }
                            }

                            if (systemTotalStake.compareTo(Constants.INVALID_STAKE) > 0) {
                                String stake_value = Formatter.formatNumber(minPossibleStake);
                                data = createPlaceholders("{amount}",
                                                          mCurrency.concat(stake_value));
                                break;
                            }
                            // If no system stake lifts the total, the error gets no entry.
                            continue;
                        }
                    }
                    break;
                }
                case COMBO_PREVENTION: {
                    // Combo prevention never gets an entry in the map.
                    continue;
                }
                case YOUR_BET_ERROR: {
                    break;
                }
                case EVENT_EXPIRED:
                case SELECTION_EXPIRED:
                case MARKET_SUSPENDED: {
                    // Outside YOUR_BET mode these errors are dropped in REGULAR state and get a
                    // null entry in other states. In YOUR_BET mode they fall through to the case
                    // below, which only drops SINGLE and SYSTEM modes, so they always end up with
                    // a null entry.
                    if (betPlacementMode != BetPlacementMode.YOUR_BET) {
                        switch (betslipState) {
                            case REGULAR: {
                                continue;
                            }
                        }
                        break;
                    }
                }
                case FREE_BET_REMOVED_ON_LOGOUT: {
                    // The free bet notice is dropped in REGULAR state for SINGLE and SYSTEM modes,
                    // and gets a null entry otherwise.
                    switch (betslipState) {
                        case REGULAR: {
                            switch (betPlacementMode) {
                                case SINGLE:
                                case SYSTEM: {
                                    continue;
                                }
                            }
                        }
                    }
                    break;
                }
                case POSSIBLE_WINNINGS_EXCEEDS: {
                    break;
                }
                case STAKE_ADJUSTED_ONE_BET:
                case STAKE_ADJUSTED_FEW_BETS: {
                    // Null when no max stake is known yet; applyErrorStateOnView then shows the
                    // loading view.
                    data = getMaxStakeData(betPlacementMode, error, currency);
                    break;
                }
            }
            // Any case that only breaks stores a null value here, which still marks the error as
            // present.
            errorsData.put(error, data);
        }
        return errorsData;
    }

    /**
     * Reads the mode's BettingData from the betslip and formats one result's max stake with the
     * currency. SINGLE answers only STAKE_ADJUSTED_ONE_BET, ACCA answers both adjusted-stake
     * types, SYSTEM answers only the one-bet type, and any other mode returns null.
     */
    private Map<String, String> getMaxStakeData(@Nonnull BetPlacementMode betPlacementMode,
                                                @Nonnull Error.Type type, @Nonnull String currencyCode) {
        Map<String, String> errorData = null;

        BettingData betData = mClientContext.getBetslip().getModeData(betPlacementMode);
        switch (betPlacementMode) {
            case SINGLE: {
                Map<String, BetPlacementResult> results = betData.getResults(BetType.SINGLE);
                if (results != null && type == Error.Type.STAKE_ADJUSTED_ONE_BET) {
                    // Takes the first entry in the results map's iteration order; with several
                    // single bets, which one that is depends on the map.
                    BetPlacementResult result = results.values().iterator().next();
                    BigDecimal bigDecimal = result.getMaxStake();
                    if(bigDecimal != null) {
                        errorData = createPlaceholders("{max_stake_value_with_currency}",
                                       Formatter.formatDisplayStakeWithCurrency(currencyCode,
                                                                                bigDecimal));
                    }
                }
                break;
            }
            case ACCA: {
                Map<String, BetPlacementResult> results = betData.getResults(BetType.ACCA);
                if (results != null
                        && !results.isEmpty()) {
                    BetPlacementResult betPlacementResult = results.values().iterator().next();
                    if (betPlacementResult != null && betPlacementResult.getMaxStake() != null) {
                        errorData = createPlaceholders("{max_stake_value_with_currency}",
                                       Formatter.formatDisplayStakeWithCurrency(currencyCode,
                                                                                betPlacementResult.getMaxStake()));
                    }
                }
                break;
            }
            case SYSTEM: {
                Map<BetType, Map<String, BetPlacementResult>> allBetPlacementResults = betData.getAllResults();
                for (Map.Entry<BetType, Map<String, BetPlacementResult>> allResult : allBetPlacementResults.entrySet()) {
                    if (type == Error.Type.STAKE_ADJUSTED_ONE_BET) {
                        // Goes through the bet types in map order and returns the first one whose
                        // first result carries a max stake.
                        BetPlacementResult result = allResult.getValue().values().iterator().next();
                        BigDecimal bigDecimal = result.getMaxStake();
                        if(bigDecimal != null) {
                            return createPlaceholders("{max_stake_value_with_currency}",
                                    Formatter.formatDisplayStakeWithCurrency(currencyCode,
                                            bigDecimal));
                        }
                    }
                }
                break;
            }
        }
        return errorData;
    }

    void onRemoveError() {
        // After this, the next max-winnings or stake error is tracked again even if it matches the
        // last one.
        mTrackedErrorData = null;
    }

    /**
     * Shows the error, sends a tracking event for max-winnings and stake errors, and then sets
     * which action buttons and loading view are visible for the error type.
     */
    void applyErrorStateOnView(@Nonnull IBetPlacementView view, boolean backOrKeepStakeSupported, Error.Type errorType, Map<String, String> data, BetPlacementMode betPlacementMode, Stake highlightStake, Odds totalOdds, Collection<Bet> showMaxNetWinningsSelections) {
        view.showError(errorType, data);
        switch (errorType) {
            case POSSIBLE_WINNINGS_EXCEEDS:
            case MAX_STAKE_LOWER_MINIMUM:
            case STAKE_TOO_HIGH: {
                TrackedErrorData trackedErrorData = new TrackedErrorData(errorType,
                                                                         betPlacementMode,
                                                                         highlightStake,
                                                                         totalOdds);
                // Sends an event only when the error, mode, stake or odds differ from the last
                // tracked one, so a redraw with the same values is not reported twice.
                if (!trackedErrorData.equals(mTrackedErrorData)) {
                    TrackDispatcher.IMPL.onErrorMaxNetWinningBreached(betPlacementMode,
                                                                      highlightStake,
                                                                      totalOdds,
                                                                      showMaxNetWinningsSelections,
                                                                      view.getType());
                    mTrackedErrorData = trackedErrorData;
                }
                break;
            }
            default: {
                // Any other error clears the memory, so a later return of a max-winnings error is
                // tracked again.
                mTrackedErrorData = null;
                break;
            }
        }

        switch (errorType) {
            case STAKE_ADJUSTED_ONE_BET: {
                view.hideDepositButton();
                view.hideSettingsButton();
                view.hideUpdateStakeButton();
                view.hideContactUsButton();
                view.hideVerifyButton();
                // Null data means the max stake is not known yet, so a loading view stands in for
                // the message value.
                if (data == null) {
                    view.showUpdateStakeLoadingView();
                } else {
                    view.hideUpdateStakeLoadingView();
                }
                break;
            }
            case INSUFFICIENT_FUNDS: {
                view.showDepositButton();
                view.hideSettingsButton();
                view.hideUpdateStakeButton();
                view.hideUpdateStakeLoadingView();
                view.hideContactUsButton();
                view.hideVerifyButton();
                break;
            }
            case STAKE_TOO_HIGH: {
                if (data != null) {
                    // A non-empty "{X}" value shows the update-stake button when keeping the stake
                    // is supported; a missing or empty value shows the loading view instead. Null
                    // data leaves visibility unchanged.
                    String x = data.get("{X}");
                    if (!Strings.isNullOrEmpty(x)) {
                        if (backOrKeepStakeSupported) {
                            view.showUpdateStakeButton();
                        } else {
                            view.hideUpdateStakeButton();
                        }
                        view.hideDepositButton();
                        view.hideSettingsButton();
                        view.hideUpdateStakeLoadingView();
                        view.hideContactUsButton();
                        view.hideVerifyButton();
                        break;
                    }
                    view.hideDepositButton();
                    view.hideSettingsButton();
                    view.hideUpdateStakeButton();
                    view.hideContactUsButton();
                    view.hideVerifyButton();
                    view.showUpdateStakeLoadingView();
                }
                break;
            }
            case BET_PLACEMENT_DISABLED: {
                view.hideDepositButton();
                view.hideUpdateStakeButton();
                view.hideUpdateStakeLoadingView();
                view.hideSettingsButton();
                view.hideVerifyButton();
                view.showContactUsButton();
                break;
            }
            case BET_PLACEMENT_DISABLED_KYC: {
                view.hideDepositButton();
                view.hideUpdateStakeButton();
                view.hideUpdateStakeLoadingView();
                view.hideContactUsButton();
                view.hideSettingsButton();
                view.showVerifyButton();
                break;
            }
            case ODDS_CHANGED: {
                view.hideDepositButton();
                view.hideUpdateStakeButton();
                view.hideUpdateStakeLoadingView();
                view.hideContactUsButton();
                view.hideVerifyButton();
                view.showSettingsButton();
                break;
            }
            default: {
                // Every error without its own button hides all action buttons and the loading
                // view.
                view.hideDepositButton();
                view.hideSettingsButton();
                view.hideUpdateStakeButton();
                view.hideUpdateStakeLoadingView();
                view.hideContactUsButton();
                view.hideVerifyButton();
            }
        }
    }

    Map<String, String> createPlaceholders(String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    BigDecimal parseEnteredStake(@Nonnull String stake) {
        // Empty input maps to INVALID_STAKE instead of being parsed.
        return !stake.isEmpty() ? Formatter.parseLocaleDependentDouble(stake) : Constants.INVALID_STAKE;
    }

    /**
     * Key for tracking of max-winnings errors: two instances are equal when their error, mode,
     * stake and odds match, with stake and odds compared in a null-tolerant way through
     * ObjectUtils.
     */
    private static class TrackedErrorData {
        @Nonnull final Error.Type error;
        @Nonnull final BetPlacementMode mode;
        @Nullable final Stake stake;
        @Nullable final Odds totalOdds;

        private TrackedErrorData(@Nonnull Error.Type error, @Nonnull BetPlacementMode mode, @Nullable Stake stake, @Nullable Odds totalOdds) {
            this.error = error;
            this.mode = mode;
            this.stake = stake;
            this.totalOdds = totalOdds;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            TrackedErrorData that = (TrackedErrorData) object;
            return !(!that.error.equals(error)
                    || !that.mode.equals(mode)
                    || !ObjectUtils.equals(stake, that.stake)
                    || !ObjectUtils.equals(totalOdds, that.totalOdds));
        }
    }
}
