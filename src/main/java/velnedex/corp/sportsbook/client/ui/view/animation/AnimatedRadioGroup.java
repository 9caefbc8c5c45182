/*
 * A RadioGroup that, whenever a touch begins, turns animations on for the checked
 * AnimatedRadioButton among its direct children. The previously checked button can then play its
 * unchecked animation as the touch moves the selection elsewhere. The group never intercepts the
 * touch itself.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

public class AnimatedRadioGroup extends RadioGroup {

    public AnimatedRadioGroup(Context context) {
        super(context);
        init(context, null);
    }

    public AnimatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only direct children are scanned; buttons nested inside other layouts are not
            // reached.
            for (int i = 0; getChildCount() > i; i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof AnimatedRadioButton) {
                    AnimatedRadioButton childRadioButton = (AnimatedRadioButton) childAt;
                    if (childRadioButton.isChecked()) {
                        // Enable animations on the currently checked child when a touch starts
                        childRadioButton.setAnimationsEnable(true);
                    }
                }
            }
        }
        // The decision comes from the superclass, so children keep receiving the touch.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Empty hook; the one-argument constructor passes null attrs.
     */
    protected void init(Context ctx, AttributeSet attributeSet) {

    }
}
