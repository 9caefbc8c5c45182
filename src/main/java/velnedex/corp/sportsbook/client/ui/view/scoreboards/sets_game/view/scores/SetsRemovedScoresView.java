/*
 * Panel for removed events. It reports REMOVED and zero set columns, and its update leaves the
 * view untouched.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public class SetsRemovedScoresView extends BaseTextView implements ISetScoresView {

    public SetsRemovedScoresView(Context context) {
        super(context);
    }

    public SetsRemovedScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetsRemovedScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Type getType() {
        return Type.REMOVED;
    }

    @Override
    public void update(@Nonnull Event event) {

    }

    @Override
    public int getSetViewCount() {
        return 0;
    }

}
