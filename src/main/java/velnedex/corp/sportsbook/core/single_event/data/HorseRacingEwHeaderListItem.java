/*
 * List row for an Ew header, keyed by the market id, holding odds and places as display text.
 * updateData replaces both values on the same object, so an existing row can be refreshed without
 * being rebuilt.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.data.ListItemData;

public class HorseRacingEwHeaderListItem extends ListItemData {

    private String mOdds;
    private String mPlaces;

    public HorseRacingEwHeaderListItem(String marketId, String odds, String places) {
        super(marketId);

        mOdds = odds;
        mPlaces = places;
    }

    public String getOdds() {
        return mOdds;
    }

    public String getPlaces() {
        return mPlaces;
    }

    /**
     * Both values are always replaced together; passing null for one clears it.
     */
    public void updateData(String odds, String places) {
        mOdds = odds;
        mPlaces = places;
    }

    @Override
    public Type getType() {
        return Type.HORSE_RACING_EW_HEADER;
    }
}
