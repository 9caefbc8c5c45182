/*
 * A quick-betslip row for one pick. The item holds the pick data and a callback. Binding fills the
 * holder from the pick: titles, odds and trend colour, error background, free-bet and each-way
 * rows, padding and scoreboard. It also stores the holder and position. onClick and removeItem use
 * that stored holder, so a bind must come before any click. User actions go out only through the
 * callback. setBet and setPosition raise a change counter, and this makes areContentsTheSame
 * report one difference and then reset.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderDeleteCheckAnimation;
import velnedex.corp.sportsbook.client.ui.view.AnimatedRemoveIcon;
import velnedex.corp.sportsbook.client.ui.view.CheckBoxContainer;
import velnedex.corp.sportsbook.client.ui.view.OddsChangeIndicator;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.client.ui.view.betslip.StakeView;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.Error;
import velnedex.corp.sportsbook.core.betting.OddsData;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RecyclerItemQuickBetslip<H extends RecyclerItemQuickBetslip.Holder> extends RecyclerItemWithRedCards<H> implements RemovableRecyclerItem, View.OnClickListener {

    /**
     * Filled once in the static block. Binding looks up the odds text colour here by the pick's
     * trend.
     */
    private static Map<OddsData.Trend, Integer> ODDS_COLORS = new EnumMap<>(OddsData.Trend.class);

    static {
        ODDS_COLORS.put(OddsData.Trend.DOWN, R.color.sb_colour_indicator_down);
        ODDS_COLORS.put(OddsData.Trend.UP, R.color.sb_colour_indicator_up);
        ODDS_COLORS.put(OddsData.Trend.NONE, R.color.recycler_betslip_text);
    }

    /**
     * The most recently bound holder. It is null until the first bind, and clicks and removal
     * depend on it.
     */
    private Holder mHolder;
    private AbsBetPlacementPresenter.PickData mPickData;
    /**
     * Counts changes not yet seen by a diff. Any value above zero makes isUpdateNeeded true.
     * areContentsTheSame clears it to zero.
     */
    int mIsUpdateNeeded = 0;

    final Callback mCallback;
    private int mPosition;

    public RecyclerItemQuickBetslip(AbsBetPlacementPresenter.PickData pick, Callback callback) {
        mPickData = pick;
        mCallback = callback;
    }

    @Override
    public void onBindViewHolder(H holder, int position, RecyclerView recyclerView) {
        // Binding records the position directly and does not raise the counter, unlike
        // setPosition.
        mPosition = position;
        mHolder = holder;

        // INVISIBLE hides the checkbox but keeps its space in the layout.
        holder.checkBox.setVisibility(View.INVISIBLE);
        holder.selectionContainer.setOnClickListener(this);

        holder.selectionTitle.setText(mPickData.selectionName);

        if (getBet().isRaceCast()) {
            // Holders are reused, so both branches set max lines, market visibility and the odds
            // views. Otherwise values from an earlier pick could remain.
            holder.selectionTitle.setMaxLines(Integer.MAX_VALUE);
            // Race casts show the event name in the market line and vice versa
            holder.marketTitle.setText(mPickData.eventName);
            holder.marketTitle.setVisibility(View.VISIBLE);
            holder.eventTitle.setText(mPickData.marketName);
            holder.oddsValue.setVisibility(View.GONE);
            holder.oddsChangeIndicator.setVisibility(View.GONE);
        } else {
            holder.selectionTitle.setMaxLines(4);
            holder.marketTitle.setText(mPickData.marketName);
            holder.eventTitle.setText(mPickData.eventName);
            holder.marketTitle.setVisibility(mPickData.showMarketName ? View.VISIBLE : View.GONE);
            holder.oddsValue.setVisibility(View.VISIBLE);
            holder.oddsValue.setText(mPickData.odds);
            // For example, trend UP gives the resource sb_colour_indicator_up, resolved against
            // the item view's context.
            holder.oddsValue.setTextColor(getColor(holder, ODDS_COLORS.get(mPickData.oddsTrend)));
            switch (mPickData.oddsTrend) {
                case DOWN:
                    holder.oddsChangeIndicator.setVisibility(View.VISIBLE);
                    holder.oddsChangeIndicator.drawOddsUpOrDown(false);
                    break;
                case UP:
                    holder.oddsChangeIndicator.setVisibility(View.VISIBLE);
                    holder.oddsChangeIndicator.drawOddsUpOrDown(true);
                    break;
                case NONE:
                    holder.oddsChangeIndicator.setVisibility(View.GONE);
                    break;
            }
        }

        holder.removeIcon.setOnClickListener(this);
        setupError(holder);
        holder.preMatchToInPlayUpdate(mPickData, "inPlay");

        // When a voucher is attached, its name is shown and the each-way checkbox is disabled.
        // With free-bet data but no voucher, the generic "available" text shows and each-way stays
        // enabled.
        if (getBet().freeBetData != null) {
            holder.freeBetContainer.setVisibility(View.VISIBLE);
            String description;
            if (getBet().freeBetData.attachedFreeBet == null) {
                description = holder.freeBetDescription.getContext().getResources().getString(R.string.freebet_voucher_available);
                holder.eachWayCheckBox.setEnabled(true);
            } else {
                description = getBet().freeBetData.attachedFreeBet.getFormattedName();
                holder.eachWayCheckBox.setEnabled(false);
            }
            holder.freeBetDescription.setText(description);
        } else {
            holder.freeBetContainer.setVisibility(View.GONE);
            holder.eachWayCheckBox.setEnabled(true);
        }

        holder.freeBetContainer.setOnClickListener(this);

        // checked is true only when each-way data exists and ewChecked is set. It both dims and
        // disables the free-bet row, and ticks the each-way box further down.
        boolean checked = false;
        if (getBet().eachWayData != null) {
            AbsBetPlacementPresenter.EachWayData ewData = getBet().eachWayData;
            if (ewData.ewChecked) {
                checked = true;
            }
        }

        holder.freeBetContainer.setEnabled(!checked);
        if (checked) {
            // Alpha 0.36 dims the disabled free-bet row. The else branch restores full opacity for
            // a reused holder.
            holder.freeBetContainer.setAlpha(0.36f);
        } else {
            holder.freeBetContainer.setAlpha(1f);
        }

        // The lambda calls getBet() when it runs, so after setBet it reports the newer pick even
        // before a rebind.
        holder.eachWayCheckBox.setListener((view, checked1) -> mCallback.onEachWayChecked(getBet(), checked1));

        AbsBetPlacementPresenter.EachWayData ewData = getBet().eachWayData;
        // The each-way row is shown only when each-way data exists and is marked available.
        // Setting it clickable here undoes the lock that a free-bet click applies.
        if (ewData != null && ewData.ewAvailable) {
            holder.eachWayContainer.setVisibility(View.VISIBLE);
            holder.eachWayCheckBox.setClickable(true);
            holder.eachWayCheckBox.setChecked(checked);
            Market.EachWay eachWay = ewData.marketEachWay;
            String ewText;
            if (eachWay != null && ewData.marketDataAvailable()) {
                // The place-terms string has its {odds} and {place} tokens replaced. For example,
                // odds "1/4" and place "3" turn "{odds} {place}" into "1/4 3". The result follows
                // the abbreviation and a space.
                ewText = holder.getString(R.string.bs_each_way_abbreviation) + " " + holder.getString(R.string.bs_each_way_place_terms_text)
                        .replace("{odds}", eachWay.odds)
                        .replace("{place}", eachWay.place);
            } else {
                ewText = holder.getString(R.string.bs_each_way_abbreviation);
            }
            holder.eachWayCheckBox.setText(ewText);
        } else {
            holder.eachWayContainer.setVisibility(View.GONE);
        }

        // This reads the visibilities set above, so it must stay after both rows are set up.
        // Either row being visible selects the larger padding dimension.
        float padding = (holder.eachWayContainer.getVisibility() == View.VISIBLE || holder.freeBetContainer.getVisibility() == View.VISIBLE) ?
                holder.getContext().getResources().getDimension(R.dimen.padding_betslip_item_ew_freebet) :
                holder.getContext().getResources().getDimension(R.dimen.padding_2);
        // The float dimension is cut to whole pixels and applied to the top and bottom only.
        holder.freeBetEWContainer.setPaddingRelative(0, (int) padding, 0, (int) padding);

        setupScoreBoard(holder, mPickData.footballScoreboardData);
    }

    @Override
    public boolean areContentsTheSame(RecyclerItem other) {
        // A pending change makes this return false once and clear the counter, so the next
        // comparison falls through to pick equality.
        if (isUpdateNeeded()) {
            mIsUpdateNeeded = 0;
            return false;
        }

        if (this == other)
            return true;

        if (other == null || getClass() != other.getClass())
            return false;

        RecyclerItemQuickBetslip<?> that = (RecyclerItemQuickBetslip<?>) other;
        // Only the pick data is compared. A change of position alone shows up only through the
        // counter.
        return Objects.equals(mPickData, that.mPickData);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id to the remove icon, the selection container or the free-bet
        // row.
        final int viewId = v.getId();
        if (viewId == R.id.animated_remove_icon) {
            removeItem();
        } else if (viewId == R.id.item_container) {
            mCallback.onBetClicked(RecyclerItemQuickBetslip.this);
        } else if (viewId == R.id.freebet_container) {
            // The each-way box stays non-clickable until a later bind shows the each-way row
            // again.
            mHolder.eachWayCheckBox.setClickable(false);
            mCallback.onFreeBetClicked(mPickData);
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.BETSLIP_QUICK;
    }

    @Override
    public String getId() {
        // The id is the selection id, so two items for the same selection count as the same item.
        return getSelectionId();
    }

    public AbsBetPlacementPresenter.PickData getBet() {
        return mPickData;
    }

    @Nullable
    public String getFreeBetId() {
        // This returns the attached voucher's bonus id, or null when there is no free-bet data or
        // no attached voucher.
        return getBet().freeBetData != null && getBet().freeBetData.attachedFreeBet != null ?
                getBet().freeBetData.attachedFreeBet.getBonusId() : null;
    }

    public void setBet(AbsBetPlacementPresenter.PickData pick) {
        // A null current pick or an equal new pick is ignored, and nothing is stored. Otherwise
        // the pick is replaced and the counter is raised.
        if (mPickData != null && !mPickData.equals(pick)) {
            mIsUpdateNeeded++;
            mPickData = pick;
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        // The counter rises only when the position actually changes.
        if (mPosition != position) {
            mIsUpdateNeeded++;
            mPosition = position;
        }
    }

    /**
     * Chooses between showError and hideError from the pick's error. Those two are package-private
     * and can be overridden, unlike this method.
     */
    final void setupError(H holder) {
        if (mPickData.error == null) {
            hideError(holder);
        } else {
            showError(mPickData.error, mPickData.errorData, holder);
        }
    }

    /**
     * This version ignores the error type and data and only tints the selection background.
     */
    void showError(@Nonnull Error.Type type, @Nullable Map<Error.Type, Map<String, String>> errorData, H holder) {
        holder.selectionContainer.setBackgroundColor(getColor(holder, R.color.betslip_item_background_error));
    }

    void hideError(H holder) {
        holder.selectionContainer.setBackgroundColor(getColor(holder, R.color.betslip_item_background));
    }

    @Override
    public void onItemRemove() {
        removeItem();
    }

    /**
     * The holder's animation flag is set before the callback, so it is already in place when
     * removal starts.
     */
    private void removeItem() {
        mHolder.allowCustomAnimation(true);
        mCallback.onBetRemove(mPickData);
    }

    int getColor(H holder, int color) {
        return ContextCompat.getColor(holder.itemView.getContext(), color);
    }

    public String getSelectionId() {
        return mPickData.selectionID;
    }

    public String getStakeValueForEditing() {
        // A picked bet shows its entered stake, and an unpicked one shows the default stake. Both
        // pass through the display formatter.
        return Formatter.formatDisplayStake(mPickData.picked ? mPickData.stake.getStake() : mPickData.defaultStake);
    }

    @Override
    public boolean isUpdateNeeded() {
        return mIsUpdateNeeded > 0;
    }

    /**
     * Of these callbacks, this class calls only onBetClicked, onBetRemove, onFreeBetClicked and
     * onEachWayChecked.
     */
    public interface Callback {

        void onBetClicked(RecyclerItemQuickBetslip bet);

        void onBetInputClicked(RecyclerItemQuickBetslip bet);

        void onBetPicked(RecyclerItemQuickBetslip bet, boolean picked);

        void onBetRemove(AbsBetPlacementPresenter.PickData pickData);

        void onFreeBetClicked(AbsBetPlacementPresenter.PickData pickData);

        void onRecyclerViewBlocked(boolean blocked);

        void onEachWayChecked(AbsBetPlacementPresenter.PickData bet, boolean checked);
    }


    /**
     * Looks up every child view once at construction. The error and warning containers each hold a
     * child with the same message id, so each message is found inside its own container.
     */
    public static class Holder extends ViewHolderWithRedCards implements IAnimatedRecyclerHolder {

        final QuickBetslipRecyclerItemContainerView selectionContainer;
        final ViewGroup mainContainer;
        final View removeItemAnimationBkg;
        final TextView selectionTitle;
        final TextView marketTitle;
        final TextView eventTitle;
        final PeriodTimerView eventScoreboard;
        final TextView oddsValue;
        final StakeView editStake;
        final TextView toReturnTitle;
        final TextView toReturnValue;
        final View errorMessageContainer;
        final TextView errorMessage;
        final View errorLoadingView;
        final View warningMessageContainer;
        final TextView warningMessage;
        final AnimatedRemoveIcon removeIcon;
        final CheckBoxContainer checkBox;
        final OddsChangeIndicator oddsChangeIndicator;
        final ViewGroup freeBetEWContainer;
        final ViewGroup freeBetContainer;
        final TextView freeBetIcon;
        final TextView freeBetDescription;

        final LinearLayout eachWayContainer;
        final CheckBoxContainer eachWayCheckBox;
        final ViewGroup eventDataContainer;

        ItemHolderDeleteCheckAnimation mRecyclerItemHolderAnimations;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            selectionContainer = itemView.findViewById(R.id.item_container);
            mainContainer = itemView.findViewById(R.id.main_container);
            removeItemAnimationBkg = itemView.findViewById(R.id.recycler_remove_item_animation_bkg);
            selectionTitle = itemView.findViewById(R.id.recycler_betslip_selection);
            marketTitle = itemView.findViewById(R.id.recycler_betslip_market);
            eventTitle = itemView.findViewById(R.id.recycler_betslip_event);
            eventScoreboard = itemView.findViewById(R.id.recycler_betslip_event_date);
            oddsValue = itemView.findViewById(R.id.recycler_betslip_odds);
            editStake = itemView.findViewById(R.id.recycler_betslip_input);
            toReturnTitle = itemView.findViewById(R.id.recycler_betslip_to_return_title);
            toReturnValue = itemView.findViewById(R.id.recycler_betslip_to_return_value);
            errorMessageContainer = itemView.findViewById(R.id.bet_slip_fail_error_container);
            errorMessage = errorMessageContainer.findViewById(R.id.bet_placement_fail_error);
            errorLoadingView = errorMessageContainer.findViewById(R.id.betslip_item_error_loading);
            warningMessageContainer = itemView.findViewById(R.id.bet_slip_warning_message_container);
            warningMessage = warningMessageContainer.findViewById(R.id.bet_placement_fail_error);
            // The warning container's icon is hidden once here and never shown again by this code.
            warningMessageContainer.findViewById(R.id.bet_placement_pick_message_icon).setVisibility(View.GONE);
            removeIcon = itemView.findViewById(R.id.animated_remove_icon);
            checkBox = itemView.findViewById(R.id.checkable_item);
            oddsChangeIndicator = itemView.findViewById(R.id.recycler_betslip_odds_indicator);
            freeBetEWContainer = itemView.findViewById(R.id.freebet_ew_container_parent);
            freeBetContainer = itemView.findViewById(R.id.freebet_container);
            freeBetIcon = itemView.findViewById(R.id.freebet_icon);
            freeBetDescription = freeBetContainer.findViewById(R.id.freebet_description);
            eachWayContainer = itemView.findViewById(R.id.recycler_betslip_each_way_container);
            eachWayCheckBox = itemView.findViewById(R.id.recycler_betslip_each_way_checkbox);
            eventDataContainer = itemView.findViewById(R.id.sub_container);
            // Each holder gets its own delete/check animation helper, which is given the holder.
            mRecyclerItemHolderAnimations = new ItemHolderDeleteCheckAnimation(this);
        }

        @Override
        public ItemHolderDeleteCheckAnimation animations() {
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
        public ViewGroup selectionContainer() {
            return selectionContainer;
        }

        @Override
        public AnimatedRemoveIcon removeIcon() {
            return removeIcon;
        }

        @Override
        public CheckBoxContainer checkBox() {
            return checkBox;
        }

        @Override
        public PeriodTimerView scoreboard() {
            return eventScoreboard;
        }

        @Override
        public ViewGroup mainContainer() {
            return mainContainer;
        }

        /**
         * Starts false. removeItem sets it to true, and nothing in this class sets it back.
         */
        private boolean customAnimationAllowed;

        @Override
        public void allowCustomAnimation(boolean isAllowed) {
            customAnimationAllowed = isAllowed;
        }

        @Override
        public boolean isCustomAnimationAllowed() {
            return customAnimationAllowed;
        }

    }

}
