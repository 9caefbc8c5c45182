/*
 * Implements every lifecycle hook as a no-op, for use where a handler is required but no behaviour
 * is wanted.
 */
package velnedex.corp.sportsbook.client.ui.view_lifecycle;

import android.graphics.Canvas;
import android.view.View;

import javax.validation.constraints.NotNull;

public class NullableViewLifecycleHandler implements IViewLifecycle {
    @Override
    public void addListener(IViewLifecycle iViewLifecycle) {}

    @Override
    public void afterDraw(Canvas canvas) {}

    @Override
    public void afterOnDraw(Canvas canvas) {}

    @Override
    @NotNull
    public Canvas draw(Canvas canvas) {
        return canvas;
    }

    @Override
    public void onAttachedToWindow(View view) {}

    @Override
    public void onDetachedFromWindow() {}

    @Override
    public Canvas onDraw(Canvas canvas) {
        return canvas;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {}

    @Override
    public void removeListener(IViewLifecycle iViewLifecycle) {}

    @Override
    public void setChecked(boolean pChecked) {}

    @Override
    public void setEnabled(boolean pEnabled) {}
}
