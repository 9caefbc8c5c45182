/*
 * Score panel for finished set-based games: five set columns, reporting the FINISHED phase.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;

public class SetsFinishedScoresView extends SetsScoresView {
    /**
     * The base constructor reads this through getSetViewCount to size the arrays. That works
     * before this class's constructor body runs because it is a compile-time constant.
     */
    private static final int FINISHED_SET_VIEW_COUNT = 5;

    public SetsFinishedScoresView(Context context) {
        super(context);
    }

    public SetsFinishedScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetsFinishedScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Type getType() {
        return Type.FINISHED;
    }

    @Override
    public int getSetViewCount() {
        return FINISHED_SET_VIEW_COUNT;
    }
}
