package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class StarView extends View {
    private boolean filled = false;
    private Path path;
    private Paint paint;
    private int color;

    public StarView(Context context, int fillColor) {
        super(context);
        this.color = fillColor;
    }

    /**
     * Paint and path are built on the first draw, from the size at that moment. A later resize
     * keeps the first path.
     */
    protected void onDraw(Canvas canvas) {
        if (paint == null) { // Drawing has not been initialized yet
            paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(ViewUtils2.dpToPx(getContext(), 2));
            // Picks up a setIsFilled call made before the first draw, when no paint existed yet.
            paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            path = new Path();
            path.reset();
            float width = getWidth();
            float height = getHeight();
            // This constructs a star shape to fit the given height and width
            path.moveTo(width / 2F, 0F);
            path.lineTo(width * .652F, height * .314F);
            path.lineTo(width, height * .3625F);
            path.lineTo(width * .75F, height * .639F);
            path.lineTo(width * .81F, height);
            path.lineTo(width / 2F, height * .829F);
            path.lineTo(width * .20F, height);
            path.lineTo(width * .268F, height * .639F);
            path.lineTo(0F, height * .3625F);
            path.lineTo(width * .347F, height * .314F);
            path.lineTo(width / 2F, 0F);
            path.close();
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    /**
     * Set the star to fill (true) or not fill (false) the interior of the star shapes
     *
     * @param filled true fill, false not fill
     */
    public void setIsFilled(boolean filled) {
        this.filled = filled;
        // Before the first draw the paint is null. The stored flag is applied when onDraw creates
        // it.
        if (paint != null) {
            paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        }
        invalidate();
    }
}
