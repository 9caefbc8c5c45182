/*
 * Lays out text once, at construction, as a centred StaticLayout and draws it at a position the
 * caller passes in, optionally over a rounded background. The size is fixed at that point: the
 * width is the given width, and the height is the text height plus padding on both sides. Alpha
 * and colour filter go to both paints, so they take effect on the next draw.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class StaticLayoutDrawableWithPosition extends DrawableWithPosition {

	protected StaticLayout textLayout;
	protected Paint bkgPaint;
	protected int bkgCornerRadius;
	protected int padding;
	protected TextPaint textPaint;
	
	public StaticLayoutDrawableWithPosition(int widthIn, String text, TextPaint textPaint, Paint backgroundPaint, int bkgCornerRadius, int padding, int linesCount) {
		// If the width cannot hold both paddings, the padding is dropped. For example, a width of
		// 20 with padding 10 gives padding 0, and the text gets the full 20.
		if (widthIn <= padding * 2)
			padding = 0;
		
		this.textPaint = textPaint;
		// Uses the adjusted padding, so the check above must run first.
		textLayout = getTextLayout(text, textPaint, widthIn - padding * 2, linesCount);

		this.padding = padding;

		this.bkgPaint = backgroundPaint;
		this.bkgCornerRadius = bkgCornerRadius;
		this.width = widthIn;
		this.height = textLayout.getHeight() + padding * 2;
	}

	public StaticLayoutDrawableWithPosition(String text, TextPaint textPaint, int linesCount) {
		// Sizes the drawable to the text measured on one line, with no background and no padding.
		this((int) textPaint.measureText(text), text, textPaint, null, 0, 0, linesCount);
	}

	@Override
	public void draw(Canvas canvas, int x, int y) {
		if (bkgPaint != null)
			drawBackground(canvas, x, y);

		canvas.save();
		// Moves the layout origin inside the padding. The save and restore keep this translation
		// from reaching later drawing on the canvas.
		canvas.translate(x + padding, y + padding);

		textLayout.draw(canvas);

		canvas.restore();
	}
	
	protected void drawBackground(Canvas canvas, int x, int y) {
		canvas.drawRoundRect(x, y, x + width, y + height, bkgCornerRadius, bkgCornerRadius, bkgPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		if (bkgPaint != null)
			bkgPaint.setAlpha(alpha);
		
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (bkgPaint != null)
			bkgPaint.setColorFilter(cf);

		textPaint.setColorFilter(cf);
	}

	private StaticLayout getTextLayout(String text, TextPaint textPaint, int widthIn, int linesCount) {
		// On API 23 and above, the layout is capped at linesCount and ends with an ellipsis. The
		// older constructor below has neither, so linesCount has no effect there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, widthIn)
			.setMaxLines(linesCount).setAlignment(Layout.Alignment.ALIGN_CENTER).setEllipsize(TextUtils.TruncateAt.END)
			.setIncludePad(false).setLineSpacing(0, 1).build();
		} else {
			textLayout = new StaticLayout(text, 0, text.length(), textPaint, widthIn, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
		}

		return textLayout;
	}
}
