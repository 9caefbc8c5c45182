/*
 * Holds one sport-specific sets header as its only child and forwards each event to it. The child
 * is chosen from the event's sport and rebuilt only when none exists yet or the sport has changed,
 * so repeated updates for the same sport reuse one view. The static getGames turns a sets leader
 * board into a pair of Set values, one per participant, for each set slot; slots not yet reached
 * are padded with empty pairs.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.ui.view.scoreboards.SingleEventHeaderTitleView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.BaseballScoreboardHeaderView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.SetsScoreboardHeaderView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.TennisScoreboardHeaderView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.VolleyballScoreboardHeaderView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.vo.Set;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.util.Tuple;

public class SetsScoreboardHeader extends SingleEventHeaderTitleView {

    /**
     * Starts as Unknown and is updated by setEvent before refresh reads it.
     */
    private Sports mSport = Sports.Unknown;

    private SetsHeader mProxy;

    public SetsScoreboardHeader(final Context context) {
        super(context);
    }

    @Override
    public Type getType() {
        return Type.GENERAL_SETS;
    }

    @Override
    public void setEvent(Event e) {
        // A null event neither rebuilds nor forwards anything.
        if (e == null)
            return;

        Sports previousSport = mSport;
        mSport = e.getSport();

        // On the first call mProxy is null, so a child is always built before mProxy.setEvent
        // runs.
        if (mProxy == null || previousSport != mSport) {
            refresh();
        }

        mProxy.setEvent(e);
    }

    @Override
    protected void refresh() {
        // Reads mSport, so it must run after setEvent has stored the new sport.
        mProxy = instantiateHeader(mSport, getContext());

        // Every class instantiateHeader returns is a LinearLayout subclass, so the cast to View
        // holds.
        View realView = (View) mProxy;
        realView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Removes the old child first so only one sport header is shown at a time.
        removeAllViews();
        addView(realView);
    }

    private static SetsHeader instantiateHeader(Sports sport, Context context) {
        // Tennis, Volleyball and Baseball get their own views; every other sport, including
        // Unknown, gets the generic SetsScoreboardHeaderView.
        switch (sport) {
            case Tennis:
                return new TennisScoreboardHeaderView(context);

            case Volleyball:
                return new VolleyballScoreboardHeaderView(context);

            case Baseball:
                return new BaseballScoreboardHeaderView(context);

            default:
                return new SetsScoreboardHeaderView(context);
        }
    }

    /**
     * Builds one entry per slot up to length. Each slot at or after the current set gets (null,
     * null); each earlier slot gets a Set per participant with that participant's games and a won
     * flag. Example: current set 2, length 3, winners [0], games [6,4] and [3,5]. Slot 0 gives 6
     * (won) and 3. Slot 1 has no recorded winner, so it gives 4 and 5 with neither won. Slot 2
     * gives (null, null).
     */
    public static Tuple.AB<Set, Set>[] getGames(final Sports sport, final BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard, final int length) {
        //noinspection unchecked
        Tuple.AB<Set, Set>[] result = new Tuple.AB[length];

        Integer w1, w2;

        for (int w = 0; w < length; w++) {

            if (w >= leaderBoard.getCurrentSet()) {
                result[w] = Tuple.of(null, null);
            } else {
                // A slot with no recorded winner gets -1, so neither win flag is set.
                int winner = w < leaderBoard.getWinners().size() ? leaderBoard.getWinners().get(w) : -1;

                // A games list shorter than the slot index gives null games for that participant.
                if (w < leaderBoard.getPGames(0).size()) {
                    w1 = leaderBoard.getPGames(0).get(w);
                } else {
                    w1 = null;
                }

                if (w < leaderBoard.getPGames(1).size()) {
                    w2 = leaderBoard.getPGames(1).get(w);
                } else {
                    w2 = null;
                }

                boolean win1 = winner == 0;
                boolean win2 = winner == 1;

                result[w] = Tuple.of(Set.createSet(sport, w, leaderBoard.getCurrentSet().intValue(), w1, win1), Set.createSet(sport, w, leaderBoard.getCurrentSet().intValue(), w2, win2));
            }

        }

        return result;
    }
}
