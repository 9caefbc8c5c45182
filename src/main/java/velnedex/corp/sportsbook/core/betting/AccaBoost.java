/*
 * Works out the accumulator bonus for the current picks and the info message to show with it.
 * update returns no data when combo prevention is among the errors or the pick count is outside
 * MIN_PICKS..MAX_PICKS. Otherwise it takes the ACCA bonus percentage from the combo prevention
 * data, using zero if there is none. The message depends on the pick count, on whether the combo
 * stake is valid, and on whether every picked bet is not in play and meets the minimum odds. Only
 * the two congratulation messages yield a non-zero boost.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Calculates the acca boost for accumulator bets.
 */
public class AccaBoost {
    public static final int MAX_PICKS = 20;
    public static final int MIN_PICKS = 2;
    public static final String KEY = AccaBoost.class.getSimpleName();
    /**
     * Minimum current odds a picked bet needs to count toward the boost. It is compared with
     * compareTo, so equal values with different scales match.
     */
    private final Odds mMinOdds;

    public AccaBoost(@Nonnull BigDecimal minOdds) {
        mMinOdds = new Odds(minOdds);
    }

    /**
     * Returns new instance of {@link Data} with updated state.
     *
     * @return {@link Data} instance with new state
     */
    @Nullable
    Data update(@Nonnull IBetslipModel betslip, @Nonnull BigDecimal stake,
                List<Bet> pickedBets, int picksQty,
                @Nonnull ComboPreventionData comboPreventionData,
                @Nonnull Set<Error.Type> errorTypes) {

        if (errorTypes.contains(Error.Type.COMBO_PREVENTION)) {
            return null;
        }

        ComboPreventionData.BetTypeData betTypeData =
                comboPreventionData.getBetDetailsByMode(BetPlacementMode.ACCA);

        BigDecimal bonusPercentage = betTypeData != null ? betTypeData.comboBonusPercentage : null;

        if (bonusPercentage == null) {
            bonusPercentage = BigDecimal.ZERO;
        }

        if (picksQty < MIN_PICKS || picksQty > MAX_PICKS) {
            return null;
        }

        BetMessage.StateInfoMessage infoMessage;

        // Exactly two picks get only a hint, so a boost needs at least three. For example, 3 to 19
        // suitable picks with a valid stake give CONGRATS_YOU_HAVE_ACCA_BOOST, and 20 give the MAX
        // message.
        if (picksQty == MIN_PICKS) {
            infoMessage = BetMessage.StateInfoMessage.NOT_ENOUGH_PICKS_NUMBER_FOR_ACCA_BOOST;
        } else {
            if (betslip.stakeCombo().isValid()) {
                List<Bet> invalidPickedBets = new ArrayList<>();
                // Changes the bets themselves: a picked bet that is in play or below the minimum
                // odds gets the NOT_AVAILABLE_FOR_ACCA_BOOST warning, and every other bet has that
                // warning removed. This runs only with a valid stake and more than two picks;
                // otherwise warnings keep whatever state they had.
                CollectionUtils.iterate(pickedBets, value -> {
                    boolean isNotValidBetApplicable = value.state().picked
                            && (value.state().inPlay || value.state().getOdds().current.value.compareTo(mMinOdds.value) < 0);
                    if (isNotValidBetApplicable) {
                        value.state().messagesSet.add(BetMessage.PickWarningMessage.NOT_AVAILABLE_FOR_ACCA_BOOST);
                        invalidPickedBets.add(value);
                    } else {
                        value.state().messagesSet.remove(BetMessage.PickWarningMessage.NOT_AVAILABLE_FOR_ACCA_BOOST);
                    }
                });
                if (invalidPickedBets.isEmpty()) {
                    if (picksQty == MAX_PICKS) {
                        infoMessage = BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_MAX_ACCA_BOOST;
                    } else {
                        infoMessage = BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_ACCA_BOOST;
                    }
                } else {
                    infoMessage = BetMessage.StateInfoMessage.HAS_NOT_SUIT_PICKS_FOR_ACCA_BOOST;
                }
            } else {
                infoMessage = BetMessage.StateInfoMessage.HAS_NO_ENTERED_STAKE;
            }
        }

        // The boost is the stake divided by ONE_HUNDRED, times the percentage, and only for the
        // two congratulation messages. Every other message gives zero, though the percentage is
        // still returned.
        BigDecimal potentialBoost =
                infoMessage == BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_ACCA_BOOST ||
                        infoMessage == BetMessage.StateInfoMessage.CONGRATS_YOU_HAVE_MAX_ACCA_BOOST ?
                        stake.divide(Constants.ONE_HUNDRED).multiply(bonusPercentage) :
                        BigDecimal.ZERO;

        return new Data(potentialBoost, bonusPercentage, infoMessage);
    }

    /**
     * Non-static inner class, so each result takes the owning AccaBoost's minimum odds. Its
     * private constructor means only AccaBoost creates instances.
     */
    public class Data {

        @Nonnull final BigDecimal boost;
        @Nonnull final BigDecimal boostPercentage;
        @Nonnull final BetMessage message;
        @Nonnull final Odds minOdds;

        private Data(@Nonnull BigDecimal boost,
                     @Nonnull BigDecimal boostPercentage,
                     @Nonnull BetMessage message) {
            this.boost = boost;
            this.boostPercentage = boostPercentage;
            this.message = message;
            this.minOdds = mMinOdds;
        }

        /**
         * True only for a strictly positive boost, so a zero percentage or any message other than
         * the two congratulation messages gives false.
         */
        boolean hasBoost() {
            return boost.compareTo(BigDecimal.ZERO) > 0;
        }
    }
}
