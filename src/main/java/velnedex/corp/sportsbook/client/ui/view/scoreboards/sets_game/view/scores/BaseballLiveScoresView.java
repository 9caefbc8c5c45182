/*
 * Live baseball score panel built on the five-column sets layout. Its init overrides run from the
 * base constructor: they hide every set column and restyle both point views. The empty
 * updateSetViews means those columns are never shown again. Each update shows only total inning
 * points and the serve markers.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseballScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import javax.annotation.Nonnull;

public class BaseballLiveScoresView extends SetsLiveScoresView {

    public BaseballLiveScoresView(Context context) {
        super(context);
    }

    public BaseballLiveScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseballLiveScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initSetViews() {
        ViewGroup player1Row = (ViewGroup) mRootChild.getChildAt(0);
        ViewGroup player2Row = (ViewGroup) mRootChild.getChildAt(1);

        for (int i = 0; i < getSetViewCount(); i++) {
            mP1SetViews[i] = (SetView) player1Row.getChildAt(i);
            mP1SetViews[i].setVisibility(View.GONE);
            mP2SetViews[i] = (SetView) player2Row.getChildAt(i);
            mP2SetViews[i].setVisibility(View.GONE);
        }
    }

    @Override
    void initPointViews() {
        // Must run first, because the base method assigns mP1PointView and mP2PointView, which the
        // lines below dereference.
        super.initPointViews();
        int pointMarginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.scoreboard_baseball_point_view_margin_left);
        int servedPointMarginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.scoreboard_baseball_served_point_margin_left);

        View player1Row = mRootChild.getChildAt(0);
        // findViewById searches this row's subtree, so it clears the background of the point
        // view's count container in the first row only.
        player1Row.findViewById(R.id.points_count_layout).setBackground(null);
        mP1PointView.setTextStyleBold(true);
        // Starts hidden. updatePointViews makes it visible only once a leaderboard is present.
        mP1PointView.setVisibility(GONE);
        mP1PointView.setViewLeftMargin(pointMarginLeft);
        mP1PointView.setServedPointLeftMargin(servedPointMarginLeft);

        View player2Row = mRootChild.getChildAt(1);
        player2Row.findViewById(R.id.points_count_layout).setBackground(null);
        mP2PointView.setTextStyleBold(true);
        mP2PointView.setVisibility(GONE);
        mP2PointView.setViewLeftMargin(pointMarginLeft);
        mP2PointView.setServedPointLeftMargin(servedPointMarginLeft);
    }

    @Override
    void updateSetViews(@Nonnull Scoreboard scoreboard) {

    }

    @Override
    void updatePointViews(@Nonnull Scoreboard scoreboard) {
        BaseballScoreboard baseballScoreboard = (BaseballScoreboard) scoreboard;
        BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = (BaseSetsScoreboard.BaseSetsLeaderBoard) baseballScoreboard.getLeaderBoard();
        if (leaderBoard != null) {
            mP1PointView.setPointsCount(String.valueOf(baseballScoreboard.getP1TotalInningPoints()));
            mP1PointView.setVisibility(VISIBLE);
            mP2PointView.setPointsCount(String.valueOf(baseballScoreboard.getP2TotalInningPoints()));
            mP2PointView.setVisibility(VISIBLE);
            // Each marker follows its own isPServe flag. For example, isPServe(0) true and
            // isPServe(1) false shows only the first player's marker.
            mP1PointView.setServedPointVisibility(leaderBoard.isPServe(0) ? View.VISIBLE : View.INVISIBLE);
            mP2PointView.setServedPointVisibility(leaderBoard.isPServe(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
