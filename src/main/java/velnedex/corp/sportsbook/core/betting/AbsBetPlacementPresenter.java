/*
 * Acts as the shared presenter for the bet slip: it turns the betslip's current bets, stakes and
 * errors into per-pick display data, keyboard state, error banners and a submit-button state for a
 * bound view. readData copies a snapshot of the betslip (state, placement mode, bets, picked bets,
 * errors) into fields, and updateView then renders from that snapshot in a fixed order: picks,
 * general errors, submit state, footer, stake highlight, keyboard and progress. The nested
 * ErrorReflector timer shows the first merged error and can hold a logout free-bet error on screen
 * for ten seconds before it re-reads and re-renders. Subclasses supply the footer, the minimal
 * stake, the keyboard-close action and the per-pick bonus error display. The two timers are
 * created in onViewBound and cancelled in onViewUnbound.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementView;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.BonusBetType;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.Tuple;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * The class is base implementation of presenter business logic.
 */
public abstract class AbsBetPlacementPresenter<V extends IBetPlacementView> extends AbsBetslipPresenter<V> implements IBetPlacementPresenter<V>,
        StakePresenterDelegate.Listener, OddsNotMatchHandler.UpdateTaskListener {
    /**
     * Set by updateSubmitState: true for REMOVE_EXPIRED, REMOVE_SUSPENDED, DESELECT and NOT_READY,
     * and false for every other submit state.
     */
    boolean mEmptyFooter;
    /**
     * Snapshot of mBetslip.picked() from the last readData; used for tracking on submit, for the
     * single-stake path in onUpdateStakeClicked, and copied by ErrorReflector for stake errors.
     */
    Collection<Bet> mPickedPicks;
    /**
     * Every bet in the slip, picked or not, as of the last readData; updatePicks builds one
     * PickData per entry.
     */
    Collection<Bet> mPicks;
    /**
     * Union of betslip errors from the last readData; it drives defineSubmitStateByErrors and,
     * when it holds COMBO_PREVENTION, the clearing of stake errors in updateGeneralError.
     */
    Set<Error.Type> mErrors;
    String mCurrency;
    BetPlacementMode mBetPlacementMode;
    /**
     * Set by updatePicks when more than one picked pick is expired; read by updateSubmitState for
     * REMOVE_EXPIRED wording.
     */
    private boolean mExpiredPlural;
    /**
     * Set by updatePicks when more than one picked, non-expired pick is suspended; used for both
     * REMOVE_SUSPENDED and DESELECT.
     */
    private boolean mSuspendedPlural;
    BettingData mBettingData;
    BetslipState mBetslipState;
    int mPickedPicksNumber;
    int mPicksNumber;
    /**
     * Pick whose stake input was last tapped (onBetInputClicked); its selectionID is used to
     * commit the temporary stake on submit or to revert it on cancel, and resetEditing clears it.
     */
    protected PickData mEditingPick;
    /**
     * Only recomputed in SINGLE mode; stays false when no picked, non-expired pick exists, so an
     * empty slip never reads as all free bets.
     */
    boolean mAllPickedWithFreeBet = false;
    @Nonnull
    protected ErrorReflector mGeneralErrorReflector;
    @Nonnull
    protected Timer mPicksErrorReflector;
    @Nonnull
    private Map<Error.Type, Map<String, String>> mGeneralErrorsData = Collections.emptyMap();
    @Nonnull
    private Map<Error.Type, Map<String, String>> mKeyboardGeneralErrors = Collections.emptyMap();
    @Nonnull
    private Map<String, PickData> mPicksData = Collections.emptyMap();
    @Nonnull
    final Map<String, Error.Type> mPickErrors = new ConcurrentHashMap<>();

    /**
     * Obtained from the subclass during field initialisation, which runs before the subclass
     * constructor body, so the override must not depend on subclass fields.
     */
    protected final BasePresenter.ViewActionRunnable<V> mCloseKeyboard = keyboardCloseAction();

    /**
     * Resolved once from resources in the constructor; freeBetTitleForMode returns it for every
     * mode except ACCA.
     */
    private final String FREE_BET_TITLE;

    private final BettingPresenterDelegate mBettingPresenterDelegate;
    /**
     * Receives this presenter as a listener in the constructor and becomes the betslip's
     * odds-change listener in bindListeners.
     */
    final StakePresenterDelegate mStakePresenter;

    /**
     * Builds both delegates before registering this as the stake listener, then resolves the
     * free-bet title; the fields above, including mCloseKeyboard, are already initialised by then.
     */
    AbsBetPlacementPresenter(IClientContext clientContext) {
        super(clientContext);
        mBettingPresenterDelegate = new BettingPresenterDelegate(clientContext);
        mStakePresenter = new StakePresenterDelegate(clientContext);
        mStakePresenter.addListener(this);
        FREE_BET_TITLE = clientContext.getResourcesProvider().stringFromEnum(StringIds.BETSLIP_FOOTER_FREE_BET_TITLE);
    }

    public void onCollapsedWithSwipe(PageType currentPage) {
        // Reports the slip close with the pick count from the last readData, then the
        // swipe-specific event with the page it happened on.
        TrackDispatcher.IMPL.onBetSlipClose(mPicksNumber);
        TrackDispatcher.IMPL.onBetslipCollapsedWithSwipe(currentPage);
    }

    @Override
    protected void updateView() {
        V view = view();
        if (view == null) return;

        if (mBetslip.betPlacementInProgress()) {
            view.showBetPlacementProgress(mUserDataManager.getSettings().getOddsChangeAcceptance());
        } else {
            // A system stake being edited for a bet type the slip no longer contains is dropped,
            // so the SYSTEM branch of updateGeneralError does not check a stale type.
            final Tuple.AB currentEditingSystemStake = mStakePresenter.getCurrentEditingSystemStake();
            if (currentEditingSystemStake != null) {
                if (!mBetslip.containsSystemType((BetType) currentEditingSystemStake.a)) {
                    mStakePresenter.setCurrentEditingSystemStake(null);
                }
            }
            // updatePicks must precede updateSubmitState because it sets the plural flags;
            // updateGeneralError must precede updateStakeView and updateKeyboard because it
            // refreshes the error maps they read.
            updatePicks();
            updateGeneralError();
            updateSubmitState(view);
            updateFooterData(view);
            updateStakeView(view);
            updateKeyboard(view);
            updateProgress(view);
        }
    }

    @Override
    void openSettings(@Nonnull V view) {
        final IKeyboardView keyboardView = view.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.removeKeyboardListener(this);
        }
        view.closeKeyboard(null);
        onKeyboardClosed(keyboardView);
        super.openSettings(view);
    }

    protected void updateStakeView(@Nonnull V view) {
        // Highlights the stake view only when the merged errors hold a non-null placeholder map
        // for STAKE_ADJUSTED_ONE_BET.
        final boolean showAsWarning = mGeneralErrorsData.get(Error.Type.STAKE_ADJUSTED_ONE_BET) != null
                && mGeneralErrorsData.containsKey(Error.Type.STAKE_ADJUSTED_ONE_BET);

        view.setStakeViewHighlighted(showAsWarning);
    }

    /**
     * Applies the last max stake from the stake delegate and does nothing when there is none. With
     * a keyboard it goes through the normal entry path (text then Done); without one it sets the
     * combo stake in ACCA, or the bet stake in SINGLE only when exactly one pick is picked; SYSTEM
     * is left unchanged.
     */
    public final void onUpdateStakeClicked(IBetPlacementView view) {
        Stake maxStake = mStakePresenter.getLastMaxStake();
        if (maxStake != null) {
            IKeyboardView keyboardView = view.getKeyboardView();
            if (keyboardView != null) {
                onEnteredTextChanged(maxStake.toString());
                onDoneClicked(keyboardView, maxStake.getStake());
            } else {
                switch (mBetPlacementMode) {
                    case ACCA:
                        mBetslip.setStakeCombo(maxStake);
                        break;
                    case SINGLE:
                        final Collection<Bet> picks = mPickedPicks;
                        if (picks.size() == 1) {
                            final Bet bet = picks.iterator().next();
                            if (bet != null) {
                                mBetslip.setBetStake(maxStake.getStake(), bet.getId());
                            }
                        }
                        break;
                    default:
                }
            }
        }
    }

    private void updateKeyboard(@Nonnull V view) {
        // Only an OPENING or OPENED keyboard is refreshed, re-parsing its current text so the Done
        // and validity flags follow the latest errors.
        final IKeyboardView keyboardView = view.getKeyboardView();
        if (keyboardView != null) {
            final IKeyboardView.State state = keyboardView.getState();
            switch (state) {
                default:
                    break;
                case OPENING:
                case OPENED:
                    final String enteredText = keyboardView.getEnteredText();
                    updateKeyboard(view, enteredText, parseEnteredStake(enteredText));
                    break;
            }
        }
    }

    final void updateKeyboard(@Nonnull V view, final String enteredText, final BigDecimal enteredStake) {
        // Done is enabled for empty text, or when the stake is at least the minimum and no
        // blocking stake error is pending. Example: minimum 0.50, text "0.20" gives compareTo
        // below zero, so Done is disabled. Non-empty text must parse to a non-null value, since
        // compareTo is called on it.
        final BigDecimal currentMinimalStake = getCurrentMinimalStake(view);

        final boolean doneEnabled = (Strings.isNullOrEmpty(enteredText)
                || !(enteredStake.compareTo(currentMinimalStake) < 0
                || mKeyboardGeneralErrors.containsKey(Error.Type.MAX_STAKE_LOWER_MINIMUM)
                || mKeyboardGeneralErrors.containsKey(Error.Type.STAKE_TOO_HIGH)
                || mKeyboardGeneralErrors.containsKey(Error.Type.POSSIBLE_WINNINGS_EXCEEDS)));
        // Empty text parses to INVALID_STAKE, so an empty field is marked valid even when the
        // other checks fail.
        final boolean enteredStakeValid = doneEnabled || enteredStake.compareTo(Constants.INVALID_STAKE) == 0;

        runViewUIAction(view1 -> {
            view1.showStakeUserEntered(enteredText);
            view1.setKeyboardDoneEnabled(doneEnabled);
            view1.setEnteredStakeValid(enteredStakeValid);
        });
    }

    private void updateSubmitState(V view) {
        // Maps the submit state to the plural flag and the empty-footer flag; DESELECT shares the
        // suspended count because it also concerns suspended picks.
        final IBetPlacementPresenter.SubmitState submitState = defineSubmitState();
        boolean plural = false;
        switch (submitState) {
            case REMOVE_EXPIRED:
                plural = mExpiredPlural;
                mEmptyFooter = true;
                break;
            case REMOVE_SUSPENDED:
            case DESELECT:
                plural = mSuspendedPlural;
                mEmptyFooter = true;
                break;
            case NOT_READY:
                mEmptyFooter = true;
                break;
            default:
                mEmptyFooter = false;
                break;
        }
        // The last argument tells the view whether the slip is in SYSTEM mode.
        view.setSubmitState(submitState, plural, mBetPlacementMode == BetPlacementMode.SYSTEM);
    }

    protected abstract void updateFooterData(@Nonnull V view);

    final void setInfoData(@Nonnull V view, String toReturn, String toReturnCurrency,
                           String stake, String stakeCurrency, String freeBet) {
        // Only the stake value goes through runViewUIAction; the other setters are called on the
        // view directly, and the free-bet title depends on the current mode.
        view.setToReturnValue(toReturnCurrency, toReturn);

        runViewUIAction(view1 -> view1.setStakeValue(stakeCurrency, stake));
        view.setStakeFreeBetValue(stakeCurrency, freeBet);
        view.updateStakeFreeBetTitle(freeBetTitleForMode(mBetPlacementMode));
    }

    @Override
    protected void readData() {
        mBetslipState = mBetslip.state();
        mBetPlacementMode = mBetslip.betPlacementMode();
        mBettingData = mBetslip.getModeData(mBetPlacementMode);
        mCurrency = mUserDataManager.getBalance().currency.getSymbol();
        mPicks = mBetslip.allBets();
        mPicksNumber = mBetslip.size();
        mPickedPicks = mBetslip.picked();
        mPickedPicksNumber = mPickedPicks.size();
        mErrors = mBetslip.allErrors();
        // The delegate receives the same error set, so buildGeneralErrorData later works from this
        // snapshot.
        mBettingPresenterDelegate.readData(mErrors);
        // Drops presenter-held errors for picks that have left the slip; iterating while removing
        // is allowed because the key set belongs to a ConcurrentHashMap.
        final Set<String> selectionIDs = mPickErrors.keySet();
        for (String pickId : selectionIDs) {
            if (!mBetslip.containsID(pickId)) {
                mPickErrors.remove(pickId);
            }
        }
    }

    @Nullable
    String getPickStake(BetPlacementMode mode, BigDecimal stake, boolean picked) {
        return Formatter.formatNumber(stake);
    }

    @Nonnull
    String getInfoStake(BigDecimal stake) {
        return stake.compareTo(Constants.INVALID_STAKE) > 0 ? Formatter.formatNumber(stake) : "";
    }

    @Nonnull
    Map<String, PickData> getPicksData() {
        return mPicksData;
    }


    @Override
    protected void onViewBound(@Nonnull V view) {
        // New timers on every bind, because a cancelled java.util.Timer cannot schedule again;
        // they are created before super.onViewBound so they exist for whatever that call triggers.
        mGeneralErrorReflector = new ErrorReflector();
        mPicksErrorReflector = new Timer();

        super.onViewBound(view);
    }


    @Override
    void bindListeners() {
        // Besides placement events, the betslip sends odds changes to the stake delegate and
        // on-demand odds-update start and end to this presenter.
        super.bindListeners();
        mBetslip.addBetPlacementListener(this);
        mBetslip.setOddsChangesListener(mStakePresenter);
        mBetslip.setProcessUpdateOddsOnDemandListener(this);
        mUserDataManager.addSettingsListener(this);
    }

    @Override
    void unbindListeners() {
        // Mirrors bindListeners so the betslip and user data manager keep no reference to this
        // presenter after unbinding.
        super.unbindListeners();
        mBetslip.removeBetPlacementListener(this);
        mBetslip.setOddsChangesListener(null);
        mBetslip.setProcessUpdateOddsOnDemandListener(null);
        mUserDataManager.removeSettingsListener(this);
    }

    @Override
    protected void onViewUnbound(V view) {
        // Timers and presenter-held pick errors are always cleared; the keyboard listener is
        // detached only when the presenter or view is closing with the keyboard fully OPENED.
        super.onViewUnbound(view);
        clearErrorReflectors();
        if (isClosing() || view.isClosing()) {

            if (view.getKeyboardState() == IKeyboardView.State.OPENED) {
                onCloseWithOpenedKeyboard(view);
            }
        }
    }

    void onCloseWithOpenedKeyboard(@Nonnull V view) {
        // Assumes the view still returns a non-null keyboard view while its state is OPENED.
        view.getKeyboardView().removeKeyboardListener(this);
    }

    void resetEditing(boolean removeTemp) {
        // No-op when nothing is being edited; with removeTemp the betslip reverts that pick's
        // temporary stake before the reference is dropped.
        if (mEditingPick != null) {
            if (removeTemp) {
                mBetslip.revertBetStake(mEditingPick.selectionID);
            }
            mEditingPick = null;
        }
    }

    public BigDecimal parseEnteredStake(@Nonnull String text) {
        // Empty text maps to INVALID_STAKE rather than zero; other text is parsed with the current
        // locale's number format.
        if (!text.isEmpty()) {
            return Formatter.parseLocaleDependentDouble(text);
        }

        return Constants.INVALID_STAKE;
    }

    @Override
    public final void onSubmitClicked(V view) {
        // Taps during a keyboard transition are ignored.
        final IKeyboardView.State keyboardState = view.getKeyboardState();
        switch (keyboardState) {
            case CLOSING:
            case OPENING:
                return;
        }
        // Checks run in priority order: expired picks are removed first and suspended picks
        // deselected next, each consuming the tap without placing a bet or tracking it.
        if (mBetslip.hasErrors(Error.Type.SELECTION_EXPIRED, Error.Type.EVENT_EXPIRED)) {
            mBetslip.removeExpiredPicks();
            return;
        }
        if (mBetslip.hasErrors(Error.Type.MARKET_SUSPENDED)) {
            mBetslip.deselectSuspendedPicks();
            return;
        }
        // An unauthorised user gets the keyboard closed, in QUICK state the edited stake committed
        // so it survives the login flow, and the login screen opened.
        if (!mClientContext.getAuthorization().isAuthorizedFully()) {
            mCloseKeyboard.run(view);
            switch (mBetslipState) {
                case QUICK:
                    if (mEditingPick != null) {
                        mBetslip.commitBetStake(mEditingPick.selectionID);
                    }
                    break;
            }
            view.getNavigation().openLogin(true, new PostLoginData[0]);
            return;
        }

        mCloseKeyboard.run(view);
        switch (mBetPlacementMode) {
            case ACCA:
            case SYSTEM:
                mBetslip.placeBet();
                break;
            case SINGLE:
                // In SINGLE mode the stake being edited is committed first so placeBet sees it;
                // ACCA and SYSTEM place with the stored stakes.
                if (mEditingPick != null) {
                    mBetslip.commitBetStake(mEditingPick.selectionID);
                }
                mBetslip.placeBet();
                break;
        }
        // Tracking runs only after a placement request has been issued.
        TrackDispatcher.IMPL.onPlacedBetClicked(mBetslipState, mBetPlacementMode, mPickedPicks);
    }

    private void betplacementThroughWarning(@Nonnull V view) {
        // Builds a placement request through the mode's request builder with the current language
        // prefix, balance currency and odds format.
        final String langPrefix = mClientContext.getLanguages().getCurrentLangPrefix();
        final UserCurrency userCurrency = mClientContext.getUserDataManager().getBalance().currency;
        final Formatter.OddsType oddsType = mClientContext.getUserDataManager().getSettings().getOddsFormat();
        mBetPlacementMode.mRequestBuilder.build(mBetslip, langPrefix, userCurrency, oddsType);
    }

    protected abstract BasePresenter.ViewActionRunnable<V> keyboardCloseAction();


    /**
     * Called from definePickError whenever a pick carries FREE_BET_REMOVED_ON_LOGOUT.
     */
    protected abstract void showPickBonusError(String selectionID, Error.Type error);

    @Override
    public void onBetRemove(IBetPlacementView view, PickData pickData) {
        // Marks that the UI must update before the slip closes; onBetRemovedWithAnimation clears
        // the mark and then re-checks the betslip state.
        mIsUiUpdateBeforeCloseNeeded = true;
        mBetslip.remove(pickData.selectionID);
    }

    @Override
    public void onBetRemovedWithAnimation() {
        mIsUiUpdateBeforeCloseNeeded = false;
        checkState(mBetslip.state());
    }

    @Override
    public void onBetInputClicked(IBetPlacementView view, PickData pickData) {
        // Recomputes errors so the stake check for the newly selected pick reaches the keyboard.
        mEditingPick = pickData;
        updateGeneralError();
    }

    @Override
    public void onBetClicked(PickData pickData) {
        if (pickData.error == Error.Type.EVENT_EXPIRED) return;
        runViewLockedAction("openSEVFromBetslip", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> {
            view.exit();
            final Event event = mClientContext.getEventsStorage().getEvent(pickData.eventID);
            if (event == null) {
                // If the event is not in local storage, the page is opened by id with no preloaded
                // event.
                view.getNavigation().openSingleEvent(pickData.eventID, Collections.emptyList(), null, null, null);
            } else {
                view.getNavigation().openSingleEvent(event, Collections.singletonList(event.getId()));
            }

        });
    }

    private void updatePicks() {
        // Builds one PickData per bet in slip order and, in the same pass, counts expired and
        // suspended picked picks and works out whether all picked picks use free bets.
        final Map<String, PickData> newData = new LinkedHashMap<>(mPicksNumber);
        // Three-valued: null until the first picked, non-expired pick. Example: pick A with a free
        // bet sets TRUE & true = true, then pick B with cash gives true & false = false.
        Boolean allPickedWithFreeBet = null;
        int expiredCount = 0;
        int suspendedCount = 0;
        for (final Bet bet : mPicks) {
            final String selectionID = bet.getId();
            final BetState state = bet.state();
            final Stake stake = state.tempStake();
            String toReturn = null;

            final BigDecimal stakeValue = stake.getStake();
            final Selection selection = bet.getSelection();

            final String stakeFormatted = getPickStake(mBetPlacementMode, stakeValue, state.picked());

            final String odds = getOdds(state, selection);
            FreeBetData freeBetData = null;
            EachWayData eachWayData = null;

            final boolean expired = state.expired();

            // Each picked pick is counted once: expired takes precedence over suspended.
            if (state.picked()) {
                if (expired) {
                    expiredCount++;
                } else if (state.suspended()) {
                    suspendedCount++;
                }
            }

            // Only SINGLE mode fills free-bet, each-way and to-return data; ACCA and SYSTEM leave
            // all three null.
            switch (mBetPlacementMode) {
                case SINGLE: {
                    if (state.picked() && !expired) {
                        if (allPickedWithFreeBet == null) {
                            allPickedWithFreeBet = Boolean.TRUE;
                        }
                        allPickedWithFreeBet = allPickedWithFreeBet & stake.isFreeBet();
                    }

                    if (state.picked()) {
                        if (!bet.isRaceCast()) {
                            // Each way is offered only when the selection has available each-way
                            // terms and the pick is neither expired nor suspended; race-cast bets
                            // get no each-way data.
                            final boolean selectionEachWayAvailable = selection.getEachWay() != null
                                    && selection.getEachWay().isAvailable && !state.expired() && !state.suspended();
                            Market market = bet.getEvent().findMarket(bet.marketID);
                            // The market may not be found on the event, in which case the market
                            // terms are null and EachWayData.marketDataAvailable returns false.
                            final Market.EachWay marketEachWay = market == null ? null : market.getEachWay();
                            eachWayData = new EachWayData(marketEachWay, selection.getEachWay(),
                                    state.isEachWayChecked(), selectionEachWayAvailable);
                        }
                        List<String> freeBetsIds = mClientContext.getBonusManager().freeBetsIdsForSingle(bet);
                        final String freeBetId = bet.state().getFreeBetId();
                        // An attached free bet is kept only if the bonus manager still knows its
                        // id; otherwise the available ids are offered with none attached, and not
                        // at all for expired picks.
                        if (!Strings.isNullOrEmpty(freeBetId) && mClientContext.getBonusManager().freeBetFromId(freeBetId) != null) {
                            final Bonus attachedBonus = mClientContext.getBonusManager().freeBetFromId(freeBetId);
                            freeBetData = new FreeBetData(freeBetsIds, attachedBonus);
                        } else if (!expired && !freeBetsIds.isEmpty()) {
                            freeBetData = new FreeBetData(freeBetsIds, null);
                        }
                    }

                    final BigDecimal possibleWinnings = state.possibleWinnings();
                    // To-return stays null for unpicked picks or missing winnings and shows "-"
                    // for suspended, expired or starting-price picks, since no fixed price
                    // applies.
                    if (possibleWinnings != null && state.picked()) {
                        toReturn = !(state.suspended() || expired) && !selection.isStartingPriceOdds()
                                ? mCurrency.concat(Formatter.formatPossibleWinnings(possibleWinnings)) : "-";
                    }
                    break;
                }
            }

            // The in-play animation flag is sticky: it turns on when a bet goes in-play since the
            // previous build and then stays on because it reads the previous flag. Example:
            // previous inPlay false, now true gives true, and later builds keep it.
            final PickData currentPickData = mPicksData.get(selectionID);
            final boolean showInPlayAnimation;
            if (currentPickData != null) {
                showInPlayAnimation = currentPickData.showInPlayAnimation
                        || (state.inPlay() != currentPickData.inPlay && state.inPlay());
            } else {
                showInPlayAnimation = false;
            }


            // Presenter-held errors override the bet's own error, and combo prevention is hidden
            // in SYSTEM mode.
            final Error.Type pickError = definePickError(bet, selectionID);
            PickData pickData = new PickData(mBetPlacementMode,
                    bet,
                    stakeFormatted,
                    odds, toReturn, pickError, getPickErrorData(pickError, bet), showInPlayAnimation,
                    bet.getEvent().getMatchTimer(), freeBetData, eachWayData, mBetslip.getDefaultStakeSession(),
                    bet.state().messagesSet);
            newData.put(selectionID, pickData);
        }
        mAllPickedWithFreeBet = allPickedWithFreeBet != null ? allPickedWithFreeBet : false;
        mExpiredPlural = expiredCount > 1;
        mSuspendedPlural = suspendedCount > 1;
        // Published read-only so the view cannot change the map between rebuilds.
        mPicksData = Collections.unmodifiableMap(newData);
    }

    @Nullable
    protected Map<Error.Type, Map<String, String>> getPickErrorData(@Nullable Error.Type error, @Nonnull Bet bet) {
        if (error != null) {
            switch (error) {
                case STAKE_TOO_HIGH_PROPAGATION:
                    final Map<String, BetPlacementResult> results = mBetslip.getModeData(BetPlacementMode.SINGLE).getResults(BetType.SINGLE);
                    if (results != null) {
                        final BetPlacementResult placementResult = results.get(bet.mBetID);
                        if (placementResult != null && placementResult.getMaxStake() != null) {
                            return Collections.singletonMap(error,
                                    Collections.singletonMap("{X}",
                                            Formatter.formatDisplayStakeWithCurrency(mCurrency, placementResult.getMaxStake())));
                        }
                    }
                    break;
            }
        }
        return null;
    }

    @Nullable
    private Error.Type definePickError(Bet bet, String selectionID) {
        Error.Type pickError = mPickErrors.get(selectionID);
        if (pickError != null) {
            return pickError;
        } else {
            pickError = bet.state().error();
            if (pickError != null) {
                switch (pickError) {
                    case FREE_BET_REMOVED_ON_LOGOUT:
                        showPickBonusError(selectionID, pickError);
                        break;
                    case COMBO_PREVENTION:
                        switch (mBetPlacementMode) {
                            case SYSTEM:
                                pickError = null;
                                break;
                        }
                }
            }
            return pickError;
        }
    }

    /**
     * Minimal stake used to enable Done; supplied by the subclass for its view.
     */
    abstract BigDecimal getCurrentMinimalStake(@Nonnull V view);

    final Stake getInitialCurrentEditingMainStake() {
        // With no picked picks the ACCA or single stake is returned set to the session default;
        // with picks the stored stake is returned, or NO_STAKE when it is at or below
        // INVALID_STAKE. SYSTEM mode always gets NO_STAKE.
        if (mPickedPicksNumber == 0) {
            switch (mBetPlacementMode) {
                case ACCA:
                    return mBetslip.stakeCombo().setStake(mBetslip.getDefaultStakeSession());
                case SINGLE:
                    return mBetslip.stakeSingle().setStake(mBetslip.getDefaultStakeSession());
                default:
                    break;
            }
        } else {
            switch (mBetPlacementMode) {
                case ACCA: {
                    final Stake stake = mBetslip.stakeCombo();
                    return stake.getStake().compareTo(Constants.INVALID_STAKE) <= 0
                            ? NO_STAKE
                            : stake;
                }
                case SINGLE: {
                    final Stake stake = mBetslip.stakeSingle();
                    return stake.getStake().compareTo(Constants.INVALID_STAKE) <= 0
                            ? NO_STAKE
                            : stake;
                }
            }
        }
        return NO_STAKE;
    }

    @Override
    public void onCancelClicked() {
        // The temporary stake is reverted before the keyboard closes, so a cancelled edit leaves
        // the stored stake unchanged.
        resetEditing(true);
        runViewAction(mCloseKeyboard);
    }

    @Override
    public void onDepositClicked(V view) {
        view.getNavigation().openPortal(PortalPath.DEPOSIT_FUNDS);
    }

    @Override
    public void onBetPlacementStarted() {
        // Disables submit to block a second placement while showing progress with the odds-change
        // acceptance setting.
        runViewAction(view -> {
            view.setEnabledSubmitButton(false);
            view.showBetPlacementProgress(mClientContext.getUserDataManager().getSettings().getOddsChangeAcceptance());
        });
    }

    @Override
    public void onMaxStakeDataReceived(String currency, ComboPreventionData.BetTypeData data) {
        // Recomputes the errors; the currency and bet-type data passed in are not read here.
        updateGeneralError();
    }

    private void updateGeneralError() {
        // TreeMap keeps error types in declaration order, which decides which error the reflector
        // shows first.
        final Map<Error.Type, Map<String, String>> keyboardErrors = new TreeMap<>();
        final BigDecimal currentMinimalStake;
        // Only the REGULAR state checks the main stake being edited; other states use just the
        // single minimum. In REGULAR, every mode except SYSTEM checks the edited main stake, with
        // ACCA each way when ticked.
        switch (mBetslipState) {
            case REGULAR:
                switch (mBetPlacementMode) {
                    default: {
                        currentMinimalStake = mBetslip.stakeMinimalSingle();

                        final Map.Entry<Error.Type, Map<String, String>> accaEntry
                                = mStakePresenter.checkEditingMainStake(mBettingPresenterDelegate, mBetslip, currentMinimalStake, mBetPlacementMode,
                                mPickedPicks, mBetPlacementMode == BetPlacementMode.ACCA && mBetslip.getAccaEWChecked());
                        if (accaEntry != null) {
                            keyboardErrors.put(accaEntry.getKey(), accaEntry.getValue());
                        }
                        break;
                    }
                    case SYSTEM: {
                        final Tuple.AB currentEditingSystemStake = mStakePresenter.getCurrentEditingSystemStake();
                        if (currentEditingSystemStake != null) {
                            // For a system stake under edit, only INVALID_MINIMUM_STAKE (with an
                            // "{amount}" placeholder) and POSSIBLE_WINNINGS_EXCEEDS are kept;
                            // without one only the overall system minimum is read.
                            currentMinimalStake = mBetslip.stakeMinimalSystem((BetType) currentEditingSystemStake.a);
                            final Error.Type systemError = mStakePresenter.checkEditingSystemStake(mBetslip, currentMinimalStake, mBetPlacementMode);
                            if (systemError == Error.Type.INVALID_MINIMUM_STAKE) {
                                keyboardErrors.put(systemError, mBettingPresenterDelegate.createPlaceholders("{amount}", Formatter.formatNumber(currentMinimalStake)));
                            }
                            if (systemError == Error.Type.POSSIBLE_WINNINGS_EXCEEDS) {
                                keyboardErrors.put(systemError, null);
                            }
                        } else {
                            currentMinimalStake = mBetslip.stakeMinimalSystem();
                        }
                        break;
                    }
                }
                break;
            default:
                currentMinimalStake = mBetslip.stakeMinimalSingle();
                break;
        }

        // The tapped pick's temporary stake is checked as a single bet with its own each-way flag,
        // and its error also goes to the keyboard.
        if (mEditingPick != null) {
            final Bet bet = mBetslip.getBet(mEditingPick.selectionID);
            if (bet != null) {
                final Map.Entry<Error.Type, Map<String, String>> entry = mStakePresenter.checkMainStake(mBettingPresenterDelegate, bet.state().tempStake(), mBetslip, currentMinimalStake, BetPlacementMode.SINGLE,
                        Collections.singleton(bet), bet.state().isEachWayChecked());
                if (entry != null) {
                    keyboardErrors.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The delegate's map is mutated below, so it must be modifiable.
        final Map<Error.Type, Map<String, String>> generalErrors = mBettingPresenterDelegate.buildGeneralErrorData(mBetslipState, mBetPlacementMode,
                currentMinimalStake, mBetslip.maxNumber(), mCurrency);
        // Under combo prevention no stake error is shown in either map, so Done is not blocked by
        // stake checks.
        if (mErrors.contains(Error.Type.COMBO_PREVENTION)) {
            clearStakeErrors(keyboardErrors);
            clearStakeErrors(generalErrors);
        }
        // Saved before general errors are merged and before keyboard-open clearing, so the Done
        // key reacts only to stake checks.
        mKeyboardGeneralErrors = Collections.unmodifiableMap(new TreeMap<>(keyboardErrors));

        final IBetPlacementView view = view();
        if (view != null) {
            switch (mBetPlacementMode) {
                case ACCA:
                case SINGLE:
                    // While the keyboard is opening or open in ACCA or SINGLE, stake errors stay
                    // in the keyboard map but leave the general banner.
                    switch (view.getKeyboardState()) {
                        case OPENED:
                        case OPENING:
                            clearStakeErrors(generalErrors);
                            break;
                        default:
                            switch (mBetPlacementMode) {
                                case ACCA: {
                                    // With the keyboard closed, POSSIBLE_WINNINGS_EXCEEDS triggers
                                    // a recheck of the stored main stake; if that yields
                                    // STAKE_TOO_HIGH or MAX_STAKE_LOWER_MINIMUM it replaces the
                                    // winnings error, and any other result is added beside it.
                                    if (generalErrors.containsKey(Error.Type.POSSIBLE_WINNINGS_EXCEEDS)) {
                                        final Map.Entry<Error.Type, Map<String, String>> accaEntry
                                                = mStakePresenter.checkMainStake(mBettingPresenterDelegate, mBetslip.stakeCombo(), mBetslip, currentMinimalStake, mBetPlacementMode, mPickedPicks, mBetslip.getAccaEWChecked());
                                        if (accaEntry != null) {
                                            final Error.Type type = accaEntry.getKey();
                                            if (type == Error.Type.STAKE_TOO_HIGH || type == Error.Type.MAX_STAKE_LOWER_MINIMUM) {
                                                generalErrors.remove(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
                                            }
                                            generalErrors.put(type, accaEntry.getValue());
                                        }
                                    }
                                    break;
                                }
                                case SINGLE: {
                                    if (generalErrors.containsKey(Error.Type.POSSIBLE_WINNINGS_EXCEEDS)) {
                                        final Map.Entry<Error.Type, Map<String, String>> accaEntry
                                                = mStakePresenter.checkMainStake(mBettingPresenterDelegate, mBetslip.stakeSingle(), mBetslip, currentMinimalStake, mBetPlacementMode, mPickedPicks, false);
                                        if (accaEntry != null) {
                                            final Error.Type type = accaEntry.getKey();
                                            if (type == Error.Type.STAKE_TOO_HIGH || type == Error.Type.MAX_STAKE_LOWER_MINIMUM) {
                                                generalErrors.remove(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
                                            }
                                            generalErrors.put(type, accaEntry.getValue());
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                    }

                    break;
            }
        }
        // On a shared key the general entry overwrites the keyboard entry, since putAll runs last.
        keyboardErrors.putAll(generalErrors);
        mGeneralErrorsData = Collections.unmodifiableMap(new TreeMap<>(keyboardErrors));
        if (keyboardErrors.isEmpty()) {
            mGeneralErrorReflector.removeError();
        } else {
            // Only the first entry in declaration order is shown; the reflector ignores it while a
            // held free-bet error is pending.
            final Map.Entry<Error.Type, Map<String, String>> entry = keyboardErrors.entrySet().iterator().next();
            mGeneralErrorReflector.showError(entry.getKey(), entry.getValue());
        }
    }

    private void clearStakeErrors(Map<Error.Type, Map<String, String>> errorData) {
        // Removes the four stake-related error types from the given map; missing keys are ignored.
        errorData.remove(Error.Type.STAKE_TOO_HIGH);
        errorData.remove(Error.Type.POSSIBLE_WINNINGS_EXCEEDS);
        errorData.remove(Error.Type.INVALID_MINIMUM_STAKE);
        errorData.remove(Error.Type.MAX_STAKE_LOWER_MINIMUM);
    }

    @Nonnull
    SubmitState defineSubmitState() {
        return defineSubmitStateByErrors();
    }

    @Nonnull
    final SubmitState defineSubmitStateByErrors() {
        // READY is always in the TreeSet, which orders the enum by declaration order, so the
        // result is the earliest-declared state among READY and those the errors add. Types not
        // listed add nothing.
        if (mErrors.isEmpty()) {
            return SubmitState.READY;
        } else {
            final Set<SubmitState> orderedSubmitStates = new TreeSet<>();
            orderedSubmitStates.add(SubmitState.READY);

            for (Error.Type error : mErrors) {
                switch (error) {
                    case STAKE_TOO_HIGH:
                    case MAX_STAKE_LOWER_MINIMUM:
                    case POSSIBLE_WINNINGS_EXCEEDS:
                    case COMBO_PREVENTION:
                    case WRONG_PICKS_MIN_NUMBER:
                    case WRONG_PICKS_MAX_NUMBER:
                    case INVALID_MINIMUM_STAKE:
                    case BET_PLACEMENT_DISABLED:
                    case BET_PLACEMENT_DISABLED_KYC:
                        orderedSubmitStates.add(SubmitState.NOT_READY);
                        break;
                    case MARKET_SUSPENDED:
                        // Suspended markets lead to DESELECT in REGULAR and NOT_READY in QUICK;
                        // any other state adds nothing.
                        switch (mBetslipState) {
                            case REGULAR:
                                orderedSubmitStates.add(SubmitState.DESELECT);
                                break;
                            case QUICK:
                                orderedSubmitStates.add(SubmitState.NOT_READY);
                                break;
                        }
                        break;
                    case SELECTION_EXPIRED:
                    case EVENT_EXPIRED:
                        orderedSubmitStates.add(SubmitState.REMOVE_EXPIRED);
                        break;
                    case ODDS_CHANGED:
                        orderedSubmitStates.add(SubmitState.ACCEPT);
                        break;
                    case INSUFFICIENT_FUNDS:
                        orderedSubmitStates.add(SubmitState.NOT_READY_WITH_DATA);
                        break;
                }
            }

            return orderedSubmitStates.iterator().next();
        }
    }

    private void clearErrorReflectors() {
        // Both timers must already exist from onViewBound; after cancelling they cannot be reused,
        // which is why each bind creates new ones.
        clearTimers(mGeneralErrorReflector, mPicksErrorReflector);
        mPickErrors.clear();
    }

    private void clearTimers(@Nonnull Timer... timers) {
        for (final Timer timer : timers) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Timer that shows one error on the view at a time. While a held task is pending, showError
     * and removeError do nothing, so a logout free-bet error stays for ten seconds unless
     * forceRemoveError clears it.
     */
    final class ErrorReflector extends Timer {
        private Error.Type currentError;
        private TimerTask currentTask;

        void showError(final Error.Type error, final Map<String, String> errorData) {
            // A pending held task blocks every new error, including another free-bet error.
            if (currentTask == null) {
                long duration;
                switch (error) {
                    case FREE_BET_REMOVED_ON_LOGOUT:
                        duration = TimeUnit.SECONDS.toMillis(10);

                        currentError = error;
                        final TimerTask freeBetTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Cancels itself and posts to the UI thread; the task identity
                                // check stops it from clearing a newer task if forceRemoveError
                                // replaced or cleared this one.
                                cancel();
                                final TimerTask task = this;
                                runOnUIThread(view -> {
                                    if (currentTask != task) return;
                                    currentTask = null;
                                    currentError = null;
                                    // Re-reads and re-renders so the errors hidden behind the held
                                    // one are computed again.
                                    readData();
                                    updateView();
                                });
                            }
                        };
                        currentTask = freeBetTask;
                        schedule(freeBetTask, duration);
                        mBetslip.onShowBonusError(error);
                        break;
                }

                final boolean showStakeTooHigh;
                // The stake-too-high state is flagged for ACCA and for SINGLE with exactly one
                // picked pick, and never in SYSTEM mode.
                switch (error) {
                    case STAKE_TOO_HIGH:
                        switch (mBetPlacementMode) {
                            case ACCA:
                                showStakeTooHigh = true;
                                break;
                            case SINGLE:
                                showStakeTooHigh = mPickedPicksNumber == 1;
                                break;
                            default:
                                showStakeTooHigh = false;
                        }
                        break;
                    default:
                        showStakeTooHigh = false;
                }

                Stake stake = null;
                Odds totalOdds = null;
                Collection<Bet> bets = null;
                final BetPlacementMode mode = mBetPlacementMode;
                // For stake errors, ACCA passes the combo stake, total odds and a copy of the
                // picked bets; SINGLE passes the single stake (null when at or below
                // INVALID_STAKE) and the picks without odds. Other errors or modes pass nulls.
                switch (error) {
                    case STAKE_TOO_HIGH:
                    case MAX_STAKE_LOWER_MINIMUM:
                    case POSSIBLE_WINNINGS_EXCEEDS:
                        switch (mode) {
                            case ACCA:
                                stake = mBetslip.stakeCombo();
                                totalOdds = new Odds(mode.totalOdds(mBetslip));
                                bets = new LinkedHashSet<>(mPickedPicks);
                                break;
                            case SINGLE:
                                final Stake stakeSingle = mBetslip.stakeSingle();
                                stake = stakeSingle.getStake().compareTo(Constants.INVALID_STAKE) <= 0
                                        ? null
                                        : stakeSingle;
                                bets = new LinkedHashSet<>(mPickedPicks);
                                break;
                        }
                        break;
                }

                // Final copies so the lambda can capture values that were assigned in branches.
                final Stake finalStake = stake;
                final Odds finalTotalOdds = totalOdds;
                final Collection<Bet> finalBets = bets;
                runViewUIAction(view -> mBettingPresenterDelegate.applyErrorStateOnView(view, showStakeTooHigh, error, errorData,
                        mode, finalStake, finalTotalOdds, finalBets));
            }
        }

        final void removeError() {
            // Ignored while a held error task is pending, so its banner is not removed early.
            if (currentTask == null) {
                mBettingPresenterDelegate.onRemoveError();
                runViewUIAction(IBetPlacementView::removeError);
            }
        }

        final void forceRemoveError(@Nonnull final Set<Error.Type> errors) {
            // Clears the shown error only when it is one of the given types, removes it from the
            // view and cancels any pending task so the reflector accepts errors again.
            if (currentError == null) {
                return;
            }
            for (Error.Type error : errors) {
                if (currentError == error) {
                    currentError = null;
                    runViewUIAction(IBetPlacementView::removeError);
                    if (currentTask != null) {
                        currentTask.cancel();
                        currentTask = null;
                    }
                }
            }
        }
    }

    private String freeBetTitleForMode(BetPlacementMode mode) {
        // ACCA gets the literal "{free_bet}" placeholder; every other mode gets the resource
        // title.
        switch (mode) {
            case ACCA:
                return "{free_bet}";
            default:
                return FREE_BET_TITLE;
        }
    }

    public void onFreeBetButtonClicked(IBetPlacementView view, PickData pickData) {
        // Free bets cannot be opened while each way is ticked; otherwise the pop-up opens with the
        // currently attached bonus id, or null.
        if (pickData.eachWayData != null &&
                pickData.eachWayData.ewChecked) {
            return;
        }
        view.closeKeyboard(null);
        String attachedBonusId = pickData.freeBetData != null && pickData.freeBetData.attachedFreeBet != null ? pickData.freeBetData.attachedFreeBet.getBonusId() : null;
        view.getNavigation().openFreeBetPopUp(attachedBonusId, pickData.selectionID, BonusBetType.REGULAR);
    }

    public void eachWayChecked(String selectionID, boolean checked) {
        // Stores the flag in the betslip; updatePicks reads it back through the bet state.
        mBetslip.setEachWay(selectionID, checked);
    }

    public void onFreeBetInputClicked(IBetPlacementView view, String bonusID, String pickId) {
        // Closes the keyboard first, then opens the free-bet pop-up for the given bonus and pick.
        view.closeKeyboard(null);
        view.getNavigation().openFreeBetPopUp(bonusID, pickId, BonusBetType.REGULAR);
    }

    @Override
    public void onCloseClick(@Nonnull V v) {
        // Tracks the close after the base close handling, with the pick count from the last
        // readData.
        super.onCloseClick(v);
        TrackDispatcher.IMPL.onBetSlipClose(mPicksNumber);
    }

    @Override
    public void onStartUpdateOddsTask() {
        // Both odds-update callbacks switch the progress indicator on the UI thread.
        runOnUIThread(view -> view.showBetslipProgress(true));
    }

    @Override
    public void onEndUpdateOddsTask() {
        runOnUIThread(view -> view.showBetslipProgress(false));
    }

    private void updateProgress(V view) {
        // The running flag is read now and applied later through runViewUIAction.
        final boolean showProgress = mBetslip.isUpdateOddsOnDemandRunning();
        runViewUIAction(view1 -> view1.showBetslipProgress(showProgress));
    }

    @Override
    public void onBetPlacementFinished(BetPlacementSummaryData data, @Nonnull BetslipState state, int count) {}

    @Override
    public void onFavouritesUpdated(ISettings settings) {}

    @Override
    public void onMaxStakeDataRequest(BetType type, String selectionID) {}

    @Override
    public void onNavigationDownClicked(BigDecimal value) {}

    @Override
    public void onNavigationUpClicked(BigDecimal value) {}

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {}

    /**
     * Each-way terms for one picked, non-race-cast single pick; ewAvailable already accounts for
     * expired and suspended state.
     */
    public static class EachWayData {
        public final Market.EachWay marketEachWay;
        public final Selection.EachWay selectionEachWay;
        public final boolean ewChecked;
        public final boolean ewAvailable;

        public EachWayData(Market.EachWay marketEachWay, Selection.EachWay selectionEachWay, boolean ewChecked, boolean ewAvailable) {
            this.marketEachWay = marketEachWay;
            this.selectionEachWay = selectionEachWay;
            this.ewChecked = ewChecked;
            this.ewAvailable = ewAvailable;
        }

        public boolean marketDataAvailable() {
            // Needs market terms with non-empty odds and place values; a missing market counts as
            // unavailable.
            return marketEachWay != null
                    && !Strings.isNullOrEmpty(marketEachWay.odds)
                    && !Strings.isNullOrEmpty(marketEachWay.place);
        }
    }

    /**
     * Free bets offered for one single pick and the one attached to it, if any.
     */
    public static class FreeBetData {
        public final List<String> availableFreeBetIds;
        public final Bonus attachedFreeBet;

        public FreeBetData(List<String> availableFreeBetIds, Bonus attachedFreeBet) {
            this.availableFreeBetIds = availableFreeBetIds;
            this.attachedFreeBet = attachedFreeBet;
        }

        public boolean enabled() {
            // True only when a free bet is attached; available ids alone do not enable it.
            return attachedFreeBet != null;
        }
    }

    /**
     * View-facing snapshot of one bet: most fields are read from the bet in the constructor, and
     * the rest are computed by updatePicks; stake, tempStake, showMarketName, showInPlayAnimation
     * and error stay mutable.
     */
    public static class PickData {
        public final String selectionID;
        public final String marketID;
        public final String eventID;
        public Stake stake;
        public Stake tempStake;
        public final String selectionName;
        public final String marketName;
        public final BigDecimal defaultStake;
        public final String eventName;
        public boolean showMarketName;
        public final int betType;
        public final boolean picked;
        public final boolean inPlay;
        public boolean showInPlayAnimation;
        public final boolean expired;
        public final boolean finished;
        public final OddsData.Trend oddsTrend;
        public Error.Type error;
        public final Map<Error.Type, Map<String, String>> errorData;
        public final String stakeFormatted;
        public final String odds;
        public final String toReturn;
        public final MatchTimerData matchTimerData;
        public final FreeBetData freeBetData;
        public final EachWayData eachWayData;
        public final Set<BetMessage> warnings;

        public final FootballScoreboard.Data footballScoreboardData;
        public final String allScoreboardText;

        PickData(@Nonnull BetPlacementMode mode,
                 @Nonnull Bet bet,
                 @Nullable String stakeFormatted,
                 @Nullable String odds,
                 @Nullable String toReturn,
                 @Nullable Error.Type error,
                 @Nullable Map<Error.Type, Map<String, String>> errorData,
                 @NotNull boolean showInPlayAnimation,
                 @Nullable MatchTimerData matchTimerData,
                 @Nullable FreeBetData freeBetData,
                 @Nullable EachWayData eachWayData,
                 @Nonnull BigDecimal defaultStake,
                 @Nullable Set<BetMessage> warnings) {

            selectionID = bet.getId();
            marketID = bet.marketID;
            eventID = bet.eventID;
            stake = bet.state().stake();
            tempStake = bet.state().tempStake();
            selectionName = bet.getSelectionName();
            marketName = bet.marketName;
            this.defaultStake = defaultStake;
            final Event event = bet.getEvent();
            eventName = bet.eventName;
            showMarketName = bet.marketName != null //don't show market name if is not available
                    && !event.isOutright() // don't show for outrights
                    && !event.isSpecials() // don't show for specials
                    && !event.isFromGroupedSport(); // don't show for grouped sports
            betType = bet.getType();
            // Relies on betType being assigned on the line above; race-cast bets count as picked
            // only in SINGLE mode.
            picked = (!isRaceCast() || mode == BetPlacementMode.SINGLE) && bet.state().picked();
            inPlay = bet.state().inPlay();
            this.showInPlayAnimation = showInPlayAnimation;
            expired = bet.state().expired();
            finished = event.isRemoved() || event.isFinished();
            // Suspended or expired picks show no odds trend.
            oddsTrend = bet.state().suspended() || expired
                    ? OddsData.Trend.NONE
                    : bet.state().getOdds().trend();
            this.error = error;
            this.errorData = errorData;
            this.stakeFormatted = stakeFormatted;
            this.odds = odds;
            this.toReturn = toReturn;
            this.matchTimerData = matchTimerData;
            this.freeBetData = freeBetData;
            this.eachWayData = eachWayData;
            this.warnings = warnings;
            // Red-card scoreboard text is preferred; otherwise the bet state's scoreboard text is
            // used.
            this.footballScoreboardData = FootballScoreboard.getRedCardsData(event);
            if (footballScoreboardData != null) {
                this.allScoreboardText = footballScoreboardData.scoreboardText;
            } else {
                this.allScoreboardText = bet.state().scoreboard();
            }
        }

        public boolean isRaceCast() {
            // Race-cast test on the stored bet type values 1 and 2, used above to decide picked.
            return betType == 1 || betType == 2;
        }
    }

}
