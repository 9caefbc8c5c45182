/*
 * Holds the winnings figures for one bet placement mode, placement results grouped by bet type and
 * then by bet id, and a map of mode features. The winnings are fixed at construction, while
 * results build up through addResult and can be removed by type or by id. The copying constructor
 * takes new winnings and features but reuses the source's results map object instead of copying
 * it.
 */
package velnedex.corp.sportsbook.core.betting;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class BettingData {
    @Nonnull
    private Map<BetType, Map<String, BetPlacementResult>> mBetPlacementResults;
    final BigDecimal mPossibleWinnings;
    final BigDecimal mMaxPossibleWinnings;
    final BigDecimal mTotalPossibleWinnings;
    @Nonnull
    private final Map<String, Object> mModeFeatures;

    BettingData() {
        this(BigDecimal.ZERO, BigDecimal.ZERO);
    }

    BettingData(BigDecimal possibleWinnings, BigDecimal maxPossibleWinnings) {
        mPossibleWinnings = possibleWinnings;
        mMaxPossibleWinnings = maxPossibleWinnings;
        mTotalPossibleWinnings = BigDecimal.ZERO;
        mBetPlacementResults = Collections.emptyMap();
        mModeFeatures = Collections.emptyMap();
    }

    BettingData(BigDecimal possibleWinnings, BigDecimal maxPossibleWinnings,
                BigDecimal totalPossibleWinnings, @Nonnull BettingData data,
                @Nullable Map<String, Object> modeFeatures) {
        mPossibleWinnings = possibleWinnings;
        mMaxPossibleWinnings = maxPossibleWinnings;
        mTotalPossibleWinnings = totalPossibleWinnings;
        mBetPlacementResults = data.mBetPlacementResults;
        // A null argument becomes an empty map, so getModeFeatures never returns null.
        mModeFeatures = modeFeatures == null ? Collections.emptyMap() : modeFeatures;
    }

    void addResult(@Nonnull BetType betType, @Nonnull BetPlacementResult result) {
        // The constructors' empty map rejects put, so an empty map is replaced with a writable
        // HashMap before use.
        if (mBetPlacementResults.isEmpty()) {
            mBetPlacementResults = new HashMap<>();
        }
        Map<String, BetPlacementResult> betPlacementResult = mBetPlacementResults.get(betType);
        if (betPlacementResult == null) {
            betPlacementResult = new HashMap<>();
            mBetPlacementResults.put(betType, betPlacementResult);
        }
        // Results are keyed by betId, so a second result with the same id replaces the first.
        betPlacementResult.put(result.betId, result);
    }

    @Nonnull
    Map<BetType, Map<String, BetPlacementResult>> getAllResults() {
        return mBetPlacementResults;
    }

    @Nullable
    Collection<Map<String, BetPlacementResult>> getAllResultsValues() {
        return mBetPlacementResults.values();
    }

    @Nullable
    Map<String, BetPlacementResult> getResults(@Nonnull BetType betType) {
        return mBetPlacementResults.get(betType);
    }

    void removeResults(@Nonnull BetType betType) {
        mBetPlacementResults.remove(betType);
    }

    /**
     * Does nothing when no results exist for the type.
     */
    void removeResult(@Nonnull BetType betType, @Nonnull String returningBetId) {
        Map<String, BetPlacementResult> betPlacementResult = getResults(betType);
        if (betPlacementResult != null) {
            betPlacementResult.remove(returningBetId);
        }
    }

    @Nonnull
    public Map<String, Object> getModeFeatures() {
        return mModeFeatures;
    }
}
