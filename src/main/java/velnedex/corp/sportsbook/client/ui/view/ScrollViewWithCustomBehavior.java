/*
 * ScrollView whose touch interception can be handed to an attached IBehavior and whose bottom
 * fading edge is off unless a layout attribute allows it. With no behavior set, interception is
 * the standard ScrollView logic. With a behavior set, the behavior decides and can still reach the
 * standard logic through callSuperOnInterceptTouchEvent. Fading edges use a fixed color resource.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.behavior.IBehavior;
import velnedex.corp.sportsbook.client.ui.behavior.ICustomBehaviorView;

public class ScrollViewWithCustomBehavior extends ScrollView implements ICustomBehaviorView<ScrollViewWithCustomBehavior> {

    private IBehavior<ScrollViewWithCustomBehavior> mCustomBehavior;
    private boolean allowBottomFadingEdge;

    public ScrollViewWithCustomBehavior(Context context) {
        this(context, null);
    }

    public ScrollViewWithCustomBehavior(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewWithCustomBehavior(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute defaults to false, so the bottom fade stays off unless a layout enables
        // it.
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithBottomFading, 0, 0);
        // The typed array is recycled in finally, so it is released even if reading fails.
        try {
            allowBottomFadingEdge = array.getBoolean(R.styleable.ViewWithBottomFading_allowBottomFadingEdge, false);
        } finally {
            array.recycle();
        }
    }


    @Override
    public int getSolidColor() {
        return ContextCompat.getColor(getContext(), R.color.fading_edge_color);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mCustomBehavior != null) {
            return mCustomBehavior.onInterceptTouchEvent(this, event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean callSuperOnInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setBehavior(final IBehavior<ScrollViewWithCustomBehavior> behavior) {
        mCustomBehavior = behavior;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return allowBottomFadingEdge ? super.getBottomFadingEdgeStrength() : 0;
    }
}
