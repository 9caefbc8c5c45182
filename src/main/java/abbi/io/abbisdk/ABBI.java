package abbi.io.abbisdk;

import abbi.io.abbisdk.info.WMCampaignInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's entry point. {@link #start(String, String, Application)} starts a session for the app
 * key, follows the app's activities, and loads the app's campaigns, which are then shown over the
 * app's screens as their rules allow.
 *
 * The server is the vendor's unless the app's manifest names another in its application
 * meta-data: "abbi.io.abbisdk.SELF_HOSTED_URL" (a self-hosted server, see
 * {@link ApiClient#setSelfHostedUrl(String)}) and "abbi.io.abbisdk.PROXY_GATEWAY_URL" (see
 * {@link ApiClient#setProxyGatewayUrl(String)}), or the app sets one with
 * {@link #setSelfHostedUrl(String)}.
 *
 * Power mode (preview and capture of the app's campaigns) opens with a shake of the device: the
 * login dialog asks for the campaign editor's credentials, and a login answered by the app server
 * puts the power-mode screens over the app.
 */
public class ABBI {
    private static final String META_SELF_HOSTED_URL = "abbi.io.abbisdk.SELF_HOSTED_URL";
    private static final String META_PROXY_GATEWAY_URL = "abbi.io.abbisdk.PROXY_GATEWAY_URL";

    private static Application app;
    private static String apiKey;
    private static String apiSecret;
    /**
     * Set once the app chose the server in code; the manifest's server settings are then not
     * applied.
     */
    private static boolean serverSetInCode;

    /**
     * Told when a campaign with a CLIENT_CALLBACK action is dismissed.
     */
    public interface WMCampaignInfoListener {
        void onCampaignDismissed(WMCampaignInfo campaignInfo);
    }

    /**
     * Starts the SDK for the app key. A later call for the same key and app keeps the running
     * session; another key starts a new one.
     */
    public static synchronized void start(String key, String secret, Application application) {
        if (application == null || TextUtils.isEmpty(key)) {
            Logger2.error("ABBI.start() needs an application and an app key");
            return;
        }
        if (app == application && key.equals(apiKey) && SdkState.getInstance().isActive()) {
            Logger2.debug("ABBI.start() already started for %s", key);
            return;
        }
        app = application;
        apiKey = key;
        apiSecret = secret;

        applyServerSettings(application);
        SdkState.getInstance().startSession(application, key);
        ActivityTracker2.getInstance().init(application);
        // Created now so it listens for the campaigns' arrival.
        PromotionManager.getInstance();
        CampaignManager.getInstance().reload();
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        sensors.registerListener(SHAKE, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        application.unregisterActivityLifecycleCallbacks(SHAKE_LIFECYCLE);
        application.registerActivityLifecycleCallbacks(SHAKE_LIFECYCLE);
        Logger2.info("ABBI started for app key %s (%s)", key, ApiClient.getEnvironment());
    }

    private static AlertDialog loginDialog;
    private static ForegroundTokenWatcher tokenWatcher;

    /**
     * A shake (over 2.5 g) opens the power-mode login dialog, unless power mode is already on.
     */
    private static final SensorEventListener SHAKE = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            if (Math.sqrt(x * x + y * y + z * z) > 2.5 * SensorManager.GRAVITY_EARTH && ActivityTracker2.getInstance().getSession() == null
                    && ActivityTracker2.getInstance().getCurrentActivity() != null && (loginDialog == null || !loginDialog.isShowing())) {
                final EditText username = DialogFactory.createInputField(null, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                final EditText password = DialogFactory.createInputField(null, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                loginDialog = DialogFactory.buildLoginDialog(username, password)
                        .setPositiveButton("LOGIN", (dialog, id) -> loginPowerMode(username.getText().toString(), password.getText().toString()))
                        .show();
                loginDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(BubbleColors.secondaryTextColor));
                loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(BubbleColors.accentColor));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Keeps the shake listener on only while an activity of the app is resumed.
     */
    private static final Application.ActivityLifecycleCallbacks SHAKE_LIFECYCLE = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            SensorManager sensors = (SensorManager) activity.getApplication().getSystemService(Context.SENSOR_SERVICE);
            sensors.registerListener(SHAKE, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ((SensorManager) activity.getApplication().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(SHAKE);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * POST &lt;app&gt;login {"email","password"} answers the session LoginSession reads; power mode then
     * starts on the main screen, in bubble (preview) mode, with the token checked at each return
     * to the foreground.
     */
    private static void loginPowerMode(final String username, String password) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("email", username);
            payload.put("password", password);
        } catch (Exception ignored) {
        }
        ApiClient client = new ApiClient();
        client.postRequest(payload, client.getAppUrl() + "login", true, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject result) {
                Logger2.error("Power mode login failed: %s", result);
            }

            @Override
            public void onResponse(final JSONObject result, Map<String, List<String>> headers) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    LoginSession session = new LoginSession();
                    ActivityTracker2.getInstance().setSession(session);
                    session.setUserName(username);
                    session.applyLoginResponse(result);
                    session.setPowerModeEnabled(true);
                    if (tokenWatcher == null) {
                        tokenWatcher = new ForegroundTokenWatcher();
                    }
                    SdkController.getInstance().setBubbleMode(true);
                    SdkComponents sdk = new SdkComponents(session);
                    sdk.getOverlay().attachViews();
                    sdk.getManager().push(new MainScreen(sdk));
                });
            }
        });
    }

    private static void applyServerSettings(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || serverSetInCode) {
                return;
            }
            String selfHosted = meta.getString(META_SELF_HOSTED_URL);
            if (!TextUtils.isEmpty(selfHosted)) {
                ApiClient.setSelfHostedUrl(selfHosted);
            }
            String proxy = meta.getString(META_PROXY_GATEWAY_URL);
            if (!TextUtils.isEmpty(proxy)) {
                ApiClient.setProxyGatewayUrl(proxy);
            }
        } catch (Exception e) {
            Logger2.error("ABBI: could not read the server settings: %s", e.getMessage());
        }
    }

    /**
     * Sends the SDK's requests to a self-hosted server (server/account URL); call before start.
     * It takes precedence over the manifest's server settings.
     */
    public static void setSelfHostedUrl(String url) {
        serverSetInCode = true;
        ApiClient.setSelfHostedUrl(url);
    }

    public static Application getApp() {
        return app;
    }

    /**
     * Sets user attributes; campaigns and their conditions read them.
     */
    public static void setUserAttributes(Map<String, ?> attributes) {
        if (attributes != null) {
            SdkState.getInstance().getAttributes().setAll(attributes);
        }
    }

    /**
     * Records a flag for this user; flags are kept across launches.
     */
    @SuppressWarnings("unchecked")
    public static void setFlag(int flag) {
        Object stored = UserSettings.getInstance().get(UserSettings.cachePrefix + ".flags", "flags");
        HashSet<Integer> flags = stored instanceof HashSet ? (HashSet<Integer>) stored : new HashSet<Integer>();
        flags.add(flag);
        UserSettings.getInstance().put(UserSettings.cachePrefix + ".flags", "flags", flags);
    }
}
