/*
 * Holds the SDK's server endpoints in static fields and starts its HTTP requests on background
 * threads. The endpoints can be set by environment name, by a server-config JSON, or by a
 * self-hosted base URL, and every instance reads the same values through its getters. post, put
 * and get each parse the URL, then start a new thread that runs a RequestTask with the shared
 * proxy gateway URL, and they forward both callback overloads. uploadLogs and integrateApp send
 * files as multipart uploads.
 */
package abbi.io.abbisdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Production defaults. setEnvironment and applyServerConfig overwrite these statics for the
     * rest of the process.
     */
    private static String statsUrl = "https://stats.vendor.example/api/";
    private static String apiUrl = "https://rtapi.vendor.example/api/";
    private static String appUrl = "https://dtapi.vendor.example/api/";
    private static String assetsUrl = "https://assets.vendor.example/sdk/";
    private static String sdkAssetsUrl = "https://assets.vendor.example/sdk/";
    private static String environment = "PRODUCTION";
    /**
     * Stays null until setProxyGatewayUrl is called. Every RequestTask receives it as its override
     * URL, so setting it reroutes all later requests.
     */
    private static String proxyGatewayUrl;
    /**
     * Non-null only after setSelfHostedUrl. Once set, getApiUrl returns it and isSelfHosted
     * reports true.
     */
    private static String selfHostedUrl ;

    /**
     * Switches the environment; QA, STAGING and DR use environment-specific servers.
     * @param env environment name
     */
    public static void setEnvironment(String env) {
        environment =  env;
        Log.d("ABBISDK", "*** WORKING WITH " + env + " !! ***");
        switch (env) {
            case "QA":
            case "STAGING":
            case "DR":
                statsUrl = "https://ENV.stats.vendor.example/api/".replace("ENV", env.toLowerCase());
                apiUrl = "https://ENV.rtapi.vendor.example/api/".replace("ENV", env.toLowerCase());
                appUrl = "https://ENV.dtapi.vendor.example/api/".replace("ENV", env.toLowerCase());
                assetsUrl = "https://ENV.assets.vendor.example/sdk/".replace("ENV", env.toLowerCase());
                sdkAssetsUrl = "https://ENV.assets.vendor.example/sdk/".replace("ENV", env.toLowerCase());
                break;
        }
    }

    /**
     * Used only to override servers urls
     * @param config json server config
     */
    public static void applyServerConfig(JSONObject config) {
        String url = config.optString("stats_server");
        if (!TextUtils.isEmpty(url)) {
            statsUrl = "https://" + url + "/api/";
        }

        url = config.optString("api_server");
        if (!TextUtils.isEmpty(url)) {
            apiUrl = "https://" + url + "/api/";
        }

        url = config.optString("app_server");
        if (!TextUtils.isEmpty(url)) {
            appUrl = "https://" + url + "/api/";
        }

        // One "assets" key sets both asset URLs at once.
        url = config.optString("assets");
        if (!TextUtils.isEmpty(url)) {
            assetsUrl = "https://" + url + "/sdk/";
            sdkAssetsUrl = "https://" + url + "/sdk/";
        }
    }

    /**
     * Used only for local/self-hosted servers
     * @param url url (server/acct)
     */
    public static void setSelfHostedUrl(String url) {
        environment = "SELF-HOSTED";
        selfHostedUrl = url.endsWith("/") ? url : url + "/";
        selfHostedUrl += "api/";
        assetsUrl = (url.endsWith("/") ? url : url + "/") + "sdk/";
        Logger2.logDebug("Started with SELF-HOSTED url: " + selfHostedUrl + " and Assets url: " + assetsUrl);
    }

    public static String getAssetsUrl() {
        return assetsUrl;
    }

    /**
     * Set proxy-gateway url through which all API requests are sent.
     * @param url proxy-pass based url
     */
    public static void setProxyGatewayUrl(String url) {
        proxyGatewayUrl = url;
        Logger2.logDebug("Started with PROXY-GATEWAY url: " + proxyGatewayUrl);
    }

    public static String getSdkAssetsUrl() {
        return sdkAssetsUrl;
    }

    public static String getEnvironment() {
        return environment;
    }

    /**
     * An instance getter over a static field, so every ApiClient returns the same gateway URL.
     */
    public String getProxyGatewayUrl() {
        return proxyGatewayUrl;
    }

    public void post(final Object payload, final String urlString, final ResponseCallback callback) {
        postRequest(payload, urlString, false, callback);
    }

    /**
     * isDirect selects RequestTask's direct path, which reads error bodies, or its JSON path. If
     * URL parsing or thread start fails, the error is only logged and callback is never invoked.
     */
    public void postRequest(final Object payload, final String urlString, final boolean isDirect, final ResponseCallback callback) {
        try {
            // parse url
            final URL url = new URL(urlString);

            // Create and start request task
            new Thread(new RequestTask(url, proxyGatewayUrl, payload, RequestTask.HttpMethod.POST, isDirect, new ResponseCallback() {
                // The wrapper forwards both overloads unchanged, and the callback runs on the
                // request thread, not on the main thread.
                @Override
                public void onResponse(JSONObject result) {
                    callback.onResponse(result);
                }

                @Override
                public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                    callback.onResponse(result, headers);
                }
            })).start();

        } catch (Exception e) {
            Logger2.logError(e);
            Logger2.logError("==ERR Failed do post http" + e.getLocalizedMessage());
        }
    }

    public void postToUrl(String url, ResponseCallback callback) {
        // With a null payload the task writes the body {"data": null}, which org.json turns into
        // "{}" because putting a null value removes the key.
        postRequest(null, url, false, callback);
    }

    public void uploadLogs(final String url, final File file) {
        // The upload runs on its own thread. The success Toast is posted to the main looper
        // because Toasts must be shown from the UI thread.
        Thread uploadLogsThread=new Thread(new Runnable() {

            @Override
            public void run() {

                try
                {
                    Logger2.logDebug("=== ABBI SEND LOGS " + url);
                    MultipartUploader multipart = new MultipartUploader(url, "UTF-8");
                    multipart.addFile("userfile",file,"logs.txt");
                    multipart.execute();

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                         @Override
                        public void run() {
                             Toast.makeText(AppContext.getContext(), "Logs file was sent successfully", Toast.LENGTH_SHORT).show();
                         }
                    };
                    mainHandler.post(myRunnable);
                } catch (Exception ex) {
                    Logger2.logError("Failed to upload log file: " + ex.getLocalizedMessage());
                } finally {
                    // Runs on success and on failure alike, so the caller's file is always
                    // consumed.
                    file.delete();
                }

            }
        });

        uploadLogsThread.start();
    }

    /**
     * Put json request
     */
    public void put(JSONObject payload,final String urlString, final ResponseCallback callback) {
        // Unlike post, this always uses the JSON path (isDirect false). Parse failures are logged
        // at debug level, and callback is not called.
        try {
            // parse url
            final URL url = new URL(urlString);
            new Thread(new RequestTask(url, proxyGatewayUrl, payload, RequestTask.HttpMethod.PUT,false,new ResponseCallback() {
                @Override
                public void onResponse(JSONObject result) {
                    callback.onResponse(result);
                }

                @Override
                public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                    callback.onResponse(result, headers);
                }
            })).start();

        } catch (Exception e) {
            Logger2.logError(e);
            Logger2.logDebug("==ERR Failed do post http" + e.getLocalizedMessage());
        }
    }

    /**
     * ishttp is passed through as RequestTask's isDirect flag.
     */
    public void get(final JSONObject payload,final String urlString, final boolean ishttp, final ResponseCallback callback) {
        try {
            // parse url
            final URL url = new URL(urlString);
            // Create and start request task
            new Thread(new RequestTask(url, proxyGatewayUrl, payload, RequestTask.HttpMethod.GET, ishttp, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject result) {
                    callback.onResponse(result);
                }

                @Override
                public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                    callback.onResponse(result, headers);
                }
            })).start();

        } catch (Exception e) {
            Logger2.logError(e);
            Logger2.logError("==ERR Failed do get http" + e.getLocalizedMessage());
        }
    }


    public String getStatsUrl(){
        return statsUrl;
    }

    public boolean integrateApp(String urlString) {
        Application app = ABBI.getApp();
        try {
            // Builds the fonts parameter as JSON {"app": font names}, then UTF-8 bytes, then
            // Base64 with no line breaks, then URL-encoded. It is appended with "&", so urlString
            // must already carry a query string. On failure only a log is written and the upload
            // continues without fonts.
            JSONObject fonts = new JSONObject();
            fonts.put("app", FontCache.getInstance().getFontNames());
            byte[] bytes = fonts.toString().getBytes("UTF-8");
            String fontParams = URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "UTF-8");
            urlString += "&fonts="+fontParams;
        } catch (Exception ex){
            Logger2.logError("Err doIntegrateSDK :" + ex.getLocalizedMessage());
        }

        // The app icon is rendered to a bitmap, written as a JPEG at quality 50 into a temp file
        // in the cache directory, and uploaded as the "userfile" part.
        Drawable appIcon = app.getPackageManager().getApplicationIcon(app.getApplicationInfo());
        Bitmap originalImage = ViewUtils2.drawableToBitmap(appIcon);
        FileOutputStream outputstream = null;
        OutputStream outputBitmap=null;
        File file = null;
        try {
            Logger2.logDebug("=== ABBI App Integrating START");
            Logger2.logDebug("=== ABBI UPLOAD ICON " + urlString);

            file = File.createTempFile("icon.jpg", null, app.getApplicationContext().getCacheDir());
            outputstream = new FileOutputStream(file);
            outputBitmap = new BufferedOutputStream(outputstream);
            // When the icon yields no bitmap, the flush below still runs and an empty file is
            // uploaded.
            if(originalImage!=null)
                originalImage.compress(Bitmap.CompressFormat.JPEG, 50, outputBitmap);
            // Write the buffered icon to the file before uploading it
            outputBitmap.flush();

            MultipartUploader multipart = new MultipartUploader(urlString, "UTF-8");
            multipart.addFile("userfile",file,"screenshot.png");
            multipart.execute();

            Logger2.logDebug("=== ABBI App Integrating Done");
        } catch (Exception ex) {
            Logger2.logError("Failed to integrate: " + ex.getLocalizedMessage());
            // A numeric error message is a status code; only 400 counts as integrated
            try {
                // A non-numeric or null message fails parsing here, is swallowed, and the method
                // falls through to return true after the finally block.
                int intValue = Integer.parseInt(ex.getMessage());
                if (intValue == 400) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
            }
        }finally {
            // Also runs when the catch returns early, so the streams are closed and the temp icon
            // file is deleted on every outcome.
            try{
                if (outputstream != null)
                    {outputstream.close();}
                if (outputBitmap != null)
                    {outputBitmap.close();}
            }catch (IOException ex) {
                Logger2.logError("Failed to close OutPutStream or FileOutputStream: " + ex.getLocalizedMessage());
            }
            if (file != null)
                file.delete();

        }

        return true;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getApiUrl() {
        // The self-hosted URL takes precedence over apiUrl. getDefaultApiUrl ignores it.
        return selfHostedUrl == null ? apiUrl : selfHostedUrl;
    }

    public String getDefaultApiUrl() {
        return apiUrl;
    }

    public boolean isSelfHosted() {
        return selfHostedUrl != null;
    }
}
