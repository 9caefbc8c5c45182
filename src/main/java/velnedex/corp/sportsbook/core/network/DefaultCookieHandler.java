/*
 * Lets OkHttp share cookies with the web view's cookie store. The ICookieManager passed to the
 * constructor is the only storage: it is written after each response and read before each request,
 * keyed by the full URL string.
 */
package velnedex.corp.sportsbook.core.network;

import velnedex.corp.sportsbook.core.web.ICookieManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class DefaultCookieHandler implements CookieJar {
    private final ICookieManager webviewCookieManager;

    public DefaultCookieHandler(ICookieManager webviewCookieManager) {
        this.webviewCookieManager = webviewCookieManager;
    }

    @Override
    public void saveFromResponse(@Nonnull final HttpUrl url, @Nonnull final List<Cookie> list) {
        String urlString = url.toString();
        for (final Cookie cookie : list) {
            // Cookie.toString gives Set-Cookie syntax including attributes, and the manager
            // receives the cookies one at a time.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(@Nonnull final HttpUrl url) {
        final String urlString = url.toString();
        final String cookiesString = webviewCookieManager.getCookie(urlString);
        if (cookiesString != null && !cookiesString.isEmpty()) {
            // The manager returns one 'a=1; b=2' style string. Each piece is parsed against the
            // request URL, and pieces that Cookie.parse rejects with null are dropped rather than
            // failing the request.
            final String[] cookieHeaders = cookiesString.split(";");
            final List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (final String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
        return new ArrayList<>();
    }
}
