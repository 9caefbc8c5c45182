/*
 * Home lobby widget for the sport list. It holds sport category items instead of events and shows
 * only while that list is non-empty.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;

import java.util.List;

import javax.annotation.Nullable;

public class SportsWidgetData extends HomeWidgetData {
    private List<SportsCategoryItemData> mSports;

    public SportsWidgetData(String widgetId, String title, List<SportsCategoryItemData> sports) {
        super(widgetId, title);

        mSports = sports;
    }

    @Override
    public Type getType() {
        return Type.SPORT_LIST;
    }

    public List<SportsCategoryItemData> getSports() {
        return mSports;
    }

    @Override
    public void sortItems(final IClientContext context, @Nullable final PersonalData personalData) {
        // Replaces the field with the list returned by BetBrowserModel.sortLobbySports, which
        // receives the personal data as given, including null.
        mSports = BetBrowserModel.sortLobbySports(context, mSports, personalData);
    }

    @Override
    public boolean hasDataToShow(IClientContext context) {
        // Ignores events entirely. An empty sport list hides the widget.
        return !mSports.isEmpty();
    }
}
