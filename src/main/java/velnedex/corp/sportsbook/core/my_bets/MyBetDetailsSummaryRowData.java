/*
 * Builds the label and value rows of a bet's summary header, choosing which rows appear from the
 * bet's settlement state, type, stake, free bet, acca bonus and dates. Each row holds its Type, a
 * title (looked up from the Type unless given explicitly), a value and an optional icon, and the
 * view asks the row whether to bold its title or value.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetStatus;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetType;
import velnedex.corp.sportsbook.core.my_bets_new.data.MyBetsIcon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MyBetDetailsSummaryRowData {

    public final Type type;
    public final String title;
    public final String value;
    @Nullable
    public final MyBetsIcon icon;

    /**
     * The title is looked up from the Type; the bet id row is built this way so it can carry its
     * icon.
     */
    MyBetDetailsSummaryRowData(Type type, String value, @Nonnull MyBetsIcon icon, IResourcesProvider resourcesProvider) {
        this.type = type;
        this.title = resourcesProvider.stringFromEnum(type);
        this.value = value;
        this.icon = icon;
    }

    MyBetDetailsSummaryRowData(Type type, String value, IResourcesProvider resourcesProvider) {
        this.type = type;
        this.title = resourcesProvider.stringFromEnum(type);
        this.value = value;
        this.icon = null;
    }

    /**
     * Used where the title is composed text, such as the bet type name or the acca boost
     * percentage.
     */
    MyBetDetailsSummaryRowData(Type type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
        this.icon = null;
    }

    /**
     * Titles are bold for bet type, free bet and the three return rows, while values are bold only
     * for the return rows.
     */
    public boolean displayBoldTitle() {
        switch (type) {
            case BET_TYPE:
            case FREE_BET:
            case TO_RETURN:
            case MAX_RETURN:
            case RETURNS:
                return true;
            default:
                return false;
        }
    }

    public boolean displayBoldValue() {
        switch (type) {
            case TO_RETURN:
            case MAX_RETURN:
            case RETURNS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Rows are added in this order: result, bet type, stake rows, to-win and acca boost, returns,
     * placed date, settled date and bet id. Bet type, at least one stake row and bet id are always
     * present.
     */
    static List<MyBetDetailsSummaryRowData> build(MyBetData betData, IClientContext clientContext) {
        List<MyBetDetailsSummaryRowData> items = new ArrayList<>();
        final IResourcesProvider res = clientContext.getResourcesProvider();
        final String cs = clientContext.getUserDataManager().getBalance().currency.getSymbol();

        final String returnsString = betData.getReturnsString();
        // This is the default returns label; multi-unit bets may later switch it to MAX_RETURN.
        Type typeReturnValue = betData.getSettlementStatus() == MyBetSettlementStatus.OPEN ? Type.TO_RETURN : Type.RETURNS;

        final MyBetSettlementStatus settlementStatus = betData.getSettlementStatus();
        // A result row is shown only once the bet is settled and its settlement status is neither
        // open nor undefined.
        if (betData.getStatus() != MyBetStatus.UNSETTLED && settlementStatus != MyBetSettlementStatus.OPEN && settlementStatus != MyBetSettlementStatus.UNDEFINED) {
            items.add(new MyBetDetailsSummaryRowData(Type.RESULT, res.stringFromEnum(settlementStatus), res));
        }
        String betTypeTitle;
        if (betData.getBetType() == MyBetType.SINGLE) {
            betTypeTitle = res.stringFromEnum(MyBetType.SINGLE);
            if (betData.isEachWay()) {
                // Prefixes the each-way text and lowercases the single text, giving a label such
                // as "Each way single".
                betTypeTitle = res.stringFromEnum(StringIds.EACH_WAY) + ' ' + betTypeTitle.toLowerCase();
            }
        } else {
            betTypeTitle = betData.generateTitle(clientContext);
        }
        items.add(new MyBetDetailsSummaryRowData(Type.BET_TYPE, betTypeTitle, betData.getDisplayOdds()));
        // Non-straight race casts, system bets and each-way bets show both unit and total stake.
        // Other bets show one stake row, labelled FREE_BET when the free bet amount is non-zero.
        if ((betData.getBetType().isRaceCast() && !betData.getBetType().isStraightRaceCast()) || betData.getBetType() == MyBetType.SYSTEM
                || betData.isEachWay()) {
            items.add(new MyBetDetailsSummaryRowData(Type.UNIT_STAKE, Formatter.formatDisplayStakeWithCurrency(cs, betData.getUnitStake()), res));
            items.add(new MyBetDetailsSummaryRowData(Type.TOTAL_STAKE, Formatter.formatDisplayStakeWithCurrency(cs, betData.getTotalStake()), res));
            if (betData.showMaxReturn()) {
                typeReturnValue = Type.MAX_RETURN;
            }
        } else {
            Type stakeType = betData.getFreeBetAmount().compareTo(BigDecimal.ZERO) == 0 ? Type.STAKE : Type.FREE_BET;
            items.add(new MyBetDetailsSummaryRowData(stakeType, Formatter.formatDisplayStakeWithCurrency(cs, betData.getTotalStake()), res));
        }

        if (betData.getComboBonusPercentage() > 0) {
            // Settled bets use actual returns and bonus, while others use potential ones. For
            // example, potential returns of 110 with a bonus of 10 show 100 to win and 10 as the
            // boost.
            final BigDecimal winningsAmount = new BigDecimal(betData.getStatus() == MyBetStatus.SETTLED ? betData.getReturns() : betData.getPotentialReturns());
            final BigDecimal bonus = betData.getStatus() == MyBetStatus.SETTLED ? betData.getComboBonusWinningsAmount() : betData.getPotentialComboBonusAmount();
            String resultValue = cs + Formatter.formatNumber(winningsAmount.subtract(bonus));
            items.add(new MyBetDetailsSummaryRowData(Type.TO_WIN, res.stringFromEnum(StringIds.MY_BETS_TO_WIN), resultValue));
            final String accaBoostTitle = "+" + betData.getComboBonusPercentage() + "% " + res.stringFromEnum(StringIds.ACCA_BOOST);
            final String accaBoostValue = cs + Formatter.formatNumber(bonus);
            items.add(new MyBetDetailsSummaryRowData(Type.ACCA_BOOST, accaBoostTitle, accaBoostValue));
        }

        boolean isRaceCastOpenBet = settlementStatus == MyBetSettlementStatus.OPEN && betData.getBetType().isRaceCast();
        // The returns row is hidden for open race casts and for open bets with no potential
        // returns.
        boolean isOpenBetWithoutPotentialWinning = settlementStatus == MyBetSettlementStatus.OPEN && betData.getPotentialReturns() == 0;

        if (!isRaceCastOpenBet && !isOpenBetWithoutPotentialWinning) {
            String typeValueText = res.stringFromEnum(typeReturnValue);
            if (betData.getComboBonusPercentage() > 0){
                typeValueText += " " + res.stringFromEnum(StringIds.MY_BETS_BONUS_INCLUDED);
            }
            items.add(new MyBetDetailsSummaryRowData(typeReturnValue, typeValueText, returnsString));
        }
        // A zero timestamp means the date is absent, so that row is left out.
        if (betData.getPlacementDate() != 0L) {
            items.add(new MyBetDetailsSummaryRowData(Type.BET_PLACED, Formatter.formatMyBetDetailsDate(betData.getPlacementDate()), res));
        }
        if (settlementStatus != MyBetSettlementStatus.OPEN && betData.getSettlementDate() != 0L) {
            items.add(new MyBetDetailsSummaryRowData(Type.BET_SETTLED, Formatter.formatMyBetDetailsDate(betData.getSettlementDate()), res));
        }
        // The bet id row is always last and carries the copy-to-clipboard icon.
        items.add(new MyBetDetailsSummaryRowData(Type.BET_ID, betData.getBetslipId(), MyBetsIcon.BET_ID_COPY_TO_CLIPBOARD, res));

        return items;
    }

    public enum Type {
        BET_TYPE,
        FREE_BET,
        STAKE,
        UNIT_STAKE,
        TOTAL_STAKE,
        RESULT,
        TO_WIN,
        ACCA_BOOST,
        TO_RETURN,
        MAX_RETURN,
        RETURNS,
        BET_PLACED,
        BET_SETTLED,
        BET_ID
    }

}
