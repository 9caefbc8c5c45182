/*
 * Layout that hosts the headers and the list and forwards nested-scroll callbacks from the
 * scrolling child to the manager set via setScrollingManager. Until a manager is set it declines
 * nested scrolls and ignores pre-scroll and scroll events, while acceptance and stop callbacks are
 * never forwarded.
 */
package velnedex.corp.sportsbook.client.ui.scrolling_headers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;

/**
 * Parent view for support HeadersView scrolling
 */
public class ScrollingHeadersParent extends RelativeLayout implements NestedScrollingParent2 {

    private ScrollingHeadersManager mScrollingManager;

    public ScrollingHeadersParent(Context context) {
        super(context);
    }

    public ScrollingHeadersParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingHeadersParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollingHeadersParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called from the manager's constructor.
     */
    public void setScrollingManager(ScrollingHeadersManager scrollingManager) {
        mScrollingManager = scrollingManager;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Returning false means the child does not route this gesture's later nested callbacks to
        // this parent.
        return mScrollingManager != null && mScrollingManager.onStartNestedScroll(child, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if(mScrollingManager != null) {
            // The consumed array is passed through, so the manager's writes to consumed[1] tell
            // the child how much of dy was used.
            mScrollingManager.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // no op
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if(mScrollingManager != null) {
            mScrollingManager.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // no op
    }
}
