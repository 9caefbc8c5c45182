/*
 * Shows live volleyball set scores with the same layout as the generic sets live view, but hides
 * each player's point count after every update.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

/**
 * Class represent set/games live Event scores view
 */
public class VolleyballLiveScoresView extends SetsLiveScoresView {

    public VolleyballLiveScoresView(Context context) {
        super(context);
    }

    public VolleyballLiveScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyballLiveScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(@Nonnull Event event) {
        // The points visibility is reset after each call to the parent's update, because that
        // update can make the point views visible again.
        super.update(event);
        mP1PointView.setPointsVisibility(View.GONE);
        mP2PointView.setPointsVisibility(View.GONE);
    }
}
