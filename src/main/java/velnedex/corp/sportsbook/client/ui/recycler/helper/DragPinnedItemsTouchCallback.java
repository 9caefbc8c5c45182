/*
 * Keeps a drag of pinned rows inside their own group, and drives drag and swipe through
 * ItemTouchHelper callbacks. Moves and dismissals go to the ItemTouchHelperAdapter by adapter
 * position, and the view holder is told when it is picked up and when it is released. Data updates
 * are blocked from the moment a drag or swipe is selected until clearView, so the list cannot
 * change under the gesture. onChildDraw looks at the rows above and below the dragged row. A row
 * at the edge of the pinned group may move only 20% of its height past that edge, and it springs
 * back in proportion when released.
 */
package velnedex.corp.sportsbook.client.ui.recycler.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;

import javax.annotation.Nullable;

public class DragPinnedItemsTouchCallback extends ItemTouchHelper.Callback {

    private static final float ALPHA_FULL = 1.0f;
    /**
     * Classifies the dragged row by its neighbours: TOP has no draggable row above it, BOTTOM has
     * none below, SINGLE has none on either side, and MIDDLE has draggable rows on both sides.
     */
    private static final int DRAGGED_ITEM_SINGLE = 0;
    private static final int DRAGGED_ITEM_MIDDLE = 1;
    private static final int DRAGGED_ITEM_TOP = 2;
    private static final int DRAGGED_ITEM_BOTTOM = 3;

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * dY of the last frame drawn while the finger was down, so release frames can scale the bounce
     * back from the clamped offset.
     */
    private float mLastDraggedDY;

    public DragPinnedItemsTouchCallback(ItemTouchHelperAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Grids allow dragging in all four directions and no swipe; lists allow vertical drag plus
     * start/end swipe, although swipes only begin through an explicit startSwipe because
     * isItemViewSwipeEnabled returns false.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    /**
     * Refuses to move over a row of another view type or onto a holder whose canBeMoved is false;
     * otherwise the swap is forwarded and true tells ItemTouchHelper the move happened.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (target instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) target;

            if (!itemViewHolder.canBeMoved()) {
                return false;
            }
        }

        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * Only drag frames are adjusted; swipe and idle frames are not drawn by this override at all.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            return;
        }

        // detect position of each item
        RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
        int position = recyclerView.getChildAdapterPosition(viewHolder.itemView);
        // Past either end of the list the neighbour is null, which isItemDraggable treats as a
        // group boundary.
        RecyclerItem previousItem = (position >= 1) ? adapter.getItem(position - 1) : null;
        RecyclerItem nextItem = (position < adapter.getItemCount() - 1) ? adapter.getItem(position + 1) : null;

        // evaluate draggedItem position from 4 possible situations
        int draggedItemPosition = DRAGGED_ITEM_MIDDLE;

        // Example: a pinned row whose row above is a non-pinned header and whose row below is
        // draggable becomes TOP; if the row below is also not draggable it becomes SINGLE.
        if (!isItemDraggable(previousItem)) {
            draggedItemPosition = DRAGGED_ITEM_TOP;
        }
        if (!isItemDraggable(nextItem)) {
            if (draggedItemPosition == DRAGGED_ITEM_TOP) {
                draggedItemPosition = DRAGGED_ITEM_SINGLE;
            } else {
                draggedItemPosition = DRAGGED_ITEM_BOTTOM;
            }
        }

        if (draggedItemPosition == DRAGGED_ITEM_MIDDLE) {
            // unlimited movement from inside
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // Edge rows may overshoot by 20% of their height: a 100 px row gets bottomLimit 20 and
        // topLimit -20.
        final float RELEASE_MOVE_AREA_RATIO = 0.2f;
        final float DRAG_MOVE_AREA_RATIO = -RELEASE_MOVE_AREA_RATIO;
        final float bottomLimit = RELEASE_MOVE_AREA_RATIO * viewHolder.itemView.getHeight();
        final float topLimit = DRAG_MOVE_AREA_RATIO * viewHolder.itemView.getHeight();

        // While the finger is down, the raw dY is stored before clamping, so release frames know
        // how far the finger really went.
        if (isCurrentlyActive) {
            // Dragging - store dY
            mLastDraggedDY = dY;
            // Bottom part
            if (draggedItemPosition == DRAGGED_ITEM_BOTTOM || draggedItemPosition == DRAGGED_ITEM_SINGLE) {
                if (dY > bottomLimit) {
                    // Use fixed limit
                    dY = bottomLimit;
                }
            }
            // Top part
            if (draggedItemPosition == DRAGGED_ITEM_TOP || draggedItemPosition == DRAGGED_ITEM_SINGLE) {
                if (dY < topLimit) {
                    // Use fixed limit
                    dY = topLimit;
                }
            }
        } else {
            // Bouncing to original position
            float animDy;
            // On release ItemTouchHelper animates dY from the finger offset back to 0. Scaling
            // keeps the drawn offset starting at the clamp: last dY 50, limit 20 gives ratio 0.4,
            // so dY 50→0 draws 20→0 without a jump.
            if (mLastDraggedDY > bottomLimit) {
                // Bouncing from bottom
                float animRatio = bottomLimit / mLastDraggedDY;
                animDy = animRatio * dY;
            } else if (mLastDraggedDY < topLimit) {
                // Bouncing from top
                float animRatio = topLimit / mLastDraggedDY;
                animDy = animRatio * dY;
            } else {
                // Inside borders
                animDy = dY;
            }
            dY = animDy;
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * A neighbour counts as draggable only if it is a PinnedRecyclerItem with dragging enabled;
     * null and every other item type form a boundary.
     */
    private boolean isItemDraggable(@Nullable RecyclerItem item) {
        if (item == null) {
            return false;
        }

        if (item instanceof PinnedRecyclerItem) {
            return ((PinnedRecyclerItem) item).isDraggingEnabled();
        } else {
            return false;
        }
    }

    /**
     * Any non-idle state (drag or swipe) blocks adapter data updates; clearView lifts the block
     * when the gesture ends.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onBlockDataUpdates(true);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemDragging();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Restores full alpha and clears the holder's active look, and unblocks the data updates set
     * in onSelectedChanged.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mAdapter.onBlockDataUpdates(false);

        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    /**
     * Auto-scroll near the list edges runs at a fixed 10 px per call toward the overflowing side
     * (negative overflow gives -10, zero gives 0), whatever the overflow size or elapsed time.
     */
    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        final int normalSpeed = 2;
        final int multiplier = normalSpeed * 5;
        return (int) Math.signum(viewSizeOutOfBounds) * multiplier;
    }

    /**
     * Long-press dragging is off, so drags must be started explicitly with
     * ItemTouchHelper.startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
