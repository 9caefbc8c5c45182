/*
 * Parses and builds URL query strings, and creates URIs without checked failures. splitQuery
 * decodes a query into ordered, multi-valued parameters. setQuery appends encoded parameters
 * before any fragment. mergeQueryStrings joins a raw query with unencoded extra pairs.
 */
package velnedex.corp.sportsbook.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class UrlUtils {

    public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
        final Map<String, List<String>> queryPairs = new LinkedHashMap<String, List<String>>();
        // The URL must have a query part; splitting on & gives one pair per parameter.
        final String[] pairs = url.getQuery().split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            // Only keys that come before an = are decoded. A pair with no =, or with a leading =,
            // is kept raw as the key, so "flag" gives the key flag.
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!queryPairs.containsKey(key)) {
                queryPairs.put(key, new LinkedList<String>());
            }
            // The value is null when there is no = or nothing follows it, so "a=" maps a to
            // [null]. Repeats accumulate, so a=1&a=2 maps a to [1, 2].
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            queryPairs.get(key).add(value);
        }
        return queryPairs;
    }

    public static URL setQuery(URL url, Map<String, List<String>> params) throws Exception {
        URI uri = url.toURI();
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        StringBuilder newQuery = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                // URLEncoder turns spaces into +, which is replaced with %20 in values only.
                final String param = URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
                // A ? is written only before the first parameter of a URL with no existing query;
                // every other parameter is joined with &.
                if (newQuery.length() == 0 && query.length() == 0) {
                    newQuery.append("?").append(param);
                } else {
                    newQuery.append('&').append(param);
                }
            }
        }
        final String base = url.toString();
        final int hash = base.indexOf('#');
        return new URL(hash < 0 ? base + newQuery : base.substring(0, hash) + newQuery + base.substring(hash));
    }

    public static String mergeQueryStrings(String origQuery, Map<String, String> additionalParams) {
        final String QUERY_START = "?";
        final String LINKING_CHAR = "&";
        // origQuery is given without its ? and must not be null. An empty original with no extra
        // pairs yields an empty string.
        String result = origQuery.isEmpty() ? "" : QUERY_START + origQuery;
        if (result.isEmpty()) {
            if (additionalParams != null && !additionalParams.isEmpty()) {
                result = result + QUERY_START + getMapAsQuery(additionalParams);
            }
        } else {
            if (additionalParams != null && !additionalParams.isEmpty()) {
                result = result + LINKING_CHAR + getMapAsQuery(additionalParams);
            }
        }
        return result;
    }

    private static String getMapAsQuery(Map<String, String> map) {
        StringBuilder result = new StringBuilder();
        // Keys and values are appended without encoding, joined by & in the map's iteration order;
        // a null value appears as the text null.
        for (String key : map.keySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(key);
            result.append("=");
            result.append(map.get(key));
        }
        return result.toString();
    }

    @Nullable
    public static URI createURI(String url) {
        try {
            // A null or malformed string gives null instead of an exception.
            return URI.create(url);
        } catch (Exception e) {
            return null;
        }
    }
}
