/*
 * Shows a summary pick whose bet failed. It reuses the base pick binding, hides the stake and
 * return section, shows the error text and offers a remove button. A tap on remove with a bound
 * holder blocks recycler updates through the listener, plays the holder's delete animation and,
 * when it ends, reports the removal and then unblocks. Without a bound holder the removal is
 * reported at once. The pick data and listener come from SummaryPickRecyclerItem, and the last
 * bound holder is kept so the click handler can animate it.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RemovableRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderDeleteCheckAnimation;
import velnedex.corp.sportsbook.client.ui.view.AnimatedRemoveIcon;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

/**
 * Recycler Item to show the pick from bet placement summary, the case when bet has failed. Shows the error message, and could be removed.
 */
public class SummaryPickFailedRecyclerItem extends SummaryPickRecyclerItem<SummaryPickFailedRecyclerItem.Holder>
        implements RemovableRecyclerItem {

    public SummaryPickFailedRecyclerItem(BetPlacementSummaryData.PickData data, Listener listener) {
        super(data, listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView rv) {
        // Base binding runs first so the changes below take effect after it.
        super.onBindViewHolder(holder, position, rv);
        mHolder = holder;
        holder.mLayout.setStakeAndReturnLayoutVisible(false);
        holder.mErrorMessage.setText(mData.errorMessage);
    }

    @Override
    void setupButtons(Holder holder) {
        holder.mRemoveButton.setOnClickListener(b -> {
            startRemoveBetAnimation();
        });
    }

    /**
     * Stays null until the first bind, which sends removal down the no-animation path.
     */
    private Holder mHolder;

    private void blockUpdatesOnRecyclerView(boolean block){
        mListener.onRecyclerViewBlocked(block);
    }

    private void startRemoveBetAnimation(){
        if(mHolder != null) {
            // Blocking starts before the animation. In onAnimationEnd the removal is reported
            // before updates are unblocked.
            blockUpdatesOnRecyclerView(true);
            // The animator is looked up by name from the holder's delete animation set.
            Animator animator = mHolder.animations().animation("iconClickDeleteItemAnimation");
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SummaryPickFailedRecyclerItem.this.onItemRemove();
                    blockUpdatesOnRecyclerView(false);
                }
            });
            animator.start();
        } else {
            onItemRemove();
        }
    }

    @Override
    public void onItemRemove(){
        // Reports the pick's event id along with this item.
        mListener.onRemoveButtonClicked(this, mData.eventId);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_PICK_ERROR_ITEM;
    }

    @Override
    public String getId() {
        // Same id as the base item, the selection id.
        return super.getId();
    }

    public static class Holder extends SummaryPickRecyclerItem.Holder implements IAnimatedRecyclerHolder {
        private final ItemHolderDeleteCheckAnimation animations;
        final TextView mErrorMessage;
        private final ViewGroup mSelectionContainer;
        final View mAnimationBkg;
        final AnimatedRemoveIcon mRemoveButton;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mErrorMessage = itemView.findViewById(R.id.bet_placement_fail_error);
            mSelectionContainer = itemView.findViewById(R.id.selection_container);
            mAnimationBkg = itemView.findViewById(R.id.recycler_remove_item_animation_bkg);
            mRemoveButton = itemView.findViewById(R.id.animated_remove_icon);
            animations = new ItemHolderDeleteCheckAnimation(this);
        }

        @Override
        public ItemHolderDeleteCheckAnimation animations() {
            return animations;
        }

        @Override
        public ViewGroup selectionContainer(){
            return mSelectionContainer;
        }

        @Override
        public View rootView() {
            return itemView;
        }

        @Override
        public View removeItemAnimationBkg() {
            // Sized lazily: a height below 1, such as 0 before layout, is replaced by the
            // selection container's measured height so the background matches the row. After that
            // the height is left unchanged.
            if (mAnimationBkg.getLayoutParams().height < 1) {
                mAnimationBkg.getLayoutParams().height = mSelectionContainer.getMeasuredHeight();
            }
            return mAnimationBkg;
        }

        @Override
        public AnimatedRemoveIcon removeIcon() {
            return mRemoveButton;
        }
    }
}
