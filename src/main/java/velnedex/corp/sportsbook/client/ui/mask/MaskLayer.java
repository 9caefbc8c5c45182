/*
 * Lets a mask be switched on and off at run time by routing draw and size calls either to a given
 * mask implementation or to a plain NullableViewLifecycleHandler. Attach and detach always reach
 * the mask implementation, so it tracks window state even while hidden.
 */
package velnedex.corp.sportsbook.client.ui.mask;

import android.graphics.Canvas;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import velnedex.corp.sportsbook.client.ui.view_lifecycle.NullableViewLifecycleHandler;

public class MaskLayer extends NullableViewLifecycleHandler {
    private AbstractMaskImpl mMaskImpl;
    /**
     * The handler that currently receives draw and size calls; it is a plain handler while the
     * mask is hidden.
     */
    private NullableViewLifecycleHandler mMask;

    public MaskLayer(AbstractMaskImpl maskImpl) {
        mMaskImpl = maskImpl;
        mMask = new NullableViewLifecycleHandler();
    }

    public void showMask(@NotNull View view) {
        mMask = mMaskImpl;
        // Passing the view here gives the mask a view to clamp sizes against before its first
        // draw.
        mMask.onAttachedToWindow(view);
    }

    public void hideMask() {
        // Only swaps the handler; the mask's bitmaps are not released here.
        mMask = new NullableViewLifecycleHandler();
    }

    @Override
    public Canvas draw(Canvas parentCanvas) {
        return mMask.draw(parentCanvas);
    }

    @Override
    public void afterDraw(Canvas parentCanvas) {
        mMask.afterDraw(parentCanvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mMask.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onAttachedToWindow(View view) {
        // While the mask is shown, mMask is the same object as mMaskImpl and receives this call a
        // second time.
        mMaskImpl.onAttachedToWindow(view);
        mMask.onAttachedToWindow(view);
    }

    @Override
    public void onDetachedFromWindow() {
        mMaskImpl.onDetachedFromWindow();
        mMask.onDetachedFromWindow();
    }
}
