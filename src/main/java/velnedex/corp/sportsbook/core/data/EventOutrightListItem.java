/*
 * Event row for outright markets that also holds the outright events, a league id and an optional
 * bet source, and reports the EVENT_OUTRIGHT type.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.betting.BetSource;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class EventOutrightListItem extends EventListItem {
    @Nullable
    private BetSource betSource;
    private List<Event> outrights;
    private String leagueId;

    public EventOutrightListItem(Event event, List<Event> outrights, String leagueId) {
        // Outright rows never carry a market filter, page event ids, video selection or a video
        // element: the parent gets null, an immutable empty list, false and null.
        super(event, null, Collections.emptyList(), false, null);

        this.outrights = outrights;
        this.leagueId = leagueId;
    }

    @Nullable
    public BetSource getBetSource() {
        return betSource;
    }

    /**
     * The bet source is null until this is called.
     */
    public void setBetSource(@Nullable BetSource betSource) {
        this.betSource = betSource;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public List<Event> getOutrights() {
        return outrights;
    }

    @Override
    public Type getType() {
        return Type.EVENT_OUTRIGHT;
    }
}
