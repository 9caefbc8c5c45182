/*
 * Filter radio button whose check animation runs only while the button is enabled.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.util.AttributeSet;

public class MyBetsFilterButton extends FilterAnimatedRadioButton {
    public MyBetsFilterButton(Context context) {
        super(context);
    }

    public MyBetsFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBetsFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean showCheckAnimation() {
        return isEnabled();
    }
}
