/*
 * Blur algorithm that does nothing: blur hands back the very Bitmap it was given and ignores the
 * radius, destroy has nothing to release, and ARGB_8888 is the reported config.
 */
package velnedex.corp.sportsbook.client.ui.drawable.blur;

import android.graphics.Bitmap;

/**
 * Do nothing algorithm
 */
class NoOpBlurAlgorithm implements BlurAlgorithm {
    @Override
    public Bitmap.Config getSupportedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public Bitmap blur(Bitmap sourceBitmap, float radius) {
        return sourceBitmap;
    }

    @Override
    public boolean canModifyBitmap() {
        return true;
    }

    @Override
    public void destroy() {
        //Do nothing
    }
}
