/*
 * Overrides the measured width with the single-line width of the text plus padding, measured with
 * a copy of the paint taken at construction. If that width exceeds the max width, max width minus
 * padding is used; the height is always the size from the height spec.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Use when precise control over measured size is needed.
 *
 */

public class CustomAutoResizeTextView extends BaseTextView {
	private Paint mInitialPaint;

	public CustomAutoResizeTextView(Context context) {
		super(context);
		init();
	}

	public CustomAutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The copy fixes the measuring paint, so paint changes made after construction do not
		// affect the measured width.
		mInitialPaint = new Paint(getPaint());
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Until init has copied the paint, the width and height from super.onMeasure stand.
		if (mInitialPaint == null) {
			return;
		}
		final double widthMeasure = Math.ceil(mInitialPaint.measureText(getText(), 0, getText().length()) + getPaddingStart() + getPaddingEnd());
		// Text 120 px with 8 px padding each side measures 136; with max width 100 this yields
		// max(0, 100 - 16) = 84.
		final int width = (widthMeasure > getMaxWidth()) ? getMaxAvailableWidth() : (int) widthMeasure;
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int getMaxAvailableWidth() {
		return Math.max(0, getMaxWidth() - getPaddingStart() - getPaddingEnd());
	}
}
