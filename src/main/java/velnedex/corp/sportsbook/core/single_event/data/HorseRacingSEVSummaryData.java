/*
 * List row keyed by event id that exposes the event and a video-selected flag as public final
 * fields instead of getters. The HORSE_RACING_SEV_SUMMARY type tag lets the list choose how to
 * show it.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.ListItemData;

public class HorseRacingSEVSummaryData extends ListItemData {

    public final Event mEvent;
    public final boolean mVideoSelected;

    public HorseRacingSEVSummaryData(final Event event, final boolean videoSelected) {
        super(event.getId());
        mEvent = event;
        mVideoSelected = videoSelected;
    }

    @Override
    public Type getType() {
        return Type.HORSE_RACING_SEV_SUMMARY;
    }

}
