/*
 * Renders one single pick whose placement failed. It binds the inherited stake, return and bet-id
 * rows, adds the pick's error text and wires up a remove icon. A tap blocks the list through the
 * listener and runs the holder's "iconClickDeleteItemAnimation". Only when that animator ends does
 * it report the removal with the pick's event id and unblock the list. The most recently bound
 * holder is kept in a field so the click handler can reach its animations.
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

public class SummaryPickSingleFailRecyclerItem extends SummaryPickSingleRecyclerItem<SummaryPickSingleFailRecyclerItem.Holder> implements RemovableRecyclerItem {

    /**
     * Holder from the latest onBindViewHolder call; startRemoveBetAnimation reads it to find the
     * delete animation and falls back to immediate removal while it is still null.
     */
    private Holder mHolder;

    public SummaryPickSingleFailRecyclerItem(BetPlacementSummaryData.PickData data, Listener listener) {
        super(data, listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        super.onBindViewHolder(holder, position, recyclerView);
        // Stored before setupButtons, so a click on this holder's button always finds a non-null
        // holder and animates instead of removing straight away.
        mHolder = holder;
        holder.mErrorMessage.setText(mData.errorMessage);
        setupButtons(holder);
    }

    @Override
    void setupButtons(Holder holder) {
        // Setting the listener replaces any earlier one, so a recycled holder's button only acts
        // for the item bound to it last.
        holder.mRemoveButton.setOnClickListener(v -> startRemoveBetAnimation());
    }

    private void startRemoveBetAnimation() {

        Animator iconResize = null;

        if (mHolder != null) {

            // The list stays blocked for the whole animation; the matching unblock runs in
            // onAnimationEnd only after the removal has been reported.
            mListener.onRecyclerViewBlocked(true);
            // The animator is looked up by name from the holder's ItemHolderDeleteCheckAnimation;
            // the removal runs from its end callback, not from the click itself.
            iconResize = mHolder.animations().animation("iconClickDeleteItemAnimation");
            iconResize.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Removal is reported before the list is unblocked, so no other interaction
                    // can reach the row between the animation ending and the removal.
                    onItemRemove();
                    mListener.onRecyclerViewBlocked(false);
                }
            });
            iconResize.start();
        } else {
            // Without a bound holder there is nothing to animate, so removal is reported at once
            // and the list is never blocked.
            onItemRemove();
        }
    }

    @Override
    public void onItemRemove() {
        // The listener receives both this item and the pick's event id and performs the actual
        // removal.
        mListener.onRemoveButtonClicked(this, mData.eventId);
    }

    @Override
    public RecyclerItemType getType() {
        // Overrides the parent's SUMMARY_PICK_SINGLE_SUCCESS_ITEM, so failed picks get their own
        // view type.
        return RecyclerItemType.SUMMARY_PICK_SINGLE_FAIL_ITEM;
    }

    /**
     * Adds the error text, the remove icon and the views used by the delete animation, and exposes
     * them through IAnimatedRecyclerHolder getters.
     */
    public static class Holder extends SummaryPickSingleRecyclerItem.Holder implements IAnimatedRecyclerHolder {

        private final View mAnimationBkg;
        private final ViewGroup mSelectionContainer;
        final AnimatedRemoveIcon mRemoveButton;
        final TextView mErrorMessage;
        private final ItemHolderDeleteCheckAnimation mAnimations;


        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mAnimationBkg = itemView.findViewById(R.id.recycler_remove_item_animation_bkg);
            mSelectionContainer = (ViewGroup) itemView.findViewById(R.id.selection_container);
            mErrorMessage = (TextView) itemView.findViewById(R.id.bet_placement_fail_error);
            mRemoveButton = (AnimatedRemoveIcon) itemView.findViewById(R.id.animated_remove_icon);
            // Built after all view lookups and given this holder, so any of its getters called
            // here already return the found views.
            mAnimations = new ItemHolderDeleteCheckAnimation(this);
        }

        @Override
        public ItemHolderDeleteCheckAnimation animations() {
            return mAnimations;
        }

        @Override
        public View rootView() {
            return itemView;
        }

        @Override
        public View removeItemAnimationBkg() {
            return mAnimationBkg;
        }

        @Override
        public ViewGroup selectionContainer() {
            return mSelectionContainer;
        }

        @Override
        public AnimatedRemoveIcon removeIcon() {
            return mRemoveButton;
        }
    }
}
