/*
 * Drives the in-play list and live-update presenters against a stubbed context, gateway, web
 * socket and views. The gateway stub hands out a background task that parses a fixed in-play
 * response. The view stubs run posted actions at once on the calling thread and record every list
 * they receive. The tests check the order of headers, filter rows and events, the effect of
 * collapsing a league, reading past a non-empty nextRace, and a socket selection update reaching
 * both model and view.
 */
package velnedex.corp.sportsbook.core.in_play;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.EventsStorage;
import velnedex.corp.sportsbook.core.Stubs;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.brand.BrandCoreConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.IGateway;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.network.ws.IWebSocketManager;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InPlayPresenterTest {

    /**
     * One football category with two leagues: L1 names the MR market filter and holds e1 and e2,
     * while L2 has no filter and holds e3, so the expected list is L1, its filter row, e1, e2, L2,
     * e3.
     */
    private static final String RESPONSE = "{\"categoryId\":\"14\",\"header\":{\"version\":\"3\"},"
            + "\"sections\":[{\"id\":\"14\",\"originalId\":\"s14\",\"name\":\"Football\",\"sportId\":\"14\",\"eventsCount\":2}],"
            + "\"inplayEvents\":{\"categories\":[{\"id\":\"14\",\"name\":\"Football\",\"sportId\":\"14\",\"childs\":["
            + "{\"id\":\"L1\",\"name\":\"Premier League\",\"marketFilterIds\":[\"MR\"],\"events\":["
            + "{\"id\":\"e1\",\"name\":\"A v B\",\"sportId\":\"14\",\"inplay\":true},"
            + "{\"id\":\"e2\",\"name\":\"C v D\",\"sportId\":\"14\",\"inplay\":true}]},"
            + "{\"id\":\"L2\",\"name\":\"Serie A\",\"events\":[{\"id\":\"e3\",\"name\":\"E v F\",\"sportId\":\"14\",\"inplay\":true}]}]}],"
            + "\"marketFilters\":[{\"id\":\"MR\",\"name\":\"Match Result\",\"markets\":[{\"type\":\"MR\"}]}]},"
            + "\"nextRace\":[]}";

    /**
     * Every list passed to updateEvents, in order; the latch opens on the first.
     */
    private final List<List<ListItemData>> mShown = new ArrayList<>();
    private final CountDownLatch mFirstShow = new CountDownLatch(1);
    private InPlayPresenter mPresenter;

    @BeforeClass
    public static void initConfig() {
        // CoreConfig is a singleton, set once before any presenter reads it.
        CoreConfig.getInstance().init(new BrandCoreConfig.Builder().build());
    }

    @After
    public void tearDown() {
        if (mPresenter != null) {
            mPresenter.unbindView();
        }
    }

    private IClientContext createContext() {
        // The one-element array lets the task reach the context that is created later; the task is
        // only built when getInPlayContent is called, by which point the slot is filled.
        final IClientContext[] context = new IClientContext[1];
        final Map<String, Object> answers = new HashMap<>();
        final PeriodicTasks periodicTasks = new PeriodicTasks();
        answers.put("getNetworkTime", new Date(0));
        answers.put("getPeriodicTasks", periodicTasks);
        // The gateway's in-play task reads the response with the in-play parser, as GatewayImpl does.
        answers.put("getGateway", Stubs.of(IGateway.class, java.util.Collections.singletonMap("getInPlayContent",
                (Function<Object[], Object>) args -> new AbstractBackgroundTask<InPlayResponse>(context[0]) {
                    @Override
                    protected InPlayResponse requestData() throws Exception {
                        // The gateway call's second argument goes to the parser in the place where
                        // the nextRace test passes the category id 14.
                        JacksonParser<InPlayResponse> parser = InPlayResponse.getParser(context[0], (String) args[1], null);
                        parser.parseStream(new ByteArrayInputStream(RESPONSE.getBytes(StandardCharsets.UTF_8)));
                        return parser.getResult();
                    }
                })));
        context[0] = Stubs.of(IClientContext.class, answers);
        // UserDataManager needs the finished context, so it is added afterwards; the stub reads
        // the map on each call and still sees it.
        answers.put("getUserDataManager", new UserDataManager(context[0]));
        return context[0];
    }

    private InPlayView createView() {
        final Map<String, Object> answers = new HashMap<>();
        // Posted actions run at once on the caller's thread: postUIAction's runnable is its third
        // argument, postUIThread's its first.
        answers.put("postUIAction", (Function<Object[], Object>) args -> {
            ((Runnable) args[2]).run();
            return null;
        });
        answers.put("postUIThread", (Function<Object[], Object>) args -> {
            ((Runnable) args[0]).run();
            return null;
        });
        answers.put("updateEvents", (Function<Object[], Object>) args -> {
            @SuppressWarnings("unchecked") List<ListItemData> items = (List<ListItemData>) args[0];
            mShown.add(items);
            mFirstShow.countDown();
            return null;
        });
        return Stubs.of(InPlayView.class, answers);
    }

    @Test
    public void showsTheLeaguesOfTheInPlayResponseAndCollapsesOne() throws Exception {
        IClientContext context = createContext();
        BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(context,
                new BetBrowserModel.DataDescription("inPlay", "inPlay", null, null, BetBrowserModel.DataDescription.Type.INPLAY));
        mPresenter = new InPlayPresenter(context, null, description, true);
        mPresenter.bindView(createView());
        // The gateway task may complete on another thread, so the test waits for the first update
        // rather than reading at once.
        assertTrue(mFirstShow.await(10, TimeUnit.SECONDS));

        // Only the latest list counts, since more than one update may arrive.
        List<ListItemData> items = mShown.get(mShown.size() - 1);
        assertEquals(6, items.size());
        InPlayPresenter.LeagueItem league = (InPlayPresenter.LeagueItem) items.get(0);
        assertEquals("L1", league.getId());
        assertEquals(Sports.Football, league.sport);
        assertFalse(league.isCollapsed);
        assertEquals("Match Result", ((MarketFilterListItem) items.get(1)).getCurrentMarketFilter().getName());
        assertEquals("e1", ((EventListItem) items.get(2)).getEvent().getId());
        assertEquals("e2", ((EventListItem) items.get(3)).getEvent().getId());
        assertEquals("L2", items.get(4).getId());
        assertEquals("e3", ((EventListItem) items.get(5)).getEvent().getId());

        // Collapsing L1 drops its filter row and both events, leaving L1, L2 and e3; the list is
        // read straight after the call, with no wait.
        mPresenter.onLeagueCollapsedStateChanged("L1", true);
        items = mShown.get(mShown.size() - 1);
        assertEquals(3, items.size());
        assertTrue(((InPlayPresenter.LeagueItem) items.get(0)).isCollapsed);
        assertEquals("L2", items.get(1).getId());
    }

    @Test
    public void readsTheEventsAfterANextRaceListOfTwoRaces() throws Exception {
        String race = "{\"id\":\"R\",\"name\":\"Racing\",\"sportId\":\"61\",\"events\":[{\"id\":\"r%s\",\"name\":\"Race\",\"sportId\":\"61\"}]}";
        // Drops the empty nextRace at the end and puts a two-race nextRace before inplayEvents, so
        // the parser must read past it to reach the categories.
        String response = RESPONSE.replace(",\"nextRace\":[]}", "}").replace("\"inplayEvents\"",
                "\"nextRace\":[" + String.format(race, 1) + "," + String.format(race, 2) + "],\"inplayEvents\"");
        JacksonParser<InPlayResponse> parser = InPlayResponse.getParser(createContext(), "14", null);
        parser.parseStream(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
        assertTrue(parser.getResult().getCategories().containsKey("14"));
    }

    /**
     * Builds event e1 with market m1 and selection s1, both given the same version, and no
     * context; nextToken moves onto the opening brace before Event.parse reads.
     */
    private static Event event(String odds, int version) throws Exception {
        com.fasterxml.jackson.core.JsonParser jp = new com.fasterxml.jackson.core.JsonFactory().createParser("{\"id\":\"e1\",\"markets\":[{\"id\":\"m1\",\"version\":"
                + version + ",\"selections\":[{\"id\":\"s1\",\"odds\":\"" + odds + "\",\"version\":" + version + "}]}]}");
        jp.nextToken();
        return Event.parse(null, jp);
    }

    @Test
    public void aSelectionUpdateQueuesAViewUpdate() throws Exception {
        // Captures the callback the presenter registers, so the test can deliver a socket message
        // itself.
        AtomicReference<IMessageHandler.EventCallback> callback = new AtomicReference<>();
        CountDownLatch subscribed = new CountDownLatch(1), updated = new CountDownLatch(1);
        Map<String, Object> answers = new HashMap<>();
        answers.put("getPeriodicTasks", new PeriodicTasks());
        answers.put("getEventsStorage", new EventsStorage());
        answers.put("getWebSocketManager", Stubs.of(IWebSocketManager.class, Collections.singletonMap("getMessageHandler",
                Stubs.of(IMessageHandler.class, Collections.singletonMap("addEventCallback", (Function<Object[], Object>) args -> {
                    callback.set((IMessageHandler.EventCallback) args[0]);
                    subscribed.countDown();
                    return null;
                })))));
        Map<String, Object> view = new HashMap<>();
        view.put("postUIAction", (Function<Object[], Object>) args -> {
            ((Runnable) args[2]).run();
            return null;
        });
        view.put("updateEventItem", (Function<Object[], Object>) args -> {
            updated.countDown();
            return null;
        });
        EventsDataUpdatePresenter presenter = new EventsDataUpdatePresenter(Stubs.of(IClientContext.class, answers), "test");
        Event tracked = event("2.00", 1);
        // Tracks one event with version 1 at odds 2.00, its markets keyed by the event id.
        presenter.initData(Collections.singletonList(tracked), Collections.singletonMap("e1", tracked.getMarkets()));
        presenter.bindView(Stubs.of(IEventDataView.class, view));
        try {
            // Binding the view leads to addEventCallback; the latch waits for it before any
            // message is sent.
            assertTrue(subscribed.await(10, TimeUnit.SECONDS));
            // A version 2 selection update at 3.50 for the same ids is applied to the tracked
            // event in place.
            callback.get().onEventMessageReceived(IMessageHandler.MessageType.SELECTION, IMessageHandler.Operation.UPDATE, event("3.50", 2));
            // stripTrailingZeros makes 3.50 and 3.5 compare as the same text.
            assertEquals("3.5", tracked.getMarkets().get(0).getSelections()[0].getOdds().value.stripTrailingZeros().toPlainString());
            // The view update can come later than the model change, so it gets its own wait.
            assertTrue("no view update after the odds change", updated.await(5, TimeUnit.SECONDS));
        } finally {
            // Unbinding in finally runs even when an assertion fails.
            presenter.unbindView();
        }
    }
}
