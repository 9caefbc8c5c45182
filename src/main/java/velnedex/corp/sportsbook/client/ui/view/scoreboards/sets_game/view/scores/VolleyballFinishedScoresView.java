/*
 * Hides both players' point counts and served-point markers in the finished-match scores layout
 * for volleyball, on top of the generic sets finished scores view.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Class represent set/games finished Event scores view
 */
public class VolleyballFinishedScoresView extends SetsFinishedScoresView {
    public VolleyballFinishedScoresView(Context context) {
        super(context);
    }

    public VolleyballFinishedScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyballFinishedScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initPointViews() {
        // The parent builds and sets up mP1PointView and mP2PointView first, so the GONE calls
        // below must come after it or the parent could reset them.
        super.initPointViews();
        mP1PointView.setPointsVisibility(View.GONE);
        mP2PointView.setPointsVisibility(View.GONE);

        mP1PointView.setServedPointVisibility(View.GONE);
        mP2PointView.setServedPointVisibility(View.GONE);
    }
}
