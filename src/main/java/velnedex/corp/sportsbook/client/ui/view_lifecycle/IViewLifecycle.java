/*
 * Declares view lifecycle and drawing hooks, all with empty defaults so implementers override only
 * what they need. The two canvas hooks return a canvas so that implementations can be chained,
 * each passing its result on to the next.
 */
package velnedex.corp.sportsbook.client.ui.view_lifecycle;

import android.graphics.Canvas;
import android.view.View;

import javax.validation.constraints.NotNull;

public interface IViewLifecycle {
    default void addListener(IViewLifecycle iViewLifecycle){}
    default void removeListener(@NotNull IViewLifecycle iViewLifecycle){}
    default void onAttachedToWindow(View view){}
    default void onDetachedFromWindow(){}
    @NotNull
    default Canvas draw(Canvas canvas) {return canvas;}
    default void afterDraw(Canvas canvas){}
    default Canvas onDraw(Canvas canvas) {return canvas;}
    default void afterOnDraw(Canvas canvas){}
    default void onSizeChanged(int w, int h, int oldW, int oldH) {} //Save size logic
    default void setChecked(boolean pChecked) {} //Update check state
    default void setEnabled(boolean pEnabled) {} //Update enabled state
}
