/*
 * Drives a bet-builder screen: it reads picks, errors and stake from the bet-builder model and
 * turns them into per-pick rows, header, footer, stake field and error state on the bound view.
 * Error building, submit state, currency and stake parsing are handed to a
 * BettingPresenterDelegate. Binding a view renders it and registers the presenter as a model
 * listener, but only while the builder still holds picks; otherwise the screen exits. Stake
 * editing runs through the keyboard callbacks: opening the keyboard snapshots the stake, typed
 * text writes into the model, and cancel or close restores the snapshot. A bet-placement result is
 * kept as a pending view action until a view can run it.
 */
package velnedex.corp.sportsbook.core.betting;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.YourBet;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBetBuilderView;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardListener;
import velnedex.corp.sportsbook.core.keyboard.KeyboardManager;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class BetBuilderPresenter extends BasePresenter<IBetBuilderView> implements IBetBuilderBadgePresenter, KeyboardListener, IBetslipObservable.Listener, IBettingPresenter<IBetBuilderView>, IBetplacementObservable.Listener, KeyboardManager.KeyboardCloseListener {
    private final IBetBuilderModel mBetBuilder;
    private int mPicksNumber;
    private Collection<Bet> mPicks;
    /**
     * Starts as an empty map so the view never gets null before updatePicks runs; afterwards holds
     * an unmodifiable map keyed by bet id in the model's iteration order.
     */
    private Map<String, BetBuilderPickData> mPicksData = Collections.emptyMap();
    /**
     * Stake snapshot taken when the keyboard opens; non-null means an edit is in progress, and
     * revertStake writes it back to the model and clears it.
     */
    private Stake mInitialStake;
    /**
     * Navigation for the last placement result, held until runViewUIAction accepts it, so a result
     * that arrives while no view is bound is shown on the next binding.
     */
    private ViewActionRunnable<IBetBuilderView> mBetPlacementAction;

    private final BettingPresenterDelegate mBettingPresenter;

    /**
     * Set by onBetRemove so that removing the last pick does not close the screen at once;
     * onBetRemovedWithAnimation clears it and re-runs checkState.
     */
    boolean mIsUiUpdateBeforeCloseNeeded;

    public BetBuilderPresenter(IClientContext clientContext) {
        super(clientContext);
        mBetBuilder = clientContext.getBetBuilder();
        mBettingPresenter = new BettingPresenterDelegate(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IBetBuilderView view) {
        super.onViewBound(view);
        mBettingPresenter.bindView(view);
        executeBetPlacementAction();
        readData();

        if(checkState()) {
            updateView();

            bindListeners();
            KeyboardManager.getInstance().setKeyboardCloseListener(this);
        }
    }

    @Override
    protected void onViewUnbound(IBetBuilderView view) {
        super.onViewUnbound(view);
        mBettingPresenter.unbindView();

        // While a placement is running, listeners stay registered so onBetPlacementFinished still
        // arrives and can store its action for the next binding.
        if(!mBetBuilder.betPlacementInProgress())
            unbindListeners();

        // When closing with the keyboard open, the keyboard listener is detached and
        // onKeyboardClosed runs by hand so the stake snapshot is reverted and not left in the
        // model.
        if (isClosing() || view.isClosing()) {
            if(view.getKeyboardState() == IKeyboardView.State.OPENED) {
                view.getKeyboardView().removeKeyboardListener(this);
                onKeyboardClosed(view.getKeyboardView());
            }
        }

        KeyboardManager.getInstance().removeKeyboardCloseListener();
    }

    /**
     * Called after the removal animation; with the flag cleared, checkState exits if that removal
     * emptied the builder.
     */
    public void onBetRemovedWithAnimation() {
        mIsUiUpdateBeforeCloseNeeded = false;
        checkState();
    }

    private void readData() {
        mBettingPresenter.readData(mBetBuilder.allErrors());
        mPicksNumber = mBetBuilder.size();
        mPicks = mBetBuilder.allBets();
    }

    private void updateView() {
        IBetBuilderView view = view();
        if (view == null) return;

        // While a placement is running only the progress state is shown and the rest of the screen
        // is left untouched.
        if (mBetBuilder.betPlacementInProgress()) {
            view.showBetPlacementProgress(mClientContext.getUserDataManager().getSettings().getOddsChangeAcceptance());
            return;
        }

        updatePicks();
        updateGeneralError();
        mBettingPresenter.updateSubmitState(view, BetslipState.REGULAR, BetPlacementMode.YOUR_BET);
        updateFooterData(view);

        if (isStakeDisabled()) {
            view.setStakeViewDisabled();
        } else {
            view.setStakeViewDefault();
        }

        final String oddsText = oddsString(mBetBuilder, mPicksNumber);

        runViewUIAction(builderView -> {
            if (mPicksNumber > 0) {
                // The first argument is true when the model has no odds data, and the trend is
                // then null.
                builderView.updateHeader(mBetBuilder.getOddsData() == null, Formatter.formatBetBuilderPicksCount(mPicksNumber), oddsText, mBetBuilder.getOddsData() == null ? null : mBetBuilder.getOddsData().trend());
            }
            builderView.setListData(mPicksData.values());
            updateStakeField();
        });

    }


    public boolean isEmptyBetBuilder() { return mBetBuilder.size() <= 0; }

    /**
     * Returns false and exits only when all three hold: no pending removal animation, no picks,
     * and not already closing. Example: removing the last pick sets mIsUiUpdateBeforeCloseNeeded,
     * so onBetslipUpdated still renders; once the animation ends and the flag is cleared, this
     * call exits.
     */
    private boolean checkState() {
        if (!mIsUiUpdateBeforeCloseNeeded &&
                (mBetBuilder.size() <= 0) &&
                (!isClosing())) {
            exit();
            return false;
        }
        return true;
    }

    public void exit() {
        // Runs as a locked action at navigation priority; the stake is reverted so an unfinished
        // edit is not left in the model, and the view exits only if it is not already closing.
        runViewLockedAction("closeBuilderBetting", ISportsbookView.ACTION_PRIORITY_NAVIGATION, builderView -> {
            unbindView();
            revertStake();
            if (!builderView.isClosing()) {
                builderView.exit();
            }
        });
    }

    /**
     * Also counts suspended and expired picks; the delegate's plural flags are true only for
     * counts above one, so a single expired pick gives the singular form.
     */
    private void updatePicks() {
        Map<String, BetBuilderPickData> data = new LinkedHashMap<>(mPicksNumber);
        int suspendedEvents = 0;
        int expiredEvents = 0;

        for (Bet bet : mPicks) {
            data.put(bet.getId(), new BetBuilderPickData(bet, mClientContext.getResourcesProvider()));
            if (bet.state().suspended()) {
                suspendedEvents++;
            }

            if (bet.state().expired()) {
                expiredEvents++;
            }
        }

        mBettingPresenter.setExpiredPlural(expiredEvents > 1);
        mBettingPresenter.setSuspendedPlural(suspendedEvents > 1);

        mPicksData = Collections.unmodifiableMap(data);
    }

    private void updateFooterData(@Nonnull IBetBuilderView view) {
        // With an empty footer both values show as dashes; otherwise the stake is shown only when
        // the total is above zero and is null for zero.
        if (mBettingPresenter.mEmptyFooter) {
            setInfoData(view, "-", "", "-", "");
        } else {
            BigDecimal totalStake = mBetBuilder.totalStake(false);
            String stake = totalStake.compareTo(BigDecimal.ZERO) > 0
                    ? getInfoStake(totalStake)
                    : null;
            String possibleWinnings = mBetBuilder.possibleWinnings();
            setInfoData(view, possibleWinnings, mBettingPresenter.mCurrency, stake, mBettingPresenter.mCurrency);
        }
    }

    private void setInfoData(@Nonnull IBetBuilderView view, String toReturn, String toReturnCurrency, String stake, String stakeCurrency) {
        view.setToReturnValue(toReturnCurrency, toReturn);
        runViewUIAction(view1 -> view1.setStakeValue(stakeCurrency, stake));
    }

    private String getInfoStake(BigDecimal totalStake) {
        return Formatter.formatNumber(totalStake);
    }

    /**
     * Ignored while the keyboard is animating. Each press does only one step: remove expired picks
     * if any, else remove suspended picks, else place the bet, so a slip with both expired and
     * suspended picks needs two presses before placement.
     */
    public final void onSubmitClicked(@Nonnull IBetBuilderView view) {
        switch (view.getKeyboardState()) {
            case CLOSING:
            case OPENING:
                return;
            default:
                if(mBetBuilder.hasErrors(Error.Type.SELECTION_EXPIRED, Error.Type.EVENT_EXPIRED)) {
                    mBetBuilder.removeExpiredPicks();
                } else if (mBetBuilder.hasErrors(Error.Type.MARKET_SUSPENDED)) {
                    mBetBuilder.removeSuspendedPicks();
                } else {
                    // A user who is not fully authorized gets the keyboard closed and the login
                    // screen, and no bet is placed.
                    if (!mClientContext.getAuthorization().isAuthorizedFully()) {
                        mInitialStake = null;
                        mCloseKeyboard.run(view);
                        view.getNavigation().openLogin(true);
                        return;
                    }

                    // The snapshot is cleared before closing the keyboard so a later revertStake
                    // does not put the pre-edit stake back over the entered one.
                    mInitialStake = null;
                    mCloseKeyboard.run(view);
                    mBetBuilder.placeBet();
                }
                break;
        }
    }

    /**
     * Writes the model's current combo stake into the stake field, then closes the keyboard, so
     * the field shows what the model holds and not the raw typed text.
     */
    private final ViewActionRunnable<IBetBuilderView> mCloseKeyboard = builderView -> {
        String currency = BetBuilderPresenter.this.mBettingPresenter.mCurrency;
        String stake = getInfoStake(BetBuilderPresenter.this.mBetBuilder.stakeCombo().getStake());
        runViewUIAction(view -> view.setStakeValue(currency, stake));
        builderView.closeKeyboard(null);
    };


    public void onStakeClicked(@Nonnull IBetBuilderView view, @Nullable IKeyboardView keyboardView) {
        // A click during an edit already in progress is ignored.
        if (mInitialStake != null) return;
        view.stakeFieldClicked(getInitialCurrentEditingMainStake());
    }

    /**
     * The stake field is disabled when any of these error types is present.
     */
    private boolean isStakeDisabled() {
        return mBettingPresenter.containsErrors(Error.Type.WRONG_PICKS_MIN_NUMBER, Error.Type.EVENT_EXPIRED, Error.Type.SELECTION_EXPIRED, Error.Type.YOUR_BET_ERROR, Error.Type.MARKET_SUSPENDED);
    }

    /**
     * The stake comes from the edit snapshot if set, else the model's combo stake, else NO_STAKE.
     * An amount at or below INVALID_STAKE is replaced by NO_STAKE's amount. A disabled field shows
     * "-", an amount not above NO_STAKE shows empty, and any other amount is formatted.
     */
    public void updateStakeField() {
        boolean isDisabled = isStakeDisabled();

        Stake stake = mInitialStake;
        if (stake == null) {
            stake = mBetBuilder.stakeCombo();
            if (stake == null) {
                stake = NO_STAKE;
            }
        }

        if (stake.getStake().compareTo(Constants.INVALID_STAKE) <= 0) {
            stake = stake.setStake(NO_STAKE.getStake());
        }
        String value = isDisabled ? "-" : (stake.getStake().compareTo(NO_STAKE.getStake()) > 0 ? Formatter.formatNumber(stake.getStake()) : "");

        runViewAction(view -> view.showStakeField(value, isDisabled));
    }

    /**
     * An empty builder just clears the error. Otherwise only the first entry of the error map is
     * applied.
     */
    private void updateGeneralError() {
        if (mBetBuilder.size() == 0) {
            runViewUIAction(IBetPlacementView::removeError);
            return;
        }

        Map<Error.Type, Map<String, String>> generalErrorData = mBettingPresenter.buildGeneralErrorData(BetslipState.REGULAR, BetPlacementMode.YOUR_BET, mBetBuilder.stakeMinimalSingle(), mBetBuilder.maxNumber(),
                mClientContext.getUserDataManager().getBalance().currency.getSymbol());

        if (generalErrorData.isEmpty()) {
            runViewUIAction(IBetPlacementView::removeError);
        } else {
            final Map.Entry<Error.Type, Map<String, String>> entry = generalErrorData.entrySet().iterator().next();
            Error.Type error = entry.getKey();

            Stake stake = null;
            Odds odds = null;
            Collection<Bet> tempPicks = null;

            // Only the three stake-limit errors pass a copy of the picks, the total odds and the
            // combo stake; every other error passes nulls for these.
            switch (error) {
                case STAKE_TOO_HIGH:
                case POSSIBLE_WINNINGS_EXCEEDS:
                case MAX_STAKE_LOWER_MINIMUM:
                    tempPicks = new LinkedHashSet<>(mPicks);
                    odds = new Odds(mBetBuilder.totalOdds());
                    stake = mBetBuilder.stakeCombo();
                    break;
            }
            // Copies into final locals so the lambda below can capture them.
            Stake finalStake = stake;
            Odds finalOdds = odds;
            Collection<Bet> finalPicks = tempPicks;
            runViewUIAction(view -> mBettingPresenter.applyErrorStateOnView(view, false, error, entry.getValue(), BetPlacementMode.YOUR_BET, finalStake, finalOdds, finalPicks));
        }
    }

    private void bindListeners() {
        mBetBuilder.addListener(this);
        mBetBuilder.addBetPlacementListener(this);
    }

    private void unbindListeners() {
        mBetBuilder.removeListener(this);
        mBetBuilder.removeBetPlacementListener(this);
    }

    @Override
    public void onKeyboardOpened(IKeyboardView keyboard) {
        mInitialStake = getInitialCurrentEditingMainStake();
    }

    @Override
    public void onKeyboardClosed(IKeyboardView keyboard) {
        // Reverts the stake first, then re-renders so the view shows the restored value.
        revertStake();
        runViewAction((ViewActionRunnable<IBetBuilderView>) builderView -> updateView());
    }

    /**
     * During an edit each keystroke writes the snapshot stake with the new amount into the model.
     * Done is enabled for an empty field or an amount at least the minimal single stake; for an
     * empty field the comparison is skipped by short-circuit. Example: with a minimum of 0.10,
     * "0.05" disables Done and "0.10" enables it.
     */
    @Override
    public void onEnteredTextChanged(String valueText) {
        boolean isNotEmpty = !Strings.isNullOrEmpty(valueText);
        BigDecimal value = mBettingPresenter.parseEnteredStake(valueText);
        runViewAction((ViewActionRunnable<IBetBuilderView>) builderView -> {
            builderView.showStakeUserEntered(valueText);

            if (mInitialStake != null) {
                mBetBuilder.setStakeCombo(mInitialStake.setStake(value));
            }

            BigDecimal minimalSingle = mBetBuilder.stakeMinimalSingle();
            builderView.setKeyboardDoneEnabled(!isNotEmpty || value.compareTo(minimalSingle) >= 0);

            updateView();
        });
    }

    @Override
    public void onDoneClicked(IKeyboardView keyboard, BigDecimal max) {
        // The snapshot is cleared only when the model stake is above zero; with zero it stays, so
        // a later revert brings back the stake from before the edit.
        if (mBetBuilder.stakeCombo().getStake().compareTo(BigDecimal.ZERO) > 0) {
            mInitialStake = null;
        }

        runViewAction(mCloseKeyboard);
        updateView();
    }

    @Override
    public void onCancelClicked() {
        // Restores the pre-edit stake before closing the keyboard.
        revertStake();
        runViewAction(mCloseKeyboard);
    }

    @Override
    public void onAttemptToAddWithMaxSize() {

    }

    @Override
    public void onNumberChanged(IBetslipPicks picks, int oldNumber, int newNumber) {

    }

    @Override
    public void onBetslipUpdated() {
        // Re-reads and renders only if the builder still holds picks or checkState is otherwise
        // satisfied; when it exits, nothing is re-read.
        if(checkState()) {
            readData();
            updateView();
        }
    }

    private void revertStake() {
        // Does nothing outside an edit, so calling it twice is harmless.
        if (mInitialStake != null) {
            mBetBuilder.setStakeCombo(mInitialStake);
            mInitialStake = null;
        }
    }

    @Override
    public void onStateChanged(BetslipState newState, BetslipState oldState) {

    }

    public void onBetRemove(IBetBuilderView view, BetBuilderPickData data) {
        // Set before removing so that the model update the removal triggers does not close the
        // screen before the animation.
        mIsUiUpdateBeforeCloseNeeded = true;
        mBetBuilder.remove(data.selectionId);
    }

    public void onBetClick(IBetBuilderView view, BetBuilderPickData data) {
        // Change-selection is blocked while the model reports a blocked error.
        if(mBetBuilder.hasBlockedError()) return;

        final String selectionId = data.selectionId;
        final Set<String> selectionIds = new HashSet<>();
        for (Bet bet : mBetBuilder.allBets()) {
            if (!bet.getId().equals(selectionId)) {
                selectionIds.add(bet.getId());
            }
        }

        // With no other picks the change screen opens at once with a null eligible set. Otherwise
        // the other picks' ids are sent to YourBetTask, and the eligible selections for this
        // pick's market (null if the result has no eligible markets) are passed on. A spinner
        // shows during the fetch and is hidden on success or failure; on failure nothing opens.
        if (selectionIds.isEmpty()) {
            view.getNavigation().openBetBuilderChangeSelection(mBetBuilder.getEventId(), data.marketId, selectionId, null);
        } else {
            view.setChangeSelectionPreloadProgressVisibility(true);
            new YourBetTask(mClientContext, mBetBuilder.getEventId(), selectionIds).setListener(new AbstractBackgroundTask.Listener<YourBet>() {
                @Override
                public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull YourBet result) {
                    runViewUIAction(builderView -> {
                        builderView.setChangeSelectionPreloadProgressVisibility(false);
                        Set<String> eligibleSelectionIds = result.getEligibleMarkets() == null
                                ? null
                                : result.getEligibleMarkets().get(data.marketId);
                        builderView.getNavigation().openBetBuilderChangeSelection(mBetBuilder.getEventId(), data.marketId, selectionId, eligibleSelectionIds);
                    });
                }

                @Override
                public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull Exception e) {
                    runViewUIAction(builderView -> builderView.setChangeSelectionPreloadProgressVisibility(false));
                }
            }).start();
        }
    }

    private Stake getInitialCurrentEditingMainStake() {
        Stake main = mBetBuilder.stakeCombo();
        // Amounts at or below INVALID_STAKE count as no stake and return NO_STAKE instead of the
        // model's stake.
        return main.getStake().compareTo(Constants.INVALID_STAKE) <= 0 ? NO_STAKE : main;
    }

    @Override
    public void onBettingSettingsClicked(IBetBuilderView view) {
        openSettings(view);
    }

    @Override
    public void onVerifyButtonClicked(IBetBuilderView view) {
        view.getNavigation().openDocumentUpload();
    }

    @Override
    public void onContactUsButtonClicked(IBetBuilderView view) {
        view.getNavigation().openContactUsDialog();
    }

    public void onDepositClicked(IBetPlacementView view) {
        view.getNavigation().openPortal(PortalPath.DEPOSIT_FUNDS);
    }

    public void onDeleteAllClicked(IBetPlacementView view) {
        // Empties the model; the resulting model update then closes the screen through checkState.
        mBetBuilder.clear();
    }

    private void openSettings(@Nonnull IBetPlacementView view) {
        view.getNavigation().openSettings();
    }

    @Override
    public void onBetPlacementStarted() {
        runViewAction(view -> {
            view.setEnabledSubmitButton(false);
            view.showBetPlacementProgress(mClientContext.getUserDataManager().getSettings().getOddsChangeAcceptance());
        });
    }

    @Override
    public void onBetPlacementFinished(@Nullable final BetPlacementSummaryData data, @Nonnull final BetslipState betslipType, int startedBetsSize) {
        // Null data opens the failure dialog with no payload; data without a successful bet opens
        // it with the data as JSON; otherwise the confirmation screen gets the JSON and the
        // betslip state.
        mBetPlacementAction = view -> {
            if (data == null) {
                view.getNavigation().openFailBetBuilderDialog(mBetBuilder.getEventId(), null);
            } else if (!data.hasSuccessfulBet()) {
                view.getNavigation().openFailBetBuilderDialog(mBetBuilder.getEventId(), new Gson().toJson(data));
            } else {
                view.getNavigation().openConfirmationBetslip(new Gson().toJson(data), betslipType);
            }
        };
        executeBetPlacementAction();
    }

    private void executeBetPlacementAction() {
        // Cleared only when the view accepted the action; otherwise it is retried from
        // onViewBound.
        if (mBetPlacementAction != null && runViewUIAction(mBetPlacementAction)) {
            mBetPlacementAction = null;
        }
    }

    @Override
    public void onModeChanged(BetPlacementMode newMode) {

    }

    @Override
    public void onModeAutoSwitched(BetPlacementMode requestedMode, BetPlacementMode newMode, int requestedMaxNumber) {

    }

    @Override
    public void onNavigationUpClicked(BigDecimal minimalStake) {

    }

    @Override
    public void onNavigationDownClicked(BigDecimal minimalStake) {
    }

    @Override
    public void closeKeyboard() {
        onCancelClicked();
    }

    @Override
    public void onOddsUpdatedOnDemand() {

    }

    public static class BetBuilderPickData extends BasePickData {
        public final Error.Type error;
        public final boolean isEventFinished;
        public final String marketId;

        BetBuilderPickData(@Nonnull Bet bet,  IResourcesProvider resources) {
            super(bet, resources);
            selectionId = bet.getId();
            error = bet.state().error();
            selectionName = bet.getSelectionName();
            marketName = bet.marketName;
            marketId = bet.marketID;
            // True when the pick's event is either removed or finished.
            isEventFinished = bet.getEvent().isRemoved() || bet.getEvent().isFinished();
        }
    }
}
