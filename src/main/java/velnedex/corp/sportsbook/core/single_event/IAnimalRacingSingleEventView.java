/*
 * Screen-level view contract for race pages, covering the race carousel, the no-data and progress
 * states and racing post toggling, with IAnimalRacingSingleEventPageView as its page view type.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.bean.Event;

import java.util.List;

public interface IAnimalRacingSingleEventView extends ISingleEventBaseView<IAnimalRacingSingleEventPageView> {

    void updateRacingEventsCarousel(Event event, List<Event> filterList, boolean allowToExpand);

    void showNoDataView();

    void toggleRacingPost(String id, boolean silent);

    void setProgressVisibility(boolean visible);
}
