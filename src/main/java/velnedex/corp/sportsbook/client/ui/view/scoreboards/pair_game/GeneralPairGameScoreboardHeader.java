/*
 * Adds a score state to the pair-game header. After the base class sets up the vs layout, this
 * decides whether a score should replace the vs label and fills in the score and per-participant
 * red-card badges. The score text comes from the MEV scores when the scoreboard is a
 * GeneralPairGameScoreboard. The red-card counts come from the event's statistics, cast to
 * FootballStatistics.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.pair_game;

import android.content.Context;
import android.widget.TextView;

import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.scoreboard.GeneralPairGameScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.bean.stats.FootballStatistics;

public class GeneralPairGameScoreboardHeader extends BasePairGameScoreboardHeader {

    public GeneralPairGameScoreboardHeader(Context context) {
        super(context);
    }

    @Override
    public void setEvent(Event e) {
        // Calls super first so the base state is in place; the visibilities set below override it.
        super.setEvent(e);
        if (e == null) {
            return;
        }

        Scoreboard scoreBoard = e.getScoreboard();

        boolean scoreboardRemoved = scoreBoard != null && scoreBoard.isRemoved();

        // Because && binds tighter than ||, the score shows when the event is in play with a
        // scoreboard that is not removed, or when a LIVE_SCORE event's extended state asks for a
        // scoreboard. For example, a LIVE_SCORE event that is not in play but has showScoreboard
        // set still shows its score.
        boolean hasNativeScoreboard = e.getProvider() == Event.Provider.LIVE_SCORE && e.getExtendedState() != null && e.getExtendedState().showScoreboard;
        boolean scoreVisible = e.inPlay() && !scoreboardRemoved || hasNativeScoreboard;

        vsView.setVisibility(scoreVisible ? GONE : VISIBLE);
        scoreView.setVisibility(scoreVisible ? VISIBLE : GONE);
        // Red-card badges are switched on here, but setParticipantsRedCards may hide them again
        // depending on the count.
        participant1RedCard.setVisibility(scoreVisible ? VISIBLE : GONE);
        participant2RedCard.setVisibility(scoreVisible ? VISIBLE : GONE);

        if (scoreVisible) {
            FootballStatistics footballStatistics = (FootballStatistics) e.getStatistics();

            // The H count goes to participant 1 and the A count to participant 2. Missing
            // statistics give null text, which hides the badge.
            String pStatistic = footballStatistics != null ? String.valueOf(footballStatistics.getHRCards()) : null;
            String mStatistic = footballStatistics != null ? String.valueOf(footballStatistics.getARCards()) : null;

            String[] generalScore = scoreBoard instanceof GeneralPairGameScoreboard ? ((GeneralPairGameScoreboard) scoreBoard).getMEVScores() : null;
            // Without MEV scores the text is "0 : 0"; scores {"2", "1"} give "2 : 1".
            String score = generalScore != null ? generalScore[0] + " : " + generalScore[1] : "0 : 0";

            setParticipantsRedCards(participant1RedCard, pStatistic);
            setParticipantsRedCards(participant2RedCard, mStatistic);

            scoreView.setText(score);
        }
    }

    /**
     * Null, empty text or a value equal to Strings.DIGITS[0] hides the badge. A value equal to
     * Strings.DIGITS[1] shows the badge with no text. Any other value is shown as it is.
     */
    private void setParticipantsRedCards(TextView redCardView, String text) {
        if (Strings.isNullOrEmpty(text) || text.equals(Strings.DIGITS[0])) {
            redCardView.setVisibility(GONE);
        } else {

            if (text.equals(Strings.DIGITS[1])) {
                text = "";
            }

            redCardView.setVisibility(VISIBLE);
            redCardView.setText(text);
        }
    }
}
