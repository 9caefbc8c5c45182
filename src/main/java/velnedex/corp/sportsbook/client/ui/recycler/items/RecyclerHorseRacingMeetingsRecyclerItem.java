/*
 * Shows one row of an outer list that holds an optional title above a horizontal nested list of
 * racing meeting time items. On bind it loads the items into the nested RecyclerImpl, registers
 * the touch listener again, and becomes the click listener of each time item. It restores the
 * horizontal scroll position from the state object passed to bind, which onCreateItemState
 * creates. A scroll listener writes the position back into that object on every scroll, so a later
 * bind of any holder returns to the same spot. Time item clicks scroll the clicked item into view
 * and go on to the weakly held outer listener.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.CustomHorizontalLinearLayoutManager;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAnimalRacingMeetingsTimeItem;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.Sports;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecyclerHorseRacingMeetingsRecyclerItem implements RecyclerItem<RecyclerHorseRacingMeetingsRecyclerItem.Holder>,
        RecyclerAnimalRacingMeetingsTimeItem.Listener {

    private final String mId;
    private final String mTitle;
    private final List<RecyclerItem> mItems;
    /**
     * Held weakly so this item does not keep the listener alive; once it has been collected, bind
     * skips the touch registration.
     */
    private final WeakReference<RecyclerView.OnItemTouchListener> mTouchListener;
    /**
     * Held weakly like the touch listener; clicks are not forwarded after it has been collected.
     */
    private final WeakReference<RecyclerAnimalRacingMeetingsTimeItem.Listener> mItemClickListener;
    /**
     * The holder from the latest bind; click handling needs it to reach the nested list and does
     * nothing before the first bind.
     */
    private Holder mHolder;

    public RecyclerHorseRacingMeetingsRecyclerItem(String id, String title, List<RecyclerItem> items, RecyclerView.OnItemTouchListener touchListener, RecyclerAnimalRacingMeetingsTimeItem.Listener itemClickListener) {
        mId = id;
        mTitle = title;
        mItems = items;
        this.mTouchListener = new WeakReference<>(touchListener);
        this.mItemClickListener = new WeakReference<>(itemClickListener);
    }

    @Override
    public void onBindViewHolder(Holder holder, Object state, int position, RecyclerView parent) {
        this.mHolder = holder;
        holder.mTitle.setText(mTitle);
        // A null or empty title collapses the label with GONE, so it takes no space.
        holder.mTitle.setVisibility(Strings.isNullOrEmpty(mTitle) ? View.GONE : View.VISIBLE);
        holder.mRecycler.updateItems(mItems);
        // Posted so the layout request runs after the current pass, giving the nested list a
        // chance to measure again with the new items.
        holder.mRecycler.getRecyclerView().post(() -> holder.mRecycler.getRecyclerView().requestLayout());
        RecyclerView.OnItemTouchListener listener = mTouchListener.get();
        if(listener != null) {
            // Removing first keeps repeated binds of the same holder from registering the same
            // listener twice.
            holder.mRecycler.getRecyclerView().removeOnItemTouchListener(listener);
            holder.mRecycler.getRecyclerView().addOnItemTouchListener(listener);
        }
        // Time items then report clicks here, and onRacingRecyclerItemClicked scrolls and forwards
        // them.
        for (RecyclerItem ritem : mItems) {
            if (ritem instanceof RecyclerAnimalRacingMeetingsTimeItem) {
                ((RecyclerAnimalRacingMeetingsTimeItem) ritem).setListener(this);
            }
        }
        // A recycled holder may still carry the listener of an earlier binding, which would keep
        // writing into that binding's state.
        if (holder.mScrollListener != null) {
            holder.mRecycler.getRecyclerView().removeOnScrollListener(holder.mScrollListener);
            holder.mScrollListener = null;
        }
        // With no state, no scroll tracking is attached and no position is restored.
        if (state == null) {
            return;
        }

        final RecyclerState recyclerState = (RecyclerState) state;
        holder.mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite the field name, this stores the first visible position.
                recyclerState.mLastVisibleItem = holder.mRecycler.getLayoutManager().findFirstVisibleItemPosition();
                View firstVisibleItemView = holder.mRecycler.getLayoutManager().findViewByPosition(recyclerState.mLastVisibleItem);
                if (firstVisibleItemView == null) {
                    recyclerState.mLastVisibleItemOffset = 0;
                } else {
                    // getLeft is negative when the item is partly scrolled off the left edge, so
                    // restoring this offset puts it back at the same pixel.
                    recyclerState.mLastVisibleItemOffset = firstVisibleItemView.getLeft();
                }
            }
        };
        holder.mRecycler.getRecyclerView().addOnScrollListener(holder.mScrollListener);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) holder.mRecycler.getRecyclerView().getLayoutManager();
        // The first bind with a non-empty list clears the flag. A first bind with an empty list
        // takes the else branch and leaves the flag set for a later bind.
        if (recyclerState.mInitialUpdate && !mItems.isEmpty()) {
            recyclerState.mInitialUpdate = false;
            int lastFinishedItem = findLastFinishedItem();
            // -1 means no item shows the indicator; the saved position then stays at 0 with offset
            // 0 and no scroll is made here.
            if (lastFinishedItem >= 0) {
                int itemWidth = holder.mTitle.getContext().getResources().getDimensionPixelSize(R.dimen.horse_racing_meeting_sub_item_width);
                recyclerState.mLastVisibleItem = lastFinishedItem;
                // Example: with an item width of 200 px the offset is -(int)(130.0f) = -130, so
                // the last finished item starts 130 px left of the edge and 70 px of it stays
                // visible.
                recyclerState.mLastVisibleItemOffset = -(int) (itemWidth * 0.65f);
                linearLayoutManager.scrollToPositionWithOffset(recyclerState.mLastVisibleItem, recyclerState.mLastVisibleItemOffset);
            }
        } else {
            // Later binds restore what the scroll listener last saved.
            linearLayoutManager.scrollToPositionWithOffset(recyclerState.mLastVisibleItem, recyclerState.mLastVisibleItemOffset);
        }
    }


    /**
     * Scans the whole list and returns the index of the last item whose isShowIndicator is true,
     * or -1. Every item must be a RecyclerAnimalRacingMeetingsTimeItem because of the cast.
     */
    private int findLastFinishedItem() {
        int resultItem = -1;
        int i = 0;
        for (RecyclerItem item : mItems) {
            if (((RecyclerAnimalRacingMeetingsTimeItem)item).isShowIndicator()) {
                resultItem = i;
            }
            i++;
        }

        return resultItem;
    }

    @Override
    public Object onCreateItemState() {
        // A fresh state means the first-bind positioning is still pending, at position 0 with
        // offset 0.
        return new RecyclerState(true, 0, 0);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_MEETINGS_RECYCLER_ITEM;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isStateSupported() {
        // Tells users of the interface that this item works with the state-carrying bind and
        // onCreateItemState.
        return true;
    }

    @Override
    public void onRacingRecyclerItemClicked(RecyclerItem item, String time, Sports sports) {
        if (mHolder != null) {
            int itemIndex = mHolder.mRecycler.getItems().indexOf(item);
            if (itemIndex >= 0) {
                mHolder.mRecycler.makeItemVisible(itemIndex);
            }

            RecyclerAnimalRacingMeetingsTimeItem.Listener onItemClickListener = mItemClickListener.get();
            if (onItemClickListener != null) {
                onItemClickListener.onRacingRecyclerItemClicked(item, time, sports);
            }
        }
    }

    /**
     * Mutable, and shared between bind and the scroll listener it installs.
     */
    class RecyclerState {
        boolean mInitialUpdate;
        int mLastVisibleItem;
        int mLastVisibleItemOffset;

        public RecyclerState(boolean initialFlag, int lastVisibleItem, int lastVisibleItemOffset) {
            mInitialUpdate = initialFlag;
            mLastVisibleItem = lastVisibleItem;
            mLastVisibleItemOffset = lastVisibleItemOffset;
        }
    }

    static class Holder extends TypedViewHolder {
        public TextView mTitle;
        public RecyclerImpl mRecycler;
        /**
         * The scroll listener currently attached, kept so the next bind can remove it.
         */
        RecyclerView.OnScrollListener mScrollListener;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            Context context = itemView.getContext();
            mTitle = itemView.findViewById(R.id.horse_racing_meeting_title);
            RecyclerView recycler = itemView.findViewById(R.id.horse_racing_meeting_recycler);
            // bind later casts this layout manager to LinearLayoutManager to scroll with an
            // offset.
            mRecycler = new RecyclerImpl(recycler, new RecyclerAdapter(recycler, true), new CustomHorizontalLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

            // Adds the decoration only when none exists, so spacing is not added twice.
            if (mRecycler.getRecyclerView().getItemDecorationCount() == 0) {
                DividerItemDecoration itemDecorator = new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.HORIZONTAL) {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        Resources resources = parent.getResources();
                        int margin = resources.getDimensionPixelSize(R.dimen.horse_racing_meeting_sub_item_margin);
                        int childAdapterPosition = parent.getChildAdapterPosition(view);
                        // Only the outer edges get a margin. With a single item, position 0
                        // matches first and the else-if is skipped, so only its left margin is
                        // set.
                        if (childAdapterPosition == 0) {
                            outRect.left = margin;
                        } else if (childAdapterPosition == state.getItemCount() - 1) {
                            outRect.right = margin;
                        }
                    }
                };
                // A transparent drawable means the divider paints nothing visible.
                itemDecorator.setDrawable(new ColorDrawable(Color.TRANSPARENT));
                mRecycler.getRecyclerView().addItemDecoration(itemDecorator);
            }
        }
    }
}
