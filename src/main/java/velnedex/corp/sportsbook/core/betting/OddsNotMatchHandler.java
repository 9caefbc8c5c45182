/*
 * Handles bets rejected because their odds no longer match. checkForOddsNotMatch gathers the
 * affected picks and starts a background task that fetches fresh odds with calculateBets. The
 * success callback adopts a new price only when it falls in the same odds ladder step as the
 * pick's current price. In that case it updates the pick and the stored event selection, then
 * reports the changed picks to the betslip. Unlike the max-stake queue, every task starts at once.
 * mTasksSet tracks running tasks for hasActiveTask, and mListener is told when each one starts and
 * ends.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.OddsLadderItem;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

class OddsNotMatchHandler {
    @Nonnull
    private final IClientContext mClient;
    @Nonnull
    private final Set<AbstractBackgroundTask> mTasksSet;
    /**
     * Optional observer notified on each task start and end; a null value skips the notifications.
     */
    @Nullable
    UpdateTaskListener mListener;

    OddsNotMatchHandler(@Nonnull final IClientContext client) {
        mClient = client;
        mTasksSet = new CopyOnWriteArraySet<>();
    }

    /**
     * True while any odds request started here has not yet reported success or failure.
     */
    boolean hasActiveTask() {
        return !mTasksSet.isEmpty();
    }


    /**
     * Requests without a response or without an ODDS_NOT_MATCH error add nothing, and a null map
     * or no matching pick sends no request.
     */
    void checkForOddsNotMatch(final Betslip betslip, BetPlacementMode betPlacementMode, List<Bet> picks, Map<String, BetPlacementRequest> placementRequestMap) {
        if (placementRequestMap == null) {
            return;
        }

        final Map<String, Bet> needOddsRequest = new LinkedHashMap<>();

        for (BetPlacementRequest betPlacementRequest : placementRequestMap.values()) {
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();

            if (response != null) {
                for (BetPlacementRequest.Response.Error error : response.getErrors()) {
                    switch (Error.ResponseType.getResponseType(error.type)) {
                        case ODDS_NOT_MATCH:
                            List<Bet> betPickList = betPlacementRequest.getBetPickList();

                            // Picks are keyed by id, so a pick shared by several failed requests
                            // is requested once.
                            CollectionUtils.iterate(betPickList, item -> needOddsRequest.put(item.getId(), item));
                            break;
                    }
                }
            }
        }

        if (!needOddsRequest.isEmpty()) {
            requestOdds(betslip, needOddsRequest);
        }
    }

    /**
     * Requests the current odds for the given picks.
     */
    private void requestOdds(@Nonnull final Betslip betslip, @Nonnull final Map<String, Bet> requestedPicks) {
        final AbstractBackgroundTask<ComboPreventionData> task = new AbstractBackgroundTask<ComboPreventionData>(mClient) {

            @Override
            public String getId() {
                // The id is shared by every instance, but tasks here are started directly and not
                // checked against it.
                return OddsNotMatchHandler.class.getName();
            }

            @Override
            protected ComboPreventionData requestData() throws Exception {
                // No mode-to-bet-type map is passed, unlike the max-stake request, since only
                // per-selection odds are read from the result.
                return mContext.getGateway().calculateBets(requestedPicks, null,
                        mContext.getUserDataManager().getSettings().getOddsFormat(), null);
            }

        };

        task.setListener(new AbstractBackgroundTask.Listener<ComboPreventionData>() {

            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull ComboPreventionData comboPreventionData) {
                final List<Bet> updatedOdds = new ArrayList<>();

                // Ids with no selection data in the response are skipped, and their picks keep
                // their old odds.
                CollectionUtils.iterate(requestedPicks.keySet(), id -> {
                    final ComboPreventionData.SelectionData selectionData = comboPreventionData.getSelectionData(id);

                    if (ObjectUtils.notNull(selectionData)) {
                        final Odds currentOdds = requestedPicks.get(id).state().getOdds().current();
                        // A new price outside the current ladder step is not adopted and the pick
                        // is not reported as updated.
                        if (theSameOddsLadderRange(currentOdds, selectionData.odds)) {
                            final Bet bet = requestedPicks.get(id);
                            // Marks the odds as coming from "sbt"; the returned change flag is not
                            // used.
                            bet.state().getOdds().update(selectionData.odds, "sbt");

                            if (ObjectUtils.notNull(selectionData.ewOdds)) {
                                bet.state().setEwOdds(selectionData.ewOdds);
                            }

                            // The same odds are written into the stored event's selection when the
                            // event, market and selection can all be found; any missing step only
                            // skips this copy.
                            final Event event = mClient.getEventsStorage().getEvent(bet.eventID);

                            if (ObjectUtils.notNull(event)) {
                                final Market market = event.findMarket(bet.marketID);

                                if (ObjectUtils.notNull(market)) {
                                    Selection selection = market.findSelection(bet.getSelection().getId());

                                    if (ObjectUtils.notNull(selection)) {
                                        selection.updateOdds(selectionData.odds, selectionData.ewOdds);
                                    }
                                }
                            }

                            updatedOdds.add(bet);
                        }
                    }
                });

                if (!updatedOdds.isEmpty()) {
                    // The betslip hears about the update only when at least one pick changed.
                    betslip.onOddsUpdatedOnDemand(updatedOdds);
                }

                onEndTask(task);
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
                // The task leaves the running set before the error is logged, so hasActiveTask
                // turns false even though no odds were updated.
                onEndTask(task);

                LoggerFactory.getLogger(getClass()).error(ex.getMessage(), ex);
            }

        });

        // The listener is attached before the task is started, so neither outcome can be missed.
        onStartTask(task);
    }

    private void onStartTask(AbstractBackgroundTask<ComboPreventionData> task) {
        mTasksSet.add(task);

        // The task is in mTasksSet before it starts, so hasActiveTask is true for its whole run.
        task.start();

        if (ObjectUtils.notNull(mListener)) {
            mListener.onStartUpdateOddsTask();
        }
    }

    private void onEndTask(AbstractBackgroundTask<ComboPreventionData> task) {
        mTasksSet.remove(task);

        if (ObjectUtils.notNull(mListener)) {
            mListener.onEndUpdateOddsTask();
        }
    }

    /**
     * Both prices are looked up on the odds ladder, and either lookup returning null counts as a
     * different range.
     */
    private boolean theSameOddsLadderRange(@Nonnull Odds one, @Nonnull Odds other) {
        OddsLadderItem prevOddsLadderItem = Formatter.binarySearchOddsLadderItem(one.value);
        OddsLadderItem currentOddsLadderItem = Formatter.binarySearchOddsLadderItem(other.value);

        return ObjectUtils.notNull(prevOddsLadderItem) && ObjectUtils.notNull(currentOddsLadderItem)
                && prevOddsLadderItem.equals(currentOddsLadderItem);
    }

    interface UpdateTaskListener {

        void onStartUpdateOddsTask();

        void onEndUpdateOddsTask();

    }

}
