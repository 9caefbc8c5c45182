/*
 * Base for betslip screen presenters that keeps a bound view in step with the shared betslip model
 * and closes the view once the betslip leaves the state the subclass serves. On binding it reads
 * data and then checks the state. Only if the view may stay open does it draw the view and
 * register as a betslip listener, which unbinding undoes. A betslip update repeats the check
 * before re-reading and redrawing, while a state change runs only the check. Closing is queued as
 * a view-locked navigation action that unbinds the presenter and exits the view.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.view.IBettingPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBettingView;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class AbsBetslipPresenter<V extends IBettingView> extends BasePresenter<V> implements IBettingPresenter<V> {

    @Nonnull
    protected final UserDataManager mUserDataManager;
    @Nonnull
    protected final IBetslipModel mBetslip;

    /**
     * While true, checkState never closes the view, whatever the betslip state.
     */
    boolean mIsUiUpdateBeforeCloseNeeded;
    /**
     * Resolved once in the constructor and shown instead of odds for starting-price selections.
     */
    private final String STARTING_PRICE_TITLE;

    protected AbsBetslipPresenter(@Nonnull IClientContext context) {
        super(context);
        mBetslip = mClientContext.getBetslip();
        mUserDataManager = mClientContext.getUserDataManager();
        STARTING_PRICE_TITLE = context.getResourcesProvider().stringFromEnum(StringIds.BETSLIP_STARTING_PRICE_TITLE);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        readData();
        // If the check queues a close, listeners are never bound, so the closing view gets no
        // betslip callbacks.
        if (checkState(mBetslip.state())) {
            updateView();
            bindListeners();
        }
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        unbindListeners();
    }

    void bindListeners() {
        mBetslip.addListener(this);
    }

    void unbindListeners() {
        mBetslip.removeListener(this);
    }

    @Override
    public final void onBettingSettingsClicked(@Nonnull V view) {
        openSettings(view);
    }

    @Override
    public void onVerifyButtonClicked(@Nonnull V view) {
        view.getNavigation().openDocumentUpload();
    }

    @Override
    public void onContactUsButtonClicked(V view) {
        view.getNavigation().openContactUsDialog();
    }

    void openSettings(@Nonnull V view) {
        view.getNavigation().openSettings();
    }

    @Override
    public void onStateChanged(BetslipState newState, BetslipState oldState) {
        checkState(newState);
    }

    @Override
    public void onBetslipUpdated() {
        if (checkState(mBetslip.state())) {
            readData();
            updateView();
        }
    }

    /**
     * Returns "-" for a suspended or expired bet. Otherwise it returns the starting-price title
     * when the selection uses starting price, or else the current odds in the user's chosen odds
     * format.
     */
    protected String getOdds(@Nonnull BetState state, @Nonnull Selection selection) {
        String result = "-";
        if (!state.suspended() && !state.expired()) {
            result = selection.isStartingPriceOdds() ? STARTING_PRICE_TITLE : state.getOdds().current().format(mUserDataManager.getSettings().getOddsFormat());
        }
        return result;
    }

    /**
     * Method responsible for checking whatever bets list should be closed
     * @param currentState the betslip's current {@link BetslipState}
     * @return true if viewer should be closed
     */
    protected boolean shouldClose(BetslipState currentState) {
        // By default the view closes whenever the betslip is in any state other than the one
        // getBetslipState returns.
        return getBetslipState() != currentState;
    }

    boolean checkState(BetslipState currentState) {
        // The isClosing check stops repeated state changes from queuing a second close. Returning
        // false tells callers to skip reading and drawing.
        if (!mIsUiUpdateBeforeCloseNeeded && shouldClose(currentState) && !isClosing()) {
            runViewLockedAction("closeBetslip", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> {
                unbindView();
                // The view may already be closing by the time the queued action runs, so exit is
                // called only when it isn't.
                if (!view.isClosing()) {
                    view.exit();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Returns current betslip state to compare with
     *
     * @return {@link BetslipState}
     */
    @Nonnull
    protected abstract BetslipState getBetslipState();

    /**
     * Method responsible for updating internal state
     */
    protected abstract void readData();

    /**
     * Updates bet list ui
     */
    protected abstract void updateView();

    /**
     * These betslip listener callbacks do nothing here, and subclasses may override them.
     */
    @Override
    public void onAttemptToAddWithMaxSize() { }

    @Override
    public void onModeAutoSwitched(BetPlacementMode oldMode, BetPlacementMode newMode, int state) { }

    @Override
    public void onOddsUpdatedOnDemand() { }

    @Override
    public void onNumberChanged(IBetslipPicks picks, int maxCombinations, int stake) { }

}
