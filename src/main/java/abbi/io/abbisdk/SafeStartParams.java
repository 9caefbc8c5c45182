/*
 * Parses a safe-start link: the text after "safestart/" is decoded from base64 JSON into a url, a
 * promotion id, a step id and an optional package for the URL intent. A link without that segment
 * leaves every field unset. A decode failure is logged and resets OverlayManager.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

class SafeStartParams {
    private String url;
    private String promotionId;
    private String ctaInternalPackage;
    private Integer stepId;

    public SafeStartParams(String deepLink) {
        try {
            String[] splited = deepLink.split("safestart/");
            if (splited.length > 1) {
                JSONObject jObject = DimensionUtils.decodeBase64Json(splited[1]);

                this.url = jObject.optString("url");
                this.promotionId = jObject.optString("promotion_id");
                // optInt gives 0 for a missing step id, so getStepId returns 0 in that case and
                // also when nothing was parsed.
                this.stepId = jObject.optInt("step_id");
                this.ctaInternalPackage = "";
                // The package is set only when ctaInternalPackageEnabled is true. It defaults to
                // this app's package when the key is missing; an empty value stays empty here.
                if (jObject.optBoolean("ctaInternalPackageEnabled", false)) {
                    this.ctaInternalPackage = jObject.optString("ctaInternalPackage", ABBI.getApp().getPackageName());
                }
            }
        } catch (Exception ex) {
            Logger2.error("Error: %s", ex.getMessage());
            OverlayManager.reset();
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public int getStepId() {
        return this.stepId != null ? this.stepId : 0;
    }

    public String getCtaInternalPackage() {
        return this.ctaInternalPackage;
    }
}
