/*
 * Performs one HTTP request on whatever thread runs it and reports the outcome to a
 * ResponseCallback. run picks one of two paths. sendJsonRequest turns GET payload keys into query
 * parameters, accepts gzip and handles 204 and 301. sendRequest sends no query parameters, reads
 * error bodies and recognises MFA text. Both paths send to the override URL when one is given,
 * passing the intended URL in WM-Origin-Url. Both add X-ABBI-KEY from a lazily computed static key
 * and wrap POST/PUT payloads under "data". The two-argument callback with headers is used for
 * parsed successes; other outcomes use the one-argument form with JSON or null.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request task to run on async thread. it will run the request
 * and inform the callback on the result data.
 */
public class RequestTask implements Runnable {
    /**
     * The value string is the HTTP verb passed to setRequestMethod and used in log lines.
     */
    public enum HttpMethod {
        GET ("GET"),
        POST ("POST"),
        PUT ("PUT");

        private String value;

        HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /// member vars
    private String originUrl;
    /**
     * When non-null, the connection is opened to this URL and the intended URL travels only in the
     * WM-Origin-Url header.
     */
    private String overrideUrl;
    /**
     * On non-GET requests this is replaced by the override URL, so later log lines show the
     * override.
     */
    private URL url;
    /**
     * GET uses it only when it is a JSONObject. POST and PUT send it under a "data" key.
     */
    private Object payload;
    private HttpMethod method;
    private ResponseCallback callback;
    /**
     * true selects sendRequest, false selects sendJsonRequest.
     */
    private boolean isDirect;

    /**
     * Static and shared by all tasks. It is computed on the first request that finds it null and
     * reused afterwards.
     */
    private static String apiKey;

    /**
     * Only stores its arguments. No network work happens until run is called.
     */
    protected RequestTask(URL url, String overrideUrl, Object json, HttpMethod method, boolean isDirect, ResponseCallback callback) {
        this.payload = json;
        this.method = method;
        this.callback = callback;
        this.isDirect = isDirect;
        this.url = url;
        this.overrideUrl = overrideUrl;
    }

    /// Run request
    private void sendJsonRequest() {
        HttpURLConnection connection = null;

        try {
            final StringBuilder sb = new StringBuilder();
            JSONObject params = null;
            if (method == HttpMethod.GET) {
                if (payload != null && payload instanceof JSONObject) {
                    params = (JSONObject)payload;

                    Iterator<String> iter = params.keys();
                    while (iter.hasNext()) {
                        // "?" is used only before the first key and only if the URL has no query
                        // yet. For base "…/a" with keys a=1,b=2 the suffix is "?a=1&b=2"; for base
                        // "…/a?z=1" it is "&a=1&b=2".
                        if (sb.length() == 0 && !url.toString().contains("?")) {
                            sb.append("?");
                        } else {
                            sb.append("&");
                        }
                        String key = iter.next();
                        try {
                            // Values are stringified without URL encoding. Only spaces and "+" are
                            // escaped later, on the whole URL.
                            String value = "" + params.get(key);
                            sb.append(key);sb.append("=");sb.append(String.valueOf(value));

                            // After a session_id value the code adds a crc parameter: the checksum
                            // of the value, ";" and the current time in milliseconds, so
                            // session_id=abc adds "&crc=" plus the checksum of "abc;<millis>".
                            if (key != null && key.equals("session_id")) {
                                sb.append("&");sb.append("crc");sb.append("=")
                                        .append(Checksum.checksum(value + ";" + System.currentTimeMillis()));
                            }
                        }catch (Exception ex) {
                            // The failing key is skipped, but its "?" or "&" separator has already
                            // been appended.
                            Logger2.logError("error when trying to decode: %s\nkey: %s", ex.getMessage(), key);
                        }
                    }
                }
            } else {
                // For POST and PUT the override is applied before opening, so the body goes to the
                // override URL.
                if (overrideUrl != null) {
                    originUrl = url.toString();
                    url = new URL(overrideUrl);
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
            }

            // Create connection; a GET without a JSON payload gets none and fails below
            if (method==HttpMethod.GET && params != null) {
                // Append to request url any params
                String requestUrl = url.toString() + sb.toString();
                Logger2.logDebug("HTTP " + method.getValue()  + " : " + requestUrl);

                // Fix for space inside request url, and all other need for encoding
                requestUrl = requestUrl.replaceAll(" ", "%20");
                requestUrl = requestUrl.replaceAll("\\+", "%2B");

                // For GET the full URL with its query goes only into WM-Origin-Url, and the
                // override URL is opened exactly as given.
                if (overrideUrl != null) {
                    originUrl = requestUrl;
                    requestUrl = overrideUrl;
                }

                connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            }


            // Set request configuration
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);

            // Must run before the header below is set, since the key is computed here on first
            // use.
            if (apiKey == null) {
                apiKey = DimensionUtils.encodeCredentials();
            }

            if (!TextUtils.isEmpty(originUrl)) {
                connection.setRequestProperty("WM-Origin-Url", originUrl);
            }
            connection.setRequestProperty("X-ABBI-KEY", apiKey);
            // Accept gzip-compressed responses
            connection.setRequestProperty("Accept-Encoding","gzip");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestMethod(method.getValue());
            connection.setConnectTimeout(30000); // 30 seconds timeout
            connection.setReadTimeout(30000); // 30 seconds timeout
            connection.connect();


            // Write json data when doing POST or PUT method
            if (method==HttpMethod.POST || method==HttpMethod.PUT) {
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

                JSONObject jsonObject = new JSONObject();
                // The body is always {"data": payload}; a null payload gives "{}".
                jsonObject.put("data", payload);

                wr.write(jsonObject.toString());
                wr.flush();
                wr.close();

                Logger2.logDebug("HTTP " + method.getValue() + " URL: " + url + " JSON: " + payload);
            }

            // Get request content and parse it into json object
            String userEncoding = connection.getContentEncoding();
            // HttpURLConnection throws here for statuses of 400 and above. That lands in the
            // catch, and the callback gets null.
            InputStream urlstream = connection.getInputStream();

            // the response may be gzipped, so unzip it
            if (userEncoding != null && userEncoding.equalsIgnoreCase("gzip")) {
                urlstream = new GZIPInputStream(urlstream);
            }

            if (urlstream == null) {
                Logger2.logError("run() input stream became null. request stopped.");
                callback.onResponse(null);
                return;
            }

            // if there is no returned content (http code 204) - treat it right.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                Logger2.logDebug("run() http result returned without content.");
                callback.onResponse(null);
                urlstream.close();
                return;
            }

            BufferedReader urlinput=new BufferedReader(new InputStreamReader(urlstream));

            StringBuilder builder = new StringBuilder();
            String line = "";
            while ((line=urlinput.readLine())!=null){ // read all content
                builder.append(line);
            }

            String result = builder.toString();

            urlstream.close();

            // Reached by other 2xx and 3xx codes. Only a 301 delivers its parsed body; the rest
            // report null. A body that is not JSON throws, and the catch reports null.
            if (connection.getResponseCode() != 200) {
                JSONObject json = new JSONObject(result);
                Logger2.logError("run() http result didn't went well. result: %s. request stopped.", connection.getResponseCode());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    callback.onResponse(json);
                } else {
                    callback.onResponse(null);
                }
                urlstream.close();
                return;
            }

            // return ok with the json object to the callback
            try {
                // Success goes through the two-argument callback together with the response
                // headers.
                JSONObject json = new JSONObject(result);
                Logger2.logDebug("Finished Request(" + method.getValue() + ") to " + url + " with JSON: " + json.toString());
                callback.onResponse(json, connection.getHeaderFields());
            } catch (JSONException ex) {
                // If the body is not JSON it is decoded as Base64 and parsed again. If that also
                // fails, the outer catch reports null.
                byte[] bytes = Base64.decode(result.getBytes(), Base64.DEFAULT);
                String jsonText = new String(bytes, "UTF-8");
                JSONObject json = new JSONObject(jsonText);
                Logger2.logDebug("Finished Request(" + method.getValue() + ") to " + url + " with JSON: " + json.toString());
                callback.onResponse(json, connection.getHeaderFields());
            }


        } catch (Exception ex) {
            // Every failure in this path, including the missing GET connection, reports null
            // through the one-argument callback. The finally disconnects in all cases.
            Logger2.logError(ex);
            Logger2.logError("Failed to fetch request url '%s'.\njson: %s.\nerror: %s.", url, payload, ex.getMessage());
            callback.onResponse(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /// Run request without building query params, reading error responses too
    private void sendRequest() {
        HttpURLConnection connection = null;
        try
        {
            // Unlike sendJsonRequest, the override is applied here for every method, and a GET
            // payload is never turned into query parameters.
            if (overrideUrl != null) {
                originUrl = url.toString();
                url = new URL(overrideUrl);
            }

            if (method==HttpMethod.GET) {
                connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            }
            else if (method==HttpMethod.POST || method==HttpMethod.PUT) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
            }

            if (apiKey == null) {
                apiKey = DimensionUtils.encodeCredentials();
            }

            if (!TextUtils.isEmpty(originUrl)) {
                connection.setRequestProperty("WM-Origin-Url", originUrl);
            }

            connection.setRequestProperty("X-ABBI-KEY", apiKey);

            // Set request configuration
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestMethod(method.getValue());
            connection.setConnectTimeout(30000); // 30 seconds timeout
            connection.setReadTimeout(30000); // 30 seconds timeout
            connection.connect();

            // Write json data when doing POST or PUT method
            if (method==HttpMethod.POST || method==HttpMethod.PUT) {
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", payload);
                wr.write(jsonObject.toString());
                wr.flush();
                wr.close();

                if (payload instanceof JSONObject && ((JSONObject) payload).optString("password") != null) {
                    Logger2.logDebug("HTTP " + method.getValue() + " URL: " + url);
                } else {
                    Logger2.logDebug("HTTP " + method.getValue() + " URL: " + url + " JSON: " + payload);
                }
            }

            InputStream urlstream;
            // 200 and 201 read the normal stream. Other codes read the error stream, so a server's
            // error JSON can reach the callback.
            if (connection.getResponseCode() == 200 || connection.getResponseCode() == 201){
                urlstream = connection.getInputStream();
            } else {
                urlstream = connection.getErrorStream();
            }

            // getErrorStream can return null when there is no error body; that case is reported as
            // null.
            if (urlstream == null) {
                Logger2.logError("run() input stream became null. request stopped.");
                callback.onResponse(null);
                return;
            }

            BufferedReader urlinput=new BufferedReader(new InputStreamReader(urlstream));

            StringBuilder builder = new StringBuilder();
            String line = "";
            while ((line=urlinput.readLine())!=null){ // read all content
                builder.append(line);
            }

            String result = builder.toString();
            urlstream.close();

            // Errors use the one-argument callback with the parsed body rather than null, unlike
            // sendJsonRequest.
            if (connection.getResponseCode() != 200 && connection.getResponseCode() != 201) {
                Logger2.logError("run() http result didn't went well. result: %s. request stopped.", connection.getResponseCode());
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (Exception ex) {
                    json = new JSONObject("");
                }
                callback.onResponse(json);
                urlstream.close();
                return;
            }

            // Parse returned result in try to get json if bank return encoded MFA Message
            try {

                JSONObject json = null;
                // Any body containing "MFA" takes this path and is split on "=": "MFA=abc" gives
                // {"mfa":"MFA","b64":"abc"}. "MFA" alone fails on mfa[1], which is caught and
                // leaves {"mfa":"MFA"}.
                if (result.contains("MFA")) {
                    json = new JSONObject();
                    String[] mfa = result.split("=");
                    try {
                        json.put("mfa", mfa[0]);
                        json.put("b64", mfa[1]);
                    } catch (Exception ex) {
                        Logger2.logDebug("parsing error. message: %s", ex.getMessage());
                    }
                } else {
                    json = new JSONObject(result);
                }

                callback.onResponse(json, connection.getHeaderFields());
            }catch (JSONException ex) {
                Logger2.logDebug("Failed to parse json. Trying again while treating json as Base64 decoded.\n" +
                        "error: %s.\noriginal result: %s", ex.getMessage(), result);
                // Fallback for a body that is not JSON: decode it from Base64 and parse again. If
                // that fails, the generic catch below handles it.
                byte[] bytes = Base64.decode(result.getBytes(), Base64.DEFAULT);
                String jsonText = new String(bytes, "UTF-8");
                JSONObject json = new JSONObject(jsonText);
                callback.onResponse(json, connection.getHeaderFields());
            }

        } catch (FileNotFoundException ex) {
            // Reported as null, separately from the other failures, which go through the generic
            // handler below.
            callback.onResponse(null);
        } catch (Exception ex) {
            // Every other failure is logged with the URL and payload and reported through the
            // one-argument callback.
            Logger2.logError("Failed to fetch request url '%s'.\njson: %s.\nerror: %s.", url, payload, ex.getMessage());
            JSONObject json = null;
            try {
                json = new JSONObject("");
            } catch (JSONException e) {
                Logger2.logError(e);
            }

            callback.onResponse(json);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /// Request main thread
    @Override
    public void run() {
        try {
            // Exceptions are caught here so that a failing request only logs and does not end the
            // thread with an uncaught exception.
            if (isDirect) {
                sendRequest();
            } else {
                sendJsonRequest();
            }
        } catch (Exception ex) {
            Logger2.logError("error when trying to inspect dt/rt apis: : %s", ex.getMessage());
        }
    }
}
