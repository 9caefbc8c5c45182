/*
 * Talks to the page in a WebView, ignoring every script result. Tokens and arbitrary JSON messages
 * are posted as JSON strings to the page's parent window, and the page can be sent back one step
 * in its history.
 */
package velnedex.corp.sportsbook.client.web;

import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.web.IWebPortalView;

public class WebPortalJsProxy extends BaseWebJsProxy implements IWebPortalView.IWebViewInteraction {

    public WebPortalJsProxy(WebView webView) {
        super(webView);
    }

    @Override
    public void sendToken(String localToken, String globalToken) {
        evaluateJavaScript("window.parent.postMessage(JSON.stringify({ \"type\": \"@app/setToken\", \"payload\": { " +
                "\"ltoken\": \"" + localToken + "\", " +
                "\"gtoken\": \"" + globalToken + "\"}}));"
                , result -> {});
    }

    @Override
    public void sendMessage(JsonNode message) {
        // Jackson's toString renders the node as JSON text, which is used directly as the object
        // literal given to JSON.stringify.
        evaluateJavaScript("window.parent.postMessage(JSON.stringify(" + message.toString() + "));"
                , result -> {});
    }

    @Override
    public void goPreviousPage() {
        evaluateJavaScript("window.history.back();", result -> {});
    }
}
