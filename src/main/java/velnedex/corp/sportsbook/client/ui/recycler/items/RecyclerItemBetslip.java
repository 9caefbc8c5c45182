/*
 * Binds one pick on the full betslip list on top of the quick-betslip row, showing the selection
 * checkbox, stake input, to-return value, errors and a warning, and dimming unpicked rows. Four
 * pieces of per-item state (checkable mode, animate-on-bind, edit mode and the temporary stake)
 * change through setters that bump the inherited mIsUpdateNeeded counter only on real changes.
 * areContentsTheSame compares the same four values so a diff sees them. Each bind consumes the
 * state and resets the animation flag and the counter to zero at its end. Checkbox changes, stake
 * taps and animation blocking are reported through the inherited mCallback.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.Error.Type;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

public class RecyclerItemBetslip extends RecyclerItemQuickBetslip<RecyclerItemQuickBetslip.Holder> implements CompoundButton.OnCheckedChangeListener, CheckableRecyclerItem {
    private boolean mCheckableMode  = false;
    /**
     * One-shot flag: bindSelectionMode plays the slide animation only while it is true, and
     * onBindViewHolder clears it afterwards, so a later rebind jumps straight to the final
     * position.
     */
    private boolean mAnimateOnBind  = false;
    /**
     * While true, the bind shows mTempStake and the free-bet flag of tempStake instead of the
     * committed stakeFormatted and stake.
     */
    private boolean mEditingNow     = false;
    /**
     * Seeded from stakeFormatted when edit mode is entered and reset to "" when it is left.
     */
    private String  mTempStake      = "";
    private RegularCallback mRegularCallback;

    /**
     * Called from the bind only when the bet is expired while its stake is being edited, handing
     * over the stake view that is about to be frozen.
     */
    public interface RegularCallback {
        void onBetInputFreezing(AbsBetPlacementPresenter.PickData pickData, StakeView stakeView);
    }

    public RecyclerItemBetslip(AbsBetPlacementPresenter.PickData pickData, Callback callback, RegularCallback regularCallback) {
        super(pickData, callback);
        mRegularCallback = regularCallback;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        super.onBindViewHolder(holder, position, recyclerView);
        holder.checkBox.setVisibility(View.VISIBLE);

        bindSelectionMode(holder);

        boolean isChecked = getBet().picked;
        // A null stakeFormatted hides the stake input entirely, so mode, click listener, text and
        // free-bet state are not touched for this row.
        if(getBet().stakeFormatted == null){
            holder.editStake.setVisibility(View.GONE);
        } else {
            String stakeFormatted = mEditingNow ? mTempStake : getBet().stakeFormatted;
            boolean isFreeBet = mEditingNow ? getBet().tempStake.isFreeBet() : getBet().stake.isFreeBet();

            holder.editStake.setVisibility(View.VISIBLE);

            // Expired bets freeze the input, and the empty lambda replaces any earlier listener so
            // taps on it do nothing.
            if (getBet().expired) {
                if(mEditingNow) {
                    mRegularCallback.onBetInputFreezing(getBet(), holder.editStake);
                }
                holder.editStake.setMode(StakeView.Mode.FREEZE);
                holder.editStake.setOnClickListener(view -> {});
            } else {
                // Coming out of FREEZE, the mode follows the checkbox: checked gives DEFAULT,
                // unchecked gives DISABLED. From any other mode it is EDIT while editing and
                // DEFAULT otherwise, so a DISABLED input becomes DEFAULT or EDIT on the next
                // non-frozen bind.
                switch (holder.editStake.getMode()){
                    case FREEZE:
                        holder.editStake.setMode(isChecked ? StakeView.Mode.DEFAULT : StakeView.Mode.DISABLED);
                        break;
                    default:
                        holder.editStake.setMode(mEditingNow ? StakeView.Mode.EDIT : StakeView.Mode.DEFAULT);
                        break;
                }
                // While editing, the listener is removed so tapping the input does not fire
                // onBetInputClicked again; otherwise this item's onClick handles it.
                holder.editStake.setOnClickListener(mEditingNow ? null : this);
            }

            holder.editStake.setText(stakeFormatted);
            // The free-bet marker only shows on a picked bet, even if the stake is a free bet.
            holder.editStake.setFreeBet(isChecked && isFreeBet);
        }

        // Race cast bets never show a to-return value; the text is also cleared so a recycled view
        // keeps no stale amount.
        if(getBet().toReturn == null || getBet().isRaceCast()){
            holder.toReturnValue.setVisibility(View.GONE);
            holder.toReturnTitle.setVisibility(View.GONE);
            holder.toReturnValue.setText("");
        } else {
            holder.toReturnValue.setText(getBet().toReturn);
            holder.toReturnValue.setVisibility(View.VISIBLE);
            holder.toReturnTitle.setVisibility(View.VISIBLE);
        }

        // The listener is detached while the checked state is restored, so the bind does not fire
        // onCheckedChanged and report a pick change back through onBetPicked.
        holder.checkBox.setListener(null);
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setListener(this);
        holder.checkBox.setClickable(isCheckEnabled());

        // Unpicked rows are dimmed to a third of full opacity. Race cast bets keep their errors
        // visible even when unpicked, while other unpicked bets hide them.
        if(isChecked) {
            setupError(holder);
            setChildViewsAlpha(holder.eventDataContainer, 1f);
        } else {
            if(getBet().isRaceCast()){
                setupError(holder);
            } else {
                hideError(holder);
            }
            setChildViewsAlpha(holder.eventDataContainer, 0.33f);
        }
        setupMessage(holder);

        mAnimateOnBind = false;
        mIsUpdateNeeded = 0;
    }

    @Override
    public boolean areContentsTheSame(RecyclerItem item) {
        // The class check comes before the cast, so an item of another class reports different
        // contents instead of throwing.
        if (!super.areContentsTheSame(item)) { return false; }
        if (getClass() != item.getClass()) { return false; }

        RecyclerItemBetslip bs = (RecyclerItemBetslip) item;
       return mEditingNow == bs.mEditingNow && mAnimateOnBind == bs.mAnimateOnBind &&
               mCheckableMode == bs.mCheckableMode && Objects.equals(mTempStake, bs.mTempStake);
    }

    /**
     * With animate-on-bind set, the holder's named animator slides the selection container;
     * otherwise it jumps to its end offset, the checkable width dimension or zero.
     */
    private void bindSelectionMode(RecyclerItemBetslip.Holder holder) {
        if (mCheckableMode) {
            if (mAnimateOnBind) {
                startBindAnimation(holder.<Animator>animations().animation("checkableOnAnimation"));
            } else {
                int dimensionPixelSize = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.betslip_list_item_checkable_width);
                holder.selectionContainer.setTranslationX(dimensionPixelSize);
            }
        } else {
            if (mAnimateOnBind) {
                startBindAnimation(holder.<Animator>animations().animation("checkableOffAnimation"));
            } else {
                holder.selectionContainer.setTranslationX(0f);
            }
        }
    }

    /**
     * Keeps the recycler view blocked from the first to the last animation frame, by calling
     * onRecyclerViewBlocked(true) on start and onRecyclerViewBlocked(false) on end.
     */
    private void startBindAnimation(Animator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCallback.onRecyclerViewBlocked(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCallback.onRecyclerViewBlocked(false);
            }
        });
        animator.start();
    }

    private void setChildViewsAlpha(@Nonnull ViewGroup viewGroup, float alpha) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            // The stake input is skipped, so it keeps its own opacity while the rest of an
            // unpicked row is dimmed.
            if(childAt != null && childAt.getId() != R.id.recycler_betslip_input) {
                childAt.setAlpha(alpha);
            }
        }
    }

    private void setupMessage(Holder holder){
        AbsBetPlacementPresenter.PickData data = getBet();
        // Shown only for a picked bet with at least one warning, and the text is the same fixed
        // string whatever the warnings contain.
        if(data.picked && !CollectionUtils.nullOrEmpty(data.warnings)){
            holder.warningMessageContainer.setVisibility(View.VISIBLE);
            holder.warningMessage.setText(R.string.acca_boost_pick_not_available);
        } else {
            holder.warningMessageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Taps on the stake input are routed to onBetInputClicked, and the superclass sees every
        // tap first.
        if (view.getId() == R.id.recycler_betslip_input) {
            mCallback.onBetInputClicked(this);
        }
    }

    @Override
    void showError(@Nonnull Type type, Map<Type, Map<String, String>> errorMap, Holder holder) {
        super.showError(type, errorMap, holder);
        String errorString;
        // A minimum stake error leaves the message container hidden, after the superclass has
        // handled it.
        if (type == Type.INVALID_MINIMUM_STAKE) {
            holder.errorMessageContainer.setVisibility(View.GONE);
            return;
        }
        int visibility = View.GONE;
        boolean errorStake = false;

        switch (type) {
            case ODDS_CHANGED:
                errorString = holder.errorMessage.getContext().getString(R.string.bs_odds_changed);
                break;

            // With a map entry for this type, each key in the template is replaced by its value
            // and the stake is highlighted; for example a key "{X}" with value "50" turns "{X}"
            // into "50". With a map but no entry, the raw template is shown without highlight.
            // With no map, "{X}" is removed and the loading view is shown.
            case STAKE_TOO_HIGH_PROPAGATION:
                errorStake = true;
                if (errorMap != null) {
                    String error = ResourceIdHolder.stringFromEnum(type, holder.errorMessage.getContext());
                    Map<String, String> stringMap = errorMap.get(type);
                    if(stringMap != null) {
                        Set<Map.Entry<String, String>> entrySet = stringMap.entrySet();
                        for (Map.Entry<String, String> entry : entrySet) {
                            error = error.replace(entry.getKey(), entry.getValue());
                        }
                        errorString = error;
                    } else {
                        errorStake = false;
                        errorString = error;
                    }
                } else {
                    String error = ResourceIdHolder.stringFromEnum(type, holder.errorMessage.getContext());
                    errorString = error.replace("{X}", "");
                    visibility = View.VISIBLE;
                    errorStake = false;
                }
                break;

            default:
                errorString = ResourceIdHolder.stringFromEnum(type, holder.errorMessage.getContext());
                break;
        }

        // The container is shown for every type that reaches here; only the no-map stake branch
        // makes the loading view visible.
        holder.errorMessage.setText(errorString);
        holder.errorMessageContainer.setVisibility(View.VISIBLE);
        holder.errorLoadingView.setVisibility(visibility);
        holder.editStake.setHighlighted(errorStake);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCallback.onBetPicked(this, isChecked);
    }

    @Override
    public void onItemChecked(boolean isChecked) {
        mCallback.onBetPicked(this, isChecked);
    }

    @Override
    public boolean isCheckEnabled() {
        // Non-race-cast bets can always be checked; race cast bets can be checked only while the
        // betslip is in SINGLE placement mode.
        return !getBet().isRaceCast() || ClientContext.getInstance().getBetslip().betPlacementMode() == BetPlacementMode.SINGLE;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.BETSLIP;
    }

    @Override
    void hideError(Holder holder) {
        // Besides hiding the container, the text and stake highlight are cleared so a recycled
        // view shows no stale error.
        super.hideError(holder);
        holder.errorMessageContainer.setVisibility(View.GONE);
        holder.errorMessage.setText("");
        holder.editStake.setHighlighted(false);
    }

    public boolean isInCheckableMode() {
        return mCheckableMode;
    }

    public void setEditMode(boolean isEdit) {
        // Only a real change bumps the counter. Entering edit mode copies the committed stake into
        // mTempStake, and leaving clears it.
        if (mEditingNow != isEdit) {
            mIsUpdateNeeded++;
            mEditingNow = isEdit;
            mTempStake = mEditingNow ? getBet().stakeFormatted : "";
        }
    }

    public void setTempStake(String stake) {
        // A change is counted when exactly one of the old and new values is null or empty, or when
        // the old value is non-null and differs ignoring case. For example, "" to "5" and "5" to
        // "5.0" count, and "5" to "5" does not.
        if ((Strings.isNullOrEmpty(mTempStake) ^ Strings.isNullOrEmpty(stake)) || (mTempStake !=null && !mTempStake.equalsIgnoreCase(stake))) {
            mIsUpdateNeeded++;
        }
        mTempStake = stake;
    }

    public void setCheckableMode(boolean checkableMode) {
        // The counter is bumped only on a change, although the value is always assigned.
        if (mCheckableMode != checkableMode) {
            mIsUpdateNeeded++;
        }

        mCheckableMode = checkableMode;
    }

    public void setAnimateOnBind(boolean shouldAnimate) {
        // The counter is bumped only on a change, and bind resets the flag to false again.
        if (mAnimateOnBind != shouldAnimate) {
            mIsUpdateNeeded++;
        }

        mAnimateOnBind = shouldAnimate;
    }
}
