/*
 * Rewrites a raw Cookie header so that the entry named key carries a new value. It splits on ';',
 * replaces every entry whose trimmed name matches exactly with ' key=value', and rejoins each
 * piece with a trailing ';'. For example, 'a=1; b=2' with key b and value 3 gives 'a=1; b=3;'. An
 * absent key leaves the entries unchanged but still adds the final ';'.
 */
package velnedex.corp.sportsbook.core.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CookieUtils {
    public static String replaceCookieValue(String rawHeader, String key, String value) {
        List<String> cookies = new ArrayList<>(Arrays.asList(rawHeader.split(";")));
        StringBuilder updatedCookie = new StringBuilder();
        for (int i = 0; i < cookies.size(); i++) {
            String cookie = cookies.get(i);
            if (cookie.split("=", 2)[0].trim().equals(key)) {
                cookie = " " + key + "=" + value;
            }
            updatedCookie.append(cookie);
            updatedCookie.append(";");
        }
        return updatedCookie.toString();
    }
}
