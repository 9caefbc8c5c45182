package abbi.io.abbisdk;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recognizes taps on a target view among the touches of a window: a down and an up inside the
 * target, no further apart than the slop and no longer than the timeout. The up event of a tap is
 * handed to the callback.
 */
public class TouchHandler {

    public interface Callback {
        void onTouch(MotionEvent event);
    }

    private final int tapTimeout;
    private final int tapSlop;
    private final View target;
    private final Callback callback;
    private float downX;
    private float downY;
    private long downTime = -1;

    public TouchHandler(int tapTimeout, int tapSlop, View target, Callback callback) {
        this.tapTimeout = tapTimeout;
        this.tapSlop = tapSlop;
        this.target = target;
        this.callback = callback;
    }

    private boolean isInsideTarget(MotionEvent event) {
        if (target == null) {
            return true;
        }
        Rect rect = new Rect();
        return target.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public void process(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isInsideTarget(event)) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = event.getEventTime();
                } else {
                    downTime = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downTime >= 0
                        && event.getEventTime() - downTime <= tapTimeout
                        && Math.abs(event.getRawX() - downX) <= tapSlop
                        && Math.abs(event.getRawY() - downY) <= tapSlop
                        && isInsideTarget(event)) {
                    callback.onTouch(event);
                }
                downTime = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downTime = -1;
                break;
            default:
                break;
        }
    }
}
