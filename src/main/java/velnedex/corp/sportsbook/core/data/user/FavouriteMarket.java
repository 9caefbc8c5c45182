/*
 * Pairs a market type with a sport ID and converts it to and from a JSON object with "type" and
 * "sportID" keys, so toJson output can be read back by parse.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;

public class FavouriteMarket {

    private String mType;
    private String mSportId;

    public FavouriteMarket(String type, String sportId) {
        mType = type;
        mSportId = sportId;
    }

    public String getType() {
        return mType;
    }

    public String getSportId() {
        return mSportId;
    }

    /**
     * False when either field was absent from the parsed JSON, since parse starts both fields as
     * null.
     */
    public boolean isValid() {
        return mType != null && mSportId != null;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FavouriteMarket) {
            FavouriteMarket favouriteMarket = (FavouriteMarket) o;
            return favouriteMarket.mType.equals(mType) && favouriteMarket.mSportId.equals(mSportId);
        }
        return false;
    }

    public static FavouriteMarket parse(JsonParser parser) throws IOException {
        // Starts from nulls and lets each ValueReader fill its field when
        // JacksonParser.parseObject meets the matching key; the anonymous readers can set the
        // private fields directly because they are nested in this class.
        FavouriteMarket favouriteMarket = new FavouriteMarket(null, null);

        JacksonParser.parseObject(parser,
                new JacksonParser.ValueReader("type") {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        favouriteMarket.mType = parser.getValueAsString();
                    }
                },
                new JacksonParser.ValueReader("sportID") {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        favouriteMarket.mSportId = parser.getValueAsString();
                    }
                }
        );

        return favouriteMarket;
    }

    public JsonNode toJson() throws IOException {
        return JacksonParser.createJsonObject(
                writer -> {
                    writer.writeStringField("type", mType);
                    writer.writeStringField("sportID", mSportId);
                }
        );
    }
}
