package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served here): one instance per
 * process holding the customer id, currency and uninstall token the app sets; events are written
 * to the Android log (tag AppsFlyer), as is the uninstall token, instead of being sent.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile boolean mDebugLog;
    private volatile String mCustomerUserId;
    private volatile String mCurrencyCode;
    private volatile String mUninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void updateServerUninstallToken(Context context, String token) {
        mUninstallToken = token;
        Log.d(TAG, "uninstall token " + token);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues + " customer=" + mCustomerUserId
                + " currency=" + mCurrencyCode);
    }
}
