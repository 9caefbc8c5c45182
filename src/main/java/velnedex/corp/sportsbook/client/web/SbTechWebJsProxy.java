/*
 * Drives the page loaded in a WebView by building JavaScript snippets and handing them to the
 * inherited evaluateJavaScript, always with a callback that ignores the result. The login, logout,
 * balance-timer, odds-format and reality-check methods call functions the page is expected to
 * define. sendGetStatus and sendRefreshSession instead post message objects to the page window.
 * Only updateWebAfterLogin and updateCasinoHistoryAfterLogin pass their text through
 * escapeJsString; the other methods splice their arguments in as given.
 */
package velnedex.corp.sportsbook.client.web;

import android.webkit.WebView;

import velnedex.corp.sportsbook.core.web.ISbTechPortalView;

import java.util.UUID;

public class SbTechWebJsProxy extends BaseWebJsProxy implements ISbTechPortalView.IWebViewInteraction {

    public SbTechWebJsProxy(WebView webView) {
        super(webView);
    }

    @Override
    public void stopUserInfoUpdates() {
        // Stops the page's balance polling by clearing the interval id stored on UserInfo;
        // restartUserInfoUpdates asks the page to start it again.
        evaluateJavaScript("clearInterval(UserInfo.BalanceUpdateTimer);", result -> {});
    }

    @Override
    public void restartUserInfoUpdates() {
        evaluateJavaScript("UserInfo.RestartUpdateBalanceTimer();", result -> {});
    }

    @Override
    public void updateWebAfterLogin(String points, String token) {
        // points goes inside a single-quoted JS string given to JSON.parse, and token inside
        // single quotes, so each value is escaped for such a literal. Both updates run together after
        // a 10 ms timeout.
        final String command = "setTimeout(function() {UserInfo.updateData(JSON.parse('" + escapeJsString(points) + "'));PlatformJWTManager.setPlatformJWT('" + escapeJsString(token) + "');}, 10);";
        evaluateJavaScript(command, result -> {});
    }

    @Override
    public void updateCasinoHistoryAfterLogin(String points, String token) {
        // Unlike updateWebAfterLogin, the data and token are applied at once, and only the
        // UserInfo.onLogin handlers wait 10 ms, so those handlers run after the new user data is
        // set.
        evaluateJavaScript("UserInfo.updateData(JSON.parse('" + escapeJsString(points) + "'));PlatformJWTManager.setPlatformJWT('" + escapeJsString(token) + "');setTimeout(function() {executeEvents(UserInfo.onLogin);}, 10);", result -> {});
    }

    @Override
    public void updateRealityCheckTimeBenchmark(long timeBenchmark) {
        // The JavaScript Date constructor reads a single number as milliseconds since the epoch,
        // so timeBenchmark must be in that unit.
        evaluateJavaScript("RealityCheck.setTimeBenchmark(new Date(" + timeBenchmark + "));", result -> {});
    }

    @Override
    public void updateWebAfterLogout() {
        evaluateJavaScript("(function() { UserInfo.current = null; if (IsAPIDefined()) { APIUser().logout(); } executeEvents(UserInfo.onLogout); return 'OK'; })();", result -> {});
    }

    @Override
    public void updateMyBetsOddsFormat(String oddsFormat) {
        // oddsFormat is inserted without quotes, so it must already be a valid JavaScript
        // expression.
        evaluateJavaScript("setOddStyle(" + oddsFormat + ");", result -> {});
    }

    @Override
    public void showRealityCheckDialog() {
        evaluateJavaScript("(function() { if (typeof(RealityCheckBlock) != 'undefined') { RealityCheckBlock.show() }; return 'OK'; })();", result -> {});
    }

    @Override
    public void hideRealityCheckDialog() {
        evaluateJavaScript("(function() { if (typeof(RealityCheckBlock) != 'undefined') { RealityCheckBlock.hide() }; return 'OK'; })();", result -> {});
    }

    @Override
    public void sendGetStatus(String token, String status, String balance) {
        evaluateJavaScript(
                "window.postMessage({ \"action\": \"GET_STATUS\", \"payload\": { " +
                        "\"uid\": \"" + UUID.randomUUID().toString() + "\", " +
                        "\"token\": \"" + token + "\", " +
                        "\"status\": \"" + status + "\", " +
                        "\"message\": \"GET_STATUS\", " +
                        "\"balance\": \"" + balance + "\"}});"
                , result -> {});
    }

    @Override
    public void sendRefreshSession(String status, String balance) {
        evaluateJavaScript(
                "window.postMessage({ \"action\": \"REFRESH_SESSION\", \"payload\": { " +
                        "\"status\": \"" + status + "\", " +
                        "\"message\": \"REFRESH_SESSION\", " +
                        "\"balance\": \"" + balance + "\"}});"
                , result -> {});
    }

    /**
     * Escapes text for a JavaScript string literal. Backslash and both quote kinds get a backslash
     * in front, and control characters, the line and paragraph separators and angle brackets
     * become a backslash-u escape with four hex digits.
     */
    private static String escapeJsString(String value) {
        // A null value is turned into the text "null" rather than failing.
        final String text = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                // OR-ing with 0x10000 forces five hex digits, so dropping the first leaves exactly
                // four: '<' (0x3C) gives "1003c", then "003c", and the output is backslash-u003c.
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
