/*
 * Callbacks the animal racing screen implements on top of the generic bet browser view, keyed by
 * racing tabs and header filters. Home, meetings and future races each receive a RacingDataModel,
 * and next-race entries can be selected, updated, removed or rebuilt one by one.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.IBetBrowserView;
import velnedex.corp.sportsbook.core.data.ListItemData;

import java.util.List;

public interface IAnimalRacingView extends IBetBrowserView<AnimalRacingTabs, HeaderFilter> {

    void showRacingHome(RacingDataModel model, boolean rebuild);
    void showRacingMeetings(RacingDataModel model);
    void showFutureRaces(RacingDataModel model);
    void selectNextRacesItem(String subTitle);
    void removeNextRaceEvent(Event event);
    void updateNextRaceEvent(Event event);
    void rebuildNextRacesSelections();
    void showRacingHomeAllRaces(List<ListItemData> items, UpdateAnimation animation);
    void onTabSelected();

}
