package velnedex.corp.sportsbook.core.network.http;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Result of one HTTP request: the requested URL, the status code (-1 when no response arrived),
 * the response headers and the body text ("" when the body went to a parser or was not read).
 */
public class HttpResponse {

    public final String url;

    public final int status;

    public final Map<String, List<String>> headers;

    public final String body;

    public HttpResponse(String url, int status, Map<String, List<String>> headers, String body) {
        this.url = url;
        this.status = status;
        this.headers = headers != null ? headers : Collections.<String, List<String>>emptyMap();
        this.body = body;
    }

    /**
     * A response that never arrived (e.g. the URL could not be built): status -1, no headers,
     * empty body.
     */
    public HttpResponse(String url) {
        this(url, -1, Collections.<String, List<String>>emptyMap(), "");
    }
}
