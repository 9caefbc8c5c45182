/*
 * Header for volleyball events that plugs the volleyball live and finished score panels into the
 * shared sets header through two factory overrides. Its setEvent runs the shared setup first, then
 * reads the scoreboard's period id. When the game is over it shows the period label and bolds both
 * participants.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view;

import android.content.Context;
import android.view.View;

import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.ISetScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.VolleyballFinishedScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.VolleyballLiveScoresView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

public class VolleyballScoreboardHeaderView extends SetsScoreboardHeaderView {

    public VolleyballScoreboardHeaderView(Context context) {
        super(context);
    }

    @Override
    ISetScoresView createLiveScoresView(Context context) {
        return new VolleyballLiveScoresView(context);
    }

    @Override
    ISetScoresView createFinishedScoresView(Context context) {
        return new VolleyballFinishedScoresView(context);
    }

    @Override
    public void setEvent(Event event) {
        super.setEvent(event);

        // gameOver is false when there is no scoreboard, so an event without one always hides the
        // period label.
        Scoreboard scoreboard = event.getScoreboard();
        boolean gameOver = scoreboard != null && scoreboard.getPeriodId().equals("GAME_OVER");

        // show game period text view only when the game is over and the text isn't empty
        mGamePeriod.setVisibility((gameOver && mGamePeriod.getText().length() > 0) ? View.VISIBLE : View.GONE);

        // Bolding is only ever switched on here and never reset to false, so it stays on if this
        // view later gets an event that is not over.
        if(gameOver){
            mParticipant1.setParticipantBolding(true);
            mParticipant2.setParticipantBolding(true);
        }
    }
}
