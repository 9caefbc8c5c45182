/*
 * Sends two power-mode GET requests through ApiClient, each carrying the token as its payload, and
 * turns the answers into callbacks. The one-argument onResponse is handled as the failure path,
 * and the two-argument form carries the parsed body. fetch builds its URL from the given domain or
 * from the app URL. It parses the "elements" and "screens" arrays into lists, skipping any entry
 * that is not an object. fetchToken maps the "alive" flag to one of two callbacks.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Power-mode requests about the app's captured elements: GET &lt;domain&gt;elements?token=..
 * answers {"elements":[{PageElement}..],"screens":[{ScreenRecord}..]}; GET &lt;app&gt;token?token=..
 * answers {"alive":true|false}.
 */
public class ElementsFetcher {

    public interface Callback {
        void onFailure();

        void onSuccess(List<PageElement> pageElements, List<ScreenRecord> screenRecords);
    }

    public interface FetchCallback {
        void onTokenAlive();

        void onTokenExpired();
    }

    private static JSONObject tokenPayload(String token) {
        // A put that throws leaves the payload without a token and is not reported.
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", token);
        } catch (Exception ignored) {
        }
        return payload;
    }

    /**
     * Loads the elements and screens captured for the app. domain is the power-mode server base
     * (ending with "/"); without one the app server is asked.
     */
    public void fetch(String domain, String token, final Callback callback) {
        ApiClient client = new ApiClient();
        String base = domain != null && !domain.isEmpty() ? (domain.endsWith("/") ? domain : domain + "/") : client.getAppUrl();
        client.get(tokenPayload(token), base + "elements", false, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject result) {
                // This form carries no headers, and both list callbacks get nothing; it is
                // reported as failure.
                callback.onFailure();
            }

            @Override
            public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                List<PageElement> elements = new ArrayList<>();
                List<ScreenRecord> screens = new ArrayList<>();
                JSONArray elementsJson = result.optJSONArray("elements");
                // A missing array leaves the list empty; null entries and entries that are not
                // objects are skipped.
                for (int i = 0; elementsJson != null && i < elementsJson.length(); i++) {
                    JSONObject element = elementsJson.optJSONObject(i);
                    if (element != null) {
                        elements.add(new PageElement(element));
                    }
                }
                JSONArray screensJson = result.optJSONArray("screens");
                for (int i = 0; screensJson != null && i < screensJson.length(); i++) {
                    JSONObject screen = screensJson.optJSONObject(i);
                    if (screen != null) {
                        screens.add(new ScreenRecord(screen));
                    }
                }
                // Still called when both arrays are missing, with two empty lists.
                callback.onSuccess(elements, screens);
            }
        });
    }

    /**
     * Asks whether the power-mode token is still valid; a failed request counts as expired.
     */
    public void fetchToken(final FetchCallback callback, String token) {
        ApiClient client = new ApiClient();
        // Always asks the app server; no domain override applies here.
        client.get(tokenPayload(token), client.getAppUrl() + "token", false, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject result) {
                callback.onTokenExpired();
            }

            @Override
            public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                // A missing or false "alive" counts as expired.
                if (result.optBoolean("alive")) {
                    callback.onTokenAlive();
                } else {
                    callback.onTokenExpired();
                }
            }
        });
    }
}
