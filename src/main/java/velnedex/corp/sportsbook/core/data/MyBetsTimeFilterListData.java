/*
 * A row holding the chosen time filter for the bets list; every instance uses the type's name as
 * its id.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;

public class MyBetsTimeFilterListData extends ListItemData {
    public final MyBetsTimeFilter filter;

    public MyBetsTimeFilterListData(MyBetsTimeFilter filter) {
        super(Type.MY_BETS_TIME_FILTER.name());

        this.filter = filter;
    }

    @Override
    public Type getType() {
        return Type.MY_BETS_TIME_FILTER;
    }
}
