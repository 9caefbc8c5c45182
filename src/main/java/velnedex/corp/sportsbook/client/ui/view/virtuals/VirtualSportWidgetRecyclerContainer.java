/*
 * A FrameLayout that passes its window visibility changes to one optional listener. This lets code
 * outside the view react when the window holding it is shown or hidden. Only one listener is kept,
 * and each call to setWindowVisibilityListener replaces the previous one.
 */
package velnedex.corp.sportsbook.client.ui.view.virtuals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VirtualSportWidgetRecyclerContainer extends FrameLayout {

    public VirtualSportWidgetRecyclerContainer(@NonNull Context context) {
        super(context);
    }

    public VirtualSportWidgetRecyclerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VirtualSportWidgetRecyclerContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VirtualSportWidgetRecyclerContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface WindowVisibilityListener {
        void onWindowVisibilityChanged(int visibility);
    }

    /**
     * This may stay null. In that case window visibility changes are handled only by FrameLayout
     * itself.
     */
    private WindowVisibilityListener mWindowVisibilityListener;

    public void setWindowVisibilityListener(WindowVisibilityListener listener) {
        this.mWindowVisibilityListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The framework handling in super runs first, and the listener is told afterwards with the
        // same visibility value.
        super.onWindowVisibilityChanged(visibility);
        if (mWindowVisibilityListener != null) {
            // The listener receives the raw visibility constant, such as VISIBLE, INVISIBLE or
            // GONE, and is called again on every change while one is set.
            mWindowVisibilityListener.onWindowVisibilityChanged(visibility);
        }
    }
}
