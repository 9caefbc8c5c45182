/*
 * Updates the bets of a betslip model as event, scoreboard and selection messages arrive, and
 * reports those changes through two listeners. Each handler finds the affected bets in
 * mBaseBetslip.allBets() by event or selection id and rewrites their BetState: expired and
 * suspended error flags, odds, each-way odds, scoreboard summary, in-play flag and free-bet stake.
 * It then notifies mChangesListener, and also mOddsChangesListener for bets whose odds moved.
 * subscribeWebSockets and unsubscribeWebSockets add and remove this handler's message
 * registrations for the given bets as periodic tasks.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bet_browser.EventMessageHandlerCallback;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps the betslip bets in sync with event, scoreboard and selection messages.
 */
class BetslipEventMessagesHandler extends EventMessageHandlerCallback implements Event.EventDataChangedListener {
    /**
     * The bet list is read afresh from this model on every call.
     */
    @Nonnull
    private IBaseBetslipModel mBaseBetslip;
    @Nonnull
    private ChangesListener mChangesListener;
    @Nonnull
    private OddsChangesListener mOddsChangesListener;

    /**
     * Fired after bet flags or stakes change; selection messages post it as a periodic task, while
     * the other handlers call it on the current thread.
     */
    interface ChangesListener {
        public void onValueChanged();
    }

    interface OddsChangesListener {
        public void onOddsChanged(List<Bet> changedBets);
    }

    /**
     * Constructor.
     *
     * @param baseBetslip       Base bet slip model.
     * @param changesListener   Listeners of betslip items changes.
     * @param oddsChangesListener   Listeners of odds changes.
     */
    BetslipEventMessagesHandler(@Nonnull IClientContext context,
                                @Nonnull IBaseBetslipModel baseBetslip,
                                @Nonnull ChangesListener changesListener,
                                @Nonnull OddsChangesListener oddsChangesListener) {
        super(context, baseBetslip.getClass().getSimpleName());
        mBaseBetslip = baseBetslip;
        mChangesListener = changesListener;
        mOddsChangesListener = oddsChangesListener;
    }

    @Override
    protected void handleEventMessage(IMessageHandler.Operation operation, Event event, Event updatedEvent) {
        super.handleEventMessage(operation, event, updatedEvent);
        // The callback runs only for operations other than REMOVE; it copies the category and
        // in-play data, and keeps the old sport id when the updated event has no sport.
        if (updateExpiredState(operation, updatedEvent, bet -> {
            bet.sportID = updatedEvent.getSport() != null ? updatedEvent.getSport().id : bet.sportID;
            bet.eventCategoryID = updatedEvent.getCategoryId();
            bet.eventCategoryOriginalID = updatedEvent.findCategoryOriginalId();
            bet.state().inPlay = updatedEvent.inPlayReal();
        })) {
            mChangesListener.onValueChanged();
        }
        // update suspend status
        CollectionUtils.doIfFound(mBaseBetslip.allBets(),
                bet -> bet.eventID.equals(updatedEvent.getId()),
                bet -> {
                    // Runs for every bet on the event, even on REMOVE; a bet whose market or
                    // selection cannot be found keeps its current suspended state.
                    Market market = updatedEvent.findMarket(bet.marketID);
                    if (market != null) {
                        Selection selection = market.findSelection(bet.getId());
                        if (selection != null) {
                            // The listener can fire once for each bet whose suspension changed.
                            if (updateSuspendedState(updatedEvent, market, selection, bet)) {
                                mChangesListener.onValueChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void handleScoreboardMessage(IMessageHandler.Operation operation, Scoreboard scoreboard, Event event) {
        super.handleScoreboardMessage(operation, scoreboard, event);
        // A null scoreboard is ignored; no callback is passed, so only the expired flag and the
        // scoreboard summary of the event's bets are refreshed.
        if (scoreboard != null && updateExpiredState(operation, event, null)) {
            mChangesListener.onValueChanged();
        }
    }

    /**
     * Marks bets as expired (or unlocks them) if all of them relates with the given event & event ID.
     *
     * @param operation Operation.
     * @param event     Event.
     * @return TRUE if status of something was updated & mChangesListener.onValueChanged should be invoked.
     */
    private boolean updateExpiredState(IMessageHandler.Operation operation, Event event, @Nullable CollectionUtils.Runnable<Bet> onFindBetForUpdate ) {
        return CollectionUtils.doIfFound(mBaseBetslip.allBets(), bet -> bet.eventID.equals(event.getId()), bet -> updateBetExpiredState(operation, event, onFindBetForUpdate, bet));
    }

    /**
     * REMOVE marks the bet EVENT_EXPIRED; any other operation runs the optional callback and then
     * clears that flag. The scoreboard summary is refreshed in both cases.
     */
    void updateBetExpiredState(IMessageHandler.Operation operation, Event event, @Nullable CollectionUtils.Runnable<Bet> onFindBetForUpdate, Bet bet) {
        if (operation != IMessageHandler.Operation.REMOVE) {
            if (onFindBetForUpdate != null) {
                onFindBetForUpdate.run(bet);
            }
            bet.state().errorsSet.remove(Error.Type.EVENT_EXPIRED);
        } else {
            bet.state().errorsSet.add(Error.Type.EVENT_EXPIRED);
        }
        bet.state().scoreboard = event.getSummaryScoreboard(mContext, Scoreboard.ViewType.REGULAR);
    }


    /**
     * Marks the bet as suspended/non suspended if the suspension state of the event, market or selection
     * changed.
     *
     * @param event     Event.
     * @param market    Market.
     * @param selection Selection.
     * @return TRUE if status of something was updated & mChangesListener.onValueChanged should be invoked.
     */
    private boolean updateSuspendedState(Event event, Market market, Selection selection, Bet bet) {
        BetState betState = bet.state();
        boolean suspended = market.isSuspended() || selection.isSuspended() || event.isSuspended();
        // The XOR acts only on a change: a suspended bet that gets another suspended message
        // returns false and fires nothing. MARKET_SUSPENDED is added to or removed from errorsSet
        // along with the flag.
        if (betState.suspended ^ suspended) {
            betState.suspended = suspended;
            if (betState.suspended) {
                betState.errorsSet.add(Error.Type.MARKET_SUSPENDED);
            } else {
                betState.errorsSet.remove(Error.Type.MARKET_SUSPENDED);
            }
            return true;
        }
        return false;
    }

    @Override
    protected synchronized boolean handleSelectionMessage(IMessageHandler.Operation operation, Market market, Selection updatedSelection, Event event) {
        super.handleSelectionMessage(operation, market, updatedSelection, event);

        // The LinkedHashSet copy drops duplicate bets and gives the loop a snapshot; a bet is kept
        // when it contains the updated selection id.
        List<Bet> bets = CollectionUtils.filterItems(new LinkedHashSet<>(mBaseBetslip.allBets()), new ArrayList<>(), bet -> bet.contains(updatedSelection.getId()));
        List<Bet> affectedForOddBets = new ArrayList<>();
        boolean invokeOnChanged = false;


        for (Bet bet : bets) {
            BetState betState = bet.state();
            if (operation != IMessageHandler.Operation.REMOVE) {
                // The message applies when the provider ignores versions or its version is at
                // least that of the bet's selection: with the bet at version 5, a message at 4 is
                // skipped and one at 5 or 6 is applied.
                if (event.getProvider().shouldIgnoreVersion() || bet.getSelection().getVersion() <= updatedSelection.getVersion()) {
                    OddsData currentOdd = betState.getOdds(updatedSelection.getId());
                    // Only bets whose odds update reports a change are handed to
                    // mOddsChangesListener.
                    if (currentOdd != null && currentOdd.update(updatedSelection.getOdds(), "gw")) {
                        affectedForOddBets.add(bet);
                    }

                    boolean isEachWayAvailable = updatedSelection.getEachWay() != null && updatedSelection.getEachWay().isAvailable;
                    // Each-way odds become zero when the selection has no each-way data or it is
                    // not available.
                    betState.setEwOdds(new Odds(isEachWayAvailable ? updatedSelection.getEachWay().odds : BigDecimal.ZERO));
                    updateSuspendedState(event, market, updatedSelection, bet);
                    betState.errorsSet.remove(Error.Type.SELECTION_EXPIRED);
                } else {
                    // the message is older than the bet's selection
                    continue;
                }
            } else {
                // REMOVE flags the selection as expired; a free-bet stake is replaced in both
                // stake and tempStake by the session default stake, or zero when there is no user
                // data manager, and the free-bet id is cleared.
                betState.errorsSet.add(Error.Type.SELECTION_EXPIRED);
                //clean of free bet
                if (betState.stake().isFreeBet()) {
                    BigDecimal defaultStake = mContext.getUserDataManager() == null ? BigDecimal.ZERO : mContext.getBetslip().getDefaultStakeSession();
                    betState.stake = new Stake(defaultStake, false);
                    betState.tempStake = new Stake(defaultStake, false);
                    betState.freeBetId = "";
                }
            }
            // Set for every applied or removed bet, but not for stale messages skipped above.
            invokeOnChanged = true;
        }

        if (invokeOnChanged) {
            // Each listener is notified at most once per message, after all bets are processed.
            mContext.getPeriodicTasks().execute(() -> mChangesListener.onValueChanged());
        }

        if (!affectedForOddBets.isEmpty()) {
            mContext.getPeriodicTasks().execute(() -> mOddsChangesListener.onOddsChanged(affectedForOddBets));
        }

        // Reports the message as handled even when no bet matched or every bet was stale.
        return true;
    }

    @Override
    @Nullable
    protected Event getEvent(String eventId) {
        // The first bet on the event supplies it; null when no bet in the betslip refers to that
        // event.
        Bet bet = findBet(eventId);
        return bet != null ? bet.getEvent() : null;
    }

    @Override
    protected void onInitEvent(Event event) {
        super.onInitEvent(event);
        Bet bet = findBet(event.getId());
        // Only the first bet on the event has the initialized event attached.
        if (bet != null) {
            bet.setEvent(event);
        }
    }

    @Nullable
    private Bet findBet(String eventId) {
        // Walks a snapshot in betslip order; eventId must not be null, because equals is called on
        // it.
        for (Bet bet : new LinkedHashSet<>(mBaseBetslip.allBets())) {
            if (eventId.equals(bet.eventID)) {
                return bet;
            }
        }
        return null;
    }

    @Override
    public void onEventDataChanged(Event event) {
        for (Bet bet : new LinkedHashSet<>(mBaseBetslip.allBets())) {
            if (event.getId().equals(bet.eventID)) {
                if (!event.isRemoved()) {
                    bet.state().errorsSet.remove(Error.Type.EVENT_EXPIRED);
                } else {
                    bet.state().errorsSet.add(Error.Type.EVENT_EXPIRED);
                }
                bet.state().scoreboard = event.getSummaryScoreboard(mContext, Scoreboard.ViewType.REGULAR);
                if (!bet.state().suspended && event.isSuspended()) {
                    bet.state().suspended = true;
                }
                if (bet.state().suspended) {
                    bet.state().errorsSet.add(Error.Type.MARKET_SUSPENDED);
                } else {
                    bet.state().errorsSet.remove(Error.Type.MARKET_SUSPENDED);
                }

                bet.state().inPlay = event.inPlayReal();
                mChangesListener.onValueChanged();
            }
        }
    }

    void subscribeWebSockets(Bet... bets) {
        // Deferred to a periodic task: for each bet the event is stored as subscribed, and this
        // handler is registered for each of the bet's selections with the event's default message
        // types plus SELECTION.
        mContext.getPeriodicTasks().execute(() -> {
            for (Bet bet : bets) {
                mContext.getEventsStorage().putSubscribedEvent(bet.getEvent());

                for (Selection selection : bet) {
                    Set<IMessageHandler.MessageType> msgTypes = IMessageHandler.MessageType.defaultMessageTypes(bet.getEvent());
                    msgTypes.add(IMessageHandler.MessageType.SELECTION);

                    mContext.getWebSocketManager()
                            .getMessageHandler()
                            .addEventCallback(this, msgTypes, bet.eventID, bet.marketID, selection.getId());
                }
            }
        });
    }

    void unsubscribeWebSockets(Bet... bets) {
        // Mirrors subscribeWebSockets, using the same message types and the same event, market and
        // selection ids to remove each registration.
        mContext.getPeriodicTasks().execute(() -> {
            for (Bet bet : bets) {
                mContext.getEventsStorage().removeSubscribedEvent(bet.getEvent().getId());

                for (Selection selection : bet) {
                    Set<IMessageHandler.MessageType> msgTypes = IMessageHandler.MessageType.defaultMessageTypes(bet.getEvent());
                    msgTypes.add(IMessageHandler.MessageType.SELECTION);

                    mContext.getWebSocketManager()
                            .getMessageHandler()
                            .removeEventCallback(this, msgTypes, bet.eventID, bet.marketID, selection.getId());
                }
            }
        });
    }
}
