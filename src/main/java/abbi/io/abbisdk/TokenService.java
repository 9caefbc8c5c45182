/*
 * Sends three GET requests through ApiClient, each to the app URL plus an endpoint name, with the
 * same token and app id payload. The private get helper routes both outcomes. The one-argument
 * callback, used for failures, runs the given failure action. The two-argument callback hands the
 * parsed body to an endpoint-specific Parser. Each parser builds its list or map, skipping entries
 * that are not objects, and passes it to the caller's onSuccess; an exception while parsing is
 * logged and turned into onFailure.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Power-mode requests made with the logged-in user's token, to the app server:
 * GET &lt;app&gt;campaigns?token=..&amp;app_id=..[&amp;filter=id] answers {"promotions":[..]} (as the
 * campaigns answer); GET &lt;app&gt;languages?.. answers {"languages":{"English":"en"}};
 * GET &lt;app&gt;items?.. answers {"items":[{BubbleItem}..]}.
 */
public class TokenService {

    public interface CampaignsCallback {
        void onFailure();

        void onSuccess(ArrayList<WMPromotionObject> campaignsList);
    }

    public interface LanguagesCallback {
        void onFailure();

        void onSuccess(HashMap<String, String> supportedLanguages);
    }

    public interface ItemsCallback {
        void onFailure();

        void onSuccess(ArrayList<BubbleItem> places);
    }

    /**
     * Turns a successful response body into the caller's result. It runs inside the try in get, so
     * any exception it throws becomes a failure.
     */
    private interface Parser {
        void parse(JSONObject result);
    }

    private static void get(String endpoint, JSONObject payload, final Runnable onFailure, final Parser parser) {
        ApiClient client = new ApiClient();
        client.get(payload, client.getAppUrl() + endpoint, false, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject result) {
                // Any non-200 answer or failed request lands here, and the error body is ignored.
                onFailure.run();
            }

            @Override
            public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                // The parsers call the caller's onSuccess inside this try. So an exception thrown
                // by the caller's own onSuccess is also caught here and triggers onFailure, after
                // success has already been reported.
                try {
                    parser.parse(result);
                } catch (Exception e) {
                    Logger2.error("TokenService %s: %s", endpoint, e.getMessage());
                    onFailure.run();
                }
            }
        });
    }

    private static JSONObject payload(String token, String appId) {
        JSONObject payload = new JSONObject();
        // JSONObject.put declares JSONException, which string values cannot cause here, so it is
        // swallowed. A null token or app id leaves that key out.
        try {
            payload.put("token", token);
            payload.put("app_id", appId);
        } catch (Exception ignored) {
        }
        return payload;
    }

    /**
     * Loads the app's campaigns; a filter (a campaign id) narrows them to that one.
     */
    public void fetchCampaigns(String filter, String accessToken, String appId, final CampaignsCallback callback) {
        JSONObject payload = payload(accessToken, appId);
        // A null filter omits the key, so the request is not narrowed to one campaign.
        if (filter != null) {
            try {
                payload.put("filter", filter);
            } catch (Exception ignored) {
            }
        }
        get("campaigns", payload, callback::onFailure, new Parser() {
            @Override
            public void parse(JSONObject result) {
                ArrayList<WMPromotionObject> campaigns = new ArrayList<>();
                JSONArray promotions = result.optJSONArray("promotions");
                // A missing "promotions" array reaches onSuccess as an empty list, not as a
                // failure.
                for (int i = 0; promotions != null && i < promotions.length(); i++) {
                    JSONObject promotion = promotions.optJSONObject(i);
                    if (promotion != null) {
                        campaigns.add(WMPromotionObject.fromJson(promotion));
                    }
                }
                callback.onSuccess(campaigns);
            }
        });
    }

    /**
     * Loads the languages the app's campaigns are translated to: shown name to language code.
     */
    public void fetchLanguages(String accessToken, String appId, final LanguagesCallback callback) {
        get("languages", payload(accessToken, appId), callback::onFailure, new Parser() {
            @Override
            public void parse(JSONObject result) {
                HashMap<String, String> languages = new HashMap<>();
                JSONObject json = result.optJSONObject("languages");
                if (json != null) {
                    Iterator<String> names = json.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        // optString turns each value into a string, so a code that is not a string
                        // is kept as its text form.
                        languages.put(name, json.optString(name));
                    }
                }
                callback.onSuccess(languages);
            }
        });
    }

    /**
     * Loads the places the power-mode bubble offers.
     */
    public void fetchItems(String accessToken, String appId, final ItemsCallback callback) {
        get("items", payload(accessToken, appId), callback::onFailure, new Parser() {
            @Override
            public void parse(JSONObject result) {
                ArrayList<BubbleItem> items = new ArrayList<>();
                JSONArray json = result.optJSONArray("items");
                for (int i = 0; json != null && i < json.length(); i++) {
                    JSONObject item = json.optJSONObject(i);
                    if (item != null) {
                        items.add(new BubbleItem(item));
                    }
                }
                callback.onSuccess(items);
            }
        });
    }
}
