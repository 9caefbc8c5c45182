/*
 * Tennis variant of the sets header. It supplies tennis live and finished score views and, once
 * the scoreboard's period is GAME_OVER, bolds both participant names after the generic update.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view;

import android.content.Context;

import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.ISetScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.TennisFinishedScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.TennisLiveScoresView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

public class TennisScoreboardHeaderView extends SetsScoreboardHeaderView {

    public TennisScoreboardHeaderView(Context context) {
        super(context);
    }

    @Override
    ISetScoresView createLiveScoresView(Context context) {
        return new TennisLiveScoresView(context);
    }

    @Override
    ISetScoresView createFinishedScoresView(Context context) {
        return new TennisFinishedScoresView(context);
    }

    @Override
    public void setEvent(Event e) {
        super.setEvent(e);

        Scoreboard scoreboard = e.getScoreboard();
        // A null scoreboard counts as not finished.
        boolean isFinished = scoreboard != null && scoreboard.getPeriodId().equals("GAME_OVER");

        // Runs after super.setEvent, so this bolding is the last change to the names on a finished
        // match.
        if (isFinished) {
            mParticipant1.setParticipantBolding(true);
            mParticipant2.setParticipantBolding(true);
        }
    }
}
