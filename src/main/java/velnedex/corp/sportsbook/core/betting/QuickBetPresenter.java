/*
 * Presents the quick betslip and drives stake entry through the on-screen keyboard. While a pick
 * is being edited (mEditingPick), typed text is parsed into a temporary stake on the betslip. Done
 * commits that stake once it reaches the single-bet minimum. Cancel, closeKeyboard and closing
 * with the keyboard open all restore the stake captured when the input was clicked. The presenter
 * registers itself as the keyboard close listener when the view binds and removes itself on
 * unbind, footer values come from the first bet in the betslip, and tracking events are sent on
 * open, close and settings clicks.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.betting.view.IQuickBetslipView;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardManager;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class QuickBetPresenter extends AbsBetPlacementPresenter<IQuickBetslipView> implements KeyboardManager.KeyboardCloseListener {

    /**
     * Temporary stake of the pick at the moment its input was clicked; onCancelClicked and
     * onCloseWithOpenedKeyboard write it back so an abandoned edit does not stay on the betslip.
     */
    private Stake mInitialPickStake;

    public QuickBetPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IQuickBetslipView view) {
        // The HANDLE phase is started before the base binding runs, so that work is included, and
        // the same performance data is then passed to onOpenBetslip.
        getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
        super.onViewBound(view);
        // Makes onKeyboardClosed reach this presenter; onViewUnbound removes the listener again.
        KeyboardManager.getInstance().setKeyboardCloseListener(this);
        TrackDispatcher.IMPL.onOpenBetslip(BetslipState.QUICK, getTrackPerformanceData());
    }

    @Override
    protected void onViewUnbound(IQuickBetslipView view) {
        super.onViewUnbound(view);
        KeyboardManager.getInstance().removeKeyboardCloseListener();
    }

    @Nonnull
    @Override
    IBetPlacementPresenter.SubmitState defineSubmitState() {
        // Only the first pick is checked. Submission stays NOT_READY when there are no picks or
        // that pick's temporary stake equals INVALID_STAKE; otherwise the current errors decide
        // the state.
        if (!mPicks.isEmpty() && mPicks.iterator().next().state().tempStake().getStake().compareTo(Constants.INVALID_STAKE) != 0) {
            return defineSubmitStateByErrors();
        } else {
            return IBetPlacementPresenter.SubmitState.NOT_READY;
        }
    }

    @Override
    public void onCloseClick(@Nonnull IQuickBetslipView view) {
        super.onCloseClick(view);
        TrackDispatcher.IMPL.onBetSlipButtonCloseClick(mBetPlacementMode, mBetslipState);
    }

    @Nonnull
    @Override
    protected BetslipState getBetslipState() {
        return BetslipState.QUICK;
    }

    @Override
    void openSettings(@Nonnull IQuickBetslipView view) {
        super.openSettings(view);
        TrackDispatcher.IMPL.onBetSlipSettingsClick(mBetslipState, mBetPlacementMode);
    }

    @Override
    public void onEnteredTextChanged(String text) {
        // Typed text is ignored when nothing is being edited or when the edited selection is no
        // longer on the betslip.
        if (mEditingPick == null) return;

        Bet pick = mBetslip.getBet(mEditingPick.selectionID);
        if (pick == null) {
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            final BigDecimal stake = parseEnteredStake(text);
            final Stake tempStake = pick.state().tempStake();
            // The parsed value is stored only as a temporary stake and is committed later in
            // onDoneClicked; the keyboard is refreshed with both the raw text and the parsed
            // value.
            mBetslip.setTempStake(mEditingPick.selectionID, tempStake.setStake(stake));
            runViewAction(view -> updateKeyboard(view, text, stake));
        }
    }

    @Override
    public void onBetInputClicked(IBetPlacementView view, PickData data) {
        super.onBetInputClicked(view, data);
        // Captured after the base handling so that a later cancel can restore this exact stake.
        mInitialPickStake = data.tempStake;
    }

    @Override
    public void onKeyboardClosed(IKeyboardView view) {
        // Editing ends without the flag set, and the whole view is then refreshed from the
        // betslip.
        resetEditing(false);

        runViewAction(view1 -> updateView());

    }

    @Override
    protected void updateView() {
        super.updateView();
        List<PickData> items = new ArrayList<>(getPicksData().values());
        runViewUIAction(view -> view.setListData(items, null));
    }

    @Override
    public void onKeyboardOpened(IKeyboardView view) { }

    @Override
    public void onModeChanged(BetPlacementMode currentBetMode) { }

    @Override
    public void onNavigationUpClicked(BigDecimal currentStake) { }

    @Override
    public void onNavigationDownClicked(BigDecimal currentStake) { }

    @Override
    public void onDoneClicked(IKeyboardView view, BigDecimal currentStake) {
        if (mEditingPick == null) return;
        Bet pick = mBetslip.getBet(mEditingPick.selectionID);
        if (pick == null) return;
        Stake tempStake = pick.state().tempStake();
        // Done has three outcomes. A stake at or below INVALID_STAKE on a free bet only clears the
        // free-bet flag. A stake at or above stakeMinimalSingle is committed. Anything in between,
        // for example 0.05 against a 0.10 minimum, is left uncommitted. The keyboard closes in
        // every case.
        if (tempStake.getStake().compareTo(Constants.INVALID_STAKE) <= 0 && tempStake.isFreeBet()) {
            final Stake newValue = tempStake.setFreeBet(false);
            mBetslip.setTempStake(mEditingPick.selectionID, newValue);
        } else if (tempStake.getStake().compareTo(mBetslip.stakeMinimalSingle()) >= 0) {
            mBetslip.commitBetStake(mEditingPick.selectionID);
        }
        runViewAction(mCloseKeyboard);
    }

    @Override
    public void onCancelClicked() {
        if (mEditingPick == null) {
            return;
        }
        // Writes back the stake captured in onBetInputClicked, discarding whatever was typed,
        // before the editing state is reset.
        mBetslip.setTempStake(mEditingPick.selectionID, mInitialPickStake);
        resetEditing(false);
        runViewAction(mCloseKeyboard);
    }

    @Override
    protected void updateStakeView(@Nonnull IQuickBetslipView view) {
        super.updateStakeView(view);
        // The stake input is disabled while the event or the selection has expired.
        if (mErrors.contains(Error.Type.EVENT_EXPIRED) || mErrors.contains(Error.Type.SELECTION_EXPIRED)) {
            view.setStakeViewDisabled();
        } else {
            view.setStakeViewDefault();
        }
    }

    @Override
    protected void updateFooterData(@Nonnull IQuickBetslipView view) {
        Stake tempStake;
        // The footer stake is the first bet's temporary stake; with an empty betslip it falls back
        // to stakeSingle, and to NO_STAKE if that is null.
        Iterator<Bet> iterator = mBetslip.allBets().iterator();
        if (iterator.hasNext()) {
            tempStake = iterator.next().state().tempStake();
        } else {
            tempStake = mBetslip.stakeSingle();
        }
        if (tempStake == null) tempStake = NO_STAKE;


        // The each-way flag of the first pick decides how the total stake row is shown; with no
        // picks, showTotalStake is not called at all.
        Iterator<Map.Entry<String, PickData>> entryIterator = getPicksData().entrySet().iterator();
        if (entryIterator.hasNext()) {
            PickData firstItem = entryIterator.next().getValue();
            view.showTotalStake(firstItem.eachWayData != null && firstItem.eachWayData.ewChecked);
        }


        String winningsAmount;
        String winningsCurrency;

        // An empty footer still shows the stake text but puts "-" in place of the winnings and the
        // total.
        if (mEmptyFooter) {
            winningsAmount = "-";
            winningsCurrency = "";
            String stakeText = getInfoStake(tempStake.getStake());
            setInfoData(view, winningsAmount, winningsCurrency, stakeText, mCurrency, "");

            winningsAmount = "-";
            view.updateTotalStakeValue("", winningsAmount);
        } else {
            // Possible winnings are shown only when no cast picks are picked and no picked bet has
            // starting-price odds; otherwise "-" is shown with no currency.
            if (!mBetslip.hasPickedCastPicks() && !mBetslip.hasStartingPriceOdds(mPickedPicks)) {
                winningsAmount = Formatter.formatPossibleWinnings(mBetslip.getModeData(BetPlacementMode.SINGLE).mPossibleWinnings);
                winningsCurrency = mCurrency;
            } else {
                winningsAmount = "-";
                winningsCurrency = "";
            }
            String stakeText = getInfoStake(tempStake.getStake());
            setInfoData(view, winningsAmount, winningsCurrency, stakeText, mCurrency, "");

            String totalStakeText = getInfoStake(mBetslip.totalStake(false));
            view.updateTotalStakeValue(mCurrency, totalStakeText);
        }

        // The flag is copied into a final local so that the UI action uses the value read here.
        final boolean freeBet = tempStake.isFreeBet();
        runViewUIAction(view1 -> view1.freeBetSwitcherChangedOn(freeBet));
    }

    @Override
    protected BasePresenter.ViewActionRunnable<IQuickBetslipView> keyboardCloseAction() {
        return view -> {
            final String currency = mCurrency;
            // The single stake is read when the action runs, not when it is created, so the label
            // shows the stake current at close time.
            final String stake = getInfoStake(mBetslip.stakeSingle().getStake());
            runViewUIAction(iBetSlipMVPView -> iBetSlipMVPView.setStakeValue(currency, stake));
            view.closeKeyboard(null);
        };
    }

    @Override
    protected void showPickBonusError(String id, Error.Type state) {
        mBetslip.onShowBonusError(id, state);
        // The error is recorded against the pick on the betslip, then shown through the general
        // error reflector with no parameters.
        mGeneralErrorReflector.showError(state, Collections.emptyMap());
    }

    @Override
    void onCloseWithOpenedKeyboard(@Nonnull IQuickBetslipView view) {
        super.onCloseWithOpenedKeyboard(view);
        // After the base close handling, an edit in progress is rolled back to its initial stake.
        if (mEditingPick != null){
            mBetslip.setTempStake(mEditingPick.selectionID, mInitialPickStake);
        }
    }

    @Override
    public void closeKeyboard() {
        // Closing the keyboard this way behaves like Cancel, so the typed stake is discarded.
        onCancelClicked();
    }

    @Override
    BigDecimal getCurrentMinimalStake(@Nonnull IQuickBetslipView view) {
        // The minimum is always the single-bet minimum, whatever the view.
        return mBetslip.stakeMinimalSingle();
    }
}
