/*
 * Draws the in-play scoreboard for baseball event rows: each side's total inning points, coloured
 * by whether the event is finished, plus serving indicators while it is live. bindInPlayScoreboard
 * returns true when it has drawn, and false for a missing scoreboard, the "PRE_GAME" period or a
 * scoreboard that is not a BaseballScoreboard.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseballScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import java.util.Collection;

public class RecyclerItemEventBaseball extends RecyclerItemEvent<RecyclerItemEventBaseball.Holder> {

    RecyclerItemEventBaseball(Event event, MarketFilter marketFilter, Collection<String> markets, boolean showEventName, Callback callback) {
        super(event, marketFilter, markets, showEventName, callback);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.EVENT_BASEBALL;
    }

    @Override
    protected boolean bindInPlayScoreboard(Holder holder) {
        Scoreboard scoreboard = mEvent.getScoreboard();
        // A null scoreboard or one still in "PRE_GAME" leaves the scoreboard undrawn.
        if (scoreboard != null && !"PRE_GAME".equals(scoreboard.getPeriodId())) {
            if (scoreboard instanceof BaseballScoreboard) {
                BaseballScoreboard baseballScoreboard = (BaseballScoreboard) scoreboard;
                // The leaderboard is used here only for the serving indicators.
                BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = baseballScoreboard.getLeaderBoard();
                holder.scoreboardContainer.setVisibility(View.VISIBLE);
                Context context = holder.scoreboardContainer.getContext();
                // Finished events use the period colour, and live events use the in-play colour.
                int color = mEvent.isFinished() ? R.color.sev_scoreboard_period : R.color.scoreboard_football_period_view_text_color_inplay;
                holder.totalInning1.setText(String.valueOf(baseballScoreboard.getP1TotalInningPoints()));
                holder.totalInning2.setText(String.valueOf(baseballScoreboard.getP2TotalInningPoints()));

                holder.totalInning1.setTextColor(ContextCompat.getColor(context, color));
                holder.totalInning2.setTextColor(ContextCompat.getColor(context, color));

                // Serving indicators are hidden once the event is finished.
                if (mEvent.isFinished()) {
                    holder.servingContainer.setVisibility(View.GONE);
                } else {
                    holder.servingContainer.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps each indicator's space, so both rows stay
                    // aligned.
                    holder.serving1.setVisibility(leaderBoard.isPServe(0) ? View.VISIBLE : View.INVISIBLE);
                    holder.serving2.setVisibility(leaderBoard.isPServe(1) ? View.VISIBLE : View.INVISIBLE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * View references for the inning totals and serving indicators of a baseball row.
     */
    public static class Holder extends RecyclerItemEvent.Holder {
        private final TextView totalInning1;
        private final TextView totalInning2;
        private final View servingContainer;
        private final View serving1;
        private final View serving2;

        public Holder(View view, RecyclerItemType type, int color) {
            super(view, type, color);
            totalInning1 = view.findViewById(R.id.total_inning_1);
            totalInning2 = view.findViewById(R.id.total_inning_2);
            servingContainer = view.findViewById(R.id.serving_indicators_container);
            serving1 = view.findViewById(R.id.serving_1);
            serving2 = view.findViewById(R.id.serving_2);
        }
    }
}
