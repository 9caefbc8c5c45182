/*
 * Handles the end of bet placement by polling the placed requests until none has a PENDING status,
 * and then finishes once. Each success callback re-scans every request in the shared map. While
 * some are still pending, it schedules a BetStatusTask for just those, delayed by the longest
 * delay their responses carry, with this handler as listener, so that task's success comes back
 * into the same callback. The status task updates the same request objects in place, which is how
 * the re-scan sees new statuses. When nothing is pending, the subclass builds a summary, the
 * events of successful picks become favourites, and then performClear and onFinishWithSuccess run
 * in that order.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.InAppLocation;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Helper class that encapsulates common logic of handling bet placement result,
 * polling the status of pending requests until all of them are settled.
 */
abstract class AbsBetPlacementHandler implements AbstractBackgroundTask.Listener<AbstractBackgroundTask> {

    final IClientContext context;
    final Map<String, BetPlacementRequest> requests;
    final List<Bet> pickedBets;
    private AbsBetPlacementHandler mPendingListener;

    AbsBetPlacementHandler(IClientContext context, List<Bet> pickedBets,
                           Map<String, BetPlacementRequest> requests) {
        this.context = context;
        this.pickedBets = pickedBets;
        this.requests = requests;
    }

    /**
     * Returns the largest delay among the responses; for example, 3000 and 5000 give 5000. An
     * empty collection, or one with only negative delays, gives 0. The one-element array lets the
     * lambda update the running maximum.
     */
    private long findMaxDelay(Collection<BetPlacementRequest> requests) {
        final long[] maxDelay = { 0L };
        CollectionUtils.iterate(requests, request -> {
            long delay = request.getResponse().getDelay();
            maxDelay[0] = (delay > maxDelay[0] ? delay : maxDelay[0]);
        });
        return maxDelay[0];
    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull AbstractBackgroundTask task) {
        // Keyed by each request's ref and holding the same request objects as the requests map, so
        // status updates made by BetStatusTask show up on the next scan.
        Map<String, BetPlacementRequest> pendingRequests = new HashMap<>();
        for (BetPlacementRequest request : requests.values()) {
            if (request.getResponse().getStatus() == BetPlacementRequest.Response.Status.PENDING) {
                pendingRequests.put(request.ref, request);
            }
        }
        if (pendingRequests.isEmpty()) {
            BetPlacementSummaryData summaryData = buildSummaryData();
            // Add placed events to favourites
            IFavourites favourites = context.getUserDataManager().getFavourites();
            BetPlacementSummaryData.PicksData pickedData = summaryData.picksData;
            // An event is added only when its pick is neither outright nor special and the event
            // is not already a favourite, so an existing favourite is never re-added.
            for (BetPlacementSummaryData.PicksData.Pick pick : pickedData.successPicks) {
                boolean isFavourite = favourites.isFavouriteEvent(pick.eventId);
                if (!pick.isOutrightOrSpecial && !isFavourite) {
                    favourites.addFavouriteEvent(pick.eventId, InAppLocation.BET_SLIP_CONFIRMATION);
                }
            }
            performClear(requests, summaryData);
            mPendingListener = null;
            onFinishWithSuccess(pickedBets, requests, summaryData);
        } else {
            Collection<BetPlacementRequest> statusRequests = pendingRequests.values();
            long longestDelay = findMaxDelay(statusRequests);
            // Polling starts only from a task whose id is exactly BetPlacementTask and continues
            // only from tasks whose id starts with BetStatusTask_. A task with any other id
            // schedules nothing and calls neither finish hook.
            if ("BetPlacementTask".equals(task.getId())) {
                if (mPendingListener == null) {
                    mPendingListener = this;
                }
                context.getPeriodicTasks().execute(new BetStatusTask(context, statusRequests).setListener(this), longestDelay);
            } else if (task.getId().startsWith(BetStatusTask.TASK_ID)) {
                // BetStatusTask.getId returns TASK_ID itself, so each status poll qualifies and
                // schedules the next one until no request is pending.
                context.getPeriodicTasks().execute(new BetStatusTask(context, statusRequests).setListener(this), longestDelay);
            }
        }
    }

    abstract BetPlacementSummaryData buildSummaryData();

    void performClear(@Nonnull Map<String, BetPlacementRequest> requests, BetPlacementSummaryData summaryData) { }

    void onFinishWithSuccess(List<Bet> pickedBets,
                             Map<String, BetPlacementRequest> requests,
                             BetPlacementSummaryData summaryData) { }

    @Override
    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) { }

    private static class BetStatusTask extends AbstractBackgroundTask<AbstractBackgroundTask> {

        private static final String TASK_ID = "BetStatusTask_";
        private final Collection<BetPlacementRequest> requests;

        BetStatusTask(IClientContext context, Collection<BetPlacementRequest> requests) {
            super(context);
            this.requests = requests;
        }

        @Override
        protected BetStatusTask requestData() throws Exception {
            // Asks the gateway for the status of every request passed in, and matches responses
            // back by ref. A request with no entry keeps its old PENDING response and is polled
            // again.
            Map<String, BetPlacementRequest.Response> updatedResponses = mContext.getGateway().updatePlacedBetsStatus(requests, null);
            CollectionUtils.iterate(requests, value -> {
                BetPlacementRequest.Response response = updatedResponses.get(value.ref);
                if (response != null) {
                    value.updateResponse(response, mContext.getResourcesProvider());
                }
            });
            return this;
        }

        @Override
        public String getId() {
            return TASK_ID;
        }
    }
}
