/*
 * Runs JavaScript in a WebView: one helper wraps a script in try/catch and runs it on the main
 * thread, and another forwards window message events to a named JavaScript interface object.
 */
package velnedex.corp.sportsbook.client.web;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Common javascript interface
 */

public class BaseWebJsProxy {
    private final WebView mWebView;

    /**
     * Constructor
     *
     * @param v web view
     */
    public BaseWebJsProxy(WebView v) {
        mWebView = v;
    }

    /**
     * Setup event listener
     *
     * @param webView preinitialized web view instance
     * @param interfaceName Javascript object that should receive messages
     */
    public static void subscribeOnPostMessages(WebView webView, String interfaceName) {
        // Each message's data is JSON-stringified and passed to
        // interfaceName.onPostMessageReceived, so an object of that name must already exist in the
        // page.
        String js = "window.parent.addEventListener(\"message\", function(event) {\n" +
                interfaceName + ".onPostMessageReceived(JSON.stringify(event.data));" +
                "});";
        webView.evaluateJavascript(js, result -> {});
    }

    @SuppressWarnings("WeakerAccess")
    protected void evaluateJavaScript(String js, ValueCallback<String> callback) {
        evaluateJavaScript(mWebView, js, callback);
    }

    public static void evaluateJavaScript(WebView webView, String js, ValueCallback<String> callback) {
        // Script errors are caught inside the page and written to its console instead of failing
        // the evaluation.
        final String escapedJS = "try {\n" + js + "\n} catch (err) {\n" + "console.log(err);\n}";
        try {
            // evaluateJavascript has to run on the UI thread; from any other thread the call is
            // posted to the view's queue, and this method returns before it runs.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                webView.evaluateJavascript(escapedJS, callback);
            } else {
                webView.post(() -> webView.evaluateJavascript(escapedJS, callback));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
