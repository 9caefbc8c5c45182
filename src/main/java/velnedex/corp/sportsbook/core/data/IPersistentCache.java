/*
 * Declares a key-value store for floats, strings, string sets, booleans, longs, integers and
 * objects, plus file streams and raw resources by id. Listeners are told the key whose value
 * changed.
 */
package velnedex.corp.sportsbook.core.data;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.annotation.Nullable;

public interface IPersistentCache {

    void writeFloat(String key, float value);

    void writeString(String key, String value);

    /**
     * Only strings have a separate "immediately" write. No other value type has such a counterpart
     * here.
     */
    void writeStringImmediately(String key, String value);

    void writeBoolean(String key, boolean value);

    void writeLong(String key, long value);

    void writeInteger(String key, int value);

    void writeObject(String key, Object object);

    void writeStringSet(String key, Set<String> value);

    /**
     * The file write receives an OutputStream even though the parameter is named is.
     */
    void writeFile(String name, OutputStream is);

    float readFloat(String key, float def);

    String readString(String key, String def);

    Set<String> readStringSet(String key, Set<String> value);

    boolean readBoolean(String key, boolean def);

    long readLong(String key, long def);

    int readInteger(String key, int def);

    /**
     * May return null, so callers must check the result. The class argument fixes the returned
     * type T.
     */
    @Nullable
    <T> T readObject(String key, Class<T> classOfT);

    InputStream readFile(String filename);

    InputStream readRawFile(int resId);

    void removeValue(String key);

    void addPersistentListener(OnPersistenceChangedListener listener);

    void removePersistentListener(OnPersistenceChangedListener listener);

    /**
     * Called with the key of the value that changed.
     */
    interface OnPersistenceChangedListener {
        void onPersistenceChanged(String valueKey);
    }

}
