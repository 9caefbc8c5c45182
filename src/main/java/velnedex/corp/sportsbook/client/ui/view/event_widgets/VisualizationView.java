/*
 * Hosts a SportRadarWebWidget found in the container view and forwards the presenter's
 * visualization calls to it: naming the widget by sport, passing the match id, loading a URL,
 * resizing and stopping. The constructor sets the background, an initial height and the listener.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

public class VisualizationView extends WidgetView implements IEventWidgetsView.IVisualizationView {

    private SportRadarWebWidget mWebWidget;

    public VisualizationView(View view, int widgetHeaderWidth, int widgetHeaderHeight, Listener listener) {
        super(view);
        mWebWidget = view.findViewById(R.id.visualization_view);
        mWebWidget.setBackgroundColor(mWebWidget.getResources().getColor(R.color.event_widget_background));
        // Height is the header height divided by 1.615 and truncated, so 323 becomes 200;
        // updateWidgetHeight applies the same rule, so the two must change together.
        mWebWidget.updateWidgetHeight(widgetHeaderWidth, (int) (widgetHeaderHeight / 1.615f), true);
        mWebWidget.setListener(listener);
    }

    @Override
    public AbsEventWidgetsPresenter.Type getType() {
        return AbsEventWidgetsPresenter.Type.VISUALIZATION;
    }

    @Override
    public void updateSportRadar(Sports sport, String sportRadarId) {
        // Football gets its own widget name string; every other sport shares one.
        mWebWidget.setWidgetName(mWebWidget.getContext().getString(sport == Sports.Football ? R.string.statistic_widget_lmt_n_football
                : R.string.statistic_widget_lmt_n));
        mWebWidget.setSportRadarId(sportRadarId);
    }

    @Override
    public void stopVisualization(){
        mWebWidget.stopVisualization();
    }

    @Override
    public void updateWidgetHeight(int widgetHeaderWidth, int widgetHeaderHeight){
        mWebWidget.updateWidgetHeight(widgetHeaderWidth, (int) (widgetHeaderHeight / 1.615f), true);
    }

    @Override
    public void loadUrl(String url){
        mWebWidget.loadUrl(url);
    }

    public interface Listener {
        void onVisualizationShown();
    }
}
