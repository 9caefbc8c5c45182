/*
 * Draws a filled circle with an outline as a team colour marker, inside a square whose side is the
 * smaller canvas side. Construction reads the fill colour from the team_indicator_color attribute,
 * falling back to the home colour resource, and the outline colour from a fixed resource.
 * setTeamIndicatorColor later changes the fill and requests a redraw.
 */
package velnedex.corp.sportsbook.client.ui.view.visualization;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class TeamIndicatorView extends View {

    private Paint teamIndicatorPaint;

    private Paint borderPaint;

    private int teamIndicatorColor;

    public TeamIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public TeamIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TeamIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Both paints must exist before draw runs, so every constructor calls this. When attrs is
     * null, teamIndicatorColor keeps its default 0, so the fill is fully transparent until
     * setTeamIndicatorColor is called.
     */
    protected void init(Context context, AttributeSet attrs) {
        // team indicator
        teamIndicatorPaint = new Paint();
        teamIndicatorPaint.setAntiAlias(true);
        // border
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // read attributes
        borderPaint.setColor(ContextCompat.getColor(context, R.color.team_indicator_border_color));
        if (attrs != null) {
            final TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TeamIndicatorView, 0, 0);
            teamIndicatorColor = attrsArray.getColor(R.styleable.TeamIndicatorView_team_indicator_color, ContextCompat.getColor(context, R.color.team_indicator_home_color));
            // Returns the TypedArray for reuse, so it must not be read after this point.
            attrsArray.recycle();
        }
        teamIndicatorPaint.setColor(teamIndicatorColor);
    }

    public void setTeamIndicatorColor(int color) {
        teamIndicatorColor = color;
        teamIndicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // In the layout editor only the base view is drawn.
        if (isInEditMode())
            return;

        // Example: a 100 by 80 canvas gives width 80, radius 48 (used as the circle's diameter)
        // and position 16. The circle then spans 16 to 64 on both axes, inside the top-left square
        // rather than centred horizontally.
        float width = Math.min(canvas.getWidth(), canvas.getHeight());
        float radius = width * 0.6f;
        float position = (width - radius) / 2;

        // The fill is drawn first so the stroked outline lies on top of its edge.
        canvas.drawOval(position, position, width - position, width - position, teamIndicatorPaint);
        canvas.drawOval(position, position, width - position, width - position, borderPaint);
    }


}
