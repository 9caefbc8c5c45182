/*
 * Keeps one shared bridge per process that links native SDK code to page scripts in WebViews. A
 * WebView is found by a depth-first walk of the window and gets the JavaScript interface once.
 * After that, native code calls page functions through call, and the page answers through
 * onMessage. The capture flag set by setCaptureEnabled is a single shared value checked whenever a
 * captured message arrives, whichever page sent it.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The link to the web pages of the app's WebViews: adds the {@link WMJsBridgeInterface} to them,
 * calls the page script ("window.abbi.&lt;function&gt;(args)") and routes the page's messages:
 * captured elements to the capture listeners, everything else to the {@link ElementLoader}.
 */
public class BrowserBridge implements WMJsBridgeInterface.Receiver {
    private static BrowserBridge instance;

    /**
     * Weak keys let a discarded WebView drop out of the map; the value only marks that the bridge
     * interface was added.
     */
    private final Map<WebView, Boolean> attached = Collections.synchronizedMap(new WeakHashMap<WebView, Boolean>());
    private final List<WMJsBridgeInterface.JsBridgeListener> listeners = new ArrayList<>();
    private boolean captureEnabled;

    public static synchronized BrowserBridge getInstance() {
        if (instance == null) {
            instance = new BrowserBridge();
        }
        return instance;
    }

    /**
     * The first WebView of the activity's window, or null.
     */
    public static WebView findWebView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Searches depth first in child order and stops at the first match, so a WebView nested inside
     * another WebView is never returned.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void attach(WebView webView) {
        // put returns the previous value, so only the first attach of a given WebView enables
        // JavaScript and adds the interface; repeat calls do nothing.
        if (webView != null && attached.put(webView, Boolean.TRUE) == null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WMJsBridgeInterface(this, webView), WMJsBridgeInterface.NAME);
        }
    }

    /**
     * Calls the page script's function with the arguments.
     */
    public void call(WebView webView, String function, JSONObject args) {
        // Attaching first lets call work on a WebView that nobody attached before.
        attach(webView);
        // The window.abbi guard makes the call do nothing when the page has no script loaded; null
        // args give an empty argument list, e.g. setCapture().
        ViewUtils2.evaluateScript(webView, "window.abbi && window.abbi." + function + "(" + (args == null ? "" : args.toString()) + ");");
    }

    public synchronized void addListener(WMJsBridgeInterface.JsBridgeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(WMJsBridgeInterface.JsBridgeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Turns element capture on or off in the current activity's page.
     */
    public void setCaptureEnabled(boolean enabled) {
        // The flag is kept even when no WebView is found, so later captured messages are still
        // filtered by it.
        captureEnabled = enabled;
        WebView webView = findWebView(ActivityTracker2.getInstance().getCurrentActivity());
        if (webView != null) {
            JSONObject args = new JSONObject();
            try {
                args.put("enabled", enabled);
            } catch (Exception ignored) {
            }
            call(webView, "setCapture", args);
        }
    }

    @Override
    public void onMessage(JSONObject message, View source) {
        if ("captured".equals(message.optString("type"))) {
            JSONObject element = message.optJSONObject("element");
            // Listeners are copied under the lock so one may add or remove listeners from within
            // its callback without disturbing this loop.
            List<WMJsBridgeInterface.JsBridgeListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
            }
            if (captureEnabled && element != null) {
                for (WMJsBridgeInterface.JsBridgeListener listener : copy) {
                    listener.onWebStepReceived(new ElementData(element));
                }
            }
            // Captured messages never reach the ElementLoader, even when they are dropped because
            // capture is off or the element is missing.
            return;
        }
        ElementLoader.getInstance().onMessage(message, source);
    }
}
