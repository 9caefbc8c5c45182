/*
 * An AnimatedButton subclass that adds no behaviour and only forwards the three standard view
 * constructors, so it acts exactly like AnimatedButton under a separate class name.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.util.AttributeSet;

public class AnimatedRestrictionPageButton extends AnimatedButton {
    public AnimatedRestrictionPageButton(Context context) {
        super(context);
    }

    public AnimatedRestrictionPageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedRestrictionPageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
