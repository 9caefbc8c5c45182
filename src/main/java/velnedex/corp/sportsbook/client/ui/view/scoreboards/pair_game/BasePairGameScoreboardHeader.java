/*
 * Builds a two-participant scoreboard header and fills it from an Event with participant names,
 * team colour swatches, a "vs" label and a period timer. The constructor inflates the layout and
 * looks up every child view once. It keeps them in package-private fields so that subclasses in
 * this package can change them after calling setEvent. For a non-null event, setEvent puts the
 * header into a pre-score state: the vs label is shown and the score and red-card views are
 * hidden. A subclass that shows a score calls super.setEvent first and then switches those views.
 * The text colours depend on whether the event is in play and whether the scoreboard has finished.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.pair_game;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.SingleEventHeaderTitleView;
import velnedex.corp.sportsbook.client.ui.view.visualization.TeamIndicatorView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import java.util.Iterator;

public class BasePairGameScoreboardHeader extends SingleEventHeaderTitleView {

    TextView participant1RedCard, participant2RedCard;
    BaseTextView participant1, participant2, vsView, scoreView;

    PeriodTimerView countDownTimeView;
    TeamIndicatorView participantColor1, participantColor2;

    public BasePairGameScoreboardHeader(Context context) {
        super(context);

        // The layout is inflated with no parent, so its root loses any layout params from XML; the
        // next line sets match-parent params before the view is added.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.single_event_view_football_scoreboard_header, null);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        vsView = linearLayout.findViewById(R.id.vs_view);
        scoreView = linearLayout.findViewById(R.id.score_view);
        countDownTimeView = linearLayout.findViewById(R.id.time_view);
        participant1 = linearLayout.findViewById(R.id.participant_1);
        participant2 = linearLayout.findViewById(R.id.participant_2);
        // The first participant's swatch is the view with id team_indicator_guest, and the second
        // participant's swatch is team_indicator_home.
        participantColor1 = linearLayout.findViewById(R.id.team_indicator_guest);
        participantColor2 = linearLayout.findViewById(R.id.team_indicator_home);
        participant1RedCard = linearLayout.findViewById(R.id.participant_1_red_card);
        participant2RedCard = linearLayout.findViewById(R.id.participant_2_red_card);

        addView(linearLayout);

        // This runs after every child view is bound, so a refresh implementation can use these
        // fields.
        refresh();
    }

    @Override
    protected void refresh() {
    }

    @Override
    public Type getType() {
        return Type.BASE_PAIR;
    }

    @Override
    public void setEvent(Event e) {
        // A null event leaves every view as it was.
        if (e == null) {
            return;
        }

        // Takes the first two participants in iterator order. The event must have at least two,
        // because Iterator.next throws NoSuchElementException when none are left.
        Iterator<Participant> iterator = e.getParticipants();

        Participant p1 = iterator.next();
        Participant p2 = iterator.next();

        participant1.setText(p1.getName());
        // Names use the in-play colour only when inPlayReal is true; otherwise they use the
        // football participant colour.
        participant1.setTextColor(ContextCompat.getColor(getContext(), e.inPlayReal() ? R.color.scoreboard_participant_text_color_in_play : R.color.football_participant_text_color));
        participant2.setText(p2.getName());
        participant2.setTextColor(ContextCompat.getColor(getContext(), e.inPlayReal() ? R.color.scoreboard_participant_text_color_in_play : R.color.football_participant_text_color));

        // A colour of zero on either side hides both swatches, so one swatch is never shown alone.
        // With both colours set, the swatches are still shown only when statistics are present.
        if (p1.getColor() != 0 && p2.getColor() != 0) {
            participantColor1.setTeamIndicatorColor(p1.getColor());
            participantColor2.setTeamIndicatorColor(p2.getColor());
            participantColor1.setVisibility(e.isStatisticsPresent() ? VISIBLE : GONE);
            participantColor2.setVisibility(e.isStatisticsPresent() ? VISIBLE : GONE);
        } else {
            participantColor1.setVisibility(GONE);
            participantColor2.setVisibility(GONE);
        }

        Scoreboard scoreboard = e.getScoreboard();
        // With no scoreboard this is false, so the timer stays visible.
        boolean scoreboardRemoved = scoreboard != null && scoreboard.isRemoved();

        // Pre-score state: vs label on, score and red cards off. GeneralPairGameScoreboardHeader
        // switches these afterwards.
        vsView.setVisibility(VISIBLE);
        vsView.setTextColor(ContextCompat.getColor(getContext(), e.inPlayReal() ? R.color.scoreboard_participant_text_color_in_play : R.color.scoreboard_football_vs_view_text_color));
        scoreView.setVisibility(GONE);

        participant1RedCard.setVisibility(GONE);
        participant2RedCard.setVisibility(GONE);

        countDownTimeView.setText(e.getSEVPeriodString(ClientContext.getInstance()), e);
        // The period text is always set; the timer is hidden only when the scoreboard is marked
        // removed.
        countDownTimeView.setVisibility(scoreboardRemoved ? GONE : VISIBLE);

        // A finished scoreboard selects sev_scoreboard_period; any other case, including a null
        // scoreboard, selects the in-play period colour.
        int colorResId = scoreboard != null && scoreboard.isFinished() ? R.color.sev_scoreboard_period : R.color.scoreboard_football_period_view_text_color_inplay;
        scoreView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
        // The timer takes the same colour as the score only while inPlay is true; otherwise it
        // takes the neutral period colour.
        countDownTimeView.setTextColor(ContextCompat.getColor(getContext(), e.inPlay() ? colorResId : R.color.scoreboard_football_period_view_text_color));
    }

}
