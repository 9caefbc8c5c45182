/*
 * Volleyball event row for a recycler list. It reuses the sets-based event row for binding and
 * reports its own item type. After the inherited in-play scoreboard binding succeeds, it toggles
 * the selected state of both points backgrounds.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.scoreboard.BaseSetsScoreboard;

import java.util.Collection;

public class RecyclerItemEventVolleyball extends RecyclerItemEventBaseSets<RecyclerItemEventVolleyball.Holder> {

    public static class Holder extends RecyclerItemEventBaseSets.Holder {

        public Holder(View parentView, RecyclerItemType itemType, int resId) {
            super(parentView, itemType, resId);
        }
    }

    RecyclerItemEventVolleyball(Event event, MarketFilter marketToDisplay, Collection<String> highlightedIds, boolean marketGroupsDisabled, Callback callback) {
        super(event, marketToDisplay, highlightedIds, marketGroupsDisabled, callback);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.EVENT_VOLLEYBALL;
    }

    @Override
    protected boolean bindInPlayScoreboard(Holder holder) {
        final boolean bound;
        // The assignment inside the condition keeps the parent's result, so the method returns it
        // unchanged; the extra styling runs only when the parent bound a scoreboard.
        if (bound = super.bindInPlayScoreboard(holder)) {
            final BaseSetsScoreboard.BaseSetsLeaderBoard board = (BaseSetsScoreboard.BaseSetsLeaderBoard) mEvent.getScoreboard().getLeaderBoard();
            // The flag is true only with a leaderboard and a case-insensitive "SIXTH_SET" period;
            // in every other case both backgrounds are set to unselected.
            final boolean tiebreak = board != null && mEvent.getScoreboard().getPeriodId().equalsIgnoreCase("SIXTH_SET");
            holder.points1Bg.setSelected(tiebreak);
            holder.points2Bg.setSelected(tiebreak);
        }
        return bound;
    }

}
