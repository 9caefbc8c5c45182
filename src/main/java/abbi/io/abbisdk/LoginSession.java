/*
 * Holds the state of a power-mode login. applyLoginResponse reads the token, capture URL, app id,
 * app and integration URLs and server login time from the server's JSON response. It also records
 * the local time and saves the raw response in PreferenceStore under POWER_MODE_TOKEN, which
 * loadStoredPayload reads back and clearStoredPayload removes. The user name, app name and
 * power-mode flag are set separately. The edit-warning flag and linked promotions are stored in
 * preferences only and are never held in fields.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginSession  {
    private String token;
    private String userName;
    private String appId;
    private String appName;
    private String captureUrl;
    private String appUrl;
    private String integrationUrl;
    private boolean powerModeEnabled = false;

    private long loginTime;
    private long loginTimestamp;

    /**
     * An empty serialisation is not stored, and any failure is only logged.
     */
    private void storePayload(JSONObject payload) {
        try {
            String stringPayload = payload.toString();
            if (!TextUtils.isEmpty(stringPayload)) {
                PreferenceStore.getInstance().putString("POWER_MODE_TOKEN", stringPayload);
            }
        } catch (Exception e) {
            Logger2.log(e.getLocalizedMessage());
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getJSONObject throws when "user" is missing, and a missing "sdk" makes optJSONObject return
     * null, so the next line throws. In both cases the exception is caught: the token is already
     * updated, the other fields keep their old values and nothing is stored. A capture URL ending
     * "?app=1" with token "abc" becomes "?app=1&auth=abc".
     */
    public void applyLoginResponse(JSONObject respJson) {
        try {
            token = respJson.optString("token");
            JSONObject userObj = respJson.getJSONObject("user");
            JSONObject sdkObj = userObj.optJSONObject("sdk");
            captureUrl = sdkObj.optString("capture_url");
            if (!captureUrl.contains("auth=")) {
                captureUrl += "&auth=" + token;
            }
            appId = sdkObj.optString("app_id");
            // Passing null as the fallback makes a missing key yield null rather than an empty
            // string.
            appUrl = sdkObj.optString("app_url", null);
            integrationUrl = sdkObj.optString("integration_url", null);
            loginTime = respJson.optLong("login_time");
            // Local clock time, separate from the server's login_time; getElapsedSinceLogin
            // measures from it.
            loginTimestamp = System.currentTimeMillis();
            storePayload(respJson);
        } catch (Exception e) {
            Logger2.log(e.getLocalizedMessage());
        }
    }

    public void setPowerModeEnabled(boolean powerModeEnabled) {
        this.powerModeEnabled = powerModeEnabled;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public String getCaptureUrl() {
        return captureUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getIntegrationUrl() {
        return integrationUrl;
    }

    public boolean isPowerModeEnabled() {
        return powerModeEnabled;
    }

    public JSONObject loadStoredPayload() {
        JSONObject payLoad = null;
        try {
            payLoad = PreferenceStore.getInstance().getJson("POWER_MODE_TOKEN");
        } catch (Exception e) {
            Logger2.log(e.getLocalizedMessage());
        }
        return payLoad;
    }

    /**
     * Whether the user has confirmed the warning shown before editing a published campaign; kept
     * across launches.
     */
    public boolean isEditWarningAcknowledged() {
        // Comparing against "true" this way makes a missing preference read as false.
        return "true".equals(PreferenceStore.getInstance().getString("POWER_MODE_EDIT_WARNING"));
    }

    public void setEditWarningAcknowledged(boolean acknowledged) {
        PreferenceStore.getInstance().putString("POWER_MODE_EDIT_WARNING", String.valueOf(acknowledged));
    }

    /**
     * Keeps the campaigns linked to the one being edited, as the server sent them.
     */
    public void storeLinkedPromotions(JSONObject data) {
        PreferenceStore.getInstance().putString("POWER_MODE_LINKED_PROMOTIONS", data.toString());
    }

    public void clearStoredPayload() {
        try {
            PreferenceStore.getInstance().remove("POWER_MODE_TOKEN");
        } catch (Exception e) {
            Logger2.log(e.getLocalizedMessage());
        }
    }

    public long getLoginTime() {
        return loginTime;
    }

    /**
     * Before any login loginTimestamp is 0, so this returns the current epoch time in
     * milliseconds.
     */
    public long getElapsedSinceLogin() {
        return System.currentTimeMillis() - loginTimestamp;
    }
}
