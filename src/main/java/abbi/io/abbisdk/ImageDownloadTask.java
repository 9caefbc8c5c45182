/*
 * Downloads one image on a background thread, saves it as a PNG in the app's private files and
 * hands it to a single target on the main thread. Each constructor sets exactly one of three weak
 * references, and onPostExecute delivers to whichever one is set and still reachable. The params
 * array carries the image URL, the file name to save under and an optional base URL to request
 * through.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask {
    /**
     * Weak references keep a pending download from holding a view or target alive; if the target
     * is collected first, the result is dropped.
     */
    private WeakReference<ImageView> imageViewRef = null;
    private WeakReference<IconTarget> iconHolderRef = null;
    private WeakReference<BitmapHolder> bitmapHolderRef = null;

    public ImageDownloadTask(BitmapHolder target) {
        bitmapHolderRef = new WeakReference<>(target);
    }


    public ImageDownloadTask(IconTarget target) {
        iconHolderRef = new WeakReference<>(target);
    }

    public ImageDownloadTask(ImageView target) {
        imageViewRef = new WeakReference<>(target);
    }


    /**
     * PNG is lossless, so the quality value 90 has no effect. The file goes to the app's private
     * files directory under the given name, and MODE_PRIVATE replaces any earlier file there.
     */
    private void saveImage(Bitmap bmp, String url) {
        if (bmp == null) {
            Logger2.error("===ERR saveImage FAILED save image " + url + " , err no bitmap");
            return;
        }
        try {
            FileOutputStream fileOutputStream = ABBI.getApp().openFileOutput(url, Context.MODE_PRIVATE);

            bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);

            fileOutputStream.close();

        } catch (Exception e) {
            Logger2.error("===ERR saveImage FAILED save image " + url + " , err " + e.getLocalizedMessage());
        }

    }

    protected Bitmap downloadBitmap(Object... params) {
        try {
            Bitmap bitmap;
            InputStream in;
            BufferedInputStream buf;

            URL url;

            String abbiUrl = null;

            // With a base URL, the request goes to the base and the image URL travels in the
            // WM-Origin-Url header; without one, the image URL is fetched directly.
            if (params[2] != null) {
                //use abbiurl in header
                url = new URL(params[2].toString());

                abbiUrl = params[0].toString();
            } else {
                //fallback
                url = new URL(params[0].toString());
            }


            URLConnection conn = url.openConnection();

            if (!TextUtils.isEmpty(abbiUrl)) {
                conn.setRequestProperty("WM-Origin-Url", abbiUrl);
            }

            conn.connect();

            in = conn.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();

            buf = new BufferedInputStream(in);

            // Convert the BufferedInputStream to a Bitmap
            bitmap = BitmapFactory.decodeStream(buf, null, options);

            buf.close();
            in.close();

            // decodeStream may return null for unreadable data. saveImage then skips the save
            // and only logs.
            if (params.length > 1) {
                // The file is saved before the bitmap is returned, so later loadImage calls find
                // it even when the target is gone.
                saveImage(bitmap, params[1].toString());
            }

            return bitmap;

        } catch (IOException e1) {
            // Only IOException is caught here; in that case nothing is saved and null is returned.
            Logger2.error("Failed to retrieve image from S3");
        }
        return null;
    }


    /**
     * A null bitmap is still passed on; for an ImageView this calls setImageBitmap(null).
     */
    protected void deliverBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (imageViewRef != null &&
                imageViewRef.get() != null) {
            imageViewRef.get().setImageBitmap(bitmap);
        } else if (iconHolderRef != null &&
                iconHolderRef.get() != null) {
            iconHolderRef.get().setIcon(bitmap);
        } else if (bitmapHolderRef != null &&
                bitmapHolderRef.get() != null) {
            bitmapHolderRef.get().setBitmap(bitmap);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadBitmap(params);
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        deliverBitmap((Bitmap) bitmap);
    }
}
