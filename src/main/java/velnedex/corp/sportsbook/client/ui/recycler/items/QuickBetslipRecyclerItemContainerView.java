/*
 * A RelativeLayout that tells one optional listener each time setBackgroundColor is called on it.
 * Background changes made through other setters do not pass through the override and are not
 * reported.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

public class QuickBetslipRecyclerItemContainerView extends RelativeLayout {

    private BackgroundColorListener mBackgroundColorListener;

    public QuickBetslipRecyclerItemContainerView(Context context) {
        super(context);
    }

    public QuickBetslipRecyclerItemContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickBetslipRecyclerItemContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("InlinedApi")
    public QuickBetslipRecyclerItemContainerView(Context context,
                                                 AttributeSet attrs,
                                                 int defStyleAttr,
                                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setBackgroundColorListener(BackgroundColorListener backgroundColorListener) {
        mBackgroundColorListener = backgroundColorListener;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Applied first, so the listener runs after the view already shows the new colour.
        super.setBackgroundColor(color);
        if (mBackgroundColorListener != null) {
            mBackgroundColorListener.onBackgroundColorChanged(color);
        }
    }


    public interface BackgroundColorListener {
        void onBackgroundColorChanged(@ColorInt int newColor);
    }
}
