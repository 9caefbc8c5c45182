/*
 * Declares a synchronous HTTP client. Each perform call returns an HttpResponse or throws
 * RequestException, reports start and finish to an optional per-call RequestLifecycleListener, and
 * informs every registered Listener of the outcome. Overloads without a StreamParser return the
 * body as text. With a parser, OkHttpClientImpl hands a successful body to the parser and leaves
 * the returned body empty.
 */
package velnedex.corp.sportsbook.core.network.http;

import velnedex.corp.sportsbook.core.data.parser.common.StreamParser;

import java.util.Map;

public interface HttpClient {

    String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    String CONTENT_TYPE_JSON = "application/json";
    String HEADER_USER_AGENT = "user-agent";

    /**
     * A single deferred request whose failure surfaces as a RequestException, like the perform
     * methods.
     */
    interface RequestAction {

        HttpResponse performRequest() throws RequestException;

    }

    interface Listener {
        void onHttpRequestSuccess(HttpResponse response);

        void onHttpRequestError(RequestException error);
    }

    interface RequestLifecycleListener {
        void onRequestStarted();

        void onRequestFinished();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    HttpResponse performGET(String url, Map<String, String> headers, RequestLifecycleListener requestLifecycleListener) throws RequestException;

    HttpResponse performGET(String url, Map<String, String> headers, StreamParser<?> parser,
                            RequestLifecycleListener requestLifecycleListener) throws RequestException;

    HttpResponse performPOST(String url, String mediaType, String content, Map<String, String> headers,
                             RequestLifecycleListener requestLifecycleListener) throws RequestException;

    HttpResponse performPOST(String url, String mediaType, String content, Map<String, String> headers,
                             StreamParser<?> parser, RequestLifecycleListener requestLifecycleListener) throws RequestException;

    /**
     * In OkHttpClientImpl, these form overloads send URL-encoded fields when the form has no files
     * and a multipart body otherwise.
     */
    HttpResponse performPOST(String url, HttpClientFormData params, Map<String, String> headers,
                             RequestLifecycleListener requestLifecycleListener) throws RequestException;

    HttpResponse performPOST(String url, HttpClientFormData params, Map<String, String> headers,
                             StreamParser<?> parser, RequestLifecycleListener requestLifecycleListener) throws RequestException;
}
