/*
 * Loads images by URL for three kinds of targets. It reads a copy from the app's private files
 * first, and otherwise starts an ImageDownloadTask that fetches, saves and delivers the image.
 * Files are named by the last path segment of the URL, so two URLs that end in the same name share
 * one file. init deletes files whose timestamps, read from settings under cacheFolder, are more
 * than 14 days old.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Helper class manage cache of downloaded images
 */
public class ImageCache {
    private static volatile ImageCache instance = null;
    /**
     * Settings name under which a JSON object mapping URL to stored time in milliseconds is read.
     */
    private String cacheFolder = UserSettings.cachePrefix + ".assets.cache";

    public synchronized static ImageCache getInstance() {

        if (instance == null) {
            instance = new ImageCache();
        }

        return instance;
    }

    /**
     * Opens the name relative to the app's private files directory, which is where
     * ImageDownloadTask writes. Returns null when the file is missing or cannot be decoded.
     */
    private Bitmap loadBitmapFromDisk(Context context, String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(url);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        }
        catch (Exception e) {
            Logger2.error("===ERR getImageBitmapFromDisk " + url + " , err " + e.getLocalizedMessage());
        }
        return bitmap;
    }

    private String getFileName(String url) {
        try {
            String[] parsedPath = url.split("/");
            return parsedPath[parsedPath.length-1];
        }
        catch (Exception e) {
        }
        return url;
    }


    /**
     * Resolved against getFilesDir, which is where openFileOutput and openFileInput place files of
     * that name.
     */
    private void deleteImage(String url) {
        try {
            File file = new File(ABBI.getApp().getFilesDir(), url);
            file.delete();
        }
        catch (Exception e) {
            Logger2.error("===ERR deleteImage FAILED " + url + " , err " + e.getLocalizedMessage());
        }
    }
    /**
     * scan cache and remove files stored more than two weeks ago
     */
    private void initAssetsCache() {
        try {
            Object data = UserSettings.getInstance().readObject(cacheFolder, "assets.key");
            if (data == null) {
                return;
            }

            JSONObject mCache = new JSONObject(data.toString());
            Logger2.info("initAssetsCache - assets found " + mCache.toString());
            Iterator<String> iterator = mCache.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    String fileName = getFileName(key);
                    // 1209600000 ms is 14 days, so an entry stored at time T is deleted once the
                    // current time passes T + 1209600000. A missing or non-numeric value reads as
                    // 0, so that file is deleted at once.
                    long fileTTL = mCache.optLong(key, 0) + 1209600000L;
                    if (fileTTL < System.currentTimeMillis()) {
                        // remove expired files
                        deleteImage(fileName);
                    }
                } catch (Exception ex) {
                    // IGNORE error in single item, trying to recover as much as possible
                }
            }
        }
        catch (Exception e) {
            Logger2.error("===== ERR initAssetsCache  , err " + e.getLocalizedMessage());
        }
    }

    /**
     * A null holder is allowed: a cached image is then ignored, while a download still runs and
     * saves the file.
     */
    public void loadImage(String url, BitmapHolder holder) {
        String fileName = getFileName(url);
        Bitmap bitmap = loadBitmapFromDisk(ABBI.getApp(), fileName);
        if (bitmap != null) {
            if (holder != null) {
                holder.setBitmap(bitmap);
            }
            return;
        }

        Object[] params = new Object[3];

        params[0] = url;
        params[1] = fileName;
        // Assets base URL; when it is null, the task requests url directly instead of going
        // through this base.
        params[2] = EventTracker.getInstance().getConfig().getAssetsUrl();

        new ImageDownloadTask(holder).execute(params);
    }

    public void loadImage(String url, IconTarget target) {
        String fileName = getFileName(url);

        Bitmap bitmap = loadBitmapFromDisk(ABBI.getApp(), fileName);
        if (bitmap != null) {
            if (target != null) {
                target.setIcon(bitmap);
            }
            return;
        }

        Object[] params = new Object[3];
        params[0] = url;
        params[1] = fileName;
        params[2] = EventTracker.getInstance().getConfig().getAssetsUrl();

        new ImageDownloadTask(target).execute(params);
    }

    public void loadImage(String url, ImageView imageView) {
        String fileName = getFileName(url);

        Bitmap bitmap = loadBitmapFromDisk(ABBI.getApp(), fileName);
        if (bitmap != null) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }

        Object[] params = new Object[3];
        params[0] = url;
        params[1] = fileName;
        params[2] = EventTracker.getInstance().getConfig().getAssetsUrl();

        new ImageDownloadTask(imageView).execute(params);
    }

    /**
     * Runs the expiry pass; loadImage works whether or not it has run.
     */
    public void init() {
        initAssetsCache();
    }
}
