/*
 * Wraps one racing event as a row of the all-races list, keyed by the event id. The start time
 * text and racetrack name are computed once in the constructor, so the getters only return stored
 * values.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;

/**
 * Animal racing all races tab item data.
 */
public class AnimalRacingAllRacesItemData extends ListItemData {
    private final Event mEvent;
    private final String mStartTime;
    private final String mRacetrackName;

    /**
     * Constructs an instance of the item data.
     *
     * @param event horse racing event
     */
    public AnimalRacingAllRacesItemData(Event event) {
        super(event.getId());

        mEvent = event;
        // Formatted once here and never recomputed, even if the stored event object changes later.
        mStartTime = HorseRacingDataFormatter.formatRaceHourName(mEvent);
        // Events without horse data get an empty racetrack name rather than null, so callers can
        // show it directly.
        mRacetrackName = event.getHorseData() == null ? "" : event.getHorseData().getRacetrackName();
    }

    @Override
    public Type getType() {
        return Type.ALL_RACES_ITEM_DATA;
    }

    public Event getEvent() {
        return mEvent;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getRacetrackName() {
        return mRacetrackName;
    }
}
