/*
 * Feeds in-memory JSON to Event.Parser and checks the event it builds, including members it must
 * skip, a null array and truncated input. It also counts how often the listener hears the start
 * and end of a parse. The context stub answers only getNetworkTime, with the epoch; every other
 * call falls to the stub defaults.
 */
package velnedex.corp.sportsbook.core.data.parser.common;

import org.junit.Test;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Stubs;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Sports;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class JacksonParserTest {

    private final IClientContext mContext = Stubs.of(IClientContext.class,
            Collections.singletonMap("getNetworkTime", new Date(0)));

    /**
     * Counts onParseStarted in slot 0 and onParseFinished in slot 1; JUnit makes a new instance
     * per test, so both start at zero.
     */
    private final int[] mStages = new int[2];

    private final JacksonParser.ParseListener<Event> mListener = new JacksonParser.ParseListener<Event>() {
        @Override
        public void onParseStarted() {
            mStages[0]++;
        }

        @Override
        public void onParseFinished() {
            mStages[1]++;
        }
    };

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsAnEventResponseAsTheGatewayDoes() throws Exception {
        Event.Parser parser = new Event.Parser(mContext, mListener);
        // The header and trailer carry members the event never uses, and reasonToBet holds an
        // unknown object with its own shortDescription and a nested array.
        parser.parseStream(json("{\"header\":{\"version\":\"7\",\"extra\":[1,2]},"
                + "\"event\":{\"id\":\"e1\",\"name\":\"Home v Away\",\"startTime\":\"2026-12-17T15:00:00Z\","
                + "\"reasonToBet\":{\"description\":\"long\",\"shortDescription\":\"short\",\"unknown\":{\"shortDescription\":\"x\",\"deep\":[{\"y\":1}]}},"
                + "\"sportId\":\"14\"},\"trailer\":{\"a\":1}}"));

        Event event = parser.getResult();
        assertNotNull(event);
        assertEquals("e1", event.getId());
        assertEquals("Home v Away", event.getName());
        // The version arrives as the string 7 and is read as an int; the UTC start time comes back
        // as epoch milliseconds.
        assertEquals(7, event.getResponseVersion());
        assertEquals(1797519600000L, event.getStartTime());
        // Unknown nested values inside an object read with ValueReaders are skipped whole, and
        // reading resumes after that object.
        assertEquals("short", event.getHorseData().getReasonToBet().getShortDescription());
        assertEquals(Sports.Football, event.getSport());
        assertEquals(1, mStages[0]);
        assertEquals(1, mStages[1]);
    }

    /**
     * The timeout fails the test rather than letting it hang if reading stalls on the null array.
     */
    @Test(timeout = 10000)
    public void nullOddsHistoryLeavesTheRestOfTheSelectionAndMarket() throws Exception {
        Event.Parser parser = new Event.Parser(mContext, mListener);
        // decimalOddHistory is null between the selection's id and name, and the market's name
        // follows its selections array, so both names show that reading carried on past the null.
        parser.parseStream(json("{\"header\":{\"version\":\"1\"},\"event\":{\"id\":\"e1\",\"markets\":[{\"id\":\"m1\",\"selections\":["
                + "{\"id\":\"s1\",\"decimalOddHistory\":null,\"name\":\"Home\"}],\"name\":\"Match\"}],\"sportId\":\"14\"}}"));

        Event event = parser.getResult();
        assertEquals("Home", event.getMarkets().get(0).getSelections()[0].getName());
        assertEquals("Match", event.getMarkets().get(0).getName());
        assertEquals(Sports.Football, event.getSport());
    }

    @Test
    public void brokenJsonIsAnInternalErrorAndStillEndsTheParse() {
        try {
            new Event.Parser(mContext, mListener).parseStream(json("{\"header\":{\"version\":"));
            fail("ResponseError expected");
        } catch (ResponseError e) {
            assertEquals(ResponseError.INTERNAL_ERROR, e.getErrorCode());
        }
        // A finish count of one shows the listener is told the parse ended even though it failed.
        assertEquals(1, mStages[1]);
    }
}
