/*
 * Draws the view's text centred horizontally and vertically in its bounds with one drawText call,
 * placed using the glyph bounds that the paint measures rather than the usual TextView text
 * layout.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CenteredTextView extends AppCompatTextView {

	private Rect mTextRect;

	public CenteredTextView(final Context context) {
		super(context);
	}

	public CenteredTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CenteredTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Empty text returns before anything is drawn, and super.onDraw is never called, so
		// TextView's own text drawing does not run here.
		if (getText().length() <= 0) {
			return;
		}

		final String text = getText().toString();

		final TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());

		if (mTextRect == null) {
			// The bounds rectangle is created on the first draw and reused on every later one.
			mTextRect = new Rect();
		}

		paint.getTextBounds(text, 0, text.length(), mTextRect);
		// Subtracting left and top centres the glyphs' ink box rather than the baseline origin: a
		// 100 px wide view with bounds left 2 and width 40 gives x = -2 + 30 = 28.
		final float x = -mTextRect.left + (getWidth() - mTextRect.width()) / 2;
		final float y = -mTextRect.top + (getHeight() - mTextRect.height()) / 2;

		canvas.drawText(text, 0, text.length(), x, y, paint);
	}

}
