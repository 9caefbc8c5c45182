/*
 * Backs ICookieManager with the platform's process-wide CookieManager. Constructing an instance
 * sets up CookieSyncManager and removes every stored cookie, so each new instance starts empty.
 * Clearing always runs on the main thread and calls the optional callback once removal is done.
 */
package velnedex.corp.sportsbook.client.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import velnedex.corp.sportsbook.core.web.ICookieManager;

import javax.annotation.Nullable;

public class CookieManagerImpl implements ICookieManager {

    public CookieManagerImpl(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    @Override
    public void clearCookies() {
        clearCookies(null);
    }

    @Override
    public void clearCookies(@Nullable final Runnable callback) {
        // From any other thread the method reposts itself to the main looper and returns at once;
        // the callback then runs later on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> clearCookies(callback)); //make sure we run this on main thread
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback runs whatever the success flag reports.
            cookieManager.removeAllCookies(success -> {
                if (callback != null) {
                    callback.run();
                }
            });
        } else {
            //noinspection deprecation
            cookieManager.removeAllCookie();
            if (callback != null) {
                callback.run();
            }
        }
    }
}
