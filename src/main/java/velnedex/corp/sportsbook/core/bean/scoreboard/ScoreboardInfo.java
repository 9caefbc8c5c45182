/*
 * Null-tolerant view over a scoreboard that carries the client context, returning "" for the
 * period name and null for the scores when no scoreboard was given.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import velnedex.corp.sportsbook.core.IClientContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public final class ScoreboardInfo {
    final IClientContext mContext;
    final Scoreboard mScoreboard;

    public ScoreboardInfo(IClientContext context, @Nullable Scoreboard scoreboard) {
        mContext = context;
        mScoreboard = scoreboard;
    }

    public String getPeriodName() {
        return mScoreboard != null ? mScoreboard.getPeriodName(mContext) : "";
    }

    @Nullable
    public Map<String, Map<String, List<String>>> getScores() {
        return mScoreboard != null ? mScoreboard.getScores() : null;
    }
}
