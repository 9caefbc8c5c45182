/*
 * Holds three betting totals (wager, net returns and returns) that are read through getters and
 * set only by the nested Parser, because the constructor is private. The parser goes down through
 * data and then statistic, and reads each total as text into a BigDecimal. The result is null when
 * the response has no data.statistic object; a total missing inside statistic stays zero.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import com.fasterxml.jackson.core.JsonParser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.math.BigDecimal;

public class MyBetsStatisticsData {

    /**
     * All three totals start at zero, so a missing key reads as zero.
     */
    private BigDecimal totalWager = BigDecimal.ZERO;
    private BigDecimal totalNetReturns = BigDecimal.ZERO;
    private BigDecimal totalReturns = BigDecimal.ZERO;

    private MyBetsStatisticsData() {

    }

    public BigDecimal getTotalWager() {
        return totalWager;
    }

    public BigDecimal getTotalNetReturns() {
        return totalNetReturns;
    }

    public BigDecimal getTotalReturns() {
        return totalReturns;
    }

    public static class Parser extends GatewayCommonParser<MyBetsStatisticsData> {

        public Parser(IClientContext clientContext, JacksonParser.ParseListener parseListener) {
            super(clientContext, parseListener);
        }

        @Override
        public MyBetsStatisticsData parseData(JsonParser parser) throws IOException {
            // A one-element array lets the innermost anonymous reader hand its result back, since
            // anonymous classes can only capture effectively final locals.
            final MyBetsStatisticsData[] statisticsData = new MyBetsStatisticsData[]{null};

            parseObject(parser,
                    new ValueReader("data") {

                        @Override
                        public void parseValue(JsonParser parser) throws IOException {

                            parseObject(parser,
                                    new ValueReader("statistic") {

                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {

                                            // A new object is built for each statistic object
                                            // read, so if the key appears twice, the last one
                                            // wins.
                                            final MyBetsStatisticsData data = new MyBetsStatisticsData();

                                            parseObject(parser,
                                                    new ValueReader("totalWager") {

                                                        @Override
                                                        public void parseValue(JsonParser parser) throws IOException {
                                                            // Reading through getValueAsString accepts both
                                                            // "12.50" and 12.50; a JSON null or non-numeric text
                                                            // makes the BigDecimal constructor throw.
                                                            data.totalWager = new BigDecimal(parser.getValueAsString());
                                                        }
                                                    },
                                                    new ValueReader("totalNetReturns") {

                                                        @Override
                                                        public void parseValue(JsonParser parser) throws IOException {
                                                            data.totalNetReturns = new BigDecimal(parser.getValueAsString());
                                                        }
                                                    },
                                                    new ValueReader("totalReturns") {

                                                        @Override
                                                        public void parseValue(JsonParser parser) throws IOException {
                                                            data.totalReturns = new BigDecimal(parser.getValueAsString());
                                                        }
                                                    });

                                            // Published only after all three readers have run over
                                            // the statistic object.
                                            statisticsData[0] = data;
                                        }
                                    });
                        }
                    }
            );

            // Null when no data.statistic object was found.
            return statisticsData[0];
        }
    }
}
