/*
 * Holds one bet-type rule of a bonus: the bet type, the general and combo odds minimums, the
 * minimum number of combo legs, and per-market enable flags with their own minimums. parse reads
 * it from a JSON node, and Bonus reads the package-private getters when it checks bets.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.Formatter;

import java.math.BigDecimal;

public class BonusCondition {
    private BonusBetType betTypeID;
    private BigDecimal minUSOdds;

    private boolean mMLIsEnabled;
    private BigDecimal mMLMinUSOdds;

    private boolean mHCIsEnabled;
    private BigDecimal mHCMinUSOdds;

    private BigDecimal mOUMinUSOdds;
    private boolean mOUIsEnabled;

    private BigDecimal mMinComboUSOdds;
    private int mMinComboSelections;

    public static BonusCondition parse(JsonNode source) {
        BonusCondition condition = new BonusCondition();

        // An unknown BetTypeID becomes NONE, which conditionForBetType is never asked for.
        condition.betTypeID = BonusBetType.valueOf(source.get("BetTypeID").asInt());

        // Each odds field arrives as US odds text and is converted by Formatter.OddsType.US.toEU
        // before it becomes a BigDecimal, so every stored minimum is in the converted form that
        // Bonus compares with current bet odds.
        condition.minUSOdds = new BigDecimal(Formatter.OddsType.US.toEU(source.get("MinUSOdds").asText()));

        condition.mMLIsEnabled = source.get("MLIsEnabled").asBoolean();
        condition.mMLMinUSOdds = new BigDecimal(Formatter.OddsType.US.toEU(source.get("MLMinUSOdds").asText()));

        condition.mHCIsEnabled = source.get("HCIsEnabled").asBoolean();
        condition.mHCMinUSOdds = new BigDecimal(Formatter.OddsType.US.toEU(source.get("HCMinUSOdds").asText()));

        condition.mOUMinUSOdds = new BigDecimal(Formatter.OddsType.US.toEU(source.get("OUMinUSOdds").asText()));
        condition.mOUIsEnabled = source.get("OUIsEnabled").asBoolean();

        condition.mMinComboUSOdds = new BigDecimal(Formatter.OddsType.US.toEU(source.get("MinComboUSOdds").asText()));
        condition.mMinComboSelections = source.get("MinComboSelections").asInt();
        return condition;
    }

    BonusBetType getBetTypeID() {
        return betTypeID;
    }

    BigDecimal getMinUSOdds() {
        return minUSOdds;
    }

    boolean isMLIsEnabled() {
        return mMLIsEnabled;
    }

    BigDecimal getMLMinUSOdds() {
        return mMLMinUSOdds;
    }

    boolean isHCIsEnabled() {
        return mHCIsEnabled;
    }

    BigDecimal getHCMinUSOdds() {
        return mHCMinUSOdds;
    }

    BigDecimal getOUMinUSOdds() {
        return mOUMinUSOdds;
    }

    boolean isOUIsEnabled() {
        return mOUIsEnabled;
    }

    BigDecimal getMinComboUSOdds() {
        return mMinComboUSOdds;
    }

    int getMinComboSelections() {
        return mMinComboSelections;
    }
}
