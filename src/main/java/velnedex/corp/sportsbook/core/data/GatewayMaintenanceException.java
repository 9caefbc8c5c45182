/*
 * RequestException raised after repeated gateway failures. It reuses the last failure's response
 * and cause, and keeps the failed request action so a presenter can replay it to check whether the
 * gateway is back.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.RequestException;

public class GatewayMaintenanceException extends RequestException {
    private final HttpClient.RequestAction mFailedAction;

    GatewayMaintenanceException(RequestException exception, HttpClient.RequestAction failedAction) {
        super(exception.response, exception.exception);

        mFailedAction = failedAction;
    }

    public HttpClient.RequestAction getFailedAction() {
        return mFailedAction;
    }
}
