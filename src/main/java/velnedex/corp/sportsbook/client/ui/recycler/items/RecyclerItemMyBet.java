/*
 * Binds one of the user's bets into a recycled list row, picking a layout branch by bet type:
 * race-cast bets, single bets and every other (multi) bet type. onBindViewHolder first resets the
 * views a previous bind may have changed, then runs the type branch, then the shared binders for
 * returns, unit stake, free bet and race winner, so these later binders override what the branch
 * set. Clicks go to the listener as cash-out, item, event-name, best-odds-guaranteed and free-bet
 * info callbacks. The nested Holder looks up every view once and also serves as the in-play
 * animation target for the scoreboard.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedRecyclerHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderInPlayAnimation;
import velnedex.corp.sportsbook.client.ui.view.CashOutButton;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;
import velnedex.corp.sportsbook.core.data.MyBetItemData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;

import java.math.BigDecimal;
import java.util.List;

public class RecyclerItemMyBet<VH extends RecyclerItemMyBet.Holder> extends RecyclerItemWithRedCards<VH> {

    /**
     * Wraps the bet data plus list-level flags (bottom divider, view-more expansion state) read
     * while binding.
     */
    final MyBetItemData mItem;
    /**
     * Gets every click from this row; the same listener is passed on to the view-more holder.
     */
    final IRecyclerItemMyBetsListener mListener;

    public RecyclerItemMyBet(@NonNull final MyBetItemData item, IRecyclerItemMyBetsListener listener) {
        super();
        mItem = item;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position, RecyclerView recyclerView) {
        // Holders are reused across rows, so views hidden or shown by another bet's bind must be
        // put back to defaults before binding this one.
        resetViewsState(holder);
        holder.selectionName.setText(mItem.data.generateTitle(ClientContext.getInstance()));
        holder.stakeValue.setText(mItem.data.getCurrencySymbol() + Formatter.formatNumber(mItem.data.getTotalStake()));

        // Race-cast is checked before SINGLE, so a race-cast type always takes the race-cast
        // layout.
        if (mItem.data.getBetType().isRaceCast()) {
            bindRaceCastBet(holder, position);
        } else if (mItem.data.getBetType() == MyBetType.SINGLE) {
            bindSingleBet(holder, position);
        } else {
            bindMultiBet(holder, position);
        }

        // These run after the type branch, so bindUnitStake can re-show unit-stake views that
        // bindSingleBet hid, and bindFreeBet decides stake visibility last.
        bindBetResult(holder);
        bindUnitStake(holder);
        bindFreeBet(holder);
        bindRaceResult(holder);

        holder.cashoutButton.bindData(mItem, view -> mListener.onCashOutClicked(mItem.data));
        holder.stakeValue.setText(mItem.data.getCurrencySymbol() + Formatter.formatNumber(mItem.data.getTotalStake()));
        holder.itemView.setOnClickListener(view -> mListener.onItemClicked(mItem.data, position));
    }

    /**
     * Race-cast, best-odds and each-way views start GONE, while the scoreboard and market name
     * start VISIBLE, because the branches only change the views that differ.
     */
    private void resetViewsState(VH holder) {
        holder.ewTerms.setVisibility(View.GONE);
        holder.ewTitle.setVisibility(View.GONE);
        holder.extraPlaces.setVisibility(View.GONE);
        holder.bogBadge.setVisibility(View.GONE);
        holder.bogInfoIcon.setVisibility(View.GONE);
        holder.bogOdds.setVisibility(View.GONE);
        holder.raceCastLegs.setVisibility(View.GONE);
        holder.viewMoreRaceCastLegs.setVisibility(View.GONE);
        holder.raceWinner.setVisibility(View.GONE);
        holder.scoreboard.setVisibility(View.VISIBLE);
        holder.marketName.setVisibility(View.VISIBLE);
        // Passing null clears red-card state left from the previous bet bound to this holder.
        setupScoreBoard(holder, null);
    }

    /**
     * Shown only for a defined settlement status; the label and its colour both come from
     * ResourceIdHolder's mapping of the status enum.
     */
    private void bindSettlementContainer(final Holder holder) {
        final Context context = holder.itemView.getContext();
        MyBetSettlementStatus status = mItem.data.getSettlementStatus();

        if (status != MyBetSettlementStatus.UNDEFINED) {
            holder.mSettledContainer.setVisibility(View.VISIBLE);
            holder.mSettledResult.setText(ResourceIdHolder.stringFromEnum(status, context));
            holder.mSettledResult.setTextColor(ResourceIdHolder.colorFromEnum(status, context));
        } else {
            holder.mSettledContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requires at least one selection; a single bet shows only the first.
     */
    private void bindSingleBet(VH holder, final int position) {
        List<MyBetData.SelectionData> selections = mItem.data.getSelections();
        MyBetData.SelectionData selection = selections.get(0);

        holder.marketName.setText(selection.getMarketDisplayName());
        holder.eventName.setText(selection.getEventItemDisplayName());

        FootballScoreboard.Data redCardsData = selection.getRedCardsData();

        // The scoreboard shows only when the selection asks for one and its sport is not animal
        // racing, so horse or greyhound singles never show a score.
        holder.scoreboard.setVisibility(
                selection.showScoreboard() && !Sports.getSport(selection.getSportId()).isAnimalRacing
                        ? View.VISIBLE : View.GONE);
        if (holder.scoreboard.getVisibility() == View.VISIBLE) {
            // Uses the red-card scoreboard text when red-card data exists, otherwise the
            // selection's own scoreboard string.
            holder.preMatchToInPlayUpdate(
                    selection,
                    "inPlay",
                    redCardsData == null ? selection.getScoreboard() : redCardsData.scoreboardText);
        }

        setupScoreBoard(holder, redCardsData);

        holder.odds.setText(mItem.data.getDisplayOdds());
        // Hidden here, but bindUnitStake runs afterwards and shows these again for each-way bets.
        holder.unitStakeTitle.setVisibility(View.GONE);
        holder.unitStakeValue.setVisibility(View.GONE);

        // The badge appears only when the bet met the best-odds-guaranteed placement condition;
        // its text depends on whether the guarantee was applied at settlement.
        if (selection.getBOGData() != null && selection.getBOGData().isPlacementCondition()) {
            final MyBetData.BOGData bogData = selection.getBOGData();
            holder.bogBadge.setVisibility(View.VISIBLE);
            holder.bogBadge.setText(bogData.isAppliedInSettlement()
                    ? R.string.my_bets_best_odds_guaranteed_applied :
                    R.string.horse_racing_best_odds_guaranteed);
            holder.bogInfoIcon.setVisibility(View.VISIBLE);
            holder.bogInfoIcon.setOnClickListener(view -> mListener.onBOGInfoIconClicked());
            // When applied and the stored original odds differ from the selection's odds, the main
            // odds field shows the original odds and bogOdds (drawn struck through by the Holder)
            // shows the selection's odds; equal or empty original odds hide bogOdds.
            if (bogData.isAppliedInSettlement() &&
                    !Strings.isNullOrEmpty(bogData.getOriginalDisplayOdds()) &&
                    !bogData.getOriginalDisplayOdds().equals(selection.getDisplayOdds())) {
                holder.bogOdds.setVisibility(View.VISIBLE);
                holder.bogOdds.setText(selection.getDisplayOdds());
                holder.odds.setText(bogData.getOriginalDisplayOdds());
            } else {
                holder.bogOdds.setVisibility(View.GONE);
            }
        }

        if (mItem.data.isEachWay()) {
            // ACCA and SYSTEM each-way bets show the terms but not the each-way title.
            if (mItem.data.getBetType() != MyBetType.ACCA && mItem.data.getBetType() != MyBetType.SYSTEM) {
                holder.ewTitle.setVisibility(View.VISIBLE);
            }
            holder.ewTerms.setVisibility(View.VISIBLE);
            holder.ewTerms.setText(selection.getEWTerms(ClientContext.getInstance()));
        }
        if (mItem.data.isExtraPlaces()) {
            holder.extraPlaces.setVisibility(View.VISIBLE);
            // With extra places but no each-way, the terms view is made visible with empty text.
            if (!mItem.data.isEachWay()) {
                holder.ewTerms.setVisibility(View.VISIBLE);
                holder.ewTerms.setText("");
            }
        }

        holder.eventName.setOnClickListener(getEventClickListener(selection, position));

        // A single draws its own divider only when the list item asks for one; the multi divider
        // is always hidden.
        holder.dividerSingle.setVisibility(mItem.showBottomDivider ? View.VISIBLE : View.GONE);
        holder.dividerMulti.setVisibility(View.GONE);
    }

    /**
     * Covers every bet type that is neither race-cast nor SINGLE.
     */
    private void bindMultiBet(VH holder, final int position) {
        // Only ACCA and YOURBET show combined odds; other multi types show empty odds.
        String odds = mItem.data.getBetType() == MyBetType.ACCA
                || mItem.data.getBetType() == MyBetType.YOURBET ? mItem.data.getDisplayOdds() : "";
        holder.odds.setText(odds);

        switch (mItem.data.getBetType()) {
            case YOURBET:
                // A YOURBET bet binds its scoreboard and event from its first selection.
                MyBetData.SelectionData selection = mItem.data.getSelections().get(0);
                FootballScoreboard.Data redCardsData = selection.getRedCardsData();
                String score = redCardsData == null ? selection.getScoreboard() : redCardsData.scoreboardText;
                setupScoreBoard(holder, redCardsData);

                holder.preMatchToInPlayUpdate(selection, "inPlay", score);
                holder.eventName.setText(selection.getEventItemDisplayName());
                holder.eventName.setOnClickListener(getEventClickListener(selection, position));
                break;
            default:
                holder.scoreboard.setText("");
                holder.eventName.setText("");
                // Passing null makes the event name click open the whole bet instead of an event.
                holder.eventName.setOnClickListener(getEventClickListener(null, position));
                break;
        }

        // For open bets with some legs settled the template placeholders are filled, e.g. 2 of 5
        // settled turns {settled} into 2 and {all} into 5; zero settled or a non-open bet leaves
        // the market line empty.
        if (mItem.data.getSettlementStatus() == MyBetSettlementStatus.OPEN) {
            int settled = mItem.data.countSettledSelections();
            holder.marketName.setText(settled > 0
                    ? holder.itemView.getContext()
                    .getString(R.string.my_bets_settled_count)
                    .replace("{settled}", String.valueOf(settled))
                    .replace("{all}", String.valueOf(mItem.data.getSelections().size()))
                    : "");
        } else {
            holder.marketName.setText("");
        }

        holder.dividerSingle.setVisibility(View.GONE);
        // The multi divider is hidden when cash-out is available.
        holder.dividerMulti.setVisibility(mItem.data.cashOutAvailable() ? View.GONE : View.VISIBLE);
    }

    private void bindRaceCastBet(final Holder holder, final int position) {
        MyBetData.SelectionData selection = mItem.data.getSelections().get(0);
        holder.eventName.setText(selection.getEventItemDisplayName());
        holder.eventName.setOnClickListener(getEventClickListener(selection, position));
        holder.scoreboard.setVisibility(View.GONE);
        // Race-cast rows show the leg list instead of the scoreboard and market name.
        holder.marketName.setVisibility(View.GONE);
        holder.odds.setText("");

        // The view-more control appears only when there are more than six legs.
        boolean showViewMore = (mItem.data.getSelections().size() > 6);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mItem.data.getSelections().size(); i++) {
            sb.append(mItem.data.getSelections().get(i).getSelectionDisplayName());
            // Collapsed, the loop stops after index 5, so 8 legs give 6 names joined by 5
            // newlines; the break comes before the newline is appended, so no trailing newline is
            // left. Expanded, all 8 names are joined by 7 newlines.
            if (i == 5 && !mItem.viewMoreItemData.isExpanded)
                break;
            if (i < mItem.data.getSelections().size() - 1) {
                sb.append("\n");
            }
        }
        holder.raceCastLegs.setText(sb.toString());
        holder.raceCastLegs.setVisibility(View.VISIBLE);
        // The view-more holder gets the item's shared expansion state, so toggling it and
        // rebinding changes how many legs this loop writes.
        holder.viewMoreHolder.bind(mListener, mItem.viewMoreItemData);
        holder.viewMoreRaceCastLegs.setVisibility(showViewMore ? View.VISIBLE : View.GONE);

        holder.dividerSingle.setVisibility(View.VISIBLE);
        holder.dividerMulti.setVisibility(View.GONE);
    }

    /**
     * Reads the first selection before checking the bet type, so every bet needs at least one
     * selection and a non-null race result list.
     */
    private void bindRaceResult(@NonNull final Holder holder) {
        MyBetData.SelectionData selection = mItem.data.getSelections().get(0);
        List<MyBetData.RaceResultData> results = selection.getRaceResultData();
        // A winner line appears only for race-cast or single bets on an animal-racing sport that
        // have at least one result.
        if ((!mItem.data.getBetType().isRaceCast()
                && mItem.data.getBetType() != MyBetType.SINGLE)
                || !Sports.getSport(selection.getSportId()).isAnimalRacing
                || results.isEmpty())
            return;

        holder.raceWinner.setVisibility(View.VISIBLE);
        String winner = holder.itemView.getResources().getString(R.string.my_bets_winner)
                .replace("{winner}",
                        "<b>" + results.get(0).getParticipant() + "</b>");
        holder.raceWinner.setText(Html.fromHtml(winner));
    }


    private void bindFreeBet(Holder holder) {
        // Uses compareTo rather than equals, so a zero free-bet amount at any scale (0 or 0.00)
        // counts as no free bet.
        boolean showFreeStake = mItem.data.getFreeBetAmount().compareTo(BigDecimal.ZERO) != 0;

        // The stake and free-stake views swap with INVISIBLE rather than GONE, which keeps their
        // layout space reserved; only the info icon is fully removed.
        holder.stakeTitle.setVisibility(showFreeStake ? View.INVISIBLE : View.VISIBLE);
        holder.stakeValue.setVisibility(showFreeStake ? View.INVISIBLE : View.VISIBLE);

        holder.freeStakeBadge.setVisibility(showFreeStake ? View.VISIBLE : View.INVISIBLE);
        holder.freeStakeValue.setVisibility(showFreeStake ? View.VISIBLE : View.INVISIBLE);
        holder.freeStakeInfoIcon.setVisibility(showFreeStake ? View.VISIBLE : View.GONE);

        if (showFreeStake) {
            holder.freeStakeValue.setText(mItem.data.getCurrencySymbol() + Formatter.formatNumber(mItem.data.getFreeBetAmount()));
            holder.freeStakeInfoIcon.setOnClickListener(view -> mListener.onFreeBetInfoClicked());
        }
    }

    /**
     * Unsettled bets show potential returns (labelled as max return or to return); any other
     * status shows the returns string and the settlement header.
     */
    private void bindBetResult(Holder holder) {
        String tempReturnTitle;
        String tempReturnValue;
        int visibility = View.VISIBLE;
        if (mItem.data.getStatus() == MyBetStatus.UNSETTLED) {
            // Returns are hidden for unsettled race-cast bets and for a potential return equal to
            // 0.0.
            if (mItem.data.getBetType().isRaceCast() || mItem.data.getPotentialReturns() == BigDecimal.ZERO.doubleValue()) {
                visibility = View.GONE;
            }
            tempReturnTitle = holder.itemView.getContext().getString(mItem.data.showMaxReturn() ?
                    R.string.my_bets_details_max_return :
                    R.string.my_bets_details_to_return);
            tempReturnValue = mItem.data.getCurrencySymbol() + Formatter.formatNumber(mItem.data.getPotentialReturns());
            holder.mSettledContainer.setVisibility(View.GONE);
        } else {
            tempReturnTitle = holder.itemView.getContext().getString(R.string.my_bets_details_returns);
            tempReturnValue = mItem.data.getReturnsString();
            bindSettlementContainer(holder);
        }

        // Runs before the return texts are set, and it decides whether the return subtitle shows.
        bindAccaBoost(holder);

        holder.returnTitle.setText(tempReturnTitle);
        holder.returnValue.setText(tempReturnValue);

        holder.returnTitle.setVisibility(visibility);
        holder.returnValue.setVisibility(visibility);
    }

    /**
     * Shown only for a positive combo bonus; a bonus of 10 gives a title of "+", the formatted 10,
     * "% " and the acca-boost label.
     */
    private void bindAccaBoost(Holder holder) {
        if (mItem.data.getComboBonusPercentage() > 0) {
            // Assumes the title's background is a GradientDrawable; any other background type
            // throws ClassCastException on this cast.
            GradientDrawable drawable = (GradientDrawable) holder.accaBoostTitle.getBackground();
            drawable.setColor(ContextCompat.getColor(holder.accaBoostTitle.getContext(), R.color.sb_colour_accent));
            holder.accaBoostTitle.setVisibility(View.VISIBLE);
            String tempAccaBoostTitle = "+" + Formatter.formatCount(mItem.data.getComboBonusPercentage()) + "% " + holder.getString(R.string.acca_boost);
            holder.accaBoostTitle.setText(tempAccaBoostTitle);
            holder.accaBoostValue.setVisibility(View.VISIBLE);
            // Settled bets show the bonus actually won; other statuses show the potential bonus.
            String tempAccaBoostValue = mItem.data.getCurrencySymbol() + Formatter.formatNumber(mItem.data.getStatus() == MyBetStatus.SETTLED ? mItem.data.getComboBonusWinningsAmount() : mItem.data.getPotentialComboBonusAmount());
            holder.accaBoostValue.setText(tempAccaBoostValue);
            holder.returnSubtitle.setVisibility(View.VISIBLE);
        } else {
            holder.returnSubtitle.setVisibility(View.GONE);
            holder.accaBoostTitle.setVisibility(View.GONE);
            holder.accaBoostValue.setVisibility(View.GONE);
        }
    }

    /**
     * Combination and reverse forecasts, tricasts, SYSTEM bets and each-way bets show a unit
     * stake, and the stake is then labelled as total stake.
     */
    private void bindUnitStake(Holder holder) {
        if (mItem.data.getBetType() == MyBetType.COMBINATIONFORECAST
                || mItem.data.getBetType() == MyBetType.COMBINATIONTRICAST
                || mItem.data.getBetType() == MyBetType.REVERSEFORECAST
                || mItem.data.getBetType() == MyBetType.SYSTEM
                || mItem.data.isEachWay()) {
            holder.unitStakeTitle.setVisibility(View.VISIBLE);
            holder.unitStakeValue.setVisibility(View.VISIBLE);
            holder.unitStakeValue.setText(mItem.data.getCurrencySymbol() + Formatter.formatNumber(mItem.data.getUnitStake()));
            holder.stakeTitle.setText(R.string.my_bets_details_total_stake);

        } else {
            holder.unitStakeTitle.setVisibility(View.GONE);
            holder.unitStakeValue.setVisibility(View.GONE);
            holder.stakeTitle.setText(R.string.my_bets_stake);
        }
    }

    /**
     * Falls back to opening the whole bet when there is no selection, no event, or the event was
     * removed; otherwise the click opens the selection's event.
     */
    private View.OnClickListener getEventClickListener(MyBetData.SelectionData selection, final int position) {
        return selection == null || selection.getEvent() == null || selection.getEvent().isRemoved()
                ? v -> mListener.onItemClicked(mItem.data, position)
                : v -> mListener.onEventNameClicked(selection);
    }


    @NonNull
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BET;
    }

    @NonNull
    @Override
    public String getId() {
        // Identifies the row by its betslip id.
        return mItem.data.getBetslipId();
    }

    public MyBetData getData() {
        return mItem.data;
    }

    /**
     * Looks up every view of the row once, so binding never searches the layout again.
     */
    static class Holder extends ViewHolderWithRedCards implements IAnimatedRecyclerHolder {
        final TextView mSettledResult;
        final View mSettledContainer;
        final TextView selectionName;
        final TextView bogBadge;
        final TextView bogInfoIcon;
        final TextView bogOdds;
        final TextView marketName;
        final TextView ewTitle;
        final TextView ewTerms;
        final TextView extraPlaces;
        final TextView eventName;
        final PeriodTimerView scoreboard;
        final TextView odds;
        final TextView stakeTitle;
        final TextView stakeValue;
        final TextView freeStakeBadge;
        final TextView freeStakeValue;
        final TextView freeStakeInfoIcon;
        final TextView accaBoostTitle;
        final TextView accaBoostValue;
        final TextView returnTitle;
        final TextView returnSubtitle;
        final TextView returnValue;
        final TextView unitStakeTitle;
        final TextView unitStakeValue;

        final TextView raceCastLegs;
        final TextView raceWinner;

        final View dividerSingle;
        final View dividerMulti;
        final CashOutButton cashoutButton;

        private final ItemHolderInPlayAnimation mAnimations;
        final View viewMoreRaceCastLegs;
        private final RecyclerItemViewMore.Holder viewMoreHolder;

        public Holder(View rootView, RecyclerItemType type) {
            super(rootView, type);
            mSettledResult = rootView.findViewById(R.id.my_bets_settled_result);
            mSettledContainer = rootView.findViewById(R.id.my_bets_settled_header);
            selectionName = rootView.findViewById(R.id.my_bet_selection_name);
            bogBadge = rootView.findViewById(R.id.my_bet_bog);
            bogInfoIcon = rootView.findViewById(R.id.my_bet_bog_info);
            bogOdds = rootView.findViewById(R.id.my_bet_bog_odds);
            marketName = rootView.findViewById(R.id.my_bet_market_name);
            ewTitle = rootView.findViewById(R.id.my_bet_ew_title);
            ewTerms = rootView.findViewById(R.id.my_bet_ew_terms);
            extraPlaces = rootView.findViewById(R.id.my_bet_extra_paces);
            eventName = rootView.findViewById(R.id.my_bet_event_name);
            scoreboard = rootView.findViewById(R.id.my_bet_scoreboard);
            odds = rootView.findViewById(R.id.my_bet_odds);
            stakeTitle = rootView.findViewById(R.id.my_bet_stake_title);
            stakeValue = rootView.findViewById(R.id.my_bet_stake_value);
            freeStakeBadge = rootView.findViewById(R.id.my_bet_freebet_stake_badge);
            freeStakeValue = rootView.findViewById(R.id.my_bet_freebet_stake_value);
            freeStakeInfoIcon = rootView.findViewById(R.id.my_bet_freebet_stake_info);
            accaBoostTitle = rootView.findViewById(R.id.my_bet_acca_boost_title);
            accaBoostValue = rootView.findViewById(R.id.my_bet_acca_boost_value);
            returnTitle = rootView.findViewById(R.id.my_bet_return_title);
            returnSubtitle = rootView.findViewById(R.id.my_bet_return_subtitle);
            returnValue = rootView.findViewById(R.id.my_bet_return_value);
            unitStakeTitle = rootView.findViewById(R.id.my_bet_unit_stake_title);
            unitStakeValue = rootView.findViewById(R.id.my_bet_unit_stake_value);
            raceCastLegs = rootView.findViewById(R.id.my_bet_forecast_legs);
            raceWinner = rootView.findViewById(R.id.my_bet_race_winner);
            dividerSingle = rootView.findViewById(R.id.my_bet_divider_single);
            dividerMulti = rootView.findViewById(R.id.my_bet_divider_multi);
            cashoutButton = rootView.findViewById(R.id.my_bet_button_cashout);
            // Sets strike-through once, here, since every bind that shows bogOdds needs it.
            bogOdds.setPaintFlags(bogOdds.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Built with the holder itself, so the animation can reach this holder's views.
            mAnimations = new ItemHolderInPlayAnimation(this);
            viewMoreRaceCastLegs = rootView.findViewById(R.id.my_bets_view_more_race_cast_legs);
            // Wraps the view-more control in its own holder so bindRaceCastBet can bind it like a
            // standalone item.
            viewMoreHolder = new RecyclerItemViewMore.Holder(viewMoreRaceCastLegs);
        }

        @Override
        public AnimationHolder animations() {
            return mAnimations;
        }

        @Override
        public View rootView() {
            return itemView;
        }

        @Override
        public PeriodTimerView scoreboard() {
            return scoreboard;
        }
    }
}
