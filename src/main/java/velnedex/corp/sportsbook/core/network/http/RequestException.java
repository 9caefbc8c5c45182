/*
 * Describes a failed HTTP call. It keeps the HttpResponse gathered so far and the optional cause,
 * and classifies the failure once, in the constructor, into a ResultType that callers can switch
 * on.
 */
package velnedex.corp.sportsbook.core.network.http;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;

import java.net.SocketTimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RequestException extends Exception {

    public enum ResultType {
        /* Error code is not success */
        HTTP_ERROR,
        /* Response is not received */
        CONNECTION_ERROR,
        /* Socket timeout */
        TIMEOUT_ERROR,
        /* Error during parsing response */
        PARSER_ERROR,
        /* Error from Response containing error code */
        RESPONSE_ERROR
    }

    public final HttpResponse response;
    @Nullable public final Exception exception;
    public final ResultType resultType;

    public RequestException(@Nonnull HttpResponse response, @Nullable Exception exception) {
        this.response = response;
        this.exception = exception;
        // No cause means the server answered with an error status (HTTP_ERROR). A ResponseError
        // gives RESPONSE_ERROR when it wraps no inner exception and PARSER_ERROR when it does.
        // SocketTimeoutException gives TIMEOUT_ERROR, and any other cause gives CONNECTION_ERROR.
        if (exception == null) {
            this.resultType = ResultType.HTTP_ERROR;
        } else if (exception instanceof ResponseError) {
            if (((ResponseError)exception).getException() == null) {
                resultType = ResultType.RESPONSE_ERROR;
            } else {
                this.resultType = ResultType.PARSER_ERROR;
            }
        } else if (exception instanceof SocketTimeoutException) {
            this.resultType = ResultType.TIMEOUT_ERROR;
        } else {
            this.resultType = ResultType.CONNECTION_ERROR;
        }
    }

    @Override
    public String getMessage() {
        // With a cause, the message is the cause's simple class name, a space, then the cause's
        // own message; without one, a 503 reads 'Response error 503'.
        if (exception != null) {
            return exception.getClass().getSimpleName() + " " + exception.getMessage();
        } else {
            return "Response error " + response.status;
        }
    }

    public boolean isIgnoreErrorHandling() {
        // True when the failed URL equals, ignoring case, the current environment's app-config
        // URL, which is read from the ClientContext singleton on each call.
        return ClientContext.getInstance().getCurrentEnvironment().getSettings().getAppConfigUrl().fullUrl.equalsIgnoreCase(response.url);
    }

}
