/*
 * Tracks which of a holder's animators are running and keeps the RecyclerView holder from being
 * recycled while they run. The constructor casts the animated object to RecyclerView.ViewHolder,
 * so the object passed in must be both types.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.animations;

import android.animation.Animator;

import java.util.HashSet;
import java.util.Set;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;

public class ItemHolderAnimations extends AnimationHolder<IAnimatedRecyclerHolder> {
    private RecyclerView.ViewHolder holder;
    private final Set<Animator> running = new HashSet<>();

    ItemHolderAnimations(IAnimatedRecyclerHolder object) {
        super(object);
        holder = (RecyclerView.ViewHolder) object;
    }

    @Override
    protected void onAnimationStartListener(Animator animation) {
        // HashSet.add returns false for an animator already tracked, so a repeated start does not
        // call setIsRecyclable(false) again; end and cancel release only animators found in the
        // set.
        if (running.add(animation)) {
            holder.setIsRecyclable(false);
        }
    }

    @Override
    protected void onAnimationEndListener(Animator animation) {
        if(running.remove(animation) && !holder.isRecyclable()){
            holder.setIsRecyclable(true);
        }
    }

    @Override
    protected void onAnimationCancelListener(Animator animation) {
        if(running.remove(animation) && !holder.isRecyclable()){
            holder.setIsRecyclable(true);
        }
    }
}
