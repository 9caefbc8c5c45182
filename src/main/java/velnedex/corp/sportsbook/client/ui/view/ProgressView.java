/*
 * Draws an animated spinner from a SpinnerDrawable that the view owns rather than sets as its
 * background. Thickness and color come from XML attributes with resource defaults. The spinner is
 * shown when the view is attached, visible and in a visible window, and is hidden otherwise. The
 * drawable's redraw requests and size changes are forwarded so each frame is drawn at the right
 * size.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.drawable.SpinnerDrawable;

public class ProgressView extends View {

    private SpinnerDrawable mSpinnerDrawable;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);

        Resources resources = context.getResources();
        float thickness = typed.getDimension(R.styleable.ProgressView_progressThickness,
                resources.getDimension(R.dimen.progress_view_bagel_thickness));

        int defaultColor = ContextCompat.getColor(getContext(), R.color.sb_colour_primary);
        int color = typed.getColor(R.styleable.ProgressView_progressColor, defaultColor);

        typed.recycle();
        mSpinnerDrawable = new SpinnerDrawable(this, color, thickness);
    }

    public void enableDelay(boolean enable) {
        // Enabling delays the spinner's appearance by 500 ms; disabling shows it at once.
        mSpinnerDrawable.setShowDelayMs(enable ? 500 : 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching restarts the spinner if the view's own visibility flag is VISIBLE.
        checkVisibility(getVisibility());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real change in width or height reaches the drawable, but the view redraws either
        // way.
        if (w != oldw || h != oldh) {
            mSpinnerDrawable.onParentSizeChanged(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mSpinnerDrawable.draw(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility belongs to changedView, which may be an ancestor, so hiding a parent also
        // hides the spinner.
        checkVisibility(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hides with the window, and shows again on return if the view itself is still visible.
        if (visibility != View.VISIBLE) {
            hideSpinner();
        } else {
            checkVisibility(getVisibility());
        }
    }

    private void checkVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            showSpinner();
        } else {
            hideSpinner();
        }
    }

    public void showSpinner() {
        if (mSpinnerDrawable != null) {
            mSpinnerDrawable.showSpinnerWithDelay();
            invalidate();
        }
    }

    private void hideSpinner() {
        if (mSpinnerDrawable != null) {
            mSpinnerDrawable.hideSpinner();
        }
    }

    public void setColor(@ColorInt int color) {
        mSpinnerDrawable.setBagelColor(color);
    }
}
