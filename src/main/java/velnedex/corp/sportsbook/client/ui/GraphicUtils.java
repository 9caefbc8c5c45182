package velnedex.corp.sportsbook.client.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bitmap decoding and image loading helpers.
 */
public final class GraphicUtils {

    /**
     * Receives an image loaded from a url, on the UI thread.
     */
    public interface DrawableListener {
        void onDrawableObtained(@Nonnull Drawable drawable);
    }

    private GraphicUtils() {
    }

    /**
     * Decodes a drawable resource, subsampled by the largest power of two that keeps it at least
     * the requested size, so large images do not fill the memory.
     *
     * @return the bitmap, or null when the resource can't be decoded
     */
    @Nullable
    public static Bitmap decodeBitmapFromResource(@Nonnull Context context, @DrawableRes int resId, int reqWidth, int reqHeight) {
        final Resources res = context.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Loads the image at the url and hands it over as a drawable. Nothing is called when loading
     * fails.
     *
     * @param options display options, or null for the loader's defaults
     */
    public static void obtainDrawable(@Nonnull Resources res, @Nonnull String url, @Nullable DisplayImageOptions options,
                                      @Nonnull DrawableListener listener) {
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    listener.onDrawableObtained(new BitmapDrawable(res, loadedImage));
                }
            }
        });
    }

    /**
     * Shows the image at the url in a recycler item's image view, with the placeholder while it
     * loads, when it fails or when there is no url.
     */
    public static void displayRecyclerItemImage(@Nonnull ImageView imageView, @Nullable String url, @DrawableRes int placeholderRes) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
