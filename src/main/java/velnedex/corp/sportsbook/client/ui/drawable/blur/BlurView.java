/*
 * Paints, under its children, a blurred and dimmed copy of what the window's root view draws
 * behind it. A pre-draw listener, registered while the view is attached, renders the root view
 * into a bitmap scaled down by SCALE_FACTOR and offset to this view's position, then blurs it with
 * BoxBlurAlgorithm. onDraw stretches that bitmap over the view and adds a translucent black
 * overlay. While the root is being rendered, draw returns early so the view does not capture
 * itself. Detaching removes the listener and frees the bitmap and the algorithm's buffers.
 */
package velnedex.corp.sportsbook.client.ui.drawable.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Frame whose background is a blurred, dimmed copy of what the window shows behind it. Before
 * each frame the window's content under the view is drawn, scaled down, into a bitmap, blurred
 * and drawn back scaled up under the children.
 */
public class BlurView extends FrameLayout {

    /**
     * Scaling down by 8 in each direction leaves 64 times fewer pixels to blur; a 1080×300 view
     * gets a 135×38 bitmap, since 300 / 8 = 37.5 rounds up.
     */
    private static final float SCALE_FACTOR = 8f;
    private static final float BLUR_RADIUS = 8f;
    private static final int OVERLAY_COLOR = Color.argb(0x66, 0, 0, 0);

    private final BlurAlgorithm mBlurAlgorithm = new BoxBlurAlgorithm();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDestRect = new Rect();
    private final int[] mRootLocation = new int[2];
    private final int[] mLocation = new int[2];

    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    private boolean mIsCapturing;
    private boolean mHasBlur;

    /**
     * Runs before every frame, so the blur follows changes behind the view; returning true lets
     * the frame go on.
     */
    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = () -> {
        if (isShown()) {
            updateBlur();
        }
        return true;
    };

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FrameLayout normally skips onDraw; clearing this flag lets onDraw paint the blur and the
        // overlay.
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        mBlurAlgorithm.destroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            mBitmapCanvas = null;
        }
        mHasBlur = false;
        super.onDetachedFromWindow();
    }

    /**
     * Draws the window's content under this view into the small bitmap and blurs it
     */
    private void updateBlur() {
        final View root = getRootView();
        // With no root other than this view there is nothing behind it to capture, and a
        // zero-sized view shows nothing.
        if (root == null || root == this || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final int bitmapWidth = Math.max(1, (int) Math.ceil(getWidth() / SCALE_FACTOR));
        final int bitmapHeight = Math.max(1, (int) Math.ceil(getHeight() / SCALE_FACTOR));
        // The bitmap is reused from frame to frame and only reallocated when the view's scaled
        // size changes.
        if (mBitmap == null || mBitmap.getWidth() != bitmapWidth || mBitmap.getHeight() != bitmapHeight) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, mBlurAlgorithm.getSupportedBitmapConfig());
            mBitmapCanvas = new Canvas(mBitmap);
        }

        root.getLocationOnScreen(mRootLocation);
        getLocationOnScreen(mLocation);
        // This view's offset inside the root; for a view at (0, 400) in the root, root pixel (0,
        // 400) lands at bitmap (0, 0) and (80, 480) at (10, 10).
        final int left = mLocation[0] - mRootLocation[0];
        final int top = mLocation[1] - mRootLocation[1];

        // Parts of the root that draw nothing would otherwise keep the previous frame's pixels.
        mBitmap.eraseColor(Color.TRANSPARENT);
        final int saveCount = mBitmapCanvas.save();
        mBitmapCanvas.scale(1f / SCALE_FACTOR, 1f / SCALE_FACTOR);
        // The translation is applied after the scale, so it is given in full-size root pixels.
        mBitmapCanvas.translate(-left, -top);
        // The flag makes draw skip this view, which is itself inside the root; the finally block
        // clears it and restores the canvas even if root.draw throws.
        mIsCapturing = true;
        try {
            root.draw(mBitmapCanvas);
        } finally {
            mIsCapturing = false;
            mBitmapCanvas.restoreToCount(saveCount);
        }
        // The returned bitmap is kept, so an algorithm that returns a new bitmap is still drawn.
        mBitmap = mBlurAlgorithm.blur(mBitmap, BLUR_RADIUS);
        mHasBlur = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // While the window is captured for the blur, this view leaves itself out
        if (mIsCapturing) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHasBlur && mBitmap != null) {
            mDestRect.set(0, 0, getWidth(), getHeight());
            // A null source rectangle takes the whole bitmap, stretched to the view's size; the
            // filter flag smooths the upscale.
            canvas.drawBitmap(mBitmap, null, mDestRect, mBitmapPaint);
        }
        // The overlay is drawn even before the first blur is ready.
        canvas.drawColor(OVERLAY_COLOR);
        super.onDraw(canvas);
    }
}
