package velnedex.corp.sportsbook.client.ui.drawable.blur;

import android.graphics.Bitmap;

/**
 * Interface for {@link android.graphics.Bitmap} blurring algorithm
 */
public interface BlurAlgorithm {
    /**
     * Apply the blur effect to the given bitmap
     *
     * @param sourceBitmap to blur
     * @param radius used to apply to the source sourceBitmap
     * @return blurred {@link android.graphics.Bitmap}
     */
    Bitmap blur(Bitmap sourceBitmap, float radius);

    /**
     * Release internal resources
     */
    void destroy();

    /**
     * @return true if the input bitmap will be modified after blurring
     */
    boolean canModifyBitmap();

    /**
     * @return config that supports this algorithm
     */
    Bitmap.Config getSupportedBitmapConfig();
}
