/*
 * Animates a check mark drawn as two straight strokes. A ValueAnimator steps an integer progress
 * from 0 to 7 and invalidates on each step. onDraw clears a private bitmap, draws as much of each
 * stroke as progress allows, then copies the bitmap to the screen. The stroke points are computed
 * in onSizeChanged, which must run before the first draw.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CheckMarkView extends View {

	private Canvas canvas;
	private Bitmap bitmap;
	private Paint paint;

	/**
	 * Divides the view into tenths; with int sizes, w / interimParts is integer division.
	 */
	private final int interimParts = 10;
	private float paintThickness;

	private PointF startPoint, endPoint, interimPoint1, interimPoint2;
	private List<PointF> line1 = new ArrayList<>();
	private List<PointF> line2 = new ArrayList<>();
	private ValueAnimator valueAnimator;
	private int progress = 0;

	public CheckMarkView(Context context) {
		this(context, null);
	}

	public CheckMarkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		paintThickness = getContext().getResources().getDimensionPixelSize(R.dimen.check_mark_view_bagel_thickness);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(ResourcesCompat.getColor(getResources(), R.color.sb_colour_primary, getContext().getTheme()));
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintThickness);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the height is measured from the width
		// and the view ends up square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas = new Canvas(bitmap);

			// For a 100 by 100 view: start (10, 45), end (90, 30) and corner (40, 80), with the
			// second stroke starting thickness / 1.6 px left of that corner.
			startPoint = new PointF(w / interimParts, h / interimParts * 4.5f);
			endPoint = new PointF(w -w / interimParts, h / interimParts * 3f);
			interimPoint1 = new PointF(w * 4 / interimParts, h- h/interimParts * 2f);
			interimPoint2 = new PointF(w * 4 / interimParts - paintThickness/1.6f, h- h/interimParts * 2f);

			line1.clear();
			line1.add(startPoint);
			// Each line holds four points: start, halfway, and the end twice, since part 2 of 2
			// equals the end point; line index 2 and 3 therefore draw the same length.
			line1.add(interimPoint(1, 2, startPoint, interimPoint1));
			line1.add(interimPoint(2, 2, startPoint, interimPoint1));
			line1.add(interimPoint1);

			line2.clear();
			line2.add(interimPoint2);
			line2.add(interimPoint(1, 2, interimPoint2, endPoint));
			line2.add(interimPoint(2, 2, interimPoint2, endPoint));
			line2.add(endPoint);
		}

		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
	}



	/**
	 * Linear interpolation part/parts of the way from start to end: part 1 of 2 from (10, 45) to
	 * (40, 80) gives (25, 62.5).
	 */
	private PointF interimPoint(int part, int parts, PointF startPoint, PointF endPoint) {
		return new PointF(startPoint.x + part * (endPoint.x-startPoint.x) / parts,
				startPoint.y + part * (endPoint.y-startPoint.y) / parts);
	}

	@Override
	protected void onDraw(Canvas c) {
		// The bitmap keeps earlier frames, so it is cleared before every redraw.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (progress != 0) {
			// Progress 1 draws the first stroke to its midpoint and 2 or 3 to its end; from 4 on
			// it stays complete.
			if (progress <= 3) {
				canvas.drawLine(line1.get(0).x, line1.get(0).y, line1.get(progress).x, line1.get(progress).y, paint);
			} else {
				canvas.drawLine(line1.get(0).x, line1.get(0).y, line1.get(3).x, line1.get(3).y, paint);
			}

			// Progress 5 draws the second stroke to its midpoint and 6 or 7 to its end; at 4 only
			// the first stroke shows.
			if (progress > 4) {
				canvas.drawLine(line2.get(0).x, line2.get(0).y, line2.get(progress - 4).x, line2.get(progress - 4).y, paint);
			}
		}

		c.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Cancelling on detach stops updates to a view that is no longer shown; progress keeps its
		// last value.
		stopAnimation();
	}

	public void runAnimation() {
		// Cancels any running animation first, so two animators never write progress at once.
		stopAnimation();

		// Eight integer steps over 400 ms, with the ease-in interpolator giving each step its
		// time.
		valueAnimator = ValueAnimator.ofInt(0, 7);
		valueAnimator.setDuration(400);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Integer)animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.setInterpolator(BezInterpolator.getEaseInInterpolator());
		valueAnimator.start();
	}

	public void stopAnimation() {
		if (valueAnimator != null) {
			valueAnimator.cancel();
			valueAnimator = null;
		}
	}
}
