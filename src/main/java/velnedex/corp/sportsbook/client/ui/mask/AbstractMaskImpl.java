/*
 * Masks a view by redirecting its drawing to an offscreen ARGB bitmap and then erasing parts of
 * that bitmap with a mask before copying it onto the real canvas. draw must run before the view
 * paints and returns the canvas to paint on; afterDraw then applies the mask and composites. The
 * offscreen and mask bitmaps are rebuilt when the size changes and are recycled on detach.
 * Subclasses supply the mask shape through createMask.
 */
package velnedex.corp.sportsbook.client.ui.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velnedex.corp.sportsbook.client.ui.view_lifecycle.NullableViewLifecycleHandler;

public abstract class AbstractMaskImpl extends NullableViewLifecycleHandler {
    /**
     * The offscreen canvas and bitmap hold one frame of the view's content; the mask bitmap has
     * the same size and comes from createMask.
     */
    private Canvas mOffscreenCanvas;
    private Bitmap mOffscreenBitmap;
    private Bitmap mMaskBitmap;
    private Paint mPaint;
    private Paint mMaskPaint;
    private View mView;

    AbstractMaskImpl(@NotNull View view) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The mask is drawn with CLEAR so that it removes content from the offscreen image rather
        // than painting over it.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Without this the view's draw pass could be skipped and the mask would never be applied.
        view.setWillNotDraw(false);
        mView = view;
    }

    @Override
    public Canvas draw(Canvas parentCanvas) {
        // A size mismatch rebuilds the bitmaps; otherwise the last frame is erased to transparent
        // so that old pixels do not show through.
        if(isNeedToRedraw(parentCanvas.getWidth(), parentCanvas.getHeight())) {
            redrawResources(parentCanvas.getWidth(), parentCanvas.getHeight());
        } else {
            if(mOffscreenBitmap != null) {
                mOffscreenBitmap.eraseColor(Color.TRANSPARENT);
            }
        }
        // When no offscreen canvas exists, for example at zero size, the view paints directly onto
        // the parent canvas unmasked.
        return mOffscreenCanvas != null ? mOffscreenCanvas : parentCanvas;
    }

    @Override
    public void afterDraw(Canvas parentCanvas) {
        if(parentCanvas.getWidth() < 1 || parentCanvas.getHeight() < 1) {
            return;
        }
        // The order matters: the mask is cleared out of the offscreen image first, and only then
        // is the result copied to the real canvas.
        mOffscreenCanvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);
        parentCanvas.drawBitmap(mOffscreenBitmap, 0, 0, mPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
       // Bitmaps are rebuilt only when a dimension actually changes.
       if(w != oldw || h != oldh) {
           redrawResources(w, h);
       }
    }

    @Override
    public void onAttachedToWindow(View view) {
        mView = view;
    }

    /**
     * Drops the view reference and recycles both bitmaps.
     */
    @Override
    public void onDetachedFromWindow() {
        mView = null;
        releaseMaskResources();
    }

    private void releaseMaskResources() {
        mOffscreenCanvas = null;
        if(mOffscreenBitmap != null) {
            mOffscreenBitmap.recycle();
            mOffscreenBitmap = null;
        }
        if(mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
    }

    private void redrawResources(int w, int h) {
        // Sizes are clamped to the view: a 500x300 canvas on a 480x300 view gives 480x300 bitmaps.
        // A width or height below 1 releases the resources instead.
        if (w >= 1 && h >=1 ) {
            if(w > mView.getWidth()) {
                w = mView.getWidth();
            }
            if(h > mView.getHeight()) {
                h = mView.getHeight();
            }
            mOffscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mOffscreenCanvas = new Canvas(mOffscreenBitmap);
            mMaskBitmap = createMask(w, h);
        } else {
            releaseMaskResources();
        }
    }

    private boolean isNeedToRedraw(int width, int height) {
        return mOffscreenBitmap == null
                || mOffscreenBitmap.getWidth() != width
                || mOffscreenBitmap.getHeight() != height;
    }

    /**
     * The default gives no mask; subclasses return a bitmap of the given size.
     */
    @Nullable
    protected Bitmap createMask(int width, int height) {
        return null;
    }
}
