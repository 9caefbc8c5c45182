/*
 * Codes a page returns from dispatchTouch, telling SliderPager how to handle the touch.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.view.MotionEvent;

interface TouchDelegate {
    int APP = 0;
    int PAGER = 1;
    int IGNORE = 2;
    int INACCESSIBLE = 3;

    int dispatchTouch(MotionEvent event);
}
