/*
 * Factory of easing curves for animations: each getter builds a new Interpolator on every call,
 * mapping an input fraction in 0..1 to an output value. Most delegate to
 * PathInterpolatorCompat.create(x1, y1, x2, y2), a cubic Bezier fixed at (0,0) and (1,1) with the
 * two given control points. The last two use this package's own Bezier interpolators, whose curves
 * may start and end at any y and may go past 1.
 */
package velnedex.corp.sportsbook.client.ui.animation.interpolator;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class BezInterpolator {

    public static Interpolator getEaseInInterpolator() {
        return PathInterpolatorCompat.create(0.42f, 0, 1f, 1f);
    }

    public static Interpolator getEaseOutInterpolator() {
        return PathInterpolatorCompat.create(0, 0, 0.58f, 1f);
    }

    public static Interpolator getEaseInOutInterpolator() {
        return PathInterpolatorCompat.create(0.42f, 0, 0.58f, 1f);
    }

    public static Interpolator getEaseGradientUpInterpolator() {
        return PathInterpolatorCompat.create(0.3333f, 0.3333f, 0.3928f, 1f);
    }

    public static Interpolator getEaseGradientDownInterpolator() {
        return PathInterpolatorCompat.create(0.6297f, 0, 0.6667f, 0.6667f);
    }

    public static Interpolator getButtonScaleUpInterpolator() {
        return PathInterpolatorCompat.create(0.25f, 0.25f, 0.75f, 0.75f);
    }

    public static Interpolator getButtonScaleDownInterpolator() {
        return PathInterpolatorCompat.create(0.77f, 0, 0.175f, 1);
    }

    public static Interpolator getRecyclerItemEventFadeInOutInterpolator() {
        return PathInterpolatorCompat.create(0.6373f, 0.0706f, 0.35f, 1f);
    }

    public static Interpolator getLiveIndicatorEaseInterpolator() {
        return PathInterpolatorCompat.create(0.2502f, 0.7439f, 0.5556f, 1f);
    }

    public static Interpolator getPageInterpolator() {
        return PathInterpolatorCompat.create(0.0803f, 0.5f, 0.3973f, 1f);
    }

    public static Interpolator visualizationControlInterpolator() {
        return PathInterpolatorCompat.create(0.1111f, 0.7f, 0.3889f, 1f);
    }

    public static Interpolator getMoveToTopInterpolator() {
        return PathInterpolatorCompat.create(0.4f, 0.0f, 0.6232f, 1.0f);
    }

    public static Interpolator getCubicEaseInInterpolator() {
        return PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
    }

    public static Interpolator getCubicEaseOutInterpolator() {
        return PathInterpolatorCompat.create(0.215f, 0.61f, 0.355f, 1f);
    }

    public static Interpolator getCubicEaseInOutInterpolator() {
        return PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1f);
    }

    /**
     * This curve evaluates only the y values and uses the input directly as the curve parameter.
     * Output is 1 at both ends. At 0.5 it is 0.125·1 + 0.375·0.8 + 0.375·1.1 + 0.125·1 = 0.9625,
     * so the value dips below 1 and comes back.
     */
    public static Interpolator getTabTextScaleInterpolator() {
        return new CubicBezierInterpolator(new PointF(0, 1f), new PointF(0.14f, 0.8f), new PointF(0.57f, 1.1f), new PointF(1, 1f));
    }

    /**
     * This is a quadratic curve with y values 0, 1.3 and 1. At 0.8 the output is 2·0.2·0.8·1.3 +
     * 0.64 = 1.056, so the value overshoots its target before settling at exactly 1.
     */
    public static Interpolator getTabLineIndicatorMoveInterpolator() {
        return new QuadraticBezierInterpolator(new PointF(0, 0), new PointF(0.66f, 1.3f), new PointF(1, 1));
    }
}
