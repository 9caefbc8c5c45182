/*
 * Shows Sport Radar football statistics for one event, one web widget per tab: commentary, stats,
 * lineup, H2H form and league table. The presenter drives the fragment through
 * IFootballStatisticView. updateContent sets the header and stores the event, showContent makes
 * the current tab's widget visible and loads the event's stats media id into it, and resetContent
 * clears every widget id. Only one widget is visible at a time, and none when the event has no
 * stats media. Closing the screen reports the source page and event id to the tracker.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.view.event_widgets.SportRadarWebWidget;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.SingleEventHeaderTitleView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventMedia;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.statistic.IFootballStatisticView;
import velnedex.corp.sportsbook.core.statistic.sport_radar.SportRadarFootballStatisticPresenter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class SportRadarFootballStatisticFragment extends TabsFragment<SportRadarFootballStatisticPresenter, IFootballStatisticView, FootballStatisticTabs> implements IFootballStatisticView {

    /**
     * Filled in onCreateView in the order commentary, stats, lineup, form, league table;
     * showActiveWidget and resetContent iterate over it.
     */
    private List<SportRadarWebWidget> mWidgets = new ArrayList<>();
    private Event mEvent;

    private ViewGroup mHeaderContent;
    private SingleEventHeaderTitleView mHeaderView;

    private SportRadarWebWidget mWebWidgetLineUp;
    private SportRadarWebWidget mWebWidgetStats;
    private SportRadarWebWidget mWebWidgetForm;
    private SportRadarWebWidget mWebWidgetLeagueTable;
    private SportRadarWebWidget mWebWidgetCommentary;
    private PageType mOpenedFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is an ordinal into PageType and defaults to the first constant; a value
        // outside the enum's range throws.
        mOpenedFrom = PageType.values()[getIntArgument("OPENING_PAGE_KEY", 0)];
    }

    @Override
    protected SportRadarFootballStatisticPresenter createPresenter(IClientContext clientContext) {
        return new SportRadarFootballStatisticPresenter(clientContext);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view for this class may be returned instead of a new one, so the widget
        // references and list below are rebound every time.
        View view = getCachedView(getClass().getName());
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_statistic_sport_radar, container, false);
        }
        mHeaderContent = view.findViewById(R.id.header_content);
        // Cleared first so a reused view does not add each widget twice.
        mWidgets.clear();
        mWebWidgetCommentary = view.findViewById(R.id.sport_radar_web_widget_commentary);
        mWidgets.add(mWebWidgetCommentary);
        mWebWidgetStats = view.findViewById(R.id.sport_radar_web_widget_stats);
        mWidgets.add(mWebWidgetStats);
        mWebWidgetLineUp = view.findViewById(R.id.sport_radar_web_widget_lineup);
        mWidgets.add(mWebWidgetLineUp);
        mWebWidgetForm = view.findViewById(R.id.sport_radar_web_widget_form);
        mWidgets.add(mWebWidgetForm);
        mWebWidgetLeagueTable = view.findViewById(R.id.sport_radar_web_league_table);
        mWidgets.add(mWebWidgetLeagueTable);
        view.findViewById(R.id.close_button).setOnClickListener(v -> onButtonCloseClick());
        return view;
    }

    @Override
    Spannable getTabName(FootballStatisticTabs tab, boolean enabled) {
        switch (tab) {
            case COMMENTARY:
                return new SpannableString(getString(R.string.statistics_commentary));
            case STATS:
                return new SpannableString(getString(R.string.statistics_stats));
            case LINEUP:
                return new SpannableString(getString(R.string.statistics_lineup));
            case H2H_FORM:
                return new SpannableString(getString(R.string.statistics_form));
            case LEAGUE_TABLE:
                return new SpannableString(getString(R.string.statistics_league_table));
        }
        return super.getTabName(tab, enabled);
    }

    @Override
    public boolean onActivityBackPressed() {
        // Always reports the back press as handled, whatever the superclass returns.
        super.onActivityBackPressed();
        return true;
    }

    @Override
    public void updateContent(Event event) {
        SingleEventHeaderTitleView.Type type = SingleEventHeaderTitleView.typeFromEvent(event);
        // The header view is rebuilt only when the event's header type changes; otherwise the
        // existing view just gets the new event.
        if (mHeaderView == null || type != mHeaderView.getType()) {
            mHeaderView = SingleEventHeaderTitleView.instantiate(type, getActivity());
            mHeaderContent.removeAllViews();
            mHeaderContent.addView(mHeaderView);
        }
        mEvent = event;
        mHeaderView.setEvent(mEvent);
        // Without stats media every widget is hidden, since passing null for the widget matches
        // none of them.
        if (mEvent.findStatsMedia(ClientContext.getInstance()) == null) {
            showActiveWidget(null, null);
        }
    }

    @Override
    public void showContent() {
        // Needs a prior updateContent, because it reads mEvent. Every tab loads the same stats
        // media id, only the widget differs.
        switch (mPresenter.getCurrentTab()) {
            case COMMENTARY:
                showActiveWidget(mWebWidgetCommentary, mEvent.findStatsMedia(ClientContext.getInstance()));
                break;
            case STATS:
                showActiveWidget(mWebWidgetStats, mEvent.findStatsMedia(ClientContext.getInstance()));
                break;
            case LINEUP:
                showActiveWidget(mWebWidgetLineUp, mEvent.findStatsMedia(ClientContext.getInstance()));
                break;
            case H2H_FORM:
                showActiveWidget(mWebWidgetForm, mEvent.findStatsMedia(ClientContext.getInstance()));
                break;
            case LEAGUE_TABLE:
                showActiveWidget(mWebWidgetLeagueTable, mEvent.findStatsMedia(ClientContext.getInstance()));
                break;
        }
    }

    @Override
    public void resetContent() {
        for (SportRadarWebWidget widget : mWidgets) {
            widget.clearSportRadarId();
        }
    }

    /**
     * An id is set only when both the widget and the media exist; visibility is still updated, so
     * a null widget hides all of them.
     */
    private void showActiveWidget(SportRadarWebWidget widget, EventMedia eventMedia) {
        if (widget != null && eventMedia != null) {
            widget.setSportRadarId(eventMedia.getId());
        }
        for (int i = 0; i < mWidgets.size(); i++) {
            SportRadarWebWidget radarWidget = mWidgets.get(i);
            // Compares by reference. INVISIBLE keeps the hidden widgets' layout space.
            if (radarWidget != widget) {
                radarWidget.setVisibility(View.INVISIBLE);
            } else {
                radarWidget.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public PageType getType() {
        return PageType.FOOTBALL_STATISTIC;
    }

    @Override
    public void setAvailableTabs(List<FootballStatisticTabs> tabs) {
        super.setAvailableTabs(tabs);
        // Two or fewer tabs fill the full width; three or more scroll, e.g. all five tabs give a
        // scrollable strip sized to its content.
        if (tabs.size() <= 2) {
            // fixed tab mode
            mTabLayout.setTabMode(1);
            mTabLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // scrollable tab mode
            mTabLayout.setTabMode(0);
            mTabLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mTabLayout.requestLayout();
    }

    @Override
    public boolean exit() {
        // Logs the close with the opening page, the flag true and the event id before the
        // superclass exits.
        UITrackDispatcher.IMPL.onStatisticsClosed(mOpenedFrom, true, mEvent.getId());
        return super.exit();
    }

    @Override
    protected IFootballStatisticView getIView() {
        return this;
    }

    /**
     * Progress is not shown; both progress callbacks do nothing.
     */
    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }
}
