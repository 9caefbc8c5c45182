/*
 * Generic sets-game header, and the base for sport variants such as tennis and baseball. setEvent
 * fills both participant rows and shows won-sets counts while the event is live. It then chooses a
 * scores view type from the scoreboard state, sets the period label and passes the event to the
 * scores view. The scores view is rebuilt only when its type changes. Subclasses change the live
 * and finished views by overriding the two factory methods; the pre-match and removed views are
 * the same for every sport. Fields are protected so that subclasses can adjust them after calling
 * super.setEvent.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.SetsHeader;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.ISetScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.SetsFinishedScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.SetsLiveScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.SetsPreMatchScoresView;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores.SetsRemovedScoresView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import java.util.Iterator;

import javax.annotation.Nonnull;

public class SetsScoreboardHeaderView extends LinearLayout implements SetsHeader {

    protected SetsParticipantView mParticipant1;
    protected SetsParticipantView mParticipant2;

    protected ISetScoresView mScoresView;

    protected TextView mGamePeriod;

    protected ViewGroup mScoresContainer;

    public SetsScoreboardHeaderView(Context context) {
        super(context);

        // Passing this as the root attaches the layout's children directly to this view.
        inflate(context, R.layout.sev_header_base_sets, this);

        mParticipant1 = findViewById(R.id.participant_view_1);
        mParticipant2 = findViewById(R.id.participant_view_2);

        mGamePeriod = findViewById(R.id.sev_header_game_period);

        mScoresContainer = findViewById(R.id.sev_header_sets_scores_container);
    }

    @Override
    public void setEvent(Event e) {
        // The event must have at least two participants, because Iterator.next throws
        // NoSuchElementException when none are left.
        Iterator<Participant> iterator = e.getParticipants();

        Participant participant1 = iterator.next();
        Participant participant2 = iterator.next();

        mParticipant1.setParticipant(participant1.getName(), e.inPlayReal());
        mParticipant2.setParticipant(participant2.getName(), e.inPlayReal());

        Scoreboard scoreboard = e.getScoreboard();

        boolean scoreboardRemoved = scoreboard != null && scoreboard.isRemoved();
        // Counts appear only when a scoreboard exists, is not removed and the event is in play.
        // The leader board must be a BaseSetsLeaderBoard for the cast to succeed. When it is null,
        // the counters keep their earlier state.
        if (scoreboard != null && !scoreboardRemoved && e.inPlay()) {
            BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = (BaseSetsScoreboard.BaseSetsLeaderBoard) scoreboard.getLeaderBoard();

            if (leaderBoard != null) {
                mParticipant1.setWonSetsCount(String.valueOf(leaderBoard.getPWonSets(0)));
                mParticipant2.setWonSetsCount(String.valueOf(leaderBoard.getPWonSets(1)));
            }
        } else {
            mParticipant1.setWonSetsCount(null);
            mParticipant2.setWonSetsCount(null);
        }

        ISetScoresView.Type type = getType(e);

        // Rebuilding only on a type change lets repeated live updates reuse the same scores view.
        if (mScoresView == null || mScoresView.getType() != type) {
            mScoresView = createScoresView(type, getContext());
            mScoresContainer.removeAllViews();
            mScoresContainer.addView((View) mScoresView);
        }

        IClientContext context = ClientContext.getInstance();

        String period;
        // While in play at PRE_GAME the label shows the text for Scoreboard.Type.STARTED; in every
        // other case it shows the event's period string.
        if (!e.inPlay() || scoreboard == null || !"PRE_GAME".equals(scoreboard.getPeriodId())) {
            period = e.getSEVPeriodString(context);
        } else {
            period = context.getResourcesProvider().stringFromEnum(Scoreboard.Type.STARTED);
        }

        mGamePeriod.setText(period);
        mGamePeriod.setTextColor(ContextCompat.getColor(getContext(), !e.inPlay() ? R.color.scoreboard_football_period_view_text_color : R.color.scoreboard_football_period_view_text_color_inplay));

        // Runs after any swap, so the update always goes to the view that is currently shown.
        mScoresView.update(e);
    }

    ISetScoresView createLiveScoresView(Context context) {
        return new SetsLiveScoresView(context);
    }

    /**
     * Overridden by sport variants; createScoresView calls it for the FINISHED type.
     */
    ISetScoresView createFinishedScoresView(Context context) {
        return new SetsFinishedScoresView(context);
    }

    private ISetScoresView createScoresView(ISetScoresView.Type type, Context context) {
        ISetScoresView view;

        switch (type) {
            case PREMATCH:
                view = new SetsPreMatchScoresView(context);
                break;

            case FINISHED:
                view = createFinishedScoresView(context);
                break;

            case REMOVED:
                view = new SetsRemovedScoresView(context);
                break;

            default:
                view = createLiveScoresView(context);
                break;
        }

        return view;
    }

    /**
     * A removed scoreboard gives REMOVED before anything else is checked. A null scoreboard is
     * treated as period "". For "" or PRE_GAME the result is LIVE if the event is in play and
     * PREMATCH if not. GAME_OVER gives FINISHED, and any other period id gives LIVE.
     */
    private static ISetScoresView.Type getType(@Nonnull Event e) {
        Scoreboard scoreboard = e.getScoreboard();

        if (scoreboard != null && scoreboard.isRemoved())
            return ISetScoresView.Type.REMOVED;

        String periodId = scoreboard == null ? "" : scoreboard.getPeriodId();
        ISetScoresView.Type type;

        switch (periodId) {
            case "":
            case "PRE_GAME":
                type = e.inPlay() ? ISetScoresView.Type.LIVE : ISetScoresView.Type.PREMATCH;
                break;

            case "GAME_OVER":
                type = ISetScoresView.Type.FINISHED;
                break;

            default:
                type = ISetScoresView.Type.LIVE;
                break;
        }

        return type;
    }
}
