/*
 * Background task that sends all placement requests to the gateway in one placeBets call and
 * attaches each returned response to its request, matched by ref. The request map is held as
 * passed in, and its requests are changed in place through setResponse. A RequestException is
 * wrapped in a BetSlipRequestException that carries the same map, so error handling can see which
 * requests were sent.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.network.http.BetSlipRequestException;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;

import java.util.Map;

import javax.annotation.Nonnull;

class BetPlacementTask extends AbstractBackgroundTask<AbstractBackgroundTask> {
	static final String TASK_ID = "BetPlacementTask";

	@Nonnull private final Map<String, BetPlacementRequest> requestsInternal;

	BetPlacementTask(@Nonnull IClientContext clientContext,
	                 @Nonnull final Map<String, BetPlacementRequest> requests) {
		super(clientContext);
		this.requestsInternal = requests;
	}

	@Override
	protected void onCatchException(@Nonnull Exception e, @Nonnull ResultType resultType) {
		if (e instanceof RequestException ) {
			// The wrapped exception keeps the original response and cause and adds the request
			// map.
			final BetSlipRequestException bse = new BetSlipRequestException(((RequestException) e).response, e);
			bse.setRequestsInternal(requestsInternal);
			super.onCatchException(bse, resultType);
		} else {
			super.onCatchException(e, resultType);
		}
	}

	@Nonnull
	@Override
	protected BetPlacementTask requestData() throws Exception {
        // One batched call for every request; the second argument is passed as null.
        final Map<String, BetPlacementRequest.Response> responses = mContext.getGateway().placeBets(requestsInternal.values(), null);
        for (BetPlacementRequest request : requestsInternal.values()) {
            BetPlacementRequest.Response response  = responses.get(request.ref);
            // A request with no matching response gets an empty response under its own ref, so
            // setResponse is called for every request.
            if (response == null) {
                // No response for this request: fall back to an empty response with its ref
                response = new BetPlacementRequest.Response(request.ref);
            }
            request.setResponse(response, mContext.getResourcesProvider());
        }
		return this;
	}

    @Override
    public String getId() {
	    return TASK_ID;
    }
}
