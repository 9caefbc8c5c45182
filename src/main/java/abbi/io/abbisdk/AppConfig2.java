/*
 * Reads values from an app configuration JSON object that is held for the object's lifetime. The
 * median and the session count are parsed once and then cached in fields. Promotion data is looked
 * up by id. The filter expressions of all promotions are turned into one combined element list
 * through DimensionUtils. Missing or malformed values are logged and answered with null, with an
 * empty object, or with the list gathered so far, instead of with an exception.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig2 {

    private final JSONObject data;
    /**
     * Filled only by a successful parse, so a failed lookup is repeated on the next call.
     */
    private Double medianTime;
    private String sessionCount;

    public AppConfig2(JSONObject data) {
        this.data = data;
    }

    /**
     * Reads app.sd_median as a string and parses it. For example, "12.5" gives 12.5, which later
     * calls return from the cache. A missing key or unparsable text yields null.
     */
    public Double getMedianTime2() {
        if(medianTime != null) {
            return medianTime;
        }

        try {
            String median = this.data.getJSONObject("app").getString("sd_median");
            medianTime = Double.parseDouble(median);
            return medianTime;
        } catch (NumberFormatException e) {
            Logger2.log("getMedianTime() NumberFormatException error: %s", e.getMessage());
        } catch (JSONException e) {
            Logger2.log("getMedianTime() JSONException error: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Returns promotions.<promoId> with the id written in decimal. When either level is missing it
     * returns a new empty JSONObject, so callers always get a non-null object.
     */
    public JSONObject getPromotionDataById2(long promoId) {

        JSONObject promotionData = null;

        try {
            promotionData = this.data.getJSONObject("promotions").getJSONObject(String.valueOf(promoId));
        } catch (JSONException e) {
            Logger2.log("getPromotionDataById() JSONException error: %s", e.getMessage());
            promotionData = new JSONObject();
        }

        return promotionData;
    }

    /**
     * Cached like the median: user.SESSION_CNT is stored once it is found. If it is absent, null
     * is returned and the lookup is tried again on the next call.
     */
    public String getSessionCount() {

        if(sessionCount != null) {
            return sessionCount;
        }

        try {
            String sessionCNT = this.data.getJSONObject("user").getString("SESSION_CNT");
            sessionCount = sessionCNT;
            return sessionCount;
        } catch (JSONException e) {
            Logger2.log("getSessionCNT() JSONException error: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Returns app.elements when it is a JSON object. A missing app object, or anything other than
     * an object under elements, gives null.
     */
    public JSONObject getElements2() {

        try {
            if(this.data.getJSONObject("app").optJSONObject("elements") != null) {
                return this.data.getJSONObject("app").optJSONObject("elements");
            }

        } catch (Exception e) {
            Logger2.log("getElements() JSONException error: %s", e.getMessage());
        }

        return null;
    }

    public List getFilterExpressions() {

        JSONObject promotions;

        List elements = new ArrayList();

        try {
            promotions = this.data.getJSONObject("promotions");

            // for each promo, check if it has an expression and get all elements from it
            // then add them to the elements list
            Iterator keyIterator = promotions.keys();

            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                JSONObject promotion = promotions.optJSONObject(key);

                // A filter with no expression passes the empty string from optString to
                // findInteractedElements. Any exception ends the loop, so the returned list holds
                // only the elements gathered before it.
                JSONObject filterObj = promotion.optJSONObject("filter");

                if(filterObj != null) {
                    String filterExpression = filterObj.optString("expression");

                    List foundElements = DimensionUtils.findInteractedElements(filterExpression);
                    elements.addAll(foundElements);
                }
            }

        } catch (Exception e) {
            Logger2.log("getPromotionDataById() JSONException error: %s", e.getMessage());
        }

        return elements;
    }

    @Override
    public String toString() {
        return this.data.toString();
    }
}
