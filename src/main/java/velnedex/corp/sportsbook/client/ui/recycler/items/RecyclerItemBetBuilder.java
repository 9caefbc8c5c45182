/*
 * Binds one bet builder pick as a list row: selection and market names, an error line and two
 * remove controls. Bind keeps the holder, makes this item the click listener of three views,
 * enables the row only while the event is unfinished, and shows or clears the error. Clicks on
 * either remove control, or a call to onItemRemove, go through removeItem, which flags the holder
 * for its custom animation and then tells the callback. The holder hands its views to the delete
 * animation through IAnimatedRecyclerHolder.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderDeleteCheckAnimation;
import velnedex.corp.sportsbook.client.ui.view.AnimatedRemoveIcon;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.betting.BetBuilderPresenter.BetBuilderPickData;
import velnedex.corp.sportsbook.core.betting.Error;

import javax.annotation.Nonnull;

public class RecyclerItemBetBuilder implements RecyclerItem<RecyclerItemBetBuilder.Holder>, RemovableRecyclerItem, View.OnClickListener {

    public interface Callback {
        void onBetClick(BetBuilderPickData pickData);
        void onBetRemove(BetBuilderPickData pickData);

    }

    private Callback mCallback;
    private BetBuilderPickData mPickData;

    /**
     * Set on every bind. removeItem uses it, so removal must come after a bind.
     */
    private Holder mHolder;

    public RecyclerItemBetBuilder(BetBuilderPickData pickData, Callback callback) {
        mPickData = pickData;
        mCallback = callback;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        mHolder = holder;

        // One listener serves all three views; onClick tells them apart by view id.
        mHolder.removeIcon.setOnClickListener(this);
        mHolder.removeIconStub.setOnClickListener(this);
        mHolder.selectionContainer.setOnClickListener(this);
        // A finished event disables the texts and remove controls and gives them the disabled
        // colour.
        updateState(mHolder, !mPickData.isEventFinished);
        RecyclerItemType.setupPickHumanReadableName(mPickData, mHolder.selectionName, mHolder.marketName);
        setupError(mHolder);
    }

    private void updateState(Holder holder, boolean state) {
        holder.selectionName.setEnabled(state);
        holder.marketName.setEnabled(state);
        holder.removeIcon.setEnabled(state);
        holder.removeIconStub.setEnabled(state);

        // The same colour goes to the icon's lid and body and to the stub, so all three controls
        // match.
        int stateColor = holder.removeIcon.getResources().getColor(state ? R.color.text_colour11 : R.color.bet_builder_remove_icon_disabled_color);
        holder.removeIcon.iconLidDrawable().setColor(stateColor);
        holder.removeIcon.iconBodyDrawable().setColor(stateColor);

        holder.removeIconStub.setTextColor(stateColor);
    }

    private void setupError(Holder holder) {
        // A null error clears the text and hides the container, so a recycled holder does not show
        // an earlier pick's error.
        if (mPickData.error == null) {
            hideError(holder);
            return;
        }
        showError(mPickData.error, holder);
    }

    private void showError(@Nonnull Error.Type errorType, Holder holder) {
        // A suspended market uses its own string; every other type is resolved through
        // ResourceIdHolder.
        String errorMessage = errorType == Error.Type.MARKET_SUSPENDED
                ? holder.errorMessage.getContext().getString(R.string.bs_market_suspended)
                : ResourceIdHolder.stringFromEnum(errorType, holder.errorMessage.getContext());

        holder.errorMessage.setText(errorMessage);
        holder.errorMessageContainer.setVisibility(View.VISIBLE);
    }

    private void hideError(Holder holder) {
        holder.errorMessage.setText("");
        holder.errorMessageContainer.setVisibility(View.GONE);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.BET_BUILDER;
    }

    @Override
    public String getId() {
        // The id comes from the selection, so two picks with the same selectionId count as the
        // same item.
        return mPickData.selectionId;
    }

    @Override
    public void onClick(View v) {
        // Both remove controls lead to removal and the container leads to onBetClick; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.animated_remove_icon:
            case R.id.bet_builder_delete_item_icon:
                removeItem();
                break;

            case R.id.item_container:
                mCallback.onBetClick(mPickData);
                break;

            default:
        }
    }

    @Override
    public void onItemRemove() {
        removeItem();
    }

    private void removeItem() {
        // The flag is set before the callback, so the holder already allows its custom animation
        // when the removal runs.
        mHolder.allowCustomAnimation(true);
        mCallback.onBetRemove(mPickData);
    }

    public static class Holder extends TypedViewHolder implements IAnimatedRecyclerHolder {
        final ViewGroup mainContainer;
        final QuickBetslipRecyclerItemContainerView selectionContainer;
        final TextView selectionName;
        private final TextView marketName;
        private final View errorMessageContainer;
        private final TextView errorMessage;

        final View removeItemAnimationBkg;
        final AnimatedRemoveIcon removeIcon;
        final FontIconView removeIconStub;

        /**
         * Starts false; only removeItem turns it on through allowCustomAnimation.
         */
        private boolean customAnimationAllowed;


        ItemHolderDeleteCheckAnimation mRecyclerItemHolderAnimations;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            mainContainer = itemView.findViewById(R.id.main_container);
            selectionContainer = itemView.findViewById(R.id.item_container);
            selectionName = itemView.findViewById(R.id.recycler_bet_builder_selection);
            marketName = itemView.findViewById(R.id.recycler_bet_builder_market);
            errorMessageContainer = itemView.findViewById(R.id.bet_builder_fail_error_container);
            errorMessage = itemView.findViewById(R.id.bet_builder_fail_error);

            removeItemAnimationBkg = itemView.findViewById(R.id.recycler_remove_item_animation_bkg);
            removeIcon = itemView.findViewById(R.id.animated_remove_icon);
            removeIconStub = itemView.findViewById(R.id.bet_builder_delete_item_icon);

            // Each holder gets its own animation object, built around this holder's views.
            mRecyclerItemHolderAnimations = new ItemHolderDeleteCheckAnimation(this);
        }

        @Override
        public AnimationHolder animations() {
            return mRecyclerItemHolderAnimations;
        }

        @Override
        public View rootView() {
            return itemView;
        }

        @Override
        public View removeItemAnimationBkg() {
            return removeItemAnimationBkg;
        }

        @Override
        public AnimatedRemoveIcon removeIcon() {
            return removeIcon;
        }

        @Override
        public ViewGroup selectionContainer() {
            return selectionContainer;
        }

        @Override
        public ViewGroup mainContainer() {
            return mainContainer;
        }

        @Override
        public void allowCustomAnimation(boolean allowed) {
            customAnimationAllowed = allowed;
        }

        @Override
        public boolean isCustomAnimationAllowed() {
            return customAnimationAllowed;
        }
    }
}
