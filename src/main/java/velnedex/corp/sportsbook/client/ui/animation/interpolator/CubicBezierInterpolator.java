package velnedex.corp.sportsbook.client.ui.animation.interpolator;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Cubic Bezier interpolator.
 * Will be used for any kind of Animators
 * Example of usage:
 * Interpolator interpolator = getTabTextScaleInterpolator();
 * ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
 * animator.setInterpolator(interpolator);
 */

public class CubicBezierInterpolator implements Interpolator {
    private final BezierCurve mBezierCurve;

    /**
     * Create cubic bezier interpolator with defined points of the curve
     */
    public CubicBezierInterpolator(PointF point1, PointF mid1, PointF mid2, PointF point2) {
        // Only the end x values are checked. The inner points' x may be anything, and the curve
        // ignores every x.
        if (point1.x != 0 || point2.x != 1)
            throw new IllegalArgumentException("The x value of first and last point should be 0 and 1 appropriately");
        mBezierCurve = BezierCurve.cubicFrom(point1, mid1, mid2, point2);
    }


    @Override
    public float getInterpolation(float value) {
        // Not clamped, so the result leaves 0..1 whenever the inner y values push the curve
        // outside it, and inputs outside 0..1 are extrapolated.
        return mBezierCurve.getYatX(value);
    }
}
