/*
 * Enumerates the supported bet types and turns a list of picked bets into odds, possible winnings
 * and combination lists. Each constant carries a type name, a deeplink key, a minimum and maximum
 * number of picks and the Combination values it is built from. numberOfBets, totalOdds and
 * calculateCombinations each fold over those Combination values, adding or concatenating their
 * results, while SINGLE replaces the combination and odds methods with a per-bet version. The
 * package-private recursive calculateCombinations expands groups of bets into one branch per
 * choice before handing each remaining list to the public overload. Lookups by name or deeplink
 * key log a warning and return null when nothing matches.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

public enum BetType implements IBetType {
    /**
     * Each bet stands alone here: this body builds one Data per bet instead of folding over
     * Combination values, and its total odds skip the rounding applied by the enum-level
     * totalOdds.
     */
    SINGLE("single", 1, Integer.MAX_VALUE, Combination.SINGLE) {
        @Override
        public Collection<Collection<Combination.Data>> calculateCombinations(@Nonnull BetType type,
                                                                              @Nonnull List<Bet> bets,
                                                                              boolean isEachWay,
                                                                              boolean areCompetitorsChanged) {
            List<Combination.Data> combinations = new ArrayList<>(bets.size());
            for (Bet b : bets) {
                // Each-way odds come from the bet state only when isEachWay is set; otherwise zero
                // is stored, so each-way totals built from these entries add nothing.
                combinations.add(new Combination.Data(Collections.singleton(b), b.state().getOdds().current().value, isEachWay ? b.state().getEwOdds().value : BigDecimal.ZERO));
            }
            // All singles form one group, so the outer collection has exactly one element, the
            // same shape the enum-level overload returns.
            return Collections.singletonList(combinations);
        }

        @Override
        Collection<Collection<Combination.Data>> calculateCombinations(List<Bet> bets, List<List<Bet>> allBets, int index, boolean isEachWay, boolean areCompetitorsChanged) {
            return calculateCombinations(SINGLE, bets, isEachWay, areCompetitorsChanged);
        }

        @Override
        public BigDecimal totalOdds(@Nonnull BetType type, @Nonnull List<Bet> bets, boolean isEachWay) {
            return totalOddsDefault(bets, isEachWay);
        }
    },
    YOURBET("YOURBET", 2, Integer.MAX_VALUE, Combination.ACCA),
    ACCA("combo", "acca", 2, Integer.MAX_VALUE, Combination.ACCA),
    TWO_FOLDS("2FOLDS", "doubles", 3, Integer.MAX_VALUE,Combination.DOUBLE),
    THREE_FOLDS("3FOLDS", "trebles", Combination.TRIPLE.size(), Integer.MAX_VALUE, Combination.TRIPLE),
    FOUR_FOLDS("4FOLDS", "fourfolds", Combination.QUADRUPLE.size(), Integer.MAX_VALUE, Combination.QUADRUPLE),
    FIVE_FOLDS("5FOLDS", "fivefolds", Combination.PENTA.size(), Integer.MAX_VALUE, Combination.PENTA),
    SIX_FOLDS("6FOLDS", "sixfolds", Combination.HEXA.size(), Integer.MAX_VALUE, Combination.HEXA),
    SEVEN_FOLDS("7FOLDS", "sevenfolds", Combination.HEPTA.size(), Integer.MAX_VALUE, Combination.HEPTA),
    /**
     * The system bets from TRIXIE onward accept between 3 and 8 picks; every constant declared
     * above them has no upper limit.
     */
    TRIXIE("TRIXIE", 3, 8, Combination.DOUBLE, Combination.TRIPLE),
    PATENT("PATENT", 3, 8, Combination.SINGLE, Combination.DOUBLE, Combination.TRIPLE),
    YANKEE("YANKEE", 3, 8, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE),
    CANADIAN("CANADIAN", 3, 8, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE, Combination.PENTA),
    HEINZ("HEINZ", 3, 8, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE, Combination.PENTA, Combination.HEXA),
    LUCKY_15("LUCKY15", 3, 8, Combination.SINGLE, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE),
    LUCKY_31("LUCKY31", 3, 8, Combination.SINGLE, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE, Combination.PENTA),
    LUCKY_63("LUCKY63", 3, 8, Combination.SINGLE, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE, Combination.PENTA, Combination.HEXA),
    SUPER_HEINZ("SUPERHEINZ", 3, 8, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE, Combination.PENTA, Combination.HEXA, Combination.HEPTA),
    GOLIATH("GOLIATH", 3, 8, Combination.DOUBLE, Combination.TRIPLE, Combination.QUADRUPLE, Combination.PENTA, Combination.HEXA, Combination.HEPTA, Combination.OCTA);

    @Nonnull
    public final String mTypeName;
    /**
     * Used by typeByDeeplinkKey; equal to mTypeName unless the constant passes its own key.
     */
    @Nonnull
    public final String mDeeplinkKey;
    @Nonnegative
    final int mMinNumber;
    @Nonnegative
    final int mMaxNumber;
    /**
     * The varargs array given to the constructor, stored as passed; its order sets the order in
     * which results are summed and concatenated.
     */
    @Nonnull
    public final Combination[] mCombinations;

    BetType(@Nonnull String typeName, @Nonnegative int minNumber, @Nonnegative int maxNumber, @Nonnull Combination... combinations) {
        this(typeName, typeName, minNumber, maxNumber, combinations);
    }

    BetType(@Nonnull String typeName, @Nonnull String deeplinkKey, @Nonnegative int minNumber, @Nonnegative int maxNumber, @Nonnull Combination... combinations) {
        mTypeName = typeName;
        mDeeplinkKey = deeplinkKey;
        mMinNumber = minNumber;
        mMaxNumber = maxNumber;
        mCombinations = combinations;
    }

    @Override
    @Nonnegative
    public int numberOfBets(@Nonnegative int picks) {
        // Adds up the bet count of every Combination for the given number of picks, so a type made
        // of DOUBLE and TRIPLE returns the doubles count plus the triples count.
        int result = 0;
        for (Combination c : mCombinations) {
            result += c.numberOfBets(picks);
        }
        return result;
    }

    /**
     * Multiplies the total odds of this constant by the stake amount; the betType argument is not
     * read, and the flag is forwarded to totalOdds.
     */
    @Override
    public BigDecimal possibleWinnings(@Nonnull BetType betType, @Nonnull List<Bet> bets, @Nonnull Stake stake, boolean isFixedOdds) {
        return totalOdds(this, bets, isFixedOdds).multiply(stake.getStake());
    }

    @Override
    public BigDecimal totalOdds(@Nonnull BetType betType, @Nonnull List<Bet> bets, boolean isFixedOdds) {
        // Rounds the unrounded sum from totalOddsDefault through Formatter.roundTotalOdds_8; the
        // betType argument is not read.
        return Formatter.roundTotalOdds_8(totalOddsDefault(bets, isFixedOdds));
    }

    protected BigDecimal totalOddsDefault(@Nonnull List<Bet> bets, boolean isFixedOdds) {
        BigDecimal result = BigDecimal.ZERO;
        for (Combination combination : mCombinations) {
            result = result.add(combination.totalOdds(this, bets, isFixedOdds));
        }
        return result;
    }

    @Override
    public Collection<Collection<Combination.Data>> calculateCombinations(@Nonnull BetType betType,
                                                                          @Nonnull List<Bet> bets,
                                                                          boolean isEachWay,
                                                                          boolean areCompetitorsChanged) {
        // Flattens the output of each Combination into one list in mCombinations order and wraps
        // it in a single-element collection; for PATENT the list holds the singles, then the
        // doubles, then the triples.
        List<Combination.Data> result = new ArrayList<>();
        for (Combination combination : mCombinations) {
            Collection<Collection<Combination.Data>> datas = combination.calculateCombinations(betType, bets, isEachWay, areCompetitorsChanged);
            Collection<Combination.Data> data = new ArrayList<>();
            for (Collection<Combination.Data> item : datas) {
                data.addAll(item);
            }
            result.addAll(data);
        }
        return Collections.singletonList(result);
    }

    /**
     * Walks allBets, a list of bet groups, one index at a time: each choice in a group of several
     * bets starts its own branch, and the results of all branches are concatenated.
     */
    Collection<Collection<Combination.Data>> calculateCombinations(List<Bet> bets,
                                                                   List<List<Bet>> allBets,
                                                                   int index,
                                                                   boolean isEachWay,
                                                                   boolean areCompetitorsChanged) {
        if (index >= allBets.size()) {
            // All groups are handled, so the filtered bet list is combined as it is for this type.
            return calculateCombinations(this, bets, isEachWay, areCompetitorsChanged);
        }

        Collection<Collection<Combination.Data>> result = new ArrayList<>();
        List<Bet> indexElements = allBets.get(index);
        // For a group of several bets, each branch keeps one of them and drops the others from a
        // copy of the list. Example: bets [a, b, c, d] with groups [[a, b], [c]] give the branches
        // [a, d] and [b, d], since the single-bet group [c] is removed at the next index.
        if (indexElements.size() > 1) {
            for (int i = 0; i < indexElements.size(); i++) {
                List<Bet> clearBets = new ArrayList<>(bets);
                Bet itemBet = indexElements.get(i);

                for (Bet bet : indexElements) {
                    // Group members are compared by id, so members sharing the kept bet's id stay
                    // in the list; remove drops only the first equal element.
                    if (!bet.getId().equals(itemBet.getId())) {
                        clearBets.remove(bet);
                    }
                }
                result.addAll(calculateCombinations(clearBets, allBets, index + 1, isEachWay, areCompetitorsChanged));
            }
        } else {
            // A group with one bet has that bet removed from the copy; an empty group makes get(0)
            // throw IndexOutOfBoundsException.
            List<Bet> clearBet = new ArrayList<>(bets);
            clearBet.remove(indexElements.get(0));
            result.addAll(calculateCombinations(clearBet, allBets, index + 1, isEachWay, areCompetitorsChanged));
        }

        return result;
    }

    @Nullable
    public static BetType typeByName(String name) {
        // Returns the first constant in declaration order whose type name matches ignoring case; a
        // null name matches nothing, so it is logged and yields null.
        for (BetType type : BetType.values()) {
            if (type.mTypeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        // "acca" is accepted as a name of ACCA too
        if ("acca".equalsIgnoreCase(name)) {
            return ACCA;
        }
        LoggerFactory.getLogger(BetType.class.getSimpleName()).warn("fromString: can't find value for type:" + name);
        return null;
    }

    @Nullable
    public static BetType typeByDeeplinkKey(String name) {
        // Same lookup against mDeeplinkKey but with no fallback: "doubles" yields TWO_FOLDS, while
        // "2FOLDS" yields null here.
        for (BetType type : BetType.values()) {
            if (type.mDeeplinkKey.equalsIgnoreCase(name)) {
                return type;
            }
        }
        LoggerFactory.getLogger(BetType.class.getSimpleName()).warn("fromString: can't find deeplink value for type:" + name);
        return null;
    }

    /**
     * Holds a computed wager: its combinations as sets of bets, nested wagers, pick count, odds
     * and winnings, their each-way counterparts, the stake and the minimum stake. Only stake can
     * be replaced after construction.
     */
    public static class Data {
        final List<Data> wagers;
        final List<Set<Bet>> combinations;
        public final int picksCount;
        public final BigDecimal totalOdds;
        public final BigDecimal possibleWinnings;
        public final BigDecimal ewTotalOdds;
        public final BigDecimal ewPossibleWinnings;
        public Stake stake;
        public final BigDecimal minStake;

        Data(List<Data> wagers, List<Set<Bet>> combinations, int picksCount, BigDecimal totalOdds, BigDecimal possibleWinnings, BigDecimal ewTotalOdds, BigDecimal ewPossibleWinnings, Stake stake, BigDecimal minStake) {
            this.wagers = wagers;
            this.combinations = combinations;
            this.picksCount = picksCount;
            this.totalOdds = totalOdds;
            this.possibleWinnings = possibleWinnings;
            this.ewTotalOdds = ewTotalOdds;
            this.ewPossibleWinnings = ewPossibleWinnings;
            this.stake = stake;
            this.minStake = minStake;
        }

        void setStake(Stake stake) {
            this.stake = stake;
        }

        int getNumberOfBets() {
            // Counts one bet per combination set, so the value follows the combinations list and
            // not picksCount.
            return this.combinations.size();
        }

    }
}
