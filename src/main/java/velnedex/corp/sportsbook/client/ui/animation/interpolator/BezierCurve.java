package velnedex.corp.sportsbook.client.ui.animation.interpolator;

import android.graphics.PointF;

/**
 * BezierCurve helps to build curve with different count of control points
 * Also it can be used as interpolator for animation tasks
 */
public abstract class BezierCurve {

    /**
     * Create Quadratic Bezier Curve
     *
     * @param start - first point
     * @param mid   - middle point
     * @param end   - last point
     */
    public static BezierCurve quadraticFrom(PointF start, PointF mid, PointF end) {
        return new BezierCurve() {
            @Override
            public float getYatX(float x) {
                // The input is used directly as the curve parameter and only y values are read, so
                // the points' x coordinates never shape the output.
                float xPercent = x;
                return curveEquation(xPercent, start.y, mid.y, end.y);
            }

            private float curveEquation(float percent, float startValue, float midValue, float endValue) {
                // Quadratic Bernstein form (1−t)²·y0 + 2(1−t)t·y1 + t²·y2. It gives start.y at 0
                // and end.y at 1, e.g. y 0, 1.3, 1 at t=0.5 gives 0.9.
                return (float) (1 * Math.pow(1 - percent, 2) * startValue +
                        2 * (1 - percent) * percent * midValue +
                        1 * Math.pow(percent, 2) * endValue);
            }
        };
    }

    /**
     * Create Cubic Bezier Curve
     *
     * @param start - first point
     * @param mid1  - second point
     * @param mid2  - third point
     * @param end   - last point
     */
    public static BezierCurve cubicFrom(PointF start, PointF mid1, PointF mid2, PointF end) {
        return new BezierCurve() {
            @Override
            public float getYatX(float x) {
                float xPercent = x;
                return curveEquation(xPercent, start.y, mid1.y, mid2.y, end.y);
            }

            private float curveEquation(float percent, float startValue, float mid1Value, float mid2Value, float endValue) {
                // Cubic Bernstein form. At t=0.5 the weights are 0.125, 0.375, 0.375 and 0.125,
                // and they always sum to 1.
                return (float) (1 * Math.pow(1 - percent, 3) * startValue +
                        3 * Math.pow(1 - percent, 2) * percent * mid1Value +
                        3 * (1 - percent) * Math.pow(percent, 2) * mid2Value +
                        1 * Math.pow(percent, 3) * endValue);
            }
        };
    }


    /**
     * @param x - time or input value
     * @return output value
     */
    public abstract float getYatX(float x);
}
