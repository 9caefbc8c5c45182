/*
 * A RequestException that can also carry the bet placement requests, keyed by string, that the
 * failed call involved. The map stays null until setRequestsInternal is called, and the ResultType
 * still comes from the parent constructor.
 */
package velnedex.corp.sportsbook.core.network.http;

import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BetSlipRequestException extends RequestException {

    private Map<String, BetPlacementRequest> requestsInternal;

    public BetSlipRequestException(@Nonnull HttpResponse response, @Nullable Exception exception) {
        super(response, exception);
    }

    public Map<String, BetPlacementRequest> getRequestsInternal() {
        return requestsInternal;
    }

    public void setRequestsInternal(Map<String, BetPlacementRequest> requestsInternal) {
        this.requestsInternal = requestsInternal;
    }
}
