/*
 * Holds animal racing overview content as one race data object per tab, stored in an enum map
 * keyed by tab. The constructor seeds the map from IRaceData.createInstance for each tab and skips
 * tabs where that returns null. updateRaceData later replaces entries as new data arrives. The
 * next races, future races and meetings accessors look up their tab's data and return an empty
 * list or null when that tab has no entry. Several BetBrowserOverview methods return fixed empty
 * lists, zero or null, so the content lives in the tab data and the all-races list.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.CategoryDescription;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AnimalRacingOverview implements BetBrowserOverview<AnimalRacingTabs> {

    private List<Event> mAllRaces = Collections.emptyList();
    private Map<AnimalRacingTabs, IRaceData<? extends HeaderFilter>> mData = new EnumMap<>(AnimalRacingTabs.class);
    private BetBrowserModel.DataDescription mDescription;
    private final Set<String> collapsedFutureRaces;

    public AnimalRacingOverview(BetBrowserModel.DataDescription description) {
        for (AnimalRacingTabs type : AnimalRacingTabs.values()) {
            IRaceData data = IRaceData.createInstance(type);
            if (data != null) {
                mData.put(type, data);
            }
        }
        mDescription = description;
        collapsedFutureRaces = new HashSet<>();
    }

    @Override
    public BetBrowserModel.DataDescription getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(BetBrowserModel.DataDescription description) {
        mDescription = description;
    }

    @Override
    public BetBrowserType getType() {
        return BetBrowserType.HORSE_RACING_RACING_OVERVIEW;
    }

    @Override
    public List<Category> getCategories() {
        return Collections.emptyList();
    }

    @Override
    public void clearState() {
    }

    @Override
    public List<TimeFilter> getAvailableFilters() {
        return Collections.emptyList();
    }

    /**
     * The cast is unchecked, so the caller's target type decides D. Asking for a tab into the
     * wrong data class compiles but throws ClassCastException at the assignment, as getNextRaces
     * would if RACING_HOME held anything other than RacingHomeData.
     */
    @Nullable
    public <D extends IRaceData>D getData(AnimalRacingTabs type) {
        return (D) mData.get(type);
    }

    List<Event> getNextRaces(HeaderFilter filterType) {
        RacingHomeData homeData = getData(AnimalRacingTabs.RACING_HOME);
        if (homeData != null) {
            // Only UK_AND_IRELAND picks the UK list; any other filter, including ALL_COUNTRIES or
            // null, gets the full list.
            return filterType == AnimalRacingCountryFilter.UK_AND_IRELAND ? homeData.getHomeEventsUK() : homeData.getHomeEventsAll();
        }
        return Collections.emptyList();
    }

    public void updateFutureRaces(FutureRacesData data, AnimalRacingCountryFilter filterType) {
        FutureRacesData dataToUpdate = getData(AnimalRacingTabs.FUTURE_RACES);
        if (dataToUpdate != null) {
            // Merging for the filter is left to the existing FUTURE_RACES data. If that tab has no
            // entry, the incoming data is dropped rather than stored.
            dataToUpdate.updateData(data, filterType);
        }
    }

    @Nullable
    Map<FutureRacesData.RaceName, List<Event>> getFutureRaces(HeaderFilter filterType) {
        FutureRacesData futureRacesData = getData(AnimalRacingTabs.FUTURE_RACES);
        return futureRacesData == null ? null : futureRacesData.getFutureRaces(filterType);
    }

    @Override
    public long countByTab(AnimalRacingTabs virtualSportsTabs) {
        return 0;
    }

    @Nullable
    Map<CategoryDescription, Map<CategoryDescription, List<Event>>> getMeetings(HeaderFilter filterType) {
        MeetingsData meetingsData = getData(AnimalRacingTabs.MEETINGS);
        return meetingsData == null ? null : meetingsData.getMeetings(filterType);
    }

    @Override
    public LeaguesData getEvents() {
        return null;
    }

    public List<Event> getAllRaces() {
        return mAllRaces;
    }

    public void setAllRaces(List<Event> allRaces) {
        mAllRaces = allRaces;
    }

    public boolean hasContentToDisplay(AnimalRacingTabs type) {
        IRaceData<?> data = mData.get(type);
        // A tab has content only when it holds data and that data reports itself non-empty.
        return data != null && !data.isEmpty();
    }

    public <D extends IRaceData> void updateRaceData(D data) {
        // Home data also carries the meetings data, so a home update refreshes the MEETINGS tab as
        // well. Any other update replaces only its own tab.
        if (data.getType() == AnimalRacingTabs.RACING_HOME) {
            RacingHomeData homeData = (RacingHomeData) data;
            mData.put(AnimalRacingTabs.MEETINGS, homeData.getMeetingsData());
        }
        mData.put(data.getType(), data);
    }

    @Nonnull
    public Map<? extends HeaderFilter, Boolean> getFiltersForTab(IClientContext clientContext, AnimalRacingTabs tabs) {
        IRaceData<?> data = mData.get(tabs);
        // A tab without data yields an empty map rather than null, keeping the non-null contract.
        return data == null ? Collections.emptyMap() : data.getAvailableFilters(clientContext);
    }
}
