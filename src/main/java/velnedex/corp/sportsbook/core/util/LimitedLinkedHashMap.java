/*
 * Insertion-ordered map that drops its oldest entry once a put grows it past the configured
 * maximum.
 */
package velnedex.corp.sportsbook.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private int mMaxSize = -1;

    public LimitedLinkedHashMap<K, V> setMaxSize(int maxSize) {
        this.mMaxSize = maxSize;
        return this;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // A maximum of zero or less, including the default -1, means no limit. With maximum 2, a
        // third put removes the first key inserted.
        return (mMaxSize > 0) && size() > mMaxSize;
    }
}
