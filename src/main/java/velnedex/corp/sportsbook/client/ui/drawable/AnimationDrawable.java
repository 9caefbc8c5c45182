package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Simple drawable which allows for building 'animation' drawables
 * 'animation' drawables should all extend this class, then override draw(Canvas)
 * the functions setWidth(float) and setHeight(float) should be called to set size of drawable
 * the functions setScaleX(float), setScaleY(float) and setDrawableAlpha(float) should be called to transform
 * the drawable
 */
public class AnimationDrawable extends Drawable {

    @NonNull
    private Transformation mTransformation = new Transformation();
    @NonNull
    Paint mPaint;
    Bitmap mBitmap;

    private float mWidthMultiplier = 1.0f;
    private float mHeightMultiplier = 1.0f;
    private int mWidth;
    private int mHeight;

    /**
     * Animates 0..1 alpha through the paint, so values snap to 1/255 steps: 0.5 reads back as
     * 127/255, about 0.498.
     */
    public static Property<AnimationDrawable, Float> ALPHA = new Property<AnimationDrawable, Float> (Float.class, "drawableAlpha") {
        @Override
        public Float get(AnimationDrawable object) {
            return object.getDrawableAlpha();
        }

        @Override
        public void set(AnimationDrawable object, Float value) {
            object.setDrawableAlpha(value);
        }
    };

    public static final Property<AnimationDrawable, Float> SCALE_X = new Property<AnimationDrawable, Float>(Float.class, "scaleX") {
        @Override
        public void set(AnimationDrawable view, Float value) {
            view.setScaleX(value);
        }

        @Override
        public Float get(AnimationDrawable view) {
            return view.getScaleX();
        }
    };

    public static final Property<AnimationDrawable, Float> SCALE_Y = new Property<AnimationDrawable, Float>(Float.class, "scaleY") {
        @Override
        public void set(AnimationDrawable view, Float value) {
            view.setScaleY(value);
        }

        @Override
        public Float get(AnimationDrawable view) {
            return view.getScaleY();
        }
    };

    /**
     * Mirrors of the transformation scales returned by the getters; zero until the setters are
     * first called.
     */
    private float scaleX;
    private float scaleY;

    private class Transformation {

        private float alpha;
        private float scaleX;
        private float scaleY;

        /**
         * Initializes the transformation to identity values:
         * <ul>
         *     <li>alpha = 0</li>
         *     <li>scaleX = 1 (no scaling)</li>
         *     <li>scaleY = 1 (no scaling)</li>
         * </ul>
         */
        private Transformation() {
            alpha = 0;
            scaleX = 1;
            scaleY = 1;
        }

        void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }
    }

    public static class Builder {

        /**
         * Default alpha is 0, so built drawables stay invisible until an alpha is set.
         */
        private int alpha = 0;
        private Integer color = null;
        private float widthMultiplier = 1.0f;
        private float heightMultiplier = 1.0f;
        private Drawable drawable;

        public Builder() {}

        public Builder alpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * The value goes straight to Paint.setColor, so pass a color int.
         */
        public Builder color(int resColor) {
            this.color = resColor;
            return this;
        }

        /**
         * Only a BitmapDrawable is usable; the constructor casts it and throws ClassCastException
         * otherwise.
         */
        public Builder drawable(@Nullable final Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder widthMultiplier(float widthMultiplier) {
            this.widthMultiplier = widthMultiplier;
            return this;
        }

        public Builder heightMultiplier(float heightMultiplier) {
            this.heightMultiplier = heightMultiplier;
            return this;
        }

        public AnimationDrawable build() {
            return new AnimationDrawable(this);
        }
    }

    /**
     * For subclasses that configure mPaint themselves; multipliers stay 1 and the paint keeps its
     * default opaque alpha.
     */
    public AnimationDrawable() {
        mPaint = new Paint();
    }

    AnimationDrawable(Builder builder) {
        this.mWidthMultiplier = builder.widthMultiplier;
        this.mHeightMultiplier = builder.heightMultiplier;
        this.mPaint = new Paint();

        if (builder.color != null) {
            this.mPaint.setColor(builder.color);
        }

        if (builder.drawable != null) {
            this.mBitmap = ((BitmapDrawable)builder.drawable).getBitmap();
        }

        this.mPaint.setAlpha(builder.alpha);
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    /**
     * Set alpha of base drawable normally from 0 to 255
     * @param alpha alpha value to set
     */
    @Override
    public void setAlpha(int alpha) {
        // Invalidates only on a real change to avoid needless redraws.
        if (mPaint.getAlpha() != alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    /**
     * Set the colour filter of base drawable
     * @param colorFilter colour filter
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    /**
     * Set the colour of base drawable
     * @param color color value to set
     */
    public void setColor(@ColorInt int color) {
        if (mPaint.getColor() != color) {
            mPaint.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Set the width of base drawable
     * @param width width in pixels of drawable
     */
    public void setWidth(float width) {
        // Result is truncated: width 100, multiplier 0.5, scale 0.8 gives 40. Scale is read here,
        // so a scale change shows on the next draw.
        mWidth = (int)(width * mWidthMultiplier * mTransformation.scaleX);
    }

    /**
     *
     * @return width of base drawable
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     *
     * @param height height in pixels of drawable
     */
    public void setHeight(float height) {
        // Same truncation as setWidth, using the height multiplier and scaleY.
        mHeight = (int)(height * mHeightMultiplier * mTransformation.scaleY);
    }

    /**
     *
     * @return height of base drawable
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Set the alpha of the drawable
     * @param alpha any float between 0.0 & 1.0
     */
    public void setDrawableAlpha(@FloatRange(from=0, to=1) float alpha) {
        // Compared before storing; setAlpha also invalidates when the 0..255 value changes.
        boolean needInvalidation = mTransformation.alpha != alpha;
        mTransformation.setAlpha(alpha);
        // Truncates: 0.999 maps to 254, only 1.0 gives 255.
        setAlpha((int)(mTransformation.alpha * 255));
        if (needInvalidation) invalidateSelf();
    }

    /**
     * Get the alpha of the drawable
     * @return float alpha value between 0.0 & 1.0
     */
    public float getDrawableAlpha() {
        // Reads the paint, so it also reflects setAlpha and the builder alpha.
        return getAlpha() / 255f;
    }

    /**
     * Set the x scale factor of drawable
     * @param scaleX x scale factor
     */
    public void setScaleX(float scaleX) {
        boolean needInvalidation = mTransformation.scaleX != scaleX;
        mTransformation.setScaleX(scaleX);

        this.scaleX = mTransformation.scaleX;
        if (needInvalidation) invalidateSelf();
    }

    /**
     * Set the y scale factor of drawable
     * @param scaleY y scale factor
     */
    public void setScaleY(float scaleY) {
        boolean needInvalidation = mTransformation.scaleY != scaleY;
        mTransformation.setScaleY(scaleY);

        this.scaleY = mTransformation.scaleY;
        if (needInvalidation) invalidateSelf();
    }

    /**
     * Get the x scale factor
     * @return x scaling
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Get the y scale factor
     * @return y scaling
     */
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Recomputes size from the whole canvas on every draw; subclasses call super.draw first,
        // then use getWidth and getHeight.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        setWidth(width);
        setHeight(height);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of the current alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
