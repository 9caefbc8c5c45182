/*
 * Baseball variant of the sets header. It supplies baseball live and finished score views. After
 * the generic update it forces bold names, hides the won-sets counters and recolours the period
 * label by game phase. The scores area is hidden while the chosen scores view is of the prematch
 * type.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.BaseballFinishedScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.BaseballLiveScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.ISetScoresView;
import velnedex.corp.sportsbook.core.bean.Event;

public class BaseballScoreboardHeaderView extends SetsScoreboardHeaderView {

    public BaseballScoreboardHeaderView(Context context) {
        super(context);
    }

    @Override
    ISetScoresView createLiveScoresView(Context context) {
        return new BaseballLiveScoresView(context);
    }

    @Override
    ISetScoresView createFinishedScoresView(Context context) {
        return new BaseballFinishedScoresView(context);
    }

    @Override
    public void setEvent(Event e) {
        super.setEvent(e);

        // Runs after super.setEvent, so these calls replace the bolding and counters the base
        // class just set.
        mParticipant1.setParticipantBolding(true);
        mParticipant2.setParticipantBolding(true);

        mParticipant1.setWonSetsCount(null);
        mParticipant2.setWonSetsCount(null);

        // An empty period string hides the label instead of leaving a blank row.
        mGamePeriod.setVisibility(mGamePeriod.getText().length() > 0 ? VISIBLE : GONE);

        // In play at PRE_GAME uses the in-play period colour, not in play uses the neutral period
        // colour, and any other in-play period uses the inning colour.
        if (e.inPlay() && e.getScoreboard() != null && "PRE_GAME".equals(e.getScoreboard().getPeriodId())) {
            mGamePeriod.setTextColor(ContextCompat.getColor(getContext(), R.color.scoreboard_football_period_view_text_color_inplay));
        } else if (!e.inPlay()) {
            mGamePeriod.setTextColor(ContextCompat.getColor(getContext(), R.color.scoreboard_football_period_view_text_color));
        } else {
            mGamePeriod.setTextColor(ContextCompat.getColor(getContext(), R.color.scoreboard_baseball_inning_color));
        }

        // mScoresView is always set by super.setEvent, so its type can be read here.
        mScoresContainer.setVisibility(mScoresView.getType() == ISetScoresView.Type.PREMATCH ? GONE : VISIBLE);
    }
}
