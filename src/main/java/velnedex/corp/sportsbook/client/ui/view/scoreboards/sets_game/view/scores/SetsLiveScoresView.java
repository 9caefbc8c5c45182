/*
 * Live score panel for set-based games with five set columns. It adds serve markers on top of the
 * base point update.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import javax.annotation.Nonnull;

public class SetsLiveScoresView extends SetsScoresView {
    /**
     * Also read during base construction. It sizes the set arrays and puts the point view at child
     * index 5 of each row.
     */
    private final static int LIVE_SET_VIEW_COUNT = 5;

    public SetsLiveScoresView(Context context) {
        super(context);
    }

    public SetsLiveScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetsLiveScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Type getType() {
        return Type.LIVE;
    }

    @Override
    void updatePointViews(@Nonnull Scoreboard scoreboard) {
        // The base call writes the point texts first. This override then only toggles the serve
        // markers.
        super.updatePointViews(scoreboard);
        final BaseSetsScoreboard setsScoreboard;
        final BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = scoreboard instanceof BaseSetsScoreboard
                && (setsScoreboard = ((BaseSetsScoreboard) scoreboard)) instanceof BaseSetsScoreboard
                ? (BaseSetsScoreboard.BaseSetsLeaderBoard) setsScoreboard.getLeaderBoard()
                : null;

        // With no leaderboard, or a scoreboard that is not sets-based, the markers keep whatever
        // visibility they last had.
        if (leaderBoard != null) {
            mP1PointView.setServedPointVisibility(leaderBoard.isPServe(0) ? View.VISIBLE : View.INVISIBLE);
            mP2PointView.setServedPointVisibility(leaderBoard.isPServe(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getSetViewCount() {
        return LIVE_SET_VIEW_COUNT;
    }
}
