/*
 * Adds the games of the current set to the set-based tennis scoreboard. The set, serve and points
 * parts come from the parent, and this class draws the games and separator only if the parent
 * succeeded, hiding them once the event is finished.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;

import java.util.Collection;
import java.util.List;

public class RecyclerItemEventTennis extends RecyclerItemEventBaseSets<RecyclerItemEventTennis.Holder> {

    RecyclerItemEventTennis(Event event, MarketFilter marketFilter, Collection<String> markets, boolean showEventName, Callback callback) {
        super(event, marketFilter, markets, showEventName, callback);
    }

    @Override
    protected boolean bindInPlayScoreboard(Holder holder) {
        // The games are drawn only after the parent has drawn the shared scoreboard; otherwise the
        // method returns false.
        if (super.bindInPlayScoreboard(holder)) {
            BaseSetsScoreboard.BaseSetsLeaderBoard leaderBoard = (BaseSetsScoreboard.BaseSetsLeaderBoard) mEvent.getScoreboard().getLeaderBoard();
            if (leaderBoard == null) {
                return false;
            }
            List<Integer> games1 = leaderBoard.getPGames(0);
            List<Integer> games2 = leaderBoard.getPGames(1);

            // A finished event hides the games and separator and shows only the parent's parts.
            if (mEvent.isFinished()) {
                holder.gamesContainer.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            } else {
                // The current set is 1-based, so set 2 reads games entry 1. If the index runs past
                // the list, the last entry is used: for example, set 4 with 3 entries gives index
                // 3, which falls back to index 2.
                int index = leaderBoard.getCurrentSet() - 1;
                holder.gamesContainer.setVisibility(View.VISIBLE);
                holder.separator.setVisibility(View.VISIBLE);
                holder.games1.setText(String.valueOf(games1.get(index < games1.size() ? index : games1.size() -1)));
                holder.games2.setText(String.valueOf(games2.get(index < games2.size() ? index : games2.size() -1)));
            }
            return true;
        }
        return false;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.EVENT_TENNIS;
    }

    /**
     * Adds the games and separator views to the set-based holder.
     */
    public static class Holder extends RecyclerItemEventBaseSets.Holder {
        final View gamesContainer;
        final TextView games1;
        final TextView games2;
        final View separator;

        public Holder(View view, RecyclerItemType type, int color) {
            super(view, type, color);
            gamesContainer = view.findViewById(R.id.games_container);
            games1 = (TextView) view.findViewById(R.id.games_1);
            games2 = (TextView) view.findViewById(R.id.games_2);
            separator = view.findViewById(R.id.tennis_scores_separator);
        }
    }
}
