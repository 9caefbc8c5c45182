package abbi.io.abbisdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Result of a server request (see {@link RequestTask}): a parsed 200 answer comes with its headers;
 * failures come through the one-argument form, with null or the parsed error body.
 */
public interface ResponseCallback {
    void onResponse(JSONObject result);

    void onResponse(JSONObject result, Map<String, List<String>> headers);
}
