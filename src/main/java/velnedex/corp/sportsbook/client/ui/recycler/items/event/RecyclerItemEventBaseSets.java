/*
 * Draws the in-play scoreboard for set-based sports in event list rows: sets won, serving
 * indicators and current points for the two participants. bindInPlayScoreboard returns true only
 * when it has drawn the scoreboard, and subclasses such as the tennis row call it first and then
 * add their own parts. The Holder looks up the set, serve and points views once, when it is
 * created.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import java.util.Collection;

public abstract class RecyclerItemEventBaseSets<H extends RecyclerItemEventBaseSets.Holder> extends RecyclerItemEvent<H> {

    RecyclerItemEventBaseSets(Event event, MarketFilter marketFilter, Collection<String> markets, boolean showEventName, Callback callback) {
        super(event, marketFilter, markets, showEventName, callback);
    }

    @Override
    protected boolean bindInPlayScoreboard(H holder) {
        // The scoreboard is drawn only for a BaseSetsScoreboard with exactly two participants,
        // outside the "PRE_GAME" period and with a leaderboard present; every other case returns
        // false.
        Scoreboard scoreboard = mEvent.getScoreboard();
        if (scoreboard instanceof BaseSetsScoreboard && mEvent.getParticipantsCount() == 2) {
            if (!"PRE_GAME".equals(scoreboard.getPeriodId())) {
                BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = (BaseSetsScoreboard.BaseSetsLeaderBoard) scoreboard.getLeaderBoard();
                if (leaderBoard == null) {
                    return false;
                }
                holder.scoreboardContainer.setVisibility(View.VISIBLE);
                boolean isFinished = mEvent.isFinished();

                // Index 0 and index 1 are the first and second participant, matching rows 1 and 2
                // of the view.
                holder.sets1.setText(String.valueOf(leaderBoard.getPWonSets(0)));
                holder.sets2.setText(String.valueOf(leaderBoard.getPWonSets(1)));

                Context context = holder.scoreboardContainer.getContext();
                // Finished events use the period colour, and live events use the in-play colour.
                int color = isFinished ? R.color.sev_scoreboard_period : R.color.scoreboard_football_period_view_text_color_inplay;
                Typeface typeface = Brand.getFontStyle().getBoldFont(context);
                holder.sets1.setTextColor(ContextCompat.getColor(context, color));
                holder.sets2.setTextColor(ContextCompat.getColor(context, color));
                holder.sets1.setTypeface(typeface);
                holder.sets2.setTypeface(typeface);

                // Serving indicators and points are shown only while the event is not finished.
                if (isFinished) {
                    holder.servingContainer.setVisibility(View.GONE);
                } else {
                    holder.servingContainer.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the indicator's layout space, so the two
                    // rows stay aligned.
                    holder.serving1.setVisibility(leaderBoard.isPServe(0) ? View.VISIBLE : View.INVISIBLE);
                    holder.serving2.setVisibility(leaderBoard.isPServe(1) ? View.VISIBLE : View.INVISIBLE);
                }

                if (isFinished) {
                    holder.pointsContainer.setVisibility(View.GONE);
                } else {
                    holder.pointsContainer.setVisibility(View.VISIBLE);
                    Typeface pointsTypeface = Brand.getFontStyle().getRegularFont(context);
                    // The two index arguments are swapped for the second participant, (0, 1) here
                    // and (1, 0) below.
                    holder.points1.setText(((BaseSetsScoreboard) scoreboard).getPlayerScore(leaderBoard, 0, 1));
                    holder.points1.setTypeface(pointsTypeface);
                    holder.points2.setText(((BaseSetsScoreboard) scoreboard).getPlayerScore(leaderBoard, 1, 0));
                    holder.points2.setTypeface(pointsTypeface);

                }
                return true;
            }
        }
        return false;
    }

    /**
     * View references for the set, serve and points parts of a set-based scoreboard, found once
     * per inflated row.
     */
    public static class Holder extends RecyclerItemEvent.Holder {
        final View pointsContainer;
        final TextView points1;
        final TextView points2;
        final View points1Bg;
        final View points2Bg;
        final View servingContainer;
        final View serving1;
        final View serving2;
        final TextView sets1;
        final TextView sets2;

        public Holder(View view, RecyclerItemType type, int color) {
            super(view, type, color);
            pointsContainer = view.findViewById(R.id.points_container);
            points1 = (TextView) view.findViewById(R.id.points_1);
            points2 = (TextView) view.findViewById(R.id.points_2);
            points1Bg = view.findViewById(R.id.points_1_bg);
            points2Bg = view.findViewById(R.id.points_2_bg);
            servingContainer = view.findViewById(R.id.serving_indicators_container);
            serving1 = view.findViewById(R.id.serving_1);
            serving2 = view.findViewById(R.id.serving_2);
            sets1 = (TextView) view.findViewById(R.id.sets_1);
            sets2 = (TextView) view.findViewById(R.id.sets_2);
        }
    }
}
