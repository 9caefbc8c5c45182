package abbi.io.abbisdk;

import android.graphics.Bitmap;

/**
 * Receives an icon loaded by ImageCache, from disk at once or after a download; the bitmap is null
 * when the download failed.
 */
public interface IconTarget {

    void setIcon(Bitmap bitmap);
}
