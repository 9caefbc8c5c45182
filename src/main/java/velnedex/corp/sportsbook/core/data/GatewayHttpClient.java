/*
 * Decorates another HttpClient so that requests to certain gateway pages are retried when they
 * fail in a way that looks like maintenance. Every GET and POST overload wraps its delegate call
 * in a RequestAction and passes it to performRequest. performRequest decides by URL path whether
 * to retry, calls the action up to three times, and finally throws a GatewayMaintenanceException
 * that carries the action for later replay. Listener registration goes straight to the wrapped
 * client.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.data.parser.common.StreamParser;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.HttpClientFormData;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

import org.slf4j.LoggerFactory;

class GatewayHttpClient implements HttpClient {

    private final HttpClient mDefaultClient;
    private static final long TIMEOUT_BETWEEN_REQUEST_ATTEMPTS = 1000L;
    /**
     * Limits how many maintenance failures are followed by a pause; the loop itself stops after
     * three failures.
     */
    private static final int REQUEST_ATTEMPTS_COUNT = 2;

    GatewayHttpClient(HttpClient defaultClient) {
        mDefaultClient = defaultClient;
    }

    /**
     * Each overload captures its arguments in a lambda so performRequest can call it repeatedly
     * and store it in the final exception; replaying that lambda later calls the wrapped client
     * directly, without this retry loop.
     */
    @Override
    public HttpResponse performGET(String urlStr, Map<String, String> headers, RequestLifecycleListener lifecycleListener) throws RequestException {
        return performRequest(urlStr, () -> mDefaultClient.performGET(urlStr, headers, lifecycleListener));
    }

    @Override
    public HttpResponse performGET(String urlStr, Map<String, String> headers, StreamParser<?> streamParser, RequestLifecycleListener lifecycleListener) throws RequestException {
        return performRequest(urlStr, () -> mDefaultClient.performGET(urlStr, headers, streamParser, lifecycleListener));
    }

    @Override
    public HttpResponse performPOST(String urlStr, String contentType, String postBody, Map<String, String> headers, RequestLifecycleListener lifecycleListener) throws RequestException {
        return performRequest(urlStr, () -> mDefaultClient.performPOST(urlStr, contentType, postBody, headers, lifecycleListener));
    }

    @Override
    public HttpResponse performPOST(String urlStr, String contentType, String postBody, Map<String, String> headers, StreamParser<?> streamParser, RequestLifecycleListener lifecycleListener) throws RequestException {
        return performRequest(urlStr, () -> mDefaultClient.performPOST(urlStr, contentType, postBody, headers, streamParser, lifecycleListener));
    }

    @Override
    public HttpResponse performPOST(String urlStr, HttpClientFormData formData, Map<String, String> headers, RequestLifecycleListener lifecycleListener) throws RequestException {
        return performRequest(urlStr, () -> mDefaultClient.performPOST(urlStr, formData, headers, lifecycleListener));
    }

    @Override
    public HttpResponse performPOST(String urlStr, HttpClientFormData formData, Map<String, String> headers, StreamParser<?> streamParser, RequestLifecycleListener lifecycleListener) throws RequestException {
        return performRequest(urlStr, () -> mDefaultClient.performPOST(urlStr, formData, headers, streamParser, lifecycleListener));
    }

    private HttpResponse performRequest(String urlStr, RequestAction gatewayAction) throws RequestException {
        // URLs whose path does not qualify get exactly one call, and any RequestException passes
        // through unchanged.
        if (!applyMaintenanceLogic(urlStr)) {
            return gatewayAction.performRequest();
        }

        int attempt = 0;
        RequestException exception = null;
        RequestException finalException;

        // Trace with three maintenance failures: attempt becomes 1 and the thread sleeps, then 2
        // and it sleeps again, then 3 with no sleep, and the loop exits. So the action runs three
        // times with two one-second pauses. A success at any point returns at once.
        while (attempt < 3) {
            try {
                return gatewayAction.performRequest();
            } catch (RequestException ex) {
                exception = ex;

                if (applyMaintenanceLogic(exception)) {
                    LoggerFactory.getLogger("GWMaintenance").debug("Detected maintenance error at: " + urlStr + ". Attempt: " + (++attempt));

                    if (attempt <= REQUEST_ATTEMPTS_COUNT) {
                        sleep();
                        // sleep() re-sets the interrupt flag it swallowed, so an interrupted
                        // thread stops retrying and gets the last raw error rather than the
                        // maintenance exception.
                        if (Thread.currentThread().isInterrupted()) {
                            throw exception;
                        }
                    }
                } else {
                    // Other errors, such as a 4xx status other than 404, are rethrown the first
                    // time they occur.
                    throw exception;
                }
            }
        }

        finalException = exception;

        LoggerFactory.getLogger("GWMaintenance").debug("Triggered maintenance error dialog after fails on: " + urlStr);

        throw new GatewayMaintenanceException(finalException, gatewayAction);
    }

    private static boolean applyMaintenanceLogic(String urlStr) {
        boolean result = false;

        try {
            // Matching is by substring of the trimmed URL's path only, so a path of
            // /api/bethistory/list qualifies and the query string is ignored. A URL that fails to
            // parse or has no path is caught and treated as not qualifying.
            String path = URI.create(urlStr.trim()).getPath();

            if(path.contains("home") || path.contains("inplayview") || path.contains("view") || path.contains("bethistory")) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Timeouts, HTTP 404 and any status of 500 or above count as maintenance; the status is read
     * only when the result type is not a timeout.
     */
    private static boolean applyMaintenanceLogic(RequestException exception) {
        return exception.resultType == RequestException.ResultType.TIMEOUT_ERROR
                || exception.response.status == HttpURLConnection.HTTP_NOT_FOUND
                || exception.response.status >= HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    private static void sleep() {
        try {
            Thread.sleep(TIMEOUT_BETWEEN_REQUEST_ATTEMPTS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void addListener(Listener listener) {
        mDefaultClient.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mDefaultClient.removeListener(listener);
    }
}
