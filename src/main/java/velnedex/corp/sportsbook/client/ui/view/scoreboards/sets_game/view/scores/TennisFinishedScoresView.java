/*
 * Finished tennis panel using the five-column finished grid. It widens every set cell, drops the
 * serve markers, and always shows a dash in the point cells.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public class TennisFinishedScoresView extends SetsFinishedScoresView {

    public TennisFinishedScoresView(Context context) {
        super(context);
    }

    public TennisFinishedScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TennisFinishedScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initSetViews() {
        // The super call fills the arrays first. The width then goes onto each cell's layout
        // params before the first layout.
        super.initSetViews();
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.scoreboard_tennis_set_view_width);
        for (int i = 0; i < getSetViewCount(); i++) {
            mP1SetViews[i].getLayoutParams().width = width;
            mP2SetViews[i].getLayoutParams().width = width;
        }
    }

    @Override
    void initPointViews() {
        super.initPointViews();
        // GONE removes the markers' space, unlike the INVISIBLE used by the live panels.
        mP1PointView.setServedPointVisibility(GONE);
        mP2PointView.setServedPointVisibility(GONE);
    }

    @Override
    public void update(@Nonnull Event event) {
        super.update(event);
        // Runs after the base update, so the dash always overwrites whatever point text it wrote.
        mP1PointView.setPointsCount("-");
        mP2PointView.setPointsCount("-");
    }

}
