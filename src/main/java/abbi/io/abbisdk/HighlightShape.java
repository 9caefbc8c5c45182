package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The highlighted area around a target: the target view (held weakly), its rectangle on screen
 * (the view's visible rectangle unless one is given, e.g. a web element's), and the shape drawn
 * around it ("rect", "rounded" or "circle") with its padding in pixels.
 */
public class HighlightShape {
    private final Activity source;
    private final WeakReference<View> viewRef;
    private final RectF rect;
    private final Point screenSize;
    private String shape = "rect";
    private int padding;

    public HighlightShape(Activity source, View view) {
        this(source, view, visibleRect(view));
    }

    public HighlightShape(Activity source, View view, RectF rect) {
        this.source = source;
        this.viewRef = new WeakReference<>(view);
        this.rect = rect != null ? new RectF(rect) : new RectF();
        this.screenSize = ViewUtils2.getScreenSize();
    }

    private static RectF visibleRect(View view) {
        Rect visible = new Rect();
        if (view != null) {
            view.getGlobalVisibleRect(visible);
        }
        return new RectF(visible);
    }

    public Activity getSource() {
        return source;
    }

    public View getTargetView() {
        return viewRef.get();
    }

    public RectF getRect() {
        return rect;
    }

    public void setShape(String shape) {
        if (shape != null) {
            this.shape = shape;
        }
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * Moves the area by the offsets, e.g. from screen to a window's coordinates.
     */
    public void setLeftOffset(int offset) {
        rect.offset(offset, 0);
    }

    public void setTopOffset(int offset) {
        rect.offset(0, offset);
    }

    /**
     * A shape is valid while its view is alive and it covers some area.
     */
    public boolean isValid() {
        return viewRef.get() != null && rect.width() > 0 && rect.height() > 0;
    }

    /**
     * Tooltips point at the target with an arrow unless the highlight is a circle.
     */
    public boolean getArrow() {
        return !"circle".equalsIgnoreCase(shape);
    }

    public int getWidth() {
        return screenSize.x;
    }

    public int getHeight() {
        return screenSize.y;
    }

    public int getScreenWidth() {
        return screenSize.x;
    }

    public int getScreenHeight() {
        return screenSize.y;
    }

    public int getElementWidth() {
        return (int) rect.width();
    }

    public int getElementHeight() {
        return (int) rect.height();
    }

    public int getX() {
        return (int) rect.left;
    }

    public int getY() {
        return (int) rect.top;
    }

    /**
     * Draws the shape, grown by the padding, onto a screen-sized canvas.
     */
    public void draw(Canvas canvas, Paint paint) {
        RectF area = new RectF(rect.left - padding, rect.top - padding, rect.right + padding, rect.bottom + padding);
        if ("circle".equalsIgnoreCase(shape)) {
            float radius = Math.max(area.width(), area.height()) / 2f;
            canvas.drawCircle(area.centerX(), area.centerY(), radius, paint);
        } else if ("rounded".equalsIgnoreCase(shape)) {
            float corner = Math.min(area.width(), area.height()) / 4f;
            canvas.drawRoundRect(area, corner, corner, paint);
        } else {
            canvas.drawRect(area, paint);
        }
    }
}
