/*
 * Second sport-list widget, backed by a final list of ribbon links rather than events. It shows
 * only while that list is non-empty.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.user.PersonalData;

import java.util.List;

import javax.annotation.Nullable;

public class SportsWidgetData2 extends HomeWidgetData {

    private final List<HomeSportsRibbonLink> mItems;

    public SportsWidgetData2(String widgetId, String title, List<HomeSportsRibbonLink> items) {
        super(widgetId, title);

        mItems = items;
    }

    @Override
    public Type getType() {
        return Type.SPORT_LIST2;
    }

    public List<HomeSportsRibbonLink> getSports() {
        return mItems;
    }

    @Override
    public void sortItems(final IClientContext context, @Nullable final PersonalData personalData) {
        // The personal data argument is not forwarded; null is passed instead. The call's result
        // is not kept and mItems is final, so any new order can only come from changes made to
        // that same list.
        BetBrowserModel.sortLobbySports2(context, mItems, null);
    }

    @Override
    public boolean hasDataToShow(final IClientContext context) {
        return !mItems.isEmpty();
    }
}
