/*
 * Frame layout that hands its drawing and lifecycle callbacks to a RoundedCornerViewMask built
 * from the layout attributes. Every constructor creates the mask, so it exists before any size
 * change, draw or attach is forwarded to it.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;

public class RoundedCornerFrameLayout extends FrameLayout {

    RoundedCornerViewMask mMaskImpl;

    public RoundedCornerFrameLayout(@NonNull final Context context) {
        super(context);
        init(null);
    }

    public RoundedCornerFrameLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedCornerFrameLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs from every constructor; the forwarding methods below rely on the mask being set.
     */
    protected void init(@Nullable AttributeSet attrs) {
        mMaskImpl = new RoundedCornerViewMask(this, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaskImpl.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(final Canvas canvas) {
        // The children and background are drawn into the canvas that the mask returns, and
        // afterDraw then runs on the original canvas.
        super.draw(mMaskImpl.draw(canvas));
        mMaskImpl.afterDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mMaskImpl.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The mask is notified before the superclass on detach, the reverse of the order used on
        // attach.
        mMaskImpl.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
