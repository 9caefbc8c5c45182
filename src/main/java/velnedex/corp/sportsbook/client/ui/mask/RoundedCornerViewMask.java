/*
 * Builds an alpha mask that erases a view's content outside a rounded rectangle inset by padding.
 * The mask is filled opaque, and then the rounded rectangle is cleared with a CLEAR paint. The
 * drawMask hook lets subclasses clear more shapes with that same paint. The radius comes from a
 * constructor argument, an XML attribute or a setter.
 */
package velnedex.corp.sportsbook.client.ui.mask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velnedex.corp.sportsbook.client.R;

public class RoundedCornerViewMask extends AbstractMaskImpl {
    /**
     * Corner radius in pixels; it stays 0 when no attribute set is given.
     */
    protected float mCornerRadius;
    /**
     * Insets in pixels of the rounded rectangle from each mask edge, all 0 by default.
     */
    protected int mPaddingStart = 0;
    protected int mPaddingTop = 0;
    protected int mPaddingEnd = 0;
    protected int mPaddingBottom = 0;

    public RoundedCornerViewMask(View view, float cornerRadius) {
        super(view);
        mCornerRadius = cornerRadius;
    }

    public RoundedCornerViewMask(@NotNull View view, @Nullable AttributeSet attributeSet) {
        super(view);
        if(attributeSet != null) {
            mCornerRadius = readCornerRadiusAttribute(view.getContext(), attributeSet);
        }
    }

    private float readCornerRadiusAttribute(Context context, @Nullable AttributeSet attribute) {
        float cornerRadius = 0;
        // Attributes are resolved against the current theme, and the array is recycled in finally
        // even if reading throws; a missing attribute yields 0.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attribute, R.styleable.RoundedCornerView, 0, 0);
        try {
            cornerRadius = attributes.getDimensionPixelSize(R.styleable.RoundedCornerView_cornerRadius, 0);
        } finally {
            attributes.recycle();
        }
        return cornerRadius;
    }

    @Override
    protected Bitmap createMask(int w, int h) {
        // ALPHA_8 is used because only alpha decides what the CLEAR draw in AbstractMaskImpl
        // erases.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The opaque fill means everything is erased unless it is cleared from the mask
        // afterwards.
        canvas.drawRect(0, 0, w, h, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Example: a 200x100 mask with padding 10 on every side keeps the rounded rectangle from
        // (10, 10) to (190, 90).
        RectF rectF = new RectF(mPaddingStart, mPaddingTop, w - mPaddingEnd, h - mPaddingBottom);
        canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, paint);
        // The paint is still in CLEAR mode, so shapes drawn by subclasses also keep content
        // visible.
        drawMask(canvas, w, h, paint);
        return bitmap;
    }

    /**
     * Empty hook for subclasses to clear more shapes from the mask.
     */
    protected void drawMask(Canvas maskCanvas, int width, int height, Paint paint) {

    }

    /**
     * These setters only take effect when the mask is next rebuilt, which happens on a size
     * change.
     */
    public void setCornerRadius(float cornerRadius) {
        this.mCornerRadius = cornerRadius;
    }

    public void setPaddingStart(int paddingStart) {
        this.mPaddingStart = paddingStart;
    }

    public void setPaddingTop(int paddingTop) {
        this.mPaddingTop = paddingTop;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.mPaddingEnd = paddingEnd;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.mPaddingBottom = paddingBottom;
    }

    public void setPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.mPaddingStart = paddingStart;
        this.mPaddingTop = paddingTop;
        this.mPaddingEnd = paddingEnd;
        this.mPaddingBottom = paddingBottom;
    }
}
