/*
 * Writes a FavouriteMarket to JSON, parses that text back through FavouriteMarket.parse and
 * expects an equal object, so the two forms must stay in step.
 */
package velnedex.corp.sportsbook.core.data.user;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class FavouriteMarketTest {

    @Test
    public void savedMarketReadsBack() throws Exception {
        final FavouriteMarket market = new FavouriteMarket("MATCH_RESULT", "1");
        final FavouriteMarket read = FavouriteMarket.parse(new ObjectMapper().getFactory().createParser(market.toJson().toString()));
        assertEquals(market, read);
    }
}
