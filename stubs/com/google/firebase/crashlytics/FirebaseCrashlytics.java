package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here):
 * keeps the crash-collection switch the app sets and writes it to the Android log (tag
 * FirebaseCrashlytics); crash reports go nowhere.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean mCollectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i("FirebaseCrashlytics", "Crashlytics collection " + (enabled ? "enabled" : "disabled"));
    }
}
