/*
 * Builds the combination table for a system bet. For each combination size in the bet's system
 * type, it lists every subset of that many selections and skips any subset holding a pair marked
 * as not combinable. Each kept subset gets a possible return: the product of its selections'
 * decimal odds times the stake per bet. A title and the settlement status of each selection, in
 * selection order, are also captured.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.Combination;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MyBetDetailSystemTableItemData extends ListItemData {
    public final String title;
    public final List<TableItemData> tableItemData;
    public final List<MyBetSettlementStatus> statusList;

    public MyBetDetailSystemTableItemData(IClientContext clientContext, @Nonnull MyBetData myBetDataDetail) {
        // String concatenation adds the enum name, so betslip "B1" gives the id
        // "B1MY_BET_SYSTEM_TABLE".
        super(myBetDataDetail.getBetslipId() + Type.MY_BET_SYSTEM_TABLE);

        title = myBetDataDetail.generateTitle(clientContext);
        // Null when the bet has no system bet type.
        tableItemData = buildTableData(myBetDataDetail);
        statusList = buildSystemStatusList(myBetDataDetail);
    }

    @Override
    public Type getType() {
        return Type.MY_BET_SYSTEM_TABLE;
    }

    /**
     * Statuses follow the selection order, so position i lines up with selection index i in the
     * table rows.
     */
    private List<MyBetSettlementStatus> buildSystemStatusList(@Nonnull MyBetData myBetDataDetail) {
        List<MyBetSettlementStatus> statusList = new ArrayList<>();
        for (MyBetData.SelectionData selectionData : myBetDataDetail.getSelections()) {
            statusList.add(selectionData.getSettlementStatus());
        }
        return statusList;
    }

    @Nullable
    private List<TableItemData> buildTableData(@Nonnull MyBetData myBetDataDetail) {
        BetType betslipType = myBetDataDetail.getSystemBetType();

        if (betslipType != null) {
            String currencySymbol = myBetDataDetail.getCurrencySymbol();
            List<MyBetData.SelectionData> selections = myBetDataDetail.getSelections();
            Combination[] combinations = betslipType.mCombinations;
            int selectionCount = selections.size();
            int betCount = myBetDataDetail.getNumberOfBets();

            // For example, a total of 10.00 over 3 bets gives 3.33, rounded half-up to two places;
            // zero bets gives zero instead of dividing by zero.
            BigDecimal stakePerBet = betCount == 0 ?
                    BigDecimal.ZERO
                    : myBetDataDetail.getTotalStake().divide(new BigDecimal(betCount), 2, RoundingMode.HALF_UP);

            List<TableItemData> itemList = new ArrayList<>(betCount);

            for (Combination combination : combinations) {
                int combinationSize = combination.size();
                // Holds ascending selection indexes, starting at the first combination 0, 1, …,
                // k-1.
                int[] combination_set = new int[combinationSize];

                for (int a = 0; a < combinationSize; ++a) {
                    combination_set[a] = a;
                }

                // Walk through every index combination of the given size in lexicographic order
                while (combination_set[0] <= selectionCount - combinationSize) {
                    // A subset with a pair that cannot be combined produces no row at all.
                    if (!hasComboPrevention(myBetDataDetail, combination_set)) {
                        BigDecimal betslips = BigDecimal.ONE;

                        for (int a = 0; a < combinationSize; ++a) {
                            MyBetData.SelectionData selection = selections.get(combination_set[a]);
                            String selectionOddsString = selection.getDisplayOdds();
                            BigDecimal sel;

                            // Odds containing "/" are read as fractional and converted to decimal
                            // first; a parse failure, or odds missing so that contains throws,
                            // gives zero, which makes the product zero.
                            try {
                                if (selectionOddsString.contains("/")) {
                                    sel = new BigDecimal(Formatter.OddsType.UK.toEU(selectionOddsString));
                                } else {
                                    sel = new BigDecimal(selectionOddsString);
                                }
                            } catch (Exception ex) {
                                sel = BigDecimal.ZERO;
                            }
                            betslips = betslips.multiply(sel);
                        }

                        BigDecimal totalStake = stakePerBet;
                        // For example, odds 2.00 and 1.50 with a stake of 3.33 give 3.00 × 3.33 =
                        // 9.99 before rounding.
                        BigDecimal possibleWinningItem = betslips.multiply(totalStake);
                        BigDecimal roundPossibleWinnings = Formatter.roundPossibleWinnings(possibleWinningItem);
                        // Copied because combination_set is changed in place as the enumeration
                        // moves on.
                        int[] indexes = Arrays.copyOf(combination_set, combinationSize);
                        // A zero return, including one caused by unreadable odds, is shown as "-";
                        // otherwise the currency symbol is put before the formatted amount.
                        String toReturn = roundPossibleWinnings.compareTo(BigDecimal.ZERO) == 0 ? "-" :
                                currencySymbol.concat(Formatter.formatNumber(roundPossibleWinnings));

                        itemList.add(new TableItemData(indexes, toReturn));
                    }

                    // Moves to the next subset: the last index goes up by one, and any index past
                    // its largest allowed value, n - k + i, carries into the one before it. The
                    // indexes after that are reset to run on one by one. With n=4 and k=2, [0,3]
                    // becomes [0,4], which carries to [1,2]. After [2,3] the first index reaches
                    // 3, which is above n-k, and the outer loop stops.
                    int i = combinationSize - 1;

                    combination_set[i] += 1;

                    while ((i > 0) && (combination_set[i] >= selectionCount - combinationSize + 1 + i)) {
                        --i;
                        combination_set[i] += 1;
                    }

                    for (int a = i + 1; a < combinationSize; ++a) {
                        combination_set[a] = combination_set[a - 1] + 1;
                    }
                }
            }
            return itemList;
        } else {
            return null;
        }
    }

    /**
     * Returns true when any selection in the subset lists the id of another selection in the same
     * subset as not combinable. Each member is checked as first, so a mark on either side is
     * enough. Positions are compared, not ids, to skip a selection against itself.
     */
    private boolean hasComboPrevention(@Nonnull MyBetData myBetData, int[] combination) {
        for (int first : combination) {
            MyBetData.SelectionData selectionData = myBetData.getSelections().get(first);
            String selectionId = selectionData.getSelectionId();
            for (int second : combination) {
                if (second != first) {
                    if (myBetData.getSelections().get(second).getNotCombinableList().contains(selectionId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One table row: indexes into the bet's selection list and the possible-return text.
     */
    public static class TableItemData {
        public final int[] indexes;
        public final String toReturn;

        TableItemData(int[] indexes, String toReturn) {
            this.indexes = indexes;
            this.toReturn = toReturn;
        }
    }
}
