/*
 * Adds a check gesture to the removable swipe. A right swipe of at least 20% of the row width
 * toggles the row's checkbox; a left swipe still deletes as in the parent. The toggle is made with
 * the checkbox listener detached. The item hears about the new state only when the toggle
 * animation ends, and data updates are unblocked at that point.
 */
package velnedex.corp.sportsbook.client.ui.recycler.helper.swipe;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.helper.ItemTouchHelperAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.CheckableRecyclerItem;

public class CheckableRemovableItemSwipeListener extends RemovableItemSwipeListener<CheckableRecyclerItem> {
    /**
     * Right-swipe distance in pixels needed to toggle; e.g. a 500 px row needs 100 px, against 250
     * px for a delete.
     */
    private float mCheckedActionDetected;

    public CheckableRemovableItemSwipeListener(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean onSwipeStart(PointF initialPoint, RecyclerView.ViewHolder holder) {
        if (super.onSwipeStart(initialPoint, holder)) {
            // mHolder is set by the parent's onSwipeStart, so the width can be read only after
            // that call succeeds.
            mCheckedActionDetected = mHolder.rootView().getWidth() * 0.2f;
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeProgress(MotionEvent event, int swipeDirection) {
        // Unlike the parent, a right swipe moves the row, but only when the item allows checking;
        // with no item nothing moves at all.
        if ((mItem == null) || (swipeDirection == ItemSwipeHelper.RIGHT && !mItem.isCheckEnabled())) {
            return;
        }

        updateDx(event.getX() - mInitialTouchX);
        mAnimations.moveAnimation(swipeDirection, mDx);
    }

    @Override
    protected boolean handleSwipeFinished(MotionEvent event, int swipeDirection) {
        if (swipeDirection == ItemSwipeHelper.RIGHT &&
                (mItem != null && mItem.isCheckEnabled()) &&
                (Math.abs(mDx) >= mCheckedActionDetected)) {

            toggleCheckBoxWithoutAction();
            mAnimationName = "toggleItemAnimation";

            // Returns true once the toggle animation has started; short or left swipes fall
            // through to the parent's delete-or-reset handling.
            return startAnimation();
        }

        return super.handleSwipeFinished(event, swipeDirection);
    }

    @Override
    protected void onAnimationEnd() {
        if (mAnimationName.equalsIgnoreCase("toggleItemAnimation")) {
            onItemChecked();
        }
        // The parent then resets the listener state; it runs after onItemChecked so mItem and
        // mHolder are still set.
        super.onAnimationEnd();
    }

    private void onItemChecked() {
        mAdapter.onBlockDataUpdates(false);
        if (mItem != null) {
            mItem.onItemChecked(mHolder.checkBox().isChecked());
        }
    }

    /**
     * The checkbox listener is removed around performClick so the click does not fire it; the item
     * is told later in onItemChecked.
     */
    private void toggleCheckBoxWithoutAction() {
        CompoundButton.OnCheckedChangeListener checkedChangeListener = mHolder.checkBox().getListener();
        mHolder.checkBox().setListener(null);
        mHolder.checkBox().performClick();
        mHolder.checkBox().setListener(checkedChangeListener);
    }
}
