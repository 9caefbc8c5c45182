/*
 * Finished-game score panel for baseball that reuses the live baseball layout and reports
 * FINISHED. It shows each side's total inning points and hides both serve markers.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import velnedex.corp.sportsbook.core.bean.scoreboard.BaseballScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import javax.annotation.Nonnull;

public class BaseballFinishedScoresView extends BaseballLiveScoresView {

    public BaseballFinishedScoresView(Context context) {
        super(context);
    }

    public BaseballFinishedScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseballFinishedScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the live version and does not call it, so serve state is never read. Totals appear
     * only when a leaderboard exists. Otherwise both point views keep the GONE state set by
     * initPointViews.
     */
    @Override
    void updatePointViews(@Nonnull Scoreboard scoreboard) {
        BaseballScoreboard baseballScoreboard = (BaseballScoreboard) scoreboard;
        if (baseballScoreboard.getLeaderBoard() != null) {
            mP1PointView.setPointsCount(String.valueOf(baseballScoreboard.getP1TotalInningPoints()));
            mP1PointView.setVisibility(VISIBLE);
            mP2PointView.setPointsCount(String.valueOf(baseballScoreboard.getP2TotalInningPoints()));
            mP2PointView.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the marker's space, so the point text sits where it
            // does in the live panel.
            mP1PointView.setServedPointVisibility(View.INVISIBLE);
            mP2PointView.setServedPointVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Type getType() {
        return Type.FINISHED;
    }
}
