/*
 * List item for a grid separator. It reuses a market id as its item id and carries whether a top
 * margin is added.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.data.ListItemData;

public class SevSeparatorListData extends ListItemData {

    public final boolean addTopMargin;

    SevSeparatorListData(String marketId, boolean addTopMargin) {
        super(marketId);

        this.addTopMargin = addTopMargin;
    }

    @Override
    public Type getType() {
        return Type.SEV_GRID_SEPARATOR;
    }
}
