/*
 * Builds and keeps a map from font name to metadata for the font files bundled in the app's
 * assets, so that fonts can later be loaded by name as Typefaces. The map comes from a stored JSON
 * string when one exists. Otherwise a recursive walk of the asset tree collects each .ttf and .otf
 * file, and the result is stored for next time. updateCacheName sets the storage name and triggers
 * the load, and getFontNames calls it lazily while the map is still null. getFontTypeface only
 * reads the map, so it returns null until the map has been loaded.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontCache {
    private static volatile FontCache instance = null;

    /**
     * Storage name for the stored map; updateCacheName appends an underscore and the cache key
     * suffix to the current value on each call.
     */
    private String fontsCacheName = UserSettings.cachePrefix + ".fonts.cache";
    private JSONObject fontsMap = null;

    /**
     * Sets the in-memory map before writing, so the map is in use even if the write throws.
     */
    private void storeFonts(JSONObject fontsMap) {
        try {
            this.fontsMap = fontsMap;
            UserSettings.getInstance().writeString(this.fontsCacheName, "fonts.key", fontsMap.toString());
        } catch (Exception e) {
            Logger2.error("===ERR Failed storeFonts :" + e.toString());
        }
    }


    /**
     * Depth-first walk from currAssetPath; a false result aborts the whole walk, because each
     * caller passes it straight up. sessionVisitMap is shared across the recursion and
     * sessionVisitIndex is the depth.
     */
    private boolean scanFontAssets(Context appCtx, JSONObject fontsMap, String currAssetPath, final Set<String> validExtentions, Set<String> sessionVisitMap, int sessionVisitIndex) {


        try {

            // Stops on a path already visited, or on the root path "" at any depth above 0, which
            // guards against endless recursion.
            if (sessionVisitMap.contains(currAssetPath) || ("".equals(currAssetPath) && sessionVisitIndex > 0)) {
                //STACK overflow validation
                Logger2.debug("stackoverflow validation failed " + currAssetPath, 3);
                return false;
            }

            sessionVisitMap.add(currAssetPath);

            // A file path lists no children, so for a font file this call returns true without
            // adding anything, and the parent then checks the file's extension.
            String[] assets = appCtx.getAssets().list(currAssetPath);

            if (assets.length > 0) {

                String prefix = "";

                if (!"".equals(currAssetPath)) {
                    prefix = currAssetPath + "/";
                }

                for (String asset : assets) {
                    String np = prefix + asset;

                    // Each child is visited before its own extension is checked; an empty joined
                    // path or a failed child ends this level with false.
                    if ("".equals(np) || !scanFontAssets(appCtx, fontsMap, np, validExtentions, sessionVisitMap, sessionVisitIndex + 1)) {
                        //STACK overflow validation - if fail, stop now, maybe we have performance hit and stack overflow happens
                        return false;
                    } else {
                        // The name is the text before the first dot and the extension is the text
                        // after the last dot. So "Roboto-Bold.ttf" gives the name "Roboto-Bold",
                        // and "my.font.otf" gives the name "my" with the extension "otf".
                        String[] parts = asset.split("\\.");
                        if (parts.length > 1) {//if there is '.' but the ext is after it...
                            String assetExt = parts[parts.length - 1];
                            // The match is case-sensitive against the set, so "FONT.TTF" is
                            // skipped.
                            if (validExtentions.contains(assetExt)) {
                                //found font add to cache
                                JSONObject fontMetaData = new JSONObject();
                                fontMetaData.put("name", parts[0]);
                                fontMetaData.put("path", np);
                                fontMetaData.put("type", "resource");

                                // Entries are keyed by name, so a second font with the same name
                                // overwrites the first.
                                fontsMap.put(fontMetaData.optString("name"), fontMetaData);

                            } else {
                                Logger2.debug("not ttf file", 3);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any error, such as a failed asset listing, aborts the walk.
            return false;
        }

        return true;
    }

    public synchronized static FontCache getInstance() {

        if (instance == null) {
            instance = new FontCache();
        }

        return instance;
    }

    /**
     * load the fonts map from the stored cache, or scan the app assets for fonts
     */
    private void initFontsCache() {

        // An empty map counts as not loaded, so an app without fonts repeats the load on every
        // call.
        if (fontsMap != null && fontsMap.length() > 0) {
            Logger2.debug("initFontsCache already done");
            return;
        }

        try {
            Logger2.debug("initFontsCache");

            final Set<String> validExt = new HashSet<String>();

            validExt.add("otf");
            validExt.add("ttf");
            // Reads the stored string under the current cache name; when present, it is parsed and
            // used instead of scanning.
            Object cacheData = UserSettings.getInstance().readString(this.fontsCacheName, "fonts.key");

            if (cacheData != null && !"".equals(cacheData)) {
                JSONObject cacheFontsMap = new JSONObject(cacheData.toString());

                storeFonts(cacheFontsMap);

                Logger2.debug("Fonts cache was Found");
            } else {

                /**
                 * walk on fonts folder and add to readyFontsCache all relevant paths/font names
                 */
                try {

                    JSONObject readyFontsCache = new JSONObject();
                    Set<String> sessionVisitMap = new HashSet<>();

                    // The walk starts at the asset root at depth 0. Its result is ignored, so
                    // fonts found before an aborted walk are still stored.
                    scanFontAssets(ABBI.getApp().getApplicationContext(), readyFontsCache, "", validExt, sessionVisitMap, 0);

                    Logger2.debug(readyFontsCache.toString());

                    storeFonts(readyFontsCache);

                } catch (Exception e) {
                    Logger2.error(e);
                }
            }

        } catch (Exception e) {
            Logger2.debug("===== ERR initFontsCache  , err " + e.toString());
        }
    }

    /**
     * Returns null when the map is not loaded, the name is unknown, or both loads fail. It tries
     * the stored path as a file first and falls back to reading it as an asset path.
     */
    public Typeface getFontTypeface(Context appCtx, String fontName) {

        Typeface tf = null;
        try {
            if (fontsMap != null && fontsMap.opt(fontName) != null) {
                JSONObject mCachedData = (JSONObject) fontsMap.opt(fontName);

                String fontPath = mCachedData.optString("path");

                try {
                    //try from filePath, sometimes fails
                    tf = Typeface.createFromFile(fontPath);
                } catch (Exception e) {
                    //ignore
                }

                if (tf == null) {
                    tf = Typeface.createFromAsset(appCtx.getAssets(), fontPath);
                }

            } else {
                Logger2.debug("mFontsMap not in cache ");
            }
        } catch (Exception e) {

            Logger2.debug("Err getFontTypeFace :" + e.toString());
            tf = null;
        }

        return tf;
    }

    public void updateCacheName() {
        // Example: with suffix "s", the name becomes the prefix + ".fonts.cache_s". initFontsCache
        // then returns early if a map is already loaded.
        fontsCacheName += "_" + SdkState.getInstance().getCacheKeySuffix();
        initFontsCache();
    }

    //return support fonts names
    public synchronized JSONArray getFontNames() {
        JSONArray supportedFonts = new JSONArray();

        try {

            // If loading leaves the map null, keys() below throws, the error is logged and an
            // empty array is returned.
            if (fontsMap == null) {
                Logger2.debug("mFontsMap not in cache");
                updateCacheName();
            }

            Iterator<String> iterator = fontsMap.keys();


            while (iterator.hasNext()) {
                String key = iterator.next();
                supportedFonts.put(key);
            }
        } catch (Exception e) {
            Logger2.debug("===ERR Failed getFontsNames :" + e.toString());
        }

        return supportedFonts;
    }

}
