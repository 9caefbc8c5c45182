/*
 * Only one connector exists at a time: each Builder.create replaces mPushConnector, and
 * fcmShareRemoteMessage drops a push before create or while setSubscription(false) holds. Each
 * push id is added to mUnreadPushIds and leaves it only through onNewIntent or markPushAsRead. The
 * id's hashCode serves as both the PendingIntent request code and the notification id, so a second
 * push with the same id replaces the first notification and its extras. The Builder's in-app and
 * delivery-receipt settings are stored there and never passed to the connector.
 */
package ie.imobile.extremepush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the XtremePush SDK's PushConnector (ie.imobile.extremepush, not served here). It
 * keeps the user, external id, subscription and FCM token the app sets and logs tags and events
 * (tag XtremePush) instead of sending them. A push of its own (data with "xp_push_id") is shown as
 * a notification that opens the app's launcher activity; when that intent comes back through
 * onNewIntent, its deep link ("xp_deeplink") goes to the deep link listener and the push counts
 * as read.
 */
public class PushConnector {

    private static final String TAG = "XtremePush";
    public static final String KEY_PUSH_ID = "xp_push_id";
    public static final String KEY_DEEPLINK = "xp_deeplink";
    public static final String KEY_TITLE = "xp_title";
    public static final String KEY_TEXT = "xp_text";
    private static final String CHANNEL_ID = "xtremepush";

    /**
     * Set by Builder.create; null until then.
     */
    public static PushConnector mPushConnector;
    private static volatile String sFcmToken;

    private final Application mApplication;
    private final String mApiKey;
    private final String mProjectKey;
    private final String mServerUrl;
    private final boolean mDebugLogs;
    private final Set<String> mUnreadPushIds = ConcurrentHashMap.newKeySet();
    private volatile DeeplinkListener mDeeplinkListener;
    private volatile String mUser;
    private volatile String mExternalId;
    private volatile boolean mSubscribed = true;

    private PushConnector(Builder builder, Application application) {
        mApplication = application;
        mApiKey = builder.mApiKey;
        mProjectKey = builder.mProjectKey;
        mServerUrl = builder.mServerUrl;
        mDebugLogs = builder.mDebugLogs;
    }

    public interface DeeplinkListener {
        void deeplinkReceived(String link, Map<String, String> extras);
    }

    public static void fcmShareToken(Context context, String token) {
        sFcmToken = token;
        Log.d(TAG, "fcm token " + token);
    }

    public static boolean isXpushMessage(Context context, RemoteMessage remoteMessage) {
        return remoteMessage != null && remoteMessage.getData().containsKey(KEY_PUSH_ID);
    }

    public static void fcmShareRemoteMessage(Context context, RemoteMessage remoteMessage) {
        PushConnector connector = mPushConnector;
        if (connector == null || !connector.mSubscribed) {
            return;
        }
        connector.showPush(context, remoteMessage.getData());
    }

    private void showPush(Context context, Map<String, String> data) {
        String pushId = data.get(KEY_PUSH_ID);
        mUnreadPushIds.add(pushId);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            return;
        }
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            open.putExtra(entry.getKey(), entry.getValue());
        }
        PendingIntent pending = PendingIntent.getActivity(context, pushId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification notification = new android.app.Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.get(KEY_TITLE))
                .setContentText(data.get(KEY_TEXT))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        manager.notify(pushId.hashCode(), notification);
    }

    public void setDeeplinkListener(DeeplinkListener listener) {
        mDeeplinkListener = listener;
    }

    public void onNewIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getString(KEY_PUSH_ID) == null) {
            return;
        }
        String pushId = extras.getString(KEY_PUSH_ID);
        String link = extras.getString(KEY_DEEPLINK);
        DeeplinkListener listener = mDeeplinkListener;
        if (link != null && listener != null) {
            listener.deeplinkReceived(link, new RemoteMessage(extras).getData());
        }
        markPushAsRead(pushId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void markPushAsRead(String pushId) {
        mUnreadPushIds.remove(pushId);
    }

    public void hitTag(String tag) {
        log("tag " + tag);
    }

    public void hitEvent(String event) {
        log("event " + event);
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setExternalId(String externalId) {
        mExternalId = externalId;
    }

    public void setSubscription(boolean subscribed) {
        mSubscribed = subscribed;
    }

    private void log(String message) {
        if (mDebugLogs) {
            Log.d(TAG, message + " (user=" + mUser + ", externalId=" + mExternalId + ")");
        }
    }

    public static class Builder {
        private final String mApiKey;
        private final String mProjectKey;
        private String mServerUrl;
        private boolean mDebugLogs;
        private boolean mInAppEnabled;
        private boolean mDeliveryReceiptsEnabled;

        public Builder(String apiKey, String projectKey) {
            mApiKey = apiKey;
            mProjectKey = projectKey;
        }

        public Builder setServerUrl(String serverUrl) {
            mServerUrl = serverUrl;
            return this;
        }

        public Builder turnOnDebugLogs(boolean debugLogs) {
            mDebugLogs = debugLogs;
            return this;
        }

        public Builder setEnableInApp(boolean enabled) {
            mInAppEnabled = enabled;
            return this;
        }

        public Builder setDeliveryReceiptsEnabled(boolean enabled) {
            mDeliveryReceiptsEnabled = enabled;
            return this;
        }

        public void create(Application application) {
            mPushConnector = new PushConnector(this, application);
        }
    }
}
