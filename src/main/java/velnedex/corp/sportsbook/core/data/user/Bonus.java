/*
 * Models one user bonus parsed from a JSON node and decides whether it may be used as a free bet
 * on a single bet or an accumulator. parse fills every field once and takes its bet-type rules and
 * its sport, league and event filters from BonusConditions. isFreebetAllowedForSingle checks the
 * live state, the bet-type condition, the odds minimums and the filter lists in turn.
 * isFreebetAllowedForAcca runs that check in combo mode on each leg, then picks the combo
 * condition that fits the mix of virtual and real legs. conditionForBetType is the lookup both of
 * them share.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.data.Sports;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Bonus {

    private BigDecimal amount;
    private String couponCode;
    private String bonusId;
    private boolean isFreeBet;
    private Date validDate;
    private String name;
    private String formattedName;
    private BonusStatus bonusStatus;
    private BonusPlatform bonusPlatform;
    private BonusConditions conditions;
    private boolean removed;

    /**
     * Reads each field with get(...) on the node; the calendar is handed to findValidDate, which
     * changes its time.
     */
    public static Bonus parse(IClientContext context, JsonNode object, GregorianCalendar calendar) throws IOException {
        final Bonus bonus = new Bonus();
        bonus.amount = new BigDecimal(object.get("Amount").asText());
        bonus.name = object.get("Name").asText();
        bonus.formattedName = makeFormattedName(context, object.get("CurrencyCode").asText(), bonus.amount, bonus.name);
        bonus.bonusId = object.get("BonusID").asText();
        bonus.bonusStatus = BonusStatus.valueOf(object.get("StatusID").asInt());
        bonus.couponCode = object.get("CouponCode").asText();
        bonus.isFreeBet = object.get("IsFreeBet").asBoolean();
        bonus.validDate = findValidDate(object, calendar);
        bonus.bonusPlatform = BonusPlatform.valueOf(object.get("PlatformID").asInt());
        bonus.conditions = BonusConditions.parse(object.get("Conditions"));
        return bonus;
    }

    /**
     * Uses ValidToDate when it is present and not null; otherwise it adds DaysToUseFreeBet days to
     * Date, so a Date on the 1st with 7 days gives the 8th. The caller's calendar is reset and
     * advanced here, so its earlier time is lost.
     */
    private static Date findValidDate(JsonNode object, GregorianCalendar calendar) {
        if (object.hasNonNull("ValidToDate")) {
            return Formatter.parseDateUTC_T(object.get("ValidToDate").asText());
        }
        calendar.setTime(Formatter.parseDateUTC_T(object.get("Date").asText()));
        calendar.add(GregorianCalendar.DATE, object.get("DaysToUseFreeBet").asInt());
        return calendar.getTime();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getBonusId() {
        return bonusId;
    }

    public boolean isFreeBet() {
        return isFreeBet;
    }

    public Date getValidDate() {
        return validDate;
    }

    public String getName() {
        return name;
    }

    public String getFormattedName() {
        return formattedName;
    }

    /**
     * Builds currency code + formatted amount + " - " + the bonus name with its brand part taken
     * out.
     */
    private static String makeFormattedName(IClientContext context, String currency, BigDecimal amount, String bonusName) {
        return currency + Formatter.formatNumber(amount) + " - " + removeBrandName(context, bonusName);
    }

    private static String removeBrandName(IClientContext context, String bonusName) {
        // replaceFirst treats the brand string from resources as a regular expression and removes
        // only its first match; trim then drops the space left behind.
        return bonusName.replaceFirst(context.getResourcesProvider().stringFromEnum(StringIds.FREE_BET_BRAND_NAME), "").trim();
    }

    public BonusConditions getConditions() {
        return conditions;
    }

    /**
     * Combo is true when the bet is checked as one leg of an accumulator, which switches the
     * lookup to COMBO or COMBO_VIRTUAL and the odds limit to the combo minimum.
     */
    public boolean isFreebetAllowedForSingle(@Nonnull Bet bet, boolean combo) {
        boolean isRaceCast = bet.isRaceCast();

        // A race-cast bet whose count is above one is rejected outright.
        if (isRaceCast && bet.getCount() > 1) {
            return false;
        }
        boolean inPlay = bet.getEvent().inPlay();
        // PRELIVE bonuses reject in-play events and LIVE ones reject pre-match events; BOTH and
        // NONE accept either.
        if (conditions.getLiveCondition() == BonusLiveCondition.PRELIVE && inPlay) {
            return false;
        } else if (conditions.getLiveCondition() == BonusLiveCondition.LIVE && !inPlay) {
            return false;
        }

        BonusCondition condition = null;
        boolean isVirtualBet = Sports.isVirtualSport(bet.sportID);

        if (combo) {
            condition = conditionForBetType(isVirtualBet ? BonusBetType.COMBO_VIRTUAL : BonusBetType.COMBO);
        } else {
            // Quick-acca selections use the QA condition; race casts and virtual sports never take
            // this path.
            boolean isQuickAccaCombo = !isRaceCast && !isVirtualBet && bet.getSelection().getSubType() == Selection.SubType.QA;
            if (isQuickAccaCombo) {
                condition = conditionForBetType(BonusBetType.QA);
            } else {
                BonusBetType betType;
                switch (bet.getType()) {
                    case Bet.TYPE_REGULAR:
                        betType = isVirtualBet ? BonusBetType.REGULAR_VIRTUAL : BonusBetType.REGULAR;
                        break;
                    case Bet.TYPE_FORECAST:
                        betType = isVirtualBet ? BonusBetType.FORECAST_VIRTUAL : BonusBetType.FORECAST;
                        break;
                    case Bet.TYPE_TRICAST:
                        betType = isVirtualBet ? BonusBetType.TRICAST_VIRTUAL : BonusBetType.TRICAST;
                        break;
                    default:
                        // Other bet types have no matching condition, so condition stays null and
                        // the bet is rejected below.
                        betType = BonusBetType.NONE;
                }

                if (betType != BonusBetType.NONE) {
                    condition = conditionForBetType(betType);
                }
            }
        }

        if (condition == null) {
            return false;
        }

        BigDecimal currentBetOdds = bet.state().getOdds().current().value;

        if (!isRaceCast) {
            BigDecimal conditionOddsLimit = combo ? condition.getMinComboUSOdds() : condition.getMinUSOdds();
            // A zero limit means no minimum. Otherwise a limit above the current odds rejects the
            // bet, for example a 2.00 limit against odds of 1.80.
            boolean doesConditionHaveLimits = conditionOddsLimit.compareTo(BigDecimal.ZERO) != 0;
            if (doesConditionHaveLimits && conditionOddsLimit.compareTo(currentBetOdds) > 0) {
                return false;
            }
        }

        // For non-combo bets that are neither race casts nor virtual, market subtypes add their
        // own checks: ML, HC and OU must be enabled, and their own minimums have no zero
        // exemption.
        if (!combo && bet.getSelection().getSubType() != null) {
            if (!isRaceCast && !isVirtualBet) {
                switch (bet.getSelection().getSubType()) {
                    case ML:
                        if (!condition.isMLIsEnabled() ||
                                condition.getMLMinUSOdds().compareTo(currentBetOdds) > 0) {
                            return false;
                        }
                        break;
                    case HC:
                        if (!condition.isHCIsEnabled() ||
                                condition.getHCMinUSOdds().compareTo(currentBetOdds) > 0) {
                            return false;
                        }
                        break;
                    case OU:
                        if (!condition.isOUIsEnabled() ||
                                condition.getOUMinUSOdds().compareTo(currentBetOdds) > 0) {
                            return false;
                        }
                        break;
                    // QA repeats the general minimum check with the same rule that zero means no
                    // limit.
                    case QA:
                        boolean doesConditionHaveLimits = condition.getMinUSOdds().compareTo(BigDecimal.ZERO) != 0;
                        if (doesConditionHaveLimits && condition.getMinUSOdds().compareTo(currentBetOdds) > 0) {
                            return false;
                        }
                        break;
                }
            }
        }

        // Each filter list applies only when it is non-empty; the bet must then match it by
        // original sport, league and event ID respectively.
        if (!getConditions().getSports().isEmpty()) {
            if (!getConditions().getSports().contains(bet.mOriginalSportID)) {
                return false;
            }
        }
        if (!getConditions().getLeagues().isEmpty()) {
            if (!getConditions().getLeagues().contains(bet.eventCategoryOriginalID)) {
                return false;
            }
        }
        if (!getConditions().getEvents().isEmpty()) {
            if (!getConditions().getEvents().contains(bet.eventOriginalID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * exactOddsForAcca is compared against the chosen condition's MinUSOdds, not its
     * MinComboUSOdds, and MinComboSelections is compared against the number of bets.
     */
    public boolean isFreebetAllowedForAcca(@Nonnull Collection<Bet> bets, @Nonnull BigDecimal exactOddsForAcca) {
        boolean enoughFreebetsSelectionsWithReasonableOdds = false;

        // Fewer bets than the minimum of BetPlacementMode.ACCA can never qualify.
        if (BetPlacementMode.ACCA.mMinNumber > bets.size()) {
            return false;
        }

        boolean isCombo = false;
        boolean isComboVirtual = false;
        // Records whether the bonus has COMBO and COMBO_VIRTUAL conditions and stops once both are
        // found.
        for (BonusCondition bonusCondition : conditions.getConditions()) {
            if (bonusCondition.getBetTypeID() == BonusBetType.COMBO) {
                isCombo = true;
            }
            if (bonusCondition.getBetTypeID() == BonusBetType.COMBO_VIRTUAL) {
                isComboVirtual = true;
            }
            if (isCombo && isComboVirtual) {
                break;
            }
        }
        if (!isCombo && !isComboVirtual) {
            return false;
        }
        boolean anyVirtual = false;
        boolean anyReal = false;
        for (Bet bet : bets) {
            // Expired legs are skipped rather than rejected, so they neither fail the check nor
            // count as virtual or real.
            if (bet.state().expired()) {
                continue;
            }
            if (!isFreebetAllowedForSingle(bet, true)) {
                return false;
            }
            if (Sports.isVirtualSport(bet.sportID)) {
                anyVirtual = true;
            } else {
                anyReal = true;
            }
        }
        if (!anyVirtual && !anyReal) {
            return false;
        }
        BonusCondition condition = null;
        // With only a virtual combo condition, at least one virtual leg is needed. With both
        // conditions and mixed legs, meeting either condition is enough. With both conditions and
        // one kind of leg, the matching condition is used. With only a real combo condition, at
        // least one real leg is needed.
        if (isComboVirtual) {
            if (!isCombo) {
                if (anyVirtual) {
                    condition = conditionForBetType(BonusBetType.COMBO_VIRTUAL);
                }
            } else if (anyReal && anyVirtual) {
                BonusCondition real = conditionForBetType(BonusBetType.COMBO);
                BonusCondition virtual = conditionForBetType(BonusBetType.COMBO_VIRTUAL);
                enoughFreebetsSelectionsWithReasonableOdds = (real.getMinComboSelections() <= bets.size() && real.getMinUSOdds().compareTo(exactOddsForAcca) <= 0)
                        || (virtual.getMinComboSelections() <= bets.size() && virtual.getMinUSOdds().compareTo(exactOddsForAcca) <= 0);
            } else {
                condition = conditionForBetType(anyVirtual ? BonusBetType.COMBO_VIRTUAL : BonusBetType.COMBO);
            }
        } else {
            if (anyReal) {
                condition = conditionForBetType(BonusBetType.COMBO);
            }
        }

        if (condition != null) {
            // Example: with MinComboSelections 3 and MinUSOdds 2.0, four bets with
            // exactOddsForAcca 3.5 give true, while two bets or odds of 1.8 give false.
            enoughFreebetsSelectionsWithReasonableOdds = condition.getMinComboSelections() <= bets.size() && condition.getMinUSOdds().compareTo(exactOddsForAcca) <= 0;
        }

        return enoughFreebetsSelectionsWithReasonableOdds;
    }

    /**
     * Returns the first condition whose bet type matches, or null when none does; the callers
     * treat null as not eligible.
     */
    @Nullable
    private BonusCondition conditionForBetType(BonusBetType combo) {
        for (BonusCondition condition : conditions.getConditions()) {
            if (combo == condition.getBetTypeID()) {
                return condition;
            }
        }
        return null;
    }

    /**
     * True only for a free bet that is usable on MOBILE or ALL platforms, is ACTIVE, and has at
     * least one condition or filter entry.
     */
    public boolean checkFreeBetCondition() {
        return isFreeBet() &&
                (bonusPlatform == BonusPlatform.MOBILE || bonusPlatform == BonusPlatform.ALL) &&
                bonusStatus == BonusStatus.ACTIVE &&
                conditions.hasConditions();
    }

    /**
     * Only sets the flag that isRemoved reads; no other field changes.
     */
    public void removed() {
        this.removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
