/*
 * Runs custom item animations for removals and upward moves on holders that implement
 * IAnimatedRecyclerHolder, and falls back to the base DefaultItemAnimator otherwise. A custom
 * removal chooses its animation name and duration from the row's alpha, plays the holder's
 * animator and reports its start and finish itself. While that removal plays, moves take the
 * default path. Each path rewrites the duration fields, so the getters report the path taken most
 * recently.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This custom animator should load different animation from different holder classes
 */

public class BetPlacementAnimator extends DefaultItemAnimator {

    /**
     * Set to 200 for a default removal and to 0 or 1000 by updateAnimationParams; reset to 1000
     * when a custom removal ends.
     */
    private long mRemovalDuration = 1000;
    private long mMoveDuration = 500;
    String mRemoveAnimationName = ItemHolderDeleteCheckAnimation.SIMPLE_DELETE_ITEM_ANIMATION;

    @Override
    public long getMoveDuration() {
        return mMoveDuration;
    }

    @Override
    public final long getRemoveDuration() {
        return mRemovalDuration;
    }

    /**
     * True between the custom remove animator's start and its end.
     */
    private boolean isCustomRemoveAnimationPlaying;

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        if (holder instanceof IAnimatedRecyclerHolder) {

            IAnimatedRecyclerHolder holderAnimations = (IAnimatedRecyclerHolder) holder;

            // A holder that refuses custom animation, or that lacks the interface, gets the 200 ms
            // default removal.
            if (holderAnimations.isCustomAnimationAllowed()) {

                updateAnimationParams(holder);

                // The holder stays in mRemoveAnimations until onAnimationEnd removes it, just
                // before dispatchFinishedWhenDone.
                mRemoveAnimations.add(holder);

                Animator removeAnimator = holderAnimations.animations().animation(mRemoveAnimationName);
                removeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dispatchRemoveStarting(holder);
                        isCustomRemoveAnimationPlaying = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //restore default remove duration in case changed by animation
                        ((IAnimatedRecyclerHolder) holder).allowCustomAnimation(false);
                        mRemovalDuration = 1000;
                        // The delete animators other than icon-click end with the holder's root
                        // view at alpha 0, so opacity is restored before the holder is handed
                        // back.
                        holder.itemView.setAlpha(1);
                        dispatchRemoveFinished(holder);
                        mRemoveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        isCustomRemoveAnimationPlaying = false;
                    }
                });
                removeAnimator.start();
                return;
            }
        }
        mRemovalDuration = 200;
        super.animateRemoveImpl(holder);
    }

    @Override
    protected void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY, int delay) {

        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;

        // A move from fromY 300 to toY 100 takes the custom path; a downward move, or any move
        // during a custom removal, uses the default.
        if (holder instanceof IAnimatedRecyclerHolder && fromY > toY && deltaY != 0 && !isCustomRemoveAnimationPlaying) {
            mMoveDuration = 500;
            final IAnimatedRecyclerHolder holderAnimator = ((IAnimatedRecyclerHolder) holder);
            final Animator moveToTopAnimator = holderAnimator.animations().animation(ItemHolderDeleteCheckAnimation.MOVE_TO_TOP_ITEM_ANIMATION);
            moveToTopAnimator.setStartDelay(delay);
            mMoveAnimations.add(holder);
            moveToTopAnimator.setDuration(getMoveDuration()).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    dispatchMoveStarting(holder);
                    holder.getAdapterPosition();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Android calls onAnimationEnd after a cancel, so the finish is still
                    // dispatched there once the translation is cleared.
                    view.setTranslationY(0);
                    if (deltaX != 0) {
                        view.setTranslationX(0);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mMoveDuration = 200;
                    moveToTopAnimator.removeListener(this);
                    dispatchMoveFinished(holder);
                    mMoveAnimations.remove(holder);
                    holderAnimator.allowCustomAnimation(false);
                    dispatchFinishedWhenDone();
                }
            });

            moveToTopAnimator.start();
        } else {
            mMoveDuration = 200;
            super.animateMoveImpl(holder, fromX, fromY, toX, toY, delay);
        }
    }

    /**
     * An itemView already at alpha 0 gets the simple delete with duration 0; any other gets
     * icon-click, whose two 500 ms phases add up to the 1000 ms set here.
     */
    private void updateAnimationParams(RecyclerView.ViewHolder holder) {
        if (holder.itemView.getAlpha() == 0) {
            mRemoveAnimationName = ItemHolderDeleteCheckAnimation.SIMPLE_DELETE_ITEM_ANIMATION;
            mRemovalDuration = 0;
        } else {
            mRemoveAnimationName = ItemHolderDeleteCheckAnimation.ICON_CLICK_DELETE_ITEM_ANIMATION;
            mRemovalDuration = 1000;
        }
    }

    @Override
    protected void addMoveAnimationsDelay(ArrayList<MoveInfo> moveInfos) {
        // Moves are sorted by fromY ascending and staggered 100 ms apart: fromY 300, 100, 200
        // become 100, 200, 300 with delays 0, 100 and 200 ms.
        Collections.sort(moveInfos, (obj1, obj2) -> {
            if (obj1.fromY > obj2.fromY) {
                return 1;
            } else if (obj1.fromY < obj2.fromY) {
                return -1;
            }
            return 0;
        });

        for (int i = 0; i < moveInfos.size(); i++) {
            moveInfos.get(i).delay = i * 100;
        }
    }

}
