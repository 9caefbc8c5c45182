/*
 * A button that draws an icon to the left of its title, placed by the measured text width rather
 * than as a compound drawable. Setting the icon grows the left padding by the icon width plus the
 * margin. mAddedPaddingLeft remembers that amount, so later padding changes replace it instead of
 * stacking it.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonWithDrawableBeforeTitle extends AppCompatButton {

    Drawable mDrawableBeforeTitle;
    private int mDrawableBeforeTitleMargin;
    private int mAddedPaddingLeft;

    public ButtonWithDrawableBeforeTitle(Context context) {
        this(context, null, 0);
    }

    public ButtonWithDrawableBeforeTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonWithDrawableBeforeTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Final because it resets the added amount. The caller's left value no longer contains the
     * icon space, so updatePadding adds that space once onto it.
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        mAddedPaddingLeft = 0;
        updatePadding();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawableBeforeTitle != null) {
            final Paint paint = getPaint();
            final CharSequence text = getText();
            final float textWidth = paint.measureText(text.toString());
            canvas.save();
            // Halves the leftover width: a 300 px button with a 100 px title and 48 px left
            // padding gives 152, so the icon starts at x 76. The icon draws inside its own bounds,
            // which the caller must set.
            float left = getWidth() - textWidth - getPaddingLeft();
            final int dx = (int) (left / 2f);
            final int dy = (getHeight() - mDrawableBeforeTitle.getIntrinsicHeight()) / 2;
            canvas.translate(dx, dy);
            mDrawableBeforeTitle.draw(canvas);
            canvas.restore();
        }
    }

    public void setDrawableBeforeTitle(Drawable icon, int margin) {
        mDrawableBeforeTitle = icon;
        mDrawableBeforeTitleMargin = margin;
        updatePadding();
    }

    private void updatePadding() {
        if (mDrawableBeforeTitle != null) {
            // Adds to the left padding without the icon. Padding 16, icon 24 and margin 8 give 16 + 24 + 8
            // = 48.
            final int added = mDrawableBeforeTitle.getIntrinsicWidth() + mDrawableBeforeTitleMargin;
            final int paddingLeft = getPaddingLeft() - mAddedPaddingLeft + added;
            mAddedPaddingLeft = added;
            super.setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == this.isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        Drawable icon = mDrawableBeforeTitle;
        if (icon != null) {
            if (enabled) {
                icon.setAlpha(0xFF);
            } else {
                icon.setAlpha(122);
            }
        }
    }
}
