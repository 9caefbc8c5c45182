/*
 * Acts as one IViewLifecycle that forwards each call to every registered listener, in the order
 * the listeners were added. draw and onDraw are chained, so each listener receives the canvas the
 * previous one returned. Detaching notifies all listeners and then drops them, so listeners must
 * be added again after a new attach.
 */
package velnedex.corp.sportsbook.client.ui.view_lifecycle;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

public class ViewLifecycleCallbacksProvider implements IViewLifecycle {

    /**
     * A plain list: a listener added twice is called twice, and removeListener drops only its
     * first occurrence.
     */
    private List<IViewLifecycle> mLifecycleListeners = new ArrayList<>();

    @Override
    public void addListener(@NotNull IViewLifecycle iViewLifecycle) {
        mLifecycleListeners.add(iViewLifecycle);
    }

    @Override
    public void removeListener(@NotNull IViewLifecycle iViewLifecycle) {
        mLifecycleListeners.remove(iViewLifecycle);
    }

    @Override
    public void onAttachedToWindow(View view) {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.onAttachedToWindow(view);
    }

    @Override
    public void onDetachedFromWindow() {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.onDetachedFromWindow();
        // Cleared only after the loop so that every listener still receives the detach call.
        mLifecycleListeners.clear();
    }

    @Override
    public Canvas draw(Canvas canvas) {
        // c stays null until a listener returns a canvas. With listeners A and B, A gets the input
        // canvas and B gets A's result; if A returns null, B gets the input canvas again. With no
        // listeners, or a null from the last listener, the input canvas is returned.
        Canvas c = null;
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            if(c != null)
                c = viewLifecycle.draw(c);
            else
                c = viewLifecycle.draw(canvas);
        return c != null ? c : canvas;
    }

    @Override
    public void afterDraw(Canvas canvas) {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.afterDraw(canvas);
    }

    @Override
    public Canvas onDraw(Canvas canvas) {
        // Chained the same way as draw.
        Canvas c = null;
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            if(c != null)
                c = viewLifecycle.onDraw(c);
            else
                c = viewLifecycle.onDraw(canvas);
        return c != null ? c : canvas;
    }

    @Override
    public void afterOnDraw(Canvas canvas) {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.afterOnDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.onSizeChanged(w, h, oldW, oldH);
    }

    @Override
    public void setChecked(boolean pChecked) {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.setChecked(pChecked);
    }

    @Override
    public void setEnabled(boolean pEnabled) {
        for(IViewLifecycle viewLifecycle : mLifecycleListeners)
            viewLifecycle.setEnabled(pEnabled);
    }
}
