/*
 * Chooses between the base TriangleView points and a downward set computed from the view size and
 * padding, and mirrors the direction in the selected state.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

/**
 * Triangle indicator of an odds change: points up when the odds went up and down when they went down.
 */
public class OddsChangeIndicator extends TriangleView {

    /**
     * Defaults to false, so the triangle points down until drawOddsUpOrDown(true) is called.
     */
    private boolean mActiveStateUp;

    public OddsChangeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Top-left and top-right corners inset by padding, plus the bottom centre. For example, a
     * 40x20 view with horizontal padding 4 and vertical padding 2 gives (4,2), (36,2) and (20,18).
     */
    private Point[] oddsDownPoints() {
        int verticalPadding = getPaddingV();
        int horizontalPadding = getPaddingH();
        return new Point[]{
                new Point(horizontalPadding, verticalPadding),
                new Point(getWidth() - horizontalPadding, verticalPadding),
                new Point(getWidth() / 2, getHeight() - verticalPadding)
        };
    }

    @Override
    Point[] getTrianglePoints() {
        return mActiveStateUp ? super.getTrianglePoints() : oddsDownPoints();
    }

    public void drawOddsUpOrDown(boolean activeStateUp) {
        // Ignored in the layout editor preview, so the preview keeps the default state.
        if (isInEditMode()) {
            return;
        }
        this.mActiveStateUp = activeStateUp;
        // Selected means down, which lets state-based drawables or colours tell the two directions
        // apart.
        setSelected(!mActiveStateUp);
    }

}
