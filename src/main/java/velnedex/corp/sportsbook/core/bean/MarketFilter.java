/*
 * Parses a market filter definition through JacksonParser.parseObject, with one ValueReader for
 * each field of the filter object. Nested "selectionNames" and "markets" arrays are read element
 * by element into small holder objects and also into plain string lists. Those string lists,
 * together with the id, define equality. The mostEvenOdds flag is what
 * Market.getSelections(MarketFilter) uses to narrow its result.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MarketFilter
{
    private String mId;
    private String mName;
    /**
     * An entry is added for every array element, but mSelectionNames gets a string only when that
     * element has a "name" field, so the two lists can differ in length.
     */
    private List<SelectionName> mSelectionNamesObjects = new ArrayList<>();
    /**
     * Holds the nested MarketFilter.Market type declared below, not the bean Market.
     */
    private List<Market> mMarkets = new ArrayList<>();
    private List<String> mTypes = new ArrayList<>();
    private boolean useHcpValue;
    private boolean mostEvenOdds;
    private List<String> mSelectionNames = new ArrayList<>();

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public List<String> getSelectionNames()
    {
        return mSelectionNames;
    }

    public List<String> getMarketTypes()
    {
        return mTypes;
    }

    public boolean useHcpValue()
    {
        return useHcpValue;
    }

    public boolean mostEvenOdds()
    {
        return mostEvenOdds;
    }

    /**
     * Name, useHcpValue and mostEvenOdds are ignored, so filters that differ only in those fields
     * are equal; hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MarketFilter that = (MarketFilter) o;
        return Objects.equals(mId, that.mId) && Objects.equals(mTypes, that.mTypes) && Objects.equals(mSelectionNames, that.mSelectionNames);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mId, mTypes, mSelectionNames);
    }

    public static MarketFilter parse(JsonParser parser) throws IOException
    {
        final MarketFilter marketFilter = new MarketFilter();
        // Each reader is tied to one field name of the filter object and reads that field's value
        // when it is reached.
        JacksonParser.parseObject(parser,
                new JacksonParser.ValueReader("name")
                {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException
                    {
                        marketFilter.mName = parser.getValueAsString();
                    }
                },
                new JacksonParser.ValueReader("id")
                {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException
                    {
                        marketFilter.mId = parser.getValueAsString();
                    }
                },
                new JacksonParser.ValueReader("selectionNames")
                {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException
                    {
                        // Each array element is parsed as an object until END_ARRAY closes the
                        // array.
                        while (parser.nextToken() != JsonToken.END_ARRAY)
                        {
                            final SelectionName selectionName = new SelectionName();
                            JacksonParser.parseObject(parser,
                                    new JacksonParser.ValueReader("name")
                                    {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException
                                        {
                                            selectionName.name = parser.getValueAsString();
                                            marketFilter.mSelectionNames.add(parser.getValueAsString());
                                        }
                                    }
                            );
                            marketFilter.mSelectionNamesObjects.add(selectionName);
                        }
                    }
                },
                new JacksonParser.ValueReader("markets")
                {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException
                    {
                        while (parser.nextToken() != JsonToken.END_ARRAY)
                        {
                            final Market market = new Market();
                            JacksonParser.parseObject(parser,
                                    new JacksonParser.ValueReader("type")
                                    {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException
                                        {
                                            market.type = parser.getValueAsString();
                                            // A null type is stored as "" in mTypes while
                                            // market.type keeps the null, which matches how
                                            // Market.parse stores its own type.
                                            marketFilter.mTypes.add(parser.getValueAsString() != null ? parser.getValueAsString() : "");
                                        }
                                    }
                            );
                            marketFilter.mMarkets.add(market);
                        }
                    }
                },
                new JacksonParser.ValueReader("useHcpValue")
                {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException
                    {
                        // Falls back to false when the value cannot be read as a boolean.
                        marketFilter.useHcpValue = parser.getValueAsBoolean(false);
                    }
                },
                new JacksonParser.ValueReader("useMostEvenOdds")
                {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException
                    {
                        marketFilter.mostEvenOdds = parser.getValueAsBoolean(false);
                    }
                }
        );
        return marketFilter;
    }

    static class SelectionName
    {
        String name;
    }

    /**
     * Shadows the bean Market inside this file, so Market here always means this holder.
     */
    static class Market
    {
        String type;
    }
}
