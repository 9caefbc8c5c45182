/*
 * Drives a left-swipe-to-delete on one row at a time. It implements the listener that
 * ItemSwipeHelper calls. onSwipeStart claims the row's animated holder and blocks adapter data
 * updates. Progress moves the row by the horizontal offset. The finish picks a named animation,
 * either a delete by distance, a delete by speed, or a reset. When that animation ends the block
 * is lifted, the item is told it was removed if the animation was a delete, and swipeFinished
 * clears the claimed state so the next swipe can begin.
 */
package velnedex.corp.sportsbook.client.ui.recycler.helper.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.recycler.helper.ItemTouchHelperAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RemovableRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderDeleteCheckAnimation;
import velnedex.corp.sportsbook.core.Strings;

public class RemovableItemSwipeListener<T extends RemovableRecyclerItem> implements ItemSwipeHelper.OnItemSwipeListener {

    /**
     * Speed threshold in pixels per millisecond for a fast delete.
     */
    private static int SWIPE_SPEED = 3;

    float mInitialTouchX = -1;
    float mDx = 0;

    /**
     * Non-null from a successful onSwipeStart until swipeFinished; readyToSwipe returns false all
     * that time.
     */
    IAnimatedRecyclerHolder mHolder;
    ItemHolderDeleteCheckAnimation mAnimations;

    private long mSwipeStartTime;
    private long mSwipeEndTime;
    private float mSwipeSpeed;

    private float mDeletedActionDetected;

    private int mAdapterPosition = -1;
    /**
     * Names the running animation; an empty string means none is running.
     */
    String mAnimationName = "";

    T mItem;
    protected final ItemTouchHelperAdapter mAdapter;

    public RemovableItemSwipeListener(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    private AnimatorListenerAdapter mListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            RemovableItemSwipeListener.this.onAnimationEnd();
        }
    };


    @Override
    public boolean onSwipeStart(PointF initialPoint, RecyclerView.ViewHolder holder) {
        if (isSwipeBlocked(holder)) {
            return false;
        }

        mSwipeStartTime = System.currentTimeMillis();
        mAdapter.onBlockDataUpdates(true);

        // Swiping half the row width deletes, e.g. 200 px on a 400 px row.
        mDeletedActionDetected = mHolder.rootView().getWidth() * 0.5f;
        mAdapterPosition = holder.getAdapterPosition();
        if (mAdapterPosition != RecyclerView.NO_POSITION) {
            mItem = (T) mAdapter.getItem(mAdapterPosition);
        }

        // Any animation still running on the holder is cancelled before the new offset is applied.
        mHolder.animations().cancelAll();
        mInitialTouchX = initialPoint.x;
        mDx = 0;

        return true;
    }

    @Override
    public void onSwipeProgress(MotionEvent event, int swipeDirection) {
        //we allow user to swipe only to the left side
        if (swipeDirection == ItemSwipeHelper.LEFT) {
            updateDx(event.getX() - mInitialTouchX);
        } else {
            updateDx(0);
        }

        mAnimations.moveAnimation(swipeDirection, mDx);
    }

    @Override
    public void onSwipeFinished(MotionEvent event, int swipeDirection) {
        handleSwipeFinished(event, swipeDirection);
    }

    @Override
    public boolean readyToSwipe() {
        return mHolder == null;
    }

    @Override
    public boolean isAnimationRunning() {
        return !Strings.isNullOrEmpty(mAnimationName);
    }

    protected boolean handleSwipeFinished(MotionEvent event, int swipeDirection) {
        mSwipeEndTime = System.currentTimeMillis();
        calculateSwipeSpeed(event.getX() - mInitialTouchX);

        if (swipeDirection == ItemSwipeHelper.LEFT) {
            // Example on a 400 px row: 150 px in 40 ms is under 200 px, but its speed of 3.75
            // px/ms is above 3, so it deletes by speed.
            if (Math.abs(mDx) >= mDeletedActionDetected) {
                // User wants to delete and has swiped long enough - remove now
                mAnimationName = "leftSwipeDeleteItemAnimation";
            } else if (mSwipeSpeed > SWIPE_SPEED) {
                // User made a fast left swipe - remove fast
                mAnimationName = "leftSwipeDeleteItemAnimationLong";
            } else {
                // User didn't swipe far enough - reset position
                mAnimationName = "swipeFinishedAnimation";
            }
        } else {
            // User didn't swipe left at all - reset position
            mAnimationName = "swipeFinishedAnimation";
        }

        // Every branch above sets a name, so an animation is started and its end callback arrives
        // through mListener.
        return startAnimation();
    }

    boolean startAnimation() {
        if (!isAnimationRunning()) {
            return false;
        }

        Animator animation = mHolder.animations().animation(mAnimationName);
        animation.addListener(mListener);
        animation.start();
        return true;
    }

    /**
     * Claims the holder on first contact, unless it is not an IAnimatedRecyclerHolder or its
     * selection container is offset; the block also holds while an animation is running.
     */
    private boolean isSwipeBlocked(RecyclerView.ViewHolder holder) {
        if (holder instanceof IAnimatedRecyclerHolder && mHolder == null) {
            IAnimatedRecyclerHolder candidate = (IAnimatedRecyclerHolder) holder;
            if (candidate.selectionContainer().getTranslationX() > 0 ||
                    candidate.selectionContainer().getTranslationY() > 0) {
                return true;
            }
            mHolder = candidate;
            mAnimations = (ItemHolderDeleteCheckAnimation) mHolder.animations();
        }
        //we block swipe for elements in process of animation
        //we also block swipe when selector is not in base position
        return mHolder == null ||
                mHolder.selectionContainer().getTranslationX() > 0 ||
                mHolder.selectionContainer().getTranslationY() > 0 ||
                isAnimationRunning();
    }

    void swipeFinished() {
        if (mHolder == null) {
            return;
        }
        mHolder = null;
        mAnimationName = "";
        mItem = null;
        mAnimations = null;
    }

    /**
     * Each finishing animation unblocks data updates; only the delete animations also notify the
     * item.
     */
    protected void onAnimationEnd() {
        if (mAnimationName.equalsIgnoreCase("leftSwipeDeleteItemAnimation") ||
                mAnimationName.equalsIgnoreCase("leftSwipeDeleteItemAnimationLong")) {
            onItemDeleted();
        } else if (mAnimationName.equalsIgnoreCase("swipeFinishedAnimation")) {
            mAdapter.onBlockDataUpdates(false);
        }

        swipeFinished();
    }

    private void onItemDeleted() {
        mAdapter.onBlockDataUpdates(false);

        if (mItem != null) {
            mItem.onItemRemove();
        }
    }

    void updateDx(float dx) {
        mDx = dx;
    }

    /**
     * Speed is the absolute horizontal distance divided by the milliseconds between start and
     * finish.
     */
    private void calculateSwipeSpeed(float dx) {
        mSwipeSpeed = Math.abs(dx) / (mSwipeEndTime - mSwipeStartTime);  //distance/time;
    }
}
