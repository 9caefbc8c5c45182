/*
 * Adapts a WebContentWidget in the container view to the presenter's web-content calls, passing
 * load and stop through and adjusting margins and content alignment when the screen state changes.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.view.View;
import android.widget.FrameLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

public class WebContentView extends WidgetView implements IEventWidgetsView.IWebContentView {

    private WebContentWidget mWebWidget;

    public WebContentView(View view) {
        super(view);
        mWebWidget = view.findViewById(R.id.web_content_view);
        mWebWidget.setBackgroundColor(mWebWidget.getResources().getColor(R.color.event_widget_background));
    }

    @Override
    public AbsEventWidgetsPresenter.Type getType() {
        return AbsEventWidgetsPresenter.Type.WEB_CONTENT;
    }

    @Override
    public void stopContent() {
        mWebWidget.stopContent();
    }

    @Override
    public void loadUrl(String url) {
        mWebWidget.loadContent(url);
    }

    @Override
    public void updateScreenOrientation(EventWidgetsPresenter.State screenState) {
        // The default state gets a top margin of one control height and no right margin. Full
        // screen gets no top margin and a right margin of half the truncated control height, so 48
        // gives 24. Any other state gets neither margin.
        int marginTop = screenState == EventWidgetsPresenter.State.DEFAULT ? (int) mWebWidget.getResources().getDimension(R.dimen.widget_control_height) : 0;
        int marginRight = screenState == EventWidgetsPresenter.State.FULL_SCREEN ? (int) mWebWidget.getResources().getDimension(R.dimen.widget_control_height) / 2 : 0;
        // The cast requires the widget's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebWidget.getLayoutParams();
        params.topMargin = marginTop;
        params.rightMargin = marginRight;
        mWebWidget.setLayoutParams(params);
        // Full screen derives width from height; any other state derives height from width, as
        // applied in WebContentWidget.correctWebContainerDimensions.
        if (screenState == EventWidgetsPresenter.State.FULL_SCREEN) {
            mWebWidget.setContentAlignment(WebContentWidget.ALIGN_WIDTH);
        } else {
            mWebWidget.setContentAlignment(WebContentWidget.ALIGN_HEIGHT);
        }
    }
}
