/*
 * Checks odds and money formatting against static state that every test shares: the system locale
 * and an odds ladder read from JSON before each test and cleared after. A price inside a rung
 * takes that rung's fractional and American strings, while a price outside the ladder has them
 * computed. Money shows the locale's grouping with two decimals and parses back in the same
 * locale.
 */
package velnedex.corp.sportsbook.core;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import velnedex.corp.sportsbook.core.data.OddsLadderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static velnedex.corp.sportsbook.core.Formatter.OddsType.EU;
import static velnedex.corp.sportsbook.core.Formatter.OddsType.UK;
import static velnedex.corp.sportsbook.core.Formatter.OddsType.US;

public class FormatterTest {

    // Rungs out of order on purpose: the ladder is searched by range.
    private static final String LADDER = "["
            + "{\"DecimalValue\":2.62,\"BottomLimit\":2.6,\"UpperLimit\":2.7,\"American\":\"+162\",\"Fractional\":\"13/8\"},"
            + "{\"DecimalValue\":2.0,\"BottomLimit\":1.95,\"UpperLimit\":2.05,\"American\":\"+100\",\"Fractional\":\"1/1\"},"
            + "{\"DecimalValue\":2.5,\"BottomLimit\":2.4,\"UpperLimit\":2.6,\"American\":\"+150\",\"Fractional\":\"6/4\"}]";

    @Before
    public void setUp() throws Exception {
        Formatter.setSystemLocale(Locale.UK, true);
        JsonParser parser = new JsonFactory().createParser(LADDER);
        List<OddsLadderItem> ladder = new ArrayList<>();
        // The first token is the array's start; each later one is either an object's start, handed
        // to OddsLadderItem to read, or the closing bracket that ends the loop, so each item must
        // stop on its own object's end.
        JsonToken token = parser.nextToken();
        while (token != JsonToken.END_ARRAY) {
            ladder.add(new OddsLadderItem(parser));
            token = parser.nextToken();
        }
        Formatter.setOddsLadder(ladder);
    }

    @After
    public void tearDown() {
        // Clearing the ladder and restoring the default locale keeps one test's German locale or
        // ladder from leaking into later tests.
        Formatter.setOddsLadder(null);
        Formatter.setSystemLocale(Locale.getDefault(), true);
    }

    @Test
    public void fractionalAndAmericanOddsComeFromTheRungOfThePrice() {
        // 2.45 lies between 2.4 and 2.6, so the 2.5 rung gives 6/4 and +150, while EU shows the
        // price itself with two decimals.
        assertEquals("6/4", Formatter.formatOdds(UK, new BigDecimal("2.45")));
        assertEquals("+150", Formatter.formatOdds(US, new BigDecimal("2.45")));
        assertEquals("2.45", Formatter.formatOdds(EU, new BigDecimal("2.45")));
        // The upper limit belongs to the next rung.
        assertEquals("13/8", Formatter.formatOdds(UK, new BigDecimal("2.60")));
        // 1.95 is the 2.0 rung's bottom limit, so a bottom limit is inclusive.
        assertEquals("1/1", Formatter.formatOdds(UK, new BigDecimal("1.95")));
    }

    @Test
    public void oddsOutsideTheLadderAreComputedFromTheDecimalPrice() {
        // 10 matches no rung: 10 − 1 = 9 gives 9/1 and +900, and 1.5 is below evens, so American
        // is −100 / 0.5 = −200; toEU reverses this, 5/2 being 1 + 2.5 = 3.50 and −200 being 1 +
        // 100/200 = 1.50.
        assertEquals("9/1", Formatter.formatOdds(UK, new BigDecimal("10")));
        assertEquals("+900", Formatter.formatOdds(US, new BigDecimal("10")));
        assertEquals("-200", Formatter.formatOdds(US, new BigDecimal("1.5")));
        assertEquals("3.50", Formatter.OddsType.UK.toEU("5/2"));
        assertEquals("1.50", Formatter.OddsType.US.toEU("-200"));
    }

    @Test
    public void moneyHasGroupingAndTwoDecimalsInTheSystemLocale() {
        assertEquals("1,234.50", Formatter.formatNumber(new BigDecimal("1234.5")));
        // 0.125 shows as 0.13, so a half is rounded up rather than to the even digit.
        assertEquals("0.13", Formatter.formatPossibleWinnings(new BigDecimal("0.125")));
        Formatter.setSystemLocale(Locale.GERMANY, true);
        assertEquals("1.234,50", Formatter.formatNumber(new BigDecimal("1234.5")));
        // compareTo is used because BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("2.5").compareTo(Formatter.parseLocaleDependentDouble("2,5")));
    }

    @Test
    public void possibleWinningsReadBackAsANumberAtAnySizeAndLocale() {
        // Place bet's "To return" grouped as the summary's amounts are
        assertEquals("1,200.00", Formatter.formatPossibleWinnings(new BigDecimal("1200")));
        Formatter.setSystemLocale(Locale.GERMANY, true);
        final String text = Formatter.formatPossibleWinnings(new BigDecimal("1740"));
        assertEquals("1.740,00", text);
        // Reading 1.740,00 back as 1740 rather than 1.74 shows the parser takes the dot as
        // grouping in the German locale.
        assertEquals(0, new BigDecimal("1740").compareTo(Formatter.parseLocaleDependentDouble(text)));
    }
}
