/*
 * Builds one odds ladder rung by reading a single JSON object, field by field, from a streaming
 * Jackson parser. It keeps the decimal value, the bottom and upper limits, and the American and
 * fractional display strings. The constructor advances the parser itself and stops on the object's
 * END_OBJECT, so the caller must hand it a parser that has just read the object's START_OBJECT.
 * getFormattedString picks one stored form for each odds type. Equality and hashing use only the
 * three decimal fields.
 */
package velnedex.corp.sportsbook.core.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Formatter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

public class OddsLadderItem {
    private BigDecimal decimalValue;
    private BigDecimal bottomLimit;
    private BigDecimal upperLimit;
    private String american;
    private String fractional;

    /**
     * The first nextToken moves from START_OBJECT onto the first field name. Each later pass of
     * the loop moves on from the value just read to the next field name or to END_OBJECT.
     */
    public OddsLadderItem(final JsonParser parser) throws IOException {
        JsonToken jsonToken = parser.nextToken();
        // The null check ends the loop at end of input, where nextToken returns null, so truncated
        // JSON cannot make it spin forever.
        while (jsonToken != JsonToken.END_OBJECT && jsonToken != null) {
            final String name = parser.getCurrentName();
            if (name != null) {
                // This steps from the field name onto its value, so the getters below read the
                // value and not the key.
                parser.nextToken();
                switch (name) {
                    case "DecimalValue":
                        decimalValue = parser.getDecimalValue();
                        break;
                    case "BottomLimit":
                        bottomLimit = parser.getDecimalValue();
                        break;
                    case "UpperLimit":
                        upperLimit = parser.getDecimalValue();
                        break;
                    case "American":
                        american = parser.getValueAsString();
                        break;
                    case "Fractional":
                        fractional = parser.getValueAsString();
                        break;
                    default:
                        // Unknown keys are skipped with skipChildren, so a nested object or array
                        // under such a key is consumed whole. Without it, that nested object's own
                        // END_OBJECT would end this loop early.
                        parser.skipChildren();
                }
            }
            jsonToken = parser.nextToken();
        }
    }

    @SuppressWarnings("unused")
    public BigDecimal getDecimalValue() {
        return decimalValue;
    }

    public String getAmerican() {
        return american;
    }

    public String getFractional() {
        return fractional;
    }

    public BigDecimal getBottomLimit() {
        return bottomLimit;
    }

    public BigDecimal getUpperLimit() {
        return upperLimit;
    }

    /**
     * US returns the American text and UK the fractional text. Any other type returns the
     * decimal's toString, which keeps the scale as parsed, so 2.50 prints as "2.50".
     */
    public String getFormattedString(final Formatter.OddsType type) {
        switch (type) {
            case US:
                return american;
            case UK:
                return fractional;
            default:
                return decimalValue.toString();
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Beyond identity, two rungs are equal only when the decimal value and both limits are
        // equal under BigDecimal.equals, which counts scale, so 2.5 and 2.50 differ. The American
        // and fractional strings are ignored, as in hashCode.
        return super.equals(o) || (o instanceof OddsLadderItem && decimalValue.equals(((OddsLadderItem) o).decimalValue) && upperLimit.equals(((OddsLadderItem) o).upperLimit) && bottomLimit.equals(((OddsLadderItem) o).bottomLimit));
    }

    @Override
    public int hashCode() {
        return Objects.hash(decimalValue, bottomLimit, upperLimit);
    }
}
