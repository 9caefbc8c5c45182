/*
 * Sizes a RelativeLayout to the full screen when it is built, taking the width and height from
 * ViewUtils2.getScreenSize() as fixed pixel layout params.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.widget.RelativeLayout;

public class FullScreenLayout extends RelativeLayout {


    public FullScreenLayout(Activity activity) {
        super(activity);
        fitToScreen(activity);
    }

    private void fitToScreen(Activity activity) {
        Point screenSize = ViewUtils2.getScreenSize();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
        setLayoutParams(layoutParams);
    }


}
