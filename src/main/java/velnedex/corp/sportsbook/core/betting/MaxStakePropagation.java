/*
 * Tracks bets rejected for exceeding a stake limit and asks the gateway for the allowed maximum
 * stake, then pushes that value back into the betslip. checkForOverdue scans placement responses,
 * stores a BetPlacementResult per affected bet in the betslip's per-mode BettingData and clears
 * results for bets that did not fail. It then queues a background task that calls calculateBets.
 * The task's listener writes each returned max stake into the results and calls the betslip's
 * propagate methods. Tasks share one id and run one after another through mTasksSet. The on… hooks
 * drop stored results whose bet IDs or stakes no longer match the slip, and onCheckError turns the
 * remaining results into betslip errors.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

class MaxStakePropagation {
    private final IClientContext mClient;
    /**
     * Queue of pending max-stake tasks: a new task starts at once only when it is the sole entry,
     * and each finished task starts the next one left in the set.
     */
    private final Set<AbstractBackgroundTask<ComboPreventionData>> mTasksSet;

    MaxStakePropagation(IClientContext client) {
        mClient = client;
        mTasksSet = new CopyOnWriteArraySet<>();
    }

    /**
     * Only responses with a stake-limit error keep or create a stored result, and every other
     * request clears its bet's stored data; a null request map leaves all stored results untouched
     * and sends no request.
     */
    void checkForOverdue(BetPlacementMode betPlacementMode, List<Bet> picks, Map<String, BetPlacementRequest> betsPlacementRequestCollection, IBetslipModel betslipModel) {
        if (betsPlacementRequestCollection == null) {
            return;
        }

        final BettingData bettingData = betslipModel.getModeData(betPlacementMode);
        final Collection<BetPlacementResult> needStakeRequest = new ArrayList<>();

        for (BetPlacementRequest betPlacementRequest : betsPlacementRequestCollection.values()) {
            BetPlacementRequest.Response response = betPlacementRequest.getResponse();
            BetType betType = betPlacementRequest.getBetType();
            // The bet ID is computed before the error check so it can serve both for storing a new
            // result and for removing a stale one.
            String betID = getBetId(betslipModel, betPlacementMode, betType, picks, betPlacementRequest);
            BetPlacementResult result = null;

            if (response != null) {
                for (BetPlacementRequest.Response.Error error : response.getErrors()) {
                    switch (Error.ResponseType.getResponseType(error.type)) {
                        // Each matching error builds a result and adds it to both collections. In
                        // SYSTEM mode a SINGLE result carries all slip picks rather than the
                        // request's own pick list.
                        case STAKE_TOO_HIGH:
                        case TRADER_STAKE_TOO_HIGH:
                        case MAX_BET_OVER:
                            // add to the collection that needs a max stake request and store the result per bet type.
                            result = new BetPlacementResult(betPlacementMode, betType, betPlacementMode == BetPlacementMode.SYSTEM && betType == BetType.SINGLE ? picks : betPlacementRequest.getBetPickList(), new BigDecimal(betPlacementRequest.amount), betID);
                            needStakeRequest.add(result);
                            bettingData.addResult(betType, result);
                            break;
                    }
                }
            }

            // No stake-limit error for this request means any result stored for it is outdated.
            if (result == null) {
                removeData(betPlacementMode, bettingData, betType, betID);
            }
        }

        // Called even when nothing failed; requestMaxStake returns at once for an empty
        // collection.
        requestMaxStake(betslipModel, needStakeRequest, betPlacementMode);
    }

    /**
     * SINGLE mode keys results by the pick whose id equals the first bet's selectionId, giving ""
     * when no pick matches; the other modes build one ID from the bet type and all picks.
     */
    private String getBetId(IBetslipModel model, BetPlacementMode betPlacementMode, BetType betType, List<Bet> picks, BetPlacementRequest request) {
        switch (betPlacementMode) {
            case SINGLE:
                Bet item = CollectionUtils.findItem(picks, input -> input.getId().equals(request.bets.iterator().next().selectionId));
                return item != null ? item.mBetID : "";
            default:
                return model.buildBetID(betType, picks);
        }
    }

    /**
     * ACCA drops every ACCA result because the slip holds a single accumulator. SINGLE and SYSTEM
     * remove only the entry under this bet's ID.
     */
    private void removeData(BetPlacementMode betPlacementMode, BettingData bettingData, BetType betType, String betID) {
        switch (betPlacementMode) {
            case SINGLE:
                bettingData.removeResult(BetType.SINGLE, betID);
                break;
            case ACCA:
                bettingData.removeResults(BetType.ACCA);
                break;
            case SYSTEM:
                bettingData.removeResult(betType, betID);
                break;
        }
    }

    /**
     * Makes request for calculate max stake.
     */
    private void requestMaxStake(@Nonnull final IBetslipModel betslip, @Nonnull final Collection<BetPlacementResult> results, @Nonnull final BetPlacementMode mode) {
        // An empty collection would only produce a pointless gateway call and an extra queue
        // entry.
        if (results.isEmpty()) {
            return;
        }

        final AbstractBackgroundTask<ComboPreventionData> task = new AbstractBackgroundTask<ComboPreventionData>(mClient) {

            @Override
            public String getId() {
                // All instances report the same id, so startTask sees any queued or running
                // max-stake task as already present.
                return MaxStakePropagation.class.getName();
            }

            @Override
            protected ComboPreventionData requestData() throws Exception {
                // The distinct bet types of the failed results, sent to calculateBets with the
                // mode as the only key.
                Set<BetType> omitBetTypes = new LinkedHashSet<>();

                CollectionUtils.iterate(results, item -> omitBetTypes.add(item.betType));

                // All unique picks.
                Map<String, Bet> picksMap = new LinkedHashMap<>();

                // Picks are de-duplicated by id because several results, such as system bet types,
                // share the same picks. A later pick with the same id replaces the stored value
                // but keeps its first position.
                CollectionUtils.iterate(results, betPlacementResult -> CollectionUtils.iterate(betPlacementResult.picks, pick -> {
                    Bet put = picksMap.put(pick.getId(), pick);
                }));

                return mContext.getGateway().calculateBets(picksMap, Collections.singletonMap(mode, omitBetTypes),
                        mContext.getUserDataManager().getSettings().getOddsFormat(), null);
            }

        };

        // Added before the listener and the start check so that the size test below counts this
        // task.
        mTasksSet.add(task);

        task.setListener(new AbstractBackgroundTask.Listener<ComboPreventionData>() {

            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull ComboPreventionData comboPreventionData) {
                // The mode captured at request time decides how the returned bet details map back
                // onto the results.
                switch (mode) {
                    case SINGLE:
                        // List of BetTypeData elements should be corresponded to list of BetPlacementResult elements.
                        List<ComboPreventionData.BetTypeData> betDetails = comboPreventionData.getBetDetails();
                        // SINGLE mode pairs details and results by position, so the i-th detail
                        // gives the max stake for the i-th result in the collection's iteration
                        // order.
                        int i = 0;

                        for (BetPlacementResult item : results) {
                            item.setMaxStake(betDetails.get(i).maxStake.getStake());

                            betslip.propagateSingleStake(item);

                            i++;
                        }
                        break;
                    case ACCA:
                        // An accumulator has one result, so the matched detail's stake goes onto
                        // the first result alone.
                        CollectionUtils.doIfFoundOnce(comboPreventionData.getBetDetails(), betTypeData -> true, betTypeData -> {
                            BetPlacementResult first = results.iterator().next();
                            first.setMaxStake(betTypeData.maxStake.getStake());

                            betslip.propagateAccaStake(first);
                        });
                        break;
                    case SYSTEM:
                        // Non-single system types are applied directly to results of the same
                        // type. SINGLE details are reduced to the one with the lowest max stake.
                        ComboPreventionData.BetTypeData cheapestSingle = null;

                        for (ComboPreventionData.BetTypeData betTypeData : comboPreventionData.getBetDetails()) {
                            final BetType betType = betTypeData.betType;

                            if (betType == BetType.SINGLE) {
                                // Example: SINGLE details with max stakes 50 and 20 leave 20 here,
                                // and 20 is then applied to every SINGLE result.
                                if (cheapestSingle == null || betTypeData.maxStake.getStake().compareTo(cheapestSingle.maxStake.getStake()) < 0) {
                                    cheapestSingle = betTypeData;
                                }
                            } else {
                                CollectionUtils.iterate(results, item -> {
                                    if (item.betType == betType) {
                                        item.setMaxStake(betTypeData.maxStake.getStake());

                                        betslip.propagateSystemStake(item);
                                    }
                                });
                            }
                        }

                        if (cheapestSingle != null) {
                            final ComboPreventionData.BetTypeData singleData = cheapestSingle;

                            CollectionUtils.iterate(results, item -> {
                                if (item.betType == singleData.betType) {
                                    item.setMaxStake(singleData.maxStake.getStake());
                                }
                            });

                            // Every SINGLE result already holds the lowest stake, so a single
                            // result found by doIfFoundOnce is enough to propagate it.
                            CollectionUtils.doIfFoundOnce(results, item -> item.betType == BetType.SINGLE, betslip::propagateSystemStake);
                        }
                        break;
                }

                // The queue is advanced before the betslip redraws, so the next pending task is
                // started even if invalidate triggers further work.
                onEndTask(task);
                betslip.invalidate();
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {
                // On failure the results keep their old stake and the betslip is not invalidated,
                // but the queue still advances.
                LoggerFactory.getLogger(getClass()).error(ex.getMessage(), ex);
                onEndTask(task);
            }

        });

        // A size of 1 means no earlier task is still pending; otherwise onEndTask of the running
        // task will start this one.
        if (mTasksSet.size() == 1) {
            startTask(task);
        }
    }

    private void startTask(@Nonnull AbstractBackgroundTask<ComboPreventionData> task) {
        // The check uses the shared id, so it skips execution while any task with this id is
        // registered with the periodic tasks.
        if (!mClient.getPeriodicTasks().contains(task.getId())) {
            // Runs the task through the client's periodic task runner with a 1000 ms argument.
            mClient.getPeriodicTasks().execute(task, TimeUnit.SECONDS.toMillis(1));
        }
    }

    private void onEndTask(@Nonnull AbstractBackgroundTask<ComboPreventionData> task) {
        mTasksSet.remove(task);

        // The set keeps insertion order, so the oldest pending task is started next.
        if (!mTasksSet.isEmpty()) {
            Iterator<AbstractBackgroundTask<ComboPreventionData>> iterator = mTasksSet.iterator();

            if (iterator.hasNext()) {
                AbstractBackgroundTask<ComboPreventionData> next = iterator.next();

                if (next != null) {
                    startTask(next);
                }
            }
        }
    }


    /**
     * Re-requests max stakes for the current mode after odds change, reusing the stored results as
     * the request input.
     */
    void onOddsChanged(@Nonnull IBetslipModel betslip, List<Bet> picks) {
        BetPlacementMode mode = betslip.betPlacementMode();
        BettingData bettingData = betslip.getModeData(mode);

        switch (mode) {
            case SINGLE:
                Map<String, BetPlacementResult> singleModeData = bettingData.getResults(BetType.SINGLE);

                if (singleModeData != null && !singleModeData.isEmpty()) {
                    List<BetPlacementResult> withoutMaxStake = new ArrayList<>();
                    // Only picks still on the slip whose bet ID has a stored result are
                    // re-requested, in pick order, which the positional SINGLE mapping then
                    // follows.
                    CollectionUtils.iterate(picks, pick -> {
                        BetPlacementResult result = singleModeData.get(pick.mBetID);

                        if (result != null) {
                            withoutMaxStake.add(result);
                        }
                    });

                    requestMaxStake(betslip, withoutMaxStake, mode);
                }
                break;
            case ACCA:
                Map<String, BetPlacementResult> accaModeData = bettingData.getResults(BetType.ACCA);

                if (accaModeData != null && !accaModeData.isEmpty()) {
                    // ACCA results are passed as the live values view of the stored map.
                    requestMaxStake(betslip, accaModeData.values(), mode);
                }
                break;
            case SYSTEM:
                Collection<Map<String, BetPlacementResult>> systemModeData = bettingData.getAllResultsValues();

                if (systemModeData != null && !systemModeData.isEmpty()) {
                    List<BetPlacementResult> maxStake = new ArrayList<>();

                    // System results of every bet type are flattened into one request.
                    CollectionUtils.iterate(systemModeData, item -> maxStake.addAll(item.values()));

                    requestMaxStake(betslip, maxStake, mode);
                }
                break;
        }
    }

    /**
     * Turns stored results for the mode being left into betslip errors and drops results whose bet
     * IDs no longer match the current picks.
     */
    void onCheckError(@Nonnull IBetslipModel betslip, BetPlacementMode oldMode, Set<Error.Type> errors, List<Bet> picks) {
        BettingData bettingData = betslip.getModeData(oldMode);

        switch (oldMode) {
            case SINGLE:
                // for single mode mark picks that have a stored max stake result.
                Map<String, BetPlacementResult> singleModeData = bettingData.getResults(BetType.SINGLE);
                int affectedPicksCount = 0;

                for (Bet pick : picks) {
                    // A pick is flagged only when its bet ID has a stored single result; every
                    // other pick has the flag cleared so stale flags do not remain.
                    if (!CollectionUtils.nullOrEmpty(singleModeData) && singleModeData.containsKey(pick.mBetID)) {
                        pick.state().errorsSet.add(Error.Type.STAKE_TOO_HIGH_PROPAGATION);
                        affectedPicksCount++;
                    } else {
                        pick.state().errorsSet.remove(Error.Type.STAKE_TOO_HIGH_PROPAGATION);
                    }
                }

                // Example: two flagged picks give STAKE_ADJUSTED_FEW_BETS, one gives
                // STAKE_ADJUSTED_ONE_BET, and none adds nothing.
                checkGeneralError(errors, affectedPicksCount);
                break;
            case ACCA:
                // for acca mode removing stale results.
                Map<String, BetPlacementResult> accaModeData = bettingData.getResults(BetType.ACCA);

                if (!CollectionUtils.nullOrEmpty(accaModeData)) {
                    // The stored accumulator stays valid only while its ID matches the ID built
                    // from the current picks.
                    if (accaModeData.containsKey(betslip.buildBetID(BetType.ACCA, picks))) {
                        errors.add(Error.Type.STAKE_ADJUSTED_ONE_BET);
                    } else {
                        bettingData.removeResults(BetType.ACCA);
                    }
                }

                CollectionUtils.iterate(picks, item -> item.state().errorsSet.remove(Error.Type.STAKE_TOO_HIGH_PROPAGATION));
                break;
            case SYSTEM:
                // for system mode removing stale results.
                Map<BetType, Map<String, BetPlacementResult>> systemModeData = bettingData.getAllResults();

                // Removes, through the entry-set iterator of the map returned by getAllResults,
                // each bet type whose results lack the ID built for the current picks.
                for (Iterator<Map.Entry<BetType, Map<String, BetPlacementResult>>> iterator = systemModeData.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<BetType, Map<String, BetPlacementResult>> result = iterator.next();
                    String betID = betslip.buildBetID(result.getKey(), picks);

                    if (!result.getValue().containsKey(betID)) {
                        iterator.remove();
                    }
                }

                // The count passed on is the number of bet types still holding results, not a
                // number of picks.
                checkGeneralError(errors, systemModeData.size());
                CollectionUtils.iterate(picks, item -> item.state().errorsSet.remove(Error.Type.STAKE_TOO_HIGH_PROPAGATION));
                break;
        }
    }

    /**
     * Maps a count to a single error: 0 adds nothing, 1 adds the one-bet error and any higher
     * count adds the few-bets error.
     */
    private void checkGeneralError(Set<Error.Type> errors, int affectedPicksCount) {
        if (affectedPicksCount != 0) {
            if (affectedPicksCount == 1) {
                errors.add(Error.Type.STAKE_ADJUSTED_ONE_BET);
            } else {
                errors.add(Error.Type.STAKE_ADJUSTED_FEW_BETS);
            }
        }
    }

    /**
     * A stake set by hand on a system bet type replaces the propagated one, so that type's results
     * are dropped.
     */
    void onSetSystemStake(@Nonnull IBetslipModel betslip, @Nonnull BetType set) {
        betslip.getModeData(BetPlacementMode.SYSTEM).removeResults(set);
    }

    void onSetAccaStake(@Nonnull IBetslipModel betslip) {
        betslip.getModeData(BetPlacementMode.ACCA).removeResults(BetType.ACCA);
    }

    /**
     * Adding a pick changes the IDs built for the accumulator and system bets, so those results
     * are cleared. Single results stay keyed per pick.
     */
    void onPickAdded(@Nonnull IBetslipModel betslip) {
        betslip.getModeData(BetPlacementMode.ACCA).removeResults(BetType.ACCA);
        betslip.getModeData(BetPlacementMode.SYSTEM).getAllResults().clear();
    }

    /**
     * Same as onPickAdded, and the removed pick's own single result is dropped too.
     */
    void onPickRemoved(@Nonnull IBetslipModel betslip, @Nonnull String betID) {
        betslip.getModeData(BetPlacementMode.SINGLE).removeResult(BetType.SINGLE, betID);
        betslip.getModeData(BetPlacementMode.ACCA).removeResults(BetType.ACCA);
        betslip.getModeData(BetPlacementMode.SYSTEM).getAllResults().clear();
    }

    /**
     * A stake set on a single pick replaces its propagated result.
     */
    void onCommitBetStake(@Nonnull IBetslipModel betslip, @Nonnull String betID) {
        betslip.getModeData(BetPlacementMode.SINGLE).removeResult(BetType.SINGLE, betID);
    }

    void onFreeBetAdded(@Nonnull IBetslipModel betslip, @Nonnull String freeBetId) {
        betslip.getModeData(BetPlacementMode.SINGLE).removeResult(BetType.SINGLE, freeBetId);
    }

    void onAccaFreeBetAdded(@Nonnull IBetslipModel betslip) {
        betslip.getModeData(BetPlacementMode.ACCA).removeResults(BetType.ACCA);
    }

    /**
     * Disabling clears stored results in all three modes; enabling leaves them as they are.
     */
    void setEnabled(@Nonnull IBetslipModel betslip, boolean enable) {
        if (!enable) {
            betslip.getModeData(BetPlacementMode.SINGLE).getAllResults().clear();
            betslip.getModeData(BetPlacementMode.ACCA).getAllResults().clear();
            betslip.getModeData(BetPlacementMode.SYSTEM).getAllResults().clear();
        }
    }

    /**
     * An each-way change in SINGLE mode needs the bet's previous ID and in SYSTEM mode its type;
     * when that value is null nothing is removed.
     */
    void onEachWayFlagChanged(@Nonnull IBetslipModel betslip, @Nonnull BetPlacementMode mode, @Nullable BetType type, @Nullable String oldBetID) {
        switch (mode) {
            case SINGLE:
                if (oldBetID != null) {
                    betslip.getModeData(BetPlacementMode.SINGLE).removeResult(BetType.SINGLE, oldBetID);
                }
                break;

            case ACCA:
                betslip.getModeData(BetPlacementMode.ACCA).removeResults(BetType.ACCA);
                break;

            case SYSTEM:
                if (type != null) {
                    betslip.getModeData(BetPlacementMode.SYSTEM).removeResults(type);
                }
                break;
        }
    }

}
