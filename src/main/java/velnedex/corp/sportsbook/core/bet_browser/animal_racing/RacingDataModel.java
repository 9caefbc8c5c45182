/*
 * Mutable snapshot of what the racing screen shows, handed to the IAnimalRacingView show methods.
 * Getters are public while most setters are package-private, so only classes in this package fill
 * the data; tab and animation can be set from anywhere.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.CategoryDescription;
import velnedex.corp.sportsbook.core.bean.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RacingDataModel {

    private AnimalRacingTabs tab;
    /**
     * Defaults are empty collections, so the collection getters return non-null values until a
     * setter stores something else; the emptyMap and emptySet defaults are immutable, unlike the
     * home list.
     */
    private List<Event> homeEvents = new ArrayList<>();
    private Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEvents = Collections.emptyMap();
    private Map<AnimalRacingTimeFilter, Boolean> meetingsFilters = Collections.emptyMap();
    /**
     * Stays null until set, as do tab and animation.
     */
    private HeaderFilter selectedMeetingsFilter;
    private UpdateAnimation animation;
    /**
     * Keys compare by race name only, as RaceName's equality defines.
     */
    private Map<FutureRacesData.RaceName, List<Event>> futureEvents = Collections.emptyMap();
    private Set<String> collapsedFutureRaces = Collections.emptySet();

    public AnimalRacingTabs getTab() {
        return tab;
    }

    public void setTab(AnimalRacingTabs tab) {
        this.tab = tab;
    }

    public List<Event> getHomeEvents() {
        return homeEvents;
    }

    /**
     * Setters keep the reference they are given without copying, so the model shares those
     * collections with whoever passed them.
     */
    void setHomeEvents(List<Event> homeEvents) {
        this.homeEvents = homeEvents;
    }

    public Map<CategoryDescription, Map<CategoryDescription, List<Event>>> getMeetingEvents() {
        return meetingEvents;
    }

    void setMeetingEvents(Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEvents) {
        this.meetingEvents = meetingEvents;
    }

    public Map<AnimalRacingTimeFilter, Boolean> getMeetingsFilters() {
        return meetingsFilters;
    }

    void setMeetingsFilters(Map<AnimalRacingTimeFilter, Boolean> meetingsFilters) {
        this.meetingsFilters = meetingsFilters;
    }

    public HeaderFilter getSelectedMeetingsFilter() {
        return selectedMeetingsFilter;
    }

    void setSelectedMeetingsFilter(HeaderFilter meetingsFilter) {
        this.selectedMeetingsFilter = meetingsFilter;
    }

    public UpdateAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(UpdateAnimation animation) {
        this.animation = animation;
    }

    public Map<FutureRacesData.RaceName, List<Event>> getFutureEvents() {
        return futureEvents;
    }

    void setFutureEvents(Map<FutureRacesData.RaceName, List<Event>> futureEvents) {
        this.futureEvents = futureEvents;
    }

    public Set<String> getCollapsedFutureRaces() {
        return collapsedFutureRaces;
    }

    void setCollapsedFutureRaces(Set<String> collapsedFutureRaces) {
        this.collapsedFutureRaces = collapsedFutureRaces;
    }
}
