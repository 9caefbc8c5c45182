/*
 * Checks that ItemHolderInPlayAnimation, when a row that has not been laid out is asked to go in
 * play, plays the change once the row is laid out and leaves the scoreboard showing the new text.
 * Holder is the smallest IAnimatedRecyclerHolder for this: a root FrameLayout holding a
 * PeriodTimerView, with the animation built around the holder itself.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.animations;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.white.label.Launcher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.Installed.class)
public class ItemHolderInPlayAnimationTest {

    static class Holder extends RecyclerView.ViewHolder implements IAnimatedRecyclerHolder {
        final PeriodTimerView scoreboard;
        /**
         * Field initializers run after super() and before the constructor body, so scoreboard is
         * still null when ItemHolderInPlayAnimation's constructor gets this holder.
         */
        final ItemHolderInPlayAnimation animations = new ItemHolderInPlayAnimation(this);

        Holder(FrameLayout root) {
            super(root);
            scoreboard = new PeriodTimerView(root.getContext());
            root.addView(scoreboard);
        }

        @Override public AnimationHolder animations() { return animations; }
        @Override public PeriodTimerView scoreboard() { return scoreboard; }
        @Override public View rootView() { return itemView; }
    }

    @Test
    public void inPlayRequestedBeforeLayoutPlaysOnceLaidOutAndShowsTheNewText() {
        Holder holder = new Holder(new FrameLayout(RuntimeEnvironment.getApplication()));
        // The starting text, so the check below sees a change.
        holder.scoreboard.setText("19:45");
        // A row bound before its first layout pass turns in play.
        holder.preMatchToInPlayUpdate(null, "1 - 0", true, true, ItemHolderInPlayAnimation.IN_PLAY_ANIMATION);
        // The row gets its first size here, 300 by 60, after the in-play change was already asked
        // for.
        holder.itemView.layout(0, 0, 300, 60);
        // Five seconds of looper time let the animation run to its end.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The old text, 19:45, has been replaced by the score passed above.
        assertEquals("1 - 0", holder.scoreboard.getText().toString());
    }
}
