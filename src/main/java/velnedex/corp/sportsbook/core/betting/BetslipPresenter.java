/*
 * Connects the bet slip model to the regular bet slip screen across its single, acca and system
 * modes, and turns user input back into stake changes on the slip. readData caches the acca boost
 * feature data and multiple each-way availability. updateView uses those cached values to work out
 * enabled tabs, the mode info line and the system rows, then pushes everything to the view in one
 * UI action, including the main stake field, acca boost, free bet and each-way controls. A stake
 * being edited lives in the stake presenter as either a main stake or a (bet type, stake) pair for
 * system mode; keyboard text updates it live, and done, finish and navigation handlers write it
 * into the bet slip and then clear it. The keyboard close listener is registered on bind and
 * removed on unbind, and user clicks are reported to the tracking dispatcher.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.betting.view.IBetslipPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetslipView;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.BonusBetType;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardManager;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BetslipPresenter extends AbsBetPlacementPresenter<IBetslipView> implements IBetslipPresenter, KeyboardManager.KeyboardCloseListener {

    /**
     * One row of the system-mode list. The final fields are fixed at construction, and setStake
     * and setStakeUserEntered return modified copies. The three non-final flags are filled in
     * after construction by getSystemTypesDataList.
     */
    public static class SystemData {
        public final BetType    type;
        public final String     name;
        public final Stake      stake;
        public final String     value;
        public @Nullable final String errorMessage;
        public final boolean    showLoading;
        public final boolean    highlightStake;
        public final String     stakeUserEntered;
        public boolean showMinStakeError;
        public boolean systemEWChecked;
        public boolean systemEWAvailable;

        /**
         * Leaves stakeUserEntered null and both each-way flags false; callers set those flags
         * afterwards.
         */
        SystemData(BetType type, String name, String value, Stake stake, @Nullable String errorMessage, boolean showLoading, boolean highlightStake) {
            this(type, name, value, stake, null, errorMessage, showLoading, highlightStake, false, false);
        }

        private SystemData(BetType type, String name, String value, Stake stake, String stakeUserEntered, @Nullable String errorMessage, boolean showLoading, boolean highlightStake, boolean systemEWChecked, boolean systemEWAvailable) {
            this.type = type;
            this.name = name;
            this.value = value;
            this.stake = stake;
            this.errorMessage = errorMessage;
            this.showLoading = showLoading;
            this.highlightStake = highlightStake;
            this.stakeUserEntered = stakeUserEntered;
            this.systemEWAvailable = systemEWAvailable;
            this.systemEWChecked = systemEWChecked;
        }

        /**
         * The copy carries every constructor argument except the new stake; showMinStakeError is
         * not a constructor argument, so the copy starts with it false.
         */
        public SystemData setStake(Stake stake) {
            return new SystemData(type, name, value, stake, stakeUserEntered, errorMessage, showLoading, highlightStake, systemEWChecked, systemEWAvailable);
        }

        public SystemData setStakeUserEntered(String stakeUserEntered) {
            return new SystemData(type, name, value, stake, stakeUserEntered, errorMessage, showLoading, highlightStake, systemEWChecked, systemEWAvailable);
        }

        /**
         * Equality looks only at type, value, stake, stakeUserEntered and showMinStakeError, so
         * rows that differ only in name, error message, loading, highlight or each-way flags
         * compare equal; hashCode hashes the same five fields to stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SystemData that = (SystemData) o;
            return showMinStakeError == that.showMinStakeError &&
                    type == that.type &&
                    Objects.equals(value, that.value) &&
                    Objects.equals(stake, that.stake) &&
                    Objects.equals(stakeUserEntered, that.stakeUserEntered);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value, stake, stakeUserEntered, showMinStakeError);
        }

        @Override
        public String toString() {
            return type.toString();
        }
    }

    /**
     * Set in readData: holds boost data only in ACCA mode and is null otherwise, or when the mode
     * features hold no boost entry; read by updateView, the footer and defineSubmitState.
     */
    private AccaBoost.Data mAccaBoostData;
    /**
     * Cached in readData and used both for the system rows' each-way flag and for the acca
     * each-way checkbox visibility.
     */
    private boolean mMultipleEachWayAvailable;

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    private @Nonnull final BetPlacementMode mModes[] = BetPlacementMode.values();
    /**
     * Parallel to mModes by index, so slot i tells whether mModes[i] (ordinal i) is selectable;
     * refilled on every updateView before being passed to the view.
     */
    private @Nonnull final boolean[] mTabsEnabled = new boolean[mModes.length];

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public BetslipPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    // ------------------------------------------------------------------------
    // BasePresenter
    // ------------------------------------------------------------------------


    @Override
    protected void readData() {
        // The inherited read runs first, and then the values this subclass needs are derived from
        // the slip.
        super.readData();

        mMultipleEachWayAvailable = mBetslip.multipleEachWayAvailable();

        // The boost lookup happens only in ACCA mode. The cast expects AccaBoost.KEY to map to an
        // AccaBoost.Data, and a missing entry leaves null, which later code treats as no boost.
        if(mBetPlacementMode == BetPlacementMode.ACCA) {
            mAccaBoostData = (AccaBoost.Data)mBettingData.getModeFeatures().get(AccaBoost.KEY);
        } else {
            mAccaBoostData = null;
        }
    }

    @Nonnull
    @Override
    protected BetslipState getBetslipState() {
        return BetslipState.REGULAR;
    }

    @Override
    void openSettings(@Nonnull IBetslipView betslipView) {
        super.openSettings(betslipView);
        TrackDispatcher.IMPL.onBetSlipSettingsClick(mBetslipState, mBetPlacementMode);
    }

    @Override
    protected void onViewBound(@Nonnull IBetslipView view) {
        // The start time is marked before super.onViewBound so that the measured handle phase
        // covers the inherited binding work; the data is reported by onOpenBetslip at the end.
        getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);

        super.onViewBound(view);

        // The tab index is the mode ordinal, the same mapping onTabSelected uses in reverse
        // through mModes.
        view.selectTab(mBetPlacementMode.ordinal());
        // Registered only while a view is bound; onViewUnbound removes it, so keyboard close
        // callbacks reach this presenter only during that window.
        KeyboardManager.getInstance().setKeyboardCloseListener(this);
        TrackDispatcher.IMPL.onOpenBetslip(BetslipState.REGULAR, getTrackPerformanceData());
    }

    @Override
    protected void onViewUnbound(IBetslipView iAbsBetSlipView) {
        super.onViewUnbound(iAbsBetSlipView);

        KeyboardManager.getInstance().removeKeyboardCloseListener();
    }

    @Override
    public void onModeChanged(BetPlacementMode mode) {
        // On a switch, SINGLE drops general bonus errors, ACCA drops per-pick errors, and SYSTEM
        // drops both, so errors from the old mode are not carried into the new tab.
        runViewAction(view -> view.selectTab(mode.ordinal()));

        switch (mode) {
            case SINGLE:
                mGeneralErrorReflector.forceRemoveError(Betslip.BONUS_ERRORS);
                mGeneralErrorReflector.purge();

                break;
            case ACCA:
                mPicksErrorReflector.purge();
                mPickErrors.clear();

                break;
            case SYSTEM:
                mGeneralErrorReflector.forceRemoveError(Betslip.BONUS_ERRORS);
                mGeneralErrorReflector.purge();

                mPicksErrorReflector.purge();
                mPickErrors.clear();

                break;
        }
    }

    @Override
    public void onModeAutoSwitched(BetPlacementMode previousMode, BetPlacementMode newMode, int numberOfBets) {
        // The auto-switch is only reported to the user here; the mode itself is already changed by
        // the caller.
        showModeAutoSwitchedMessage(previousMode, newMode, numberOfBets);
    }

    @Override
    protected void updateView() {
        super.updateView();

        // Availability is asked for every mode on each update, in enum order, so the array matches
        // the tab order the view uses.
        for (int i = 0; i < mModes.length; i += 1) {
            mTabsEnabled[i] = mBetslip.isModeAvailable(mModes[i]);
        }

        final AccaBoost.Data accaBoostData = mAccaBoostData;
        final boolean accaBoostAvailable = mBetslip.isAccaBoostEnabled();

        final String infoLineValue;
        final boolean accaMinPicksMet;
        final List<SystemData> systemList;
        final boolean isAcca;
        final boolean ukOddsFormat;
        final boolean showTotalOdds;
        final boolean showToWin;

        // The info line in SINGLE and SYSTEM is the bet count, or "-" when it is zero. In ACCA it
        // is "N @ odds": with 3 picks it reads "3 @ " followed by the formatted total odds, or "3
        // @ -" when any picked selection has starting price odds, because total odds then can't be
        // shown. An empty footer gives just "-".
        switch (mBetPlacementMode) {
            case SINGLE: {
                systemList = null;
                isAcca     = false;
                showToWin  = false;
                ukOddsFormat = false;

                final int bets = mBetslip.numberOfBets();
                infoLineValue  = (bets == 0) ? "-" : Formatter.formatCount(bets);

                showTotalOdds = false;

                break;
            }
            case ACCA: {
                systemList = null;
                isAcca     = true;

                ukOddsFormat = mUserDataManager.getSettings().getOddsFormat() == Formatter.OddsType.UK;
                // Total odds are shown only when there is no boost data and the combo stake isn't
                // a free bet, while to-win needs boost data that actually has a boost; which of
                // the two the view uses is decided below by accaBoostAvailable.
                showTotalOdds = (accaBoostData == null) && !mBetslip.stakeCombo().isFreeBet();
                showToWin = (accaBoostData != null) && accaBoostData.hasBoost();

                if(!mEmptyFooter) {
                    String oddsLine = Formatter.formatCount(mPickedPicksNumber) + " @ ";
                    String totalOddsString = "-";

                    if (!mBetslip.hasStartingPriceOdds(mPickedPicks)) {
                        totalOddsString = Formatter.formatTotalOdds(mUserDataManager.getSettings().getOddsFormat(), mBetslip.totalOdds());
                    }
                    infoLineValue   = oddsLine + totalOddsString;
                } else {
                    infoLineValue   = "-";
                }

                break;
            }
            case SYSTEM: {
                final int bets = mBetslip.numberOfBets();
                infoLineValue  = (bets == 0) ? "-" : Formatter.formatCount(bets);

                systemList = getSystemTypesDataList();
                isAcca     = false;
                ukOddsFormat = false;
                showTotalOdds = false;
                showToWin = false;

                break;
            }
            // Assigns every final local for any other mode value, which the compiler needs for
            // definite assignment.
            default: {
                systemList = null;
                isAcca     = false;
                ukOddsFormat = false;
                infoLineValue  = "";
                showTotalOdds = false;
                showToWin  = false;
            }
        }

        // The pick values are read before the UI action is posted, so the lambda works on the
        // collection taken at this point.
        final Collection picksData  = getPicksData().values();
        // Computed in every mode, but only the acca free bet and each-way controls use it, and
        // both hide themselves outside ACCA.
        accaMinPicksMet = BetPlacementMode.ACCA.mMinNumber <= mPickedPicks.size();

        // The order is: info line, tabs and list first, then the boost, main stake, free bet and
        // each-way controls, and finally the label variant for the current mode.
        runViewUIAction(view -> {
            view.showModeInfoLabel(!ukOddsFormat);
            view.setModeInfoLineValue(infoLineValue);
            view.setTabsEnabled(mTabsEnabled);
            view.setListData(picksData, systemList);

            updateAccaBoost(view, accaBoostData);
            updateMainStakeField();

            updateAccaFreebetMode(view, accaMinPicksMet);
            updateAccaEachWayMode(view, accaMinPicksMet);

            // In ACCA with the boost feature on, the to-win label takes the place of the total
            // odds label; SINGLE and SYSTEM always show the number-of-bets label.
            if(isAcca) {
                if (accaBoostAvailable) {
                    view.showToWin(showToWin);
                } else {
                    view.setModeInfoLabelTotalOdds(showTotalOdds);
                }
            } else {
                view.setModeInfoLabelNumberOfBets();
            }
        });
    }

    @Override
    String getPickStake(BetPlacementMode mode, BigDecimal stake, boolean freeBet) {
        switch (mode) {
            case SINGLE: {
                if(!freeBet){
                    return "-";
                }
                return super.getPickStake(mode, stake, true);
            }
        }
        return null;
    }

    @Nonnull
    @Override
    String getInfoStake(BigDecimal stake) {
        // Formats the amount as a plain number; the currency goes to the view as a separate
        // argument, as in setInfoData.
        return Formatter.formatNumber(stake);
    }

    /**
     * Builds one row per system type, in the slip's iteration order. Each row gets its
     * placement-result state, its bet count and stake, a below-minimum flag and its each-way
     * flags; the ACCA row may then be moved.
     */
    private List<SystemData> getSystemTypesDataList() {
        final List<SystemData> systemDataList = new ArrayList<>();
        final Map<BetType, Map<String, BetPlacementResult>> results = mBetslip.getModeData(BetPlacementMode.SYSTEM).getAllResults();

        boolean mMoveAccaBelowGroup = false;

        for (Map.Entry<BetType, BetType.Data> entry : mBetslip.systemTypes().entrySet()) {
            final BetType type = entry.getKey();
            final BetType.Data data = entry.getValue();
            switch (type) {
                case ACCA: {
                    // When the ACCA type covers exactly 3 picks and there are more than two system
                    // types, the ACCA row is later moved to index 2. For example, with four types
                    // and ACCA fourth, it is removed and reinserted third. A size above two
                    // guarantees that index 2 is still valid after the removal.
                    if(data.picksCount == 3) {
                        mMoveAccaBelowGroup = mBetslip.systemTypes().entrySet().size() > 2;
                    }
                    break;
                }
                default: {
                    //do nothing
                }
            }

            String errorMessage = null;
            boolean showLoading = false;
            boolean highlightStake = false;

            // With no placement results for the type yet, the row shows loading. Otherwise only
            // the first result is looked at. If it carries a max stake, the stake-too-high text
            // gets that amount with currency in place of {X} and the stake is highlighted. If it
            // carries none, {X} is removed and the row shows loading again.
            final Map<String, BetPlacementResult> betResults = results.get(type);
            if (CollectionUtils.nullOrEmpty(betResults)) {
                showLoading = true;
            } else {
                final BetPlacementResult placementResult = betResults.values().iterator().next();
                final BigDecimal maxStake = placementResult.getMaxStake();
                String stakeTooHigh = mClientContext.getResourcesProvider().stringFromEnum(Error.Type.STAKE_TOO_HIGH_PROPAGATION);

                if( maxStake !=null ){
                    errorMessage = stakeTooHigh.replace("{X}", "" + Formatter.formatDisplayStakeWithCurrency(mCurrency, maxStake) );
                    highlightStake = true;
                } else {
                    errorMessage = stakeTooHigh.replace("{X}","" );
                    showLoading = true;
                }
            }

            final BetType  betType = type;
            final String   betName = mClientContext.getResourcesProvider().betTypeStringByPicksCount(betType, data.picksCount);
            // Gives a prefix such as "4 x " for four bets; the row's stake is shown after it.
            final String   value   = Formatter.formatCount(data.getNumberOfBets()) + " x ";
            final Stake    stake = data.stake;

            final SystemData systemData = new SystemData(betType, betName, value, stake, errorMessage, showLoading, highlightStake);

            // Flags a stake that was entered (above INVALID_STAKE) but is below the system minimum
            // for this type; with a minimum of 0.10, a stake of 0.05 sets the flag, and an unset
            // stake never does.
            systemData.showMinStakeError = data.stake.getStake().compareTo(Constants.INVALID_STAKE) > 0 &&
                    data.stake.getStake().compareTo(mBetslip.stakeMinimalSystem(type)) < 0;

            systemData.systemEWChecked = mBetslip.getSystemEWChecked(type);
            systemData.systemEWAvailable = mMultipleEachWayAvailable;

            systemDataList.add(systemData);
        }

        // findItem can return null when no ACCA row exists, so the move only happens when one was
        // found.
        if (mMoveAccaBelowGroup) {
            final SystemData data = CollectionUtils.findItem(systemDataList, item -> item.type == BetType.ACCA);
            if (data != null) {
                systemDataList.remove(data);
                systemDataList.add(2, data);
            }
        }

        return systemDataList;
    }

    /**
     * Chooses the stake to show: the stake being edited in the stake presenter wins, then the
     * slip's stored stake for the mode, then NO_STAKE. It then derives the title, multiplier and
     * value text for the current mode and sends them to the view in one call.
     */
    @Override
    public void updateMainStakeField() {
        final Stake stake;
        final String name, multiplier, value;
        final boolean ewShow;
        final boolean showDashAsTitleText;

        String valueText = "";

        switch (mBetPlacementMode) {
            case SINGLE:
                Stake tempStake = mStakePresenter.getCurrentEditingMainStake();

                if(tempStake == null) {
                    tempStake = mBetslip.stakeSingle();

                    if (tempStake == null) {
                        tempStake = NO_STAKE;
                    }
                }

                stake = tempStake;

                // Counts only picks without a free bet id, summing their counts. Three picks of
                // count 1, one of them on a free bet, give "2 x ".
                int picksNumber = 0;

                for(Bet bet : mPickedPicks){
                    if( Strings.isNullOrEmpty(bet.state().getFreeBetId())){
                        picksNumber += bet.getCount();
                    }
                }

                multiplier = String.valueOf(picksNumber) + " x ";
                name       = mClientContext.getResourcesProvider().stringFromEnum(BetPlacementMode.SINGLE);
                // A dash replaces the amount when every pick uses a free bet, or when the
                // too-few-picks error is present while some picks exist. The each-way flag sent to
                // the view is the inverse of the slip's picks each-way state.
                value      = (mAllPickedWithFreeBet || (mErrors.contains(Error.Type.WRONG_PICKS_MIN_NUMBER) && mPickedPicksNumber != 0))? "-":null;
                ewShow = !mBetslip.getPicksEWChecked();
                showDashAsTitleText = value != null;
                break;
            case ACCA:
                tempStake = mStakePresenter.getCurrentEditingMainStake();

                if(tempStake == null) {
                    // With too few picks for an acca and no edit in progress, an invalid stake is
                    // shown instead of the stored combo stake.
                    if (mErrors.contains(Error.Type.WRONG_PICKS_MIN_NUMBER)) {
                        tempStake = new Stake(Constants.INVALID_STAKE, false);
                    } else {
                        tempStake = mBetslip.stakeCombo();
                    }

                    if (tempStake == null) {
                        tempStake = NO_STAKE;
                    }
                }

                // A stake at or below INVALID_STAKE is reset to the NO_STAKE amount through
                // setStake, so its other properties, such as the free bet flag, stay with it.
                stake = tempStake.getStake().compareTo(Constants.INVALID_STAKE) <= 0 ? tempStake.setStake(NO_STAKE.getStake()) : tempStake;
                multiplier = "";
                name       = mClientContext.getResourcesProvider().accaStringByPicksCount(mPickedPicks.size());
                value      = (mErrors.contains(Error.Type.WRONG_PICKS_MIN_NUMBER) && mPickedPicksNumber != 0) ? "-":null;
                showDashAsTitleText = value != null;
                ewShow = true;
                break;
            // Any other mode, including SYSTEM, shows an empty dashed main field; system stakes
            // are edited per row.
            default:
                stake      = NO_STAKE;
                name       = "";
                multiplier = "";
                value      = "-";
                showDashAsTitleText = true;
                ewShow = false;
        }

        // The text is the explicit dash if there is one, otherwise the formatted stake when it is
        // above the NO_STAKE amount, otherwise empty.
        if (value != null ){
            valueText = value;
        } else if (stake.getStake().compareTo(NO_STAKE.getStake()) > 0 ){
            valueText = Formatter.formatNumber(stake.getStake());
        }

        final String stakeText = valueText;
        runViewAction(view -> view.showMainStakeField(name, multiplier, stakeText, stake.isFreeBet(), ewShow, showDashAsTitleText));
    }

    /**
     * The toast text comes from the enum constant name with only the first letter upper case, so
     * ACCA gives "Acca Tab is active". The matching tab is selected in the same action.
     */
    private void showModeAutoSwitchedMessage(BetPlacementMode previousMode, BetPlacementMode newMode, int numberOfBets) {
        runViewAction(view -> {
            view.selectTab(newMode.ordinal());
            String name = newMode.name().toLowerCase();
            name = (name.substring(0, 1).toUpperCase() + name.substring(1));
            final String message = name + " Tab is active";
            view.getNavigation().showToastMessage(message, true);
        });
    }

    @Override
    public void onTabSelected(@Nonnull IBetPlacementView view, int modeId) {
        // The index is bounds-checked against mModes, and tracking and the edit reset run only
        // when the slip accepts the new mode.
        if (modeId < mModes.length && modeId >= 0 && mBetslip.setBetPlacementMode(mModes[modeId])) {
            TrackDispatcher.IMPL.onBetSlipTabClick(mBetPlacementMode);

            resetEditing(true);
        }
    }

    @Override
    public void onBetInputClicked(IBetPlacementView view, PickData data) {
        super.onBetInputClicked(view, data);
        TrackDispatcher.IMPL.onBetSlipBetStakeClick(data.stake, mBetPlacementMode, BetType.SINGLE);
    }

    // ------------------------------------------------------------------------
    // IBetslipPresenter
    // ------------------------------------------------------------------------

    @Override
    public void onMainStakeClicked(@Nonnull IBetslipView view, @Nullable IKeyboardView keyboard) {
        // A click is ignored while a main stake edit is already in progress.
        if(mStakePresenter.getCurrentEditingMainStake() != null) {
            return;
        }

        // When a pick stake is being edited with the keyboard open, that edit is finished first.
        // The main stake is then seeded and its field redrawn, so the keyboard moves to the main
        // stake.
        if (keyboard != null && mEditingPick != null) {
            onFinishedPickStakeEdit(keyboard, mEditingPick);
            mStakePresenter.setCurrentEditingMainStake(getInitialCurrentEditingMainStake());
            updateMainStakeField();
        }

        final Stake stake = getInitialCurrentEditingMainStake();
        TrackDispatcher.IMPL.onBetSlipMainStakeClick(stake, mBetPlacementMode);

        // A free-bet main stake opens the free bet picker instead of the keyboard, with COMBO in
        // ACCA mode and REGULAR otherwise.
        if (stake.isFreeBet()) {
            final BonusBetType betType = (mBetPlacementMode == BetPlacementMode.ACCA)
                                         ? BonusBetType.COMBO
                                         : BonusBetType.REGULAR;

            view.getNavigation().openFreeBetPopUp(mBetslip.getAccaFreeBetId(), null, betType);
        } else {
            view.mainStakeFieldClicked(stake);
        }
    }

    public void onSystemInfoClicked(@Nonnull IBetslipView view) {
        // Opens the configured multiples max-return help page in the browser, with a localized
        // title.
        view.getNavigation().openBrowser(mClientContext.getCurrentEnvironment().getSettings().
                getAppConfigUrl().multiples_max_return_help_url, mClientContext.getResourcesProvider().stringFromEnum(StringIds.BETSLIP_SYSTEM_MAX_RETURN));
    }

    @Override
    public void onRemoveAllClicked() {
        // The size is read before clear so that tracking reports how many items were removed.
        int items = mBetslip.size();
        mBetslip.clear();
        TrackDispatcher.IMPL.onBetSlipRemoveAllClick(mBetPlacementMode, items);
    }

    @Override
    public void onCheckedModeClicked(boolean enabled) {
        TrackDispatcher.IMPL.onBetSlipCheckedModeClick(enabled, mBetPlacementMode);
        // Turning checkable mode on or off while the keyboard is open cancels the current entry,
        // so an in-progress stake isn't left attached to a changed list.
        runViewAction(view -> {
            view.changeCheckableMode(enabled);

            if (view.getKeyboardState() == IKeyboardView.State.OPENED) {
                onCancelClicked();
            }
        });
    }

    // ------------------------------------------------------------------------
    // KeyboardListener
    // ------------------------------------------------------------------------

    @Override
    public void onEnteredTextChanged(String text) {
        // Applies each keystroke live. For a pick edit, the parsed amount becomes the temp stake
        // of that selection; it starts from the bet's temp stake, or from the pick's own stake
        // when the slip has no such bet, and only the keyboard is refreshed. For a main or system
        // edit, the editing stake in the stake presenter is updated and the whole view is redrawn.
        runViewAction(view -> {
            final BigDecimal stake = parseEnteredStake(text);

            if (mEditingPick != null) {
                final Bet bet = mBetslip.getBet(mEditingPick.selectionID);
                final Stake tempStake = bet == null ? mEditingPick.stake : bet.state().tempStake();

                mBetslip.setTempStake(mEditingPick.selectionID, tempStake.setStake(stake));

                updateKeyboard(view, text, stake);
            } else {
                final Stake oldStake;

                switch (mBetPlacementMode) {
                    case SINGLE:
                    case ACCA:
                        Stake temp = mStakePresenter.getCurrentEditingMainStake();
                        if(null == temp){
                            temp = NO_STAKE;
                        }
                        mStakePresenter.setCurrentEditingMainStake(temp.setStake(stake));
                        break;
                    case SYSTEM:
                        final Tuple.AB<BetType, Stake> systemStake = mStakePresenter.getCurrentEditingSystemStake();

                        // Before the first keystroke of a system edit there is no tuple, so the
                        // slip's stake for the view's current system type is used as the base; the
                        // stored tuple always takes the view's current type.
                        if (systemStake == null || systemStake.b == null) {
                            BetType type = view.getCurrentSystemBetType();
                            oldStake = mBetslip.getSystemStake(type);
                        } else {
                            oldStake = systemStake.b;
                        }
                        Stake newStake = oldStake != null ? oldStake : NO_STAKE;

                        newStake = newStake.setStake(stake);
                        mStakePresenter.setCurrentEditingSystemStake(Tuple.of(view.getCurrentSystemBetType(), newStake));

                        break;
                }

                updateView();
            }
        });
    }

    @Override
    BigDecimal getCurrentMinimalStake(@Nonnull IBetslipView view) {
        BigDecimal stake;

        switch (mBetPlacementMode) {
            case SYSTEM:
                stake = mBetslip.stakeMinimalSystem(view.getCurrentSystemBetType());

                break;
            default:
                stake = mBetslip.stakeMinimalSingle();
        }

        return stake;
    }

    @Override
    protected void updateStakeView(@Nonnull IBetslipView view) {
        super.updateStakeView(view);
        // The view is reset to its default stake appearance after the inherited update.
        view.setStakeViewDefault();
    }

    @Nonnull
    @Override
    IBetPlacementPresenter.SubmitState defineSubmitState() {
        // When the picks don't qualify for the acca boost, ACCEPT becomes
        // READY_WITHOUT_BOOST_AND_ACCEPT and READY becomes READY_WITHOUT_BOOST; all other states
        // pass through unchanged.
        IBetPlacementPresenter.SubmitState result = super.defineSubmitState();

        if(mAccaBoostData != null && mAccaBoostData.message == BetMessage.StateInfoMessage.HAS_NOT_SUIT_PICKS_FOR_ACCA_BOOST) {
            switch (result) {
                case ACCEPT:
                    result = IBetPlacementPresenter.SubmitState.READY_WITHOUT_BOOST_AND_ACCEPT; break;
                case READY:
                    result = IBetPlacementPresenter.SubmitState.READY_WITHOUT_BOOST; break;
            }
        }

        return result;
    }

    @Override
    protected void updateFooterData(@Nonnull IBetslipView view) {
        // With an empty footer every value is a dash. The free-bet slot shows "-" only when the
        // current mode holds a free-bet stake, and is null otherwise.
        if(mEmptyFooter) {
            setInfoData(view, "-", "", "-", "", checkCashOrFreeBetStake() ? "-" : null);
        } else {

            final AccaBoost.Data accaBoostData = mAccaBoostData;
            // totalStake(true) feeds the free-bet field, shown only when above zero, and
            // totalStake(false) feeds the second line through getSecondLineValue.
            final BigDecimal totalStakeTrue  = mBetslip.totalStake(true);
            final BigDecimal totalStakeFalse = mBetslip.totalStake(false);

            final String stakeFreeBet = (totalStakeTrue.compareTo(BigDecimal.ZERO) > 0) ? getInfoStake(totalStakeTrue) : "";

            //if pick is Casted Correct score or has starting price odds - we cant calculate winnings.
            String possibleWinnings;
            String winnings_currency;
            // Winnings are shown as "-" without currency for SINGLE mode with cast picks, or when
            // starting price odds are picked; otherwise they come from the total possible winnings
            // in the betting data.
            if(mBetPlacementMode != BetPlacementMode.SINGLE || !mBetslip.hasPickedCastPicks() ) {
                if(mBetslip.hasStartingPriceOdds(mPickedPicks)) {
                    possibleWinnings   = "-";
                    winnings_currency  = "";
                } else {
                    possibleWinnings = Formatter.formatPossibleWinnings(mBettingData.mTotalPossibleWinnings);
                    winnings_currency = mCurrency;
                }
            } else {
                possibleWinnings   = "-";
                winnings_currency  = "";
            }

            setInfoData(view, possibleWinnings, winnings_currency, getSecondLineValue(totalStakeTrue, totalStakeFalse, accaBoostData), mCurrency, stakeFreeBet);
        }
    }

    @Nullable
    private String getSecondLineValue(BigDecimal totalStakeTrue, BigDecimal totalStakeFalse, @Nullable AccaBoost.Data accaBoostData) {
        final String secondLine;
        switch (mBetPlacementMode) {
            case ACCA:
                if (accaBoostData != null && accaBoostData.hasBoost()) {
                    secondLine = Formatter.formatPossibleWinnings(mBettingData.mPossibleWinnings);
                    break;
                }

            default:
                //totalStakeSingleSystem
                String value = totalStakeFalse.compareTo(BigDecimal.ZERO) > 0 ? getInfoStake(totalStakeFalse) : null;

                if (Strings.isNullOrEmpty(value) && totalStakeTrue.compareTo(BigDecimal.ZERO) > 0) {
                    value = null;
                }

                secondLine = value;
        }

        return secondLine;
    }

    /**
     * Does nothing while the boost feature is off. Missing data clears both boost areas. Otherwise
     * the percentage is truncated by intValue, so a boost of 10 with hasBoost gives "+10% " and
     * 12.5 gives "+12% ". The footer gets that text and the currency-prefixed boost winnings only
     * when there is a boost.
     */
    private void updateAccaBoost(@Nonnull IBetslipView view, @Nullable AccaBoost.Data boostData) {
        if(!mBetslip.isAccaBoostEnabled()) {
            return;
        }

        if(boostData == null) {
            view.setAccaBoostData(0,null, null, null);
            view.setAccaBoostFooterData(null,null);
            return;
        }

        final boolean fixedOdds   = boostData.hasBoost();
        final int percentBoost    = boostData.boostPercentage.intValue();

        String percentBoostString = fixedOdds ? "+" + percentBoost + "% " : "";

        view.setAccaBoostData(percentBoost, percentBoostString, boostData.minOdds.value.toString(), boostData.message);

        if(fixedOdds) {
            view.setAccaBoostFooterData(percentBoostString, mCurrency + Formatter.formatPossibleWinnings(boostData.boost));
        } else {
            view.setAccaBoostFooterData(null,null);
        }
    }

    /**
     * Returns true when the current mode holds a free-bet stake: any bet in SINGLE, the combo
     * stake in ACCA, or any system type's stake in SYSTEM.
     */
    private boolean checkCashOrFreeBetStake() {
        boolean hasCashOrFreeBetStake = false;

        switch (mBetPlacementMode) {
            case SINGLE:
                final Collection<Bet> bets = mBetslip.allBets();

                for (Bet bet : bets) {
                    if (bet.state().stake().isFreeBet()) {
                        hasCashOrFreeBetStake = true;
                        break;
                    }
                }
                break;

            case ACCA:
                final Stake stake = mBetslip.stakeCombo();
                hasCashOrFreeBetStake = stake.isFreeBet();
                break;

            case SYSTEM:
                final Collection<BetType.Data> systems = mBetslip.systemTypes().values();
                for (BetType.Data system : systems) {
                    if (system.stake.isFreeBet()) {
                        hasCashOrFreeBetStake = true;
                        break;
                    }
                }
                break;
        }

        return hasCashOrFreeBetStake;
    }

    @Override
    protected BasePresenter.ViewActionRunnable<IBetslipView> keyboardCloseAction() {
        // Recomputes the two stake fields when the keyboard closes, comparing against
        // INVALID_STAKE: the free-bet value is "" when there is none, and the cash value is null
        // when it isn't above that threshold. The cash value goes through a UI action, while the
        // free-bet value and the keyboard close are done directly on the view.
        return view -> {
            final BigDecimal totalStakeTrue  = mBetslip.totalStake(true);
            final BigDecimal totalStakeFalse = mBetslip.totalStake(false);

            final String freeBetValue = (totalStakeTrue.compareTo(Constants.INVALID_STAKE) > 0)? getInfoStake(totalStakeTrue) :"";
            final String realMoneyValue = (totalStakeFalse.compareTo(Constants.INVALID_STAKE) > 0) ? getInfoStake(totalStakeFalse): null;
            final String realMoneyValue1 = Strings.isNullOrEmpty(realMoneyValue) && totalStakeTrue.compareTo(Constants.INVALID_STAKE) > 0 ? null: realMoneyValue;

            final String stakeFreeBetValue = freeBetValue;
            final String stakeValue        = realMoneyValue1;

            view.setStakeFreeBetValue(mCurrency, stakeFreeBetValue);
            runViewUIAction(view1 -> view1.setStakeValue(mCurrency, stakeValue));

            view.closeKeyboard(null);
        };
    }

    @Override
    public void onBetPicked(IBetslipView view, PickData data, boolean picked) {
        // Picking or unpicking the selection being edited cancels that edit first, so the keyboard
        // doesn't keep editing a changed pick.
        if (mEditingPick != null && mEditingPick.selectionID.equals(data.selectionID)) {
            onCancelClicked();
        }

        mBetslip.pick(data.selectionID, picked);
    }

    @Override
    public void onFinishedPickStakeEdit(@Nonnull IKeyboardView view, @Nonnull PickData pickData) {
        final String text = view.getEnteredText();
        // The text is read before it is cleared; the decision below uses the saved copy.
        view.clearEnteredText();

        // Since && binds tighter than ||, the stake is committed when the text is empty and the
        // pick is picked, or when the parsed amount reaches the single minimum. With a minimum of
        // 0.10, "0.05" is reverted and "0.20" is committed.
        if (Strings.isNullOrEmpty(text) && pickData.picked || parseEnteredStake(text).compareTo(mBetslip.stakeMinimalSingle()) >= 0) {
            mBetslip.commitBetStake(pickData.selectionID);
        } else {
            mBetslip.revertBetStake(pickData.selectionID);
        }
        resetEditing(false);
    }

    @Override
    public void onFinishMainStakeEdit(@Nonnull IBetslipView view, @Nonnull IKeyboardView view1) {

        final String text = view1.getEnteredText();
        final BigDecimal stake = parseEnteredStake(text);

        final BigDecimal min = mBetslip.stakeMinimalSingle();

        // The single minimum applies here in both SINGLE and ACCA. An amount below it is dropped
        // without a commit, and the editing stake is still cleared.
        if (stake.compareTo(min) >= 0) {
            commitStake(view, stake);
        }

        mStakePresenter.setCurrentEditingMainStake(null);

        updateView();
    }

    @Override
    public void onFinishSystemStakeEditClick(@Nonnull IBetslipView view, @Nonnull IKeyboardView view1, @Nonnull BetType type) {
        final String text = view1.getEnteredText();

        final BigDecimal stake  = parseEnteredStake(text);
        final BigDecimal min    = mBetslip.stakeMinimalSystem(type);

        // An empty entry or one at or above the type's minimum is stored. setStake is applied to
        // the slip's current stake for that type, so its other properties are kept.
        if (Strings.isNullOrEmpty(text) || stake.compareTo(min) >= 0) {
            Stake systemStake = mBetslip.getSystemStake(type).setStake(stake);
            mBetslip.setSystemStake(type, systemStake);
        }

        view1.clearEnteredText();

        mStakePresenter.setCurrentEditingSystemStake(null);

        updateView();
    }

    @Override
    public void onSystemStakeEditClick(@Nullable IKeyboardView keyboard, @Nonnull BetType type) {
        // Seeds the edit with the slip's stake for the type. The keyboard starts empty when that
        // stake equals INVALID_STAKE, and shows the formatted amount otherwise.
        mStakePresenter.setCurrentEditingSystemStake(Tuple.of(type, mBetslip.getSystemStake(type)));

        if (keyboard != null) {
            final Stake systemStake = mBetslip.getSystemStake(type);

            keyboard.setText(systemStake.getStake().compareTo(Constants.INVALID_STAKE) == 0 ? "": Formatter.formatDisplayStake(systemStake.getStake()));

            TrackDispatcher.IMPL.onBetSlipBetStakeClick(systemStake, mBetPlacementMode, type);
        }
    }

    @Override
    void onCloseWithOpenedKeyboard(@Nonnull IBetslipView view) {
        super.onCloseWithOpenedKeyboard(view);

        // After the inherited close, the same cleanup runs as when the keyboard closes normally,
        // so no editing stake is left behind.
        onKeyboardClosed(view.getKeyboardView());
    }

    @Override
    public void onKeyboardOpened(IKeyboardView keyboard) {
    }

    @Override
    public void onKeyboardClosed(IKeyboardView keyboard) {
        // Both kinds of editing stake are cleared before the reset and redraw, so the view falls
        // back to the stakes stored in the slip.
        mStakePresenter.setCurrentEditingMainStake(null);
        mStakePresenter.setCurrentEditingSystemStake(null);

        resetEditing(true);

        runViewAction(view -> {
            view.setEnteredStakeValid(true);
            updateView();
        });
    }

    @Override
    public void onDoneClicked(IKeyboardView view, BigDecimal stake) {
        // The entry is committed and the keyboard closed inside a view action; the editing stakes
        // are cleared afterwards in this method.
        runViewAction(view1 -> {
            commitStake(view1, stake);
            view1.closeKeyboard(null);
            view1.setEnteredStakeValid(true);
        });

        updateView();

        mStakePresenter.setCurrentEditingMainStake(null);
        mStakePresenter.setCurrentEditingSystemStake(null);
    }

    @Override
    public void onCancelClicked() {
        // With no pick being edited, main and system edits are dropped here and the keyboard
        // closed; a pick edit is cancelled by the base class.
        if(mEditingPick == null) {
            mStakePresenter.setCurrentEditingMainStake(null);
            mStakePresenter.setCurrentEditingSystemStake(null);

            runViewAction(view -> {
                view.closeKeyboard(null);
                view.setEnteredStakeValid(true);
            });

            updateView();
        } else {
            super.onCancelClicked();
        }
    }

    @Override
    public void onNavigationUpClicked(BigDecimal enteredStake) {
        // The current entry is committed before moving, so going to the previous or next bet never
        // loses what was typed.
        runViewAction(view -> {
            commitStake(view, enteredStake);
            view.navigateToPreviousBet();
        });
    }

    @Override
    public void onNavigationDownClicked(BigDecimal enteredStake) {
        runViewAction(view -> {
            commitStake(view, enteredStake);
            view.navigateToNextBet();
        });
    }

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------

    private void commitStake(@Nonnull IBetslipView view, @Nonnegative BigDecimal enteredStake) {
        // A pick edit is finished from the keyboard's text, not from enteredStake. SINGLE applies
        // the stake to all picked bets. ACCA sets the combo stake after getCheckedStake. SYSTEM
        // checks the amount against the current type's minimum.
        if (mEditingPick != null) {
            onFinishedPickStakeEdit(view.getKeyboardView(), mEditingPick);
        } else {
            switch (mBetPlacementMode) {
                case SINGLE: {
                    final Stake tempStake = mStakePresenter.getCurrentEditingMainStake();
                    Stake stake = tempStake == null ? NO_STAKE : tempStake;
                    stake = stake.setStake(enteredStake);
                    mBetslip.setPickedBetsStake(stake);
                    break;
                }
                case ACCA: {
                    final Stake tempStake = mStakePresenter.getCurrentEditingMainStake();
                    Stake stake  = tempStake == null ? NO_STAKE : tempStake;
                    stake = getCheckedStake(stake.setStake(enteredStake));
                    mBetslip.setStakeCombo(stake);
                    break;
                }
                case SYSTEM: {
                    final BetType type = view().getCurrentSystemBetType();

                    if(type != null) {
                        // A non-empty amount below the system minimum discards the edit without
                        // storing it; with a minimum of 0.50, an entry of 0.20 is dropped, while
                        // INVALID_STAKE itself is stored and so clears the stake.
                        if (!(enteredStake.compareTo(Constants.INVALID_STAKE) == 0) && enteredStake.compareTo(mBetslip.stakeMinimalSystem(type)) < 0) {
                            mStakePresenter.setCurrentEditingSystemStake(null);
                        } else {
                            final Tuple.AB<BetType, Stake> systemStake = mStakePresenter.getCurrentEditingSystemStake();
                            final Stake oldStake;
                            if (systemStake == null || systemStake.b == null) {
                                BetType type1 = view.getCurrentSystemBetType();
                                oldStake = mBetslip.getSystemStake(type1);
                            } else {
                                oldStake = systemStake.b;
                            }
                            Stake newStake = oldStake != null ? oldStake : NO_STAKE;
                            newStake = getCheckedStake(newStake.setStake(enteredStake));
                            mBetslip.setSystemStake(type, newStake);
                            mStakePresenter.setCurrentEditingSystemStake(null);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void showPickBonusError(final String selectionId, Error.Type error) {
        switch (mBetPlacementMode) {
            case SINGLE: {
                mBetslip.onShowBonusError(selectionId, error);
                mPickErrors.put(selectionId, error);
                mPicksErrorReflector.schedule(new TimerTask() {
                    @Override
                    public boolean cancel() {
                        mPickErrors.remove(selectionId);
                        updateView();
                        return super.cancel();
                    }

                    @Override
                    public void run() {
                        cancel();
                    }
                }, TimeUnit.SECONDS.toMillis(10L));

                break;
            }
        }
    }

    private Stake getCheckedStake(Stake stake) {
        // A free-bet stake at or below INVALID_STAKE loses its free bet flag, so a cleared
        // free-bet entry becomes an empty cash stake.
        final boolean freeBetFalse = (stake.getStake().compareTo(Constants.INVALID_STAKE) <= 0) && stake.isFreeBet();
        return freeBetFalse ? stake.setFreeBet(false) : stake;
    }

    /**
     * In ACCA, when the minimum picks are met and an acca free bet is chosen, the logout removal
     * error is dropped and the button shows that bonus's name, or null if the bonus can't be
     * found. Otherwise the button is visible only when some free bet fits the picks, has no title,
     * and is disabled while acca each-way is checked.
     */
    private void updateAccaFreebetMode(IBetslipView view, boolean minPicksMet) {
        switch (mBetPlacementMode) {
            case SINGLE:
            case SYSTEM:
                view.setAccaFreeBetVisibility(false);
                break;
            case ACCA:
                @Nullable String freeBetName = null;
                if (minPicksMet && !Strings.isNullOrEmpty(mBetslip.getAccaFreeBetId())) {
                    mGeneralErrorReflector.forceRemoveError(Collections.singleton(Error.Type.FREE_BET_REMOVED_ON_LOGOUT));
                    view.setAccaFreeBetVisibility(true);

                    final Bonus freeBet = mClientContext.getBonusManager().freeBetFromId(mBetslip.getAccaFreeBetId());

                    if (freeBet != null) {
                        freeBetName = freeBet.getFormattedName();
                    }

                    view.setAccaFreeBetButtonTitle(freeBetName);
                    break;
                }

                final boolean anyFreeBet = !mClientContext.getBonusManager().freeBetsForAcca(mPickedPicks, null).isEmpty();

                view.setAccaFreeBetVisibility(minPicksMet && anyFreeBet);
                view.setAccaFreeBetButtonTitle(freeBetName);
                view.setAccaFreeBetEnabled(!mBetslip.getAccaEWChecked());

                break;
        }
    }

    public void onAccaFreeBetClicked(@Nonnull IBetPlacementView view) {
        // The picker opens only while acca each-way is off, matching the disabled state set in
        // updateAccaFreebetMode.
        if (!mBetslip.getAccaEWChecked()) {
            view.closeKeyboard(null);
            view.getNavigation().openFreeBetPopUp(mBetslip.getAccaFreeBetId(), null, BonusBetType.COMBO);
        }
    }

    public void updateSystemEW(BetType betType, boolean ewChecked) {
        mBetslip.setSystemEW(betType, ewChecked);
    }


    /**
     * Reads the slip's own mode rather than the cached field. In ACCA the each-way checkbox shows
     * when multiple each-way is available and the minimum picks are met, and it is enabled only
     * when no acca free bet is chosen, the reverse of the free bet button rule.
     */
    private void updateAccaEachWayMode(IBetslipView view, boolean minPicksMet) {
        final BetPlacementMode betPlacementState = mBetslip.betPlacementMode();

        switch (betPlacementState) {
            case SINGLE:
            case SYSTEM:
                view.setAccaEWCheckboxVisibility(false);
                break;
            case ACCA:
                view.setAccaEWCheckboxVisibility(mMultipleEachWayAvailable && minPicksMet);

                view.setAccaEWCheckboxClickable(true);
                view.setAccaEWCheckboxEnabled(Strings.isNullOrEmpty(mBetslip.getAccaFreeBetId()));

                final boolean ewActive = mBetslip.getAccaEWChecked();
                view.setAccaEWCheckboxChecked(ewActive);
                break;
        }
    }

    @Override
    public void onCloseClick(@Nonnull IBetslipView view) {
        super.onCloseClick(view);

        // The close is tracked after the inherited close handling.
        TrackDispatcher.IMPL.onBetSlipButtonCloseClick(mBetPlacementMode, mBetslipState);
    }

    @Override
    public void closeKeyboard() {
        // Closing the keyboard from outside goes through cancel, so any uncommitted entry is
        // dropped rather than saved.
        onCancelClicked();
    }
}
