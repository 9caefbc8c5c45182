/*
 * Draws the in-play scoreboard for head-to-head event rows, showing the two participants' scores
 * in the MEV scoreboard views. Drawing needs exactly two participants, a HEAD_TO_HEAD event type
 * and a GeneralPairGameScoreboard; otherwise bindInPlayScoreboard returns false. Score colour
 * marks whether the match is finished or still live.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.scoreboard.GeneralPairGameScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import java.util.Collection;

public class RecyclerItemEventH2H<H extends RecyclerItemEventH2H.Holder> extends RecyclerItemEvent<H> {

    RecyclerItemEventH2H(Event event, MarketFilter marketFilter, Collection<String> markets, boolean showEventName, Callback callback) {
        super(event, marketFilter, markets, showEventName, callback);
    }

    @Override
    protected boolean bindInPlayScoreboard(H holder) {
        Scoreboard scoreboard = mEvent.getScoreboard();
        // All three conditions must hold, and the cast below relies on the instanceof check here.
        if (mEvent.getParticipantsCount() == 2
                && mEvent.getType() == Event.Type.HEAD_TO_HEAD
                && scoreboard instanceof GeneralPairGameScoreboard) {
            // The match counts as finished if either the scoreboard says so or the event's
            // extended state does.
            int color = (scoreboard.isFinished() || mEvent.isFinishedByExtendedState())
                    ? R.color.sev_scoreboard_period : R.color.scoreboard_football_period_view_text_color_inplay;
            holder.scoreboardContainer.setVisibility(View.VISIBLE);
            // Index 0 and index 1 of the MEV scores are the first and second participant.
            holder.score1.setText(((GeneralPairGameScoreboard) scoreboard).getMEVScores()[0]);
            holder.score1.setTextColor(ContextCompat.getColor(holder.score1.getContext(), color));
            holder.score2.setText(((GeneralPairGameScoreboard) scoreboard).getMEVScores()[1]);
            holder.score2.setTextColor(ContextCompat.getColor(holder.score2.getContext(), color));
            return true;
        }
        return false;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.EVENT_H2H;
    }

    /**
     * The score views are looked up inside scoreboardContainer rather than the whole row.
     */
    public static class Holder extends RecyclerItemEvent.Holder {
        final TextView score1;
        final TextView score2;

        public Holder(View view, RecyclerItemType type, int color) {
            super(view, type, color);
            score1 = scoreboardContainer.findViewById(R.id.mev_scoreboard_score1);
            score2 = scoreboardContainer.findViewById(R.id.mev_scoreboard_score2);
        }
    }
}
