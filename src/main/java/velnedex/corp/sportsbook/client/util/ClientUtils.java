/*
 * Supplies Base64 conversion, user-agent strings and URL checks to the core code through
 * IClientUtils.
 */
package velnedex.corp.sportsbook.client.util;

import android.util.Base64;
import android.util.Patterns;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IClientUtils;
import velnedex.corp.sportsbook.core.login.Authorization;

import java.io.UnsupportedEncodingException;

public class ClientUtils implements IClientUtils {

    private final static String HTTP_USER_AGENT = "Sportsbook Android";
    // used for non-manual logins unless the new user agent is enabled in local storage
    private final static String LEGACY_HTTP_USER_AGENT = "okhttp/3.10.0";

    private final String mUserAgent;

    public ClientUtils(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public String getDecodedBase64String(String encodedString) throws UnsupportedEncodingException {
        // Decoding uses the URL-safe alphabet and reads the bytes as UTF-8. Encoding uses the
        // standard alphabet without line breaks and takes the input bytes in the platform default
        // charset.
        return new String(Base64.decode(encodedString, Base64.URL_SAFE), "UTF-8");
    }

    @Override
    public String getEncodedBase64String(String decodedString) throws UnsupportedEncodingException {
        return new String(Base64.encode(decodedString.getBytes(), Base64.NO_WRAP), "UTF-8");
    }

    @Override
    public String getWebUserAgent() {
        return mUserAgent;
    }

    @Override
    public String getHttpUserAgent(IClientContext context) {
        // The legacy agent is sent only when the login mode is not MANUAL and the new-agent flag
        // in local storage is off. A manual login, or the flag set, gives HTTP_USER_AGENT.
        return (context.getAuthorization().getCurrentLoginMode() != Authorization.Mode.MANUAL && !context.getLocalStorage().readLoginNewUserAgent()) ? LEGACY_HTTP_USER_AGENT : HTTP_USER_AGENT;
    }

    @Override
    public boolean isUrlValid(String url) {
        // Null is rejected before matching, and matches() requires the whole string to be a web
        // URL.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
