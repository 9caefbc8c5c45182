/*
 * Stores key/value settings in the app's default SharedPreferences, turns objects into JSON
 * strings with Gson, and opens read-only streams from app assets and raw resources. Each method
 * fetches the default preferences again, so all of them share one store. Plain writes use apply,
 * while writeStringImmediately uses commit. Each caller listener is wrapped in an adapter that the
 * preferences notify, and the map keeps that adapter reachable so a later remove can find the one
 * registered for a given caller listener.
 */
package velnedex.corp.sportsbook.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.IPersistentCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Internal class, implements persistent cache based on SharedPreferences / App Assets
 */
class PersistentCache implements IPersistentCache {

    /** Application context */
    private final Context mContext;

    /** JSON parser */
    private final Gson mGson;

    /** Registered adapters by caller listener; preferences hold listeners only weakly */
    private final Map<OnPersistenceChangedListener, SimpleOnSharePrefsListener> mListeners = new HashMap<>();

    /**
     * Constructor
     * @param clientContext Client context
     * @param context Application context
     */
    PersistentCache(IClientContext clientContext, Context context) {
        mContext = context;
        // Because the deserializer is registered with the client context, readObject rebuilds any
        // PageDescription in stored JSON through that deserializer rather than through Gson's
        // default reflection; writeObject serialises with this same instance.
        mGson = new GsonBuilder().registerTypeAdapter(BetBrowserModel.PageDescription.class,
                new BetBrowserModel.PageDescription.Deserializer(clientContext)).create();
    }

    @Override
    public void removeValue(String key) {
        // apply updates the in-memory map at once and writes to disk later, so a read straight
        // after this already sees the key gone.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(key).apply();
    }

    @Override
    public int readInteger(String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, defValue);
    }

    @Override
    public void writeInteger(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(key, value).apply();
    }

    @Override
    public long readLong(String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(key, defValue);
    }

    @Override
    public void writeLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(key, value).apply();
    }

    @Override
    public boolean readBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, defValue);
    }

    @Override
    public void writeBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(key, value).apply();
    }

    @Override
    public float readFloat(String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getFloat(key, defValue);
    }

    @Override
    public void writeFloat(String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putFloat(key, value).apply();
    }

    @Override
    public String readString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, defValue);
    }

    @Override
    public void writeString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).apply();
    }

    @Override
    public void writeStringImmediately(String key, String value) {
        // commit writes on the calling thread and returns only after the disk write, unlike
        // writeString; its boolean result is discarded here.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).commit();
    }

    @Override
    public Set<String> readStringSet(String key, Set<String> defVaue) {
        // When the key is absent, defVaue itself is returned.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getStringSet(key, defVaue);
    }

    @Override
    public void writeStringSet(String key, Set<String> value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putStringSet(key, value).apply();
    }

    @Override
    public InputStream readFile(String path) {
        InputStream result = null;
        try {
            // A missing or unreadable asset gives null rather than an exception, so callers must
            // null-check and close the stream.
            result = mContext.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeFile(String path, OutputStream value) {
        // not implemented
    }

    @Override
    public void writeObject(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // A null value becomes the JSON text "null", which readObject turns back into null.
        editor.putString(key, mGson.toJson(value));
        editor.apply();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readObject(String key, Class<T> type) {
        String json = PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, null);
        // With a missing key json is null and Gson returns null for it, so the caller gets null;
        // malformed stored JSON makes Gson throw JsonSyntaxException instead.
        Object result = mGson.fromJson(json, type);
        return result == null ? null : (T) result;
    }

    @Override
    public InputStream readRawFile(int res) {
        InputStream result = null;
        try {
            // An unknown resource id throws Resources.NotFoundException, which is caught so that
            // null is returned.
            result = mContext.getResources().openRawResource(res);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void addPersistentListener(final OnPersistenceChangedListener listener) {
        // The adapter passes only the changed key on to the caller's listener, dropping the
        // SharedPreferences argument.
        SimpleOnSharePrefsListener adapter = new SimpleOnSharePrefsListener() {
            @Override
            public void onPersistenceChanged(String key) {
                listener.onPersistenceChanged(key);
            }
        };
        SimpleOnSharePrefsListener previous;
        synchronized (mListeners) {
            // Adding the same listener twice replaces its map entry, and the older adapter is
            // unregistered next so the caller is not told twice of one change: add(L) then add(L)
            // leaves one adapter in the map and one registered.
            previous = mListeners.put(listener, adapter);
        }
        if (previous != null) {
            PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(previous);
        }
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(adapter);
    }

    @Override
    public void removePersistentListener(OnPersistenceChangedListener listener) {
        // An adapter instance is passed straight to unregister and the map is not consulted for
        // it.
        if (listener instanceof PersistentCache.SimpleOnSharePrefsListener) {
            PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) listener);
        } else {
            SimpleOnSharePrefsListener adapter;
            synchronized (mListeners) {
                // An unknown listener finds no adapter, so nothing is unregistered.
                adapter = mListeners.remove(listener);
            }
            if (adapter != null) {
                PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(adapter);
            }
        }
    }

    /**
     * Turns the preferences callback into OnPersistenceChangedListener; making
     * onSharedPreferenceChanged final leaves subclasses only onPersistenceChanged to implement.
     */
    private static abstract class SimpleOnSharePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener,
            OnPersistenceChangedListener {

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            onPersistenceChanged(key);
        }
    }
}
