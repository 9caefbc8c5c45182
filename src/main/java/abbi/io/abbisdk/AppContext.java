package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

/**
 * Access to the host application's context and facts about it, and the checks that need them.
 */
public class AppContext {
    private static AppContext instance;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static Context getContext() {
        return ABBI.getApp() != null ? ABBI.getApp().getApplicationContext() : null;
    }

    public Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * {"package":..,"app_version":..,"os":"android","os_version":..,"device":..}
     */
    public JSONObject getAppInfo() {
        JSONObject info = new JSONObject();
        try {
            Context context = getContext();
            info.put("package", context.getPackageName());
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("app_version", packageInfo.versionName);
            } catch (Exception e) {
                info.put("app_version", "");
            }
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("device", Build.MODEL);
        } catch (Exception e) {
            Logger2.error(e);
        }
        return info;
    }

    /**
     * Brings the record of the shown screen up to date before steps are matched against it.
     */
    public void collectViews() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity != null) {
            EventTracker.getInstance().track(activity);
        }
    }

    /**
     * A step condition names a user attribute: "name" holds when the attribute is set and not
     * "false"; "name=value" when it equals value.
     */
    public boolean isConditionMet(String condition) {
        if (condition == null || condition.isEmpty()) {
            return false;
        }
        int eq = condition.indexOf('=');
        String key = (eq < 0 ? condition : condition.substring(0, eq)).trim();
        Object actual = SdkState.getInstance().getAttributes().getUserAttributes().get(key);
        if (actual == null) {
            return false;
        }
        if (eq < 0) {
            return !"false".equalsIgnoreCase(actual.toString());
        }
        return condition.substring(eq + 1).trim().equals(actual.toString());
    }

    /**
     * Asks the server for the translations of one language: GET <api>languages?code=..
     */
    public void fetchLanguageMap(String languageCode, ResponseCallback callback) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("code", languageCode);
            ApiClient client = new ApiClient();
            client.get(payload, client.getApiUrl() + "languages", false, callback);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }
}
