/*
 * An ImageView that consumes a touch only where the bitmap pixel under it is not fully
 * transparent, so touches on transparent areas are not consumed and can reach views behind.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ContentClickableView extends ImageView {

	public static final float TRANSPARENT_FACTOR = 0f;

	public ContentClickableView(Context context) {
		super(context);
	}

	public ContentClickableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentClickableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ContentClickableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float alpha = getImageAlphaFromPixel((int) event.getX(), (int) event.getY());
		// Returns the hit test directly without calling super.onTouchEvent; any alpha above 0
		// counts.
		boolean consume = alpha > TRANSPARENT_FACTOR;
		return consume;
	}

	public float getImageAlphaFromPixel(int x, int y) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0)
			return 0;

		// Requires a BitmapDrawable; any other drawable type fails this cast.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Maps view coordinates to bitmap pixels as if the bitmap is stretched over the whole
		// view: a 200 px bitmap in a 100 px view gives factor 2, so touch x 30 reads pixel 60.
		float factorX = (float) bitmap.getWidth() / (float) getWidth();
		float factorY = (float) bitmap.getHeight() / (float) getHeight();

		int pixelX = (int) (x * factorX);
		int pixelY = (int) (y * factorY);
		int rgb = 0;
		// A coordinate outside the bitmap, such as a touch at the right edge, throws; rgb then
		// stays 0, alpha is 0 and the touch is not consumed.
		try {
			rgb = bitmap.getPixel(pixelX, pixelY);
		} catch (Exception ignored) {
		}

		int A = Color.alpha(rgb);
		// Scales alpha from 0..255 to 0..1.
		return A / 255f;
	}
}
