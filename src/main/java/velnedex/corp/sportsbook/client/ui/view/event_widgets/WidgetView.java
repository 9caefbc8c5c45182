/*
 * Base for the event widget wrappers: holds the container view, switches it between VISIBLE and
 * GONE, and leaves sizing as a no-op for subclasses to override.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.view.View;

import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;

public abstract class WidgetView {

    private View mView;

    WidgetView(View view) {
        this.mView = view;
    }

    public void updateVisibility(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateSize(int width, int height) {

    }

    public abstract AbsEventWidgetsPresenter.Type getType();
}
