/*
 * Base of the grid score panels. The constructor inflates a layout whose first two children are
 * the player rows. Each row holds getSetViewCount set cells followed by one point cell. The
 * constructor sizes the arrays and calls the overridable initSetViews and initPointViews, which
 * subclasses use to restyle. Each update writes points first, then sets, and only for sets-based
 * scoreboards that carry a leaderboard.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.SetsScoreboardHeader;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.vo.Set;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.util.Tuple;

import javax.annotation.Nonnull;

public abstract class SetsScoresView extends LinearLayout implements ISetScoresView {
    /**
     * Set cells for each player, one per column. Their length is fixed at construction by
     * getSetViewCount.
     */
    SetView[] mP1SetViews;
    SetView[] mP2SetViews;
    ViewGroup mRootChild;
    SetsPointView mP1PointView;
    SetsPointView mP2PointView;

    public SetsScoresView(Context context) {
        super(context);
        init();
    }

    public SetsScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetsScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflates with attachToRoot false, then adds the view explicitly, so mRootChild holds the
        // layout's own root ViewGroup.
        mRootChild = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.sev_sets_live_scores, this, false);
        addView(mRootChild);

        // Must come before initSetViews, which writes into these arrays. Subclass overrides run
        // here before their own constructor bodies, so they can rely only on constants.
        mP1SetViews = new SetView[getSetViewCount()];
        mP2SetViews = new SetView[getSetViewCount()];

        initSetViews();
        initPointViews();
    }

    void initSetViews(){
        // Child 0 is the first player's row and child 1 the second's. Any other child order breaks
        // every later lookup.
        ViewGroup player1Row = (ViewGroup)mRootChild.getChildAt(0);
        ViewGroup player2Row = (ViewGroup)mRootChild.getChildAt(1);

        for (int i = 0; i < getSetViewCount(); i++) {
            // Assumes each row's first getSetViewCount children are SetViews, and the cast fails
            // otherwise.
            mP1SetViews[i] = (SetView)player1Row.getChildAt(i);
            mP2SetViews[i] = (SetView)player2Row.getChildAt(i);
        }
    }

    void initPointViews(){
        ViewGroup player1Row = (ViewGroup) mRootChild.getChildAt(0);
        ViewGroup player2Row = (ViewGroup) mRootChild.getChildAt(1);

        // The point cell is the child right after the set cells. With five columns, that is index
        // 5 in each row.
        mP1PointView = (SetsPointView) player1Row.getChildAt(getSetViewCount());
        mP2PointView = (SetsPointView) player2Row.getChildAt(getSetViewCount());
    }

    void updateSetViews(@Nonnull Scoreboard scoreboard) {
        final BaseSetsScoreboard setsScoreboard;
        final BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = scoreboard instanceof BaseSetsScoreboard
                && (setsScoreboard = ((BaseSetsScoreboard) scoreboard)) instanceof BaseSetsScoreboard
                ? (BaseSetsScoreboard.BaseSetsLeaderBoard) setsScoreboard.getLeaderBoard()
                : null;

        // The leaderboard is null when the scoreboard is not sets-based or has none. All set cells
        // then stay as they were.
        if (leaderBoard != null) {
            // getGames receives the sport, the leaderboard and its number of sets. Each returned
            // pair holds player one's and player two's cell for one set.
            Tuple.AB<Set, Set> [] mGames = SetsScoreboardHeader.getGames(scoreboard.getSports(), leaderBoard, leaderBoard.getNumberOfSets());
            for (int i = 0; i < getSetViewCount(); i++) {
                // For example, three games show columns 0 to 2 and hide 3 and 4. Games beyond the
                // fifth are not shown.
                if(i < mGames.length) {
                    mP1SetViews[i].setVisibility(View.VISIBLE);
                    mP2SetViews[i].setVisibility(View.VISIBLE);

                    mP1SetViews[i].setSet(mGames[i].a);
                    mP2SetViews[i].setSet(mGames[i].b);
                }
                else {
                    mP1SetViews[i].setVisibility(View.GONE);
                    mP2SetViews[i].setVisibility(View.GONE);
                }
            }
        }
    }

    void updatePointViews(@Nonnull Scoreboard scoreboard){
        final BaseSetsScoreboard setsScoreboard;
        final BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = scoreboard instanceof BaseSetsScoreboard
                && (setsScoreboard = ((BaseSetsScoreboard) scoreboard)) instanceof BaseSetsScoreboard
                ? (BaseSetsScoreboard.BaseSetsLeaderBoard) setsScoreboard.getLeaderBoard()
                : null;

        if (leaderBoard != null) {
            // The player indexes are passed in mirrored order, 0 then 1 for the first player and 1
            // then 0 for the second.
            mP1PointView.setPointsCount(((BaseSetsScoreboard) scoreboard).getPlayerScore(leaderBoard, 0, 1));
            mP2PointView.setPointsCount(((BaseSetsScoreboard) scoreboard).getPlayerScore(leaderBoard, 1, 0));
        }
    }

    @Override
    public void update(@Nonnull Event event) {
        Scoreboard scoreboard = event.getScoreboard();
        // A null scoreboard leaves every cell unchanged. Points are updated before sets, and
        // subclasses such as the live panel hook into the point step.
        if (scoreboard != null) {
            updatePointViews(scoreboard);
            updateSetViews(scoreboard);
        }
    }


}
