/*
 * Wraps a possibly null Event behind getters that return neutral defaults when no event is
 * present. The ScoreboardInfo is built once, at construction, from the event's scoreboard.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.scoreboard.ScoreboardInfo;
import velnedex.corp.sportsbook.core.data.Sports;

import javax.annotation.Nullable;

public final class EventInfo {
    final IClientContext mContext;
    final Event mEvent;
    @Nullable
    private ScoreboardInfo mScoreboard;

    /**
     * The scoreboard wrapper is created only for a non-null event, so getScoreboard returns null
     * otherwise.
     */
    public EventInfo(IClientContext context, @Nullable Event event) {
        mContext = context;
        mEvent = event;
        if (mEvent != null) {
            mScoreboard = new ScoreboardInfo(mContext, mEvent.getScoreboard());
        }
    }

    /**
     * Without an event the id and name are empty strings and the version is 0.
     */
    public String getId() {
        return mEvent != null ? mEvent.getId() : "";
    }

    public String getName() {
        return mEvent != null ? mEvent.getName() : "";
    }

    public long getVersion() {
        return mEvent != null ? mEvent.getVersion() : 0;
    }

    /**
     * A missing event counts as removed, while the other state flags below default to false.
     */
    public boolean isRemoved() {
        return mEvent != null ? mEvent.isRemoved() : true;
    }

    public boolean isSuspended() {
        return mEvent != null ? mEvent.isSuspended() : false;
    }

    public boolean isInPlay() {
        return mEvent != null ? mEvent.inPlay() : false;
    }

    public boolean isOutright() {
        return mEvent != null ? mEvent.isOutright() : false;
    }

    public boolean isSpecials() {
        return mEvent != null ? mEvent.isSpecials() : false;
    }

    public Sports getSport() {
        return mEvent != null ? mEvent.getSport() : Sports.Unknown;
    }

    @Nullable
    public ScoreboardInfo getScoreboard() {
        return mScoreboard;
    }
}
