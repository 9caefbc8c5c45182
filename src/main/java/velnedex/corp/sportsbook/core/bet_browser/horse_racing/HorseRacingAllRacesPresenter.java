/*
 * Loads and shows the flat list of every horse race as a single page. It reuses the base
 * horse-racing page presenter, but most of the base behaviour is switched off: no cache writes, no
 * race subscriptions, no header filters or tabs, and no summary selections. The update task
 * fetches the race list from the gateway, stores it in the shared current overview, and then hands
 * that overview to the usual success handling. The nested Parser turns the gateway's JSON into the
 * event list and stamps each event with the response version.
 */
package velnedex.corp.sportsbook.core.bet_browser.horse_racing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalNextRaceData;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOverview;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.single_event.data.AnimalRacingAllRacesItemData;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class HorseRacingAllRacesPresenter extends HorseRacingPresenter {

    private TrackPerformanceData mTrackPerformanceData;

    HorseRacingAllRacesPresenter(IClientContext clientContext,
                                 BetBrowserModel.PageDescription pageDescription,
                                 AnimalRacingOverview racingOverview,
                                 TrackPerformanceData trackerData) {
        super(clientContext, pageDescription, racingOverview, trackerData);
    }

    @Override
    protected void initTrackerData(TrackPerformanceData trackerData) {
        // Uses a separate tracker under its own label, copying the INIT, DATA and PARSE phase
        // times from the tracker it is given so timings recorded before this page existed carry
        // over.
        mTrackPerformanceData = new TrackPerformanceData("ALL_RACES_HORSE_RACING");
        mTrackPerformanceData.setPhaseTime(TrackPerformanceData.Phase.INIT, trackerData.getPhaseTime(TrackPerformanceData.Phase.INIT));
        mTrackPerformanceData.setPhaseTime(TrackPerformanceData.Phase.DATA, trackerData.getPhaseTime(TrackPerformanceData.Phase.DATA));
        mTrackPerformanceData.setPhaseTime(TrackPerformanceData.Phase.PARSE, trackerData.getPhaseTime(TrackPerformanceData.Phase.PARSE));
    }

    /**
     * Has no body, so this presenter writes nothing to a cache after a load.
     */
    @Override
    protected void storeLoadedDataToCache(@Nonnull AnimalRacingOverview loadedData) {
    }

    /**
     * Has no body, so this page never subscribes to or unsubscribes from individual races.
     */
    @Override
    public void performRacesSubscription(Collection<AnimalNextRaceData> content, boolean isSubscribe) {
    }

    @Override
    protected void performNextRacesSubscription(List<Tuple.AB<AnimalNextRaceData, AnimalNextRaceData>> contentPairs) {
    }

    /**
     * Builds a task that asks the gateway for all horse races using this presenter's own tracker
     * rather than the one passed to the constructor.
     */
    @Override
    protected AbstractBackgroundTask<List<Event>> createUpdateTask() {
        return mClientContext.getGateway()
                .getAllRaces(Sports.HorseRacing, getTrackPerformanceData())
                .setListener(new AbstractBackgroundTask.Listener<List<Event>>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull List<Event> result) {
                        // The fetched list replaces the overview's race list before the base
                        // success handling runs, so any view refresh it triggers sees the new
                        // races.
                        mCurrentOverview.setAllRaces(result);
                        HorseRacingAllRacesPresenter.this.onTaskSuccess(resultType, mCurrentOverview);
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        HorseRacingAllRacesPresenter.this.onTaskException(resultType, e);
                    }
                });

    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull AnimalRacingOverview loadedData) {
        super.onTaskSuccess(resultType, loadedData);
    }

    /**
     * Wraps each event in an all-races item, keeping the gateway's order: three events give three
     * items. The list is pre-sized to the race count to avoid resizing.
     */
    @Override
    protected void updateOverviewData(IHorseRacingView view, AnimalRacingOverview overview, UpdateAnimation updateAnimation) {
        List<ListItemData> raceLists = new ArrayList<ListItemData>(overview.getAllRaces().size());
        CollectionUtils.iterate(overview.getAllRaces(), event -> raceLists.add(new AnimalRacingAllRacesItemData(event)));
        view.showRacingHomeAllRaces(raceLists, updateAnimation);
    }

    @Override
    public int getSummarySelectionCount() {
        // Zero here, whereas the plain horse-racing page reports three.
        return 0;
    }

    @Override
    public List<HeaderFilter> getAvailableHeaderFilters(AnimalRacingOverview racingOverview) {
        return Collections.emptyList();
    }

    @Override
    protected List<AnimalRacingTabs> getAvailableHeaderTabs(AnimalRacingOverview racingOverview) {
        return Collections.emptyList();
    }

    @Override
    public TrackPerformanceData getTrackPerformanceData() {
        return mTrackPerformanceData;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only when the current overview holds no races, regardless of any other
        // data the overview may carry.
        return mCurrentOverview.getAllRaces().isEmpty();
    }

    /**
     * Parses the gateway response body into the list of events that the update task delivers.
     */
    public static class Parser extends GatewayCommonParser<List<Event>> {
        final IClientContext clientContext;

        public Parser(IClientContext clientContext, JacksonParser.ParseListener parseListener) {
            super(clientContext, parseListener);
            this.clientContext = clientContext;
        }

        @Override
        protected List<Event> parseData(JsonParser parser) throws IOException {
            List<Event> events = new ArrayList<>();
            JsonToken currentToken = parser.nextToken();
            while (currentToken != JsonToken.END_OBJECT && currentToken != null) {
                String childKey = parser.getCurrentName();
                // Moves from the field name to its value: START_ARRAY for "events", or the start
                // or scalar token of any other value.
                parser.nextToken();
                if ("events".equals(childKey)) {
                    // Each nextToken lands on the start of one array element, and Event.parse
                    // reads that element before the next step.
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        Event event = Event.parse(clientContext, parser);
                        events.add(event);
                    }
                } else {
                    // For an object or array value this skips to its matching end token; for a
                    // scalar it leaves the parser where it is.
                    parser.skipChildren();
                }

                currentToken = parser.nextToken();
            }
            return events;
        }

        @Override
        protected void onParsingFinished(GatewayData<List<Event>> gatewayData) {
            super.onParsingFinished(gatewayData);
            if (gatewayData.data != null) {
                CollectionUtils.iterate(gatewayData.data, event -> event.setResponseVersion(gatewayData.version));
            }
        }
    }
}
