/*
 * Live tennis panel. It widens each of the five set cells and keeps the live serve markers and
 * point updates.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.R;

public class TennisLiveScoresView extends SetsLiveScoresView {

    public TennisLiveScoresView(Context context) {
        super(context);
    }

    public TennisLiveScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TennisLiveScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initSetViews() {
        super.initSetViews();
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.scoreboard_tennis_set_view_width);
        for (int i = 0; i < getSetViewCount(); i++) {
            mP1SetViews[i].getLayoutParams().width = width;
            mP2SetViews[i].getLayoutParams().width = width;
        }
    }

}
