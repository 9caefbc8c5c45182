package abbi.io.abbisdk;

import abbi.io.abbisdk.info.WMCampaignInfo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;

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
        Logger2.info("ABBI started for app key %s (%s)", key, ApiClient.getEnvironment());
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
