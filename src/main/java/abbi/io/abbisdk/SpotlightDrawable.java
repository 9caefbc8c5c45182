package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Dims the whole area with an overlay colour and cuts the spotlight shape out of it, leaving that
 * part transparent.
 */
public class SpotlightDrawable extends Drawable
{
    private Canvas canvas;
    private Bitmap bitmap;
    private HighlightShape spotlight;
    private WeakReference<View> viewRef;
    private final Paint clearPaint;

    private WidgetConfig config;

    public SpotlightDrawable(HighlightShape spotlight)
    {
        this.spotlight = spotlight;
        viewRef = new WeakReference<>(this.spotlight.getTargetView());
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR zeroes the pixels under the shape whatever the paint colour, so the hole shows
        // what lies beneath.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }



    /**
     * When config is given, its shape and padding replace those already on the passed spotlight.
     */
    public SpotlightDrawable(HighlightShape spotlight, WidgetConfig config)
    {
        this.spotlight = spotlight;
        viewRef = new WeakReference<>(this.spotlight.getTargetView());
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.config = config;

        if(config != null) {
            this.spotlight.setShape(this.config.getSpotlightShape());
            this.spotlight.setPadding(this.config.getSpotlightPadding());
        }


    }

    public void setSpotlightRect(RectF shape)
    {
        if (spotlight.getSource() != null && shape != null)
        {
            // The new shape keeps the same source, the weakly held view and the config's shape and
            // padding. A null shape or a missing source leaves the spotlight unchanged.
            spotlight = new HighlightShape(spotlight.getSource(), viewRef.get(), shape);
            if (config != null) {
                spotlight.setShape(config.getSpotlightShape());
                spotlight.setPadding(config.getSpotlightPadding());
            }
            invalidateSelf();
        }
    }

    /**
     * Rebuild the currently set spotlight object, preserving its source and focus view reference
     * @return whether the rebuilt spotlight is valid, or true if it was not rebuilt
     */
    public boolean rebuildSpotlight()
    {
        if (spotlight.getSource() != null)
        {
            try
            {
                spotlight = new HighlightShape(spotlight.getSource(), viewRef.get());
                if (config != null) {
                    spotlight.setShape(config.getSpotlightShape());
                    spotlight.setPadding(config.getSpotlightPadding());
                }
                invalidateSelf();
                // True is also returned when there is no source or the rebuild throws.
                return spotlight.isValid();
            }
            catch (Exception ex)
            {
                Logger2.log(ex.getMessage());
            }
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            // The bitmap is made on the first draw at the spotlight's size and then reused while
            // draw receives a canvas. A later size change of the spotlight makes it again.
            if (bitmap == null || canvas == null
                    || bitmap.getWidth() != spotlight.getWidth() || bitmap.getHeight() != spotlight.getHeight()) {
                //create bitmap only again if required
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(spotlight.getWidth(), spotlight.getHeight(), Bitmap.Config.ARGB_8888);
                // pass bitmap in order to save canvas pixels in it
                this.canvas = new Canvas(bitmap);
            }

            // The reused bitmap still holds the previous frame, so it is wiped before redrawing.
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            int overlayColor;

            if(config != null && config.getOverlayColor() != null){
                try {
                    // A null or unparsable alpha, or a bad colour, falls back to the theme
                    // default.
                    Float alpha = Float.parseFloat(config.getOverlayAlpha());
                    overlayColor = ViewUtils2.withAlpha(Color.parseColor(config.getOverlayColor()), alpha);
                }
                catch (Exception ex){
                    overlayColor = BubbleColors.overlayColor;
                }
            }
            else {
                overlayColor = BubbleColors.overlayColor;
            }


            this.canvas.drawColor(overlayColor);

            // Order matters: the overlay is painted first and then the hole is cleared. Reversing
            // them would cover the hole.
            spotlight.draw(this.canvas, clearPaint);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        catch (Exception e)
        {
            Logger2.log("Draw spotlight error: %s", e.getMessage());
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        //no-op
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        //no-op
    }

    @Override
    public int getOpacity()
    {
        // Translucent because the overlay has a transparent hole. setAlpha and setColorFilter have
        // no effect.
        return PixelFormat.TRANSLUCENT;
    }
}
