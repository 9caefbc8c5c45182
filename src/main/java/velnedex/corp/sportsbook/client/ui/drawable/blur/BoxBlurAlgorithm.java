package velnedex.corp.sportsbook.client.ui.drawable.blur;

import android.graphics.Bitmap;

/**
 * Blur of three box blur passes in each direction, close to a gaussian blur of the given radius.
 * Works on the pixels in Java, so it needs no native support.
 */
class BoxBlurAlgorithm implements BlurAlgorithm {

    private static final int PASSES = 3;

    private int[] mPixels;
    private int[] mBuffer;

    @Override
    public Bitmap blur(Bitmap sourceBitmap, float radius) {
        final int w = sourceBitmap.getWidth();
        final int h = sourceBitmap.getHeight();
        // Three boxes of radius r/sqrt(3) make about the variance of one gaussian of radius r
        final int boxRadius = Math.max(1, Math.round(radius / (float) Math.sqrt(PASSES)));
        if (w == 0 || h == 0) {
            return sourceBitmap;
        }
        if (mPixels == null || mPixels.length < w * h) {
            mPixels = new int[w * h];
            mBuffer = new int[w * h];
        }
        sourceBitmap.getPixels(mPixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(mPixels, mBuffer, w, h, boxRadius, true);
            boxBlur(mBuffer, mPixels, w, h, boxRadius, false);
        }
        sourceBitmap.setPixels(mPixels, 0, w, 0, 0, w, h);
        return sourceBitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst; the edge pixels
     * repeat past the edges.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        final int lines = horizontal ? h : w;
        final int length = horizontal ? w : h;
        final int step = horizontal ? 1 : w;
        final int size = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            final int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                final int p = src[start + clamp(k, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / size) << 24) | ((red / size) << 16) | ((g / size) << 8) | (b / size);
                final int out = src[start + clamp(i - r, length) * step];
                final int in = src[start + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    @Override
    public void destroy() {
        mPixels = null;
        mBuffer = null;
    }

    @Override
    public boolean canModifyBitmap() {
        return true;
    }

    @Override
    public Bitmap.Config getSupportedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }
}
