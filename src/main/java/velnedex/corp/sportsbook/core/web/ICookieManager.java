/*
 * Clears cookies, optionally with a completion callback, and sets or reads cookies.
 */
package velnedex.corp.sportsbook.core.web;

public interface ICookieManager {

    void clearCookies();

    void clearCookies(Runnable onCompleteAction);

    void setCookie(String domain, String value);

    String getCookie(String name);
}
